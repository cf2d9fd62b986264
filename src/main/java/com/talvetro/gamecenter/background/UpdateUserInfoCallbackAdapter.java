/*
 * After the server accepts a profile update, copies the fields that were sent into the current
 * player, so local state matches the server. It then notifies the callback. Failure only forwards
 * the error message.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.Date;
import java.util.HashMap;

final class UpdateUserInfoCallbackAdapter implements Callback {
    
    private final HashMap params;
    private final String nickname;
    private final int gender;
    private final Date birthday;
    private final String message;
    private final DGC.updateUserInfoCallback callback;
    private DGCInternal internal;
    
    UpdateUserInfoCallbackAdapter(DGCInternal internal, HashMap params, String nickname, int gender, Date birthday, String message,
            DGC.updateUserInfoCallback callback) {
        this.internal = internal;
        this.params = params;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
        this.message = message;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(Object result) {
        // Requires a current player; success with none loaded would throw.
        Player me = internal.getCurrentPlayer();
        
        // A field is copied only if its key was in the request params. For example, params holding
        // only "nickname" and "message" leave gender and birthday untouched, even though gender
        // always holds some int.
        if (this.params.containsKey("nickname")) {
            me.nickname = this.nickname;
        }
        
        if (this.params.containsKey("gender")) {
            me.gender = this.gender;
        }
        
        // The birthday is checked under the key "birthdate". It is copied into a new Date, so
        // later changes to the caller's Date do not reach the player. A null birthday is skipped
        // even when the key was sent.
        if (this.params.containsKey("birthdate") && this.birthday != null) {
            me.birthday = new Date(this.birthday.getTime());
        }
        
        if (this.params.containsKey("message")) {
            me.message = this.message;
        }
        
        if (this.callback != null) {
            this.callback.onUserInfoUpdated();
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        if (callback != null) {
            callback.onFailed(internal.getErrorMessage(error));
        }
    }
    
}

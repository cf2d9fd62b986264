/*
 * Receives the integral info requested at login, stores its type in DGCInternal.integralType, and
 * logs it when debugging is enabled. Failure leaves the previous integralType unchanged.
 */
package com.talvetro.gamecenter.background;

import android.util.Log;

import com.talvetro.gamecenter.bean.IntegralInfo;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class IntegralCallback implements Callback {
    
    private UserLoginHandler owner;
    
    IntegralCallback(UserLoginHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(Object result) {
        // The cast assumes this request always completes with an IntegralInfo.
        IntegralInfo info = (IntegralInfo) result;
        
        owner.internal.integralType = info.type;
        if (AppConfig.debugEnabled) {
            Log.i("DGCInternal", "Integral type = " + owner.internal.integralType);
        }
    }
    
    @Override
    public void onFail(AccountError error) {
        
    }
}

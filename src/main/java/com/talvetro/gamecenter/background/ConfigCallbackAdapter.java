/*
 * Stores the time the offline config request finished under "key_post_config". UserLoginHandler
 * reads that value to decide whether a week has passed and the config must be requested again.
 * Failure and plain success do nothing.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.gamecenter.bean.ConfigBean;
import com.talvetro.lib.internal.AccountError;

final class ConfigCallbackAdapter implements ConfigBean.ConfigCallback {
    
    private UserLoginHandler owner;
    
    ConfigCallbackAdapter(UserLoginHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onConfigDone() {
        long now = System.currentTimeMillis();
        owner.internal.putLong("key_post_config", now);
    }
    
    @Override
    public void onFail(AccountError error) {
        
    }
    
    @Override
    public void onSuccess(Object result) {
        
    }
}

/*
 * Delivers a registration result when run: an AccountError goes to callback.onFail, any other
 * object to callback.onSuccess, and with a null callback the result is dropped.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

public final class RegisterResultTask implements Runnable {
  private final Object result;
  private final Callback callback;
  private RegisterTask owner;

  public RegisterResultTask(RegisterTask owner, Object result, Callback callback) {
    this.result = result;
    this.callback = callback;
  }

  @Override
  public final void run() {
    if (result instanceof AccountError) {
      if (callback != null) {
        callback.onFail((AccountError) result);
      }
    } else {
      if (callback != null) {
        callback.onSuccess(result);
      }
    }
  }
}

/*
 * Runnable passing its stored message to the NativeObject's webNav dispatch when run, so the call
 * happens on whichever thread runs it.
 */
package com.talvetro.gamecenter.ui;

final class DispatchRunnable implements Runnable {

    private NativeObject nativeObject;
    private final String message;

    DispatchRunnable(NativeObject nativeObject, String message) {
        this.nativeObject = nativeObject;
        this.message = message;
    }

    @Override
    public void run() {
        nativeObject.webNav.dispatch(this.message);
    }
}

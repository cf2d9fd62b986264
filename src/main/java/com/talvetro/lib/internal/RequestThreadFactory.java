package com.talvetro.lib.internal;

import java.util.concurrent.ThreadFactory;

/**
 * The request executor's threads: named, and daemons, so that they never keep the process alive.
 */
final class RequestThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "dgc-request");
        t.setDaemon(true);
        return t;
    }
}

/* Stand-in for the Nd platform SDK (com.nd.commplatform), an outside sign-in and billing service. Only the members NdPlatformService calls. */
package com.nd.commplatform;

public class NdMiscCallbackListener {
    public interface OnLoginProcessListener {
        void finishLoginProcess(int code);
    }
}

/*
 * Holds one process-wide list of deferred calls, each described by method name, argument array and
 * parameter types, and invokes them by reflection. Calls aimed at static DGC methods are added
 * with enqueueDGC. Calls aimed at the PaymentAPI singleton are added with enqueuePaymentAPI.
 * dispatchMessage posts a string to a handler bound to the main looper, and invokeDGC or
 * invokePaymentAPI performs a single call. The ArrayList has no locking of its own.
 */
package com.talvetro.gamecenter.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PaymentAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ApiCallQueue {
    /**
     * Created eagerly. Its Handler is built on the main looper, so getInstance can be used from
     * any thread.
     */
    private static ApiCallQueue instance = new ApiCallQueue();
    
    private Handler mainHandler;
    
    // calls waiting to be replayed through mainHandler
    ArrayList<ApiCall> pendingCalls;
    
    /**
     * target holds "DGC" or "PaymentAPI", as set by the matching enqueue method.
     */
    static final class ApiCall {
        String target;
        String methodName;
        Object[] args;
        Class<?>[] paramTypes;
        
        ApiCall() {}
    }
    
    public static ApiCallQueue getInstance() {
        return instance;
    }
    
    private ApiCallQueue() {
        this.pendingCalls = new ArrayList<ApiCall>();
        this.mainHandler = new MainHandler(this, Looper.getMainLooper());
    }
    
    /**
     * getDeclaredMethod needs the exact declared parameter types; for example, a method taking int
     * must be described with int.class, not Integer.class. The null receiver means only static DGC
     * methods can be invoked. Any failure is logged and swallowed, including a missing method or
     * an exception thrown inside the method.
     */
    static void invokeDGC(ApiCall apiCall) {
        try {
            Method method = DGC.class.getDeclaredMethod(apiCall.methodName, apiCall.paramTypes);
            method.invoke(null, apiCall.args);
        } catch (Exception e) {
            Log.e("ApiCallQueue", "call " + apiCall.methodName + " failed--------------");
            e.printStackTrace();
        }
    }
    
    /**
     * Same lookup as invokeDGC, but the method is invoked on the PaymentAPI singleton instead of
     * statically.
     */
    static void invokePaymentAPI(ApiCall apiCall) {
        try {
            Method method = PaymentAPI.class.getDeclaredMethod(apiCall.methodName, apiCall.paramTypes);
            method.invoke(PaymentAPI.getInstance(), apiCall.args);
        } catch (Exception e) {
            Log.e("ApiCallQueue", "call " + apiCall.methodName + " failed--------------");
            e.printStackTrace();
        }
    }
    
    public final void dispatchMessage(String msg) {
        // A pooled Message carries only the string in obj; what the string triggers is decided by
        // the main-looper handler.
        Message message = Message.obtain();
        message.obj = msg;
        this.mainHandler.sendMessage(message);
    }
    
    public final void enqueueDGC(String methodName, Object[] args, Class<?>[] paramTypes) {
        ApiCall apiCall = new ApiCall();
        apiCall.methodName = methodName;
        apiCall.args = args;
        apiCall.paramTypes = paramTypes;
        apiCall.target = "DGC";
        this.pendingCalls.add(apiCall);
    }
    
    public final void enqueuePaymentAPI(String methodName, Object[] args, Class<?>[] paramTypes) {
        ApiCall apiCall = new ApiCall();
        apiCall.methodName = methodName;
        apiCall.args = args;
        apiCall.paramTypes = paramTypes;
        apiCall.target = "PaymentAPI";
        this.pendingCalls.add(apiCall);
    }
}

package com.meltavex.android.purchase;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AppPurchaseContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map holding fresh placeholder instances is built on each call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("getProducts", new TodoFunction());
		functionMap.put("startPayment", new TodoFunction());
		functionMap.put("finish", new TodoFunction());
		functionMap.put("restore", new TodoFunction());
		functionMap.put("muted", new TodoFunction());
		functionMap.put("trans", new TodoFunction());
		return functionMap;
	}

	@Override
	public void dispose() {
		Log.i("Ane", "AppPurchaseContext:dispose");
	}
	

}

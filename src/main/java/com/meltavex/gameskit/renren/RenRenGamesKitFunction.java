package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Base of the context's functions: call() runs invoke() and turns any exception into a log line
 * and a null return.
 */
public abstract class RenRenGamesKitFunction implements FREFunction {

	public abstract FREObject invoke(FREContext context, FREObject[] args)
			throws Exception;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return invoke(context, args);
		} catch (Exception e) {
			Log.e("anesdk.renren.gameskit.sdk", "invoke failed: " + e.getMessage(), e);
			return null;
		}
	}
}

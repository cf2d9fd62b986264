/*
 * Stub FREFunction for notifications; call ignores the context and arguments and always returns
 * null.
 */
package com.meltavex.android.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 此方法为未实现的空方法，请根据需要实现
 * @zh 此方法为未实现的空方法，请根据需要实现
 *
 */
public class TodoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		return null;
	}
}

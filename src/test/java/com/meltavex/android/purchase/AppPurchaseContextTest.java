/*
 * Checks that the purchase extension's context exposes exactly six functions under these names,
 * and that each of them returns null when called with no arguments.
 */
package com.meltavex.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPurchaseContextTest {

	@Test
	public void everyNameAnswersNull() {
		FREExtension extension = new AppPurchaseExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		Map<String, FREFunction> functions = context.getFunctions();
		assertEquals(6, functions.size());
		for (String name : new String[] {"getProducts", "startPayment", "finish", "restore", "muted", "trans"}) {
			// The function's name is passed as the assertion message, so a failure says which
			// function failed.
			assertNull(name, functions.get(name).call(context, new FREObject[0]));
		}
	}
}

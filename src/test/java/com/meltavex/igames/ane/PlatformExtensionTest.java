/*
 * Drives PlatformExtension's single logic_function, which takes a numeric code and an FREArray of
 * parameters, for contexts created with type nd91 and with an unknown type. Code 1 initializes
 * with an app id and a key. Code 2 logs in and sends a login event whose level is the account as
 * JSON. Code 3 charges. Events are recorded as code and level, and a negative code or parameters
 * that are not an array answer null.
 */
package com.meltavex.igames.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformExtensionTest {

    private final List<String> events = new ArrayList<String>();
    private final FREExtension extension = new PlatformExtension();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext.setHost(activity, (code, level) -> events.add(code + " " + level));
        extension.initialize();
    }

    private FREObject logic(FREContext context, FREObject code, FREObject params) {
        return context.getFunctions().get("logic_function").call(context, new FREObject[] {code, params});
    }

    /**
     * Wraps a plain int code and the parameters in an FREArray, the form logic_function expects.
     */
    private FREObject logic(FREContext context, int code, FREObject... params) {
        return logic(context, FREObject.newObject(code), new FREArray(params));
    }

    @Test
    public void ndInitLoginAndCharge() throws Exception {
        FREContext context = extension.createContext("nd91");
        assertNull(logic(context, 1, FREObject.newObject(1001), FREObject.newObject("app-key")));
        assertNull(logic(context, 2));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("login "));
        // The first six characters, "login ", are the event code and the separator; the rest is
        // the account JSON, whose openid equals the app id given to code 1.
        JSONObject account = new JSONObject(events.get(0).substring(6));
        assertEquals("1001", account.getString("openid"));
        assertTrue(account.getString("sessionid").length() > 0);

        // A second login sends the very same event again, with the same openid and session id.
        logic(context, 2);
        assertEquals(events.get(0), events.get(1));
        assertNull(logic(context, 3).getValue());
    }

    @Test
    public void aFailedNdLoginSendsAnEmptyLoginEvent() throws Exception {
        FREContext context = extension.createContext("nd91");
        logic(context, 1, FREObject.newObject(0), FREObject.newObject(""));
        logic(context, 2);
        // App id 0 with an empty key gives a login event with an empty level.
        assertEquals("[login ]", events.toString());
    }

    @Test
    public void anUnknownTypeDoesNothingAndChargesEmpty() throws Exception {
        FREContext context = extension.createContext("other");
        assertNull(logic(context, 1, FREObject.newObject(1), FREObject.newObject("k")));
        assertNull(logic(context, 2));
        // An unknown type ignores init and login, sends no events, and answers a charge with an
        // empty string.
        assertEquals("", logic(context, 3).getAsString());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aNegativeCodeOrNonArrayParametersAnswerNull() throws Exception {
        FREContext context = extension.createContext("other");
        assertNull(logic(context, -3));
        assertNull(logic(context, FREObject.newObject(3), FREObject.newObject("not an array")));
        assertNull(logic(context, FREObject.newObject(3), null));
    }
}

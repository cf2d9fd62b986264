/*
 * Acts as the AIR runtime for one extension inside Robolectric. It sets up the device from
 * -Dair.device, optionally starts a GameCenterServer and points the SDK's URLs at it, then loads
 * the extension class named in -Dair.args, creates a context and calls its functions in order,
 * printing each result. After every call it drains the main looper, keeps idling for -Dair.wait
 * milliseconds so that server answers can arrive, and feeds one gyroscope reading to registered
 * listeners when a gyroscope was configured.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.stub.GameCenterServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Does AIR's part for one extension (not a test; the README starts it):
 * -Dair.args="ExtensionClass contextType function arg... ; function arg... ; ..."
 * where an arg is an int, a string or [a,b,...] an array of them, and
 * -Dair.device="key=value ..." sets what a device would supply: gyroscope=x,y,z (a gyroscope that
 * reads x,y,z while a listener is registered), deviceId=..., mac=..., network=wifi|mobile:SUBTYPE,
 * versionCode=N, meta.NAME=VALUE (the app's meta-data).
 * -Dair.server=KEY:SECRET starts the game-centre server stand-in for that app key and secret (the
 * SDK's base URL pointed at it); after each call the host then runs the main looper for
 * -Dair.wait milliseconds (default 1000) so that the SDK's requests can answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

    private Activity activity;
    private Sensor gyroscope;
    private float[] reading;

    @Test
    public void run() throws Exception {
        String args = System.getProperty("air.args", "").trim();
        if (args.isEmpty()) {
            throw new IllegalArgumentException("give -Dair.args=\"ExtensionClass contextType function arg... ; function arg...\"");
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before the extension is created, since every context reads its activity and
        // status listener from these static fields.
        FREContext.setHost(activity, (code, level) -> System.out.println("status event: " + code + " " + level));
        // Device values are set before the extension loads, so anything it reads during
        // initialize() or createContext() already sees them.
        setDevice(System.getProperty("air.device", "").trim());

        GameCenterServer server = null;
        String serverKey = System.getProperty("air.server", "");
        if (!serverKey.isEmpty()) {
            // KEY:SECRET is split at the first colon, so the key cannot hold a colon but the
            // secret can; a value without a colon throws.
            server = new GameCenterServer(serverKey.substring(0, serverKey.indexOf(':')),
                    serverKey.substring(serverKey.indexOf(':') + 1)).start();
            AppConfig.baseUrl = server.baseUrl();
            AppConfig.tencentRedirectUrl = server.baseUrl() + "sns/tencent/callback?";
            AppConfig.qqLoginUrl = server.baseUrl() + "sns/tencent/login";
        }
        // The default wait is 1000 ms only when a server was started and 0 otherwise; -Dair.wait
        // overrides both.
        long wait = Long.getLong("air.wait", server == null ? 0 : 1000);

        String[] calls = args.split(";");
        // Limit 3 keeps the rest of the first call intact: "Ext main init 5" splits into Ext, main
        // and "init 5", and calls[0] becomes "init 5", or "" when only the class and type were
        // given.
        String[] first = calls[0].trim().split("\\s+", 3);
        FREExtension extension = (FREExtension) Class.forName(first[0]).getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext(first[1]);
        calls[0] = first.length > 2 ? first[2] : "";
        for (String call : calls) {
            String[] words = call.trim().split("\\s+");
            // An empty string splits into one empty word, so a blank call, from a trailing ';' or
            // a bare class and type, is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            FREFunction function = context.getFunctions().get(words[0]);
            if (function == null) {
                throw new IllegalArgumentException("no function " + words[0] + " in " + context.getFunctions().keySet());
            }
            // Arguments are split on whitespace, so an array argument such as [1,a] must contain
            // no spaces.
            FREObject[] params = new FREObject[words.length - 1];
            for (int i = 1; i < words.length; i++) {
                params[i - 1] = value(words[i]);
            }
            FREObject result = function.call(context, params);
            System.out.println(call.trim() + " -> " + (result == null ? "null (no object)" : String.valueOf(result.getValue())));
            shadowOf(Looper.getMainLooper()).idle();
            // Keeps idling every 50 ms until the wait ends, so server answers that arrive during
            // it are delivered.
            for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One reading per call, sent after the call and its wait, so it reaches any listener
            // that a function registered.
            if (gyroscope != null) {
                SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, reading).build());
            }
        }
        context.dispose();
        extension.dispose();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Turns one argument word into an FREObject. A word like [a,b,...] becomes an FREArray of its
     * comma-separated items, each converted again, and "[]" becomes an empty array. A signed whole
     * number such as "-7" becomes an int, and anything else, such as "1.5", stays a string. A
     * number beyond int range throws NumberFormatException.
     */
    private static FREObject value(String word) throws Exception {
        if (word.startsWith("[") && word.endsWith("]")) {
            String inner = word.substring(1, word.length() - 1);
            List<FREObject> items = new ArrayList<FREObject>();
            for (String item : inner.isEmpty() ? new String[0] : inner.split(",")) {
                items.add(value(item));
            }
            return new FREArray(items.toArray(new FREObject[0]));
        }
        return word.matches("-?\\d+") ? FREObject.newObject(Integer.parseInt(word)) : FREObject.newObject(word);
    }

    /**
     * Applies the space-separated key=value pairs of -Dair.device to the Robolectric shadows of
     * the activity's system services and package info; each pair splits at its first '=', and an
     * unknown key throws.
     */
    private void setDevice(String device) {
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Existing meta-data is kept and extended, and the bundle is written back after the loop,
        // so it is attached even when none existed before.
        Bundle metaData = app.applicationInfo.metaData != null ? app.applicationInfo.metaData : new Bundle();
        for (String pair : device.isEmpty() ? new String[0] : device.split("\\s+")) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (key.equals("gyroscope")) {
                String[] xyz = value.split(",");
                reading = new float[] {Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])};
                gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
                shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(gyroscope);
            } else if (key.equals("deviceId")) {
                shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(value);
            } else if (key.equals("mac")) {
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setMacAddress(value);
                shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            } else if (key.equals("network")) {
                boolean isWifi = value.equals("wifi");
                // Anything but "wifi" must carry :SUBTYPE; for example, "mobile:13" gives
                // TYPE_MOBILE with subtype 13, reported as available and connected.
                int subtype = isWifi ? 0 : Integer.parseInt(value.substring(value.indexOf(':') + 1));
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                isWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, subtype, true, true));
            } else if (key.equals("versionCode")) {
                app.versionCode = Integer.parseInt(value);
            } else if (key.startsWith("meta.")) {
                // Drops the "meta." prefix, so meta.channel=7 stores "7" under channel as a
                // string.
                metaData.putString(key.substring(5), value);
            } else {
                throw new IllegalArgumentException("unknown device value " + key);
            }
        }
        app.applicationInfo.metaData = metaData;
    }
}

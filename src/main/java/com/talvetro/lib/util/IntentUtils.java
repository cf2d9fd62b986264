/*
 * Wraps Android calls for package checks, for starting activities to install, view, dial and mail,
 * for reading the active network and for permission checks. Every intent here goes through start,
 * which adds a new-task flag when the context is not an Activity, and both network readers go
 * through activeNetwork.
 */
package com.talvetro.lib.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.talvetro.gamecenter.ads.AdHelper;

import java.io.File;

/** Device helpers: packages, intents, network, permissions. */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false; flags 0 asks for no extra package data.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the package has the activity class. */
    public static boolean hasActivity(Context context, String packageName, String activityClass) {
        Intent intent = new Intent();
        // An explicit component resolves only if that package declares that exact class, so
        // resolveActivity returns null otherwise.
        intent.setComponent(new ComponentName(packageName, activityClass));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Starts the package's activity of the category android.intent.category.HILEDOU, or else its
     * launch activity.
     */
    public static void launchApp(String packageName, Context context) {
        // A null launcher leaves the call doing nothing; a cancelled PendingIntent is printed and
        // dropped, so the caller never sees a failure.
        PendingIntent launcher = AdHelper.launchPackageActivity(packageName, context);
        if (launcher != null) {
            try {
                launcher.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system hand the file to the package installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        start(context, intent);
    }

    /** Opens the file with the app for its type. */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        // The text after the last dot is the extension, lowercased, so "Report.PDF" gives "pdf"; a
        // name without a dot gives index -1 + 1 = 0, so the whole name is tried as the extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        start(context, intent);
    }

    /** Opens the dialer with the number. */
    public static void call(Context context, String tel) {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /** Lets the user choose a mail app, with the address, subject and text filled in. */
    public static void sendEmail(Context context, String subject, String to, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body extra is left out when text is null, so the mail app starts with an empty body.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    /** "wifi", the mobile network's subtype (e.g. "lte"), or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        // An empty or null subtype falls back to the type name, so a mobile network with no
        // subtype gives "mobile".
        return String.valueOf(subtype != null && subtype.length() > 0 ? subtype : info.getTypeName()).toLowerCase();
    }

    /** The APN of the mobile connection, or null. */
    public static String getApnName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a mobile network has an APN, and for it the extra info holds the APN's name.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return null;
        }
        return info.getExtraInfo();
    }

    /** Whether the app holds the permission; the overlay permission is asked of the settings. */
    public static boolean hasPermission(Context context, String permission) {
        if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or the call throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

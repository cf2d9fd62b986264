/*
 * Builds and shows a window-level progress popup. The Context constructor assembles a full-window
 * root holding a centered vertical panel with a message, a horizontal progress bar and a centered
 * cancel button, and show adds that root to the WindowManager. Callers then drive it through
 * setMessage, setMaxProgress, setProgress and setCancelButton until dismiss removes it. Static
 * helpers cover input checks, date text, free storage space, object serialization with a
 * restricted reader, URL-encoding a parameter map and turning a list into a JSONArray.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.DisplayHelper;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.gamecenter.resource.Ads;
import com.talvetro.lib.util.IntentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class LoadingPopup {

    private static final int UNSET = -1;
    private Context context;
    private float density;
    private DGCInternal dgcInternal;
    private WindowManager windowManager;
    private DisplayMetrics metrics;
    /**
     * Cached at construction and refreshed only by refreshWindowMetrics, so a permission granted
     * later is seen by show only after that refresh.
     */
    private boolean hasOverlayPermission;
    private int flags;
    /**
     * The view added to and removed from the window; dismiss sets it to null, after which show
     * adds nothing.
     */
    private RelativeLayout rootLayout;
    private LinearLayout panelLayout;
    private TextView messageView;
    private Button cancelButton;
    private ProgressBar progressBar;

    /**
     * Leaves context, windowManager and all views null: show then adds nothing and the progress
     * setters do nothing, while setMessage, setCancelButton and dismiss need what the Context
     * constructor builds.
     */
    public LoadingPopup() {
    }

    /**
     * Reads density, the overlay permission and the display metrics, then builds the whole view
     * tree in one pass, the same steps initPopupView takes; nothing is attached to a window until
     * show runs.
     */
    public LoadingPopup(Context context) {
        this.context = context;
        density = AppConfig.getDensity(context);
        dgcInternal = DGCInternal.getInstance();
        hasOverlayPermission = IntentUtils.hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
        windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0x99000000);
        rootLayout = root;

        int[] array = DisplayHelper.getScreenSize(context);
        RelativeLayout.LayoutParams rootParams;
        LinearLayout.LayoutParams messageParams;
        LinearLayout.LayoutParams progressContainerParams;
        LinearLayout.LayoutParams progressParams;
        LinearLayout.LayoutParams buttonContainerParams;
        RelativeLayout.LayoutParams cancelButtonParams;
        // Panel width is 90% of the shorter screen side; e.g. a 1080 by 1920 screen gives
        // (int)(1080 * 0.9) = 972 pixels, with -2 (WRAP_CONTENT) letting the height follow the
        // children.
        int width = (int) (Math.min(array[0], array[1]) * 0.9F);
        rootParams = new RelativeLayout.LayoutParams(width, -2);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundDrawable(dgcInternal.getDrawable("popup_full_dark.9.png"));
        panel.setOrientation(LinearLayout.VERTICAL);
        panelLayout = panel;
        root.addView(panel, rootParams);

        TextView message = new TextView(context);
        // Sizes are given in dp, multiplied by density and truncated: 15 at density 2.0 gives 30
        // pixels, and at 1.5 gives 22.
        message.setPadding((int) (15.0F * density), 0, 0, 0);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setTextSize(20.0F);
        message.setTextColor(Color.WHITE);
        messageParams =
                new LinearLayout.LayoutParams(-1, -2);
        messageParams.topMargin = (int) (density * 10.0F);
        messageView = message;
        // Children are added to the vertical panel in order, and that order sets the rows from top
        // to bottom: message, progress bar, cancel button.
        panelLayout.addView(message, messageParams);
        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setPadding(0, (int) (density * 10.0F), 0, 0);
        progressContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        panelLayout.addView(progressContainer, progressContainerParams);
        // The horizontal style attribute gives a determinate bar showing setProgress against
        // setMaxProgress; until a max is set, ProgressBar's default of 100 applies.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar = bar;
        progressParams = new LinearLayout.LayoutParams(-1, -2);
        progressParams.leftMargin = (int) (density * 20.0F);
        progressParams.rightMargin = (int) (density * 20.0F);
        progressParams.topMargin = (int) (density * 20.0F);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressContainer.addView(bar, progressParams);
        RelativeLayout buttonContainer = new RelativeLayout(context);
        buttonContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        buttonContainerParams.topMargin = (int) (density * 10.0F);
        int padding = (int) (density * 10.0F);
        buttonContainer.setPadding(padding, padding, padding, padding);
        panelLayout.addView(buttonContainer, buttonContainerParams);
        Button button = new Button(context);
        cancelButton = button;
        // The default label is the localized CANCEL string, and no click listener is set here;
        // setCancelButton supplies both.
        button.setText(DGCInternal.getInstance().getString("CANCEL"));
        cancelButtonParams = new RelativeLayout.LayoutParams(-2, -2);

        cancelButtonParams.bottomMargin = (int) (density * 10.0F);
        cancelButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonContainer.addView(button, cancelButtonParams);
    }

    private static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    /**
     * A new SimpleDateFormat in the default locale is made on each call, so no formatter state is
     * shared between threads.
     */
    private static String formatDate(Date d, String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(d);
    }

    /**
     * Text that does not parse yields the current time rather than null or an exception, so
     * callers cannot tell bad input from now.
     */
    private static Date parseDate(String s, String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = formatter.parse(s);
        } catch (ParseException e) {
            d = new Date();
        }
        return d;
    }

    /**
     * Re-reads the overlay permission, window manager and display metrics without rebuilding or
     * re-attaching any view.
     */
    private void refreshWindowMetrics() {
        hasOverlayPermission = IntentUtils.hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
        windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Accepts exactly 11 characters, all digits, with the length check first: "12345678901"
     * passes, while "1234567890a" and any 10-digit string fail.
     */
    private static boolean isPhoneNumberValid(String phoneNumber) {
        if (phoneNumber.length() != 11)
            return false;
        Pattern pattern = Pattern.compile("^\\d+$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.find();
    }

    /**
     * Rebuilds the full view tree with the same layout as the Context constructor and replaces
     * every view field; it needs context, density and dgcInternal already set, and the new root is
     * attached only when show runs.
     */
    private void initPopupView() {
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0x99000000);
        rootLayout = root;

        int[] array = DisplayHelper.getScreenSize(context);
        RelativeLayout.LayoutParams rootParams;
        LinearLayout.LayoutParams messageParams;
        LinearLayout.LayoutParams progressContainerParams;
        LinearLayout.LayoutParams progressParams;
        LinearLayout.LayoutParams buttonContainerParams;
        RelativeLayout.LayoutParams cancelButtonParams;
        int width = (int) (Math.min(array[0], array[1]) * 0.9F);
        rootParams = new RelativeLayout.LayoutParams(width, -2);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundDrawable(dgcInternal.getDrawable("popup_full_dark.9.png"));
        panel.setOrientation(LinearLayout.VERTICAL);
        panelLayout = panel;
        root.addView(panel, rootParams);

        TextView message = new TextView(context);
        message.setPadding((int) (15.0F * density), 0, 0, 0);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setTextSize(20.0F);
        message.setTextColor(Color.WHITE);
        messageParams =
                new LinearLayout.LayoutParams(-1, -2);
        messageParams.topMargin = (int) (density * 10.0F);
        messageView = message;
        panelLayout.addView(message, messageParams);
        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setPadding(0, (int) (density * 10.0F), 0, 0);
        progressContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        panelLayout.addView(progressContainer, progressContainerParams);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar = bar;
        progressParams = new LinearLayout.LayoutParams(-1, -2);
        progressParams.leftMargin = (int) (density * 20.0F);
        progressParams.rightMargin = (int) (density * 20.0F);
        progressParams.topMargin = (int) (density * 20.0F);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressContainer.addView(bar, progressParams);
        RelativeLayout buttonContainer = new RelativeLayout(context);
        buttonContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        buttonContainerParams.topMargin = (int) (density * 10.0F);
        int padding = (int) (density * 10.0F);
        buttonContainer.setPadding(padding, padding, padding, padding);
        panelLayout.addView(buttonContainer, buttonContainerParams);
        Button button = new Button(context);
        cancelButton = button;
        button.setText(DGCInternal.getInstance().getString("CANCEL"));
        cancelButtonParams = new RelativeLayout.LayoutParams(-2, -2);

        cancelButtonParams.bottomMargin = (int) (density * 10.0F);
        cancelButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonContainer.addView(button, cancelButtonParams);
    }

    /**
     * Free bytes on external storage, or -1 when it is not mounted: available blocks times block
     * size, both widened to long so the product cannot overflow int, e.g. 4096-byte blocks times
     * 1,000,000 free blocks gives 4,096,000,000.
     */
    public static long getExternalAvailableBytes() {
        boolean hasExternalMedia = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());

        long size = -1L;

        if (hasExternalMedia) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getAvailableBlocks();
            size = totalBlocks * blockSize;
        }

        return size;
    }

    /**
     * Same calculation for the data directory, without the mount check and without a -1 result.
     */
    private static long getDataAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getAvailableBlocks();
        return totalBlocks * blockSize;
    }

    /**
     * Builds only the message row and appends it to panelLayout, which must already exist; the
     * order in which the init methods run decides the order of rows in the panel.
     */
    private void initMessageView() {
        TextView message = new TextView(context);
        message.setPadding((int) (15.0F * density), 0, 0, 0);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setTextSize(20.0F);
        message.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams messageParams =
                new LinearLayout.LayoutParams(-1, -2);
        messageParams.topMargin = (int) (density * 10.0F);
        messageView = message;
        panelLayout.addView(message, messageParams);
    }

    /**
     * Serializes object into fos, and closing the object stream also closes fos; IO errors are
     * printed and swallowed, so the caller gets no signal that the write failed.
     */
    public static void writeObjectToStream(FileOutputStream fos, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a padded container holding a horizontal progress bar to panelLayout and stores the
     * bar in progressBar for the progress setters.
     */
    private void initProgressView() {
        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setPadding(0, (int) (density * 10.0F), 0, 0);
        LinearLayout.LayoutParams progressContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        panelLayout.addView(progressContainer, progressContainerParams);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar = bar;
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, -2);
        progressParams.leftMargin = (int) (density * 20.0F);
        progressParams.rightMargin = (int) (density * 20.0F);
        progressParams.topMargin = (int) (density * 20.0F);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressContainer.addView(bar, progressParams);
    }

    /**
     * Returns null on IO or class-loading errors, the same value as a stored null object, so
     * callers cannot tell the two apart. Only the cached ad list's classes are read: a stream
     * naming any other class is refused and gives null.
     */
    public static Object readObjectFromStream(FileInputStream fis) {
        Object data = null;
        ObjectInputStream ois = null;
        try {
            // Each class descriptor in the stream is checked by AdListInputStream before its class
            // is loaded.
            ois = new AdListInputStream(fis);
            data = ois.readObject();
            // Closing the object stream also closes fis.
            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns a new map with each key and each non-null value URL-encoded by the one-argument
     * encode, which uses the platform default charset; null values stay null and the input map is
     * left as is. For example, key "user name" with value "a&b" becomes "user+name" mapped to
     * "a%26b".
     */
    public static HashMap<String, String> encodeParams(HashMap<String, String> map) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (String s : map.keySet()) {
            String value = map.get(s);
            s = URLEncoder.encode(s);
            value = value != null ? URLEncoder.encode(value) : null;
            result.put(s, value);
        }
        return result;
    }

    /**
     * Appends a padded container with a centered cancel button to panelLayout and stores the
     * button in cancelButton for setCancelButton.
     */
    private void initCancelButton() {
        RelativeLayout buttonContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams buttonContainerParams =
                new LinearLayout.LayoutParams(-1, -2);
        buttonContainerParams.topMargin = (int) (density * 10.0F);
        int padding = (int) (density * 10.0F);
        buttonContainer.setPadding(padding, padding, padding, padding);
        panelLayout.addView(buttonContainer, buttonContainerParams);
        Button button = new Button(context);
        cancelButton = button;
        button.setText(DGCInternal.getInstance().getString("CANCEL"));
        RelativeLayout.LayoutParams cancelButtonParams =
                new RelativeLayout.LayoutParams(-2, -2);
        cancelButtonParams.bottomMargin = (int) (density * 10.0F);
        cancelButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonContainer.addView(button, cancelButtonParams);
    }

    /**
     * A null or empty list gives an empty array; otherwise each element is appended unconverted
     * with put(Object), in list order.
     */
    public static JSONArray toJsonArray(List<?> list) {
        JSONArray array = new JSONArray();
        if (list == null || list.size() == 0)
            return array;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Object obj = list.get(i);
            array.put(obj);
        }
        return array;
    }

    /**
     * The root fills the window as a translucent, centered window; FILL_PARENT is the older name
     * of MATCH_PARENT.
     */
    public final void show() {
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // TYPE_APPLICATION_OVERLAY is set only with the overlay permission; otherwise the default window
        // type is used.
        if (hasOverlayPermission)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // After dismiss, rootLayout is null, so a later show adds nothing instead of adding the
        // removed view again.
        if (rootLayout != null)
            windowManager.addView(rootLayout, params);
    }

    /**
     * Expects show to have attached the root first, since WindowManager.removeView works only on a
     * view it holds; nulling the field afterwards turns later shows into no-ops.
     */
    public final void dismiss() {
        windowManager.removeView(rootLayout);
        rootLayout = null;
    }

    /**
     * Needs messageView, which only the Context constructor, initPopupView or initMessageView set.
     */
    public final void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }

    /**
     * Both progress setters skip silently when progressBar is null; progress is relative to the
     * max, e.g. max 200 with progress 50 fills a quarter of the bar.
     */
    public final void setMaxProgress(int max) {
        if (progressBar != null)
            progressBar.setMax(max);
    }

    /**
     * ProgressBar clamps values above the current max to that max.
     */
    public final void setProgress(int progress) {
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    /**
     * Replaces both the label and the click listener; a null listener leaves the button with no
     * handler.
     */
    public final void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
    }

    /** Resolves only Ads, Ad and ArrayList, the classes of a cached ad list. */
    private static final class AdListInputStream extends ObjectInputStream {

        AdListInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * InvalidClassException is an IOException, so a refused class ends in
         * readObjectFromStream's IOException catch. Every object class in the stream passes
         * through here except String and primitive values, so an Ad or Ads field holding any other
         * type, such as an Integer or a Date, makes the read fail.
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            if (!name.equals(Ads.class.getName()) && !name.equals(Ad.class.getName())
                    && !name.equals(ArrayList.class.getName())) {
                throw new InvalidClassException(name, "not a class of the ad list");
            }
            return super.resolveClass(desc);
        }
    }
}

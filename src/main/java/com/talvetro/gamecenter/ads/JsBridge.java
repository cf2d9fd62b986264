/*
 * Two jobs share this class. The static methods turn Java values into JavaScript call strings on
 * DGC.Application: each packs its arguments into a HashMap and serializes it with org.json, so the
 * page receives one object literal whose key order follows HashMap iteration. The instance methods
 * wrap an ad bitmap in a FrameLayout and pass it to addOverlay. addOverlay builds WindowManager
 * layout params and posts an AddViewTask to the main-thread handler, and that task adds the window
 * and records it in views. Dismissal is likewise posted as runnables that receive this object.
 */
package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.ui.DebugLog;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.util.IntentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

	private static int modeOverlay = 1;
	private static int modeWindow = 2;

	private Context context;
	/**
	 * Package-private so that AddViewTask and the other posted tasks can reach the window manager
	 * and the list of added views.
	 */
	WindowManager windowManager;
	DisplayMetrics displayMetrics;

	/**
	 * ARGB colour used in addOverlay as the backdrop of full-screen overlays; alpha 0x55 out of
	 * 0xFF leaves it about one third opaque.
	 */
	private int backgroundColor = 0x55555555;

	private boolean overlayPermitted;
	/**
	 * Bound to the main looper, so view work posted from any thread runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Filled by AddViewTask after each successful addView; this class holds the lock on the list
	 * around its posts and around the emptiness check.
	 */
	ArrayList<View> views = new ArrayList<View>();

	/**
	 * Leaves context and windowManager null; only the Context constructor yields a usable
	 * instance.
	 */
	private JsBridge() {
	}

	public JsBridge(Context context) {
		this.context = context;
		// With the overlay permission, the window manager comes from the application context
		// rather than from the given context; otherwise the given context's manager is used.
		boolean permitted = IntentUtils.hasPermission(context,
				android.Manifest.permission.SYSTEM_ALERT_WINDOW);
		this.overlayPermitted = permitted;
		if (this.overlayPermitted) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		} else {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		displayMetrics = new DisplayMetrics();
		// Screen metrics are read once, here, and reflect the display as it was at construction.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * The script carries fixed values: id 0, language 0, and a params object in which activties
	 * and friendsInvite are both 2.
	 */
	public static String initializeScript(int target, int params, int width,
			int height) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", 0);
		map.put("language", 0);
		HashMap<String, Integer> paramMap = new HashMap<String, Integer>();
		paramMap.put("activties", 2);
		paramMap.put("friendsInvite", 2);
		map.put("params", new JSONObject(paramMap));
		return String.format("DGC.Application.initialize(%s)",
				new JSONObject(map).toString());
	}

	/**
	 * For example, target "home" with reset true yields
	 * DGC.Application.navigateTo({"id":"home","reset":true}), with key order set by the HashMap.
	 */
	public static String navigateToScript(String target, boolean reset) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", target);
		map.put("reset", reset);
		return String.format("DGC.Application.navigateTo(%s)",
				new JSONObject(map).toString());
	}

	public static String actionCallbackScript(Map<String, Object> msgInfo,
			boolean result, String data) {
		// With a null or empty msgInfo the method returns null instead of a script, so callers
		// must check for null before passing the result on.
		if (msgInfo == null || msgInfo.size() == 0) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("msgInfo", new JSONObject(msgInfo));
		map.put("success", result);
		Map<String, Object> errorMap = new HashMap<String, Object>();
		try {
			if (result) {
				// On success, data must be a JSON object string; if it fails to parse, the
				// exception is printed and the script goes out without a data key.
				map.put("data", new JSONObject(data));
			} else {
				// On failure the raw text is wrapped instead of parsed, e.g. data "timeout"
				// becomes "data":{"error":"timeout"}.
				errorMap.put("error", data);
				map.put("data", new JSONObject(errorMap));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return String.format("DGC.Application.actionCallback(%s)",
				new JSONObject(map).toString());
	}

	public static String goBackScript() {
		return "DGC.Application.goBack()";
	}

	private static String noSuchApiScript(String apiName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apiName", apiName);
		return String.format("DGC.Application.noSuchApi(%s)",
				new JSONObject(map).toString());
	}

	public static String updateAvatarCallbackScript(boolean success,
			String errorDetail) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("success", success);
		// errorDetail is included only when success is false; the same rule holds in the other
		// callback builders below.
		if (!success) {
			map.put("errorDetail", errorDetail);
		}
		return String.format("DGC.Application.updateAvatarCallBack(%s)",
				new JSONObject(map).toString());
	}

	public static String gameStateCallbackScript(JSONArray arrayList) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The JSONArray is stored as it is, so it appears as a nested array under states.
		map.put("states", arrayList);
		return String.format("DGC.Application.gameStateCallBack(%s)",
				new JSONObject(map).toString());
	}

	public static String notifyAccountReLoginScript(boolean success,
			String errorDetail) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (!success) {
			map.put("errorDetail", errorDetail);
		}
		map.put("success", success);
		return String.format("DGC.Application.notifyAccountReLogin(%s)",
				new JSONObject(map).toString());
	}

	private static String notifyQQBindStateScript(boolean success,
			String id, String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The sns_id and sns_name fields are sent only on success; a failure payload holds only
		// success:false.
		if (success) {
			data.put("sns_id", id);
			data.put("sns_name", name);
			map.put("data", new JSONObject(data));
		}
		map.put("success", success);
		return String.format("DGC.Application.notifyQQBindState(%s)",
				new JSONObject(map).toString());
	}

	public static String notifyQQStateScript(boolean success, String flag,
			String errorMsg, String data) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (success) {
			try {
				map.put("data", new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// On failure, errorMsg must be JSON with a msg string, e.g. {"msg":"denied"} gives
				// errorDetail "denied"; a parse error just leaves errorDetail out.
				map.put("errorDetail", new JSONObject(errorMsg)
						.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		map.put("success", success);
		// flag must be a decimal integer string such as "3"; any other text makes Integer.parseInt
		// throw NumberFormatException, which this method does not catch.
		map.put("flag", Integer.parseInt(flag));

		return String.format("DGC.Application.notifyQQState(%s)",
				new JSONObject(map).toString());
	}

	public static String notifySNSShareScript(int type, boolean success,
			String errorDetail) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("success", success);
		map.put("type", type);
		if (!success) {
			map.put("errorDetail", errorDetail);
		}
		return String.format("DGC.Application.notifySNSShare(%s)",
				new JSONObject(map).toString());
	}

	private static String payCallbackScript(int result, boolean success,
			String errorDetail) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (!success) {
			map.put("errorDetail", errorDetail);
		}
		map.put("success", success);
		// The int result goes out under the key type.
		map.put("type", result);
		return String.format("DGC.Application.payCallback(%s)",
				new JSONObject(map).toString());
	}

	public static String selectCallbackScript(int index, String title,
			String content) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msgID", index);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("text", title);
		hashMap.put("value", content);
		map.put("selectItem", new JSONObject(hashMap));
		return String.format("DGC.Application.selectCallback(%s)",
				new JSONObject(map).toString());
	}

	public static String sdcardStateScript(boolean status) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sdcardState", status);
		return String.format("DGC.Application.sdcardState(%s)",
				new JSONObject(map).toString());
	}

	public static String viewImageReadyScript(String viewName, String url,
			String local) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("viewName", viewName);
		map.put("url", url);
		map.put("local", local);
		return String.format("DGC.Application.viewImageReady(%s)",
				new JSONObject(map).toString());
	}

	public static String notifyIntegralScript(int type, int integral) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("integral", integral);
		return String.format("DGC.Application.notifyIntegral(%s)",
				new JSONObject(map).toString());
	}

	public static String returnGameScript() {
		return String.format("DGC.Application.returnGame()");
	}

	public static String purchaseCallbackScript(int result, int type,
			int product_type, float wapmoney, boolean success,
			String errorDetail) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (!success) {
			map.put("errorDetail", errorDetail);
		}
		map.put("success", success);
		// The parameter result is sent as paymentMethod and type as order_type; wapmoney is a
		// float, so it serializes as a JSON number such as 1.5.
		map.put("paymentMethod", result);
		map.put("product_type", product_type);
		map.put("order_type", type);
		map.put("wapmoney", wapmoney);
		return String.format("DGC.Application.purchaseCallback(%s)",
				new JSONObject(map).toString());
	}

	public static String closedShowOffersScript() {
		return "DGC.Application.closedShowOffers()";
	}

	public static String notifyWebViewClosedScript() {
		return "DGC.Application.notifyWebViewClosed()";
	}

	public static String updateSdkFieldsScript(AccountResult accountResult) {
		// Stays null when generate() throws a JSONException or an IOException, so callers get null
		// rather than an exception.
		String script = null;
		try {
			script = String.format("DGC.Application.updateSDKFields(%s)",
					accountResult.generate().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return script;

	}

	private void addOverlay(ViewGroup viewGroup,int gravity, int x,
			int y, int width, int height, boolean full) {
		// Full-screen overlays get a close button pinned to the top-right corner; its listener
		// receives this bridge and the container.
		if (full) {
			FrameLayout.LayoutParams btnclose = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.TOP);
			//广告右上角的关闭按钮
			ImageButton button = new ImageButton(context);
			button.setBackgroundDrawable((DGCInternal.getInstance()
					.getDrawable("dgc_btn_ad_close.png")));
			button.setOnClickListener(new CloseButtonListener(this, viewGroup));
			viewGroup.addView(button, btnclose);
		}

		LayoutParams params = new LayoutParams();
		// NO_GRAVITY becomes LEFT|TOP; positioned ads reach this case either in full-screen mode
		// or when no anchor matched.
		params.gravity = gravity == Gravity.NO_GRAVITY ? Gravity.LEFT | Gravity.TOP : gravity;

		// The window always sits at zero offset from its gravity edge.
		params.x = 0;
		params.y = 0;
		params.width = width;
		params.height = height;
		// Windows that are not full-screen never take focus, so key input stays with the window
		// beneath, and touches outside them are still reported; full-screen mode replaces every
		// flag with FLAG_FULLSCREEN and so stays focusable.
		if (!full) {
			params.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			params.flags = LayoutParams.FLAG_FULLSCREEN;
			viewGroup.setBackgroundColor(backgroundColor);
		}
		// TRANSLUCENT lets the alpha of the grey backdrop show through.
		params.format = PixelFormat.TRANSLUCENT;
		// TYPE_APPLICATION_OVERLAY (the overlay type apps may add since API 26) is set only with
		// the permission; otherwise the default application window type is kept.
		if (overlayPermitted) {
			params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		// The add runs later on the main thread, so this method returns before the window exists.
		synchronized (views) {
			try {
				handler.post(new AddViewTask(this, viewGroup, params));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final View createImageAdView(Bitmap bitmap, boolean fullScreen,
			OnClickListener onClickListener, OnTouchListener onTouchListener) {
		ImageView imageView = new ImageView(context);
		FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		imageView.setScaleType(ScaleType.CENTER);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(onClickListener);
		imageView.setOnTouchListener(onTouchListener);

		// shift the image 10px up inside its container
		params.setMargins(0, -10, 0, 0);
		
		frameLayout.addView(imageView, params);
		// The window spans the screen width; a non-full-screen window is the bitmap height plus 15
		// px tall, e.g. a 100 px bitmap gives a 115 px window.
		addOverlay(frameLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0,
				LayoutParams.MATCH_PARENT, fullScreen ? LayoutParams.MATCH_PARENT
						: bitmap.getHeight() + 15, fullScreen);

		// This task is posted after the AddViewTask on the same handler, so it runs only after the
		// add has been attempted.
		handler.post(new AdShowAnimationTask(this, 2, imageView));

		return frameLayout;
	}

	public final View createPositionedAdView(Bitmap bitmap, int offsetX,
			int offsetY, int interval, boolean fullScreen, float x, float y,
			OnClickListener onClickListener) {
		FrameLayout viewGroup = new FrameLayout(context);

		// If none of the nine anchors below matches, gravity stays NO_GRAVITY and type stays 0.
		int gravity = Gravity.NO_GRAVITY;
		int type = 0;
		AdImageView imageView = new AdImageView(context);
		imageView
				.setScaleType(android.widget.ImageView.ScaleType.CENTER);
		imageView.setAdImage(bitmap,offsetX, offsetY, interval);
		imageView.setOnClickListener(onClickListener);

		int width = fullScreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		int height = fullScreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		// x and y are compared exactly against 0, 0.5 and 1; a value such as 0.49 matches none of
		// them, while a float 0.5 equals the double literal exactly.
		if (x == 0 && y == 0) {// top left
			gravity = Gravity.LEFT | Gravity.TOP;
			// The type passed on to AdShowAnimationTask is 2 for the top row, 3 for the bottom
			// row, 0 for left center, 1 for right center and -1 for center.
			type = 2;
		} else if (x == 0.5 && y == 0) {// top center
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			type = 2;
		} else if (x == 1 && y == 0) {// top right
			gravity = Gravity.RIGHT | Gravity.TOP;
			type = 2;
		} else if (x == 0 && y == 0.5) {// left center
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			type = 0;
		} else if (x == 0.5 && y == 0.5) {// center center
			gravity = Gravity.CENTER;
			type = -1;
		} else if (x == 1 && y == 0.5) {// right center
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			type = 1;
		} else if (x == 0 && y == 1) {// bottom left
			DebugLog.logger.d("AdView", "0,1 true");
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			type = 3;
		} else if (x == 0.5 && y == 1) {// bottom center
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			type = 3;
		} else if (x == 1 && y == 1) {// bottom right
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			type = 3;
		}

		// In full-screen mode the anchor places the image inside a screen-filling container and
		// the window gets NO_GRAVITY; otherwise the window wraps the image and the anchor places
		// the window itself.
		viewGroup.addView(imageView, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				fullScreen ? gravity : Gravity.NO_GRAVITY));
		addOverlay(viewGroup, fullScreen ? Gravity.NO_GRAVITY : gravity, 0, 0, width,
				height, fullScreen);

		handler.post(new AdShowAnimationTask(this, type, imageView));
		return viewGroup;

	}

	/**
	 * Only schedules the removal; it runs later on the main thread, after any adds that were
	 * posted earlier.
	 */
	public final void clearOverlays() {
		synchronized (views) {
			handler.post(new DismissAllRunnable(this));
		}
	}
	/**
	 * Posts a removal task for this one view; main-thread ordering puts it after an add posted
	 * earlier for the same view.
	 */
	public final synchronized void dismissView(View view) {
		synchronized (views) {
			handler.post(new DismissViewRunnable(this, view));
		}
	}
	private boolean hasViews() {
		synchronized (views) {
			// Reads under the same lock that is held around the posts; an empty list gives false.
			return views != null && views.size() > 0;
		}
	}

	private void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Uses the same posting path as addOverlay, for callers that build their own layout params.
	 */
	private void addOverlayView(View view, LayoutParams params) {
		synchronized (views) {
			try {
				handler.post(new AddViewTask(this, view, params));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

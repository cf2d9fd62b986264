/*
 * Base activity for screens that host a web page talking to native code through action messages.
 * onCreate registers the allowed action names and registers the activity with DGCInternal. If an
 * update check or load is in progress, it shows a loading dialog and starts InitRunnable on a new
 * thread; otherwise it calls startPage at once. startPage asks subclasses for the layout, WebView,
 * entrance page and bridge name, configures the WebView and loads the page. Actions arrive as
 * "dgc:" URLs or through NativeObject. dispatch parses their JSON and reflectively calls a public
 * method of the same name taking a Map, provided the name is in mActionList.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.util.IntentUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebNav extends Activity {

    protected  static final String TAG = "WebNav";
    protected DGCInternal mInternal;
    protected WebView mWebView;
    private NavWebViewClient webNavClient;
    protected List<String> mActionList;
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DGCInternal internal = DGCInternal.getInstance();
        mInternal = internal;
        // The list must exist before addAction runs. A subclass that overrides addAction without
        // calling super loses the base action names.
        mActionList = new ArrayList<String>();
        addAction(mActionList);

        internal.setActivity(this);
        
        boolean _updateChecking = internal.isUpdateChecking();
        boolean _loading = internal.isLoading();
        if (_updateChecking || _loading) {
        	// An update check takes precedence over plain loading when choosing the dialog text
        	// key.
        	String loadingTips = _updateChecking ? internal.getString("RES_LOADING") : internal.getString("LOADING");
        	final ProgressDialog dialog = new ProgressDialog(this);
            this.loadingDialog = dialog;
        	dialog.setMessage(loadingTips);
        	dialog.setOnCancelListener(new DialogCancelListener(this));
        	// An exception from show is swallowed and only printed in debug mode, so the
        	// InitRunnable below still starts.
        	try {
				dialog.show();
			} catch (Exception e) {
				if (AppConfig.debugEnabled)
					e.printStackTrace();
			}
        	new Thread(new InitRunnable(this, internal)).start();
        } else {
        	startPage();
        }

    }


    /**
     * Returning false only skips loadUrl. initView still runs, so initWebView must still return a
     * usable WebView for the settings step.
     */
    protected boolean needWebView() {
		return true;
	}
	
	protected void startPage() {
        initView();

        String baseUrl = AppConfig.baseUrl;

        String initEntrance = initEntrance();
        String reqUrlStr;
        if (initEntrance != null && !initEntrance.contains("file:///")) {
            reqUrlStr = baseUrl + initEntrance;
        } else {
            reqUrlStr = baseUrl + "index.html";
        }
		
		if (needWebView())
			mWebView.loadUrl(reqUrlStr);
    }

    /**
     * The content view is set first and mWebView assigned before initWebViewSetting, which
     * dereferences it.
     */
    private void initView() {
        setContentView(initCustomView());
        mWebView = initWebView();
        initWebViewSetting();
    }


    protected abstract View initCustomView();

    protected abstract WebView initWebView();

    /**
     * JavaScript must be enabled for the NativeObject bridge and for the goBack call made on the
     * back key. The bridge is registered under the name returned by initJavaNativeInterface.
     * LOAD_NO_CACHE makes every load go to the network rather than the cache.
     */
    protected void initWebViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginsEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setDownloadListener(new DownloadListener(this));
        
        webNavClient = createWebNavClient();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(webNavClient);
        mWebView.setWebChromeClient(new ChromeClient());
        mWebView.addJavascriptInterface(new NativeObject(this), initJavaNativeInterface());

    }

    /**
     * Only URLs ending in .apk or .zip, in any case, are handled; others are ignored. Without
     * mounted external storage the download is refused with a toast. On wifi it starts at once.
     * Any other or unknown network type prompts first, with the type shown in the message.
     */
    final void handleDownload(String url) {
    	if (url.toLowerCase().endsWith(".apk") || url.toLowerCase().endsWith(".zip")) {
    		String sdCardState = Environment.getExternalStorageState();
    		if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
    			mInternal.makeToast(DGCInternal.getInstance().getString("SDCARD_UNAVAILABLE")+ DGCInternal.getInstance().getString("DOWNLOAD_REJECT"));
    		} else {
    			String networkType = IntentUtils.getNetworkType(this);
    			DebugLog.logger.debug("WebNav", networkType);
    			if (networkType != null && networkType.toLowerCase().equals("wifi")) {
    				startDownload(url);
    			} else {
    				// ask before downloading over a non-wifi connection
    				try {
    					new AlertDialog.Builder(this)
    						.setMessage(String.format(DGCInternal.getInstance().getString("DOWNLOAD_TIP"), networkType))
    						.setPositiveButton(DGCInternal.getInstance().getString("DOWNLOAD"), new DownloadConfirmListener(this, url))
    						.setNegativeButton(DGCInternal.getInstance().getString("CANCEL"), null)
    						.show();
    				} catch (Exception e) {
    					if (AppConfig.debugEnabled)
    						e.printStackTrace();
    				}
    			}
    		}
    	}
    }
    
    /**
     * Hands the URL to ACTION_VIEW so another app fetches it. If no app can handle it, the
     * exception is printed and nothing else happens.
     */
    final void startDownload(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
    }

    protected abstract String initEntrance();

    protected abstract String initJavaNativeInterface();
    
    protected ProgressDialog getLoadingView() {
    	return loadingDialog;
    }
    
    protected NavWebViewClient createWebNavClient() {
		return new NavWebViewClient();
	}
    
    /**
     * Routes every URL the page tries to open, and returns true in all branches but one, so the
     * WebView itself only loads file URLs. For http, https and file, archive endings go to
     * handleDownload; http(s) pages open externally. A "dgc:" URL is stripped of its scheme,
     * decoded and dispatched; tel: and mailto: start a call or an email.
     */
    public final class NavWebViewClient extends WebViewClient {
		
		private WebNav webNav;

		public NavWebViewClient() {
			webNav = WebNav.this;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			DebugLog.logger.debug("WebNav", "shouldOverrideUrlLoading:" + url);
	        Uri uri = Uri.parse(url);
	        String scheme = uri.getScheme();
			if (scheme.equals("http") || scheme.equals("https")
					|| scheme.equals("file")) {
				if (url.toLowerCase().endsWith("apk")
						|| url.toLowerCase().endsWith("zip")) {
					webNav.handleDownload(url);
					return true;
				}
				if (uri.getScheme().equals("file")) {
					return super.shouldOverrideUrlLoading(view, url);
				}
					try {
						webNav.startActivity(new Intent(Intent.ACTION_VIEW,
								uri));
					} catch (Exception e) {
						if (AppConfig.debugEnabled)
							e.printStackTrace();
					}
				return true;
			} else if (scheme.equalsIgnoreCase("DGC")) {
				// For example, "dgc:%7B%22actionName%22%3A%22log%22%7D" has a 3-character scheme,
				// so the substring starts at index 4, and decoding yields {"actionName":"log"}.
				webNav.dispatch(Uri.decode(url.substring(scheme.length() + 1)));
				return true;
			} else if (url.matches("(tel:)[0-9]*")) {
				String tel = url.toLowerCase().replace("tel:", "");
				IntentUtils.call(webNav, tel);
			} else if (url.startsWith("mailto:")) {
				String email = url.replace("mailto:", "");
				IntentUtils.sendEmail(webNav, "", email, null, DGCInternal
						.getInstance().getString("CHOSE_EMAIL_SEND_MSG"));
			}
	        return true;
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
				DebugLog.logger.trace("WebNav", url);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
		}
	}

    /**
     * Back does not close the activity. It asks the page to run DGC.Application.goBack(), leaving
     * navigation to the page. The search key is swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            executeJavascript("DGC.Application.goBack()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted through mInternal.runOnUiThread because the WebView must be touched on the UI thread.
     * The two-argument form builds a call, e.g. ("foo", "1,'a'") gives "foo(1,'a')".
     */
    public void executeJavascript(final String js) {
        mInternal.runOnUiThread(new JsExecuteRunnable(this, js));
    }

    public void executeJavascript(String function, String paramString) {
         executeJavascript(String.format(function + "(%s)", paramString));
    }

    @Override
    public void onResume(){
        super.onResume();
    	// A null top activity in DGCInternal is treated as lost process state, and the process
    	// kills itself rather than running pages without it.
    	if (DGCInternal.getInstance().getTopActivity() == null) {
    		Log.e("", "sorry,we need to kill our process because the app was killed before");
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    final class ChromeClient extends WebChromeClient {

        private WebNav host;

        @Override
        public final boolean onJsAlert(WebView view, String url, String message,
                JsResult jsresult) {
            return super.onJsAlert(view, url, message, jsresult);
        }

        @Override
        public final boolean onJsConfirm(WebView webview, String url, String message,
                JsResult jsresult) {
            return super.onJsConfirm(webview, url, message, jsresult);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies only the top-level keys, so nested objects and arrays stay as JSONObject and
     * JSONArray values. Invalid JSON yields null, and an empty object yields an empty map;
     * dispatch ignores both.
     */
    protected HashMap<String, Object> parseAction(String action) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(action);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The whole parsed map, including actionName, becomes the single argument. For example,
     * {"actionName":"log","message":"hi"} calls log and writes "hi". getMethod finds only public
     * methods declared with a Map parameter. Listed names with no such method, like changeTitle
     * and getDeviceInfo here, only produce a debug log.
     */
    public void dispatch(String action) {
        HashMap<String, Object> result = parseAction(action);
        if (result != null && result.size() > 0) {
            String actionName = (String) result.get("actionName");
            if (actionName != null) {

                if (mActionList.contains(actionName)) {
                    try {
                        Method method = this.getClass().getMethod(actionName, Map.class);
                        method.invoke(this, result);
                    } catch (NoSuchMethodException e) {
                        DebugLog.logger.debug(TAG, "mActionList contains this method, but it is not implemented: " + actionName);
                    } catch (Exception e) {
                        DebugLog.logger.debug(TAG, "Unhandled Exception: " + e.toString() + "   " + e.getCause());
                        if (AppConfig.debugEnabled)
                        	e.printStackTrace();
                    }
                } else {
                    DebugLog.logger.debug(TAG, "UNHANDLED ACTION: " + actionName);
                }
            } else {
                DebugLog.logger.debug(TAG, "UNHANDLED MESSAGE TYPE");
            }
        }
    }

    /**
     * Each name here must match a public method taking one Map argument, or dispatch can only log
     * it.
     */
    protected void addAction(List<String> mActionList) {
        mActionList.add("log");
        mActionList.add("changeTitle");
        mActionList.add("returnGame");
        mActionList.add("getDeviceInfo");
        mActionList.add("alert");
        mActionList.add("dismiss");
    }

    public void log(Map<String, Object> data) {
        DebugLog.logger.info("WEBUI", (String) data.get("message"));

    }

    /**
     * Ignores the data and closes the activity, returning to whatever is beneath it.
     */
    public void returnGame(Map<String, String> data) {
        this.finish();
    }

    /**
     * Title and message come straight from the action map. The negative button has no text or
     * listener, so the dialog is dismissed by the usual system means.
     */
    public void alert(Map<String, String> data) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(data.get("title"));
        alertDialog.setMessage(data.get("message"));
        alertDialog.setNegativeButton(null, null);
        alertDialog.show();
    }

    /**
     * Accepted as a valid action but does nothing.
     */
    public void dismiss(Map<String,String> data) {

    }

}

/*
 * Runs a login through a separate login activity in another package and turns its result into a
 * game-center session. onCreate builds a white screen with a title bar, reads the target package
 * and social type from the launching intent, and immediately starts the external login activity
 * for a result. A successful result's "extras" map is sent through DGCInternal.sendRequest with an
 * OtherLoginCallback while a progress overlay is shown. onAccountRetrieveSucceeded and
 * onAccountRetrieveFailed finish that flow. Any non-OK result reports a cancel to the login
 * listener and closes the activity. The progress and toast helpers check the current thread so
 * they can be called from background callbacks.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.SessionInfo;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;

import java.util.HashMap;

public class AgencyActivity extends Activity {
    private static final String TAG = "AgencyActivity";

    RelativeLayout rootLayout;

    RelativeLayout progressLayout;
    /**
     * Request code passed to startActivityForResult by login and matched again in
     * onActivityResult; results with any other code are only passed to super.
     */
    private static final int REQUEST_LOGIN = 2;
    DGCInternal internal;
    DGC.LoginListener loginListener;
    String appKey;
    private String targetPackage;

    private int socialType;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // internal must be set first: initTop loads its drawables through it. initData must run
        // before login, because startActivity builds the target component and "type" extra from
        // the fields initData fills.
        internal = DGCInternal.getInstance();
        loginListener = internal.getLoginListener();
        appKey = internal.getLoginChannel();
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(0xffffffff);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        setContentView(rootLayout,  params);
        initTop();
        initData(getIntent());
        login();

    }

    private void initData(Intent intent) {
        if (intent != null) {
            targetPackage = intent.getStringExtra("target_packge");
            // Defaults to -1 when the extra is absent, and that value is still forwarded as
            // "type".
            socialType = intent.getIntExtra("social_type",-1);
        }
    }


    private void initTop() {
        RelativeLayout topNavbarLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topNavbarLayout.setBackgroundDrawable(internal.getDrawable("dgc_bg_top_bar.9.png"));
        rootLayout.addView(topNavbarLayout, params);
        float density=AppConfig.getDensity(this);
        // title
        TextView titleTextView=new TextView(this);
        titleTextView.setText("登录");

        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        titleTextView.setGravity (Gravity.CENTER) ;
        titleTextView.setSingleLine() ;
        titleTextView.setEllipsize(TextUtils.TruncateAt.END) ;
        RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are scaled from dp to pixels. At density 2.0 each side gets 240 px, so a long
        // single-line title ellipsizes at the end instead of running under the right-aligned close
        // button.
        titleParams.topMargin=(int)(4*density);
        titleParams.leftMargin=(int)(120*density);
        titleParams.rightMargin=(int)(120*density);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topNavbarLayout.addView(titleTextView, titleParams);

        // close button
        ImageView closeButton =new ImageView(this);
        closeButton.setBackgroundDrawable(internal.getDrawable("dgc_btn_close.png"));
        RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topNavbarLayout.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new CancelLoginClickListener(this));

    }

    @SuppressWarnings("unchecked")
    private void otherAccountLogin(final HashMap<String, String> extras) {
        showProgressLayout();

        DGCInternal.sendRequest(extras, new OtherLoginCallback(this));

    }


    /**
     * Hides the progress overlay before showing the toast so the screen is not left blocked. The
     * activity stays open, so the user is still on the login screen after a failure.
     */
    final void onAccountRetrieveFailed(AccountError error) {
        hideProgressLayout();
        showToast(internal.getString("登录失败") + ", " + internal.getErrorMessage(error));
    }


    /**
     * Saves the player's id and nickname as the last login in the offline database, then continues
     * with an open-id login. That login uses player.id and appKey, which holds the login channel
     * read in onCreate. The session info and internal are handed to the AccountCallback.
     */
    final void onAccountRetrieveSucceeded(AccountResult account, HashMap<String, String> extras) {
        Player player = account.player;
        SessionInfo info = account.session;

        // cache account
        OfflineDatabase.getInstance(internal.getTopActivity()).saveLastLogin(player.id, player.nickname);

        UnlockAchievementCallback.loginWithOpenId(player.id, appKey, new AccountCallback(this, info, internal));
    }

    private void showProgressLayout() {
        // View changes have to happen on the main thread. On the main thread the task runs at
        // once; otherwise it is posted through internal.runOnUiThread.
        if (Thread.currentThread() == getMainLooper().getThread()) {
            showProgressTask.run();
        } else {
            internal.runOnUiThread(showProgressTask);
        }
    }

    final void hideProgressLayout() {


        if (Thread.currentThread() == getMainLooper().getThread()) {
            hideProgressTask.run();
        } else {
            internal.runOnUiThread(hideProgressTask);
        }
    }

    /**
     * Both tasks are created as field initializers during construction, so they exist before
     * onCreate and before any callback can call the show or hide helpers.
     */
    private Runnable hideProgressTask = new HideViewRunnable(this);
    private Runnable showProgressTask = new ShowProgressTask(this);

    /**
     * On the main thread the toast is shown against DGCInternal's top activity, which is not
     * necessarily this one. From other threads the message is handed to makeToast instead.
     */
    final void showToast(final String msg) {
        final DGCInternal _internal = DGCInternal.getInstance();
        if (Thread.currentThread() == getMainLooper().getThread()) {
            Toast.makeText(_internal.getTopActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            _internal.makeToast(msg);
        }
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void login(){

        startActivity(REQUEST_LOGIN);
    }
    private void startActivity(int request_type) {
        Intent intent=new Intent();
        // Only the package comes from the intent; the activity class name inside it is fixed.
        intent.setComponent(new ComponentName(targetPackage, "com.talvetro.sociallogin.LoginActivity"));
        intent.putExtra("type", socialType);
        startActivityForResult(intent, request_type);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "resultCode:" + resultCode);
        // RESULT_OK with data continues the login. RESULT_OK with null data does nothing, and the
        // activity stays open. Every other result code counts as a cancel.
        if(requestCode == REQUEST_LOGIN){
            if(resultCode == Activity.RESULT_OK){
                if (data != null) {
                    HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("extras");
                    otherAccountLogin(map);
                }
            }else{
                if (loginListener != null) {
                    loginListener.onLoginCanceled();
                }
                finish();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }



}

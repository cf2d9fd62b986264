/*
 * Builds a fullscreen login dialog entirely in code and moves between pages by emptying one top
 * bar and one content layout and filling them again. The constructor builds the main login page.
 * buildRegisterPage, buildModifyAccountPage, buildQqLoginPage, buildSinaLoginPage and
 * buildRenrenLoginPage then reuse the same two views, and several of them record the current page
 * in page. Form fields are prefilled from the offline database and from the SDK's stored values,
 * and click listeners receive the EditText views themselves. doLogin stores the token pair and
 * starts the SDK login with a callback bound to this dialog. onPlayerLoaded saves the player and
 * forwards the player id and the dialog's account, while toasts, progress and dismissal run on the
 * main thread directly or are posted there through the SDK.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * Every page shares one topBar and one contentLayout inside pageContainer. Builders other than
 * buildLoginPage only empty and refill those two, so they need buildLoginPage to have run first,
 * which the constructor ensures.
 */
public final class ChatroomLoginDialog extends Dialog
{
  private static final String ACCOUNT_KEY = "login_account";
  private static final String AUTO_NICKNAME_KEY = "automatically_generated_user_nickname";
  /**
   * Key of the generated password. It is kept in a form that getCipher().decrypt turns back into
   * the text put in the password field.
   */
  private static final String AUTO_PWD_KEY = "automatically_generated_user_pwd";
  /**
   * The id of contentLayout.
   */
  private static final int CONTENT_ID = 10100;
  /**
   * Character table that generatePassword draws from; its length bounds the random index, so each
   * draw stays inside the array.
   */
  static final char[] DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
  private static final String PASSWORD_KEY = "login_password";
  private static final String TAG = "ChatroomLoginDialog";
  /**
   * The id of the top bar, which contentLayout's BELOW rule names.
   */
  private static final int TOP_BAR_ID = 10010;
  /**
   * While null, a back key release goes to Dialog's own handling; buildLoginPage sets it back to
   * null on every rebuild.
   */
  BackHandler backHandler;
  Activity activity;
  /**
   * A single listener instance, shared by the close button in the top bar of every page.
   */
  View.OnClickListener closeListener = new CloseClickListener(this);
  RelativeLayout contentLayout;
  /**
   * Factor from dp to pixels: each margin is dp times density, truncated by the int cast, so 3dp
   * at density 1.5 gives 4.5 and then 4 px.
   */
  float density;
  /**
   * Both tasks hold this dialog; runDismissTask and showProgress run them at once on the main
   * thread or post them to it.
   */
  private Runnable dismissTask = new DismissDialogRunnable(this);
  FrameLayout rootFrame;
  RelativeLayout root;
  Runnable refreshTask = new ShowProgressRunnable(this);
  RelativeLayout topBar;
  /**
   * Passed unchanged to UnlockAchievementCallback.loginWithOpenId in onPlayerLoaded; the
   * constructor is where it is assigned.
   */
  String account;

  /**
   * Address that buildQqLoginPage loads as it stands, so it must be set before that builder runs.
   */
  String url;

  /**
   * Holds one of the page constants. buildLoginPage and the QQ, Sina and Renren builders set it,
   * while buildRegisterPage and buildModifyAccountPage leave the previous value in place.
   */
  int page;

  /**
   * Values 1 to 4 for page, one for each builder that records its page.
   */
  private static int pageLogin = 1;

  private static int pageQq = 2;

  private static int pageSina = 3;

  private static int pageRenren = 4;

  /**
   * SDK instance from DGCInternal.getInstance(). It supplies strings, drawables, stored values,
   * the cipher and the UI-thread runner used throughout.
   */
  DGCInternal sdk;

  /**
   * The ScrollView's single child; the top bar and the content layout both live inside it, so they
   * scroll together.
   */
  private RelativeLayout pageContainer;

  /**
   * Set through setListener; a later call replaces the earlier listener.
   */
  ChatroomLoginDialog.LoginListener listener;

  /**
   * Assigns sdk and density before buildLoginPage runs, because that builder reads both for every
   * string, drawable and margin.
   */
  public ChatroomLoginDialog(Activity paramActivity, String account)
  {
    // Uses a fullscreen theme with no title bar, so each page's own top bar is the only header.
    super(paramActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
    this.account = account;
    this.activity = paramActivity;
    this.sdk = DGCInternal.getInstance();
    this.density = AppConfig.getDensity(paramActivity);

    // Dialog's onKeyUp cancels on back only when the dialog is cancelable. On the login page,
    // where backHandler is null, back therefore does nothing.
    setCancelable(false);
    this.root = new RelativeLayout(paramActivity);
    RelativeLayout localRelativeLayout = this.root;
    // -1 is MATCH_PARENT, so the root fills the fullscreen window.
    setContentView(localRelativeLayout, new ViewGroup.LayoutParams(-1, -1));

    ScrollView localScrollView = new ScrollView(paramActivity);
    // -1 is opaque white, the background behind every page.
    localScrollView.setBackgroundColor(-1);
    localRelativeLayout.addView(localScrollView, new ViewGroup.LayoutParams(-1, -1));

    this.pageContainer = new RelativeLayout(paramActivity);
    // Fills pageContainer before the container is attached to the ScrollView; the builder only
    // needs the container object, not its parent.
    buildLoginPage();
    localScrollView.addView(this.pageContainer, new ViewGroup.LayoutParams(-1, -1));
  }

  /**
   * Rebuilds the main login page from scratch, creating new top bar and content views rather than
   * reusing the old ones. It can be called again to return to this page, and the back handler
   * classes below do so.
   */
  final void buildLoginPage()
  {
    // -2 is WRAP_CONTENT and 15 is RelativeLayout.CENTER_VERTICAL.
    int i = -2;
    int j = 15;
    // Any back handler left by a previous page is dropped before this page is shown.
    this.backHandler = null;
    RelativeLayout localRelativeLayout1 = this.pageContainer;
    // On the first call both bars are still null. Later calls empty the previous ones and take
    // them out of the container before fresh ones are created and added.
    if (this.topBar != null)
      this.topBar.removeAllViews();
    if (this.contentLayout != null)
      this.contentLayout.removeAllViews();
    // Removes the old bars themselves, so only the new ones created below remain in the container.
    localRelativeLayout1.removeAllViews();
    this.page = pageLogin;
    this.topBar = new RelativeLayout(this.activity);
    // The content layout's BELOW rule names this id.
    this.topBar.setId(TOP_BAR_ID);
    this.topBar.setBackgroundDrawable(this.sdk.getDrawable("chat_bg_top_bar.9.png"));
    // The bar takes the full width and the height of its tallest child.
    localRelativeLayout1.addView(this.topBar, new RelativeLayout.LayoutParams(-1, i));
    // The normal and pressed drawables give this button its two looks; 17 is Gravity.CENTER for
    // its text.
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(this.sdk.getString("chat_switch_register_page"));
    localButton1.setStateDrawables(this.sdk.getDrawable("chat_btn_bg1_normal.png"), this.sdk.getDrawable("chat_btn_bg1_pressed.png"));
    localButton1.setGravity(17);
    localButton1.setOnClickListener(new SwitchToRegisterClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(i, i);
    // Keeps the button vertically centred in the bar, with a 10dp left margin.
    localLayoutParams1.addRule(j);
    localLayoutParams1.leftMargin = (int)(10.0F * this.density);
    this.topBar.addView(localButton1, localLayoutParams1);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(this.sdk.getString("chat_title_login"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, i);
    // 13 is CENTER_IN_PARENT, which keeps the title in the middle of the bar whatever widths the
    // side buttons have.
    localLayoutParams2.addRule(13);
    this.topBar.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(this.sdk.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    // 11 is ALIGN_PARENT_RIGHT; together with CENTER_VERTICAL it places the close button at the
    // bar's right end, 3dp in.
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(j);
    this.topBar.addView(localButton2, localLayoutParams3);
    this.contentLayout = new RelativeLayout(this.activity);
    this.contentLayout.setId(CONTENT_ID);
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(-1, -1);
    localLayoutParams4.addRule(3, TOP_BAR_ID);
    localRelativeLayout1.addView(this.contentLayout, localLayoutParams4);
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    ImageView localImageView1 = new ImageView(this.activity);
    // Id 111 anchors the left edge of the labels, the button row and the tiles below. Its 15dp
    // left margin and 20dp top margin set where the form starts.
    localImageView1.setId(111);
    localImageView1.setImageDrawable(this.sdk.getDrawable("chat_ledou_logo.png"));
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams5.leftMargin = (int)(15.0F * this.density);
    localLayoutParams5.topMargin = (int)(20.0F * this.density);
    localRelativeLayout2.addView(localImageView1, localLayoutParams5);
    TextView localTextView2 = new TextView(this.activity);
    localTextView2.setId(112);
    // -16750900 is the ARGB value 0xFF0066CC.
    localTextView2.setTextColor(-16750900);
    localTextView2.setTextSize(17.0F);
    localTextView2.setText(this.sdk.getString("chat_modify_account_label"));
    localTextView2.setCompoundDrawablesWithIntrinsicBounds(this.sdk.getDrawable("chat_modify_account_icon.png"), null, null, null);
    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams6.addRule(11);
    // 8 is ALIGN_BOTTOM, so this label sits at the right edge on the logo's bottom line, 4dp above
    // it.
    localLayoutParams6.addRule(8, 111);
    localLayoutParams6.rightMargin = (int)(15.0F * this.density);
    localLayoutParams6.bottomMargin = (int)(4.0F * this.density);
    localRelativeLayout2.addView(localTextView2, localLayoutParams6);
    // INVISIBLE is used instead of GONE so the label keeps its bounds. The username and
    // password fields and the button row take their right edge from this view's right edge through
    // ALIGN_RIGHT rules on id 112.
    if (!this.sdk.canModifyAccount())
      localTextView2.setVisibility(View.INVISIBLE);
    // The listener is attached in both cases, but an INVISIBLE view receives no touch events, so
    // taps reach it only when canModifyAccount() returned true.
    localTextView2.setOnClickListener(new SwitchToModifyAccountClickListener(this));
    TextView localTextView3 = new TextView(this.activity);
    localTextView3.setId(121);
    localTextView3.setTextColor(-16777216);
    localTextView3.setTextSize(this.density * 17.0F);
    localTextView3.setText(this.sdk.getString("chat_username_label"));
    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(i, i);
    // 5 is ALIGN_LEFT to the logo; together with BELOW 111 and a 30dp gap, this label starts the
    // first form row.
    localLayoutParams7.addRule(5, 111);
    localLayoutParams7.topMargin = (int)(30.0F * this.density);
    localLayoutParams7.addRule(3, 111);
    localRelativeLayout2.addView(localTextView3, localLayoutParams7);
    EditText localEditText1 = new EditText(this.activity);
    localEditText1.setId(122);
    localEditText1.setHint(this.sdk.getString("chat_ledou_username_hint"));
    localEditText1.setSingleLine(true);
    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams8.leftMargin = (int)(10.0F * this.density);
    localLayoutParams8.topMargin = (int)(20.0F * this.density);
    // The width is MATCH_PARENT, but RIGHT_OF 121 and ALIGN_RIGHT 112 clamp it between the label's
    // right edge and the modify label's right edge. 4 is ALIGN_BASELINE, which lines the typed
    // text up with the label text.
    localLayoutParams8.addRule(7, 112);
    localLayoutParams8.addRule(3, 111);
    localLayoutParams8.addRule(1, 121);
    localLayoutParams8.addRule(4, 121);
    localRelativeLayout2.addView(localEditText1, localLayoutParams8);
    TextView localTextView4 = new TextView(this.activity);
    localTextView4.setId(131);
    localTextView4.setTextColor(-16777216);
    localTextView4.setTextSize(this.density * 17.0F);
    localTextView4.setText(this.sdk.getString("chat_pwd_label"));
    RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams9.topMargin = (int)(40.0F * this.density);
    localLayoutParams9.addRule(5, 111);
    // Placed under the username label rather than under the field, with a larger 40dp gap.
    localLayoutParams9.addRule(3, 121);
    localRelativeLayout2.addView(localTextView4, localLayoutParams9);
    EditText localEditText2 = new EditText(this.activity);
    localEditText2.setId(132);
    localEditText2.setHint(this.sdk.getString("chat_pwd_hint"));
    localEditText2.setSingleLine(true);
    // 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD, so the text is masked.
    localEditText2.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams10.leftMargin = (int)(10.0F * this.density);
    localLayoutParams10.topMargin = (int)(20.0F * this.density);
    localLayoutParams10.addRule(7, 122);
    localLayoutParams10.addRule(3, 121);
    localLayoutParams10.addRule(1, 131);
    localLayoutParams10.addRule(4, 131);
    localRelativeLayout2.addView(localEditText2, localLayoutParams10);
    DGCInternal localDGCInternal1 = this.sdk;
    // Read once per build. The same value decides the masked text here and, further down, whether
    // the quick-login button is shown.
    String lastNickname = OfflineDatabase.getInstance(localDGCInternal1.getContext()).getLastNickname();
    // A remembered account is shown with a masked password
    if (lastNickname != null)
    {
      localEditText1.setText(lastNickname);
      localEditText2.setText("******");
    }
    // Runs after the remembered-account branch. When both values exist, the decrypted password
    // replaces the masked text, while the username stays the remembered one.
    String generatedNickname = localDGCInternal1.getStoredValue(AUTO_NICKNAME_KEY);
    // An auto-generated account shows its password in plain text
    if (generatedNickname != null)
    {
      String storedPwd = localDGCInternal1.getStoredValue(AUTO_PWD_KEY);
      String generatedPwd = localDGCInternal1.getCipher().decrypt(storedPwd);
      localEditText2.setText(generatedPwd);
      // 1 is TYPE_CLASS_TEXT without the password variation, so the characters are shown.
      localEditText2.setInputType(1);
    }
    LinearLayout localLinearLayout1 = new LinearLayout(this.activity);
    // Id 141 is what the divider below anchors to; the row spans from the logo's left edge to the
    // username field's right edge.
    localLinearLayout1.setId(141);
    RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams11.topMargin = (int)(30.0F * this.density);
    localLayoutParams11.addRule(5, 111);
    localLayoutParams11.addRule(7, 122);
    localLayoutParams11.addRule(3, 131);
    localRelativeLayout2.addView(localLinearLayout1, localLayoutParams11);
    Button localButton3 = new Button(this.activity);
    localButton3.setTextColor(-1);
    localButton3.setTextSize(17.0F);
    localButton3.setText(this.sdk.getString("chat_login_submit"));
    localButton3.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_green.9.png"));
    LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams(i, i);
    // Both buttons have WRAP_CONTENT width, so the weights share only the leftover width: with 200
    // px spare, this button gets 130 and the quick-login button gets 70.
    localLayoutParams12.weight = 0.65F;
    localLinearLayout1.addView(localButton3, localLayoutParams12);
    // The listener receives the EditText views rather than their current text, so whatever they
    // hold at click time is available to it.
    localButton3.setOnClickListener(new AccountLoginClickListener(this, localEditText1, localEditText2));
    Button localButton4 = new Button(this.activity);
    localButton4.setText(this.sdk.getString("chat_quickly_login_submit"));
    localButton4.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_white.9.png"));
    localButton4.setTextColor(-16777216);
    localButton4.setTextSize(17.0F);
    LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams(i, i);
    localLayoutParams13.weight = 0.35F;
    localLayoutParams13.leftMargin = (int)(density * 15.0F);
    localLinearLayout1.addView(localButton4, localLayoutParams13);
    // GONE removes the quick-login button once a last nickname is saved on this device. The
    // login button is then the only weighted child, so it takes all the spare width in the row.
    if (lastNickname != null)
      localButton4.setVisibility(View.GONE);
    // The listener is attached even when the button is GONE; a GONE view receives no clicks.
    localButton4.setOnClickListener(new QuickRegisterClickListener(this, localEditText1, localEditText2));
    RelativeLayout localRelativeLayout3 = this.contentLayout;
    ImageView localImageView2 = new ImageView(this.activity);
    localImageView2.setId(151);
    // Nine-patch divider under the button row; the three tiles below chain down from it by id.
    localImageView2.setBackgroundDrawable(this.sdk.getDrawable("chat_switch_login_type_line.9.png"));
    RelativeLayout.LayoutParams localLayoutParams14 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams14.addRule(3, 141);
    localLayoutParams14.topMargin = (int)(30.0F * this.density);
    localRelativeLayout3.addView(localImageView2, localLayoutParams14);
    RelativeLayout localRelativeLayout4 = this.contentLayout;
    ImageView localImageView3 = new ImageView(this.activity);
    localImageView3.setId(161);
    localImageView3.setBackgroundDrawable(this.sdk.getDrawable("chat_switch_sina_login.9.png"));
    // Fixed height of 70dp, for example 105 px at density 1.5. Each tile spans from the logo's
    // left edge to the username field's right edge.
    RelativeLayout.LayoutParams localLayoutParams15 = new RelativeLayout.LayoutParams(-1, (int)(70.0F * this.density));
    localLayoutParams15.addRule(3, 151);
    localLayoutParams15.topMargin = (int)(30.0F * this.density);
    localLayoutParams15.addRule(5, 111);
    localLayoutParams15.addRule(7, 122);
    localRelativeLayout4.addView(localImageView3, localLayoutParams15);
    localImageView3.setOnClickListener(new OpenSinaPageClickListener(this));
    RelativeLayout localRelativeLayout5 = this.contentLayout;
    ImageView localImageView4 = new ImageView(this.activity);
    localImageView4.setId(171);
    localImageView4.setBackgroundDrawable(this.sdk.getDrawable("chat_switch_renren_login.9.png"));
    RelativeLayout.LayoutParams localLayoutParams16 = new RelativeLayout.LayoutParams(-1, (int)(70.0F * this.density));
    // Stacked BELOW 161 with a 15dp gap; the next tile stacks below this one through id 171.
    localLayoutParams16.addRule(3, 161);
    localLayoutParams16.topMargin = (int)(15.0F * this.density);
    localLayoutParams16.addRule(5, 111);
    localLayoutParams16.addRule(7, 122);
    localRelativeLayout5.addView(localImageView4, localLayoutParams16);
    localImageView4.setOnClickListener(new OpenRenrenPageClickListener(this));
    RelativeLayout localRelativeLayout6 = this.contentLayout;
    ImageView localImageView5 = new ImageView(this.activity);
    localImageView5.setId(181);
    localImageView5.setBackgroundDrawable(this.sdk.getDrawable("chat_switch_qq_login.9.png"));
    RelativeLayout.LayoutParams localLayoutParams17 = new RelativeLayout.LayoutParams(-1, (int)(70.0F * this.density));
    localLayoutParams17.addRule(3, 171);
    localLayoutParams17.topMargin = (int)(15.0F * this.density);
    localLayoutParams17.addRule(5, 111);
    localLayoutParams17.addRule(7, 122);
    localRelativeLayout6.addView(localImageView5, localLayoutParams17);
    localImageView5.setOnClickListener(new QqLoginClickListener(this));
  }

  // The back key goes to the previous page while a back handler is set
  @Override
  public final boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // When a handler is set, it runs and Dialog's own back handling is skipped.
    if ((paramInt == KeyEvent.KEYCODE_BACK) && (this.backHandler != null))
    {
      this.backHandler.onBack();
      // Returning false reports the key as unhandled even though the handler has already run.
      return false;
    }
    return super.onKeyUp(paramInt, paramKeyEvent);
  }

  /**
   * A Toast must be made on a thread with a Looper. On the main thread it is shown at once; from
   * any other thread the message is wrapped in ToastRunnable and posted through the SDK.
   */
  void showToast(String paramString)
  {
    DGCInternal localDGCInternal = DGCInternal.getInstance();
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      // Uses the SDK's context rather than this dialog's activity.
      Toast.makeText(localDGCInternal.getContext(), paramString, Toast.LENGTH_SHORT).show();
      return;
    }
    localDGCInternal.runOnUiThread(new ToastRunnable(this, localDGCInternal, paramString));
  }

  /**
   * Swaps in the account-change page. It reuses topBar and contentLayout, which buildLoginPage
   * creates, and leaves page and backHandler unchanged.
   */
  void buildModifyAccountPage()
  {
    RelativeLayout localRelativeLayout1 = this.topBar;
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    localRelativeLayout1.removeAllViews();
    localRelativeLayout2.removeAllViews();
    DGCInternal sdk1 = this.sdk;
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(sdk1.getString("chat_back"));
    localButton1.setStateDrawables(sdk1.getDrawable("chat_btn_mainback01.png"), sdk1.getDrawable("chat_btn_mainback02.png"));
    localButton1.setGravity(17);
    // Back on this page runs ReturnClickListener.
    localButton1.setOnClickListener(new ReturnClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams.addRule(15);
    localLayoutParams.leftMargin = (int)(10.0F * this.density);

    localRelativeLayout1.addView(localButton1, localLayoutParams);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(sdk1.getString("chat_modify_account_title"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams2.addRule(13);
    localRelativeLayout1.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(sdk1.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(15);
    localRelativeLayout1.addView(localButton2, localLayoutParams3);
    Activity localActivity = this.activity;
    float f1 = this.density;
    String generatedNickname = this.sdk.getStoredValue(AUTO_NICKNAME_KEY);
    boolean autoGenerated = false;
    if (generatedNickname != null)
      autoGenerated = true;
    TextView localTextView2 = new TextView(localActivity);
    // Ids pair up by tens: x1 is a row's label and x2 its field, from 11/12 to 51/52, and the
    // button row is 61.
    localTextView2.setId(11);
    // This label's text is a string literal in the code rather than an SDK string.
    localTextView2.setText("\u7528\u6237\u540d\uff1a");
    localTextView2.setTextColor(-16777216);
    localTextView2.setTextSize(f1 * 17.0F);
    // The 40dp right padding widens the first label. Field 12 starts after it, and each later
    // field aligns left to the field above, so all fields share that left edge.
    localTextView2.setPadding(0, 0, (int)(40.0F * f1), 0);
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams4.topMargin = (int)(30.0F * f1);
    localLayoutParams4.leftMargin = (int)(f1 * 15.0F);
    localRelativeLayout2.addView(localTextView2, localLayoutParams4);
    EditText localEditText1 = new EditText(localActivity);
    localEditText1.setSingleLine(true);
    localEditText1.setId(12);
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams5.rightMargin = (int)(f1 * 15.0F);
    localLayoutParams5.topMargin = (int)(20.0F * f1);
    localLayoutParams5.addRule(1, 11);
    localLayoutParams5.addRule(4, 11);
    localRelativeLayout2.addView(localEditText1, localLayoutParams5);
    TextView localTextView3 = new TextView(localActivity);
    localTextView3.setId(21);
    localTextView3.setText("\u5bc6\u7801\uff1a");
    localTextView3.setTextColor(-16777216);
    localTextView3.setTextSize(f1 * 17.0F);
    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams6.topMargin = (int)(40.0F * f1);
    localLayoutParams6.leftMargin = (int)(f1 * 15.0F);
    localLayoutParams6.addRule(3, 11);
    localRelativeLayout2.addView(localTextView3, localLayoutParams6);
    EditText localEditText2 = new EditText(localActivity);
    localEditText2.setHint(sdk1.getString("chat_modify_pwd"));
    localEditText2.setSingleLine(true);
    localEditText2.setId(22);
    localEditText2.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(-1, -2);
    // ALIGN_LEFT 12 and RIGHT_OF 21 both set the left edge; RelativeLayout applies ALIGN_LEFT
    // after RIGHT_OF, so the column that starts at field 12 decides the position.
    localLayoutParams7.addRule(5, 12);
    localLayoutParams7.addRule(1, 21);
    localLayoutParams7.addRule(4, 21);
    localLayoutParams7.rightMargin = (int)(f1 * 15.0F);
    localRelativeLayout2.addView(localEditText2, localLayoutParams7);
    TextView localTextView4 = new TextView(localActivity);
    localTextView4.setId(31);
    localTextView4.setText("\u65b0\u7528\u6237\u540d\uff1a");
    localTextView4.setTextColor(-16777216);
    localTextView4.setTextSize(f1 * 17.0F);
    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams8.topMargin = (int)(40.0F * f1);
    localLayoutParams8.leftMargin = (int)(f1 * 15.0F);
    // When rows 11 and 21 are GONE, RelativeLayout resolves BELOW 21 through their own BELOW
    // rules, finds no anchor, and so puts this label at the top of the content with its 40dp
    // margin.
    localLayoutParams8.addRule(3, 21);
    localRelativeLayout2.addView(localTextView4, localLayoutParams8);
    EditText localEditText3 = new EditText(localActivity);
    localEditText3.setHint(sdk1.getString("chat_modify_new_user"));
    localEditText3.setSingleLine(true);
    localEditText3.setId(32);
    RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(-1, -2);
    // If field 22 is GONE, RelativeLayout follows 22's own ALIGN_LEFT to 12. If 12 is GONE as well
    // it finds no anchor and drops the rule, leaving RIGHT_OF 31 to place this field.
    localLayoutParams9.addRule(5, 22);
    localLayoutParams9.addRule(1, 31);
    localLayoutParams9.addRule(4, 31);
    localLayoutParams9.rightMargin = (int)(f1 * 15.0F);
    localRelativeLayout2.addView(localEditText3, localLayoutParams9);
    TextView localTextView5 = new TextView(localActivity);
    localTextView5.setId(41);
    localTextView5.setText("\u65b0\u5bc6\u7801\uff1a");
    localTextView5.setTextColor(-16777216);
    localTextView5.setTextSize(f1 * 17.0F);
    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams10.topMargin = (int)(40.0F * f1);
    localLayoutParams10.leftMargin = (int)(f1 * 15.0F);
    localLayoutParams10.addRule(3, 31);
    localRelativeLayout2.addView(localTextView5, localLayoutParams10);
    EditText localEditText4 = new EditText(localActivity);
    localEditText4.setHint(sdk1.getString("chat_modify_new_pwd"));
    localEditText4.setSingleLine(true);
    localEditText4.setInputType(129);
    localEditText4.setId(42);
    RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams11.addRule(5, 32);
    localLayoutParams11.addRule(1, 41);
    localLayoutParams11.addRule(4, 41);
    localLayoutParams11.rightMargin = (int)(f1 * 15.0F);
    localRelativeLayout2.addView(localEditText4, localLayoutParams11);
    TextView localTextView6 = new TextView(localActivity);
    localTextView6.setId(51);
    localTextView6.setText("\u786e\u8ba4\u5bc6\u7801\uff1a");
    localTextView6.setTextColor(-16777216);
    localTextView6.setTextSize(f1 * 17.0F);
    RelativeLayout.LayoutParams localLayoutParams12 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams12.topMargin = (int)(40.0F * f1);
    localLayoutParams12.leftMargin = (int)(f1 * 15.0F);
    localLayoutParams12.addRule(3, 41);
    localRelativeLayout2.addView(localTextView6, localLayoutParams12);
    EditText localEditText5 = new EditText(localActivity);
    localEditText5.setHint(sdk1.getString("chat_modify_verify_pwd"));
    localEditText5.setId(52);
    localEditText5.setSingleLine(true);
    localEditText5.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams13 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams13.addRule(5, 42);
    localLayoutParams13.addRule(1, 51);
    localLayoutParams13.addRule(4, 51);
    localLayoutParams13.rightMargin = (int)(f1 * 15.0F);
    localRelativeLayout2.addView(localEditText5, localLayoutParams13);
    // A player who already has a password keeps the name and changes the password;
    // otherwise a new name and password are asked for
    if ((!autoGenerated) && (sdk1.getCurrentPlayer().hasPassword))
    {
      // Worked cases: a normal account that has a password shows rows 11, 21, 41 and 51 with the
      // name locked. A generated account, or one with no password, shows rows 31, 41 and 51.
      localTextView4.setVisibility(View.GONE);
      localEditText3.setVisibility(View.GONE);
      localEditText1.setText(sdk1.getCurrentPlayer().nickname);
      localEditText1.setEnabled(false);
    }
    else
    {
      localTextView2.setVisibility(View.GONE);
      localEditText1.setVisibility(View.GONE);
      localTextView3.setVisibility(View.GONE);
      localEditText2.setVisibility(View.GONE);
    }
    LinearLayout localLinearLayout = new LinearLayout(localActivity);
    localLinearLayout.setId(61);
    RelativeLayout.LayoutParams localLayoutParams14 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams14.topMargin = (int)(40.0F * f1);
    localLayoutParams14.leftMargin = (int)(f1 * 15.0F);
    localLayoutParams14.rightMargin = (int)(f1 * 15.0F);
    // The button row hangs BELOW 51, the confirm row, which stays visible in both cases.
    localLayoutParams14.addRule(3, 51);
    localRelativeLayout2.addView(localLinearLayout, localLayoutParams14);
    Button localButton5 = new Button(localActivity);
    localButton5.setTextColor(-1);
    localButton5.setTextSize(17.0F);
    localButton5.setText(this.sdk.getString("chat_btn_sure"));
    localButton5.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_green.9.png"));
    LinearLayout.LayoutParams localLayoutParams15 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams15.weight = 0.65F;
    localLinearLayout.addView(localButton5, localLayoutParams15);
    // Argument order is the new name, new password and confirm fields, then the old password
    // field; all four views are passed even when some of them are hidden.
    localButton5.setOnClickListener(new SaveAccountClickListener(this, autoGenerated, sdk1, localEditText3, localEditText4, localEditText5, localEditText2));

    Button localButton6 = new Button(localActivity);
    localButton6.setText(sdk1.getString("chat_btn_close"));
    localButton6.setBackgroundDrawable(sdk1.getDrawable("chat_button_bg_white.9.png"));
    localButton6.setTextColor(-16777216);
    localButton6.setTextSize(17.0F);
    LinearLayout.LayoutParams localLayoutParams16 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams16.weight = 0.35F;
    localLayoutParams16.leftMargin = (int)(f1 * 15.0F);
    localLinearLayout.addView(localButton6, localLayoutParams16);
    // The second button uses CancelClickListener rather than closeListener.
    localButton6.setOnClickListener(new CancelClickListener(this));
  }

  /**
   * Swaps in the register page using the shared bars from buildLoginPage; it leaves page and
   * backHandler unchanged.
   */
  void buildRegisterPage()
  {
    int i = -2;
    RelativeLayout localRelativeLayout1 = this.topBar;
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    localRelativeLayout1.removeAllViews();
    localRelativeLayout2.removeAllViews();
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(this.sdk.getString("chat_back"));
    localButton1.setStateDrawables(this.sdk.getDrawable("chat_btn_mainback01.png"), this.sdk.getDrawable("chat_btn_mainback02.png"));
    localButton1.setGravity(17);
    // The back button here uses ExitClickListener, unlike the Sina and Renren pages.
    localButton1.setOnClickListener(new ExitClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams.addRule(15);
    localLayoutParams.leftMargin = (int)(10.0F * this.density);
    localRelativeLayout1.addView(localButton1, localLayoutParams);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(this.sdk.getString("chat_title_register"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams2.addRule(13);
    localRelativeLayout1.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(this.sdk.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(15);
    localRelativeLayout1.addView(localButton2, localLayoutParams3);
    TextView localTextView2 = new TextView(this.activity);
    // Id 111 is a TextView on this page. Ids repeat across pages without clashing because
    // contentLayout is emptied before each build.
    localTextView2.setId(111);
    // The 60dp right padding sets the width of the label column. Labels 121 and 131 align both
    // edges to 111, so they are as wide as it, and every field placed RIGHT_OF its label starts at
    // the same x.
    localTextView2.setPadding(0, 0, (int)(60.00000F * this.density), 0);
    localTextView2.setTextColor(-16777216);
    localTextView2.setTextSize(17.0F * this.density);
    localTextView2.setText(this.sdk.getString("chat_register_account"));
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams4.topMargin = (int)(30.0F * this.density);
    localLayoutParams4.leftMargin = (int)(15.0F * this.density);
    localRelativeLayout2.addView(localTextView2, localLayoutParams4);
    EditText localEditText1 = new EditText(this.activity);
    localEditText1.setId(112);
    localEditText1.setHint(this.sdk.getString("chat_register_hint_account"));
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams5.topMargin = (int)(20.0F * this.density);
    localLayoutParams5.rightMargin = (int)(15.0F * this.density);
    localLayoutParams5.addRule(1, 111);
    localLayoutParams5.addRule(4, 111);
    localRelativeLayout2.addView(localEditText1, localLayoutParams5);
    TextView localTextView3 = new TextView(this.activity);
    localTextView3.setId(121);
    localTextView3.setTextColor(-16777216);
    localTextView3.setTextSize(this.density * 17.0F);
    localTextView3.setText(this.sdk.getString("chat_register_pwd"));
    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams6.topMargin = (int)(40.0F * this.density);
    localLayoutParams6.addRule(5, 111);
    localLayoutParams6.addRule(7, 111);
    localLayoutParams6.addRule(3, 111);
    localRelativeLayout2.addView(localTextView3, localLayoutParams6);
    EditText localEditText2 = new EditText(this.activity);
    localEditText2.setId(122);
    localEditText2.setHint(this.sdk.getString("chat_register_hint_pwd"));
    localEditText2.setSingleLine(true);
    localEditText2.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams7.topMargin = (int)(20.0F * this.density);
    // ALIGN_RIGHT 112 gives this field the same right edge as the account field, which ends 15dp
    // from the right.
    localLayoutParams7.addRule(7, 112);
    localLayoutParams7.addRule(3, 111);
    localLayoutParams7.addRule(1, 121);
    localLayoutParams7.addRule(4, 121);
    localRelativeLayout2.addView(localEditText2,localLayoutParams7);
    TextView localTextView4 = new TextView(this.activity);
    localTextView4.setId(131);
    localTextView4.setTextColor(-16777216);
    localTextView4.setTextSize(this.density * 17.0F);
    localTextView4.setText(this.sdk.getString("chat_register_pwd_confirm"));
    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams8.topMargin = (int)(40.0F * this.density);
    localLayoutParams8.addRule(5, 111);
    localLayoutParams8.addRule(7, 111);
    localLayoutParams8.addRule(3, 121);
    localRelativeLayout2.addView(localTextView4, localLayoutParams8);
    EditText localEditText3 = new EditText(this.activity);
    localEditText3.setId(132);
    localEditText3.setHint(this.sdk.getString("chat_register_hint_pwd_confirm"));
    localEditText3.setSingleLine(true);
    localEditText3.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams9.topMargin = (int)(20.0F * this.density);
    localLayoutParams9.addRule(7, 112);
    localLayoutParams9.addRule(3, 121);
    localLayoutParams9.addRule(1, 131);
    localLayoutParams9.addRule(4, 131);
    localRelativeLayout2.addView(localEditText3, localLayoutParams9);
    Button localButton3 = new Button(this.activity);
    localButton3.setId(141);
    localButton3.setTextColor(-1);
    localButton3.setTextSize(17.0F);
    localButton3.setText(this.sdk.getString("chat_reigster_submit"));
    localButton3.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_green.9.png"));
    // The button spans from the first label's left edge to the account field's right edge, 30dp
    // under the confirm row.
    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams10.topMargin = (int)(30.0F * this.density);
    localLayoutParams10.addRule(5, 111);
    localLayoutParams10.addRule(7, 112);
    localLayoutParams10.addRule(3, 131);
    localRelativeLayout2.addView(localButton3, localLayoutParams10);
    // The listener receives all three fields: account, password and confirmation.
    localButton3.setOnClickListener(new RegisterClickListener(this, localEditText1, localEditText2, localEditText3));
  }

  /**
   * Shows a progress label above a WebView that loads url. It needs url to be set and the shared
   * bars built by buildLoginPage.
   */
  void buildQqLoginPage()
  {
    int i = -2;
    RelativeLayout localRelativeLayout1 = this.topBar;
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    localRelativeLayout1.removeAllViews();
    localRelativeLayout2.removeAllViews();
    this.page = pageQq;
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(this.sdk.getString("chat_back"));
    localButton1.setStateDrawables(this.sdk.getDrawable("chat_btn_mainback01.png"), this.sdk.getDrawable("chat_btn_mainback02.png"));
    localButton1.setGravity(17);
    // Back on this page runs HideClickListener.
    localButton1.setOnClickListener(new HideClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams.addRule(15);
    localLayoutParams.leftMargin = (int)(10.0F * this.density);
    localRelativeLayout1.addView(localButton1, localLayoutParams);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(this.sdk.getString("chat_title_qq_login"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams2.addRule(13);
    localRelativeLayout1.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(this.sdk.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(15);
    localRelativeLayout1.addView(localButton2, localLayoutParams3);
    DGCInternal localDGCInternal = this.sdk;
    // One format string is used twice: here for the starting text, and again when it is handed to
    // the chrome client below.
    String progressFormat = localDGCInternal.getString("login_qq_progress");
    TextView localTextView2 = new TextView(this.activity);
    localTextView2.setId(140);
    localTextView2.setTextColor(-16777216);
    localTextView2.setTextSize(17.0F);
    try
    {
      // A format such as "%s loaded" gives "0% loaded". A null or malformed format throws, and the
      // catch falls back to the bare "0%".
      localTextView2.setText(String.format(progressFormat, new Object[] { "0%" }));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localTextView2.setText("0%");
    }
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(-1, i);
    localRelativeLayout2.addView(localTextView2, localLayoutParams4);
    WebView.enablePlatformNotifications();
    WebView localWebView = new WebView(this.activity);
    localWebView.setId(142);
    localWebView.setFocusable(true);
    // 130 is View.FOCUS_DOWN; taking focus lets key input reach the loaded page.
    localWebView.requestFocus(130);
    // 50331648 is View.SCROLLBARS_OUTSIDE_INSET.
    localWebView.setScrollBarStyle(50331648);
    localWebView.getSettings().setJavaScriptEnabled(true);
    localWebView.getSettings().setSupportZoom(true);
    // WRAP_CONTENT height, placed below the progress label with id 140.
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams5.addRule(3, 140);
    localRelativeLayout2.addView(localWebView, localLayoutParams5);
    // Receives the same label, format string and SDK that produced the starting text above.
    localWebView.setWebChromeClient(new JsDialogChromeClient(this, localTextView2, progressFormat, localDGCInternal));
    localWebView.setWebViewClient(new LoginWebViewClient(this, localDGCInternal, localWebView));
    // Loads whatever url holds at this moment.
    localWebView.loadUrl(this.url);
  }

  /**
   * Swaps in a username and password form using the shared bars, records pageSina, and hands both
   * fields to SinaLoginClickListener.
   */
  void buildSinaLoginPage()
  {
    int i = -2;
    RelativeLayout localRelativeLayout1 = this.topBar;
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    localRelativeLayout1.removeAllViews();
    localRelativeLayout2.removeAllViews();
    this.page = pageSina;
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(this.sdk.getString("chat_back"));
    localButton1.setStateDrawables(this.sdk.getDrawable("chat_btn_mainback01.png"), this.sdk.getDrawable("chat_btn_mainback02.png"));
    localButton1.setGravity(17);
    localButton1.setOnClickListener(new ReturnClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams.addRule(15);
    localLayoutParams.leftMargin = (int)(10.0F * this.density);

    localRelativeLayout1.addView(localButton1, localLayoutParams);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(this.sdk.getString("chat_title_sina_login"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams2.addRule(13);
    localRelativeLayout1.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(this.sdk.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(15);
    localRelativeLayout1.addView(localButton2, localLayoutParams3);
    TextView localTextView2 = new TextView(this.activity);
    localTextView2.setId(121);
    localTextView2.setTextColor(-16777216);
    localTextView2.setTextSize(17.0F * this.density);
    localTextView2.setText(this.sdk.getString("chat_username_label"));
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams4.addRule(5, 111);
    localLayoutParams4.topMargin = (int)(30.0F * this.density);
    // The 15dp left margin puts this label at the same x as the username label on the login page,
    // whose anchor logo has the same margin.
    localLayoutParams4.leftMargin = (int)(15.0F * this.density);
    localRelativeLayout2.addView(localTextView2, localLayoutParams4);
    EditText localEditText1 = new EditText(this.activity);
    localEditText1.setSingleLine(true);
    localEditText1.setId(122);
    localEditText1.setHint(this.sdk.getString("chat_sina_username_hint"));
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams5.leftMargin = (int)(10.0F * this.density);
    localLayoutParams5.topMargin = (int)(20.0F * this.density);
    localLayoutParams5.rightMargin = (int)(15.0F * this.density);
    // The field runs from the label's right edge to 15dp from the right. The password field and
    // the button take their right edge from it through ALIGN_RIGHT 122.
    localLayoutParams5.addRule(1, 121);
    localLayoutParams5.addRule(4, 121);
    localRelativeLayout2.addView(localEditText1, localLayoutParams5);
    TextView localTextView3 = new TextView(this.activity);
    localTextView3.setId(131);
    localTextView3.setTextColor(-16777216);
    localTextView3.setTextSize(17.0F * this.density);
    localTextView3.setText(this.sdk.getString("chat_pwd_label"));
    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams6.topMargin = (int)(40.0F * this.density);
    // Left-aligned with the username label and 40dp below it.
    localLayoutParams6.addRule(5, 121);
    localLayoutParams6.addRule(3, 121);
    localRelativeLayout2.addView(localTextView3, localLayoutParams6);
    EditText localEditText2 = new EditText(this.activity);
    localEditText2.setId(132);
    localEditText2.setHint(this.sdk.getString("chat_pwd_hint"));
    localEditText2.setSingleLine(true);
    localEditText2.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams7.leftMargin = (int)(10.0F * this.density);
    localLayoutParams7.topMargin = (int)(20.0F * this.density);
    localLayoutParams7.addRule(7, 122);
    localLayoutParams7.addRule(3, 121);
    localLayoutParams7.addRule(1, 131);
    localLayoutParams7.addRule(4, 131);
    localRelativeLayout2.addView(localEditText2, localLayoutParams7);
    Button localButton3 = new Button(this.activity);
    localButton3.setId(141);
    localButton3.setTextColor(-1);
    localButton3.setText(this.sdk.getString("chat_login_submit"));
    localButton3.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_green.9.png"));
    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams8.topMargin = (int)(30.0F * this.density);
    // The button spans from the username label's left edge to the username field's right edge.
    localLayoutParams8.addRule(5, 121);
    localLayoutParams8.addRule(7, 122);
    localLayoutParams8.addRule(3, 131);
    localRelativeLayout2.addView(localButton3, localLayoutParams8);
    localButton3.setOnClickListener(new SinaLoginClickListener(this, localEditText1, localEditText2));

  }

  /**
   * Builds the same form as buildSinaLoginPage with its own title and hint keys, records
   * pageRenren, and hands the fields to RenrenLoginClickListener.
   */
  void buildRenrenLoginPage()
  {
    int i = -2;
    RelativeLayout localRelativeLayout1 = this.topBar;
    RelativeLayout localRelativeLayout2 = this.contentLayout;
    localRelativeLayout1.removeAllViews();
    localRelativeLayout2.removeAllViews();
    this.page = pageRenren;
    PressableButton localButton1 = new PressableButton(this.activity);
    localButton1.setTextColor(-1);
    localButton1.setText(this.sdk.getString("chat_back"));
    localButton1.setStateDrawables(this.sdk.getDrawable("chat_btn_mainback01.png"), this.sdk.getDrawable("chat_btn_mainback02.png"));
    localButton1.setGravity(17);
    // Back uses ReturnClickListener, as on the Sina page.
    localButton1.setOnClickListener(new ReturnClickListener(this));
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams.addRule(15);
    localLayoutParams.leftMargin = (int)(10.0F * this.density);
    localRelativeLayout1.addView(localButton1, localLayoutParams);
    TextView localTextView1 = new TextView(this.activity);
    localTextView1.setTextColor(-1);
    localTextView1.setTextSize(17.0F);
    localTextView1.setText(this.sdk.getString("chat_title_renren_login"));
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams2.addRule(13);
    localRelativeLayout1.addView(localTextView1, localLayoutParams2);
    Button localButton2 = new Button(this.activity);
    localButton2.setBackgroundDrawable(this.sdk.getDrawable("chat_btn_close.png"));
    localButton2.setOnClickListener(this.closeListener);
    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams3.rightMargin = (int)(3.0F * this.density);
    localLayoutParams3.addRule(11);
    localLayoutParams3.addRule(15);
    localRelativeLayout1.addView(localButton2, localLayoutParams3);
    TextView localTextView2 = new TextView(this.activity);
    localTextView2.setId(121);
    localTextView2.setTextColor(-16777216);
    localTextView2.setTextSize(17.0F * this.density);
    localTextView2.setText(this.sdk.getString("chat_username_label"));
    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams4.leftMargin = (int)(15.0F * this.density);
    localLayoutParams4.topMargin = (int)(30.0F * this.density);
    localRelativeLayout2.addView(localTextView2, localLayoutParams4);
    EditText localEditText1 = new EditText(this.activity);
    localEditText1.setId(122);
    localEditText1.setHint(this.sdk.getString("chat_renren_username_hint"));
    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams5.leftMargin = (int)(10.0F * this.density);
    localLayoutParams5.topMargin = (int)(20.0F * this.density);
    localLayoutParams5.rightMargin = (int)(15.0F * this.density);
    localLayoutParams5.addRule(1, 121);
    localLayoutParams5.addRule(4, 121);
    localRelativeLayout2.addView(localEditText1, localLayoutParams5);
    TextView localTextView3 = new TextView(this.activity);
    localTextView3.setId(131);
    localTextView3.setTextColor(-16777216);
    localTextView3.setTextSize(17.0F * this.density);
    localTextView3.setText(this.sdk.getString("chat_pwd_label"));
    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(i, i);
    localLayoutParams6.topMargin = (int)(40.0F * this.density);
    localLayoutParams6.addRule(5, 121);
    localLayoutParams6.addRule(3, 121);
    localRelativeLayout2.addView(localTextView3, localLayoutParams6);
    EditText localEditText2 = new EditText(this.activity);
    localEditText2.setId(132);
    localEditText2.setHint(this.sdk.getString("chat_pwd_hint"));
    localEditText2.setSingleLine(true);
    localEditText2.setInputType(129);
    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams7.leftMargin = (int)(10.0F * this.density);
    localLayoutParams7.topMargin = (int)(20.0F * this.density);
    localLayoutParams7.addRule(7, 122);
    localLayoutParams7.addRule(3, 121);
    localLayoutParams7.addRule(1, 131);
    localLayoutParams7.addRule(4, 131);
    localRelativeLayout2.addView(localEditText2, localLayoutParams7);
    Button localButton3 = new Button(this.activity);
    localButton3.setId(141);
    localButton3.setTextColor(-1);
    localButton3.setText(this.sdk.getString("chat_login_submit"));
    localButton3.setBackgroundDrawable(this.sdk.getDrawable("chat_button_bg_green.9.png"));
    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(-1, i);
    localLayoutParams8.topMargin = (int)(30.0F * this.density);
    localLayoutParams8.addRule(5, 121);
    localLayoutParams8.addRule(7, 122);
    localLayoutParams8.addRule(3, 131);
    localRelativeLayout2.addView(localButton3, localLayoutParams8);
    localButton3.setOnClickListener(new RenrenLoginClickListener(this, localEditText1, localEditText2));
  }

  /**
   * Saves the token pair before the login request goes out, so the pair stays stored whatever the
   * result. The SDK is also marked as authorized before the account is fetched.
   */
  void doLogin(String token, String secret)
  {
    DGCInternal localDGCInternal = DGCInternal.getInstance();
    localDGCInternal.setAccessToken(token);
    localDGCInternal.setAccessSecret(secret);
    // The pair is set on the SDK instance and also saved through saveAccessCredentials.
    localDGCInternal.saveAccessCredentials(token, secret);
    localDGCInternal.setAuthorized(true);
    // The callback is a LoginLibraryListener bound to this dialog; the two flags are passed as
    // they stand.
    localDGCInternal.loginWithCallback(new LoginLibraryListener(this), true, false);
  }

  /**
   * Dismisses first and then shows the toast. Both calls can be made from any thread, because each
   * one moves its UI work to the main thread.
   */
  void showLoginError(AccountError paramAccountError)
  {
    runDismissTask();
    // The message is the fail string, a comma and a space, then the SDK's text for the error: fail
    // text "Login failed" and error text "timeout" give "Login failed, timeout".
    showToast(new StringBuilder(String.valueOf(this.sdk.getString("chat_login_fail"))).append(", ").append(this.sdk.getErrorMessage(paramAccountError)).toString());
  }

  void onPlayerLoaded(AccountResult paramAccountResult, HashMap<String, String> paramHashMap)
  {
    DGCInternal localDGCInternal = DGCInternal.getInstance();
    Player localPlayer = paramAccountResult.player;
    // The player's id and nickname are written to the offline database before the open-id call
    // starts.
    OfflineDatabase.getInstance(localDGCInternal.getContext()).saveLastLogin(localPlayer.id, localPlayer.nickname);
    // Passes the player id and this dialog's account; the callback also carries the HashMap given
    // to this method and the SDK instance.
    UnlockAchievementCallback.loginWithOpenId(localPlayer.id, this.account, new OpenIdLoginCallback(this, paramHashMap, localDGCInternal));
  }

  // "Ledou" followed by six random digits
  static String generateNickname()
  {
    Random localRandom = new Random();
    // A capacity of 11 fits the five-letter prefix plus six digits.
    StringBuilder localStringBuilder = new StringBuilder(11);
    localStringBuilder.append("Ledou");
    // Each pass appends nextInt(10), a single digit from 0 to 9, so leading zeros are kept: draws
    // of 0, 4, 2, 9, 1 and 7 end the name with 042917.
    for (int i = 0; ; i++)
    {
      if (i >= 6)
        return localStringBuilder.toString();
      localStringBuilder.append(localRandom.nextInt(10));
    }
  }

  // Six random digits
  static String generatePassword()
  {
    Random localRandom = new SecureRandom();
    StringBuilder localStringBuilder = new StringBuilder(6);
    int i = DIGITS.length;
    int j = 0;
    while (true)
    {
      if (j >= 6)
        return localStringBuilder.toString();
      // nextInt(i) returns 0 to DIGITS.length - 1, so every index is in range and each entry is
      // equally likely; the loop stops after six characters.
      char c = DIGITS[localRandom.nextInt(i)];
      localStringBuilder.append(c);
      j++;
    }
  }

  /**
   * Runs refreshTask directly on the main thread and otherwise posts it through the SDK; the same
   * Runnable instance is reused on every call.
   */
  void showProgress()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      this.refreshTask.run();
      return;
    }
    this.sdk.runOnUiThread(this.refreshTask);
  }

  /**
   * Same thread dispatch as showProgress, applied to dismissTask; showLoginError calls it before
   * showing its toast.
   */
  final void runDismissTask()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      this.dismissTask.run();
      return;
    }
    this.sdk.runOnUiThread(this.dismissTask);
  }

  /**
   * Only one listener is kept; passing null clears it.
   */
  public final void setListener(ChatroomLoginDialog.LoginListener paramLoginListener)
  {
    this.listener = paramLoginListener;
  }

  /**
   * Back handler that rebuilds the login page; buildLoginPage in turn resets backHandler to null.
   */
  final class LoginBackHandler extends ChatroomLoginDialog.BackHandler
  {
    LoginBackHandler()
    {
    }

    @Override
    public final void onBack()
    {
      ChatroomLoginDialog.this.buildLoginPage();
    }
  }

  /**
   * Implementers receive four strings in a fixed order: account, game id, open id and session id.
   */
  public static abstract interface LoginListener
  {
    public abstract void onLogin(String account, String gameId, String openId, String sessionId);
  }

  /**
   * Behaves the same as LoginBackHandler: back returns to the login page.
   */
  final class RegisterBackHandler extends ChatroomLoginDialog.BackHandler
  {
    RegisterBackHandler()
    {
    }

    @Override
    public final void onBack()
    {
      ChatroomLoginDialog.this.buildLoginPage();
    }
  }

  /**
   * Behaves the same as LoginBackHandler: back returns to the login page.
   */
  final class SinaBackHandler extends ChatroomLoginDialog.BackHandler
  {
    SinaBackHandler()
    {
    }

    @Override
    public final void onBack()
    {
      ChatroomLoginDialog.this.buildLoginPage();
    }
  }

  /**
   * The private constructor limits subclasses to classes nested in ChatroomLoginDialog, which Java
   * allows through the shared outer class.
   */
  abstract class BackHandler
  {
    private BackHandler()
    {
    }

    /**
     * Called from onKeyUp when the back key is released while this handler is set.
     */
    public abstract void onBack();
  }
}

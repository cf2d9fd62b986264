package com.talvetro.gamecenter.background;

import android.text.TextUtils;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.AchievementEntry;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the result of an achievement unlock. It also holds the static entry points for social
 * login, registration and openid login.
 */
public class UnlockAchievementCallback implements AchievementEntry.ConfigCallback
{

  DGCInternal gameCenter;
  float  percentage;
  String achievementId;

  UnlockAchievementCallback(DGCInternal gameCenter, float percentage, String achievementId){
    this.gameCenter = gameCenter;
    this.percentage = percentage;
    this.achievementId = achievementId;
  }
  
  /**
   * gameCenter stays null here, so such an instance must not receive onCompleted or onFail.
   */
  public UnlockAchievementCallback(){
    // empty
  }

  @Override
  public void onCompleted() {
    // A percentage of 1 or more counts as fully unlocked. Partial progress is marked posted
    // without a toast.
    if (percentage >= 1.f) {
      gameCenter.makeToast(gameCenter.getString("UNLOCK_ACHIVEMENT_SUC"));
    }
    // Without a current player the progress stays pending in the offline database.
    if (DGC.getCurrentPlayer() != null) {
      OfflineDatabase.getInstance(gameCenter.getContext()).markAchievementPosted(DGC.getCurrentPlayer().id, achievementId);
    }
    gameCenter.loginSilently(null);
  }
  
  /**
   * internal第三方平台帐号登录
   *
   * @param channelId 平台渠道ID
   * @param type 社交类型ID
   * @param nickname 用户昵称
   * @param password 密码
   * @param deviceIdentifier 设备标识
   * @param callback 登录结果回调
   */
  public static void socialLogin(String channelId, String type, String nickname, String password, String deviceIdentifier, Callback callback) {

    // Arguments are reordered to match SocialLoginTask's constructor: channel, device, password,
    // nickname, type.
    RequestManager.getExecutor().execute(new SocialLoginTask(channelId, deviceIdentifier, password, nickname, type, callback));
  }

  /**
   * internal注册新帐号
   *
   * @param nickname 用户昵称
   * @param password 密码
   * @param callback 注册结果回调
   */
  public static void  registerAccount(String nickname, String password, Callback callback) {

    RequestManager.getExecutor().execute(new RegisterTask(nickname, password, callback)); ///< \if en #Request to server for register account \endif
  }

  /**
   * internal通过openid获取会话
   *
   * @param openid openid
   * @param extra_info 附加信息，可为空
   * @param callback openid结果回调
   */
  public static void loginWithOpenId(String openid, String extra_info, Callback callback) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("player_id", openid);
    // extraInfo is sent only when it is non-empty. A null value is left out as well.
    if (!TextUtils.isEmpty(extra_info)) {
      params.put("extraInfo", extra_info);
    }
    RequestManager.request("POST", "account/openid_sessionid", params, 4353, 201, callback);
  }
  
  @Override
  public void onFail(AccountError error)
  {
    if (gameCenter.isToastEnabled())
    {
      // The "has_got_before" error shows no toast.
      if (!"has_got_before".equals(error.code)) {
        gameCenter.makeToast(gameCenter.getErrorMessage(error));
      }
    }
  }

  @Override
  public void onSuccess(Object result)
  {
  }

}

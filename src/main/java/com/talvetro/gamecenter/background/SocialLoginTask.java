/*
 * Builds a POST to sns/social_login carrying channel id, device identifier, password, nickname and
 * login type, and waits for the HttpResponse returned by execute on the thread that calls run.
 * DGCInternal serves as the HTTP listener, request handler and response handler. The response is
 * parsed in the DGCInternal.PARSER_SOCIAL_LOGIN mode.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.lib.internal.AuthorizationHelper;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseParser;
import com.talvetro.lib.net.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the social login request on the request executor. The parsed result is handed back through
 * gameCenter.runOnUiThread to SocialLoginResultTask.
 */
final class SocialLoginTask implements Runnable {
  private final String channelId;
  private final String deviceIdentifier;
  private final String password;
  private final String nickname;
  private final String loginType;
  private final Callback callback;

  /**
   * The parameter order differs from UnlockAchievementCallback.socialLogin, which takes type,
   * nickname and password before deviceIdentifier, so arguments must be passed by position with
   * care or values land under the wrong keys.
   */
  SocialLoginTask(String channelId, String deviceIdentifier, String password, String nickname, String loginType, Callback callback) {
    this.channelId = channelId;
    this.deviceIdentifier = deviceIdentifier;
    this.password = password;
    this.nickname = nickname;
    this.loginType = loginType;
    this.callback = callback;
  }

  @Override
  public final void run() {
    final DGCInternal gameCenter = DGCInternal.getInstance();

    final Map<String, String> params = new HashMap<String, String>();
    params.put("channel_id", channelId);
    params.put("device_identifier", deviceIdentifier);
    params.put("password", password);
    params.put("nickname", nickname);
    // The login type is sent under the key type.
    params.put("type", loginType);

    final RequestManager.RequestBuilder upstream = new RequestManager.RequestBuilder();
    final String urlWithApiVersion = RequestManager.RequestBuilder.buildUrl("sns/social_login", 4352);
    upstream.setMethod("POST");
    upstream.setUrl(urlWithApiVersion);
    // The same value 4352 is used for buildUrl and setHost, so both must change together.
    upstream.setHost(4352);
    upstream.setParams(params);
    upstream.setHttpListener(gameCenter);
    upstream.setRequestHandler(gameCenter);
    upstream.setResponseHandler(gameCenter);
    // The header is computed from the same method and versioned URL set above, so the three must
    // agree.
    upstream.addHeader("Authorization", AuthorizationHelper.buildHeader("POST", urlWithApiVersion));

    final HttpResponse downstream = upstream.build().execute(RequestManager.getHttpClient());
    final Object result = new ResponseParser(downstream).parse(DGCInternal.PARSER_SOCIAL_LOGIN);

    gameCenter.runOnUiThread(new SocialLoginResultTask(this, result, callback));
  }
}

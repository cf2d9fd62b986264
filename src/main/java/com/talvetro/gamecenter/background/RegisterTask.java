/*
 * Builds a POST to account/register carrying nickname, password, channel id and device identifier,
 * and waits for the HttpResponse on whatever thread calls run. DGCInternal is used as the HTTP
 * listener, request handler and response handler. The response is parsed and the result goes back
 * through a RegisterResultTask.
 */
package com.talvetro.gamecenter.background;

import com.talvetro.lib.internal.AuthorizationHelper;
import com.talvetro.lib.internal.Callback;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseParser;
import com.talvetro.lib.net.HttpResponse;

import java.util.HashMap;
import java.util.Map;

final class RegisterTask implements Runnable {
  private final String nickname;
  private final String password;
  private final Callback callback;

  RegisterTask(String nickname, String password, Callback callback) {    
    this.nickname = nickname;
    this.password = password;
    this.callback = callback;
  }

  @Override
  public final void run() {
    final DGCInternal gameCenter = DGCInternal.getInstance();

    final Map<String, String> params = new HashMap<String, String>();
    params.put("nickname", nickname);
    params.put("password", password);
    params.put("channel_id", gameCenter.getChannelId());
    params.put("device_identifier", gameCenter.getDeviceIdentifier());

    final RequestManager.RequestBuilder upstream = new RequestManager.RequestBuilder();
    // The same value 4352 goes to buildUrl and to setHost, so changing one without the other would
    // send the request to a URL that does not match its host setting.
    final String urlWithApiVersion = RequestManager.RequestBuilder.buildUrl("account/register", 4352);
    upstream.setMethod("POST");
    upstream.setUrl(urlWithApiVersion);
    upstream.setHost(4352);
    upstream.setParams(params);
    upstream.setHttpListener(gameCenter);
    upstream.setRequestHandler(gameCenter);
    upstream.setResponseHandler(gameCenter);
    // The header is built from the same method and versioned URL that the request uses, so the
    // three must stay in step.
    upstream.addHeader("Authorization", AuthorizationHelper.buildHeader("POST", urlWithApiVersion));

    final HttpResponse downstream = upstream.build().execute(RequestManager.getHttpClient());
    final Object result = new ResponseParser(downstream).parse(200);

    // The parsed result, possibly an AccountError, goes to RegisterResultTask through
    // gameCenter.runOnUiThread.
    gameCenter.runOnUiThread(new RegisterResultTask(this, result, callback));
  }
}

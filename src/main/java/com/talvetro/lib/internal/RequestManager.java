/*
 * Builds, signs and sends HTTP requests through one shared Apache HttpClient and hands the raw
 * answer to ResponseParser. request() queues a RequestTask on a two-thread executor, and that task
 * calls execute(). execute() fills a RequestBuilder with the URL from buildUrl, the host id and
 * DGCInternal in its three handler roles. Request.execute() then turns the params into a query or
 * a form body, adds the signature, session and device headers, and sends the request. Any
 * exception while sending comes back inside the HttpResponse instead of being thrown.
 */
package com.talvetro.lib.internal;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.lib.http.HttpListener;
import com.talvetro.lib.net.HttpResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the game-centre server and to plain URLs.
 *
 * Host ids: 0 means the URL is absolute and the request goes as it is. Any other host id means the
 * game-centre server: the path is relative to {@link AppConfig#baseUrl} and the request is signed
 * with the app key and secret ({@link AuthorizationHelper}); with the low bit set (257, 4353) it also
 * carries the player's session token. GET parameters go in the query, others in a form body.
 */
public final class RequestManager {
    /** Host bit: the request carries the session token. */
    static final int HOST_SESSION = 0x1;

    /**
     * With two threads, at most two requests are in flight; later ones wait in the pool's queue.
     * The daemon threads come from RequestThreadFactory.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new RequestThreadFactory());

    /**
     * Created lazily by getHttpClient() and then shared by every request, including
     * ImageDownloader's.
     */
    private static HttpClient httpClient;

    private RequestManager() {
    }

    /** The device role: names the device a request comes from. */
    public interface RequestHandler {
        String getDeviceIdentifier();
    }

    /** The error role: gives the text of a failed connection. */
    public interface ResponseHandler {
        String getString(String key);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * It is synchronized so that two request threads calling it at once still build a single
     * client. Its pooling connection manager lets both threads use that client together.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // The sockets are made here, not by httpclient's SSL factory, whose classes clash with
            // the platform's org.apache.http.conn.ssl.
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new TlsSocketFactory()).build())).build();
        }
        return httpClient;
    }

    /** TLS sockets of the platform's default factory, checking the server's name. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            // This is an unconnected plain socket. connectSocket connects it and only then wraps
            // it in TLS.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            // A local address is bound only when the client asks for one.
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            // The host name, not the resolved address, is passed on so the TLS layer can check the
            // certificate against it.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket under it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the certificate does not
            // name the target host.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            // Handshaking here makes a certificate or protocol failure throw inside
            // client.execute(). Request.execute() then catches it as CONNECTION_FAILED.
            ssl.startHandshake();
            return ssl;
        }
    }

    /**
     * Sends the request on the executor and hands the parsed result, or an AccountError, to the
     * callback on the main thread.
     */
    public static void request(String method, String path, Map<String, ?> params,
            int hostId, int parserId, Callback callback) {
        // Returns at once; the callback is reached later through RequestTask.
        EXECUTOR.execute(new RequestTask(method, path, params, hostId, parserId, callback));
    }

    /**
     * The same request on the calling thread, which it blocks: the parsed result, or an
     * AccountError.
     */
    public static Object execute(String method, String path, Map<String, ?> params, int hostId, int parserId) {
        DGCInternal gameCenter = DGCInternal.getInstance();
        RequestBuilder builder = new RequestBuilder();
        builder.setMethod(method);
        // Example: path "offline/config" with host 257 becomes AppConfig.baseUrl +
        // "offline/config". With host 0 the path must already be a full URL.
        builder.setUrl(RequestBuilder.buildUrl(path, hostId));
        builder.setHost(hostId);
        builder.setParams(params);
        // DGCInternal fills all three roles: access token, device identifier and error text.
        builder.setHttpListener(gameCenter);
        builder.setRequestHandler(gameCenter);
        builder.setResponseHandler(gameCenter);
        // No timeout is set here, so the client's own timeouts apply.
        return new ResponseParser(builder.build().execute(getHttpClient())).parse(parserId);
    }

    public static class RequestBuilder {
        /**
         * The method is GET unless set. Any other method is sent as a POST with a form body.
         */
        private String method = "GET";
        private String url;
        private int host;
        private Map<String, ?> params;
        /**
         * Zero or negative keeps the client's timeouts. A positive value sets both the connect and
         * socket timeouts in milliseconds.
         */
        private long timeout;
        private HttpListener httpListener;
        private RequestHandler requestHandler;
        private ResponseHandler responseHandler;
        /**
         * Extra headers; if a name is set twice, the last value is kept.
         */
        private final Map<String, String> headers = new HashMap<String, String>();

        /** The URL of a path on the host: the path itself for host 0, else under the base URL. */
        public static String buildUrl(String path, int hostId) {
            return hostId == 0 ? path : AppConfig.baseUrl + path;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHost(int host) {
            this.host = host;
        }

        public void setParams(Map<String, ?> params) {
            this.params = params;
        }

        public void setTimeout(long millis) {
            this.timeout = millis;
        }

        public void setHttpListener(HttpListener listener) {
            this.httpListener = listener;
        }

        public void setRequestHandler(RequestHandler handler) {
            this.requestHandler = handler;
        }

        public void setResponseHandler(ResponseHandler handler) {
            this.responseHandler = handler;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        /**
         * The Request keeps this builder, not a copy, so later setter calls change what it sends.
         */
        public Request build() {
            return new Request(this);
        }
    }

    /** A built request; {@link #execute} blocks, so it runs off the main thread. */
    public static final class Request {
        private final RequestBuilder builder;

        Request(RequestBuilder builder) {
            this.builder = builder;
        }

        public HttpResponse execute(HttpClient client) {
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // Null params send no parameters. Each value goes through String.valueOf, so the
                // number 5 becomes "5" and a null value becomes the text "null".
                if (builder.params != null) {
                    for (Map.Entry<String, ?> e : builder.params.entrySet()) {
                        pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
                    }
                }
                HttpRequestBase request;
                String url = builder.url;
                if ("GET".equalsIgnoreCase(builder.method)) {
                    if (!pairs.isEmpty()) {
                        // Example: ".../scores?page=2" with token=abc becomes
                        // ".../scores?page=2&token=abc". Without an existing '?', the query starts
                        // with one.
                        url += (url.indexOf('?') < 0 ? "?" : "&") + query(pairs);
                    }
                    request = new HttpGet(url);
                } else {
                    HttpPost post = new HttpPost(url);
                    // An empty pair list still gives an empty form body.
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    request = post;
                }
                // Host 0 gets no signature, session or device header, so absolute URLs such as
                // ImageDownloader's go out bare.
                if (builder.host != 0) {
                    // The signature is taken over url after the query was added, so it matches the
                    // exact URL sent. A caller's own Authorization header takes its place.
                    if (!builder.headers.containsKey("Authorization")) {
                        request.addHeader("Authorization", AuthorizationHelper.buildHeader(builder.method, url));
                    }
                    // Example: host 257 is 0x101, and 0x101 & 0x1 is 1, so the token is sent. Host
                    // 256 would be signed but carry no token. No token is sent while no player is
                    // logged in.
                    if ((builder.host & HOST_SESSION) != 0 && builder.httpListener != null
                            && builder.httpListener.getAccessToken() != null) {
                        request.addHeader("Session-Token", builder.httpListener.getAccessToken());
                    }
                    if (builder.requestHandler != null && builder.requestHandler.getDeviceIdentifier() != null) {
                        request.addHeader("Device-Identifier", builder.requestHandler.getDeviceIdentifier());
                    }
                }
                // These headers are added, not set. Any name other than Authorization therefore
                // appears alongside a computed header of the same name.
                for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                    request.addHeader(h.getKey(), h.getValue());
                }
                if (builder.timeout > 0) {
                    request.setConfig(RequestConfig.custom().setConnectTimeout((int) builder.timeout)
                            .setSocketTimeout((int) builder.timeout).build());
                }
                // A 4xx or 5xx status does not throw here. It is returned with its body for
                // ResponseParser to read.
                org.apache.http.HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                // A missing entity gives an empty body. ResponseParser.parse(int) cannot read that
                // as JSON and returns an HTTP error or INVALID_RESPONSE.
                byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                return new HttpResponse(response.getStatusLine().getStatusCode(), body);
            } catch (Exception e) {
                // Every exception, whether from encoding, connecting or reading, lands here. The
                // "chat_conn_fail" text is used when the handler has one; otherwise the
                // exception's own text is used, as with ImageDownloader, which sets no handler.
                String text = builder.responseHandler != null ? builder.responseHandler.getString("chat_conn_fail") : null;
                return new HttpResponse(new AccountError(AccountError.CONNECTION_FAILED,
                        text != null ? text : String.valueOf(e)));
            }
        }

        private static String query(List<NameValuePair> pairs) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            for (NameValuePair p : pairs) {
                // The '&' goes only between pairs, never before the first one.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding: "a b" becomes "a+b" and "&" becomes "%26".
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            return sb.toString();
        }
    }
}

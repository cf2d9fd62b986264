package com.talvetro.lib.internal;

/** Downloads an image from an absolute URL. Blocks, so it runs off the main thread. */
public final class ImageDownloader {
    private ImageDownloader() {
    }

    /** A Bitmap, or an AccountError. */
    public static Object download(String url) {
        RequestManager.RequestBuilder request = new RequestManager.RequestBuilder();
        request.setMethod("GET");
        request.setUrl(url);
        return new ResponseParser(request.build().execute(RequestManager.getHttpClient())).parse();
    }
}

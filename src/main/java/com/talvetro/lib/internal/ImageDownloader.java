package com.talvetro.lib.internal;

/** Downloads an image from an absolute URL. Blocks, so it runs off the main thread. */
public final class ImageDownloader {
    private ImageDownloader() {
    }

    /** A Bitmap, or an AccountError. */
    public static Object download(String url) {
        RequestManager.RequestBuilder builder = new RequestManager.RequestBuilder();
        builder.setMethod("GET");
        builder.setUrl(url);
        return new ResponseParser(builder.build().execute(RequestManager.getHttpClient())).parse();
    }
}

/*
 * Fetches a URL's body as text through one OkHttp client, shared by all calls and built once when
 * the class loads.
 */
package com.cybevik.download.helper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpHelper {

    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        client = builder.build();
    }

    public static String fetchBody(String url) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        // execute() blocks the calling thread, so on Android this must not run on the main thread;
        // the body is returned whatever the status code.
        return client.newCall(request).execute().body().string();
    }
}

package com.cybevik.download.helper;

import java.util.concurrent.TimeUnit;

import k.a0;
import k.d0;

/**
 * One client is built when the class loads, and every fetchBody call reuses it.
 */
public class HttpHelper {

    private static a0 client;

    static {
        a0.a builder = new a0().s();
        builder.a(true);
        builder.a(30, TimeUnit.SECONDS);
        builder.c(10, TimeUnit.SECONDS);
        builder.b(30, TimeUnit.SECONDS);

        client = builder.a();
    }

    public static String fetchBody(String url) {
        d0.a requestBuilder = new d0.a();
        requestBuilder.b(url);
        d0 request = requestBuilder.a();
        return client.a(request).a().a().k();
    }
}

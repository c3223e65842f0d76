/*
 * Holds a page's URL, whether it has loaded (false until setLoaded) and a WebView bound through
 * bindWebView, with no checks.
 */
package com.cybevik.download.model;

import android.webkit.WebView;

public class PageState {
    private String url;
    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private boolean loaded;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

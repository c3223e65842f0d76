/*
 * Forwards WebView loading progress to the ProgressListener given at construction; that listener
 * must be non-null, since it is called without a check.
 */
package com.melledex.Purchase;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebChromeClient extends WebChromeClient {


    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener listener;

    public ProgressWebChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The listener receives the 0 to 100 value before the default handling runs.
        listener.onProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

}

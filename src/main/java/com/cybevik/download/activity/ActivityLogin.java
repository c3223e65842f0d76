/*
 * Shows the Instagram login page in a WebView and decides that the user is logged in by reading
 * the page HTML through a JavaScript bridge. Each finished load of the home page hides the
 * WebView, waits two seconds, and then injects script that passes the page markup to onFetched.
 * fetchStarted stops repeated reads while one is pending. On a match, a flag is stored in
 * SharedPrefs and RESULT_OK is returned with the URL the caller passed in; otherwise the WebView
 * is shown again. isForeground, set in onStart and cleared in onStop, blocks both the delayed read
 * and its result while the screen is away.
 */
package com.cybevik.download.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.SharedPrefs;

import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

public class ActivityLogin extends AppCompatActivity {

    String urlToDownload;
    /**
     * Static, so its value is shared by every instance of this screen.
     */
    public static boolean isForeground;

    private void bindViews(){
        webView = findViewById(Ids.wv);
        progressBar = findViewById(Ids.progress);
    }

    private WebView webView;
    SharedPrefs preferences;
    private ProgressBar progressBar;

    private boolean fetchStarted = false;
    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A desktop browser user agent is sent instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36\n");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the exact home page URL triggers a read. Any other finished page, or a home
                // page that finishes while a read is pending, just hides the spinner.
                if (url.equals("https://www.instagram.com/") && !fetchStarted) {
                    progressBar.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                    // The Handler binds to the looper of the thread that calls onPageFinished,
                    // which is the UI thread, so the script is injected there after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the screen went to the background during the wait, nothing is
                            // injected and fetchStarted stays false, which lets onStart reload the
                            // page.
                            if (isForeground) {
                                // Set before injecting so home page loads while this read is
                                // pending go to the else branch and hide the spinner.
                                fetchStarted = true;
                                // The script wraps the inner HTML of the root element in html tags
                                // and calls the bridge registered under the name OUTPUT.
                                view.loadUrl("javascript:window.OUTPUT.onFetched('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }
                        }
                    }, 2000);
                }else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Bridge methods run on a WebView background thread, which is why the view changes below
        // are posted through runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onFetched(String source) {
                if (isForeground && source != null) {
                    // The page counts as logged in only when both "full_name" and "username"
                    // appear. Otherwise the user stays on the page.
                    if (source.contains("full_name") && source.contains("username")) {
                        preferences.putBoolean("QW3",true);
                        // The result carries LOGIN_KEY 1 and hands back the URL_TO_DOWNLOAD_KEY
                        // value the caller gave, which is null if none was passed.
                        Intent intent = new Intent();
                        intent.putExtra("LOGIN_KEY", 1);
                        intent.putExtra("URL_TO_DOWNLOAD_KEY", urlToDownload);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Not logged in yet: the page is shown again so the user can finish, and
                        // the next home page load is read again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchStarted = false;
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }, "OUTPUT");

        // Loading starts before preferences and urlToDownload are set in onCreate. Both are read
        // only in onFetched, which runs after a page load and the delay.
        webView.loadUrl("https://www.instagram.com/accounts/login/?source=auth_switcher");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindViews();
        setupWebView();
        preferences = new SharedPrefs(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when no extras were passed.
            urlToDownload = bundle.getString("URL_TO_DOWNLOAD_KEY");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
        // A read skipped while the screen was away is started again by loading the home page anew.
        if (webView.getVisibility() == View.INVISIBLE && !fetchStarted) {
            webView.reload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag makes a pending delayed read or bridge callback do nothing until the
        // next start.
        isForeground = false;
    }
}

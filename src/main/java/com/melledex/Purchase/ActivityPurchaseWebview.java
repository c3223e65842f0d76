/*
 * Hosts a payment page in a WebView and reports the outcome back to the activity that launched it.
 * onCreate reads a transaction id from the launching intent, builds the page URL from it and loads
 * it. The WebViewClient checks each finished page and ends the activity as soon as its URL carries
 * both the transactionId and purchaseId markers. Progress from ProgressWebChromeClient drives the
 * progress bar. Back presses open a ConfirmDialog whose left button ends the activity with a
 * user-close reason.
 */
package com.melledex.Purchase;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.LayoutIds;
import app.util.ViewIds;
import app.dialog.ConfirmDialog;

import okhttp3.HttpUrl;

public class ActivityPurchaseWebview extends AppCompatActivity implements ConfirmDialog.ConfirmDialogListener, ProgressWebChromeClient.ProgressListener {


    WebView webView;
    ConfirmDialog purchaseDialog;
    ProgressBar progressBar;
    TextView addressText;
    ImageView favIcon;
    Toolbar toolbar;
    /**
     * True only between onStart and onStop, so the delayed progress-bar hide does nothing while
     * the activity is stopped.
     */
    boolean started = false;
    /**
     * Set from the "transactionId" intent extra and sent as the purchaseId query value; stays null
     * when the intent has no extras.
     */
    String transactionId;

    @Override
    public void onProgress(int progress) {
        // Called by ProgressWebChromeClient with the page's loading progress, from 0 to 100.
        progressBar.setProgress(progress);
    }

    @Override
    public void onButtonsReady(View buttonLeft, View buttonRight, int buttonStyle) {
        // The left button closes the payment page with a null validation code, while the right one
        // only dismisses the dialog and leaves the page open.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(null, "RESULT_FINISHED_BY_USER");
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseDialog.dismiss();
            }
        });
    }

    void initViews() {
        addressText = findViewById(ViewIds.tv_address);
        favIcon = findViewById(ViewIds.iv_fav_icon);
        webView = findViewById(ViewIds.web_view);
        progressBar = findViewById(ViewIds.progress_bar);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }


    /**
     * Always sets RESULT_OK, so the caller tells success from cancellation by the purchase_result
     * string; validationCode is null on the user-close path.
     */
    void finishWithResult(String validationCode, String reason) {
        Intent intent = new Intent();
        intent.putExtra("validationCode", validationCode);
        intent.putExtra("purchase_result", reason);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setupWebView() {
        // Cache and history are cleared before loading, so pages from an earlier payment session
        // are not reused.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Routes page progress back to onProgress through this activity's ProgressListener
        // implementation.
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(100);

                // Both names only have to appear somewhere in the URL as substrings. For example,
                // a redirect to ".../done?transactionId=5&purchaseId=9" finishes the activity at
                // once with "9" from parseTransactionId.
                if (url.contains("transactionId") && url.contains("purchaseId")) {

                    finishWithResult(parseTransactionId(url), "RESULT_PURCHASED_SUCCESSFULLY");

                } else {

                    // Hides the bar 400 ms after a non-result page finishes, but only if the
                    // activity is still started by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (started) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, 400);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the URL being loaded in the address text and restarts the progress bar at
                // 0 for each navigation.
                addressText.setText(url);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                // A substring test on the whole URL, not just its scheme, decides whether the
                // favicon view is shown.
                if (url.contains("https")) {
                    ActivityPurchaseWebview.this.favIcon.setVisibility(View.VISIBLE);
                } else {
                    ActivityPurchaseWebview.this.favIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // Leaves the SSL decision to the user: the positive button calls proceed on the
                // WebView's handler and the negative one calls cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPurchaseWebview.this);
                builder.setMessage("خطایی در ارتباط SSL با بانک رخ داده است");
                builder.setPositiveButton("ادامه دادن", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme("https");
        urlBuilder.host("pay.vendor.example");
        urlBuilder.addPathSegment("api");
        urlBuilder.addPathSegment("v2");
        urlBuilder.addPathSegment("purchase.php");
        urlBuilder.addQueryParameter("purchaseId", transactionId);
        HttpUrl url = urlBuilder.build();

        webView.loadUrl(url.toString());

    }


    // The value after the last '=' of the result URL.
    String parseTransactionId(String url) {
        // Example: "a?x=1&y=2" splits into "a?x", "1&y" and "2", so the result is "2". A URL with
        // no '=' comes back whole, and split drops trailing empty parts, so "a=b=" gives "b".
        String[] provisionalSplit = url.split("=");
        return provisionalSplit[provisionalSplit.length - 1];
    }

    void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            transactionId = bundle.getString("transactionId");
        }
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the page directly; the confirm dialog decides through the listeners
        // set in onButtonsReady.
        purchaseDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_purchase_webview_util);
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // The views and transactionId must be in place before setupWebView, which uses both and
        // starts loading at once. purchaseDialog is also built first, so a back press during
        // loading finds it.
        initViews();
        readIntentExtras();

        purchaseDialog = new ConfirmDialog(this,
                this,
                this,
                "بستن صفحه خرید", "آیا می\u200cخواهید صفحه پرداخت بسته شود",
                "بستن صفحه",
                "ادامه خرید", 1);

        setupWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }
}

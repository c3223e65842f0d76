/*
 * Runs a mobile-number login and in-app purchase flow against PurchaseApi and hands the outcome
 * back to the launching activity. onCreate binds views, and then readIntentExtras picks one of
 * three flows from REQUEST_KEY: product list, purchase, or login only. AsyncTasks make the
 * PurchaseApi calls, and their results drive a numeric state that setState maps onto layouts:
 * below 20 is product info, the 20s are number or code entry, the 30s are waiting and the 40s are
 * error. mobileNumber and loginToken are shared between the UI and the tasks, and they are saved
 * to SharedPrefs after a successful login. Every exit goes through finishWithResult or
 * finishWithCancel, and both return RESULT_OK with a RESULT_CODE extra.
 */
package com.melledex.Purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melledex.Views.AATextView;

import app.storage.SharedPrefs;
import app.util.AppUtils;
import app.util.LayoutIds;
import app.util.StringIds;
import app.util.ViewIds;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPurchaseLogin extends AppCompatActivity {

    /**
     * Last value passed to setState; onConfirmClicked acts only when it is 21 or 22.
     */
    private int state;
    /**
     * True between onStart and onStop; timer callbacks and TokenRequestTask results skip their
     * view updates while it is false.
     */
    private boolean started = false;
    /**
     * Set for REQUEST_KEY 3; it switches requests to their login variants (types 3 and 4 instead
     * of 1 and 2) and changes the info and error texts.
     */
    private boolean loginOnly = false;
    /**
     * Created in readIntentExtras only when REQUEST_KEY is present; all tasks call it on their
     * background thread.
     */
    PurchaseApi purchaseHelper;


    /**
     * mobileNumber and loginToken are read by the tasks, and TokenRequestTask overwrites
     * loginToken from a server response.
     */
    String loginToken, requestedIdentifier, packageName, productId, mobileNumber;

    EditText numberInput;
    LinearLayout waitingLayout, timerLayout, errorLayout;
    ConstraintLayout enterNumberLayout, productInfoLayout;
    AATextView waitingDesc, timerText, errorInfo, errorButton, goToMobileButton;
    AATextView toolbarTitle, productPrice, productName, numberInfo, confirmButton, resendToken;
    ImageView closeIcon;
    SharedPrefs prefs;
    /**
     * At most one timer runs, because startCountDown cancels the previous one before creating
     * another.
     */
    CountDownTimer countDownTimer;

    /**
     * Validates the entry before any request: fewer than 11 characters marks the field, and a
     * first character other than 0 shows a toast; an 11-character entry starting with 0 passes,
     * and longer entries are not rejected.
     */
    private void submitMobileNumber() {


        mobileNumber = numberInput.getText().toString();
        if (mobileNumber.length() < 11) {
            numberInput.setError("شماره موبایل کامل نیست");
        } else if (!mobileNumber.startsWith("0")) {
            AppUtils.showDarkToast("شماره را با صفر اول آن بنویسید", this);
        } else {
            // Types 1 and 3 both ask the server to send a confirm code; their onPreExecute
            // switches to waiting state 30.
            if (AppUtils.isNetworkConnected(this)) {
                if (loginOnly) {
                    new TokenRequestTask(3).execute();
                } else {
                    new TokenRequestTask(1).execute();
                }
            } else {
                AppUtils.showDarkToast("اینترنت وصل نیست", this);
            }
        }
    }


    /**
     * The confirm code is read from the same numberInput field that held the number, which
     * setState(22) clears first; codes longer than 4 characters are passed through.
     */
    private void submitConfirmCode() {
        String token = numberInput.getText().toString();
        if (token.length() == 0) {
            AppUtils.showLightToast("لطفا کد تایید را وارد کنید", this);
        } else if (token.length() < 4) {
            AppUtils.showLightToast("کد تایید 4 شماره است", this);
        } else {
            // Types 4 and 2 both call loginWithSms and differ only in the last argument, -1 for
            // login only and 1 for purchase.
            if (loginOnly) {
                new TokenRequestTask(4, token).execute();
            } else {
                new TokenRequestTask(2, token).execute();
            }

        }
    }

    /**
     * Shared by the confirm button and the keyboard done action; in any state other than 21 or 22
     * it does nothing.
     */
    private void onConfirmClicked() {
        switch (state) {
            // entering the mobile number
            case 21:
                submitMobileNumber();
                break;
            // entering the confirm code
            case 22:
                submitConfirmCode();
                break;

        }
    }

    /**
     * Chooses the flow from the launching intent and starts the first request or screen; it needs
     * views and prefs to be ready because it calls setState.
     */
    private void readIntentExtras() {
        // Defaults to an empty string here; the purchase branch rereads it with a null default so
        // that a missing token fails the check before the token purchase.
        loginToken = prefs.getStringOr("PURCHASE_TOKEN_LOGIN", "");
        Bundle b = getIntent().getExtras();
        // Without REQUEST_KEY the activity finishes at once with a cancel result, and
        // purchaseHelper stays null.
        if (b != null && b.get("REQUEST_KEY") != null) {
            packageName = b.getString("REQUESTED_PACKAGE_NAME");
            requestedIdentifier = b.getString("REQUESTED_IDENTIFIER");
            productId = b.getString("PRODUCT_ID");

            purchaseHelper = new PurchaseApi(this, requestedIdentifier, productId);

            switch (b.getInt("REQUEST_KEY")) {
                // login only
                case 3:
                    toolbarTitle.setText(b.getString("TOOLBAR_TITLE"));
                    loginOnly = true;
                    setState(21);
                    break;
                // purchase
                case 2:
                    // With PURCHASE_WITH_INFO the product is fetched and shown first (state 10);
                    // without it the purchase starts directly.
                    boolean purchaseWithInfo = b.getBoolean("PURCHASE_WITH_INFO");

                    mobileNumber = prefs.getStringOr("PURCHASE_MOBILE_NUMBER", null);
                    loginToken = prefs.getStringOr("PURCHASE_TOKEN_LOGIN", null);
                    if (purchaseWithInfo) {
                        new ProductInfoTask(1, packageName).execute();
                    } else {
                        toolbarTitle.setText("فعال\u200cسازی");

                        // When both a number and a login token were saved earlier, type 6
                        // purchases with them and skips the SMS step; otherwise the user is asked
                        // for a number.
                        if (mobileNumber != null && loginToken != null) {
                            new TokenRequestTask(6).execute();
                        } else {

                            setState(21);
                        }
                    }

                    break;
                // product list
                case 1:
                    // A type-2 ProductInfoTask fetches the product list, and a non-null result
                    // finishes with code 1 and the list JSON.
                    setState(33);
                    new ProductInfoTask(2, b.getString("REQUESTED_PACKAGE_NAME")).execute();

            }
        } else {
            finishWithCancel();
        }
    }

    /**
     * The tens range of st picks the layout, e.g. 36 falls into the below-40 branch and shows only
     * waitingLayout; values of 50 or more leave the layouts unchanged. timerLayout is hidden on
     * every call and only case 22 shows it again.
     */
    void setState(int st) {
        state = st;
        timerLayout.setVisibility(View.GONE);
        if (st < 20) {
            productInfoLayout.setVisibility(View.VISIBLE);
            enterNumberLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
        } else if (st < 30) {
            productInfoLayout.setVisibility(View.GONE);
            enterNumberLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.GONE);
        } else if (st < 40) {
            productInfoLayout.setVisibility(View.GONE);
            enterNumberLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.VISIBLE);
        } else if (st < 50) {
            productInfoLayout.setVisibility(View.GONE);
            enterNumberLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
        }

        //keyboardStatus
        if (st == 21) {
            AppUtils.showSoftKeyboard(this, numberInput);
        } else {
            AppUtils.hideSoftKeyboard(this, numberInput);
        }


        // numberInfo is hidden on every call and only case 21 shows it again here;
        // TokenRequestTask re-shows it afterwards when the server sent a message.
        numberInfo.setVisibility(View.GONE);
        switch (st) {
            case 5:
                waitingDesc.setText(getString(StringIds.logging_in));
                break;
            case 36:
                Log.d("ssssssssssss", "changeState: PURCHASE_BY_LOGIN_TOKEN");
                // The waiting text is formatted with the current mobileNumber, so that number must
                // be set before state 36.
                waitingDesc.setText(getString(StringIds.preparing_purchase_by_mobile_number, mobileNumber));
                break;
            case 21:
                numberInput.setHint(getString(StringIds.mobile_number_example));
                if (loginOnly) {
                    numberInfo.setText(getString(StringIds.enter_your_mobile_number_for_login));
                } else {
                    numberInfo.setText(getString(StringIds.enter_your_mobile_number_for_purchase));
                }
                numberInfo.setVisibility(View.VISIBLE);
                resendToken.setVisibility(View.GONE);
                timerLayout.setVisibility(View.GONE);
                confirmButton.setText(getString(StringIds.confirm_number));
                break;
            case 22:
                timerLayout.setVisibility(View.VISIBLE);
                // Clearing the field turns it from number entry into code entry, and
                // startCountDown restarts the 120-second wait before resending is offered.
                numberInput.setText("");
                resendToken.setVisibility(View.GONE);
                numberInput.setHint(getString(StringIds.enter_confirm_code));
                confirmButton.setText(getString(StringIds.confirm_code));
                startCountDown();
                break;
            case 33:
                waitingDesc.setText(getString(StringIds.waiting_get_product_info));
                toolbarTitle.setText(getString(StringIds.getin_product_info_title));
                break;
            case 31:
                waitingDesc.setText(getString(StringIds.waiting_checking_token_code));
                break;
            case 32:
                waitingDesc.setText(getString(StringIds.waiting_checking_purchase));
                break;
            case 30:
                waitingDesc.setText(getString(StringIds.waiting_connecting_to_server));
                break;
            case 34:
                waitingDesc.setText(getString(StringIds.checking_subscribe_state));
                break;

        }
    }

    /**
     * Attaches the click and editor listeners. It runs after readIntentExtras, so taps are not
     * handled until the first flow has started.
     */
    void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClicked();
            }
        });
        goToMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same saved-credential check as the purchase branch of readIntentExtras;
                // without both values it falls back to asking for the number.
                if (mobileNumber != null && loginToken != null) {
                    if (AppUtils.isNetworkConnected(ActivityPurchaseLogin.this)) {
                        new TokenRequestTask(6).execute();
                    } else {
                        AppUtils.showDarkToast("اینترنت وصل نیست", ActivityPurchaseLogin.this);
                    }
                } else {
                    setState(21);
                }
            }
        });

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed (returns true); other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onConfirmClicked();
                    return true;
                }
                return false;
            }
        });

        // The resend link appears only after the countdown finishes. It hides itself and requests
        // a new code, and a successful reply moves back to state 22, which restarts the timer.
        resendToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(ActivityPurchaseLogin.this)) {
                    resendToken.setVisibility(View.GONE);
                    if (loginOnly) {
                        new TokenRequestTask(3).execute();
                    } else {
                        new TokenRequestTask(1).execute();
                    }
                } else {
                    AppUtils.showDarkToast("اینترنت وصل نیست", ActivityPurchaseLogin.this);
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
    }

    /**
     * Must run before any setState call, because setState touches these view fields without null
     * checks.
     */
    void bindViews() {
        RelativeLayout toolbarLayout = findViewById(ViewIds.rl_toolbar);

        numberInput = findViewById(ViewIds.et_number);

        waitingLayout = findViewById(ViewIds.ll_waiting);
        timerLayout = findViewById(ViewIds.ll_timer);
        errorLayout = findViewById(ViewIds.ll_error);

        enterNumberLayout = findViewById(ViewIds.cl_enter_number);
        productInfoLayout = findViewById(ViewIds.cl_product_info);


        waitingDesc = findViewById(ViewIds.tv_waiting_desc);
        timerText = findViewById(ViewIds.tv_timer);
        AATextView haventReceivedCodeText = findViewById(ViewIds.tv_timer_desc);
        haventReceivedCodeText = findViewById(ViewIds.tv_havent_received_code);

        errorInfo = findViewById(ViewIds.tv_error_info);
        errorButton = findViewById(ViewIds.btn_error);
        goToMobileButton = findViewById(ViewIds.btn_go_to_mobile);

        toolbarTitle = findViewById(ViewIds.tv_toolbar_title);
        productPrice = findViewById(ViewIds.tv_product_price);
        productName = findViewById(ViewIds.tv_product_name);

        numberInfo = findViewById(ViewIds.tv_number_info);

        confirmButton = findViewById(ViewIds.tv_btn);
        resendToken = findViewById(ViewIds.tv_resend_token);

        closeIcon = findViewById(ViewIds.iv_close);

    }

    /**
     * The result is RESULT_OK even on cancel, so callers must read RESULT_CODE, which is -1 here,
     * to tell a cancel from a success.
     */
    void finishWithCancel() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_CODE", -1);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A 120000 ms countdown ticking every 1000 ms, so the display runs from about 119 down to
        // 0.
        countDownTimer = new CountDownTimer((120 * 1000), 1000) {

            // Whole seconds, e.g. 119000 ms shows "119". Views change only while the activity is
            // started.
            public void onTick(long millisUntilFinished) {
                if (started)
                    timerText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            // When the activity is stopped at this moment, both views keep their previous
            // visibility.
            public void onFinish() {
                if (started) {
                    timerLayout.setVisibility(View.GONE);
                    resendToken.setVisibility(View.VISIBLE);
                }
            }

        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setState(32);
            // new Handler() binds to the looper of the current thread, so the task is started from
            // the UI thread as AsyncTask requires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PurchaseVerifyTask().execute();
                }
            }, 3000);
        } else {
            finishWithCancel();
        }
    }

    /**
     * prefs must exist and the views must be bound before readIntentExtras, because it reads prefs
     * and calls setState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_purchase_login);
        // Stretches the window to fill both dimensions after the content view is set.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        prefs = new SharedPrefs(this);
        bindViews();
        readIntentExtras();
        bindListeners();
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


    /**
     * Result codes used by this activity: 1 for the product list, 2 for a verified purchase, 3 for
     * a login without a transaction, 4 for login only and 5 for fetched purchases; RESULT_JSON
     * carries the server response.
     */
    void finishWithResult(int resultCode, String resultJson) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_CODE", resultCode);
        resultIntent.putExtra("json example", "json example");
        resultIntent.putExtra("RESULT_JSON", resultJson);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Reads price and name from the product JSON and formats the price with AppUtils.formatNumber
     * followed by a currency word. A JSONException finishes with cancel; afterwards the product
     * screen (state 10) is shown.
     */
    void showProductInfo(String productJson) {
        try {
            JSONObject jsonObject = new JSONObject(productJson);
            String price = jsonObject.getString("price");
            String name = jsonObject.getString("name");

            toolbarTitle.setText("خرید " + name);
            productName.setText(name);
            productPrice.setText(AppUtils.formatNumber(price) + " تومان");
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithCancel();
        }
        setState(10);
    }

    /**
     * Type 2 fetches the product list and any other type fetches a single product's info. An
     * IOException becomes null, which onPostExecute turns into error state 40.
     */
    class ProductInfoTask extends AsyncTask<Void, Void, String> {
        int requestType;

        ProductInfoTask(int loadType, String productName) {
            this.requestType = loadType;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (requestType == 2) {
                    return purchaseHelper.getProducts();
                }
                return purchaseHelper.getProductInfo();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setState(33);
        }

        @Override
        protected void onPostExecute(String productJson) {
            super.onPostExecute(productJson);
            Log.d("ssssssssssss", "onPostExecute: getProductInfo =" + productJson);
            if (productJson == null) {
                setState(40);
                toolbarTitle.setText("خطا در خرید");
                errorInfo.setText("خطایی در دریافت اطلاعات محصول رخ داد، لطفا بعدا دوباره تلاش کنید.");
            } else {
                if (requestType == 2) {
                    finishWithResult(1, productJson);
                } else {
                    showProductInfo(productJson);
                }
            }
        }
    }

    /**
     * Verifies a purchase after the webview returns, using the mobile number and the
     * TRANSACTION_ID saved before the webview was launched.
     */
    class PurchaseVerifyTask extends AsyncTask<Void, Void, Integer> {
        String purchaseResponse;

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                purchaseResponse = purchaseHelper.verifyPurchase(mobileNumber, prefs.getString("TRANSACTION_ID"));
                Log.d("ssssssssssss", "doInBackground: purchaseVerify = " + purchaseResponse);
                JSONObject jsonObject = new JSONObject(purchaseResponse);
                // Only a purchaseState of exactly "ok" counts as success; any other value, a
                // missing key or an I/O error returns -1 and leads to finishWithCancel.
                if (jsonObject.getString("purchaseState").equals("ok")) {
                    return 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
            return -1;
        }


        @Override
        protected void onPostExecute(Integer verifyState) {
            super.onPostExecute(verifyState);
            // purchaseResponse was written in doInBackground; AsyncTask makes it visible here on
            // the UI thread.
            if (verifyState > 0) {
                finishWithResult(2, purchaseResponse);
            } else {
                finishWithCancel();
            }
        }
    }

    /**
     * Sends the login and purchase requests: 1 and 3 request a confirm code, 2 and 4 submit it, 5
     * logs in with the saved token and 6 purchases with it. The server's msg field selects the
     * next screen in onPostExecute.
     */
    class TokenRequestTask extends AsyncTask<Void, Void, String> {
        String requestArgument, responseJson;
        int requestType;
        private String messageText, transactionId;

        TokenRequestTask(int request_type) {
            this.requestType = request_type;
        }

        TokenRequestTask(int request_type, String argument) {
            this.requestType = request_type;
            requestArgument = argument;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                switch (requestType) {
                    // purchase with the saved login token
                    case 6:
                        responseJson = purchaseHelper.purchaseWithToken(loginToken, mobileNumber);
                        break;
                    case 5:
                        responseJson = purchaseHelper.loginWithToken(mobileNumber, loginToken, true);
                        break;
                    // request a confirm code for purchase
                    case 1:
                        responseJson = purchaseHelper.registerUser(mobileNumber, "purchase");
                        break;
                    // request a confirm code for login
                    case 3:
                        responseJson = purchaseHelper.registerUser(mobileNumber, "login");
                        break;
                    case 2:
                        responseJson = purchaseHelper.loginWithSms(mobileNumber, requestArgument, "1");
                        break;
                    case 4:
                        responseJson = purchaseHelper.loginWithSms(mobileNumber, requestArgument, "-1");
                        break;
                }

                Log.d("ssssssssssss", "sendTokenRequest request_type = " + requestType);
                // msgPersian, transactionId and loginToken are optional; a transactionId that is
                // JSON null is ignored. A missing msg throws JSONException, the method returns
                // null, and onPostExecute then cancels.
                JSONObject jsonObject = new JSONObject(responseJson);
                if (jsonObject.has("msgPersian"))
                    messageText = jsonObject.getString("msgPersian");
                if (jsonObject.has("transactionId") && !jsonObject.isNull("transactionId"))
                    transactionId = jsonObject.getString("transactionId");
                if (jsonObject.has("loginToken"))
                    loginToken = jsonObject.getString("loginToken");

                return jsonObject.getString("msg");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getString(StringIds.purchase_source);
            // Types 1 and 3 show connecting (30), type 6 shows the token purchase text (36), and
            // every other type shows code checking (31).
            if (requestType == 1 || requestType == 3) {
                setState(30);
            } else if (requestType == 6) {
                setState(36);
            } else {
                setState(31);
            }
            Log.d("ssssssssssss", "onPreExecute: " + requestType);
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Log.d("ssssssssssss", "onPostExecute: sendTokenRequest = " + msg);
            // When the activity is not started, the result is dropped and the screen keeps its
            // waiting state.
            if (started) {
                if (msg == null) {
                    finishWithCancel();
                } else {
                    // A msg value not listed here leaves the current state in place.
                    switch (msg) {
                        case "unknownError":
                        case "manyRequest":
                            setState(40);
                            if (loginOnly) {
                                toolbarTitle.setText("خطا در ورود");
                            } else {
                                toolbarTitle.setText("خطا در خرید");
                            }
                            errorInfo.setText(messageText);
                            break;
                        case "sms_verify_request_error":
                            setState(21);
                            AppUtils.showLightToast(messageText, ActivityPurchaseLogin.this);
                            break;
                        case "userLoggedIn":
                            // Persisting the token and number lets a later purchase take the
                            // type-6 path without SMS.
                            prefs.putString("PURCHASE_TOKEN_LOGIN", loginToken);
                            prefs.putString("PURCHASE_MOBILE_NUMBER", mobileNumber);

                            if (loginOnly) {
                                finishWithResult(4, responseJson);
                            } else if (transactionId != null) {
                                prefs.putString("TRANSACTION_ID", transactionId);
                                Intent intent = new Intent(ActivityPurchaseLogin.this, ActivityPurchaseWebview.class);
                                intent.putExtra("transactionId", transactionId);
                                startActivityForResult(intent, 2);
                            } else {
                                finishWithResult(3, responseJson);
                            }
                            break;
                        case "userPurchasesFetched":
                            finishWithResult(5, responseJson);
                            break;
                        case "tokenIncorrect":
                            setState(22);
                            AppUtils.showLightToast(messageText, ActivityPurchaseLogin.this);
                            break;
                        case "verifyTokenRequested":
                            // The server text replaces the number hint before setState(22), and
                            // setState hides numberInfo, so the check below shows it again.
                            if (messageText != null) {
                                numberInfo.setText(messageText);
                            }
                            setState(22);
                            break;
                    }
                    // Runs after every handled msg, so any reply that carried msgPersian leaves
                    // numberInfo visible, including in the error state.
                    if (messageText != null) {
                        numberInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}

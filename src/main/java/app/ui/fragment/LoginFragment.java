/*
 * Runs a phone-number sign-in in steps: step 1 checks and sends the number, step 2 sends the
 * received code, and step 3 shows a blocking warning whose button closes the activity. The action
 * button, the resend button and the keyboard Done key all lead to performAction or
 * sendMobileNumber, which start an UploadTask with this fragment as listener. onStatus shows the
 * spinner, and onResponse hides it and routes the reply by request id. setStep controls what is on
 * screen by hiding every view in allViews and then showing one step's views, and the step field
 * decides what the next action sends. A successful code reply stores the returned account data in
 * prefs and opens the next screen.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.ellatro.instayar.R;
import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.UploadTask;
import app.callback.StatusListener;
import app.dialog.ConfirmDialog;
import app.util.AppUtils;

public class LoginFragment extends BaseFragment implements ConfirmDialog.ConfirmDialogListener, StatusListener {


    private AATextView resendTokenButton;
    private AATextView actionButton;
    private AATextView notesText;
    private AATextView timerText;
    private AATextView timerDescText;

    private AATextView warningText;
    private AATextView haventReceivedText;

    private AAEditText mobileNumberInput;
    private AAEditText tokenInput;

    private NestedScrollView scrollView;

    private FrameLayout mobileNumberLayout;
    private FrameLayout tokenLayout;

    private LinearLayout loadingLayout;
    private LinearLayout timerLayout;
    private LinearLayout loginLayout;
    private RelativeLayout warningLayout;


    /**
     * Static, so one value is shared by all instances: true from onStart to onStop. The countdown
     * writes the remaining seconds only while it is true.
     */
    public static boolean resumed = false;
    /**
     * The views that hideAll turns GONE before each step change. loginLayout and the two inputs
     * are not in it, so they keep whatever visibility they last had.
     */
    private View[] allViews;
    /**
     * Count of successful number sends; updateTokenType derives tokenType from it.
     */
    private int sendCount;
    private String tokenType = "sms";


    /**
     * Read by performAction: 1 sends the number, 2 submits the code and 3 closes the activity.
     * setStep(4) and setStep(5) leave it at 1.
     */
    private int step = 1;
    private boolean stopped = false;
    /**
     * The running countdown; a new send cancels it, so only the last minute shows the resend
     * button.
     */
    private CountDownTimer countdown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_login_instayar, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. The listeners and allViews read fields that bindViews sets, and
        // setStep(1) runs hideAll over allViews, which would throw if collectViews had not run
        // yet.
        bindViews(view);
        setHasOptionsMenu(true);
        setClickListeners();
        lockDrawer();
        collectViews();
        setStep(1);


    }

    private void setClickListeners() {

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction();
            }
        });
        resendTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMobileNumber();
            }
        });
        // Done on either keyboard acts like the main button, so it follows the current step and
        // not the field it came from.
        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performAction();
                    return true;
                }
                return false;
            }
        });
        tokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performAction();
                    return true;
                }
                return false;
            }
        });


    }

    private void collectViews() {
        allViews = new View[]{actionButton, resendTokenButton, notesText,
                timerText, timerDescText, haventReceivedText, warningText, warningLayout, scrollView,
                loadingLayout, timerLayout, mobileNumberLayout, tokenLayout};
    }

    private String getTokenType() {
        return tokenType;
    }

    private void sendMobileNumber() {


        String number = AppUtils.toEnglishDigits(mobileNumberInput.getText().toString());
        // After digit normalization the number must start with "09" and be exactly 11 characters
        // long. A longer number passes the first two checks and is answered with the example
        // number.
        if (number.length() < 11) {
            AppUtils.showLightLongToast(getString(R.string.number_is_not_complete), activity);
        } else if (!number.startsWith("09")) {
            AppUtils.showLightLongToast(getString(R.string.enter_mobile_number_with_zero), activity);
        } else if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
        } else if (number.length() == 11) {
            // onResponse sends the reply for request id 1 to handleSendResponse. As traced in
            // updateTokenType, the first two sends carry "sms" and later ones "call".
            new UploadTask(this, new ApiClient(activity).requestAuth(number, getTokenType()), 1).execute();
        } else {
            AppUtils.showLightLongToast(getString(R.string.mobile_number_example), activity);
        }
    }


    private void submitToken() {


        String token = AppUtils.toEnglishDigits(tokenInput.getText().toString());


        // Here the network check comes first, so an offline user with a short code sees the
        // offline toast and no field error.
        if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
        } else if (token.length() < 4) {
            tokenInput.requestFocus();
            tokenInput.setError("کد تایید را کامل بنویسید");


        } else {

            // The number is read again from the input field, so it is whatever the field holds
            // now. Request id 2 routes the reply to handleTokenResponse, and the stored "SP1"
            // value, or "no_token" when absent, is sent with it.
            String mobile_number = AppUtils.toEnglishDigits(mobileNumberInput.getText().toString());
            new UploadTask(this, new ApiClient(activity).confirmAuth(mobile_number, token, prefs.getStringOr("SP1", "no_token"), getString(R.string.register_source)), 2).execute();

        }


    }


    /**
     * Steps 4 and 5 never reach here, because setStep resets step to 1 for them.
     */
    private void performAction() {
        if (step == 1)
            sendMobileNumber();
        else if (step == 3)
            activity.finish();
        else if (step == 2)
            submitToken();


    }

    /**
     * Reads the text that saveUserData stored under UP8. The result is true only when that text
     * parses as a JSON array with at least one element; text that is not an array throws
     * JSONException to the caller.
     */
    private boolean hasInstagramAccounts() throws JSONException {

        return (prefs.getString("UP8") != null && new JSONArray(prefs.getString("UP8")).length() > 0);
    }


    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideAll() {

        for (View view : allViews) {

            view.setVisibility(View.GONE);

        }
    }

    private void startCountdown() {

        if (countdown != null)
            countdown.cancel();
        // Sixty seconds, with a tick each second; onFinish swaps the timer for the resend button.
        countdown = new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (context != null && resumed) {
                    // Integer division drops the fraction: 45,300 ms left shows 45.
                    timerText.setText(String.valueOf((int) millisUntilFinished / 1000));
                } else if (stopped) {
                    timerLayout.setVisibility(View.GONE);
                    cancel();
                }
            }

            public void onFinish() {
                // The resend button is shown even while the screen is not started, so it is there
                // when the user comes back.
                if (context != null && !stopped) {
                    resendTokenButton.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.GONE);
                    timerDescText.setVisibility(View.GONE);
                    haventReceivedText.setVisibility(View.INVISIBLE);
                    timerLayout.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    private void updateTokenType() {
        // After the first success sendCount is 1 and the type stays "sms"; after the second it is
        // 2 and becomes "call". Starting from "sms", the first two requests use sms and every
        // later one uses call.
        sendCount += 1;
        if (sendCount > 1) {
            tokenType = "call";
        } else {
            tokenType = "sms";
        }
    }

    private void bindViews(View v) {

        resendTokenButton = v.findViewById(R.id.tv_btn_resend_token);
        actionButton = v.findViewById(R.id.tv_btn_incrase_follower);
        notesText = v.findViewById(R.id.tv_notes);
        mobileNumberInput = v.findViewById(R.id.et_mobile_number);
        tokenInput = v.findViewById(R.id.et_token);
        timerText = v.findViewById(R.id.tv_timer);
        timerDescText = v.findViewById(R.id.tv_timer_desc);
        haventReceivedText = v.findViewById(R.id.tv_havent_received_code);
        mobileNumberLayout = v.findViewById(R.id.fl_mobile_number);
        tokenLayout = v.findViewById(R.id.fl_token);
        warningText = v.findViewById(R.id.tv_warning);
        warningLayout = v.findViewById(R.id.rl_warning);
        scrollView = v.findViewById(R.id.sv_login);
        loadingLayout = v.findViewById(R.id.ll_loading);
        timerLayout = v.findViewById(R.id.ll_timer);
        loginLayout = v.findViewById(R.id.ll_login);

    }

    /**
     * Swaps the whole scrolling form for the spinner: onStatus turns it on and onResponse turns it
     * off.
     */
    private void showLoading(boolean value) {
        if (value) {
            scrollView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onButtonsReady(View positiveButton, View negativeButton, int source) {

    }


    private void handleSendResponse(String response) {

        try {


            JSONObject jsonObject = new JSONObject(response);
            // A missing "status" or "data" field throws JSONException, which is only logged, and
            // the current step stays on screen.
            if (jsonObject.getBoolean("status")) {
                notesText.setText(jsonObject.getJSONObject("data").getString("msg"));
                // The type and the countdown change only on success, so a failed send neither
                // moves the sms-to-call switch forward nor restarts the timer.
                updateTokenType();
                startCountdown();
                setStep(2);
                tokenInput.requestFocus();

            } else {
                String error = jsonObject.getJSONObject("data").getString("error");
                String errorMsg = jsonObject.getJSONObject("data").getString("error_title");
                // "suspended" replaces the form with the warning and an exit button. Any other
                // error keeps step 1 and shows error_title as a toast.
                if ("suspended".equals(error)) {
                    warningText.setText(errorMsg);
                    setStep(3);
                } else
                    AppUtils.showLightLongToast(errorMsg, activity);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStep(int newStep) {


        step = newStep;

        // Each step starts with all of allViews hidden, so each branch must list every view it
        // needs visible.
        hideAll();
        if (newStep == 1) {

            scrollView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            mobileNumberInput.setHint(getString(R.string.hint_mobile_number));

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.enter_mobile));
        } else if (newStep == 2) {

            scrollView.setVisibility(View.VISIBLE);
            tokenInput.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            haventReceivedText.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            timerDescText.setVisibility(View.VISIBLE);
            tokenLayout.setVisibility(View.VISIBLE);
            notesText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.confrim_and_continue);

        } else if (newStep == 3) {
            scrollView.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.VISIBLE);
            warningLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.exit);

        } else if (newStep == 4) {
            step = 1;
            scrollView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            mobileNumberInput.setHint(getString(R.string.hint_mobile_number));

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.enter_mobile));
            warningText.setVisibility(View.VISIBLE);
            warningLayout.setVisibility(View.VISIBLE);
        } else if (newStep == 5) {

            warningText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            mobileNumberInput.setText("");
            mobileNumberInput.setHint(getString(R.string.hint_mobile_number));

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getText(R.string.retry));
            step = 1;

        }
    }

    @Override
    public void onStatus(int id) {

        // Shown for every request id, before any reply arrives.
        showLoading(true);
    }

    @Override
    public void onResponse(int id, int code, String rawString, String errorMessage, String contentType, String response) {
        // context is null once the fragment is detached, so a late reply is dropped without
        // touching the views.
        if (context == null) {
            return;
        }

        showLoading(false);
        // A non-200 reply never reaches the JSON handlers. It shows errorMessage when there is one
        // and otherwise nothing.
        if (code == 200) {

            if (id == 1) {
                handleSendResponse(response);
            } else if (id == 2) {
                handleTokenResponse(response);

            }

        } else if (errorMessage != null)
            AppUtils.showLightLongToast(errorMessage, activity);
    }

    /**
     * Fields are written in this order. A missing or mistyped field throws at that point, so
     * earlier keys are already written and later ones keep their old values.
     */
    private void saveUserData(JSONObject jsonData) throws JSONException {

        prefs.putString("UP2", jsonData.getString("user_id"));
        prefs.putString("UP1", jsonData.getString("login_token"));
        prefs.putInt("UP4", jsonData.getInt("coin"));
        prefs.putInt("UP5", jsonData.getInt("gem"));
        prefs.putString("UP7", jsonData.getString("red_gem"));
        prefs.putString("UP6", jsonData.getString("green_gem"));
        // The account list is stored as JSON text, and the check right after saving parses it
        // back.
        prefs.putString("UP8", jsonData.getString("instagram_accounts"));
    }

    private void handleTokenResponse(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                saveUserData(jsonObject.getJSONObject("data"));
                // Users with linked accounts go to AccountFragment, and all others go to
                // the dashboard.
                if (hasInstagramAccounts()) {
                    openFragment(AccountFragment.newInstance(activity, false, false));
                } else {
                    openFragment(NoAccountDashboardFragment.newInstance());
                }


            } else {

                String error = jsonObject.getJSONObject("data").getString("error");
                String errorMsg = jsonObject.getJSONObject("data").getString("error_title");


                // Only "invalid_token" gives the user feedback; any other error leaves the screen
                // unchanged.
                if (error.equals("invalid_token")) {

                    setStep(4);
                    warningText.setText(errorMsg);

                }


            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}

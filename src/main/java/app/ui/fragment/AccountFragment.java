/*
 * Logs an Instagram account in from the username and password fields and, on a second pass, from
 * the texted code when Instagram demands two-factor. submit checks the input and the connection,
 * then LoginTask runs the login off the main thread, saves the session cookies in FileCookieStore
 * and fetches the user's JSON. onPostExecute then either records the account in AccountStore and
 * moves on, or shows a toast for the failure. pendingUsername carries state between taps: set when
 * two-factor is required, it switches the next submit to the code login and is cleared on success.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.helper.ApiResponseHelper;
import com.ellatro.instayar.helper.TwoFactorLoginHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.util.AppUtils;

/**
 * The Instagram account login: username and password, and the texted code when Instagram asks for
 * two-factor. The logged-in account is saved (session in FileCookieStore, account in
 * AccountStore), becomes current, and the dashboard opens.
 */
public class AccountFragment extends BaseFragment {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText codeInput;
    private ProgressBar progress;
    private View loginButton;
    /**
     * Non-null only between a two_factor_required answer and a successful login. While it is set,
     * the username field is ignored and the code path runs.
     */
    private String pendingUsername;

    /**
     * FROM_SETTINGS decides in onPostExecute whether a successful login returns to Settings or
     * opens the dashboard.
     */
    public static AccountFragment newInstance(Context context, boolean addAccount, boolean fromSettings) {
        Bundle args = new Bundle();
        args.putBoolean("ADD_ACCOUNT", addAccount);
        args.putBoolean("FROM_SETTINGS", fromSettings);
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameInput = view.findViewById(R.id.et_username);
        passwordInput = view.findViewById(R.id.et_password);
        codeInput = view.findViewById(R.id.et_code);
        progress = view.findViewById(R.id.progress);
        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // With a two-factor login pending, empty fields pass, because LoginTask uses
        // pendingUsername and the code instead. An empty code still goes out with the request.
        if (pendingUsername == null && (username.isEmpty() || password.isEmpty())) {
            AppUtils.showLightToast(getString(R.string.enter_username_password), activity);
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
            return;
        }
        // Each tap builds a new task. onPreExecute disables the button so that a second login
        // cannot start while one runs.
        new LoginTask(username, password, codeInput.getText().toString().trim()).execute();
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {
        private final String username;
        private final String password;
        private final String code;
        /**
         * context is read when the task is built on the main thread, so the fragment must be
         * attached when submit runs.
         */
        private final FileCookieStore sessions = new FileCookieStore(context.getCacheDir());
        private final InstagramClient client = new InstagramClient();
        private JSONObject user;

        LoginTask(String username, String password, String code) {
            // Captured at construction, so the task keeps the pending username even if the field
            // is edited meanwhile.
            this.username = pendingUsername != null ? pendingUsername : username;
            this.password = password;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
        }

        /**
         * Null when logged in, otherwise Instagram's answer.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // With a pending username, TwoFactorLoginHelper uses the cache directory, where
                // the pending data was saved, to finish the login with the code. Otherwise a plain
                // username and password login runs.
                Map<String, Object> result = pendingUsername != null
                        ? new TwoFactorLoginHelper(context.getCacheDir()).login(client, username, code)
                        : client.login(username, password);
                // Any result whose authenticated value is not Boolean TRUE counts as a failure.
                // The map comes back as JSON text so that onPostExecute can match error keys
                // inside it.
                if (!Boolean.TRUE.equals(result.get("authenticated"))) {
                    return new JSONObject(result).toString();
                }
                // Cookies are saved before getUser, so if fetching the user throws, the session is
                // already stored even though the catch returns the error.
                sessions.save(username, client.getCookies());
                user = client.getUser(username);
                return null;
            } catch (Exception e) {
                // String.valueOf turns a null message into the text null, so the contains checks
                // below cannot throw.
                String answer = String.valueOf(e.getMessage());
                // The two-factor demand arrives as an exception whose message holds JSON. The
                // cookies so far, the username and the two-factor identifier are saved under the
                // username so that the code step can resume from them.
                if (answer.contains("two_factor_required")) {
                    Map<String, String> pending = client.getCookies();
                    pending.put("two_factor_username", username);
                    try {
                        pending.put("two_factor_identifier", new JSONObject(answer)
                                .getJSONObject("two_factor_info").getString("two_factor_identifier"));
                    } catch (Exception ignored) {
                        // If the identifier cannot be read, nothing is saved and the raw message
                        // is returned. It still contains two_factor_required, so onPostExecute
                        // shows the code field anyway.
                        return answer;
                    }
                    sessions.save(username, pending);
                }
                return answer;
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // A null context means the fragment detached while the task ran, so the views are left
            // untouched.
            if (context == null) {
                return;
            }
            progress.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            if (error == null) {
                pendingUsername = null;
                AccountStore store = new AccountStore(context);
                // The account that is current before addAccount. The Settings branch restores it
                // with setCurrentUsername after adding.
                String current = store.getActiveUsername();
                store.addAccount(user.optString("id"), username, user.optString("full_name"));
                if (getArguments().getBoolean("FROM_SETTINGS")) {
                    // Added to the set from Settings: the current account stays (selecting another
                    // one in the spinner opens the dashboard), and Settings lists the new one.
                    store.setCurrentUsername(current);
                    ((ActivityMain) activity).listAccount(username);
                    // Returns to Settings and leaves the current account unchanged.
                    popBackStack();
                } else {
                    ((ActivityMain) activity).selectAccount(username);
                    openFragment(DashboardFragment.newInstance(null));
                }
            } else if (error.contains("two_factor_required")) {
                // Matches the answer text itself, so both the stored-identifier case and the
                // fallback message reach this branch.
                pendingUsername = username;
                codeInput.setVisibility(View.VISIBLE);
                AppUtils.showLightToast(getString(R.string.enter_two_factor_code), activity);
            } else if (pendingUsername != null && error.contains("sms_code_validation_code_invalid")) {
                // A wrong code is reported only while a two-factor login is pending.
                // pendingUsername stays set, so the user can retry the code.
                AppUtils.showLightToast(getString(R.string.wrong_two_factor_code), activity);
            } else if (ApiResponseHelper.isBadCredentials(error)) {
                AppUtils.showLightToast(getString(R.string.wrong_username_password), activity);
            } else {
                AppUtils.showLightToast(getString(R.string.error_in_instagram_connection), activity);
            }
        }
    }
}

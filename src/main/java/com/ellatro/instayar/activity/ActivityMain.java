/*
 * Hosts the app's main screen: a drawer with an account spinner, coin and gem counters in the
 * toolbar, and a content area whose fragments are swapped through replaceFragment. onCreate wires
 * views, listeners, the drawer menu and the account list, reads launch extras, creates
 * notification channels, then routes to the first screen, runs one-time setup and refreshes cached
 * server settings. The static isForeground flag is set in onStart and onResume and cleared in
 * onStop; delayed Handler tasks and network callbacks check it before touching the UI. Balances
 * live both in the counter text views and in SharedPrefs keys UP4 (coins) and UP5 (gems), and
 * fragments change them through public methods such as showBalances, subtractBalance, addCoins and
 * rewardBalances.
 */
package com.ellatro.instayar.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.gift.BroadcastGiftAndNews;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.helper.ApiResponseHelper;
import com.melledex.Views.AATextView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.adapter.AccountSpinnerAdapter;
import app.adapter.DrawerAdapter;
import app.api.ApiClient;
import app.api.UploadTask;
import app.callback.StatusListener;
import app.device.InstagramClient;
import app.dialog.WaitingDialog;
import app.error.IabHelper;
import app.error.IabResult;
import app.error.Inventory;
import app.error.Purchase;
import app.model.DrawerItem;
import app.model.Tag;
import app.storage.ActionReceiver;
import app.storage.SharedPrefs;
import app.ui.fragment.AccountFragment;
import app.ui.fragment.DashboardFragment;
import app.ui.fragment.FollowLikeFragment;
import app.ui.fragment.GeneralSettingsFragment;
import app.ui.fragment.HelpFragment;
import app.ui.fragment.LoginFragment;
import app.ui.fragment.NoAccountDashboardFragment;
import app.ui.fragment.NoInternetFragment;
import app.ui.fragment.NothingToDoFragment;
import app.ui.fragment.OrdersFragment;
import app.ui.fragment.PurchaseFragment;
import app.ui.fragment.SupportFragment;
import app.util.AppUtils;
import com.cybevik.download.instagram.DownloadFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionListener so the receivers created in onStart deliver their broadcasts to
 * onActionReceived.
 */
public class ActivityMain extends BaseActivity implements ActionReceiver.ActionListener {

    /**
     * Static, so it is shared by every instance; it is true from onStart until onStop and is read
     * by the delayed runnables and async callbacks below.
     */
    public static boolean isForeground = false;

    /**
     * The result depends only on a constant, so it is the same on every call; onCreate calls
     * initBilling only when it is true.
     */
    public static boolean isLicensed() {
        return String.valueOf(3007).startsWith("1");
    }

    DrawerLayout drawerLayout;
    AppBarLayout appBarLayout;
    AppCompatSpinner spinner;
    RecyclerView drawerRecycler;
    DrawerAdapter drawerAdapter;
    SpinnerAdapter spinnerAdapter;
    SharedPrefs prefs;
    ImageView drawerIcon;
    /**
     * Filled once by setupDrawerAdapter from drawerMenuData; the DrawerAdapter holds this same
     * list.
     */
    List<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * Holds the saved accounts followed by one trailing "new account" entry. The spinner adapter
     * wraps this list instance, so it must be changed in place (clear, add), never reassigned.
     */
    List<Tag> accounts = new ArrayList<>();
    Toolbar toolbar;
    LinearLayout coinsLayout;

    AATextView coinsText;
    AATextView gemsText;
    /**
     * Last value computed by getTitleBarHeight.
     */
    int titleBarHeight;
    private AccountStore accountStore;
    private BackHandler backHandler;
    /**
     * Taken from the NOTIFICATION_INTENT extra; routeInitialScreen treats "downgram" specially and
     * passes any other value to DashboardFragment.
     */
    private String notificationLink;
    /**
     * Only set when notificationLink is "downgram"; handed to DownloadFragment.
     */
    private String notificationUrl;

    /**
     * Counts spinner selection events since creation; the dashboard refetch in the selection
     * listener runs only from the second event onward.
     */
    private int selectionCount;

    // {title, icon, action passed to onDrawerItemClicked}
    int[][] drawerMenuData = new int[][]{
            {R.string.dashboard, R.drawable.ic_dashboard, 3},
            {R.string.get_free_gem_for_follower, R.drawable.ic_increase_follower, 6},
            {R.string.get_free_coin_for_like, R.drawable.ic_increase_like, 7},
            {R.string.orders_stat, R.drawable.ic_stats, 8},
            {R.string.help, R.drawable.ic_help, 1},
            {R.string.setting, R.drawable.ic_setting, 4},
            {R.string.call_support, R.drawable.ic_support, 0},
            {R.string.logout_instagram, R.drawable.ic_logout, 2},
    };

    /**
     * Must run before bindViews' users and loadAccounts, since the spinner setup and the listeners
     * rely on prefs, accountStore and spinnerAdapter. The adapter is built over the accounts list,
     * not over a copy.
     */
    private void initComponents() {
        prefs = new SharedPrefs(this);
        accountStore = new AccountStore(this);
        spinnerAdapter = new AccountSpinnerAdapter(accounts, this);
        loadingDialog = new WaitingDialog(this, this, "شکیبا باشید", "در حال بررسی نتیجه خرید", 1);
    }

    /**
     * readIntentExtras runs here, before routeInitialScreen in onCreate, so the notification link
     * is known when the first screen is chosen. Six notification channels are created. The
     * deep-link check is deferred by a second.
     */
    private void initAppState() {
        readIntentExtras(getIntent());
        BroadcastGiftAndNews.scheduleGiftAlarm(this);
        ApiResponseHelper.createNotificationChannel(this, "Default", NotificationManager.IMPORTANCE_DEFAULT, true);
        ApiResponseHelper.createNotificationChannel(this, "Gifts", NotificationManager.IMPORTANCE_DEFAULT, false);
        ApiResponseHelper.createNotificationChannel(this, "Automatic Activities", NotificationManager.IMPORTANCE_DEFAULT, false);
        ApiResponseHelper.createNotificationChannel(this, "Suggest", NotificationManager.IMPORTANCE_DEFAULT, true);
        ApiResponseHelper.createNotificationChannel(this, "Support", NotificationManager.IMPORTANCE_DEFAULT, true);
        ApiResponseHelper.createNotificationChannel(this, "Request Completed", NotificationManager.IMPORTANCE_DEFAULT, false);
        registerFcmToken();
        handleDeepLinkLater();
    }

    // notifies the spinner adapter at once, without blocking the main thread
    private void notifySpinnerAdapter() {
        ((AccountSpinnerAdapter) spinnerAdapter).notifyDataSetChanged();
    }

    /**
     * Called after request 1000 returns RESULT_OK. The drawer opens at once, and one second later
     * the spinner dropdown is opened by a simulated click, unless the activity stopped meanwhile.
     */
    private void openDrawerAndSpin() {
        drawerLayout.openDrawer(Gravity.START);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isForeground)
                    return;
                spinner.performClick();
            }
        }, 1000);
    }

    /**
     * Treats the host part of the launch intent's data URI as a purchase identifier and asks the
     * server for its state. The toast reports success only when status is true and
     * data.payment_state equals "ok" ignoring case; for example
     * {"status":true,"data":{"payment_state":"OK"}} succeeds. A false status or any other state
     * gives the failure toast, and a missing key or unparsable body throws JSONException and gives
     * the error toast.
     */
    private void handleDeepLink() {
        if (!isForeground)
            return;
        Uri data = getIntent().getData();
        if (data == null)
            return;
        String link = data.getHost();

        new UploadTask(new StatusListener() {
            @Override
            public void onStatus(int status) {
                // The dialog is shown only while in the foreground, so no dialog is attached to a
                // stopped activity.
                if (!isForeground)
                    return;
                loadingDialog.show();
            }

            @Override
            public void onResponse(int method, int type, String id, String username, String token, String response) {
                // Same foreground guard as onStatus; if the activity stopped, the dialog stays as
                // it was and no toast appears.
                if (!isForeground)
                    return;
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        if (jsonObject.getJSONObject("data").getString("payment_state").equalsIgnoreCase("ok"))
                            AppUtils.showLightLongToast("خرید شما با موفقیت انجام شد", ActivityMain.this);
                        else
                            AppUtils.showLightLongToast("خرید شما موفقیت آمیز نبود", ActivityMain.this);
                    } else
                        AppUtils.showLightLongToast("خرید شما موفقیت آمیز نبود", ActivityMain.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showLightLongToast("خطایی در پردازش خرید رخ داد، لطفا با پشتیبانی تماس بگیرید",
                            ActivityMain.this);
                }
            }
        }, new ApiClient(this).getPurchaseInfo(link), 2).execute();
    }

    /**
     * Waits 1000 ms before handleDeepLink, which itself returns early if the activity is no longer
     * in the foreground by then.
     */
    private void handleDeepLinkLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDeepLink();
            }
        }, 1000);
    }

    /**
     * The messaging token is stored under SP1 only on success; on failure the previously stored
     * value stays.
     */
    private void registerFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                prefs.putString("SP1", newToken);
            }
        });
    }

    /**
     * This method appends to accounts and never clears it, so callers that rebuild must clear the
     * list first. The IP2 value, stored through setUsername, is matched against the active username,
     * and its index becomes the initial selection (0 if nothing matches). Any exception, including
     * a missing key, ends the loop and is only printed, which leaves a partial list.
     */
    private void loadAccounts() {
        try {
            int curPosition = 0;
            JSONArray accountsArray = accountStore.loadAccounts();
            String activeAccount = accountStore.getActiveUsername();

            if (accountsArray != null) {
                for (int i = 0; i < accountsArray.length(); i++) {
                    JSONObject accountJson = accountsArray.getJSONObject(i);
                    Tag tag = new Tag();
                    tag.setId(accountJson.getString("IP1"));
                    tag.setLabel(accountJson.getString("IP3"));
                    tag.setUsername(accountJson.getString("IP2"));
                    accounts.add(tag);
                    if (tag.getUsername().equals(activeAccount))
                        curPosition = i;
                }
            }

            // Appended after the saved accounts so it is always the last item; the selection
            // listener identifies it by position accounts.size() - 1.
            addNewAccountItem();
            // The adapter is set again on each call, which is how a cleared-and-reloaded list
            // reaches the spinner.
            spinner.setAdapter(spinnerAdapter);

            // curPosition indexes the saved accounts, which come first in the list, so it also
            // points at the right spinner row.
            spinner.setSelection(curPosition);
            notifySpinnerAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every selection closes the drawer. With saved accounts, picking the last row opens
     * AccountFragment for adding an account; picking another row makes it current and either
     * refreshes an already started dashboard or opens one. When the list holds only the trailing
     * entry (size 1), a selection does nothing else. For example, with [a, b, new], position 2
     * opens AccountFragment and position 1 makes b current.
     */
    private void setupSpinnerListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionCount++;

                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                if (accounts.size() - 1 == position && accounts.size() > 1)
                    replaceFragment(AccountFragment.newInstance(ActivityMain.this, true, false));
                else if (accounts.size() > 1) {
                    accountStore.setCurrentUsername(accounts.get(position).getUsername());
                    if (DashboardFragment.started) {
                        Fragment dashboard = getSupportFragmentManager()
                                .findFragmentByTag(DashboardFragment.class.getName());
                        if (dashboard instanceof DashboardFragment) {
                            // Needs both a network connection and at least a second selection
                            // event, so the first event after startup does not trigger a refetch.
                            if (AppUtils.isNetworkConnected(ActivityMain.this)
                                    && selectionCount > 1) {
                                ((DashboardFragment) dashboard).fetchInstagramAccount();
                            }
                        }
                    } else
                        replaceFragment(DashboardFragment.newInstance(null));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The sentinel row: a Tag with only a display name and no id.
     */
    private void addNewAccountItem() {
        Tag newAcc = new Tag();
        newAcc.setUsername("حساب جدید");
        accounts.add(newAcc);
    }

    /**
     * Returns when offline, or when the last successful fetch stored in SSP4 is less than 48000 ms
     * old. For example SSP4 = 1000000 and now = 1030000 gives 1048000, which is later than now, so
     * no request is sent. On success login_type, delay and max_webview_retry go to SSP1, SSP2 and
     * SSP3, and the timestamp is written last.
     */
    private void fetchSettings() {
        if (!AppUtils.isNetworkConnected(this))
            return;

        long cache_duration = 48000L;
        if (prefs.getLong("SSP4", 0) + cache_duration > System.currentTimeMillis())
            return;

        new UploadTask(new StatusListener() {
            @Override
            public void onResponse(int method, int type, String id, String username, String result, String response) {
                // A null response leaves SSP4 unchanged, so the next call fetches again.
                if (response == null)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If a later key is missing, the keys already written stay and SSP4 is not
                    // updated, so the fetch repeats next time.
                    prefs.putString("SSP1", jsonObject.getString("login_type"));
                    prefs.putInt("SSP2", jsonObject.getInt("delay"));
                    prefs.putInt("SSP3", jsonObject.getInt("max_webview_retry"));
                    prefs.putLong("SSP4", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatus(int statusUpdate) {

            }
        }, new ApiClient(this).getPrimarySettings(), 1).execute();
    }

    /**
     * Registered by a fragment through setBackHandler; onBackPressed calls it while the dashboard
     * sheet is shown.
     */
    public interface BackHandler {
        void onBack();
    }

    private WaitingDialog loadingDialog;

    /**
     * The drawer icon only opens a closed drawer. The coins area opens the shop when either STP2
     * or STP1 is set, and STP2 takes precedence, so both set opens the gems tab.
     */
    void setupClickListeners() {
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.openDrawer(Gravity.START);
            }
        });

        coinsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1->gems
                // 0->coins
                if (prefs.getBoolean("STP2") || prefs.getBoolean("STP1"))
                    replaceFragment(PurchaseFragment.newInstance(prefs.getBoolean("STP2") ? 1 : 0));
                else
                    AppUtils.showLightLongToast(getString(R.string.shop_is_closed),
                            ActivityMain.this);
            }
        });
    }

    /**
     * A size of 1 means only the trailing "new account" entry is present. The clear is required
     * because loadAccounts appends.
     */
    public void reloadAccountsIfEmpty() {
        if (accounts.size() == 1) {
            accounts.clear();
            loadAccounts();
        }
    }

    /**
     * Runs three independent one-time steps, each guarded by its own stored flag or sentinel
     * value: default settings, the app bar height measurement, and topic subscriptions.
     */
    void firstRunSetup() {
        // for just once!!
        final SharedPrefs storage = new SharedPrefs(this);
        boolean isFirstRun = !storage.getBooleanOr("IS_SHOWN", false);
        // The defaults use the same keys fetchSettings writes (SSP1 to SSP3), so they apply until
        // the first successful fetch overwrites them.
        if (isFirstRun) {
            storage.putBoolean("AS.1", true);
            storage.putBoolean("AS.2", true);
            storage.putInt("SSP2", 1500);
            storage.putInt("SSP3", 3);
            storage.putString("SSP1", "webview");
            storage.putBoolean("IS_SHOWN", true);
            BroadcastGiftAndNews.scheduleSuggestAlarm(this);
        }

        // II.1 is measured only while it is still -1 (unset), and only after 2000 ms, once the
        // layout has real heights. The stored value is the app bar height minus
        // getTitleBarHeight(); for example, 168 and 63 store 105.
        if (storage.getInt("II.1", -1) == -1)
            // measured after a 2000 ms delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isForeground)
                        return;
                    storage.putInt("II.1", -getTitleBarHeight() + appBarLayout.getHeight());
                }
            }, 2000);

        // run once
        if (!storage.getBooleanOr("IS_SUBSCRIBED", false)) {
            // IS_SUBSCRIBED is written only when the third subscription succeeds; otherwise all
            // three topics are requested again on the next launch.
            FirebaseMessaging.getInstance().subscribeToTopic("not_active_follow");
            FirebaseMessaging.getInstance().subscribeToTopic("not_active_like");
            FirebaseMessaging.getInstance().subscribeToTopic("instayar")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            storage.putBoolean("IS_SUBSCRIBED", true);
                        }
                    });
        }
    }

    /**
     * Returns null until setInstagramClient has been called.
     */
    public InstagramClient getInstagramClient() {
        return this.instagramClient;
    }

    /**
     * Returns the content view's top minus the visible frame's top. For example, 210 and 63 give
     * 147. The result is also cached in the titleBarHeight field.
     */
    public int getTitleBarHeight() {
        Rect rect = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop =
                win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return this.titleBarHeight = contentViewTop - statusBarHeight;
    }


    public InstagramClient instagramClient;

    public void setInstagramClient(InstagramClient instagramClient) {
        this.instagramClient = instagramClient;
    }

    /**
     * Branches by request code: 1 with data stops here; 3 goes to the billing helper; 5 with
     * RESULT_OK navigates by the "link" extra; 1000 with RESULT_OK opens the drawer and the
     * account dropdown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1
                && data != null) {
            return;
        }


        // IabHelper
        if (requestCode == 3) {
            if (data == null)
                return;

            // The catch also covers the case where billing was never set up and iabHelper is null.
            try {
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
                    super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }



        if (requestCode == 5 && resultCode == RESULT_OK) {
            String link = data.getStringExtra("link");
            if (link == null)
                return;

            // A link value not listed here does nothing, the same as "just_close".
            switch (link) {
                case "purchase_gem":
                    replaceFragment(PurchaseFragment.newInstance(1));
                    break;
                case "purchase_coin":
                    replaceFragment(PurchaseFragment.newInstance(0));
                    break;
                case "follow_others":
                    // The arguments 2 and 3 are the same ones drawer actions 6 and 7 pass for
                    // following and liking.
                    replaceFragment(FollowLikeFragment.newInstance(2));
                    break;
                case "like_others":
                    replaceFragment(FollowLikeFragment.newInstance(3));
                    break;

                case "just_close":
                    break;
            }

        } else if (requestCode == 1000 && resultCode == RESULT_OK)
            openDrawerAndSpin();
    }

    /**
     * On the no-internet screen the first back press shows a hint and increments this, and any
     * later press finishes the activity.
     */
    private int exitPressCount = 0;

    /**
     * The checks run in priority order: drawer, shown dashboard sheet, NothingToDo screen, root
     * screens that finish, the no-internet double press, back stack, then default.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();

        // handle back press
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else if (DashboardFragment.started && DashboardFragment.sheetShown) {
            // setBackHandler must have been called before the sheet can be shown, or this line
            // throws.
            backHandler.onBack();
        } else if (NothingToDoFragment.visible) {
            // Back on the NothingToDo screen returns to the dashboard instead of exiting.
            replaceFragment(DashboardFragment.newInstance(null));
        } else if (DashboardFragment.started || NoAccountDashboardFragment.visible || LoginFragment.resumed)
            finish();
        else if (DownloadFragment.resumed && fragmentCount == 1)
            finish();
        else if (NoInternetFragment.visible) {
            if (exitPressCount == 0) {
                AppUtils.showLightToast(getString(R.string.press_again_to_exit), this);
                exitPressCount++;
            } else if (exitPressCount > 0) {
                finish();
            }
        } else if (fragmentCount > 0) {
            fragmentManager.popBackStack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle inst) {
        // Order matters: views must be bound before listeners and the spinner are set up, intent
        // extras must be read (in initAppState) before routeInitialScreen, and the counters stay
        // hidden until showBalances makes them visible.
        super.onCreate(inst);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); // for vector drawable support
        // Forces right-to-left layout for the whole window, independent of device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_main_drawer);
        initComponents();
        bindViews();
        setupClickListeners();
        setupSpinnerListener();
        setupDrawerAdapter();
        loadAccounts();
        initAppState();
        setCoinsVisible(false);
        routeInitialScreen();
        firstRunSetup();
        fetchSettings();

        if (isLicensed())
            initBilling();
    }

    @Override
    protected void onDestroy() {
        // The helper is disposed and nulled so no later callback uses a released helper.
        super.onDestroy();
        try {
            if (iabHelper != null)
                iabHelper.dispose();
            iabHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        // Only the stored notification fields change; no screen is re-routed here, and
        // handleDeepLink still reads getIntent(), which this method does not replace.
        super.onNewIntent(i);
        readIntentExtras(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onStart() {
        // Receivers are created only when null, so repeated onStart calls without onStop do not
        // create duplicates; onStop unregisters and nulls them.
        super.onStart();
        isForeground = true;

        try {
            if (giftReceiver == null)
                giftReceiver = new ActionReceiver(this, this, "ACTION_GIFT_RECEIVED");

            if (b2Receiver == null)
                b2Receiver = new ActionReceiver(this, this, "B2");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
        // Each receiver is unregistered in its own try, so a failure on the first does not skip
        // the second.
        try {
            if (giftReceiver != null) {
                giftReceiver.unregisterReceiver();
                giftReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (b2Receiver != null) {
                b2Receiver.unregisterReceiver();
                b2Receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the action bar when present and keeps the drawer closed; unlockDrawer reverses both.
     */
    public void lockDrawer() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Alive only between onStart and onStop.
     */
    ActionReceiver giftReceiver, b2Receiver;

    /**
     * for purchase!
     */

    IabHelper iabHelper;
    boolean billingReady;
    Inventory inventory;

    /**
     * Creates the billing helper and starts its setup. When setup finishes, billingReady becomes
     * true and owned purchases are consumed through consumeAsync, whose result is reported.
     */
    void initBilling() {
        try {
            String publicKey = "BILLING_PUBLIC_KEY_PLACEHOLDER";
            iabHelper = new IabHelper(this, publicKey);
            IabHelper.QueryListener queryListener = new IabHelper.QueryListener() {
                @Override
                public void onQueryFinished(IabResult result, Inventory inv) {
                    if (!result.isSuccess())
                        return;
                    inventory = inv;
                }
            };

            final IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
                @Override
                public void onConsumeFinished(IabResult result, Purchase purchase) {
                    result.report();
                }
            };


            iabHelper.startSetup(new IabHelper.SetupListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    result.isSuccess();
                    billingReady = true;
                    iabHelper.consumeAsync(consumeListener);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. The toolbar title is cleared before it becomes the support
     * action bar, and the drawer list uses a vertical layout manager with fixed size.
     */
    void bindViews() {
        spinner = findViewById(R.id.spinner);
        coinsLayout = findViewById(R.id.ll_coins);

        coinsText = findViewById(R.id.tv_coins);
        gemsText = findViewById(R.id.tv_gems);

        drawerIcon = findViewById(R.id.iv_drawer);
        appBarLayout = findViewById(R.id.appbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        drawerRecycler = findViewById(R.id.rv_drawer);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(drawerRecycler.getContext(), LinearLayoutManager.VERTICAL, false);
        drawerRecycler.setHasFixedSize(true);
        drawerRecycler.setLayoutManager(mLayoutManager);
    }

    /**
     * Removes the active account. If none remain, NoAccountDashboardFragment is shown; otherwise
     * the first remaining account's IP2 becomes active and the spinner is rebuilt. A JSON error
     * wipes prefs through clear and returns to login.
     */
    public void logout() {
        AccountStore store = new AccountStore(this);
        String active = store.getActiveUsername();
        // The active account is removed before the list is reloaded, so index 0 below is a
        // different account.
        store.removeAccount(active);
        try {
            JSONArray accounts = store.loadAccounts();

            if (accounts.length() == 0)
                replaceFragment(NoAccountDashboardFragment.newInstance());
            else {
                JSONObject account = accounts.getJSONObject(0);
                String otherAccount = account.getString("IP2");
                store.setCurrentUsername(otherAccount);
                // selectAccount rebuilds the spinner list from the store and selects this account.
                selectAccount(otherAccount);
            }

        } catch (JSONException e) {
            Log.e("instayarrrr", "logout: " + e);
            e.printStackTrace();

            // Unrecognized Error occurred
            prefs.clear();
            replaceFragment(LoginFragment.newInstance());
        }
    }

    /**
     * Items are built from drawerMenuData only while the list is empty, so repeated calls do not
     * duplicate entries. For example, the row {help, ic_help, 1} becomes an item whose action 1
     * opens HelpFragment in onDrawerItemClicked.
     */
    public void setupDrawerAdapter() {
        drawerAdapter = new DrawerAdapter(this, drawerItems);
        drawerRecycler.setAdapter(drawerAdapter);

        if (drawerItems.size() == 0) {
            for (int[] row : drawerMenuData) {
                DrawerItem item = new DrawerItem();
                item.setIcon(row[1]);
                item.setTitle(getString(row[0]));
                item.setAction(row[2]);
                drawerItems.add(item);
            }
        }
        drawerAdapter.refresh();

    }

    /**
     * Priority: a downgram notification opens downloads with the drawer locked; then login when
     * both UP1 and UP2 are absent; then NoAccountDashboardFragment when nothing is pending;
     * otherwise DashboardFragment, which receives notificationLink.
     */
    void routeInitialScreen() {
        String up1 = prefs.getStringOr("UP1", null);
        String up2 = prefs.getStringOr("UP2", null);

        // Counts the entries stored under UP3; see getPendingCount.
        int pendingRequestsCount = getPendingCount();

        // The comparison ignores case, matching readIntentExtras, which stores notificationUrl
        // only for this value.
        if (notificationLink != null && notificationLink.equalsIgnoreCase("downgram")) {
            lockDrawer();
            replaceFragment(DownloadFragment.newInstance(true, notificationUrl));
        } else if (up1 == null && up2 == null)
            replaceFragment(LoginFragment.newInstance());
        else if (pendingRequestsCount == 0)
            replaceFragment(NoAccountDashboardFragment.newInstance());
        else {
            replaceFragment(DashboardFragment.newInstance(notificationLink));
        }
    }

    /**
     * Reverses lockDrawer: shows the action bar and lets the drawer open again.
     */
    public void unlockDrawer() {
        getSupportActionBar().show();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * API 22 and later clear cookies through removeAllCookies and flush; older versions clear all
     * and session cookies between CookieSyncManager startSync and sync.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * The values are stored as plain integer text, which animateCount, rewardBalances and
     * spendBalance later parse back with Integer.parseInt.
     */
    public void showBalances(int coins, int gems) {
        coinsText.setText(String.valueOf(coins));
        gemsText.setText(String.valueOf(gems));
        coinsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without extras nothing changes. notificationUrl is read only for a "downgram" link; for
     * other links it keeps its previous value.
     */
    void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        if (extras.containsKey("NOTIFICATION_INTENT")) {
            notificationLink = extras.getString("NOTIFICATION_INTENT");
            if ("downgram".equalsIgnoreCase(notificationLink)) {
                notificationUrl = extras.getString("url");
            }
        }
    }

    /**
     * The action codes come from the third column of drawerMenuData. Codes 3 and 5 both open the
     * dashboard, 6 and 7 need a network connection, and the drawer is closed after every code,
     * unknown ones included.
     */
    public void onDrawerItemClicked(int action) {
        switch (action) {
            case 0:
                replaceFragment(SupportFragment.newInstance());
                break;
            case 1:
                replaceFragment(HelpFragment.newInstance());
                break;
            case 2:
                logout();
                break;
            case 3:
                replaceFragment(DashboardFragment.newInstance(null));
                break;
            case 4:
                replaceFragment(GeneralSettingsFragment.newInstance());
                break;
            case 5:
                replaceFragment(DashboardFragment.newInstance(null));
                break;
            case 6:
                if (AppUtils.isNetworkConnected(this))
                    replaceFragment(FollowLikeFragment.newInstance(2));
                else
                    AppUtils.showLightToast(getString(R.string.not_internet_not_connected), this);
                break;
            case 7:
                if (AppUtils.isNetworkConnected(this))
                    replaceFragment(FollowLikeFragment.newInstance(3));
                else
                    AppUtils.showLightToast(getString(R.string.not_internet_not_connected), this);
                break;
            case 8:
                replaceFragment(OrdersFragment.newInstance());
                break;
            default:
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setCoinsVisible(boolean visible) {
        if (visible)
            coinsLayout.setVisibility(View.VISIBLE);
        else coinsLayout.setVisibility(View.GONE);
    }

    /**
     * UP3 holds a JSON array; its length is the count. For example "[{},{}]" gives 2. An absent
     * key gives 0, and unparsable text is caught and also gives 0.
     */
    private int getPendingCount() {
        String json = prefs.getStringOr("UP3", null);

        try {
            JSONArray array = new JSONArray();
            if (json != null)
                array = new JSONArray(prefs.getString("UP3"));
            return array.length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Lists an account added outside the spinner before the "new account" entry, keeping the
     * selection, so no selection event opens the dashboard.
     */
    public void listAccount(String uname) {
        Tag tag = new Tag();
        tag.setUsername(uname);
        // Inserting at size - 1 keeps the "new account" entry last: [a, new] becomes [a, uname,
        // new]. The list must hold at least the trailing entry, or the index is -1 and add throws.
        accounts.add(accounts.size() - 1, tag);
        ((AccountSpinnerAdapter) spinnerAdapter).notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from the store, then selects the first row whose username matches. With no
     * match, the selection chosen by loadAccounts stays.
     */
    public void selectAccount(String uname) {
        accounts.clear();
        loadAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            Tag tag = accounts.get(i);
            if (tag.getUsername().equals(uname)) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * Adds value to the number shown, not to any stored balance. Text that is not an integer is
     * caught, leaving the text unchanged and unanimated.
     */
    void animateCount(AATextView view, int value) {
        try {
            int currentCount = Integer.parseInt(view.getText().toString());
            currentCount += value;
            view.setText(String.valueOf(currentCount));
            YoYo.with(Techniques.Landing)
                    .duration(1000)
                    .playOn(view);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * New totals are stored at once from the displayed text plus the reward, while the text
     * catches up 1100 ms later through animateCount. For example, gem text "10" and gems 5 store
     * UP5 = 15 now and show 15 after the delay.
     */
    public void rewardBalances(final int gems, final int coins) {
        SharedPrefs prefs = new SharedPrefs(this);
        prefs.putInt("UP5", Integer.parseInt(gemsText.getText().toString()) + gems);
        prefs.putInt("UP4", Integer.parseInt(coinsText.getText().toString()) + coins);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isForeground)
                    return;

                // This branching amounts to animating each positive amount on its own; zero or
                // negative amounts leave their text unchanged.
                if (gems > 0 && coins > 0) {

                    animateCount(gemsText, gems);
                    animateCount(coinsText, coins);
                } else {
                    if (gems > 0)
                        animateCount(gemsText, gems);
                    else if (coins > 0)
                        animateCount(coinsText, coins);
                }
            }
        }, 1100);
    }


    /* type: 1>gem, 2> coin */
    public void subtractBalance(int type, int howMuch) {
        // Any type other than 1 or 2 is ignored.
        switch (type) {
            case 1:
                spendBalance(gemsText, "UP5", howMuch);
                break;
            case 2:
                spendBalance(coinsText, "UP4", howMuch);
                break;
            default:
                break;
        }
    }

    /**
     * Subtracts from the displayed number, shows the result, and stores the same value under
     * prefKey. For example, text "40" and 15 give 25 on screen and in prefs. Non-integer text
     * throws NumberFormatException to the caller, since nothing here catches it.
     */
    void spendBalance(AATextView view, String prefKey, int howMuchLess) {
        SharedPrefs prefs = new SharedPrefs(this);
        int currentCount = Integer.parseInt(view.getText().toString());
        int result = currentCount - howMuchLess;
        view.setText(String.valueOf(result));
        prefs.putInt(prefKey, result);

        YoYo.with(Techniques.Shake)
                .duration(600).playOn(view);
    }

    /**
     * The base is the stored UP4 (0 if absent), not the displayed text. With realIn false the sum
     * is only shown: UP4 = 100 and amount 20 shows 120 while UP4 stays 100.
     */
    public void addCoins(int amount, boolean realIn) {
        int before = prefs.getIntOrZero("UP4");
        if (realIn)
            prefs.putInt("UP4", before + amount);
        coinsText.setText(String.valueOf(before + amount));
        YoYo.with(Techniques.Landing)
                .duration(500).playOn(coinsText);
    }

    /**
     * Same as addCoins, for gems under UP5.
     */
    public void addGems(int amount, boolean realIn) {
        int before = prefs.getIntOrZero("UP5");
        if (realIn)
            prefs.putInt("UP5", before + amount);
        gemsText.setText(String.valueOf(before + amount));
        YoYo.with(Techniques.Landing)
                .duration(500).playOn(gemsText);
    }

    /**
     * Only the gift action is handled; other actions, such as B2 from the second receiver, fall
     * through with no effect.
     */
    @Override
    public void onActionReceived(Context ctx, Intent intent, String action) {
        switch (action) {
            case "ACTION_GIFT_RECEIVED":
                // -1 is the default when an extra is absent; rewardBalances animates only positive
                // amounts.
                rewardBalances(intent.getIntExtra("gem", -1), intent.getIntExtra("coin", -1));
                break;
        }
    }
}

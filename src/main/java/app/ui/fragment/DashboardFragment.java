/*
 * Runs the main dashboard screen: it loads the account's server data, shows follower and post
 * details for the active account, and lets the user place follower or like orders from a bottom
 * sheet. On view creation it binds views, builds dialogs and stores, then either starts a
 * dashboard upload (task 3) or, when offline, shows the offline overlay and cached posts. Server
 * replies arrive in onResponse, which routes by task id: 3 for the dashboard, 5 and 6 for follower
 * and like orders, and 7 for a token refresh that resends the pending order. The bottom sheet, the
 * requesting flag and needsPurchase together decide whether an order may be sent. The static
 * started flag lets delayed and asynchronous callbacks drop their work once the fragment has
 * stopped.
 */
package app.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityDialog;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.helper.ActionLimits;
import com.ellatro.instayar.helper.ItemOffsetDecoration;
import com.ellatro.instayar.helper.MessageFactory;
import com.ellatro.instayar.helper.SpacingItemDecoration;
import com.ellatro.instayar.helper.account.AccountSyncTask;
import com.ellatro.instayar.helper.account.SavedListLoader;
import com.ellatro.instayar.service.ServiceJoker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.cybevik.download.instagram.DownloadFragment;

import app.adapter.PostInfoAdapter;
import app.adapter.ToolsAdapter;
import app.api.ApiClient;
import app.api.UploadTask;
import app.callback.CheckoutListener;
import app.callback.StatusListener;
import app.device.InstagramClient;
import app.dialog.ConfirmDialog;
import app.model.MediaItem;
import app.model.Order;
import app.model.Plan;
import app.storage.ActionReceiver;
import app.storage.SharedPrefs;
import app.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment implements ActionReceiver.ActionListener, StatusListener, ActivityMain.BackHandler, ConfirmDialog.ConfirmDialogListener {
    /**
     * Set true in onStart and false in onStop. Delayed runnables and account-sync callbacks check
     * it so they don't touch views after the fragment has stopped.
     */
    public static boolean started;
    /**
     * Kept in step with the bottom sheet by the state callback in bindViews: false when the sheet
     * is hidden, true in any other state.
     */
    public static boolean sheetShown;
    private ImageView    increaseButton;
    private ImageView    decreaseButton;
    private EditText     requestCountInput;
    private TextView     increaseFollowerButton;
    private TextView     confirmRequestButton;
    private TextView     requestTitle;
    private TextView     purchaseButton;
    private TextView     freeButton;
    private TextView     needMoreText;
    private TextView     noInternetText;
    private TextView     followerCountText;
    private ProgressBar  loadingProgress;
    private ProgressBar  progressBar;
    private ImageView    noInternetIcon;
    private CircleImageView profileImage;
    private CircleImageView sheetProfileImage;
    private RecyclerView toolsList;
    private RecyclerView postsList;
    private ToolsAdapter toolsAdapter;
    private PostInfoAdapter postsAdapter;
    private ConstraintLayout notEnoughLayout;
    private ConstraintLayout rootLayout;
    private BottomSheetBehavior  bottomSheet;
    private View    dimView;
    private View    noInternetView;
    /**
     * Mirrors the last setRequestButtonDisabled argument. While true, submitRequest refuses to send
     * unless it is a token retry.
     */
    private boolean needsPurchase  = false;
    /**
     * True from onStatus(5 or 6) until setRequesting(false). While true, the count cannot be
     * edited and a second submit is refused unless it is a token retry.
     */
    private boolean isRequesting   = false;
    /**
     * Set by updateInternetState when no network is found. No line here sets it back to false, so
     * once set it lets every later connectivity broadcast retry the dashboard load until the data
     * has loaded.
     */
    private boolean wasOffline     = false;
    /**
     * Becomes true only at the end of a successful dashboard reply. Until then loadData fetches
     * again, and connectivity broadcasts may retry.
     */
    private boolean dataLoaded     = false;
    /**
     * Dialog items collected while a dashboard reply is parsed, in the order applyNotifications
     * runs its parsers. They are handed to ActivityDialog as one batch.
     */
    private ArrayList<MediaItem> pendingDialogs = new ArrayList<>();
    /**
     * 5 means a follower order and 6 means a like order. The text watcher, the shop and free
     * buttons and submitRequest all branch on it.
     */
    private int requestType;
    /**
     * Post chosen for a like order. It is null for a follower order, and submitRequest only reads
     * it when requestType is 6.
     */
    private Order selectedPost;
    private ActionReceiver connectivityReceiver;
    /**
     * Broadcast action the connectivity receiver listens for. Each broadcast calls
     * onActionReceived.
     */
    private String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * Each row holds a tool position, a title string resource and an icon resource. The position
     * is the value later passed to onToolClicked.
     */
    private int[][] toolItems  = new int[][] {
            {1, R.string.dashboard_unfolloyab, R.drawable.ic_unfollowyab_g},
            {2, R.string.dashboard_hd,         R.drawable.ic_hd_profile_g},
            {5, R.string.instadownload,        R.drawable.ic_downgram}
    };
    /**
     * Built from toolItems only while empty. A recreated view on the same fragment instance reuses
     * the list instead of adding the rows again.
     */
    private List<Plan>   tools = new ArrayList<>();
    private List<Order>  posts = new ArrayList<>();
    /**
     * Index into posts of the post being ordered, or -1 for a follower order. showReward uses it
     * to mark that post.
     */
    private int     selectedPosition = -1;
    /**
     * Set by the text watcher when the typed count costs more than the wallet holds. submitRequest
     * refuses to send while it is true.
     */
    private boolean isOutOfWallet    = false;
    private MessageFactory    messageFactory;
    private AccountStore      accountStore;
    private SharedPrefs       settingsStore;
    private ActionLimits      walletStore;
    private ConfirmDialog  authErrorDialog;
    private ConfirmDialog  connectionErrorDialog;
    private ConfirmDialog  privateAccountDialog;

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflates the layout with attachToRoot false because the fragment framework attaches the
        // returned view to the container itself.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before anything else so that callbacks queued in onViewCreated, such as the delayed
        // peek-height runnable, see the fragment as running.
        started = true;
        if (bottomSheet != null) {
            // Starts the fragment with the sheet hidden on each start, so a sheet left open before
            // a stop is not shown again.
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // A new receiver is created on each start and released in onStop. The null check keeps a
        // second start from registering a second one.
        if (connectivityReceiver == null && context != null) {
            connectivityReceiver = new ActionReceiver(this, context, connectivityAction);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (connectivityReceiver != null) {
            // Unregistered and cleared here so the next onStart registers a fresh receiver and no
            // broadcast reaches a stopped fragment.
            connectivityReceiver.unregisterReceiver();
            connectivityReceiver = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. bindViews creates bottomSheet and the views, initDialogs creates the
        // stores that loadData and the listeners read, and setupPosts builds postsAdapter before
        // loadData calls notifyDataSetChanged on it.
        bindViews(view);
        initDialogs();
        setupBottomSheet();
        setupTools();
        setClickListeners();
        setupPosts();
        loadData();
        updateInternetState();
        unlockDrawer();
    }

    /**
     * The optional action is kept in the arguments. runActionAfterLoad reads it after each
     * successful dashboard reply to open a follow-up screen.
     */
    public static DashboardFragment newInstance(String actionAfterLoad) {
        Bundle args = new Bundle();
        if (actionAfterLoad != null) {
            args.putString("actionAfterLoad", actionAfterLoad);
        }
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the coin and gem balances, stores the login data and the raw account list, then copies
     * each server account's "position" into the matching local account. A server "ipk" matches a
     * local "IP1". Any missing field throws JSONException, and handleDashboardResponse turns that
     * into the connection-error dialog.
     */
    private void applyUserInfo(JSONObject data) throws JSONException {
        ((ActivityMain) activity).showBalances(data.getInt("coin"), data.getInt("gem"));
        settingsStore.putInt("UP5",   data.getInt("gem"));
        settingsStore.putInt("UP4",  data.getInt("coin"));
        settingsStore.putString("UP1",   data.getString("login_token"));
        settingsStore.putString("UP9", data.getString("mobile_number"));
        settingsStore.putString("UP8", data.getString("instagram_accounts"));
        // Nested scan: each server account is compared with every local account. A server account
        // with no local match changes nothing, and several local entries with the same "IP1" all
        // get the position.
        JSONArray accountsJson = accountStore.loadAccounts();
        JSONArray igAccounts   = new JSONArray(data.getString("instagram_accounts"));
        for (int i = 0; i < igAccounts.length(); i++) {
            JSONObject igAcc = igAccounts.getJSONObject(i);
            for (int j = 0; j < accountsJson.length(); j++) {
                JSONObject acc = accountsJson.getJSONObject(j);
                if (igAcc.getString("ipk").equals(acc.getString("IP1"))) {
                    accountsJson.getJSONObject(j).put("IP10", igAcc.getInt("position"));
                }
            }
        }
        // Writes the whole merged array back in one call, so the positions are saved together with
        // the rest of the account data.
        accountStore.saveAccountsJson(accountsJson.toString());
    }

    private void applyNotifications(JSONObject data) throws JSONException {
        // The order of these calls sets the order of the dialogs in pendingDialogs: gem notice,
        // gift, updates, promotion message, then special offer.
        parseGemOffers(data);
        parseGift(data);
        parseUpdates(data, "bazaar");
        parseMessages(data);
        checkSpecialOffer(data);
        // ActivityDialog is only started when at least one parser added an item. A reply with
        // nothing to show opens no dialog.
        if (pendingDialogs.size() > 0) {
            ActivityDialog.show(activity, pendingDialogs);
        }
    }

    private void setupBottomSheet() {
        // Delayed by 2000 ms so the layouts have been measured before their heights are read. The
        // started and context check drops the runnable if the fragment stopped in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started && context != null) {
                    // The peek height is the root height minus 80% of the not-enough panel,
                    // truncated to int. For example, a root of 1000 px and a panel of 300 px give
                    // 1000 − 240 = 760 px.
                    int height = (int) (rootLayout.getHeight() - notEnoughLayout.getHeight() * 0.8);
                    bottomSheet.setPeekHeight(height);
                }
            }
        }, 2000L);
        // Runs at once, before the delayed runnable, so the sheet starts hidden whatever the peek
        // height later becomes.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void animateHint() {
        // Fades the button from fully visible to invisible over 500 ms, starting 2000 ms after the
        // call.
        AlphaAnimation fadeAnim = new AlphaAnimation(1.0F, 0.0F);
        fadeAnim.setDuration(500);
        fadeAnim.setStartOffset(2000);
        // One repeat in REVERSE mode plays the fade backwards, so the button fades out and then
        // back in and ends fully visible.
        fadeAnim.setRepeatCount(1);
        fadeAnim.setRepeatMode(Animation.REVERSE);
        increaseFollowerButton.startAnimation(fadeAnim);
    }

    private void showAuthError() {
        // Builds a one-off dialog with its own listener. Only the primary button gets an action
        // here, so the second button has no click listener from this code.
        new ConfirmDialog(
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onButtonsReady(View primaryButton, View cancelButton, int dialogType) {
                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the four stored login keys before finishing the
                                // activity, so the next launch finds no saved login.
                                settingsStore.remove("UP3");
                                settingsStore.remove("UP9");
                                settingsStore.remove("UP1");
                                settingsStore.remove("UP2");
                                activity.finish();
                            }
                        });
                    }
                },
                context,
                activity,
                "خطا در اعتبارسنجی",
                "خطایی در اعتبارسنجی حساب شما رخ\u200cداد، لطفا دوباره وارد برنامه شوید",
                "ورود دوباره",
                "خروج از برنامه",
                1,
                false).show();
    }

    private void showConnectionError() {
        // Shown when the dashboard reply fails or cannot be parsed. The only action is finishing
        // the activity, and the second button label is empty.
        new ConfirmDialog(
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onButtonsReady(View primaryButton, View cancelButton, int dialogType) {
                        primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                    }
                },
                context,
                activity,
                "خطا در ارتباط با سرور",
                "اطلاعات سرور به خوبی دریافت نشد، لطفا لحظاتی بعد دوباره تلاش کنید",
                "خروج از برنامه",
                "",
                1,
                false).show();
    }

    private void setupPosts() {
        // Three-column grid over the posts list. The list object passed to PostInfoAdapter is the
        // one updatePosts and loadCachedPosts later change in place.
        postsList.setHasFixedSize(true);
        postsList.setLayoutManager(new GridLayoutManager(context, 3));
        postsList.addItemDecoration(new ItemOffsetDecoration(postsList.getContext(), R.dimen.item_offset));
        postsAdapter = new PostInfoAdapter(context, posts, this);
        postsList.setAdapter(postsAdapter);
    }

    private void initDialogs() {
        // The settings store is created first because several of the dialogs below and most later
        // steps read or write it.
        settingsStore = new SharedPrefs(context);
        // Type 1 dialog. onButtonsReady gives its primary button logout and its second button
        // finishing the activity. It is shown when an order reply reports an authentication
        // failure.
        authErrorDialog = new ConfirmDialog(
                this,
                context,
                activity,
                "خطای احراز هویت",
                "شوربختانه خطایی در احراز هویت کاربری شما پیش آمده و می\u200cبایست دوباره وارد نرم افزار شوید",
                "ورود دوباره",
                "خروج از برنامه",
                1,
                false);
        // Type 2 dialog. Its retry button runs fetchInstagramAccount again. It is opened when the
        // account sync reports error -1.
        connectionErrorDialog = new ConfirmDialog(
                this,
                context,
                activity,
                "خطای ارتباط",
                "شوربختانه خطایی در ارتباط با سرور پیش آمده\u200cاست، لطفا دوباره تلاش کنید",
                "تلاش دوباره",
                "خروج از برنامه",
                2,
                false);
        // Type 3 dialog with a single OK button that only dismisses it. submitRequest shows it for
        // like orders on a private account.
        privateAccountDialog = new ConfirmDialog(
                this,
                context,
                activity,
                "حساب Private",
                "برای حساب\u200cهای Private نمی توان درخواست افزایش لایک داد، لطفا حساب خود را به حالت عمومی تغییر داده و دوباره تلاش کنید",
                getString(R.string.ok),
                "",
                3,
                false);
        messageFactory = new MessageFactory(context);
        accountStore   = new AccountStore(context);
        walletStore    = new ActionLimits(context);
        ((ActivityMain) activity).setBackHandler(this);
    }

    private void startBackgroundService() {
        if (activity == null) {
            return;
        }
        // Zero here means no time has been stored under "luc". In that case the service starts
        // even without checking the network.
        long lastLoginTime = settingsStore.getLong("luc", 0L);
        // With a stored time T, the service starts only once the current time is past T +
        // 8,640,000 ms and a network connection is present.
        if (lastLoginTime == 0L || (lastLoginTime + 8640000L < System.currentTimeMillis()
                && AppUtils.isNetworkConnected(activity))) {
            ServiceJoker.start(activity);
        }
    }

    public void fetchInstagramAccount() {
        // Syncs the active account in the background. The loading overlay is shown on start and
        // hidden when the sync ends. Each callback first checks context and started, so results
        // that arrive after a stop are dropped.
        new AccountSyncTask(
                accountStore,
                activity.getCacheDir(),
                new CheckoutListener() {
                    @Override
                    public void onCheckoutStart() {
                        if (context != null && started) {
                            setLoading(true);
                        }
                    }

                    @Override
                    public void onCheckoutDone(InstagramClient instagramClient, String username, String avatarUrl, String avatarUrlHd, List<Order> posts, int followerCount, boolean isPrivate) {
                        if (context != null && started) {
                            accountStore.setFollowerCount(username, String.valueOf(followerCount));
                            // A fresh avatar URL is stored and shown. Without one, the profile
                            // image falls back to the URL stored earlier for the active account.
                            if (avatarUrl != null) {
                                accountStore.setProfileImage(username, avatarUrl);
                                Picasso.get().load(avatarUrl).into(profileImage);
                            } else {
                                Picasso.get().load(accountStore.getProfileImage(accountStore.getActiveUsername())).into(profileImage);
                            }
                            if (avatarUrlHd != null) {
                                accountStore.setAltProfileImage(username, avatarUrlHd);
                            }
                            // The private flag saved here is what submitRequest later reads to
                            // decide whether to show the private-account dialog.
                            accountStore.setPrivate(username, isPrivate);
                            animateCount(followerCount, followerCountText);
                            setInstagramClient(instagramClient);
                            updatePosts(posts);
                            // The overlay is hidden only after the count animation, the client and
                            // the post list have been set.
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onCheckoutStep(int error) {
                        if (context != null && started) {
                            setLoading(false);
                            // -1 opens the retryable connection dialog. -2 shows a toast and
                            // logs out. Any other code only hides the loading overlay.
                            if (error == -1) {
                                connectionErrorDialog.show();
                            } else if (error == -2) {
                                AppUtils.showLightLongToast(getString(R.string.error_login_instagram), activity);
                                logout();
                            }
                        }
                    }
                }).execute();
    }

    private void setupTools() {
        // The rows are built only on the first call. A recreated view on the same instance keeps
        // the existing Plan objects and just attaches them to the new list view.
        if (tools.size() == 0) {
            for (int[] item : toolItems) {
                Plan plan = new Plan();
                plan.setPosition(item[0]);
                plan.setTitle(getString(item[1]));
                plan.setIcon(item[2]);
                tools.add(plan);
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        toolsList.setHasFixedSize(true);
        toolsList.addItemDecoration(new SpacingItemDecoration(20));
        toolsList.setLayoutManager(layoutManager);
        toolsAdapter = new ToolsAdapter(this, tools);
        toolsList.setAdapter(toolsAdapter);
        toolsAdapter.notifyDataSetChanged();
    }

    private void setClickListeners() {
        // Tapping the dim background outside the sheet hides the sheet through hideSheet, which
        // first makes it hideable again.
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSheet();
            }
        });
        increaseFollowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context)) {
                    showRequestPanel(5, null, -1);
                } else {
                    AppUtils.showLightLongToast(getString(R.string.internet_not_connected), activity);
                }
            }
        });
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views underneath while offline or loading.
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        // Opens the follower panel with no network check, unlike the increase button above. The
        // network is checked later, at submit.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRequestPanel(5, null, -1);
            }
        });
        confirmRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest(false);
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustRequestCount(false);
            }
        });
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustRequestCount(true);
            }
        });
        // Runs on every change to the count field, including the setText calls from
        // showRequestPanel and adjustRequestCount, so the title, the sheet state and the wallet
        // check always follow the current number.
        requestCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only types 5 and 6 are handled. Any other requestType leaves the title, sheet
                // and flags as they were.
                if (requestType == 5) {
                    if (s.length() == 0 || s.toString().equals("0")) {
                        requestTitle.setText(R.string.define_follow_count);
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        setRequestButtonDisabled(true);
                        return;
                    }
                    // Past the empty and "0" checks the text holds only the typed number, which is
                    // parsed directly as an int.
                    int requestCount = Integer.parseInt(s.toString());
                    requestTitle.setText(getString(R.string.incrase_follower_request, requestCount));
                    // Cost is getFollowerCost() per follower. For example, a cost of 3 and a
                    // count of 50 need 150; with getGems() at 100, the missing amount
                    // shown is 50.
                    if (walletStore.getGems() < walletStore.getFollowerCost() * requestCount) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        setRequestButtonDisabled(true);
                        needMoreText.setText(getString(R.string.need_more_gem,
                                (walletStore.getFollowerCost() * requestCount) - walletStore.getGems()));
                        freeButton.setText(R.string.get_free_gem);
                        purchaseButton.setText(R.string.purchase_gem);
                        isOutOfWallet = true;
                    } else {
                        // The wallet covers the count. The flag is cleared, the sheet collapses
                        // and the button is enabled.
                        isOutOfWallet = false;
                        needMoreText.setText(R.string.increase_gem_ways);
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        setRequestButtonDisabled(false);
                    }
                } else if (requestType == 6) {
                    if (s.length() == 0 || s.toString().equals("0")) {
                        requestTitle.setText(R.string.define_like_count);
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        setRequestButtonDisabled(true);
                        return;
                    }
                    int requestCount = Integer.parseInt(s.toString());
                    requestTitle.setText(getString(R.string.incrase_like_request, requestCount));
                    // Cost is getLikeCost() per like, compared with getCoins(). The
                    // shortfall is worked out the same way as for followers.
                    if (walletStore.getCoins() < walletStore.getLikeCost() * requestCount) {
                        setRequestButtonDisabled(true);
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        needMoreText.setText(getString(R.string.need_more_coin,
                                (walletStore.getLikeCost() * requestCount) - walletStore.getCoins()));
                        freeButton.setText(R.string.get_free_coin);
                        purchaseButton.setText(R.string.purchase_coin);
                        isOutOfWallet = true;
                    } else {
                        isOutOfWallet = false;
                        setRequestButtonDisabled(false);
                        needMoreText.setText(R.string.increase_coins_ways);
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        requestCountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE submits. Returning false for other actions leaves them to
                // the default handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                confirmRequestButton.performClick();
                return true;
            }
        });
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is hidden before another screen is opened. Follower orders lead to
                // FollowLikeFragment(2) and like orders to FollowLikeFragment(3), the same targets
                // runActionAfterLoad uses for "follow_page" and "like_page".
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (requestType == 5) {
                    openFragment(app.ui.fragment.FollowLikeFragment.newInstance(2));
                } else {
                    openFragment(app.ui.fragment.FollowLikeFragment.newInstance(3));
                }
            }
        });
        // Shop routes match runActionAfterLoad: gems use PurchaseFragment(1) and need "STP2";
        // coins use PurchaseFragment(0) and need "STP1". Otherwise a shop-closed toast is shown.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestType == 5 &&
                        settingsStore.getBoolean("STP2")) {
                    openFragment(PurchaseFragment.newInstance(1));
                } else if (requestType == 6 &&
                        settingsStore.getBoolean("STP1")) {
                    openFragment(PurchaseFragment.newInstance(0));
                } else {
                    String itemName = requestType == 5 ? "الماس" : "سکه";
                    AppUtils.showLightLongToast(getString(R.string.shop_is_closed_inside, itemName), activity);
                }
            }
        });
    }

    /**
     * Task id 3 marks the dashboard request, so onResponse sends its reply to
     * handleDashboardResponse.
     */
    private void loadRemoteData() {
        new UploadTask(this, new ApiClient(activity).getDashboard(), 3).execute();
    }

    private void loadData() {
        // Until a dashboard reply has succeeded, this either fetches it or, offline, shows the
        // overlay and cached posts. Both paths return before the cached-account display below.
        if (!dataLoaded) {
            if (AppUtils.isNetworkConnected(context)) {
                loadRemoteData();
                return;
            } else {
                updateInternetState();
                loadCachedPosts();
                return;
            }
        }
        // Reached only after data has loaded, typically for a recreated view. It shows the stored
        // avatar and follower count of the active account instead of fetching again.
        Picasso.get().load(accountStore.getProfileImage(accountStore.getActiveUsername())).into(profileImage);
        followerCountText.setText(accountStore.getFollowerCount(accountStore.getActiveUsername()));
        postsAdapter.notifyDataSetChanged();
    }

    private void loadCachedPosts() {
        new SavedListLoader(context.getCacheDir(), new SavedListLoader.Callback() {
            @Override
            public void onLoaded(List<Order> loadedPosts) {
                // Cached posts are added only if the list is still empty, so a post list already
                // set by a finished account sync is not overwritten by the cache.
                if (context != null && posts.size() == 0) {
                    posts.addAll(loadedPosts);
                    postsAdapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    private void reloadAccountsIfEmpty() {
        ((ActivityMain) activity).reloadAccountsIfEmpty();
    }

    private void runActionAfterLoad() {
        String targetAction;
        // The action is read only when the key exists and its value is not null. An unknown value
        // leaves action at -1, and nothing opens.
        if (getArguments() != null && getArguments().containsKey("actionAfterLoad")
                && (targetAction = getArguments().getString("actionAfterLoad")) != null) {
            int action = -1;
            switch (targetAction) {
                case "purchase_gem":
                    action = 1;
                    break;
                case "purchase_coin":
                    action = 0;
                    break;
                case "like_page":
                    action = 2;
                    break;
                case "chat":
                    action = 4;
                    break;
                case "setting_page":
                    action = 5;
                    break;
                case "follow_page":
                    action = 3;
                    break;
                default:
                    break;
            }
            // Each string maps to a screen: purchase_coin to PurchaseFragment(0), purchase_gem to
            // PurchaseFragment(1), like_page to FollowLikeFragment(3), follow_page to
            // FollowLikeFragment(2), chat to the support screen, and setting_page to general
            // settings.
            if (action == 0) {
                openFragment(PurchaseFragment.newInstance(0));
            } else if (action == 1) {
                openFragment(PurchaseFragment.newInstance(1));
            } else if (action == 2) {
                openFragment(app.ui.fragment.FollowLikeFragment.newInstance(3));
            } else if (action == 3) {
                openFragment(app.ui.fragment.FollowLikeFragment.newInstance(2));
            } else if (action == 4) {
                openFragment(SupportFragment.newInstance());
            } else if (action == 5) {
                openFragment(GeneralSettingsFragment.newInstance());
            }
        }
    }

    private void hideSheet() {
        // setRequesting(true) turns hiding off. The sheet is made hideable again here so setting
        // STATE_HIDDEN can close it.
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void adjustRequestCount(boolean increase) {
        if (isRequesting) {
            AppUtils.showLightToast(getString(R.string.editing_is_disabled), activity);
            return;
        }
        // An empty field counts as 0, so the first tap on increase shows 20.
        int current = requestCountInput.getText().toString().length() == 0
                ? 0
                : Integer.parseInt(requestCountInput.getText().toString());
        // Steps by 20. Decreasing never goes below 0: 30 becomes 10, and 15 becomes 0. Each
        // setText runs the text watcher again.
        if (increase) {
            requestCountInput.setText(String.valueOf(current + 20));
        } else if (current - 20 <= 0) {
            requestCountInput.setText(String.valueOf(0));
        } else {
            requestCountInput.setText(String.valueOf(current - 20));
        }
    }

    private void setRequestButtonDisabled(boolean disabled) {
        // This flag is what submitRequest checks. Every path that greys out the button also marks
        // the request as not sendable.
        needsPurchase = disabled;
        if (disabled) {
            confirmRequestButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_row_disabled));
        } else {
            confirmRequestButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gradiant_row_green_normal));
        }
    }

    public void setLoading(boolean isLoading) {
        // The no-internet overlay doubles as the loading overlay. Its icon is hidden in both
        // cases, and only the text and spinner change.
        noInternetIcon.setVisibility(View.INVISIBLE);
        if (isLoading) {
            noInternetView.setVisibility(View.VISIBLE);
            noInternetText.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            noInternetText.setText(R.string.fetching_posts);
        } else {
            noInternetView.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void updateInternetState() {
        // The overlay text is always reset to the offline message here, replacing the loading text
        // setLoading may have put there.
        loadingProgress.setVisibility(View.GONE);
        noInternetText.setText(R.string.internet_not_connected);
        if (AppUtils.isNetworkConnected(context)) {
            noInternetView.setVisibility(View.GONE);
            noInternetIcon.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
        } else {
            // Recorded so onActionReceived can tell that a later connection is a recovery and
            // retry the dashboard load.
            wasOffline = true;
            noInternetView.setVisibility(View.VISIBLE);
            noInternetIcon.setVisibility(View.VISIBLE);
            noInternetText.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View rootView) {
        loadingProgress        = rootView.findViewById(R.id.progress_loading);
        dimView                = rootView.findViewById(R.id.dim_bg);
        profileImage           = rootView.findViewById(R.id.civ_profile);
        increaseFollowerButton = rootView.findViewById(R.id.tv_btn_incrase_follower);
        followerCountText      = rootView.findViewById(R.id.tv_follower_count);
        postsList              = rootView.findViewById(R.id.rv_posts);
        toolsList              = rootView.findViewById(R.id.rv_tools);
        sheetProfileImage      = rootView.findViewById(R.id.iv_bottom_sheet);
        increaseButton         = rootView.findViewById(R.id.iv_increase);
        decreaseButton         = rootView.findViewById(R.id.iv_decrease);
        requestCountInput      = rootView.findViewById(R.id.et_request_count);
        confirmRequestButton   = rootView.findViewById(R.id.tv_btn_confirm_request);
        requestTitle           = rootView.findViewById(R.id.tv_request_title);
        purchaseButton         = rootView.findViewById(R.id.btn_purchase);
        freeButton             = rootView.findViewById(R.id.btn_free);
        needMoreText           = rootView.findViewById(R.id.tv_need_more);
        progressBar            = rootView.findViewById(R.id.progress);
        noInternetIcon         = rootView.findViewById(R.id.iv_no_internet);
        noInternetView         = rootView.findViewById(R.id.view_no_internet);
        noInternetText         = rootView.findViewById(R.id.tv_no_internet);
        rootLayout        = rootView.findViewById(R.id.cl_root);
        notEnoughLayout   = rootView.findViewById(R.id.cl_not_enough);
        // The sheet behaviour is taken from the root layout. Every later setState, peek height and
        // hideable call goes through this object.
        bottomSheet       = BottomSheetBehavior.from(rootLayout);
        // The state callback is the single place that reacts to the sheet being hidden. Dismissal
        // by drag, back, dim tap or code all end the requesting state here.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheetView, float slideOffset) { }

            @Override
            public void onStateChanged(View bottomSheetView, int newState) {
                // Hiding the sheet always hides the dim view and the keyboard and leaves the
                // requesting state. Any other state counts as shown.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    sheetShown = false;
                    dimView.setVisibility(View.GONE);
                    if (context != null) {
                        AppUtils.hideSoftKeyboard(context, requestCountInput);
                    }
                    setRequesting(false);
                    return;
                }
                sheetShown = true;
                dimView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBack() {
        // Hides the sheet and the dim view together for the back handler registered in
        // initDialogs.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        dimView.setVisibility(View.GONE);
    }

    private void parseGift(JSONObject data) throws JSONException {
        // The gift is optional. An absent or null "gift" adds nothing, while a present gift must
        // hold both "coin" and "gem".
        if (!data.has("gift") || data.isNull("gift")) {
            return;
        }
        JSONObject giftJson = data.getJSONObject("gift");
        MediaItem dialogData = messageFactory.createDailyViewMessage(
                giftJson.getInt("coin"),
                giftJson.getInt("gem"));
        pendingDialogs.add(dialogData);
    }

    private void parseUpdates(JSONObject data, String updateType) throws JSONException {
        if (!data.has("update") || data.isNull("update")) {
            return;
        }
        // Entries of another "type" are skipped. Only entries of the given type whose
        // "version_code" is greater than 3007 add a dialog, one per matching entry.
        JSONArray updates = data.getJSONArray("update");
        for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            if (!update.getString("type").equals(updateType)) {
                continue;
            }
            if (3007 < update.getInt("version_code")) {
                MediaItem dialogData = messageFactory.createManagementMessage(
                        update.getString("desc"),
                        update.getString("url"),
                        update.getBoolean("is_forced"));
                pendingDialogs.add(dialogData);
            }
        }
    }

    private void parseMessages(JSONObject data) throws JSONException {
        if (!data.has("message") || data.isNull("message")) {
            return;
        }
        JSONObject msgJson = data.getJSONObject("message");
        int msgId = msgJson.getInt("msg_code");
        // messages already stored under "SP2" are not shown again
        if (messageFactory.matchesPref("SP2", msgId)) {
            return;
        }
        String msgDesc     = msgJson.getString("desc");
        String msgUrl      = msgJson.getString("url");
        String msgBtnLabel = msgJson.getString("button_title");
        String msgImageUrl = msgJson.getString("image");
        MediaItem dataItem = messageFactory.createPromotionMessage(
                msgDesc, msgUrl, msgBtnLabel, msgImageUrl, msgId);
        pendingDialogs.add(dataItem);
    }

    private void parseGemOffers(JSONObject data) throws JSONException {
        int gem_free    = data.getInt("green_gem");
        int gem_expired = data.getInt("red_gem");
        // A notice is added when either count is positive. Both zero, or negative, add nothing.
        if (gem_free > 0 || gem_expired > 0) {
            MediaItem item = messageFactory.createGemPenaltyMessage(gem_free, gem_expired);
            pendingDialogs.add(item);
        }
    }

    private void checkSpecialOffer(JSONObject data) throws JSONException {
        Log.d("instayarrr", "checkSpecialOffer: 1");
        // The offer is considered only when "purchase_count" is present and equals 0. Otherwise
        // the counter below is not touched.
        if (!data.has("purchase_count") || data.getInt("purchase_count") != 0) {
            return;
        }
        Log.d("instayarrr", "checkSpecialOffer: 2");
        // The counter under "20" counts dashboard loads that reached this point. The offer shows
        // when it is 0, 2 or a multiple of 5, so loads 0, 2, 5, 10, 15 and so on show it, and 1,
        // 3, 4 and 6 do not.
        int countToShow = settingsStore.getInt("20", 0);
        if (countToShow == 0 || countToShow == 2 || countToShow % 5 == 0) {
            Log.d("instayarrr", "checkSpecialOffer: 3");
            MediaItem offerItem = new MediaItem();
            offerItem.setType(7);
            pendingDialogs.add(offerItem);
        }
        // Incremented whether or not the offer was shown, so the pattern moves forward by one on
        // each qualifying load.
        settingsStore.putInt("20", countToShow + 1);
    }

    /**
     * Fills the sheet for a request type, then shows it collapsed. For a like request, post must
     * be non-null because its display URL is loaded as the image.
     */
    public void showRequestPanel(int actionType, Order post, int position) {
        // These three fields are set before any setText below, because the text watcher fired by
        // setText reads requestType to pick the follower or like branch.
        selectedPosition = position;
        requestType      = actionType;
        selectedPost     = post;
        // 200 is also the upper cap for the affordable count worked out below.
        int defaultCount = 200;

        if (actionType == 5) {
            if (walletStore.getGems() == 0 || walletStore.getFollowerCost() == -1) {
                requestTitle.setText(R.string.define_follow_count);
            } else {
                int maxPossible = walletStore.getGems() / walletStore.getFollowerCost();
                // Default count is what the wallet can afford, capped at 200. For example, 1000 /
                // 3 = 333 becomes 200, and 300 / 3 = 100 stays 100. An empty wallet or a cost
                // of -1 leaves the count field untouched.
                defaultCount = maxPossible <= 200 ? maxPossible : 200;
                requestTitle.setText(getString(R.string.incrase_follower_request, defaultCount));
                requestCountInput.setText(String.valueOf(defaultCount));
            }
            needMoreText.setText(R.string.increase_gem_ways);
            freeButton.setText(R.string.get_free_gem);
            purchaseButton.setText(R.string.purchase_gem);
            Picasso.get().load(accountStore.getAvatarUrl(accountStore.getActiveUsername())).into(sheetProfileImage);
        } else if (actionType == 6) {
            // Same rule as for followers, using coins and the like cost. For example, 90 coins at
            // a like cost of 2 give a default of 45.
            if (walletStore.getCoins() == 0 || walletStore.getLikeCost() == -1) {
                requestTitle.setText(R.string.define_like_count);
            } else {
                int maxPossible = walletStore.getCoins() / walletStore.getLikeCost();
                defaultCount = maxPossible <= 200 ? maxPossible : 200;
                requestTitle.setText(getString(R.string.incrase_follower_request, defaultCount));
                requestCountInput.setText(String.valueOf(defaultCount));
            }
            needMoreText.setText(R.string.increase_coins_ways);
            freeButton.setText(R.string.get_free_coin);
            purchaseButton.setText(R.string.purchase_coin);
            // For a like order the sheet shows the selected post's image instead of the account
            // avatar.
            Picasso.get().load(post.getDisplayUrl()).into(sheetProfileImage);
        }
        // The sheet always opens collapsed. The text watcher may then expand it if the default
        // count is more than the wallet covers.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void setRequesting(boolean requesting) {
        isRequesting = requesting;
        // The sheet is collapsed and made not hideable, the button greyed out (which also sets
        // needsPurchase), and the field locked while the order is in flight.
        if (requesting) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // With hiding off, a drag cannot dismiss the sheet mid-request. hideSheet turns hiding
            // back on.
            bottomSheet.setHideable(false);
            setRequestButtonDisabled(true);
            requestCountInput.setEnabled(false);
            String currentTitle = requestTitle.getText().toString();
            requestTitle.setText("در حال ثبت " + currentTitle);
            progressBar.setVisibility(View.VISIBLE);
            confirmRequestButton.setText(R.string.requsting_server);
            return;
        }
        setRequestButtonDisabled(false);
        requestCountInput.setEnabled(true);
        // Removes the prefix added when the request started, so the title returns to its earlier
        // text even if this runs more than once.
        String originalTitle = requestTitle.getText().toString().replaceAll("در حال ثبت ", "");
        requestTitle.setText(originalTitle);
        progressBar.setVisibility(View.GONE);
        confirmRequestButton.setText(R.string.save_request);
    }

    private void handleDashboardResponse(String response) {
        try {
            JSONObject rootJson = new JSONObject(response);
            // "data" is read before the status check, so an error reply without a "data" object
            // also ends in the connection-error dialog.
            JSONObject data     = rootJson.getJSONObject("data");
            // On success the steps run in order: user info, costs, settings, products, dialogs,
            // the follow-up action, account sync and account reload. A JSONException in any step
            // stops the rest and leaves dataLoaded false.
            if (rootJson.getBoolean("status")) {
                applyUserInfo(data);
                parseEarnCosts(data);
                parseSettings(data);
                parseProducts(data);
                applyNotifications(data);
                runActionAfterLoad();
                fetchInstagramAccount();
                reloadAccountsIfEmpty();
                setCoinsVisible(true);
                // Set last, so only a reply whose every step parsed marks the dashboard as loaded.
                dataLoaded = true;
            } else {
                String error = data.getString("error");
                // The value is not used, but getString throws when the key is missing, which sends
                // an error reply without "error_title" to the connection-error dialog.
                data.getString("error_title");
                if ("suspended".equals(error)) {
                    pendingDialogs.add(messageFactory.createSuspensionMessage());
                    ActivityDialog.show(activity, pendingDialogs);
                } else if ("authentication_failed".equals(error)) {
                    showAuthError();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure in the reply, or in the steps it calls, ends with the dialog whose
            // only action is finishing the activity.
            showConnectionError();
        }
    }

    /**
     * On success the new token is stored under "U11" and the pending request is sent again. On
     * failure the pending request ends.
     */
    private void handleTokenResponse(String response) {
        try {
            JSONObject tokenJson = new JSONObject(response);
            if (tokenJson.getBoolean("status")) {
                JSONObject tokenData = tokenJson.getJSONObject("data");
                settingsStore.putString("U11", tokenData.getString("token"));
                // Passing true lets the resend skip the isRequesting and needsPurchase checks.
                // Both are set while the first attempt is still in flight, so without the flag the
                // retry would be refused.
                submitRequest(true);
            } else {
                setRequesting(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRequestResponse(String response) {
        try {
            JSONObject rootJson = new JSONObject(response);
            JSONObject data     = rootJson.getJSONObject("data");
            if (rootJson.getBoolean("status")) {
                // Follower orders come back as "gem" and everything else as a like order. The
                // charge is count × cost: 50 followers at a cost of 3 subtract 150 gems.
                if (data.getString("type").equals("gem")) {
                    settingsStore.putInt("UP5", data.getInt("wallet"));
                    ((ActivityMain) activity).subtractBalance(1, data.getInt("count") * walletStore.getFollowerCost());
                    animateHint();
                } else {
                    settingsStore.putInt("UP4", data.getInt("wallet"));
                    int count = data.getInt("count");
                    ((ActivityMain) activity).subtractBalance(2, walletStore.getLikeCost() * count);
                    showReward(count);
                }
                // On success the requesting state ends first and then the sheet hides. On failure
                // the switch below decides what happens.
                setRequesting(false);
                hideSheet();
                return;
            }
            // For "invalid_token" the requesting state is kept while the token is fetched as task
            // 7. Every other error ends it.
            String error = data.getString("error");
            switch (error) {
                case "invalid_token":
                    // the token expired: fetch a new one, then the request is sent again
                    new UploadTask(this, new ApiClient(activity).getToken(), 7).execute();
                    break;
                case "authentication_failed":
                    authErrorDialog.show();
                    setRequesting(false);
                    break;
                case "wallet_empty":
                    AppUtils.showLightLongToast(requestType == 6 ? "تعداد لایک درخواستی بیشتر از سکه\u200cهای شماست"
                            : "تعداد فالوور درخواستی بیشتر از الماس\u200cهای شماست", activity);
                    setRequesting(false);
                    break;
                default:
                    setRequesting(false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after 1000 ms. It marks the selected post paid and stores points via setRequestCount.
     * Follower requests, where selectedPosition is -1, and a detached fragment are skipped.
     */
    private void showReward(int points) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // selectedPosition is -1 for follower orders, so only like orders mark a post. The
                // index must still point into posts when the delay ends.
                if (context != null && selectedPosition >= 0) {
                    posts.get(selectedPosition).setRequestSubmitted(true);
                    posts.get(selectedPosition).setRequestCount(points);
                    postsAdapter.notifyItemChanged(selectedPosition);
                }
            }
        }, 1000L);
    }

    private void submitRequest(boolean tokenRefreshed) {
        String countText = requestCountInput.getText().toString();
        // Read up front but used only for like orders when the "STP10" setting is on.
        boolean isPrivate = accountStore.isPrivate(accountStore.getActiveUsername());
        if (countText.length() == 0 || countText.equals("0")) {
            AppUtils.showLightToast(getString(R.string.please_define_count), activity);
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
            return;
        }
        // Checked before the in-flight guard, so an unaffordable count shows its toast even while
        // another request is running.
        if (isOutOfWallet) {
            if (requestType == 6) {
                AppUtils.showLightToast(getString(R.string.requested_count_is_out_of_wallet, "لایک", "سکه\u200cهای"), activity);
                return;
            } else {
                AppUtils.showLightToast(getString(R.string.requested_count_is_out_of_wallet, "فالوور", "الماس\u200cهای"), activity);
                return;
            }
        }
        // A second tap while an order is in flight does nothing. Only the token retry from
        // handleTokenResponse gets past this check.
        if (isRequesting && !tokenRefreshed) {
            return;
        }
        // Like orders on an account marked private are stopped with the private-account dialog,
        // but only when the server's "STP10" setting is on.
        if (requestType == 6 && isPrivate &&
                settingsStore.getBooleanOr("STP10", false)) {
            privateAccountDialog.show();
            return;
        }
        // needsPurchase is true whenever the button is greyed out, including for an empty count,
        // so this check only lets through a count the text watcher accepted.
        if (needsPurchase && !tokenRefreshed) {
            if (requestType == 5) {
                AppUtils.showLightToast(getString(R.string.should_increase_coin_gem, "الماس"), activity);
                return;
            } else {
                AppUtils.showLightToast(getString(R.string.should_increase_coin_gem, "سکه"), activity);
                return;
            }
        }
        try {
            AppUtils.hideSoftKeyboard(context, requestCountInput);
            // Followers are requested with the active account's "IP1". Likes are requested with
            // the selected post's media id and shortcode.
            if (requestType == 5) {
                String activeUser = accountStore.getActiveUsername();
                Map<String, String> account = accountStore.getAccount(activeUser);
                new UploadTask(this,
                        new ApiClient(activity).orderFollowers(account.get("IP1"), countText), 5).execute();
            } else {
                // '&' in the shortcode is sent as "ampamp="
                new UploadTask(this,
                        new ApiClient(activity).orderLikes(
                                selectedPost.getMediaId(),
                                selectedPost.getShortcode().replaceAll(Pattern.quote("&"), "ampamp="),
                                countText),
                        6).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positions are the first column of toolItems: 1 opens the unfollow screen and needs a
     * network connection, 2 opens the HD profile screen, and 5 opens the download screen. Other
     * values do nothing.
     */
    public void onToolClicked(int toolPosition) {
        if (toolPosition == 1) {
            if (AppUtils.isNetworkConnected(context)) {
                openFragment(UnfollowFragment.newInstance());
            } else {
                AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
            }
        } else if (toolPosition == 2) {
            openFragment(HdProfileFragment.newEmptyInstance());
        } else if (toolPosition == 5) {
            openFragment(DownloadFragment.newInstance(true, null));
        }
    }

    /**
     * Stores the follow and like costs and earnings under the "EC" keys. The costs are what
     * walletStore later returns for the wallet checks. Any missing field aborts the dashboard
     * handling.
     */
    private void parseEarnCosts(JSONObject data) throws JSONException {
        JSONObject earnCost = data.getJSONObject("earn_cost");
        settingsStore.putInt("EC1",     earnCost.getInt("follow_cost"));
        settingsStore.putInt("EC2",    earnCost.getInt("follow_earn"));
        settingsStore.putInt("EC3",       earnCost.getInt("like_cost"));
        settingsStore.putInt("EC4",      earnCost.getInt("like_earn"));
    }

    private void parseSettings(JSONObject data) throws JSONException {
        JSONObject settings = data.getJSONObject("setting");
        // Stores the server's switches and limits under the "STP" keys. "STP1" and "STP2" gate the
        // shop buttons and "STP10" the private-account check in this class.
        settingsStore.putBoolean("STP10",   settings.getBoolean("private_warning"));
        settingsStore.putBoolean("STP1",       settings.getBoolean("sell_coin"));
        settingsStore.putBoolean("STP2",        settings.getBoolean("sell_gem"));
        settingsStore.putBoolean("STP5",       settings.getBoolean("like_others"));
        settingsStore.putBoolean("STP3",     settings.getBoolean("request_like"));
        settingsStore.putBoolean("STP6",   settings.getBoolean("follow_others"));
        settingsStore.putBoolean("STP4",      settings.getBoolean("request_follower"));
        settingsStore.putInt("STP7",     settings.getInt("delay"));
        settingsStore.putInt("STP9",     settings.getInt("max_auto_like"));
        settingsStore.putInt("STP8",   settings.getInt("max_auto_follow"));
        // The background service is considered only when the optional "run_service" flag is
        // present and true. startBackgroundService then applies its own time and network rules.
        if (settings.has("run_service") && settings.getBoolean("run_service")) {
            startBackgroundService();
        }
    }

    /**
     * The shop's products for coins and gems, stored where PurchaseFragment reads them.
     */
    private void parseProducts(JSONObject data) throws JSONException {
        JSONObject products = data.getJSONObject("products");
        settingsStore.putString("PRODUCTS_coin", products.getJSONArray("coin").toString());
        settingsStore.putString("PRODUCTS_gem", products.getJSONArray("gem").toString());
    }

    private void animateCount(int targetValue, TextView targetView) {
        // Counts from 0 up to the target over 1500 ms, writing each value into the view. A target
        // of 0 just shows 0.
        ValueAnimator valAnimator = ValueAnimator.ofInt(0, targetValue);
        valAnimator.setDuration(1500L);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                targetView.setText(animation.getAnimatedValue().toString());
            }
        });
        valAnimator.start();
    }

    private void updatePosts(List<Order> posts) {
        // The field list is cleared and refilled in place instead of replaced, because it is the
        // same list object passed to PostInfoAdapter in setupPosts. The parameter shadows the
        // field, hence this.posts.
        this.posts.clear();
        this.posts.addAll(posts);
        postsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStatus(int status) {
        // Statuses 5 and 6 match the task ids used for follower and like orders, so either upload
        // entering this state locks the sheet.
        if (status == 6 || status == 5) {
            setRequesting(true);
        }
    }

    /**
     * Ignored once the fragment has no activity. Non-200 replies: a failed dashboard load shows
     * the connection dialog; other tasks toast the error message when there is one.
     */
    @Override
    public void onResponse(int taskId, int httpStatus, String headers, String errorMessage, String requestUrl, String responseBody) {
        if (activity == null) {
            return;
        }
        // Only HTTP 200 replies are parsed. A 200 reply with an unknown task id is ignored.
        if (httpStatus == 200) {
            if (taskId == 3) {
                handleDashboardResponse(responseBody);
                return;
            } else if (taskId == 5 || taskId == 6) {
                handleRequestResponse(responseBody);
                return;
            } else if (taskId == 7) {
                handleTokenResponse(responseBody);
                return;
            } else {
                return;
            }
        }
        // A failed dashboard load always gets the dialog. Other tasks toast their error text only
        // when there is some.
        if (taskId == 3) {
            showConnectionError();
        } else if (errorMessage != null) {
            AppUtils.showLightLongToast(errorMessage, activity);
        }
        // A failed follower or like request also leaves the requesting state.
        if (taskId == 5 || taskId == 6) {
            setRequesting(false);
        }
    }

    @Override
    public void onActionReceived(Context context2, Intent intent, String action) {
        updateInternetState();
        // Retries the dashboard only when it has not loaded yet, the fragment saw itself offline
        // earlier, and the network is back now.
        if (!dataLoaded && wasOffline && context != null && AppUtils.isNetworkConnected(context)) {
            loadRemoteData();
        }
    }

    @Override
    public void onButtonsReady(View btn1, View btn2, int dialogType) {
        // Listener for the three dialogs built in initDialogs, told apart by the type passed to
        // each: 1 for the auth error, 2 for the connection error and 3 for the private account.
        if (dialogType == 1) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authErrorDialog.dismiss();
                    logout();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // The retry repeats only the account sync, not the dashboard request, matching the sync's
        // -1 error that opens this dialog.
        if (dialogType == 2) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionErrorDialog.dismiss();
                    fetchInstagramAccount();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // The private-account dialog only needs its OK button. Its second button has an empty
        // label and gets no action.
        if (dialogType == 3) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privateAccountDialog.dismiss();
                }
            });
        }
    }
}

/*
 * Runs a screen where the user follows accounts for gems (type 2) or likes posts for coins (type
 * 3), either one target at a time through the buttons or hands-free through ServiceFollowLike in
 * auto mode. An ActionController built for the type loads targets and answers through the
 * ListListener and ActivityListener callbacks. The service reports the same events as broadcasts,
 * which onActionReceived routes into those same callbacks. Each rewarded target is kept in items
 * with its count; a reward icon flies to the activity's counter and, when the flight ends, the
 * count is credited and the entry dropped, which can start the next flight. The state field
 * together with loading decides what the buttons do, and onViewCreated must keep its setup order
 * because later steps read the type, storage and presenter set by earlier ones.
 */
package app.ui.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.service.ServiceFollowLike;
import com.squareup.picasso.Picasso;

import app.adapter.UserAdapter;
import app.api.ActionController;
import app.binding.FollowBinding;
import app.callback.ActivityListener;
import app.callback.ListListener;
import app.dialog.ConfirmDialog;
import app.model.Preferences;
import app.model.UserCard;
import app.storage.ActionReceiver;
import app.storage.SharedPrefs;
import app.util.tutorial.TutorialOptions;
import app.util.tutorial.TutorialSequence;
import app.util.tutorial.TutorialTarget;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog, list, activity and broadcast listener interfaces, so presenter callbacks,
 * dialog buttons and service broadcasts all arrive on this one instance.
 */
public class FollowLikeFragment extends BaseFragment implements ConfirmDialog.ConfirmDialogListener, ListListener, ActivityListener, ActionReceiver.ActionListener {

    /**
     * Counts progress events since creation; showTipDialog only proceeds from the second one on.
     */
    private int shownCount = 0;
    private boolean loading = false;
    private boolean showImages = true;
    /**
     * Stays 0 until setupViewsForType reads the "current_type" argument; 2 means follow and 3
     * means like.
     */
    private int type = 0;
    /**
     * Button gate set only through applyState: 2 ready, 3 auto mode, 4 request in flight, 5
     * limited; the click handlers branch on 3 and 5.
     */
    private int state = 2;
    /**
     * -1 means no not-found toast has been shown yet.
     */
    private long lastToastTime = -1;
    /**
     * Pending rewards: title holds the target ipk and position holds the count to credit when its
     * icon flight ends.
     */
    private List<Preferences> items = new ArrayList<>();
    /**
     * Accounts shown in the list; onListLoaded refills this list in place rather than replacing
     * it.
     */
    private List<UserCard> users = new ArrayList<>();
    private UserAdapter adapter;
    private FollowBinding binding;
    private ActionReceiver broadcastReceiver;
    private PopupMenu popupMenu;
    private int flyStartY;
    private SharedPrefs storage;
    private ActionController presenter;
    private ConfirmDialog unfollowDialog;
    private ConfirmDialog spamDialog;
    /**
     * Mirrors whether the auto service should be running; syncServiceState sets it from the real
     * service state and toggleAutoRun flips it.
     */
    private boolean autoRunning = false;

    private void startFollowService() {
        ServiceFollowLike.startAutoFollow(activity);
        // The unfollow warning only appears for type 2 and only until the user confirms it once.
        showUnfollowDialog();
    }

    private void showFlyIcon() {
        // Clearing the animation drops the fill-after end state of the previous flight, which
        // would otherwise leave the icon faded at the counter.
        binding.ivGem.clearAnimation();
        binding.ivGem.setVisibility(View.VISIBLE);
    }

    private void showSpamDialog() {
        // Tag 2 ties this dialog to the dismiss handler set in onButtonsReady; the message fills
        // Persian plural endings when more than one account is listed and the action word by type.
        spamDialog = new ConfirmDialog(this, activity, activity, "محدودیت اینستاگرام",
                getString(R.string.spam_description, users.size() > 1 ? "های" : "", type == 2 ? "فالو" : "لایک", users.size() > 1 ? "اند" : "است", type != 2 ? "لایک" : "فالو"),
                getString(R.string.ok), "", 2, true);
        spamDialog.show();
    }

    private void showUnfollowDialog() {
        // "SP3" is written by the dialog's positive button, so after one confirmation the warning
        // never shows again.
        if (type == 2 && !storage.getBooleanOr("SP3", false)) {
            unfollowDialog = new ConfirmDialog(this, activity, activity, getString(R.string.unfollow),
                    getString(R.string.reduce_gem_warning), getString(R.string.ok), "", 1, false);
            unfollowDialog.show();
        }
    }

    private void showTipDialog() {
        shownCount++;
        // Shows the tip only from the second progress event on, only while flag "19" is unset, and
        // only when exactly one account is listed; for example, the first event with one account
        // returns early.
        if (shownCount < 2 || storage.getBooleanOr("19", false) || users.size() != 1)
            return;
        TutorialOptions tutorialOptions = new TutorialOptions();
        tutorialOptions.setDelay(500);
        tutorialOptions.setOverlayColor(Color.parseColor("#cc000000"));
        tutorialOptions.setCircleColor(ContextCompat.getColor(activity, R.color.colorAccent));
        tutorialOptions.setCancelable(true);
        tutorialOptions.setDuration(500);

        TutorialSequence sequence = new TutorialSequence(activity, "setting");

        sequence.setOptions(tutorialOptions);

        sequence.addTarget(binding.setting, getString(R.string.add_multiple_account_msg), getString(R.string.ok));
        sequence.start();
        sequence.setListener(new TutorialSequence.TutorialListener() {
            @Override
            public void onStepCompleted(TutorialTarget target, int index) {
                if (storage != null) {
                    // Persisting "19" on the first completed step keeps the tip from showing on
                    // later visits.
                    storage.putBoolean("19", true);
                }
            }
        });
    }

    private void showNotFoundToast() {
        // Throttles to one toast per 6 s: after a toast at t = 0, a call at t = 5000 is skipped
        // because 0 + 6000 is not below 5000, and one at t = 7000 shows.
        if (lastToastTime == -1 || lastToastTime + 6 * 1000 < System.currentTimeMillis()) {
            lastToastTime = System.currentTimeMillis();
            String message = type == 2 ? getString(R.string.user_not_followed) : getString(R.string.post_not_liked);
            AppUtils.showLightToast(message, activity);
        }
    }

    private void saveScrollOffset() {
        // Only measures once; after "II.2" holds a value, later visits skip the delayed read.
        int storedTop = storage.getInt("II.2", -1);
        if (storedTop == -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may be gone after 2 s; its binding is then null.
                    if (binding != null)
                        storage.putInt("II.2", binding.image.getTop());
                }
            }, 2000);
        }
    }

    private void requestPage() {
        if (type == 3) {
            // Type 3 asks for a like, every other type for a follow.
            presenter.likeTarget(null);
        } else {
            presenter.followTarget(null);
        }
    }

    private int countSelected() {
        // Counts accounts still enabled; resetItemFromIntent disables them, and zero leads to
        // state 5.
        int count = 0;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).isEnabled())
                count++;
        }
        return count;
    }

    private int countStoredChecked() {
        int count = 0;
        try {
            // Counts stored accounts whose "IP8" is true; for example,
            // [{"IP8":true},{"IP8":false}] gives 1.
            JSONArray jsonArray = new JSONArray(storage.getString("UP3"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getBoolean("IP8")) {
                    count++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including a missing "IP8" key, gives 1 no matter how many were
            // counted before the error.
            count = 1;
        }
        return count;
    }

    private void toggleAutoRun() {
        // The flag flips before setRunning so that setLoadingState and applyState inside it
        // already see the new mode.
        autoRunning = !autoRunning;
        setRunning(autoRunning);
        if (autoRunning)
            applyState(3, 1);
        setSpinning(autoRunning);
    }

    private int indexOfFirstSelected() {
        for (int i = 0; i < items.size(); i++) {
            // Active is set by updateItemProgress once a count arrives, so this finds the first
            // entry that can be credited.
            if (items.get(i).isActive()) {
                return i;
            }
        }
        return -1;
    }

    private boolean anyActive() {
        for (int i = 0; i < items.size(); i++) {
            // addItem flags every entry it creates this way, so this returns true whenever such an
            // entry remains.
            if (items.get(i).isPrivate()) {
                return true;
            }
        }
        return false;
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        binding.rv.setLayoutManager(layoutManager);
        // The adapter gets the same list instance that onListLoaded later clears and refills.
        adapter = new UserAdapter(users);
        binding.rv.setAdapter(adapter);
    }

    private void createPresenter() {
        if (type == 3) {
            presenter = new ActionController(context, 3, this, this);
        } else if (type == 2) {
            presenter = new ActionController(context, 2, this, this);
        } else {
            // For any type other than 2 or 3, presenter stays null and the screen leaves the back
            // stack.
            AppUtils.showLightLongToast("خطای ناشناخته\u200cای رخ\u200cداد", activity);
            popBackStack();
        }
    }

    private void initPrefsAndMenu() {
        storage = new SharedPrefs(activity);
        // The menu is anchored to the setting button and must exist before setupClickListeners
        // attaches its item listener.
        popupMenu = new PopupMenu(activity, binding.setting);
        popupMenu.getMenuInflater().inflate(R.menu.menu_fargment_follow_like, popupMenu.getMenu());
    }

    private void removeFinished() {
        for (int i = 0; i < items.size(); i++) {
            // Drops only the first entry whose position is 0, which covers an entry just added and
            // not yet counted as well as one reported with a count of 0.
            if (items.get(i).getPosition() == 0) {
                items.remove(i);
                break;
            }
        }
    }

    private void setupViewsForType() {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.image.setVisibility(View.INVISIBLE);
        // Read here, so the later steps in onViewCreated, such as createPresenter, see the type.
        type = getArguments().getInt("current_type");
        // When "AS.1" is false, onListResult and onListUpdated show the placeholder instead of
        // loading target images.
        showImages = storage.getBoolean("AS.1");
        binding.btn.setText(type == 3 ? R.string.like_post_and_gain_coin : R.string.follow_and_gain_gem);
        binding.skip.setText(type == 3 ? R.string.skip_like : R.string.skip_follow);
        binding.auto.setText(type == 3 ? R.string.auto_like : R.string.auto_follow);
        binding.info.setText(type == 3 ? R.string.auto_like_info : R.string.auto_follow_info);
        binding.imageMultiply.setImageResource(type == 3 ? R.drawable.ic_coin : R.drawable.ic_gem);
        binding.ivGem.setImageResource(type == 3 ? R.drawable.ic_coin : R.drawable.ic_gem);

        // Shows the cost from stored accounts before the presenter exists; onListLoaded later
        // replaces it with presenter.countEnabledAccounts().
        updateTotalCost(countStoredChecked());
    }

    private void syncServiceState() {
        // When the screen opens while the service already runs, it enters auto state and asks the
        // presenter to publish its targets, so the presenter must already exist.
        if (isServiceRunning(ServiceFollowLike.class)) {
            autoRunning = true;
            applyState(3, 89);
            presenter.publishTargets();
        } else {
            autoRunning = false;
        }
    }

    // app lifecycle and overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FollowBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released because the view is gone; delayed runnables and callbacks check binding or
        // context before touching views.
        binding = null;
    }

    @Override
    public void onSearchChanged(String text) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (broadcastReceiver == null) {
            // Listens for the "BSLF" action only between onStart and onStop, so broadcasts sent
            // while the fragment is stopped are not handled.
            broadcastReceiver = new ActionReceiver(this, context, "BSLF");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (broadcastReceiver != null) {
                broadcastReceiver.unregisterReceiver();
                // Nulling lets onStart create a fresh receiver the next time.
                broadcastReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Without network this opens the dashboard but does not stop the setup steps that follow.
        checkConnection();
        // Storage and the popup menu come first because the click listeners and setupViewsForType
        // use them.
        initPrefsAndMenu();
        setupRecycler();
        setLoadingState(true);
        setupClickListeners();
        setupViewsForType();
        saveScrollOffset();
        // Runs after setupViewsForType because it branches on type, and before syncServiceState,
        // which calls the presenter.
        createPresenter();
        syncServiceState();
        // Relies on autoRunning as just set by syncServiceState.
        resumeIfRunning();
    }

    /**
     * Turning auto mode off stops the service if it is running. Without network it returns before
     * any state change; otherwise it switches to manual mode and runs reloadUsers or reloadPosts.
     */
    private void setRunning(boolean enable) {
        if (enable) {
            // Enters state 3, which disables the main button and shows the auto status before the
            // service starts; a type other than 2 or 3 starts nothing.
            applyState(3, 5);
            if (type == 3) {
                startLikeService();
            } else if (type == 2) {
                startFollowService();
            }
        } else {
            boolean isServiceRunning = isServiceRunning(ServiceFollowLike.class);
            if (isServiceRunning) {
                ServiceFollowLike.stopFollowLike(context);
            }
            if (!AppUtils.isNetworkConnected(context)) {
                AppUtils.showLightLongToast("اینترنت وصل نیست", activity);
                popBackStack();
                return;
            }
            setLoadingState(true);
            applyState(2, 6);
            if (type == 2) {
                presenter.reloadUsers();
            } else if (type == 3) {
                presenter.reloadPosts();
            }
            // If the reload already ended loading through a callback, the spinner and status text
            // are cleared here.
            if (!loading) {
                binding.progressBar.setVisibility(View.GONE);
                binding.description.setText("");
            }
        }
    }

    private void setLoadingState(boolean loading) {
        // Returns before touching views when detached, which also leaves the loading flag
        // unchanged.
        if (activity == null || !isAdded()) return;
        this.loading = loading;
        if (loading) {
            if (autoRunning) {
                String msg = String.format("در حال %s خودکار", type == 2 ? "فالو" : "لایک");
                // In auto mode the status is only rewritten when the text differs, so repeated
                // calls do not reset the same message.
                if (!binding.description.getText().toString().equals(msg)) {
                    showStatus(msg);
                }
            } else {
                String msg = type == 2 ? "در حال فالو کردن" : "در حال لایک کردن";
                showStatus(msg);
            }
        } else {
            binding.image.setVisibility(View.VISIBLE);
            // Auto mode keeps the spinner running between targets; only manual mode hides it.
            if (!autoRunning) {
                binding.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The type is passed as an argument so it survives recreation; setupViewsForType reads it
     * back.
     */
    public static FollowLikeFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("current_type", type);
        FollowLikeFragment fragment = new FollowLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateTotalCost(int selected) {
        // Per-item reward comes from "EC4" for likes and "EC2" for follows, defaulting to 0; for
        // example, 3 selected accounts at 5 each show "15x".
        int perItemCost = type == 3 ? storage.getIntOrZero("EC4") : storage.getIntOrZero("EC2");
        int totalCost = selected * perItemCost;
        binding.infoMultiply.setText(String.format("%dx", totalCost));
    }

    private void removeByIpk(String ipk) {
        for (int i = 0; i < items.size(); i++) {
            // Matches ignoring case, credits the entry's stored count through dispatchAction, then
            // removes only that first match.
            if (items.get(i).getTitle().equalsIgnoreCase(ipk)) {
                dispatchAction(type, items.get(i).getPosition());
                items.remove(i);
                return;
            }
        }
    }

    private void removeItem(String ipk) {
        for (int i = 0; i < items.size(); i++) {
            // Unlike removeByIpk, this matches case-sensitively and removes without crediting
            // anything.
            if (items.get(i).getTitle().equals(ipk)) {
                items.remove(i);
                break;
            }
        }
    }

    private void showStatus(String title) {
        // Hides the target image while the spinner and text stand in for it.
        binding.image.setVisibility(View.INVISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.description.setText(title);
    }

    private void resumeIfRunning() {
        if (autoRunning) {
            // setRunning(true) starts the service again for the restored auto mode.
            setRunning(true);
            applyState(3, 52);
        }
    }

    private void checkConnection() {
        if (!AppUtils.isNetworkConnected(context)) {
            // Replaces this screen with the dashboard when offline at creation.
            openFragment(DashboardFragment.newInstance(null));
        }
    }

    private void setupClickListeners() {
        binding.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
                    return;
                }
                // Checks run in order: auto mode blocks with a toast, then an unfinished load,
                // then the limited state shows the spam dialog; only the ready state sends a
                // request.
                if (state == 3) {
                    AppUtils.showLightToast(getString(type == 2 ?
                            R.string.option_disabled_auto_follow : R.string.option_disabled_auto_like), activity);
                } else if (loading) {
                    AppUtils.showLightToast(getString(R.string.wait_until_full_loading), activity);
                } else if (state == 5) {
                    showSpamDialog();
                } else {
                    // Enters state 4 and loading before the request, so repeated taps hit the
                    // loading check until a result arrives.
                    applyState(4, 4);
                    setLoadingState(true);
                    requestPage();
                    showUnfollowDialog();
                }
            }
        });

        binding.skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showLightToast(getString(R.string.internet_not_connected), activity);
                    return;
                }
                if (state == 3) {
                    AppUtils.showLightToast(getString(type == 2 ?
                            R.string.option_disabled_auto_follow : R.string.option_disabled_auto_like), activity);
                } else if (loading) {
                    AppUtils.showLightToast(getString(R.string.wait_until_full_loading), activity);
                } else if (state == 5) {
                    showSpamDialog();
                } else {
                    applyState(4, 4);
                    setLoadingState(true);
                    // Skipping uses the same gate as the main button but asks the presenter for
                    // the next target without acting on the current one.
                    if (type == 2) {
                        presenter.skipUser();
                    } else if (type == 3) {
                        presenter.skipPost();
                    }
                }
            }
        });

        binding.auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the limited state blocks auto mode; the auto button ignores the loading
                // flag and network state.
                if (state == 5) {
                    showSpamDialog();
                } else {
                    toggleAutoRun();
                }
            }
        });

        binding.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_add_account:
                        // add account
                        openFragment(AccountFragment.newInstance(activity, true, false));
                        break;
                    case R.id.item_setting:
                        openFragment(GeneralSettingsFragment.newInstance());
                        break;
                }
                // Returning false leaves the click unconsumed after opening the chosen screen.
                return false;
            }
        });

    }

    // app business logic and actions

    private void onItemFinished(String ipk) {
        // Credits and drops the entry whose flight just ended, then looks for the next one.
        if (items.size() > 0) {
            removeByIpk(ipk);
        }
        int index = indexOfFirstSelected();
        if (items.size() > 0) {
            // An active entry starts a new flight toward its counter, chaining one reward after
            // another; an entry without a count only shows the icon in place.
            if (index >= 0) {
                showFlyIcon();
                flyIconToTarget(type, items.get(index).getTitle());
            } else if (anyActive()) {
                showFlyIcon();
            }
        }
    }

    private void dispatchAction(int type, int count) {
        if (type == 3) {
            ((ActivityMain) activity).addCoins(count, !autoRunning);
        } else if (type == 2) {
            ((ActivityMain) activity).addGems(count, !autoRunning);
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Compares class names against the running services reported by ActivityManager; a null
        // manager is treated as not running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setSpinning(boolean spinning) {
        if (spinning) {
            binding.autoImage.setImageResource(R.drawable.ic_autorenew_accent_24dp);
            // Spins around the image's own center, one turn per 1.5 s forever, with a linear
            // interpolator so the speed stays even.
            RotateAnimation rotate = new RotateAnimation(0,
                    360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1500);
            rotate.setRepeatCount(RotateAnimation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            binding.autoImage.startAnimation(rotate);
        } else {
            binding.autoImage.setImageResource(R.drawable.ic_autorenew_grey_24dp);
            Animation animation = binding.autoImage.getAnimation();
            if (animation != null) {
                // Cancelling the stored animation stops the endless rotation started above.
                animation.cancel();
            }
        }
    }

    private boolean containsItem(String ipk) {
        for (int i = 0; i < items.size(); i++) {
            // A null ipk never matches, so it is always reported as absent.
            if (ipk != null && ipk.equals(items.get(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    // app dialog button listener

    @Override
    public void onButtonsReady(View positiveButton, View negativeButton, int customTag) {
        // Tag 1 is the unfollow warning, whose confirmation stores "SP3"; tag 2 is the spam
        // dialog, which only closes.
        if (customTag == 1) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storage.putBoolean("SP3", true);
                    unfollowDialog.dismiss();
                }
            });
        } else if (customTag == 2) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spamDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onListLoaded(List<UserCard> items) {
        // Refills the list in place so the list handed to the adapter at setup stays the one
        // shown.
        this.users.clear();
        this.users.addAll(items);
        adapter.refresh();
        // Guarded because the presenter may deliver a list before createPresenter has stored it.
        if (presenter != null)
            updateTotalCost(presenter.countEnabledAccounts());
    }

    private void addItem(String ipk) {
        // Duplicate ipks are ignored, so each target is credited at most once.
        if (!containsItem(ipk)) {
            Preferences preferences = new Preferences();
            preferences.setPrivate(true);
            preferences.setTitle(ipk);
            // Starts at count 0 until updateItemProgress stores the reported count.
            preferences.setPosition(0);

            // The icon is shown when the first pending entry is added.
            if (items.size() == 0) {
                showFlyIcon();
            }
            items.add(preferences);
        }
    }

    private void applyState(int state, int origin) {
        // The state is stored even when detached, so the click gates stay correct after the view
        // returns.
        this.state = state;
        if (activity == null) return;
        switch (this.state) {
            case 2:
                binding.btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_green_button));
                binding.btn.setText(type == 2 ? R.string.follow_and_gain_gem : R.string.like_post_and_gain_coin);
                binding.description.setText("");
                break;
            case 3:
                // Auto mode uses the loading status text and keeps the spinner, while state 5 ends
                // loading so the limited message can be acted on.
                setLoadingState(true);
                binding.btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_disabled));
                binding.btn.setText(type == 2 ? R.string.auto_follow_enabled : R.string.auto_like_enable);
                break;
            case 4:
                binding.btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_disabled));
                break;
            case 5:
                setLoadingState(false);
                binding.btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_disabled));
                break;
        }
    }

    private void updateItemProgress(String ipk, int progress) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(ipk)) {
                // Every entry with this title is marked active and given the reported count.
                items.get(i).setActive(true);
                items.get(i).setPosition(progress);
            }
        }
        removeFinished();
        // A flight starts only when exactly one entry remains, and it flies for the ipk just
        // reported.
        if (items.size() == 1) {
            flyIconToTarget(type, ipk);
        }
    }

    @Override
    public void onListResult(boolean canFollow, String ipk, String imgUrl) {
        // Ignores results that arrive after the view or context is gone.
        if (context == null || binding == null) return;
        if (canFollow) {
            addItem(ipk);
        }
        // With images turned off or no URL, the placeholder keeps the previous target's image from
        // lingering.
        if (imgUrl != null && showImages) {
            Picasso.get().load(imgUrl).into(binding.image);
        } else {
            binding.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
        }
        // In auto mode the service keeps going, so loading and the button state are left alone.
        if (!autoRunning) {
            setLoadingState(false);
            applyState(2, 2);
        }
    }

    @Override
    public void onListItemAdded(String ipk, int count) {
        updateItemProgress(ipk, count);
        // Each progress event counts toward the tip threshold in showTipDialog.
        showTipDialog();
    }

    @Override
    public void onListItemChanged(String mediaId, int count) {
        updateItemProgress(mediaId, count);
        showTipDialog();
    }

    @Override
    public void onListCleared() {
        // Enters the limited state and disables every account, so the total cost drops to zero.
        applyState(5, 10);
        for (int i = 0; i < users.size(); i++) {
            users.get(i).setEnabled(false);
        }
        adapter.refresh();
        updateTotalCost(0);
    }

    /**
     * No more targets: replaces this screen with the empty screen for the same type.
     */
    @Override
    public void onListRefreshed() {
        if (type == 3) {
            openFragment(NothingToDoFragment.newInstance(3));
        } else if (type == 2) {
            openFragment(NothingToDoFragment.newInstance(2));
        }
    }

    /**
     * Same handling as onListResult, used for updated targets.
     */
    @Override
    public void onListUpdated(boolean canFollow, String ipk, String imgUrl) {
        if (context == null || binding == null) return;
        if (canFollow) {
            addItem(ipk);
        }
        if (imgUrl != null && showImages) {
            Picasso.get().load(imgUrl).into(binding.image);
        } else {
            binding.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder));
        }
        if (!autoRunning) {
            setLoadingState(false);
            applyState(2, 2);
        }
    }

    @Override
    public void onActivityLogged(int error_code, String itemIpk, String itemImg) {
        // -11 and -13 drop the target without a reward; -9 and -10 republish targets and go to the
        // limited state only when none stay active; -5 returns to the dashboard; -2 logs out.
        switch (error_code) {
            case -13:
            case -11:
                showNotFoundToast();
                removeItem(itemIpk);
                break;
            case -10:
            case -9:
                presenter.publishTargets();
                if (!presenter.hasActiveTargets()) {
                    applyState(5, 1);
                }
                break;
            case -5:
                AppUtils.showLightLongToast(getString(R.string.unknown_error_dashboard), activity);
                openFragment(DashboardFragment.newInstance(null));
                break;
            case -2:
                logout();
                AppUtils.showLightLongToast(getString(R.string.relogin), activity);
                break;
        }
    }

    // app broadcast receiver

    @Override
    public void onActionReceived(Context context, Intent intent, String action) {
        // Ignores intents without a "code" extra, or with code 123, and broadcasts that arrive
        // after the context is gone.
        if (intent == null || intent.getIntExtra("code", 123) == 123 || this.context == null)
            return;
        int code = intent.getIntExtra("code", 1234);
        switch (code) {
            case -4:
            case -10:
            case -9:
                AppUtils.showDarkToast(getString(R.string.error_unknown), activity);
                openFragment(DashboardFragment.newInstance(null));
                break;
            case -13:
                // Leaves auto mode first, which also stops the service, before showing the
                // connection error.
                setRunning(false);
                AppUtils.showLightToast(getString(R.string.error_in_instagram_connection), activity);
                break;
            case -8:
                AppUtils.showDarkToast(getString(R.string.internet_not_connected), activity);
                openFragment(DashboardFragment.newInstance(null));
                break;
            case -12:
            case -11:
                // Disables the account named in the intent; when no enabled account remains, the
                // screen enters the limited state.
                resetItemFromIntent(intent);
                adapter.refresh();
                if (countSelected() == 0) {
                    applyState(5, 1);
                }
                break;

            case 13:
                // Service progress reuses the listener callbacks: 13 reports a user's count and 14
                // a post's count, each defaulting to 1.
                onListItemAdded(intent.getStringExtra("ipk"), intent.getIntExtra("count", 1));
                break;
            case 14:
                onListItemChanged(intent.getStringExtra("mediaId"), intent.getIntExtra("count", 1));
                break;
            case 15:
                onListResult(true, intent.getStringExtra("ipk"), intent.getStringExtra("image"));
                break;

            case 16:
                // A post result is read from "media_id" and treated as the target id.
                onListUpdated(true, intent.getStringExtra("media_id"), intent.getStringExtra("image"));
                break;

            case -17:
            case -14:
                openFragment(NothingToDoFragment.newInstance(type));
                break;

            case 2:
            // Codes 2 and 5 flip auto mode, keeping the screen in step with the service.
            case 5:
                toggleAutoRun();
                break;

            case -16:
                AppUtils.showLightToast(getString(R.string.user_not_followed), activity);
                break;

            case -15:
                AppUtils.showLightToast(getString(R.string.post_not_liked), activity);
                break;
        }
    }

    /* ---------------------------------------- logic stuff ------------------------------------------------------ */

    private void resetItemFromIntent(Intent intent) {
        String ipk = intent.getStringExtra("ipk");
        for (int i = 0; i < users.size(); i++) {
            // Every account whose name equals the intent's "ipk" is disabled, not only the first.
            if (users.get(i).getName().equals(ipk)) {
                users.get(i).setEnabled(false);
            }
        }
    }

    private void startLikeService() {
        ServiceFollowLike.startAutoLike(activity);
    }

    // animates the reward icon toward the gem or coin counter of the activity
    private void flyIconToTarget(int type, String ipk) {
        binding.ivGem.clearAnimation();
        // The target is the gem counter for follows and the coin counter for likes.
        ImageView gemIconTo = type == 2 ? activity.findViewById(R.id.iv_gems) : activity.findViewById(R.id.iv_coins);
        int[] location = getLocationOnScreen(binding.ivGem);
        int[] endLocation = getLocationOnScreen(gemIconTo);
        // Horizontal distance is the counter's left minus the icon's left; for example, 300 - 40
        // moves the icon 260 px right.
        int x = endLocation[1] - location[1];
        int currentY = (int) binding.ivGem.getY();
        // Adds the stored "II.1" offset to the icon's current y before the vertical distance is
        // taken.
        currentY += storage.getIntOrZero("II.1");
        flyStartY = currentY;
        // Vertical distance uses the counter's top minus that adjusted y; for example, 20 - 500
        // moves the icon 480 px up.
        int y = endLocation[0] - currentY;

        Animation translate = new TranslateAnimation(0, x, 0, y);
        translate.setDuration(1000);

        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setInterpolator(new AccelerateInterpolator());
        // The fade starts at 700 ms and lasts 300 ms, so it ends when the 1000 ms move ends.
        alpha.setStartOffset(700);
        alpha.setDuration(300);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        animationSet.setFillEnabled(true);
        // Fill-after keeps the icon faded at the counter until showFlyIcon clears it.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Crediting happens only when the flight ends, which may start the next flight
                // through onItemFinished.
                onItemFinished(ipk);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        binding.ivGem.setVisibility(View.VISIBLE);
        binding.ivGem.startAnimation(animationSet);
    }

    // returns {top, left} of the view in the coordinator layout's coordinates
    private int[] getLocationOnScreen(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        CoordinatorLayout layout = activity.findViewById(R.id.cl);
        // Converts the view's drawing rectangle into the coordinates of the layout with id cl; the
        // view must be inside that layout, since offsetDescendantRectToMyCoords throws
        // IllegalArgumentException for a view that is not its descendant.
        layout.offsetDescendantRectToMyCoords(view, rect);
        return new int[]{rect.top, rect.left};
    }
}

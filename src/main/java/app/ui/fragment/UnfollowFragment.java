/*
 * Sorts the active account's follow relations into unfollowers, fans, exchanges and a whitelist,
 * and lets the user unfollow or whitelist entries. Two fetches start together in onViewCreated:
 * UploadTask with code 1 brings an id list, and FollowerFetchTask brings follower and following
 * lists. maybeStartDiff runs FollowDiffTask only after both have arrived, and
 * onProfileDetailsLoaded then fills the four tab lists. displayUsers backs the adapter and is
 * rebuilt per tab with a header row at index 0. Selected accounts queue in pendingUnfollows for
 * FollowTask, and onProfileLoaded removes each reported account from every list.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.UnfollowAdapter;
import app.api.ApiClient;
import app.api.UploadTask;
import app.cache.NewsDatabase;
import app.callback.MediaListener;
import app.callback.ProfileListener;
import app.callback.StatusListener;
import app.device.InstagramClient;
import app.model.Account;
import app.storage.SharedPrefs;
import app.util.AppUtils;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityPenalty;
import com.ellatro.instayar.helper.AccountStore;
import com.ellatro.instayar.helper.account.FollowDiffTask;
import com.ellatro.instayar.helper.account.FollowTask;
import com.ellatro.instayar.helper.account.FollowerFetchTask;
import com.ellatro.instayar.helper.account.LoginLauncher;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowFragment extends BaseFragment implements StatusListener, ProfileListener {

    /**
     * Created in setupAdapter, so startAnalyze and downloadProfile depend on setupAdapter having
     * run first.
     */
    private AccountStore accountStore;
    private RecyclerView recyclerView;
    private LinearLayout unfollowsLayout;
    private LinearLayout fansLayout;
    private LinearLayout exchangeLayout;
    private LinearLayout whitelistLayout;
    private UnfollowAdapter adapter;
    /**
     * The four tab layouts in bindViews order; highlightTab resets every one except the chosen
     * tab.
     */
    private List<View> categoryViews = new ArrayList<>();
    private NewsDatabase database;
    /**
     * Ids parsed from the code 1 response. Entries are appended, not replaced, and the same list
     * object is handed to FollowDiffTask.
     */
    private List<String> dataStrings = new ArrayList<>();
    private List<Account> whitelistUsers = new ArrayList<>();
    private List<Account> fansUsers = new ArrayList<>();
    private List<Account> unfollowUsers = new ArrayList<>();
    private List<Account> exchangeUsers = new ArrayList<>();
    /**
     * Backing list of the adapter. Row 0 is the header from createUser and the rest are the
     * current tab's accounts, so a list index equals the adapter position.
     */
    private List<Account> displayUsers = new ArrayList<>();
    /**
     * Accounts waiting for FollowTask. showList empties it when another tab is chosen, and
     * onProfileLoaded removes entries as they are reported.
     */
    public List<Account> pendingUnfollows = new ArrayList<>();
    /**
     * hasData and hasList record which of the two parallel fetches has finished; maybeStartDiff
     * clears both when it starts the diff.
     */
    private boolean hasData = false;
    private boolean hasList = false;
    private List<Account> followersList;
    private List<Account> followingList;
    private Account selectedUser;
    /**
     * Becomes true once downloadProfile has delivered a new client. From then on a profile error
     * counts as a failed unfollow instead of triggering another reload.
     */
    private boolean profileLoaded = false;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private CircularProgressBar progressBar;

    private void setupClicks() {
        unfollowsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(unfollowsLayout);
                showList(1);
            }
        });

        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fans and exchanges tabs open only when their list is non-empty; otherwise a
                // toast is shown and the current tab stays. The unfollows and whitelist tabs
                // always open, showing just the header when empty.
                if (fansUsers.size() > 0) {
                    highlightTab(fansLayout);
                    showList(2);
                } else {
                    AppUtils.showLightToast("لیست هواداران خالی است", activity);
                }
            }
        });

        exchangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeUsers.size() > 0) {
                    highlightTab(exchangeLayout);
                    showList(3);
                } else {
                    AppUtils.showLightToast("لیست تبادلی\u200cها خالی است", activity);
                }
            }
        });

        whitelistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(whitelistLayout);
                showList(4);
            }
        });
    }

    /**
     * Drops every queued unfollow and clears the blocked mark on each displayed row, the header
     * included.
     */
    private void resetSelection() {
        pendingUnfollows.clear();

        for (int i = 0; i < displayUsers.size(); i++) {
            displayUsers.get(i).setBlocked(false);
        }

        adapter.notifyDataSetChanged();
    }

    private void onUnfollowFailed() {

        resetSelection();

        AppUtils.showLightLongToast(getString(R.string.error_in_unfollow_user), activity);
    }

    private void startAnalyze() {
        // The results come back through this fragment's ProfileListener methods.
        new FollowerFetchTask(getInstagramClient(), accountStore.getActiveUserId(), this)
                .execute();
    }

    private void fetchFollowData() {
        // Request code 1 makes onResponse pass the body to parseIds.
        new UploadTask(this, new ApiClient(activity).getFollowings(), 1).execute();
    }

    private void setupAdapter() {
        adapter = new UnfollowAdapter(activity, this, displayUsers);
        recyclerView.setAdapter(adapter);
        accountStore = new AccountStore(context);
    }

    public UnfollowFragment() {
    }

    public static UnfollowFragment newInstance() {
        Bundle bundle = new Bundle();
        UnfollowFragment fragment = new UnfollowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void downloadProfile() {

        // The cached file for the active username is deleted first, so LoginLauncher starts
        // without it.
        File file = new File(context.getCacheDir() + File.separator + accountStore.getActiveUsername() + ".IJL");
        if (file.exists()) {
            file.delete();
        }

        new LoginLauncher(context.getCacheDir(), context, new MediaListener() {
            @Override
            public void onMediaStart() {
            }

            @Override
            public void onMediaLoaded(InstagramClient client) {
                // The new client is installed in ActivityMain and the queued unfollows are retried
                // with it. onMediaEnd instead resets the queue and shows the unfollow error.
                profileLoaded = true;
                setInstagramClient(client);
                maybeStartUnfollow();
            }

            @Override
            public void onMediaEnd() {
                onUnfollowFailed();
            }
        });
    }

    private void maybeStartDiff() {

        // Results arriving after detach are dropped, which leaves the ready flags as they were.
        if (context == null)
            return;

        // the diff runs only once both the id list and the follower lists have arrived
        if (hasData && hasList) {

            // The flags are cleared before the task starts, so a later call cannot start a second
            // diff from the same data.
            hasData = false;
            hasList = false;

            FollowDiffTask task = new FollowDiffTask(
                    this,
                    database,
                    dataStrings,
                    followersList,
                    followingList
            );
            task.execute();
        }
    }


    private void maybeStartUnfollow() {
        // FollowTask.running is static, so while any run is in progress no new one starts here.
        // Accounts queued meanwhile wait for the next call.
        if (pendingUnfollows.size() > 0 && !FollowTask.running)
            new FollowTask(this, getInstagramClient(), this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // selectedUser is set by selectUser before the penalty screen opened; a recreated
        // fragment has none.
        if (resultCode == Activity.RESULT_OK && selectedUser != null) {

            // The account is marked inactive both here and on its displayed row, so the selectUser
            // call below queues it instead of opening the penalty screen again.
            selectedUser.setActive(false);
            int userIndex = indexOfUser(displayUsers, selectedUser.getId());
            // The row is updated only while it is still listed.
            if (userIndex >= 0) {
                displayUsers.get(userIndex).setBlocked(true);
                displayUsers.get(userIndex).setActive(false);
                adapter.notifyItemChanged(userIndex);
            }

            // The response comes back as code 2 and its count goes to spendGems.
            requestPenalty(selectedUser.getUserId());

            selectUser(selectedUser);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SharedPrefs(activity);
        // activity is already set here because onAttach runs before onCreate. database is used for
        // whitelist writes and is passed to FollowDiffTask.
        database = new NewsDatabase(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater vi = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return vi.inflate(R.layout.fragment_detect_unfollow, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        bindViews(view);

        setupClicks();
        setupAdapter();
        // Both requests start together. maybeStartDiff joins their results.
        fetchFollowData();
        startAnalyze();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv);
        unfollowsLayout = view.findViewById(R.id.ll_unfollows);
        fansLayout = view.findViewById(R.id.ll_fants);
        exchangeLayout = view.findViewById(R.id.ll_exchange);
        whitelistLayout = view.findViewById(R.id.ll_whitelist);
        contentLayout = view.findViewById(R.id.ll_ui);
        loadingLayout = view.findViewById(R.id.ll_loading);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setProgressMax(100);

        categoryViews.add(unfollowsLayout);
        categoryViews.add(fansLayout);
        categoryViews.add(exchangeLayout);
        categoryViews.add(whitelistLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Rebuilds displayUsers for tab 1 (unfollows), 2 (fans), 3 (exchanges) or 4 (whitelist),
     * always starting with one header row; any other number leaves the list empty. The whitelist
     * header text depends on whether that list is empty.
     */
    private void showList(int tab) {
        displayUsers.clear();
        switch (tab) {
            case 1: {

                displayUsers.add(createUser(getString(R.string.unfollowers), getString(R.string.un_unfollow)));
                displayUsers.addAll(unfollowUsers);
                break;
            }
            case 2: {

                displayUsers.add(createUser(getString(R.string.fans), getString(R.string.un_fans)));
                displayUsers.addAll(fansUsers);
                break;
            }
            case 3: {

                displayUsers.add(createUser(getString(R.string.exchanges), getString(R.string.un_exchange)));
                displayUsers.addAll(exchangeUsers);
                break;
            }
            case 4: {

                if (whitelistUsers.size() == 0)
                    displayUsers.add(createUser(getString(R.string.whitelist), getString(R.string.un_whitelist_full)));
                else
                    displayUsers.add(createUser(getString(R.string.whitelist), getString(R.string.un_whitelist_short)));

                displayUsers.addAll(whitelistUsers);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // Switching to any tab but 1 with accounts queued drops the queue and tells the user;
        // showing tab 1 keeps it.
        if (tab != 1 && pendingUnfollows.size() > 0) {
            pendingUnfollows.clear();
            AppUtils.showLightToast(getString(R.string.unfollow_dismissd), activity);
        }
    }

    @Override
    public void onResponse(int code, int statusCode, String url, String header, String cookie, String response) {
        // Any other code is ignored, and statusCode, url, header and cookie are not read, so an
        // error body reaches the parsers and ends in their JSONException handling.
        switch (code) {
            case 1: {
                parseIds(response);
                break;
            }
            case 2: {
                parseCount(response);
                break;
            }
        }
    }

    /**
     * Expects an object whose data holds an integer count. A body without these keys is printed
     * and no gems are spent.
     */
    private void parseCount(String response) {
        try {

            JSONObject jData = new JSONObject(response);
            jData = jData.getJSONObject("data");
            // The server's count of gems is spent.
            spendGems(jData.getInt("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestPenalty(String targetId) {
        new UploadTask(this, new ApiClient(activity).requestJoker(targetId), 2).execute();
    }

    /**
     * Moves an account from the unfollow list to the whitelist. Its id is stored as _username, its
     * description as _desc and its image as _img. removeUser saves the former list index, and
     * the display row is one higher because of the header. For example, index 3 in unfollowUsers
     * is row 4 on screen.
     */
    public void addToWhitelist(String profileId) {
        Account account = removeUser(unfollowUsers, profileId);
        // The display list is searched separately from unfollowUsers. An id not found in
        // unfollowUsers is still removed from the display list, but nothing is stored and no toast
        // is shown.
        removeById(displayUsers, profileId);

        if (account != null) {
            database.insertWhitelist(
                    account.getId(),
                    account.getDescription(),
                    account.getImageUrl()
            );
            addUser(whitelistUsers, account, 12);
            adapter.notifyItemRemoved(account.getIndex() + 1);
            AppUtils.showLightToast(getString(R.string.added_to_whitelist, account.getId()), activity);
        }
    }

    private void highlightTab(View tabLayout) {
        tabLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_unfollow_cats_selected));
        for (int i = 0; i < categoryViews.size(); i++) {
            if (categoryViews.get(i) != tabLayout)
                categoryViews.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.background_unfollow_cats));
        }
    }

    @Override
    public void onProfileFinished() {

        if (context == null)
            return;

        // When the analysis fails, the screen pops itself off the back stack and then shows the
        // error toast.
        popBackStack();

        AppUtils.showLightLongToast(getString(R.string.error_in_analyze_unfollow), activity);
    }

    /**
     * Compares against getId and returns the first match or -1; userId must not be null.
     */
    private int indexOfUser(List<Account> users, String userId) {

        for (int i = 0; i < users.size(); i++)
            if (userId.equals(users.get(i).getId()))
                return i;

        return -1;
    }

    @Override
    public void onStatus(int status) {

    }

    /**
     * Appends every element of the data array as a string, then marks the id side ready. A
     * malformed body leaves hasData false, so the diff never starts.
     */
    private void parseIds(String response) {
        try {
            JSONObject jData = new JSONObject(response);
            JSONArray jArray = jData.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {
                dataStrings.add(jArray.get(i).toString());
            }
            hasData = true;
            maybeStartDiff();
        } catch (JSONException e) {
            e.printStackTrace();
            if (context != null)
                AppUtils.showLightLongToast(getString(R.string.error_unknown), activity);
        }
    }

    @Override
    public void onProfileError(int code) {

        if (context == null)
            return;

        // Until a reload has succeeded, each profile error triggers downloadProfile. After that,
        // errors reset the queue and show the unfollow error.
        if (profileLoaded) {
            onUnfollowFailed();
        } else {
            downloadProfile();
        }
    }

    /**
     * Unlike removeById, this records the removed position on the account through setIndex so the
     * caller can notify the adapter. It returns null when the id is absent.
     */
    private Account removeUser(List<Account> fromList, String profileId) {

        for (int i = 0; i < fromList.size(); i++) {
            if (fromList.get(i).getId().equals(profileId)) {
                Account account = fromList.get(i);
                account.setIndex(i);
                fromList.remove(i);
                return account;
            }
        }

        return null;
    }

    private boolean containsUser(List<Account> fromList, String profileId) {

        for (int i = 0; i < fromList.size(); i++) {
            if (fromList.get(i).getId().equals(profileId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onProfileLoaded(String result) {

        if (context == null)
            return;

        removeById(pendingUnfollows, result);
        // The tabs' lists lose it too, so switching tabs does not bring it back.
        removeById(unfollowUsers, result);
        removeById(exchangeUsers, result);
        // A displayUsers index equals the adapter position, so it is used directly, and item 0,
        // the header row, is rebound as well.
        int index = removeById(displayUsers, result);

        if (index >= 0) {
            adapter.notifyItemChanged(0);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onFollowersLoaded(List<Account> result, List<Account> followers) {

        if (context == null)
            return;

        // The callback's first list is the following list and the second the followers, so the
        // names swap here.
        followersList = followers;
        followingList = result;

        hasList = true;

        maybeStartDiff();
    }

    @Override
    public void onProfileDetailsLoaded(List<Account> result, List<Account> fans, List<Account> unfollows, List<Account> exchanges) {

        if (context == null)
            return;


        // These fields take the task's list objects themselves, and the unfollow tab is shown
        // first.
        whitelistUsers = result;
        fansUsers = fans;
        unfollowUsers = unfollows;
        exchangeUsers = exchanges;

        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        highlightTab(unfollowsLayout);
        showList(1);
    }

    /**
     * Header row: the title goes in id and the explanatory text in description.
     */
    private Account createUser(String title, String text) {

        Account account = new Account();
        account.setId(title);
        account.setDescription(text);
        account.setViewType(14);

        return account;
    }

    /**
     * The position argument is stored as the view type, not used as an index; the account is
     * always appended at the end.
     */
    private void addUser(List<Account> accounts, Account account, int position) {

        account.setViewType(position);

        accounts.add(account);
    }

    /**
     * Removes the first account with the id and returns its former index, or -1. The header row
     * matches only if its title equals the id.
     */
    private int removeById(List<Account> accounts, String profileId) {

        for (int i = 0; i < accounts.size(); i++) {

            if (profileId.equals(accounts.get(i).getId())) {
                accounts.remove(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * An active account opens ActivityPenalty and waits for its result. An inactive one is queued
     * once, with duplicate ids skipped. In either case an unfollow run is attempted, which does
     * nothing if the queue is empty or a run is already in progress.
     */
    public void selectUser(Account account){

        selectedUser = account;

        if(account.isActive()) {
            Intent intent = new Intent(activity, ActivityPenalty.class);
            intent.putExtra("userName", account.getId());
            startActivityForResult(intent, 1);
        } else if (!containsUser(pendingUnfollows, account.getId())) {
            pendingUnfollows.add(account);
        }

        maybeStartUnfollow();
    }
}

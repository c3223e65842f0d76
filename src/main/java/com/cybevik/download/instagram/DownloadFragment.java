/*
 * Runs the download screen. A page URL comes from typing, a clipboard paste, the fragment
 * arguments or setInputUrl, and goButton checks it before starting a PageParseTask. That task
 * fetches and parses the page into DownloadFile entries on a row in items. When the plain fetch
 * cannot read the page, it can load the page in a hidden WebView and parse the captured HTML
 * instead. startDownload then copies image-only rows into the app directory and the database, or
 * marks rows with video as status 6 or 7. LoadHistoryTask fills items from DownloadDao when the
 * view is created, and three ActionReceivers feed broadcast rows in through onActionReceived.
 */
package com.cybevik.download.instagram;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melledex.Avazegar.AdService;
import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybevik.download.AppStrings;
import com.cybevik.download.ColorResources;
import com.cybevik.download.DrawableResources;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;
import com.cybevik.download.activity.ActivityHowTo;
import com.cybevik.download.activity.ActivityHowToQuestion;
import com.cybevik.download.activity.ActivityLogin;
import com.cybevik.download.activity.ActivityPlay;
import com.cybevik.download.adapter.DownloadListAdapter;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.helper.HttpHelper;
import com.cybevik.download.helper.NotificationHelper;
import com.cybevik.download.model.DownloadFile;
import com.cybevik.download.model.DownloadInfo;
import com.cybevik.download.model.DownloadTaskState;
import com.cybevik.download.model.PageState;
import com.cybevik.download.model.ParsedMedia;
import com.cybevik.download.service.ServiceClipboard;

import app.util.AppUtils;
import app.storage.ActionReceiver;
import app.storage.SharedPrefs;
import app.util.tutorial.TutorialOptions;
import app.util.tutorial.TutorialSequence;
import app.util.tutorial.TutorialTarget;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Hosts the URL input, the download list and the clipboard service controls. Rows are matched by
 * page URL or by database row id.
 */
public class DownloadFragment extends Fragment implements ActionReceiver.ActionListener {

    /**
     * Permission checked before history is loaded, before files are saved, before the clipboard
     * service is started, and in onResume to decide whether an argument URL is submitted at once.
     */
    public static String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Static flag set in onResume. The delayed snackbar, the task callbacks, the hide animation
     * and the JavaScript bridge all check it before touching views or rows.
     */
    public static boolean resumed;
    public RecyclerView recyclerView;

    private AppCompatActivity activity;
    private Context context;

    /**
     * Request code for the permission asked from the fab. When it is granted,
     * onRequestPermissionsResult clicks the fab again.
     */
    private int storageRequestCode = 2;
    /**
     * The adapter is built on this same list, so each change must be followed by an adapter notify
     * call, on the main thread, for the screen to match.
     */
    private List<DownloadTaskState> items = new ArrayList<>();
    /**
     * Rows that LoadHistoryTask reads in the background. They join items on the main thread, which
     * alone changes items.
     */
    private List<DownloadTaskState> historyRows = new ArrayList<>();
    /**
     * Page URLs whose non-private PageParseTask has added a row and not yet saved it or failed.
     * goButton refuses a URL found here. saveItemFiles and the -2 result remove it again.
     */
    private List<String> queuedUrls = new ArrayList<String>();
    /**
     * One PageState per WebView load. isPageLoaded and markPageLoaded use it so each url's HTML is
     * captured once, even if onPageFinished fires more than once.
     */
    private List<PageState> pageLoaders = new ArrayList<PageState>();
    /**
     * Created in onResume with the actions BROADCAST_IN_ROW, B1 and B3, and unregistered in
     * onDestroy. Each one reports to onActionReceived.
     */
    private ActionReceiver inRowReceiver, downloadReceiver, thirdReceiver;
    private FloatingActionButton fab;
    private DownloadListAdapter adapter;
    private AATextView stopButton;
    private CoordinatorLayout coordinator;
    private ImageView goButton, helpButton;
    private ConstraintLayout bottomLayout;
    private AAEditText urlInput;
    private ConstraintLayout emptyLayout;
    private FileHelper fileHelper;
    private DownloadDao database;
    private SharedPrefs prefs;
    /**
     * url comes from the arguments or setInputUrl, and while it is non-null the paste snackbar
     * stays hidden. pendingUrl keeps startDownload's page across its permission request.
     * lastClipboardUrl stops the same link from being offered twice. pendingWebUrl is reloaded
     * after the login activity returns with code 14.
     */
    private String url, pendingUrl, lastClipboardUrl, pendingWebUrl;
    /**
     * 1 makes goButton submit the input. 2 is set after a successful parse, and then goButton
     * clears the field and returns to 1.
     */
    private int mode = 1;
    /**
     * Taken from the "isCybeVik" argument. When it is true, loadItems switches the locale to "fa"
     * and LoadHistoryTask skips maybeTrackVisit.
     */
    private boolean fromYar = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        // Branches are tried in order: first a removedId extra, then request codes 12, 14 and 13,
        // each only with RESULT_OK and a non-null intent.
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // The removedId check runs first, so a result carrying a non-negative id is handled as a
        // removal whatever request code started the activity.
        if ((resultCode == Activity.RESULT_OK) && (returnIntent != null) && (returnIntent.getLongExtra("removedId", -1) >= 0)) {
            removeItemById(returnIntent.getLongExtra("removedId", -1));

        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 12) && (returnIntent != null)) {
            // Code 12 comes from ActivityHowToQuestion, and only actions 1 and 2 lead to the
            // tutorial.
            int action = returnIntent.getIntExtra("USER_LEARN_ACTION", -1);
            if (action == 1 || action == 2)
                showTutorial();

        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 14) && (returnIntent != null)) {
            // Code 14 comes from ActivityLogin, started by the JavaScript bridge. The page is
            // loaded again in a WebView.
            loadInstagramPage(pendingWebUrl);

        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 13) && (returnIntent != null)) {
            String urlToDownload = returnIntent.getStringExtra("URL_TO_DOWNLOAD_KEY");
            int index = findItemIndexByPageUrl(urlToDownload);
            if (index >= 0) {
                // The old row goes first because the non-private PageParseTask adds a new status-3
                // row at the top for the same URL; without this, two rows would match that URL.
                items.remove(index);
                adapter.notifyItemRemoved(index);
                new PageParseTask(urlToDownload).execute();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach clears them. Many callbacks test activity or context for null to
        // learn whether the fragment is still attached.
        this.context = context;
        if (context instanceof AppCompatActivity)
            this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context stored in onAttach, which runs before onCreate.
        fileHelper = new FileHelper(context);
        // Read here as well as in onResume: loadItems, which picks the language, runs before it.
        if (getArguments() != null)
            fromYar = getArguments().getBoolean("isCybeVik", false);
    }

    @Override
    public View onCreateView(LayoutInflater localInflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(LayoutIds.dg_fragment_downgram, container, false);
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered and nulled, so onResume builds a fresh one if the fragment
        // is shown again.
        super.onDestroy();
        try {
            if (inRowReceiver != null) {
                inRowReceiver.unregisterReceiver();
                inRowReceiver = null;
            }
            if (downloadReceiver != null) {
                downloadReceiver.unregisterReceiver();
                downloadReceiver = null;
            }
            if (thirdReceiver != null) {
                thirdReceiver.unregisterReceiver();
                thirdReceiver = null;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Async callbacks that finish after this point see null and return without touching views.
        context = null;
        activity = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was interrupted, so nothing is granted or denied.
        if (grantResults.length == 0)
            return;

        // Code 12 comes from startDownload; storageRequestCode comes from the fab.
        if (12 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingUrl was stored by startDownload, and this repeats startDownload's granted
                // branch for that row.
                int index = findItemIndexByUrl(pendingUrl);
                if (hasVideoUrl(index)) {
                    setItemTypeByCount(index);
                } else {
                    saveItemFiles(index);
                }
            } else {
                AppUtils.showLightLongToast(getString(AppStrings.file_permission_warning), activity);
            }
        } else if (storageRequestCode == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Clicking again reruns the fab listener, which now passes the permission check,
                // shows the bottom bar and starts the service.
                fab.performClick();
            } else {
                AppUtils.showLightLongToast(getString(AppStrings.file_permission_warning), activity);
            }
        } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showLightLongToast(getString(AppStrings.permission_file_open_warning), activity);
        }
    }

    @Override
    public void onResume() {
        // Receivers are created only when missing, so resuming repeatedly does not register
        // duplicates.
        super.onResume();
        resumed = true;
        try {
            if (inRowReceiver == null && context != null) {
                inRowReceiver = new ActionReceiver(this, context, "BROADCAST_IN_ROW");
            }
            if (downloadReceiver == null && context != null) {
                downloadReceiver = new ActionReceiver(this, context, "B1");
            }
            if (thirdReceiver == null && context != null) {
                thirdReceiver = new ActionReceiver(this, context, "B3");
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        // url is refreshed from the arguments on each resume. Without arguments it becomes null,
        // which lets the paste snackbar appear.
        if (getArguments() != null) {
            fromYar = getArguments().getBoolean("isCybeVik", false);
            url = getArguments().getString("url");

            // Without permission, loadItems does not run LoadHistoryTask, which would otherwise
            // paste url after the history shows, so the URL is submitted here instead.
            if (!AppUtils.isPermissionGranted(activity, STORAGE_PERMISSION) && url != null) {
                emptyLayout.setVisibility(View.GONE);
                urlInput.setText(url);
                goButton.performClick();
            }
        } else
            url = null;

        // prefs is created in setupRecyclerView, so it is null until the view exists. The
        // clipboard is read only after QW2 has been set, by the tutorial step or through the
        // how-to answer.
        if (activity != null && prefs != null) {
            if (prefs.getBooleanOr("QW2", false)) {
                readClipboardForPaste();
            }
        }
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        // Order matters here. bindViews sets the views the listeners use, and setupRecyclerView
        // creates adapter, database and prefs, which loadItems and showHowToQuestion need.
        bindViews(itemView);
        setClickListeners();
        setupRecyclerView();
        loadItems();

        NotificationHelper.createNotificationChannel(context, "Smart Download", "", NotificationManager.IMPORTANCE_DEFAULT);

        if (AppUtils.isNetworkConnected(activity))
            AdService.requestAd(activity, activity.getPackageName(), AppUtils.getDeviceName(), AppUtils.getSdkVersion());

        // When ServiceClipboard is already running, the bottom bar replaces the fab so that
        // stopButton can be reached.
        if (isServiceRunning()) {
            fab.hide();
            bottomLayout.setVisibility(View.VISIBLE);
        }

        showHowToQuestion();
    }

    private boolean isServiceRunning() {

        // Finds the clipboard service by matching each running service's class name against
        // ServiceClipboard.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ServiceClipboard.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readClipboardForPaste() {

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        } else if ((clipboard.getPrimaryClip() == null) || (clipboard.getPrimaryClip().getItemAt(0).getText() == null)) {
            return;
        }

        // Newlines are removed before trimming, so a link copied across lines compares equal to
        // its one-line form. Only the prefix test ignores case.
        String clipboardText = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\n", "").trim();
        if (clipboardText.toLowerCase().startsWith("https://www.instagram.com/p/")) {
            if (lastClipboardUrl != null && lastClipboardUrl.equals(clipboardText)) {
                return;
            } else if (isAlreadyDownloading(clipboardText)) {
                return;
            }
            lastClipboardUrl = clipboardText;
            // The snackbar appears one second later, and only if the fragment is still resumed,
            // attached, and has no argument URL waiting to be submitted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed && activity != null)
                        if (url == null)
                            showPasteSnackbar();
                }
            }, 1000);
        }
    }

    private void setupRecyclerView() {
        database = new DownloadDao(activity);
        prefs = new SharedPrefs(activity);
        // The adapter receives the items list itself, which is why every later change to items is
        // followed by a notify call.
        adapter = new DownloadListAdapter(items, this, activity, activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.addItemDecoration(divider);
        // Fixed size lets the list skip re-measuring itself when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes only the first status-9 row, and tells the adapter.
     */
    private void removeAdItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStatus() == 9) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    private void removeLoadingItem() {
        // Removes the status-5 placeholder added by LoadHistoryTask.onPreExecute. It does not
        // notify; its caller then calls notifyDataSetChanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStatus() == 5) {
                items.remove(i);
                break;
            }
        }
    }

    private void loadItems() {

        if (fromYar == true) {
            // Changes the resources' locale before LoadHistoryTask and the views read strings.
            setLocale(activity, "fa");
        }
        if (AppUtils.isPermissionGranted(activity, STORAGE_PERMISSION)) {
            // History is read once. If items already holds rows, for example when the view is
            // recreated while the fragment is kept, only the adapter is refreshed.
            if (items.size() == 0) {
                new LoadHistoryTask().execute();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // On Android Q and later the fab is hidden, so the clipboard service cannot be started
        // from this screen there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fab.setVisibility(View.GONE);
        }
    }

    private void revealBottomBar() {

        // The reveal is centred at (fab width, fab height) in bottomLayout's coordinates and grows
        // from radius 0 to the layout's diagonal. For a 1080 by 200 layout, that ends near 1098.4.
        Animator anim = ViewAnimationUtils.createCircularReveal(bottomLayout,
                fab.getWidth(),
                fab.getHeight(),
                0,
                (float) Math.hypot(bottomLayout.getWidth(), bottomLayout.getHeight()));

        // The layout is made visible before the animation starts, because a circular reveal draws
        // the view it is revealing.
        bottomLayout.setVisibility(View.VISIBLE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        this.fab.hide();
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            anim.setDuration(400);
            anim.start();
            bottomLayout.setEnabled(true);
        }
    }

    private void showPasteSnackbar() {

        // The default text is hidden and a custom layout is added on a transparent background.
        // setDuration(6000) replaces LENGTH_LONG.
        final Snackbar snackbar = Snackbar.make(coordinator, "", Snackbar.LENGTH_LONG);
        snackbar.setDuration(6000);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(Ids.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        layout.setBackgroundColor(ContextCompat.getColor(activity, ColorResources.transparent));
        LayoutInflater inflater = getLayoutInflater();
        View snackView = inflater.inflate(LayoutIds.dg_layout_snackbar, null);
        AATextView txtButton = snackView.findViewById(Ids.button);
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // The clipboard is read again at click time, so the text pasted is whatever the
                // clipboard holds then. setMode(1) makes the simulated click submit rather than
                // clear.
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboard == null) {
                        return;
                    } else if (clipboard.getPrimaryClip() == null) {
                        return;
                    }
                    setMode(1);
                    String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    urlInput.setText(url.trim());
                    goButton.performClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void trackDailyVisit() {

        // The time is stored before the request, so maybeTrackVisit waits another 24 hours before
        // calling this again.
        new SharedPrefs(activity).putLong("last", Calendar.getInstance().getTimeInMillis());
        AdService.requestInRowAds(activity, activity.getPackageName(), AppUtils.getDeviceName(), AppUtils.getSdkVersion());
    }

    private void showTutorial() {
        // Skipped on Android Q and later because the fab it points at is hidden there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            return;

        TutorialOptions options = new TutorialOptions();
        options.setDelay(500);
        options.setOverlayColor(Color.parseColor("#cc000000"));
        options.setCircleColor(ContextCompat.getColor(activity, ColorResources.colorAccent));
        options.setCancelable(true);
        options.setDuration(500);

        TutorialSequence sequence = new TutorialSequence(activity, "fab");
        sequence.setOptions(options);
        sequence.addTarget(fab, getString(AppStrings.fab_learning_desc), getString(AppStrings.ok));
        sequence.start();
        // Completing the step sets QW2. That flag lets onResume read the clipboard and stops
        // showHowToQuestion from opening again.
        sequence.setListener(new TutorialSequence.TutorialListener() {
            @Override
            public void onStepCompleted(TutorialTarget target, int position) {
                if (prefs != null)
                    prefs.putBoolean("QW2", true);
            }
        });
    }

    /**
     * True as soon as any file of the row has a video to download. A row whose files list is null counts
     * as having none.
     */
    private boolean hasVideoUrl(int index) {
        if (items.get(index).getFiles() != null) {
            List<DownloadFile> files = items.get(index).getFiles();
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getVideoUrl() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scrollToItem(int index) {

        // Marks the row as highlighted and redraws only that row.
        recyclerView.scrollToPosition(index);
        items.get(index).setHighlighted(true);
        adapter.notifyItemChanged(index);
    }

    private void showHowToQuestion() {
        // Started with code 12. onActivityResult shows the tutorial when the result's action is 1
        // or 2.
        if (!prefs.getBooleanOr("QW2", false)) {
            Intent intent = new Intent(context, ActivityHowToQuestion.class);
            startActivityForResult(intent, 12);
        }
    }

    private void setItemTypeByCount(int index) {
        // Called only after hasVideoUrl returned true, which already implies a non-null files
        // list. A row with more than one file gets status 7, and a single file gets status 6.
        if (items.get(index).getFiles().size() > 1) {
            items.get(index).setStatus(7);
        } else {
            items.get(index).setStatus(6);
        }
        adapter.notifyItemChanged(index);
    }

    private void setClickListeners() {

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field's text can be null, and then the click does nothing.
                if (urlInput.getText() == null)
                    return;

                // In mode 1 the checks run in order: empty input, a link the clipboard service
                // already has, a valid link, a URL still queued, and a page already in the
                // database.
                if (mode == 1) {
                    String query = urlInput.getText().toString().replaceAll("\n", "").trim();
                    if (query.length() == 0) {
                        AppUtils.showLightLongToast(getString(AppStrings.enter_page_url), activity);

                    } else if (isAlreadyDownloading(query)) {
                        AppUtils.showLightLongToast(getString(AppStrings.is_downloading_with_automatic_downloader), activity);

                    } else if (fileHelper.isInstagramUrl(query)) {

                        emptyLayout.setVisibility(View.GONE);
                        if (isQueued(query)) {
                            AppUtils.showLightLongToast(getString(AppStrings.page_is_in_queue), activity);
                        } else {
                            // A page already saved is scrolled to and highlighted when its row is
                            // in items. If it is saved but has no row in the list, it is parsed
                            // again.
                            if (database.existsByPageUrl(query)) {
                                int index = findItemIndexByPageUrl(query);
                                if (index >= 0) {
                                    scrollToItem(index);
                                } else {
                                    new PageParseTask(query).execute();
                                }
                            } else {
                                new PageParseTask(query).execute();
                            }
                        }
                    } else {
                        AppUtils.showLightLongToast(getString(AppStrings.enter_instagram_url_correctly), activity);
                    }
                    // The keyboard is hidden after every mode-1 click, whatever the outcome.
                    AppUtils.hideSoftKeyboard(activity, urlInput);
                } else {
                    // In mode 2 the button acts as a clear button.
                    urlInput.setText("");
                    setMode(1);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isPermissionGranted(activity, STORAGE_PERMISSION)) {
                    revealBottomBar();
                    activity.startService(new Intent(context, ServiceClipboard.class));
                } else {
                    // The result returns to onRequestPermissionsResult with storageRequestCode,
                    // which clicks the fab again when the permission is granted.
                    AppUtils.requestPermission(DownloadFragment.this, STORAGE_PERMISSION, storageRequestCode);
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar hides first, and the fab comes back at the end of the 400 ms animation.
                hideBottomBar();
                activity.stopService(new Intent(activity, ServiceClipboard.class));
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ActivityHowTo.class));
            }
        });
    }

    /**
     * Maps the ad's JSON fields into DownloadInfo and marks the row with status 9. Returns null
     * when any key is missing or the text is not JSON.
     */
    private DownloadTaskState parseAdItem(String response) {

        DownloadTaskState item = null;
        try {
            // The response must be an object with an int "id" and an "ad_info" object holding the
            // strings details, icon, header and web_url.
            JSONObject json = new JSONObject(response);

            DownloadInfo info = new DownloadInfo();
            info.setIndex(json.getInt("id"));

            JSONObject adInfo = json.getJSONObject("ad_info");

            info.setDetails(adInfo.getString("details"));
            info.setIconUrl(adInfo.getString("icon"));
            info.setTitle(adInfo.getString("header"));
            info.setWebUrl(adInfo.getString("web_url"));

            item = new DownloadTaskState();
            item.setStatus(9);
            item.setInfo(info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private void hideBottomBar() {

        // This is the reveal run backwards, from the diagonal radius down to 0, with the same
        // centre.
        Animator anim = ViewAnimationUtils.createCircularReveal(bottomLayout,
                fab.getWidth(),
                fab.getHeight(),
                (float) Math.hypot(bottomLayout.getWidth(), bottomLayout.getHeight()),
                0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(400);
        anim.start();
        // The listener is added after start() but still receives the end, which comes 400 ms
        // later.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The layout is hidden and the fab shown only if the fragment is still resumed.
                if (resumed) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    fab.show();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Lets other code submit a URL. Before the view exists, only url is stored, and nothing is
     * submitted here.
     */
    public void setInputUrl(String url) {

        this.url = url;
        if (urlInput != null) {
            urlInput.setText(url);
            goButton.performClick();
        }
    }

    private int findItemIndexById(long id) {
        // Compares against the row id, which for saved rows is the database id. Returns the first
        // match, or -1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRowId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * onCreate and onResume read these two arguments.
     */
    public static DownloadFragment newInstance(boolean isCybeVik, String url) {

        Bundle args = new Bundle();
        args.putBoolean("isCybeVik", isCybeVik);
        args.putString("url", url);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveItemFiles(int index) {

        File dir = fileHelper.getAppDirectory();
        // File.mkdir creates only the last directory level.
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (items != null && index <= items.size() - 1) {
            DownloadTaskState item = items.get(index);
            List<DownloadFile> files = item.getFiles();
            for (int i = 0; i < files.size(); i++) {
                File imageFile = new File(files.get(i).getImagePath());
                // Files whose temporary path no longer exists are kept with their old saved path
                // and thumbnail.
                if (imageFile.exists()) {
                    String imagePath = fileHelper.copyToSaveDir(imageFile);
                    files.get(i).setThumbnailPath(fileHelper.saveThumbnail(fileHelper.decodeBitmapFile(imageFile.getPath())));
                    files.get(i).setSavedPath(imagePath);
                }
            }

            // files.get(0) needs at least one file. PageParseTask reports success only after it
            // has added at least one file. The file list is stored as Gson JSON, which
            // addItemFromCursor reads back.
            long rowId = database.insertDownload(item.getTitle(), item.getPageUrl().replaceAll("\n", ""), files.get(0).getImageUrl(), new Gson().toJson(item.getFiles()));

            item.setSavedFiles(files);
            item.setStatus(2);

            // A row with more than one file is marked multiple. addItemFromCursor applies the same
            // rule when it reloads rows from the database.
            if (files.size() > 1)
                item.setMultiple(true);

            // Taking the URL out of the queue lets it be submitted again; it then meets the
            // existsByPageUrl check instead.
            removeQueuedUrl(items.get(index).getPageUrl());

            // From here on, the row id is the database row id. findItemIndexById and
            // removeItemById match on it.
            item.setRowId(rowId);
            items.set(index, item);
            adapter.notifyItemChanged(index);
        } else {
            AppUtils.showLightLongToast(getString(AppStrings.error_in_saving_file), activity);
        }
    }

    private boolean isPageLoaded(String pageUrl) {

        // Returns the loaded flag of the first loader for the URL, or false when there is no
        // loader for it.
        for (int i = 0; i < pageLoaders.size(); i++) {
            if (pageLoaders.get(i).getUrl().equals(pageUrl)) {
                return pageLoaders.get(i).isLoaded();
            }
        }
        return false;
    }

    private void removePageLoader(String url) {

        for (int i = 0; i < pageLoaders.size(); i++) {
            // Removes only the first loader with this URL.
            if (url.equals(pageLoaders.get(i).getUrl())) {
                pageLoaders.remove(i);
                break;
            }
        }
    }

    private void markPageLoaded(String pageUrl) {

        // Sets the flag on the first loader with this URL; with no loader, nothing changes.
        for (int i = 0; i < pageLoaders.size(); i++) {
            if (pageLoaders.get(i).getUrl().equals(pageUrl)) {
                pageLoaders.get(i).setLoaded(true);
                break;
            }
        }
    }

    public void startDownload(String pageUrl) {

        // pendingUrl is stored before the permission request, so the code-12 branch of
        // onRequestPermissionsResult can find the row.
        pendingUrl = pageUrl;
        if (!AppUtils.isPermissionGranted(activity, STORAGE_PERMISSION)) {
            AppUtils.requestPermission(this, STORAGE_PERMISSION, 12);
        } else {
            int index = findItemIndexByUrl(pageUrl);
            // Rows with any video are only marked with status 6 or 7 here. Image-only rows are
            // saved straight away by saveItemFiles.
            if (hasVideoUrl(index)) {
                setItemTypeByCount(index);
            } else {
                saveItemFiles(index);
            }
        }
    }

    private void setMode(int newMode) {

        mode = newMode;
        // The icon follows the mode: a clear icon in mode 2, a download icon otherwise.
        if (mode == 2) {
            goButton.setImageDrawable(ContextCompat.getDrawable(activity, DrawableResources.dg_ic_clear_black_24dp));
        } else {
            goButton.setImageDrawable(ContextCompat.getDrawable(activity, DrawableResources.dg_ic_file_download_black_24dp));
        }
    }

    private int findItemIndexByPageUrl(String pageUrl) {

        for (int i = 0; i < items.size(); i++) {
            // Calls equals on the argument, so a row whose page URL is null, such as the loading
            // placeholder or a parseAdItem row, never matches.
            if (pageUrl.equals(items.get(i).getPageUrl())) {
                return i;
            }
        }
        return -1;
    }

    public void removeQueuedUrl(String url) {
        // Removes only the first matching entry.
        for (int i = 0; i < queuedUrls.size(); i++) {
            if (queuedUrls.get(i).equals(url)) {
                queuedUrls.remove(i);
                break;
            }
        }
    }

    private int findItemIndex(String url) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first row whose page URL equals the given one, or -1.
            if (items.get(i).getPageUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    private void bindViews(View view) {

        emptyLayout = view.findViewById(Ids.cl_empty);
        helpButton = view.findViewById(Ids.iv_help);
        stopButton = view.findViewById(Ids.tv_pause_auto);
        recyclerView = view.findViewById(Ids.rv);
        fab = view.findViewById(Ids.fab);
        goButton = view.findViewById(Ids.iv_go);
        urlInput = view.findViewById(Ids.et_url);
        coordinator = view.findViewById(Ids.coordinator);
        bottomLayout = view.findViewById(Ids.cl_bottom);
    }

    private void removeItemById(long id) {
        // Removes the first row with this id and tells the adapter which position went.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRowId() == id) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    private void maybeTrackVisit() {

        // Nothing is tracked while the list is empty. A stored "last" of -1 means no visit was
        // ever recorded, so tracking happens at once.
        if (items.size() > 0) {
            long lastMilis = prefs.getLong("last", -1);

            if (lastMilis > 0) {
                // 24 hours is 86,400,000 ms. For example, with last at 1,000,000, the next call is
                // made once now passes 87,400,000.
                long diff = 24 * 60 * 60 * 1000;
                long nowMilis = Calendar.getInstance().getTimeInMillis();
                if (nowMilis > lastMilis + diff) {
                    trackDailyVisit();
                }
            } else if (lastMilis == -1) {
                trackDailyVisit();
            }
        }
    }

    private boolean isAlreadyDownloading(String url) {

        // Reads the clipboard service's static list. A null list counts as no URLs.
        if (ServiceClipboard.recentUrls == null)
            return false;

        for (int i = 0; i < ServiceClipboard.recentUrls.size(); i++) {
            if (ServiceClipboard.recentUrls.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    private boolean isQueued(String url) {
        // Linear search with equals, so the match must be exact, including trailing characters.
        for (int i = 0; i < queuedUrls.size(); i++) {
            if (queuedUrls.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    private int findItemIndexByUrl(String pageUrl) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPageUrl().equals(pageUrl)) {
                return i;
            }
        }
        return -1;
    }

    private int findThirdCompletedIndex() {

        // Returns the index of the third status-2 row, or -1 with fewer than three. For statuses
        // [2, 4, 2, 2], the counts reach 3 at index 3, so that index is returned.
        int index = -1;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStatus() == 2) {
                count += 1;
                if (count == 3) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onActionReceived(Context context, Intent intent, String action) {

        // BROADCAST_IN_ROW carries JSON for a status-9 row, and B1 carries a database id. Any
        // other action is ignored.
        if ("BROADCAST_IN_ROW".equals(action)) {

            if (intent.getStringExtra("BROADCAST_IN_ROW_DATA") != null) {

                DownloadTaskState item = parseAdItem(intent.getStringExtra("BROADCAST_IN_ROW_DATA"));
                int index = findThirdCompletedIndex();
                // When a row is found its index is at least 2, so the > 0 check only rejects -1.
                // The parsed row is not inserted when the row at that position already has the
                // same web URL.
                if (index > 0 && item != null && (items.get(index).getInfo() == null || !items.get(index).getInfo().getWebUrl().equals(item.getInfo().getWebUrl()))) {
                    // Any earlier status-9 row is removed first, so at most one row built by
                    // parseAdItem is in the list. The index is found again, as that row may have
                    // stood above it.
                    removeAdItem();
                    index = findThirdCompletedIndex();
                    items.add(index, item);
                    adapter.notifyItemInserted(index);
                }
            }
        } else if ("B1".equals(action)) {
            if (intent != null) {
                // The database is opened and closed around the single query.
                database.open();
                long downloadId = intent.getLongExtra("id", -1);
                boolean isDuplicate = intent.getBooleanExtra("alreadyDownloaded", false);

                // An id of 0 or less, including the -1 default, means nothing is read.
                if (downloadId > 0) {
                    Cursor cursor = database.queryById(downloadId);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // With insertAtTop true, the result is either the index of an existing row
                        // with the same id or 0 for a new row at the top.
                        int index = addItemFromCursor(cursor, true);
                        recyclerView.scrollToPosition(index);
                        emptyLayout.setVisibility(View.GONE);
                        // For an already downloaded page, the whole list is refreshed, because the
                        // row may have existed before and no insert took place.
                        if (isDuplicate) {
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.scrollToPosition(index);
                            adapter.notifyItemInserted(index);
                        }
                    }
                    cursor.close();
                }
                database.close();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadInstagramPage(final String pageUrl) {

        // Stored so onActivityResult can reload this page after the login activity returns.
        pendingWebUrl = pageUrl;
        // An earlier loader of this url, already marked loaded, would hide the new load's page.
        removePageLoader(pageUrl);
        // The WebView is never attached to the layout. It only loads the page so its rendered HTML
        // can be read.
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for one load. The loaded flag keeps the
                // HTML capture to a single pass per URL.
                if (!isPageLoaded(url)) {
                    markPageLoaded(url);

                    // onPageFinished runs on the main thread, so this Handler posts there. The
                    // capture waits 2000 ms after the page finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hands the rendered page HTML to the "OUTPUT" interface below
                                        webView.loadUrl("javascript:window.OUTPUT.OnHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                                    }
                                });
                            }
                        }
                    }, 2000);
                }
            }
        });
        webView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void OnHtml(final String html)
            {
                // The HTML is parsed if it contains "full_name" or "username", or if ActivityLogin
                // is in the foreground. Otherwise QW3 is cleared and ActivityLogin is opened with
                // code 14.
                if (resumed && activity != null) {
                    if (html.contains("full_name") || html.contains("username") || ActivityLogin.isForeground) {
                        // The bridge calls in on a thread of its own; the task starts on the main
                        // thread, where its onPreExecute changes the list and the adapter.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new PageParseTask(pageUrl, html).execute();
                            }
                        });
                    } else {
                        if (prefs != null)
                            prefs.putBoolean("QW3", false);
                        startActivityForResult(new Intent(activity, ActivityLogin.class), 14);
                    }
                }
            }

        }, "OUTPUT");

        // The load starts before the PageState is added. Both run on the main thread, and
        // onPageFinished is also posted to it, so the state exists before that callback runs.
        webView.loadUrl(pageUrl);
        // The PageState keeps the WebView referenced while the page loads. It is removed when a
        // privateMode parse succeeds or the url is loaded again.
        PageState state = new PageState();
        state.setUrl(pageUrl);
        state.bindWebView(webView);
        pageLoaders.add(state);
    }

    /**
     * Builds a row from one database record. The record's _id becomes the row id, and _page_url
     * the page URL. Returns -1 and adds nothing when
     * _child is null.
     */
    private int addItemFromCursor(Cursor cursor, boolean insertAtTop) {

        DownloadTaskState item = new DownloadTaskState();
        item.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setPageUrl(cursor.getString(cursor.getColumnIndex("_page_url")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("_title")));

        String children = cursor.getString(cursor.getColumnIndex("_child"));
        if (children != null) {
            // The anonymous TypeToken subclass keeps the generic List<DownloadFile> type, which
            // Gson needs to build DownloadFile elements.
            Type listType = new TypeToken<List<DownloadFile>>() {
            }.getType();
            List<DownloadFile> files = new Gson().fromJson(children, listType);
            item.setSavedFiles(files);
            item.setStatus(2);
            if (item.getSavedFiles().size() > 1) {
                item.setMultiple(true);
            }
            // With insertAtTop, an existing row with the same id is reused and its index returned,
            // so a repeated broadcast does not add the row twice. Without it, the row is appended
            // to historyRows and -1 is returned.
            if (insertAtTop) {
                int index = findItemIndexById(item.getRowId());
                // Returns the index of the row already in the list without changing it.
                if (index >= 0) {
                    return index;
                } else {
                    items.add(0, item);
                    return 0;
                }
            } else {
                historyRows.add(item);
            }
        }
        return -1;
    }

    private void setLocale(Context context, String language) {

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Updates the shared Resources configuration, so later getString calls use the given
        // language, such as "fa".
        config.locale = new Locale(language);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void openPlayer(long id) {
        Intent intent = new Intent(context, ActivityPlay.class);
        intent.putExtra("id", id);
        // Started with code 11. A removedId in its result is handled by the first branch of
        // onActivityResult.
        startActivityForResult(intent, 11);
    }

    /**
     * Parses one page into DownloadFile entries and works in one of two modes. The URL constructor
     * fetches the page over HTTP, adds a new status-3 row and queues the URL. The URL-and-HTML
     * constructor parses HTML captured by the WebView and updates the row already there. A result
     * of 1 sets status 4 with the files. A result of -1 sets status 12 in private mode; otherwise
     * it opens a WebView when QW3 is true, or sets status 14. A result of -2 removes the row.
     */
    class PageParseTask extends AsyncTask<Void, String, Integer> {

        /**
         * Fields are written in doInBackground and read in onProgressUpdate and onPostExecute.
         * AsyncTask makes the background writes visible to those main-thread callbacks.
         */
        String pageUrl, videoUrl, imageUrl, html, pageTitle;
        boolean privateMode = false;
        private List<ParsedMedia> mediaList;
        private List<DownloadFile> resultFiles;

        PageParseTask(String url) {
            privateMode = false;
            pageUrl = url;
        }

        PageParseTask(String url, String html) {
            privateMode = true;
            pageUrl = url;
            this.html = html;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (privateMode) {
                // Private mode expects the row left by an earlier plain attempt. Without it, only
                // an error toast is shown.
                int index = findItemIndexByUrl(pageUrl);

                if (index >= 0) {
                    items.get(index).setStatus(3);
                    items.get(index).setTitle(getString(AppStrings.checking_private_page));

                    adapter.notifyItemChanged(index);
                } else {
                    AppUtils.showLightToast(getString(AppStrings.error_occured_in_download_file), activity);
                }
            } else {
                DownloadTaskState loader = new DownloadTaskState();
                loader.setStatus(3);
                loader.setTitle(getString(AppStrings.analyzing_page));
                // Newlines are stripped so the row's page URL and the queued entry match later
                // lookups.
                loader.setPageUrl(pageUrl.replaceAll("\n", ""));
                items.add(0, loader);
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                queuedUrls.add(loader.getPageUrl());
            }
        }

        // Returns 1 when parsed, -1 when the page could not be read as is, -2 on failure
        @Override
        protected Integer doInBackground(Void... params) {
            Document doc;
            try {
                if (privateMode) {
                    doc = Jsoup.parse(html);
                } else {
                    doc = Jsoup.parse(HttpHelper.fetchBody(pageUrl));
                }

                // FileHelper decides from the parsed document, and from whether this is private
                // mode, that the page cannot be read as fetched.
                if (fileHelper.isAccountUnavailable(doc, privateMode)) {
                    return -1;
                }
                pageTitle = fileHelper.extractCaption(doc);
                // The caption is shown on the row as soon as it is known, before any image is
                // downloaded.
                publishProgress(pageTitle);
                // Reads og:image and og:video from meta tags. If a tag appears more than once, the
                // last one wins.
                for (Element tag : doc.select("meta")) {
                    if (tag.hasAttr("property")) {
                        String property = tag.attr("property");
                        if (property.equals("og:image")) {
                            imageUrl = tag.attr("content");
                        } else if (property.equals("og:video")) {
                            videoUrl = tag.attr("content");
                        }
                    }
                }
                mediaList = fileHelper.extractSidecarMedia(doc);
                resultFiles = new ArrayList<>();

                // Fallback order: sidecar media first, then og:image, then extractFirstPostMedia.
                // If all three are empty, the result is -2.
                if (mediaList.size() == 0 && imageUrl == null) {
                    mediaList = fileHelper.extractFirstPostMedia(doc);
                    if (mediaList.size() == 0) {
                        return -2;
                    }
                }
                if (mediaList.size() > 0) {
                    for (int i = 0; i < mediaList.size(); i++) {

                        if (mediaList.size() > 1) {
                            // getString needs the fragment to be attached, so progress text is
                            // built only while it is. For item 2 of 3, the text is the formatted
                            // string for 2 and 3, then "…", then the caption.
                            if (isAdded()) {
                                if (mediaList.get(i).getVideoUrl() != null) {
                                    publishProgress(getString(AppStrings.analyzing_video, i + 1, mediaList.size()) + "…" + pageTitle);
                                } else {
                                    publishProgress(getString(AppStrings.analyzing_image, i + 1, mediaList.size()) + "…" + pageTitle);
                                }
                            }
                        } else {
                            publishProgress(pageTitle);
                        }
                        DownloadFile downloadFile = new DownloadFile();
                        if (mediaList.get(i).getVideoUrl() != null) {
                            downloadFile.setVideoUrl(mediaList.get(i).getVideoUrl());
                        }
                        downloadFile.setImageUrl(mediaList.get(i).getImageUrl());
                        Bitmap bitmap = fileHelper.downloadBitmap(downloadFile.getImageUrl());
                        // A single image that fails to download ends the whole parse with -2.
                        if (bitmap == null) {
                            return -2;
                        }
                        downloadFile.setImagePath(fileHelper.saveBitmap(bitmap, downloadFile.getImageUrl()));
                        downloadFile.setThumbnailPath(fileHelper.saveThumbnail(bitmap));
                        downloadFile.setColor(fileHelper.extractDominantColor(bitmap));

                        // The bitmap is recycled only after the file, the thumbnail and the colour
                        // have all been taken from it.
                        bitmap.recycle();
                        resultFiles.add(downloadFile);
                    }
                } else {
                    DownloadFile downloadFile = new DownloadFile();
                    if (videoUrl != null) {
                        // The og:video tag only shows that the page has a video. The stored URL
                        // comes from findVideoUrl.
                        downloadFile.setVideoUrl(fileHelper.findVideoUrl(doc));
                        publishProgress(getString(AppStrings.analyzing_single_video));
                    }
                    downloadFile.setImageUrl(imageUrl);
                    Bitmap bitmap = fileHelper.downloadBitmap(downloadFile.getImageUrl());
                    if (bitmap == null) {
                        return -2;
                    }
                    downloadFile.setImagePath(fileHelper.saveBitmap(bitmap, downloadFile.getImageUrl()));
                    downloadFile.setThumbnailPath(fileHelper.saveThumbnail(bitmap));
                    downloadFile.setColor(fileHelper.extractDominantColor(bitmap));

                    bitmap.recycle();
                    resultFiles.add(downloadFile);
                }
                // The row takes the result in onPostExecute, on the main thread that reads the
                // list.
            } catch (IOException ex) {
                ex.printStackTrace();
                return -2;
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Updates that arrive while the fragment is paused or detached are dropped.
            if (!resumed || context == null) {
                return;
            }

            // The row is looked up by URL each time, because other rows may have been added or
            // removed while the task ran.
            int index = findItemIndex(pageUrl);
            if (index >= 0) {
                items.get(index).setTitle(progress[0]);
                adapter.notifyItemChanged(index);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When the fragment is paused or detached, the result is dropped and the row keeps its
            // last state.
            if (!resumed || activity == null || !isAdded()) {
                return;
            } else if (result == -2) {
                int index = findItemIndex(pageUrl);
                if (index >= 0) {
                    // Removing both the queued URL and the row lets the same URL be submitted
                    // again.
                    removeQueuedUrl(pageUrl);
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    AppUtils.showLightToast(getString(AppStrings.error_occured_in_download_file), activity);
                }
                return;
            } else if (result == -1) {
                if (privateMode) {
                    int index = findItemIndex(pageUrl);

                    if (index >= 0) {
                        items.get(index).setStatus(12);
                        adapter.notifyItemChanged(index);
                    }
                } else {
                    // QW3 is cleared by the JavaScript bridge before it opens ActivityLogin. While
                    // QW3 is true, a failed plain fetch goes straight to a WebView load.
                    if (prefs.getBooleanOr("QW3", false)) {
                        loadInstagramPage(pageUrl);
                    } else {
                        int index = findItemIndex(pageUrl);
                        if (index >= 0) {
                            items.get(index).setStatus(14);
                            adapter.notifyItemChanged(index);
                        }
                    }
                }
            } else if (result == 1) {
                // The next goButton click then clears the input instead of submitting it again.
                setMode(2);
                int index = findItemIndex(pageUrl);
                if (index >= 0) {
                    items.get(index).setMediaCount(mediaList.size());
                    items.get(index).setTitle(pageTitle);
                    // Saved files are emptied here, and the fetched files go into files.
                    items.get(index).setSavedFiles(new ArrayList<DownloadFile>());
                    items.get(index).setFiles(resultFiles);
                    items.get(index).setStatus(4);
                    adapter.notifyItemChanged(index);
                }
                if (privateMode) {
                    // A successful private parse drops its PageState, which releases the WebView
                    // reference.
                    removePageLoader(pageUrl);
                }
            }
        }
    }

    /**
     * Adds a status-5 placeholder, reads every database row in the background into historyRows,
     * then on the main thread merges those rows, inserts the saved LAST_IN_ROWS row above the
     * third saved row, and removes the placeholder.
     */
    class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DownloadTaskState item = new DownloadTaskState();
            // The placeholder has no page URL, so URL lookups never match it, and
            // removeLoadingItem finds it by status 5.
            item.setStatus(5);
            items.add(item);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            database.open();
            Cursor cursor = database.queryAll();
            // QW1 stores the number of rows in the database.
            prefs.putInt("QW1", cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // With insertAtTop false, rows go into historyRows in cursor order and items
                    // is not touched off the main thread.
                    addItemFromCursor(cursor, false);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            database.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The rows read in the background join the list here, on the main thread.
            items.addAll(historyRows);
            historyRows.clear();
            // The last saved BROADCAST_IN_ROW-style JSON is parsed the same way as a live
            // broadcast.
            String savedInRowResult = prefs.getString("LAST_IN_ROWS");

            if (savedInRowResult != null && !"".equals(savedInRowResult)) {
                DownloadTaskState item = parseAdItem(savedInRowResult);
                int index = findThirdCompletedIndex();
                // No removeAdItem call is made here, because this is the first fill of the list.
                // An index above 0 means at least three saved rows exist.
                if (index > 0 && item != null) {
                    items.add(index, item);
                }
            }

            // The placeholder is removed and the views are updated only while the fragment is
            // resumed and attached.
            if (resumed && context != null) {
                removeLoadingItem();
                adapter.notifyDataSetChanged();
                if (resumed && !fromYar)
                    maybeTrackVisit();
                if (items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // An argument URL is submitted after the history is in the list, so a page already
                // saved is found and scrolled to instead of being parsed again.
                if (url != null) {
                    urlInput.setText(url);
                    goButton.performClick();
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}

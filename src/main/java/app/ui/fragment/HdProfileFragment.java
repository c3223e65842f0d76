/*
 * Lets the user enter a profile username, downloads that profile's high-resolution picture, shows
 * it, and saves it as a JPEG on external storage. One confirm button drives everything through a
 * three-value state field: in state 1 it starts a FetchProfileTask, in state 2 it starts a
 * SaveImageTask, and in state 3 it only shows a wait toast. The fetch task fills the shared bitmap
 * and imageUrls fields that the display and save steps later read. Each time the fragment resumes,
 * a profile link found on the clipboard can be offered in a snackbar that fills the input and
 * presses confirm. Repeated declines of the same offer are counted in SharedPrefs.
 */
package app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.ellatro.instayar.R;
import com.cybevik.download.helper.HttpHelper;
import com.ellatro.instayar.helper.RimageView;
import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import com.jayway.jsonpath.JsonPath;
import app.storage.SharedPrefs;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HdProfileFragment extends BaseFragment {


    /**
     * Decoded in FetchProfileTask's background step and written to disk by SaveImageTask; it stays
     * null if the fetch found no URL or the decode failed.
     */
    Bitmap bitmap;
    /**
     * Replaced by the JsonPath result on each fetch; the last entry is the URL used for both
     * display and decoding.
     */
    List<String> imageUrls = new ArrayList<>();
    /**
     * The trimmed username of the most recent fetch. The text watcher compares the input against
     * it to decide whether state 2 (save) can be restored.
     */
    String lastUsername;
    /**
     * The username parsed by the latest checkClipboard call; onActivityResult reuses it to accept
     * or decline the offer.
     */
    String clipboardUsername;
    /**
     * Static, so it is shared by every instance; it is true between onStart and onStop.
     */
    public static boolean isActive;
    /**
     * The username travels in the arguments bundle, and fillFromArguments starts a fetch for it
     * once the view exists.
     */
    public static HdProfileFragment newInstance(String username) {
        Bundle args = new Bundle();
        args.putString("userName",username);
        HdProfileFragment fragment = new HdProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    CoordinatorLayout coordinatorLayout;
    AATextView confirmText;
    ProgressBar progressBar;
    AAEditText profileInput;
    ImageView downloadButton;
    LinearLayout confirmButton;
    RimageView profileImage;
    FrameLayout imageContainer;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must be bound before listeners and state can use them.
        // fillFromArguments clicks confirm, so it needs the listener in place and state 1 set, or
        // handleConfirmAction would not start a fetch.
        storage=new SharedPrefs(context);
        bindViews(view);
        setupListeners();
        setState(1);
        fillFromArguments();

    }

    SharedPrefs storage;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a link copied in another app is offered as soon as the user
        // returns.
        checkClipboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Check clipboard for an Instagram profile link
     * and offer it in a snackbar unless the user has declined it before.
     */
    String declinedUsername;
    private void checkClipboard() {
        // Any exception from here on, such as a clip with no text, is caught and only printed, so
        // the offer is silently skipped.
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If it does contain data, decide if you can handle the data.
        String clipUserName = null;

        if (clipboard != null)
            try {
                if (clipboard.hasPrimaryClip()) {
                    ClipData data = clipboard.getPrimaryClip();
                    String txt = data.getItemAt(0).getText().toString();
                    if (txt.contains("https")) {
                        if (txt.contains("instagram.com")) {
                            if (!txt.contains("instagram.com/p/")) {
                                String[] txtList = txt.split("/");
                                String lastSegment = txtList[txtList.length - 1];
                                if (lastSegment.contains("?")) {
                                     clipUserName = lastSegment.split(Pattern.quote("?"))[0];
                                } else {
                                    clipUserName=lastSegment;
                                }
                            } else return;
                        }else return;
                    } else {
                        return;
                    }

                    // Reads the name and counter that onActivityResult writes under these keys; -1
                    // stands in when no counter is stored yet.
                    String decline = storage.getStringOr("17",null);
                    int seenCount = storage.getInt("18",-1);

                    boolean isExist = false;
                    if (decline != null){
                        // The counter is 0 on the first decline of a name and grows by 1 on each
                        // repeat, so the offer is suppressed from the third consecutive decline of
                        // the same name on.
                        if (decline.equals(clipUserName) && seenCount > 1)
                            isExist = true;
                    }

                    clipboardUsername = clipUserName;

                    // Also skips names already declined in this fragment instance and names
                    // already in the input. The second check matters: clicking the snackbar button
                    // with the current name while in state 2 would save instead of fetch.
                    if (!isExist && !clipboardUsername.equals(declinedUsername) && !clipboardUsername.equals(profileInput.getText().toString())){
                        showHdSnackbar(clipboardUsername);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * A bundle from newEmptyInstance has size 0, so no fetch starts. A non-empty bundle gets the
     * same setText-then-click treatment as the snackbar button.
     */
    void fillFromArguments(){
        if (getArguments() != null)
            if (getArguments().size() > 0){
                String username = getArguments().getString("userName");
                profileInput.setText(username);
                confirmButton.performClick();
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK counts as a decline of the current clipboard username,
        // whatever the request code.
        if(resultCode == Activity.RESULT_OK) {
            profileInput.setText(clipboardUsername);
            confirmButton.performClick();
        }else {
            declinedUsername = clipboardUsername;
            String seenUsername = storage.getString("17");
            int seenCount = storage.getInt("18",0);
            // A repeat decline of the stored name bumps its counter. A different name replaces the
            // stored one and restarts the counter at 0.
            if (seenUsername.equals(declinedUsername)){
                seenCount++;
                storage.putInt("18",seenCount);
            }else {
                storage.putString("17",declinedUsername);
                storage.putInt("18",0);
            }
        }

    }

    void showHdSnackbar(String userName){
        // setDuration(5000) overrides the LENGTH_LONG given to make, so the offer stays for five
        // seconds.
        Snackbar snackbar= Snackbar.make(coordinatorLayout,"",Snackbar.LENGTH_LONG);
        snackbar.setDuration(5000);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv_Snack=snackbarLayout.findViewById(R.id.snackbar_text);

        // The built-in text is hidden and the background made transparent, so only the custom
        // layout, added at index 0, is visible.
        tv_Snack.setVisibility(View.INVISIBLE);
        snackbarLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));

        View snackView = getLayoutInflater().inflate(R.layout.snackbar_hd_profile,  null);
         AATextView btnDownload=snackView.findViewById(R.id.button);
           AATextView questionText=snackView.findViewById(R.id.tv_snack);
        questionText.setText(getString(R.string.snack_question,userName));



        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // setText first fires the text watcher, which moves to state 1 unless the name
                // equals lastUsername. The click then fetches (state 1) or saves (state 2).
                snackbar.dismiss();
               profileInput.setText(userName);
                confirmButton.performClick();

            }
        });
        snackbarLayout.addView(snackView,0);

        snackbar.show();
    }

    void bindViews(View view){
        coordinatorLayout=view.findViewById(R.id.coordinator);
        confirmText=view.findViewById(R.id.tv_confirm);
        progressBar=view.findViewById(R.id.progressBar);
        profileImage=view.findViewById(R.id.rv);
        profileInput=view.findViewById(R.id.et_profile);
        downloadButton=view.findViewById(R.id.iv_download);
        confirmButton=view.findViewById(R.id.ll_confirm);
        imageContainer=view.findViewById(R.id.fl_imageView);
    }

    /**
     * Gives an empty arguments bundle, which fillFromArguments treats as nothing to fetch.
     */
    public static HdProfileFragment newEmptyInstance() {
        Bundle args = new Bundle();
        HdProfileFragment fragment = new HdProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 1: ready to fetch, 2: image loaded and ready to save, 3: fetching
    private void setState(int state) {
        // The stored value is what handleConfirmAction branches on. Text-watcher callbacks and
        // task callbacks can change it at any time on the main thread.
        this.state = state;
        switch (state) {
            case 1:
                confirmText.setText(R.string.get_hd_image);
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                profileImage.setVisibility(View.GONE);
                confirmButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_green_button_bottom_radius));
                profileInput.setEnabled(true);
                break;

            case 2:
                confirmText.setText(R.string.download_image);
                progressBar.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                confirmButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_green_button_bottom_radius));
                profileInput.setEnabled(true);
                break;

            case 3:
                confirmText.setText(R.string.fetching_hd_image);
                confirmButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_row_disabled_radius));
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                profileImage.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                profileImage.setImageDrawable(null);
                // The input is disabled while fetching, so typing cannot trigger the watcher's
                // reset to state 1 before the task finishes.
                profileInput.setEnabled(false);

                break;

        }
    }

    private int state;

    void setupListeners(){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              handleConfirmAction();
            }
        });

        profileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query =  charSequence.toString();
                // Editing the text away from the fetched name drops back to state 1, and typing it
                // back restores state 2 without refetching, since bitmap is still held.
                if (query.equals(lastUsername) & lastUsername != null){
                    setState(2);
                }else {
                    setState(1);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        profileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done action runs the same state-dependent action as the confirm
                // button.
                if(i == EditorInfo.IME_ACTION_DONE){
                    handleConfirmAction();
                    return true;
                }
                return false;
            }
        });
    }

    private void handleConfirmAction(){
        if (state == 1) {
            if (AppUtils.isNetworkConnected(activity)){
                String  username = profileInput.getText().toString().trim();
                // The trimmed text must be non-empty; whitespace alone gets the enter-profile
                // toast and no fetch.
                if (username.length() > 0) {
                    new FetchProfileTask(username).execute();
                }else {
                    AppUtils.showLightToast(getString(R.string.enter_profile_id), activity);
                }
            }else {
                AppUtils.showLightToast(getString(R.string.internet_not_connected),activity);
            }

        } else if (state == 2) {
            // check the permission and save image
            if (AppUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new SaveImageTask().execute();
            } else {
                // Request code 1 is not checked on return. onRequestPermissionsResult re-queries
                // the permission instead of reading grantResults.
                AppUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            }

        } else if (state == 3) {
            AppUtils.showLightToast(getString(R.string.fetching_hd_image_wating),activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new SaveImageTask().execute();
        } else {
            AppUtils.showLightToast(getString(R.string.permission_file_denied), activity);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater service rather than the inflater parameter,
        // without attaching to the container.
        return ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Inner, non-static task that writes the fragment's bitmap, imageUrls and lastUsername fields
     * and calls setState from its main-thread callbacks.
     */
    public class FetchProfileTask extends AsyncTask<Void, Void, Void> {

        String username;
        /**
         * Set when the body contains "sorry" or lacks a "graphql" key. It only picks which error
         * toast shows when no image URL was found.
         */
        boolean userNotFound=false;
        FetchProfileTask( String username){
            this.username=username;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The __a=1 query asks for the profile as JSON. The body is lowercased only for
                // the "sorry" check, and the original text is parsed.
                String fullText=HttpHelper.fetchBody("https://www.instagram.com/" + username + "/?__a=1");
                if (fullText.toLowerCase().contains("sorry"))
                   userNotFound=true;
                // Parsing here only validates the body. A JSONException skips the JsonPath step
                // and leaves imageUrls empty, which leads to the error toast.
                JSONObject root = new JSONObject(fullText);
                if (!root.has("graphql")) {
                    userNotFound=true;
                }
                // The deep-scan path "$.." collects every profile_pic_url_hd value at any depth,
                // so the list can hold more than one URL.
                imageUrls = JsonPath.parse(fullText).read("$..profile_pic_url_hd");
                if (imageUrls.size() > 0) {
                    URL imageurl = new URL(imageUrls.get(imageUrls.size() - 1));
                    try (InputStream in = imageurl.openConnection().getInputStream()) {
                        // A stream that cannot be decoded leaves bitmap null while imageUrls is
                        // non-empty, so the image still shows via Picasso.
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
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
            // Runs on the main thread before the background step. lastUsername is set before the
            // result is known, so a failed fetch still lets typing the same name restore state 2.
            lastUsername = username;
            bitmap = null;
            // Cleared first so stale URLs from an earlier fetch cannot be read as this fetch's
            // result.
            imageUrls.clear();
            setState(3);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // isActive is false after onStop, so no toasts are shown while the fragment is
            // stopped; it returns to the ready state, so the user can fetch again on return.
            if (isActive) {
                if (imageUrls.size() > 0) {
                    setState(2);
                    // Picasso loads the same last URL again for display; the decoded bitmap is
                    // kept only for saving.
                    Picasso.get()
                            .load(imageUrls.get(imageUrls.size() - 1))
                            .into(profileImage);

                } else {
                    setState(1);
                    if(userNotFound){
                        AppUtils.showLightLongToast(getString(R.string.user_is_not_exist),activity);
                    }else {
                        AppUtils.showLightLongToast(getString(R.string.error_in_get_hd_image) ,activity);
                    }

                }
            } else {
                setState(1);
            }
        }
    }

/**
 * Writes the fetched bitmap into an "Instayar" folder on external storage, named after the current
 * input, and reports the outcome with a toast.
 */
public class SaveImageTask extends AsyncTask<Void,Void,Integer> {


    String fileName;

    @Override
    protected Integer doInBackground(Void... voids) {
        // mkdir creates only this one level, directly under the external storage root.
        File sdcard = new File(Environment.getExternalStorageDirectory() + File.separator + "Instayar");

        if (!sdcard.exists())
            sdcard.mkdir();


        // FileOutputStream is opened without append, so saving the same username again overwrites
        // the earlier file.
        File file = new File(sdcard, fileName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG, as the file name says, at the best quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Success is 1 and failure -1; onPostExecute checks only the sign. A null bitmap
            // throws here and lands in the catch.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read on the main thread, since views must not be touched from doInBackground. Example:
        // input " jane " gives "jane.jpg".
        fileName= profileInput.getText().toString().trim() + ".jpg";
    }

    @Override
    protected void onPostExecute(Integer anInt) {
        super.onPostExecute(anInt);
        if (anInt > 0) {
            AppUtils.showLightLongToast(getString(R.string.pic_saved),activity);
        }else {
            AppUtils.showLightToast(getString(R.string.error_in_saving_pic),activity);
        }
    }
}
}

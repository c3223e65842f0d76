/*
 * Hosts DownloadFragment in one container and seeds it with a URL from a shared Instagram post
 * link or a "url" extra. Later "url" extras reach that fragment through onNewIntent. Fragment
 * changes go through showFragment, which skips a fragment whose class already tops the back stack,
 * and then replaceFragment, which either pops back to an existing entry named after the class or
 * commits a replace. A replace rejected with IllegalStateException is held in pendingFragment and
 * retried in onStart. Back press opens ActivityRating when its check and a stored counter allow
 * it, and finishes otherwise.
 */
package com.cybevik.download.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.storage.SharedPrefs;

import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;
import com.cybevik.download.instagram.DownloadFragment;
import com.cybevik.download.rating.ActivityRating;

public class ActivityHyperSaver extends AppCompatActivity {

    public static String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    SharedPrefs preferences;
    /**
     * A fragment that could not be shown because the state was saved; onStart shows it.
     */
    private Fragment pendingFragment;

    /**
     * A text/plain ACTION_SEND whose text starts with the Instagram post prefix wins. Shared text
     * with any other prefix falls through to the extras, where the "url" key may still supply a
     * value. Returns null when neither source gives one.
     */
    private String getSharedUrl() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String instaUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (instaUrl != null && instaUrl.startsWith("https://www.instagram.com/p/"))
                    return instaUrl;
            }
        }

        Bundle data = getIntent().getExtras();

        if (data != null) {
            return data.getString("url");
        }

        return null;
    }

    void replaceFragment(Fragment f) {
        if (f != null) {
            try {
                // The class name serves as both the fragment tag and the back stack name, which
                // ties each back stack entry to one fragment class.
                String backStateName = f.getClass().getName();
                FragmentManager manager = getSupportFragmentManager();
                // With flags 0, entries above the newest entry with this name are popped and that
                // entry stays on top. When nothing is popped, a new replace is committed and
                // recorded under the same name.
                if (!manager.popBackStackImmediate(backStateName, 0)) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.replace(Ids.fragment_container, f, backStateName);
                    ft.addToBackStack(backStateName);
                    ft.commit();
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                // Retrying at once throws again; the retry waits for the next start.
                pendingFragment = f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showFragment(Fragment f) {
        String topFragment;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Back stack names are class names as set in replaceFragment, so this comparison keeps
            // the same screen from being stacked twice in a row.
            topFragment = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (!f.getClass().getName().equals(topFragment))
                replaceFragment(f);
        } else {
            replaceFragment(f);
        }
    }

    @Override
    public void onBackPressed() {
        boolean ratingChecked = preferences.getInt("QW1", 0) > 0;
        // ratingChecked needs the stored count to be above 0. Both conditions must hold, and both
        // are evaluated because & is used rather than &&.
        if (ActivityRating.shouldShowRatingDialog(this) & ratingChecked) {
            startActivity(new Intent(this, ActivityRating.class));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dg_activity_main);
        // The URL may be null when nothing was shared or passed in.
        showFragment(DownloadFragment.newInstance(false, getSharedUrl()));
        preferences = new SharedPrefs(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                // The first fragment in the manager is taken as the DownloadFragment that holds
                // the input field.
                DownloadFragment fragment = (DownloadFragment) getSupportFragmentManager().getFragments().get(0);
                if (fragment != null) {
                    fragment.setInputUrl(url);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingFragment != null) {
            // The field is cleared before the retry, so a new failure inside replaceFragment can
            // store the fragment again without losing it.
            Fragment f = pendingFragment;
            pendingFragment = null;
            replaceFragment(f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Runs a rating dialog in three steps. It opens on the mood screen, which hands off through
 * showStarsFragment or showFeedbackFragment, and each fragment casts its host to ActivityRating to
 * navigate and to log analytics events. Callers use the static shouldShowRatingDialog gate to
 * decide whether to launch the dialog at all; it reads a persisted counter and the
 * SHOULD_SHOW_DIALOG flag, which the mood and stars screens clear. Dismissal is blocked early on:
 * outside touches for the first 2000 ms and back presses for the first 4000 ms.
 */
package com.cybevik.download.rating;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cybevik.download.LayoutIds;
import com.cybevik.download.Ids;

import app.storage.SharedPrefs;

public class ActivityRating extends AppCompatActivity{

	/**
	 * Passed to FeedbackFragment.newInstance, which stores it in the fragment's "state" argument.
	 */
	public static int NEUTRAL_MOOD = 2;
	public static int SAD_MOOD = 3;
	private long startTime = 0;

    FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_rating);

		// onBackPressed measures its 4000 ms grace period from this time.
		startTime = System.currentTimeMillis();

		// The window fills the screen width but is only as tall as its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		showFragmentIfChanged(MoodFragment.newInstance());
		allowOutsideTouchAfterDelay();

        analytics = FirebaseAnalytics.getInstance(this);
	}

	
	private void allowOutsideTouchAfterDelay() {
		// Outside touches are turned off first, and the delayed task turns them back on after 2000
		// ms.
		setFinishOnTouchOutside(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setFinishOnTouchOutside(true);
			}
		}, 2000);
	}

	/**
	 * The fragment's class name is used as both its tag and its back-stack name. If an entry with
	 * that name is already on the stack, the pop brings it to the top and no new transaction is
	 * made. Any exception is printed and not rethrown.
	 */
	void showFragment(Fragment theFragment) {
		if (theFragment != null) {
			try {
				String theFragmentName = theFragment.getClass().getName();
				FragmentManager theManager = getSupportFragmentManager();
				FragmentTransaction theTransaction;
				// With flags 0, only the entries above the named one are popped. The call returns
				// false when no entry has that name.
				if (theManager.popBackStackImmediate(theFragmentName, 0) == false) {
					theTransaction = theManager.beginTransaction();
					theTransaction.replace(Ids.fragment_container, theFragment, theFragmentName);
					theTransaction.addToBackStack(theFragmentName);
					theTransaction.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * skips showing a fragment that is already on top of the back stack
	 */
	public void showFragmentIfChanged(Fragment aFragment){
		if (getSupportFragmentManager().getBackStackEntryCount() > 0){
			// This name is the class name that showFragment gave the top back-stack entry.
			String curFrag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
			if (!aFragment.getClass().getName().equals(curFrag))
				showFragment(aFragment);
		}else {
			showFragment(aFragment);
		}
	}

	public void showFeedbackFragment(int state) {
		showFragmentIfChanged(FeedbackFragment.newInstance(state));
	}

	public void showStarsFragment() {
		showFragmentIfChanged(StarsFragment.newInstance());
	}

	@Override
	public void onBackPressed() {
		// back presses during the first four seconds are ignored
		if (System.currentTimeMillis() > startTime + 4000)
			finish();
	}

	/**
	 * here we decide wether or not we should show the dialog, for this we use a
	 * counter to increment the number each time
	 */
	public static boolean shouldShowRatingDialog(Context aContext) {
		// Each call raises the counter by one, whatever the result.
		boolean rv = false;
		SharedPrefs prefs = new SharedPrefs(aContext);
		boolean shouldShowRatingDialog = prefs.getBooleanOr("SHOULD_SHOW_DIALOG", true);
		int counter = prefs.getInt("RATING_COUNTER", 0);
		prefs.putInt("RATING_COUNTER", counter + 1);
		// Reading the stored value before the increment: counter 0 returns true on the first call,
		// then 3, then multiples of 6 (6, 12 … 36); 1, 2, 4, 5 and 7 return false. Past 36, or
		// once SHOULD_SHOW_DIALOG is false, the result is always false.
		if (shouldShowRatingDialog && counter <= 36) {
			if (counter == 3) {
				rv = true;
			} else if (counter % 6 == 0) {
				rv = true;
			}
		}
		return rv;
	}

	/**
	 * analytics is assigned in onCreate, so this works only after the activity has been created.
	 * Mood and action share the event name "userExperience" and differ only in the parameter key.
	 */
	public void logMood(String mood) {
		Bundle bundle = new Bundle();
		bundle.putString("mood", mood);
		analytics.logEvent("userExperience", bundle);
	}

	public void logAction(String btnName) {
		Bundle bundle = new Bundle();
		bundle.putString("action", btnName);
		analytics.logEvent("userExperience", bundle);
	}
}

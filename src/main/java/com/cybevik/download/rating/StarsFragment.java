/*
 * Runs the stars screen for happy users. Five stars fill in turn through a chain of animations:
 * fillStar shrinks a star to 0.6 over 300 ms and swaps in the full image. revealNextStar then
 * grows the star back to 1.0 over 500 ms and, when that ends, increments starStep and fills the
 * next star. Submit clears SHOULD_SHOW_DIALOG, logs the action, opens the store listing and
 * finishes the activity.
 */
package com.cybevik.download.rating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melledex.Views.AATextView;
import com.cybevik.download.DrawableResources;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

import app.storage.SharedPrefs;
import app.util.AppUtils;

public class StarsFragment extends Fragment {

	private AppCompatActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		if (context instanceof AppCompatActivity)
			activity = (AppCompatActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(LayoutIds.dg_rating_stars, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
		this.activity = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// Starts the chain; starStep already equals 1 for this first star.
		fillStar(star1);
		setupSubmitClick();
	}

	/**
	 * Trace: star1 fills, its reveal ends and starStep becomes 2 for star2, and so on. After
	 * star5's reveal ends, starStep becomes 6, no case matches and the chain stops.
	 */
	int starStep = 1;

	private void revealNextStar(View star) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 1.0f);
		scaleX.setDuration(500);
		scaleY.setDuration(500);
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(scaleX).with(scaleY);
		scaleDown.start();

		// The listener is added after start(), but the 500 ms set cannot end before this line
		// runs, so onAnimationEnd still fires.
		scaleDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				starStep += 1;
				switch (starStep) {
				case 2: {
					fillStar(star2);
					break;
				}
				case 3:
					fillStar(star3);
					break;
				case 4:
					fillStar(star4);
					break;
				case 5:
					fillStar(star5);
					break;
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	private void setupSubmitClick() {
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new SharedPrefs(context)).putBoolean("SHOULD_SHOW_DIALOG", false);
                ((ActivityRating)activity).logAction("دکمه نظر در گوگل");
                openStoreListing();
				// The activity finishes right after the store activity is started, so returning
				// does not show the dialog again.
				activity.finish();
			}
		});

	}

	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private AATextView submitView;
	private ImageView star5;
	private Context context;

	public static StarsFragment newInstance() {
		Bundle extras = new Bundle();

		StarsFragment fragment = new StarsFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	private void bindViews(View view) {
		star1 = view.findViewById(Ids.star_1);
		star2 = view.findViewById(Ids.star_2);
		star3 = view.findViewById(Ids.star_3);
		star4 = view.findViewById(Ids.star_4);
		star5 = view.findViewById(Ids.star_5);

		submitView = view.findViewById(Ids.tv_submit);

	}

	/**
	 * Animate stars
	 */
	private void fillStar(final ImageView aStar) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(aStar, "scaleX", 0.6f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(aStar, "scaleY", 0.6f);
		scaleX.setDuration(300);
		scaleY.setDuration(300);
		scaleX.start();
		scaleY.start();

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(scaleX).with(scaleY);
		scaleDown.start();

		scaleDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The full image is swapped in while the star is at its smallest, just before it
				// grows back.
				aStar.setImageResource(DrawableResources.ic_rating_star_full);
				revealNextStar(aStar);
			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	private void openStoreListing() {
		// The market: URI opens the store app. If no activity handles it, the catch below opens
		// the web listing for the same package instead.
		Uri uri = Uri.parse("market://details?id=" + AppUtils.getAppPackageName(context));
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get the same flags
		// without it. NO_HISTORY keeps the store screen out of the history stack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		} else {
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName(context))));
		}

	}

}

/*
 * Runs the first rating screen. A text view fades in and back out, then the three mood icons are
 * shown. An icon grows while pressed, and a release within 200 px of the press counts as a tap. A
 * tap logs the mood and moves on: happy goes to the stars screen, neutral or sad goes to the
 * feedback screen with the matching state. Neutral and sad also clear SHOULD_SHOW_DIALOG, so
 * shouldShowRatingDialog returns false from then on.
 */
package com.cybevik.download.rating;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.melledex.Views.AATextView;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

import app.storage.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class MoodFragment extends Fragment {

	private Context context;
	private AppCompatActivity activity;
	private AATextView vipText;
	private ConstraintLayout moodsLayout;
	private ImageView happyView;
	private ImageView neutralView;
	private ImageView sadView;
	/**
	 * bindViews fills this list in the order happy, neutral, sad.
	 */
	private List<View> moodViews = new ArrayList<View>();
	private boolean firstTouch = true;
	/**
	 * Counts onAnimationRepeat calls on the fade animation; onAnimationEnd checks this count.
	 */
	private int animationRepeats = 0;

	private void setupMoodTouch() {

        for (int i = 0; i < moodViews.size(); i++) {
            // Each listener captures its own view here, so both the scale animations and the id
            // check act on the icon that was touched.
            final View moodView = moodViews.get(i);
            moodViews.get(i).setOnTouchListener(new View.OnTouchListener() {

                private float downX, downY;
                // Measured in pixels, the same unit as the coordinates that MotionEvent.getX and
                // getY return.
                private int threshold = 200;

                // Both axes must move no more than 200. For example, a press at (50,50) released
                // at (240,60) moves 190 and counts as a tap; a release at (260,60) moves 210 and
                // does not.
                private boolean isTap(float downX, float upX, float downY, float upY) {
                    if (Math.abs(downX - upX) > threshold || Math.abs(downY - upY) > threshold) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only press and release are handled; other actions change nothing.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();

                        scaleUp(moodView);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scaleDown(moodView);
                        if (firstTouch)
                            firstTouch = false;
                        float upX = event.getX();
                        float upY = event.getY();

                        boolean isTap = isTap(downX, upX, downY, upY);
                        if (isTap) {
                            int id = moodView.getId();
                            if (id == Ids.iv_happy) {
                                sendMood("خوشحالم");
                                ((ActivityRating)activity).showStarsFragment();
                            } else if (id == Ids.iv_neutral) {
                                // preferences is already set because onViewCreated assigns it
                                // before any touch can arrive.
                                preferences.putBoolean("SHOULD_SHOW_DIALOG", false);
                                sendMood("حسی ندارم");
                                ((ActivityRating)activity).showFeedbackFragment(ActivityRating.NEUTRAL_MOOD);
                            } else if (id == Ids.iv_sad) {
                                preferences.putBoolean("SHOULD_SHOW_DIALOG", false);
                                sendMood("ناراحتم");
                                ((ActivityRating)activity).showFeedbackFragment(ActivityRating.SAD_MOOD);
                            }
                        }
                        break;
                    }
                }
                // Consuming the press is what makes the view receive the matching ACTION_UP.
                return true;
            }
        });
    }

    }

    /**
     * Alpha goes from 0 to 1 over 1500 ms after a 500 ms offset. The single REVERSE repeat then
     * fades it back out, and that repeat raises animationRepeats to 1. At the end, 1 > 1 - 1
     * holds, so the text is hidden and the mood icons are shown.
     */
    private void fadeInVipText() {
        vipText.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1);
        fadeInAnimation.setDuration(1500);
        fadeInAnimation.setStartOffset(500);
        final int repeatForTheseManyTimes = 1;
        fadeInAnimation.setRepeatCount(repeatForTheseManyTimes);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationRepeats > repeatForTheseManyTimes - 1) {
                    vipText.setVisibility(View.GONE);
                    moodsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animationRepeats++;
            }
        });
        vipText.startAnimation(fadeInAnimation);
	}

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
		return mInflater.inflate(LayoutIds.dg_rating_main, container, false);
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
		setupMoodTouch();
		fadeInVipText();
		// This is created after the touch listeners are set up, but it is only read when a tap
		// happens.
		preferences = new SharedPrefs(context);

	}

    private void sendMood(String userMood) {
        ((ActivityRating)activity).logMood(userMood);
}

SharedPrefs preferences;

	public static MoodFragment newInstance() {
		Bundle extras = new Bundle();

		MoodFragment fragment = new MoodFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	private void bindViews(View view) {
		moodsLayout = view.findViewById(Ids.cl_moods);
		vipText = view.findViewById(Ids.tv_you_are_vip);
		happyView = view.findViewById(Ids.iv_happy);
		neutralView = view.findViewById(Ids.iv_neutral);
		sadView = view.findViewById(Ids.iv_sad);
		moodViews.add(happyView);
		moodViews.add(neutralView);
		moodViews.add(sadView);
	}

	/**
	 * Scaling views
	 */
	private void scaleUp(View moodView) {
		// With a single value, the animator starts from the current scale. A release in the middle
		// of the grow therefore shrinks smoothly from wherever the icon is, back to 1.0.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(moodView, "scaleX", 1.2f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(moodView, "scaleY", 1.2f);
		scaleX.setDuration(150);
		scaleY.setDuration(150);
		scaleX.start();
		scaleY.start();

	}
	private void scaleDown(View moodView) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(moodView, "scaleX", 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(moodView, "scaleY", 1.0f);
		scaleX.setDuration(150);
		scaleY.setDuration(150);
		scaleX.start();
		scaleY.start();
	}

}

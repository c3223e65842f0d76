package com.cybevik.download.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

/**
 * Walkthrough screen that points at where the copy-link option lives. Tapping that option returns
 * USER_LEARN_ACTION 2 to the caller.
 */
public class ActivityHowTo extends AppCompatActivity {
    ImageView moreButton;
    TextView copyLinkText;
    View darkBackground;
    LinearLayout optionsLayout;
    View redRectangle;
    View redCircle;

    /**
     * Fades between transparent and opaque over one second each way. REVERSE makes every other
     * repeat run backwards, so the blink continues with no jump.
     */
    private void blinkRedRectangle(){
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        redRectangle.startAnimation(animation);
    }

    void setClickListeners(){
        // Tapping more swaps the pulsing circle hint for the dimmed background, the options list
        // and the blinking rectangle.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blinkRedRectangle();
                redCircle.setVisibility(View.GONE);
                darkBackground.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
            }
        });

        copyLinkText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent dataIntent = new Intent();
                // 2 means the user followed the tutorial. The skip path in ActivityHowToQuestion
                // sends 1.
                dataIntent.putExtra("USER_LEARN_ACTION", 2);
                setResult(RESULT_OK,dataIntent);
                finish();
            }
        });
    }

    void bindViews(){
        redRectangle = findViewById(Ids.view_red_rectangle);
        redCircle = findViewById(Ids.iv_red_circle);
        moreButton =  findViewById(Ids.iv_more);
        darkBackground =  findViewById(Ids.view_dark_bg);
        optionsLayout =  findViewById(Ids.ll_options);
        copyLinkText =  findViewById(Ids.tv_copy_link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_how_to);
        bindViews();
        setClickListeners();
        pulseView(redCircle,scaleFactor);
    }

    float scaleFactor = 1.3f;
    int toggleCount = 0;

    // Scales the view and, when done, scales it back, alternating until the screen is destroyed
    private void pulseView(final View view, float scaleFactor){

        // Each call builds a fresh one-shot animation toward the given scale. The loop comes
        // only from the end listener starting the next call.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleFactor);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleFactor);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleX).with(scaleY);

        scaleDown.setDuration(1000);
        scaleDown.start();

        // The listener is attached after start(). The end callback still arrives because it comes
        // one second later, on a later frame.
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The first end makes the count 1, which is odd, so the view shrinks back to 1f.
                // At count 2 it grows to scaleFactor again. The view therefore alternates 1.0 →
                // 1.3 → 1.0, one step per second. Once the screen is destroyed no next step
                // starts, so the loop ends and releases the screen.
                if (isDestroyed())
                    return;
                toggleCount += 1;
                if ((toggleCount % 2) == 0)
                    pulseView(view, ActivityHowTo.this.scaleFactor);
                else
                    pulseView(view, 1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}

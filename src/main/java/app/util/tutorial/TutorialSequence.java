/*
 * Callers create a sequence, optionally call setOptions and setListener, add targets in display
 * order and then call start(). start() reads a boolean stored under sequenceId in the "tutorial"
 * preferences file and shows step 0 only when that flag is unset and at least one target exists.
 * Each step builds a full-size FrameLayout holding the target's text and a dismiss label and adds
 * it to the activity's content frame. Dismissing the step removes that overlay, notifies the
 * listener, and then either builds the next step or, after the last step, writes the done flag.
 */
package app.util.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its targets one at a time on an overlay over the activity, once per sequence id: when the
 * last step is dismissed the id is stored and start() shows nothing again.
 */
public class TutorialSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<TutorialTarget> targets = new ArrayList<>();
    /**
     * The default options object has all fields zero: an overlay colour of 0 (fully transparent),
     * no delay, no fade time and no cancel on tap.
     */
    private TutorialOptions options = new TutorialOptions();
    private TutorialListener listener;

    public TutorialSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setOptions(TutorialOptions options) {
        this.options = options;
    }

    public void addTarget(View view, String content, String dismissText) {
        targets.add(new TutorialTarget(view, content, dismissText));
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    public void start() {
        // An empty target list shows nothing and writes no flag, so a later start() call after
        // targets are added still runs.
        if (!preferences().getBoolean(sequenceId, false) && !targets.isEmpty()) {
            showStep(0);
        }
    }

    private SharedPreferences preferences() {
        // All sequences share one preferences file keyed by sequenceId, so two sequences with the
        // same id share one done flag.
        return activity.getSharedPreferences("tutorial", Activity.MODE_PRIVATE);
    }

    private void showStep(final int position) {
        final TutorialTarget target = targets.get(position);
        // The overlay goes into the activity's content frame, so it lies over every view that
        // setContentView placed there.
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(options.overlayColor);
        // The overlay starts invisible. For example, with a delay of 500 and a duration of 300, it
        // stays transparent for 500 ms and then fades to full opacity over 300 ms.
        overlay.setAlpha(0f);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        TextView content = new TextView(activity);
        content.setText(target.content);
        content.setTextColor(Color.WHITE);
        TextView dismiss = new TextView(activity);
        dismiss.setText(target.dismissText);
        dismiss.setTextColor(Color.WHITE);
        dismiss.setBackgroundColor(options.circleColor);
        dismiss.setPadding(32, 16, 32, 16);
        box.addView(content);
        box.addView(dismiss);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current overlay is removed before the next one is built, so stepping through
                // the targets never stacks overlays.
                root.removeView(overlay);
                if (listener != null) {
                    listener.onStepCompleted(target, position);
                }
                // With three targets, dismissing position 1 shows position 2. Dismissing position
                // 2 finds that 3 is not less than 3, so it stores the flag instead.
                if (position + 1 < targets.size()) {
                    showStep(position + 1);
                } else {
                    // The flag is written only after the last step. Leaving the activity partway
                    // through leaves it unset, so the next start() begins again at step 0.
                    preferences().edit().putBoolean(sequenceId, true).apply();
                }
            }
        };
        dismiss.setOnClickListener(next);
        // When cancelable is set, a tap anywhere on the overlay advances exactly like the dismiss
        // label; otherwise only the label advances.
        if (options.cancelable) {
            overlay.setOnClickListener(next);
        }
        overlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // animate() starts on its own, so no start() call is needed; the alpha change runs
                // over options.duration milliseconds.
                overlay.animate().alpha(1f).setDuration(options.duration);
            }
        }, options.delay);
        // MATCH_PARENT in both directions makes the overlay cover the whole content frame, with
        // the text box centred by its gravity.
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * This is called once per dismissed step, after that step's overlay is removed and before the
     * next step is shown, with the zero-based position.
     */
    public interface TutorialListener {
        void onStepCompleted(TutorialTarget target, int position);
    }
}

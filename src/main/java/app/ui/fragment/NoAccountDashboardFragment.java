/*
 * Shows the screen for a user with no signed-in account: an animated background, two looping
 * counters, and cards that lead to login or to other fragments. The follower, like and unfollow
 * cards launch ActivityLoginMsg with a type code and wait for its result. A RESULT_OK result
 * replaces this screen with AccountFragment. The counters are kept in a list so onDestroyView can
 * cancel them, and onStart and onStop pair the background animation with a window layout flag.
 */
package app.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.storage.SharedPrefs;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityLoginMsg;
import com.melledex.Views.AATextView;
import com.cybevik.download.instagram.DownloadFragment;

/**
 * Home screen for a user with no account: its cards open login flows or other screens. The static
 * visible flag is true only between onStart and onStop.
 */
public class NoAccountDashboardFragment extends BaseFragment implements View.OnClickListener {
    private ConstraintLayout root;
    private AnimationDrawable animation;
    private AATextView likeCountView;
    private AATextView followCountView;
    private CardView followerCard;
    private CardView likeCard;
    private CardView downgramCard;
    private CardView hdCard;
    private CardView unfollowCard;

    public static boolean visible = false;
    /**
     * Holds every animator started by animateCount so that onDestroyView can cancel them. They
     * repeat infinitely and would otherwise keep running.
     */
    private final List<ValueAnimator> counters = new ArrayList<>();


    /**
     * Runs the label text from 1111 to 9999 every 1500 ms, repeating until onDestroyView cancels
     * it.
     */
    private void animateCount(final AATextView label) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1111, 9999);
        valueAnimator.setDuration(1500);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                label.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        valueAnimator.start(); // Starts counting according to above implementation.
        counters.add(valueAnimator);
    }

    private void bindViews(View view) {
        followerCard = view.findViewById(R.id.cardview_follower);
        likeCard = view.findViewById(R.id.cardview_like);
        downgramCard = view.findViewById(R.id.cardview_downgram);
        hdCard = view.findViewById(R.id.cardview_hd);
        unfollowCard = view.findViewById(R.id.cardview_unfollow);
        likeCountView = view.findViewById(R.id.tv_increase_like_count);
        followCountView = view.findViewById(R.id.tv_increase_follow_count);

        // Each card gets a z of -10, so it is drawn below siblings at the default z.
        likeCard.setZ(-10);
        followerCard.setZ(-10);
        downgramCard.setZ(-10);
        hdCard.setZ(-10);
        unfollowCard.setZ(-10);
        // The background and both counters start while the view is being created, before onStart
        // runs.
        startBackgroundAnimation(view);
        animateCount(likeCountView);
        animateCount(followCountView);
    }

    /**
     * Sends the type extra with request code 1. onActivityResult does not check the request code
     * and acts on any RESULT_OK.
     */
    private void openLogin(int type) {
        Intent intent = new Intent(context, ActivityLoginMsg.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 1);
    }

    public NoAccountDashboardFragment() {
    }

    public static NoAccountDashboardFragment newInstance() {
        Bundle bundle = new Bundle();
        NoAccountDashboardFragment fragment = new NoAccountDashboardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setClickListeners() {
        followerCard.setOnClickListener(this);
        likeCard.setOnClickListener(this);
        downgramCard.setOnClickListener(this);
        hdCard.setOnClickListener(this);
        unfollowCard.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // A successful login opens AccountFragment with both flags false, whichever card
            // started it.
            openFragment(AccountFragment.newInstance(context, false, false));
        }
    }

    @Override
    public void onClick(View view) {
        // The two counter labels also get this listener but match no case, so tapping them does
        // nothing.
        switch (view.getId()) {
            case R.id.cardview_follower:
                openLogin(2);
                break;
            case R.id.cardview_like:
                openLogin(1);
                break;
            case R.id.cardview_unfollow:
                openLogin(3);
                break;
            case R.id.cardview_hd:
                openFragment(HdProfileFragment.newEmptyInstance());
                break;
            case R.id.cardview_downgram:
                openFragment(DownloadFragment.newInstance(true, null));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // This reads activity, which onAttach sets only when the host is an AppCompatActivity.
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_dashboard_simple2, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start the drawable is already running from bindViews. Later starts resume
        // it after onStop stopped it.
        if (animation != null && !animation.isRunning())
            animation.start();
        visible = true;

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations while this
        // screen is shown. onStop clears it so that other screens lay out normally.
        if(activity != null)
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animation != null && animation.isRunning())
            animation.stop();

        if(activity!=null)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        visible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The counters are cancelled here rather than in onStop, so they keep running while the
        // fragment is stopped but its view still exists.
        for (ValueAnimator counter : counters)
            counter.cancel();
        counters.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment.onStart also sets prefs; this earlier assignment makes it available from
        // view creation on.
        prefs = new SharedPrefs(context);
        bindViews(view);
        // The drawer is locked for this screen, and nothing in this class unlocks it.
        lockDrawer();
        setClickListeners();
    }

    private void startBackgroundAnimation(View view) {
        root = view.findViewById(R.id.root);
        // The root background must be an AnimationDrawable, or this cast throws
        // ClassCastException. The 2000 ms fades blend each frame into the next.
        animation =  (AnimationDrawable)root.getBackground();
        animation.setEnterFadeDuration(2000);
        animation.setExitFadeDuration(2000);

        if (animation != null && !animation.isRunning())
            animation.start();
    }
}

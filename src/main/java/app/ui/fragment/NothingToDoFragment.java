/*
 * Shows an empty-result screen with a button that opens the dashboard. The TYPE argument set in
 * newInstance picks fixed title and description texts for types 2 and 3; any other type keeps the
 * texts from the layout. The drawer is locked while the screen is started, and the static visible
 * flag follows onStart and onStop.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

public class NothingToDoFragment extends BaseFragment {

    private AATextView actionButton;
    private AATextView descText;
    private AATextView titleText;

    private void bindViews(View view) {
        actionButton = view.findViewById(R.id.tv_btn_incrase_follower);
        descText = view.findViewById(R.id.tv_desc);
        titleText = view.findViewById(R.id.tv_request_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_nothing_to_do, container, false);
    }

    public static NothingToDoFragment newInstance(int nothingType) {
        Bundle args = new Bundle();
        args.putInt("TYPE", nothingType);
        NothingToDoFragment fragment = new NothingToDoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static flag shared by all instances, true between onStart and onStop.
     */
    public static boolean visible = false;

    @Override
    public void onStart() {
        super.onStart();
        lockDrawer();
        visible = true;

    }

    @Override
    public void onStop() {

        super.onStop();

        // unlockDrawer runs each time this screen stops.
        unlockDrawer();
        visible = false;
    }

    private void setClickListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the dashboard with a null argument rather than popping back.
                openFragment(DashboardFragment.newInstance(null));


            }
        });
    }

    private void setTexts() {
        // A missing TYPE reads as 0, which matches neither branch and leaves the layout texts.
        int type = getArguments().getInt("TYPE");
        if (type == 2) {
            titleText.setText("کاربری برای فالو کردن پیدا نشد");
            descText.setText("لطفا چند لحظه دیگر دوباره برای فالو کردن تلاش کنید");
        } else if (type == 3) {
            titleText.setText("پستی برای لایک کردن پیدا نشد");
            descText.setText("لطفا چند لحظه دیگر دوباره برای لایک کردن تلاش کنید");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        bindViews(view);
        setClickListener();
        // setTexts runs after bindViews because it writes to the bound text views.
        setTexts();
    }
}

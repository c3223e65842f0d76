/*
 * Shows a retry screen while the device is offline. The drawer is locked from onStart to onStop,
 * and the static visible flag follows that same span. The retry button checks the connection
 * again: when online it pops the back stack to the screen below, otherwise it shows a toast and
 * stays.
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

import app.util.AppUtils;

public class NoInternetFragment extends BaseFragment {

    /**
     * Static, so it reflects whichever instance last started or stopped.
     */
    public static boolean visible = false;

    AATextView retryButton;

    public static NoInternetFragment newInstance() {
        Bundle args = new Bundle();
        NoInternetFragment fragment = new NoInternetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_no_internet, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        lockDrawer();
        visible = true;

    }

    @Override
    public void onStop() {

        super.onStop();

        // unlockDrawer runs every time this screen stops, including when the user leaves after
        // reconnecting.
        unlockDrawer();
        visible = false;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        bindViews(view);
        setClickListeners();
    }

    void bindViews(View view) {
        retryButton = view.findViewById(R.id.tv_btn_incrase_follower);
    }

    void setClickListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the top back stack entry is removed.
                if (AppUtils.isNetworkConnected(context))
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    AppUtils.showLightToast(getString(R.string.internet_not_connected_yet), activity);

            }
        });

    }
}

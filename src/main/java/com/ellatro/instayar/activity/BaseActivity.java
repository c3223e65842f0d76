package com.ellatro.instayar.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ellatro.instayar.R;

import app.ui.fragment.BaseFragment;

/**
 * Hosts the main app's screens in R.id.fragment_container, each under its class name as tag and
 * on the back stack, which back and NoInternetFragment's retry pop.
 */
public class BaseActivity extends AppCompatActivity implements BaseFragment.DataListener {

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onData(String id, Bundle bundle) {
    }
}

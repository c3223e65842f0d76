/*
 * Builds an HdProfileFragment from the "userName" extra and places it in R.id.fragment_container.
 * The activity also serves as the DataListener its fragments call, and it ignores everything they
 * send.
 */
package com.ellatro.instayar.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;

import app.ui.fragment.BaseFragment;
import app.ui.fragment.HdProfileFragment;

/**
 * The HD profile picture of the user named by the "userName" extra.
 */
public class ActivityHD extends AppCompatActivity implements BaseFragment.DataListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, HdProfileFragment.newInstance(getIntent().getStringExtra("userName")))
                    .commit();
        }
    }

    @Override
    public void onData(String id, Bundle bundle) {
    }
}

/*
 * Fills the "userName" extra into R.string.penalty_warning and reports the user's choice back to
 * the caller. Cancel, like the back key, leaves the default RESULT_CANCELED, so the caller can
 * treat anything but RESULT_OK as a refusal.
 */
package com.ellatro.instayar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;

/**
 * Warns before unfollowing an account that follows through the app (its "userName"): unfollowing
 * it costs gems. Continue returns RESULT_OK.
 */
public class ActivityPenalty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalty);
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.penalty_warning, getIntent().getStringExtra("userName")));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come before finish(); the caller reads the result that is set when the
                // activity finishes.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }
}

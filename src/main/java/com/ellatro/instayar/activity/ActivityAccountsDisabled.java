package com.ellatro.instayar.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;

/**
 * Says that automatic work is off for every account; the button opens the app to turn one on.
 */
public class ActivityAccountsDisabled extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_disabled);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new android.content.Intent(ActivityAccountsDisabled.this, ActivityMain.class));
                finish();
            }
        });
    }
}

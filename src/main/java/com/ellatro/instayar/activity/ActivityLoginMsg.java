package com.ellatro.instayar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;

/**
 * Tells why an Instagram account is needed for the chosen card (type 1 likes, 2 followers, 3 the
 * unfollow finder); OK returns RESULT_OK, which opens the account login.
 */
public class ActivityLoginMsg extends AppCompatActivity {
    private static final int[] MESSAGES = {R.string.login_msg_like, R.string.login_msg_follower, R.string.login_msg_unfollow};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_msg);
        int type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.tv_message)).setText(MESSAGES[Math.max(0, Math.min(2, type - 1))]);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

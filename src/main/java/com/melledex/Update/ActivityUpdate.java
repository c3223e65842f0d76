/*
 * Shows an update prompt built from the extras that UpdateService puts on the intent. The
 * description text scrolls and back presses are ignored. A forced update (INTENT_UPDATE_IS_FORCED
 * equal to 1) also hides the dismiss button and blocks closing by touching outside. The positive
 * button switches to a downloading view with a waiting message.
 */
package com.melledex.Update;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LayoutIds;
import app.util.ViewIds;

import com.melledex.Views.AATextView;

public class ActivityUpdate extends AppCompatActivity {

    int isForced;
    String updateDescription;

    AATextView descriptionView;
    AATextView negativeButton;
    AATextView positiveButton;
    ViewSwitcher viewSwitcher;


    void initViews() {
        AATextView percent = findViewById(ViewIds.tv_percent);
        ProgressBar progressBar;

        descriptionView = findViewById(ViewIds.tv_dialog_description);
        negativeButton = findViewById(ViewIds.tv_dialog_negative);
        positiveButton = findViewById(ViewIds.tv_dialog_positive);
        viewSwitcher = findViewById(ViewIds.vs);
        progressBar = findViewById(ViewIds.progress);

    }

    void showDownloading() {
        // Advances the switcher by one child. ViewAnimator wraps past the last child back to the
        // first, so a second call returns to the first view.
        viewSwitcher.showNext();
        descriptionView.setText("در حال دریافت واپسین نگارش ، شکیبا باشید !");
    }


    // Back presses are ignored.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_update_util);
        // Makes the window full width and only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("INTENT_NEW_VERSION_NAME");
            updateDescription = bundle.getString("INTENT_UPDATE_DESC");
            bundle.getString("INTENT_UPDATE_DL_LINK");
            // getInt gives 0 when the key is missing, and 0 is treated as not forced.
            isForced = bundle.getInt("INTENT_UPDATE_IS_FORCED");
        } else {
            // Without extras the activity stays open with no description and no click listener on
            // either button.
            return;
        }

        descriptionView.setText(updateDescription);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        if (isForced == 1) {
            setFinishOnTouchOutside(false);
            negativeButton.setVisibility(View.GONE);
        }


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDownloading();
            }
        });


        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }


}

/*
 * Asks whether to show a tutorial and offers two buttons: one opens ActivityHowTo in place of this
 * screen, and the other returns RESULT_OK with USER_LEARN_ACTION 1. Back press and touches outside
 * the window are ignored, so the user must choose one of the buttons.
 */
package com.cybevik.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melledex.Views.AATextView;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

public class ActivityHowToQuestion extends AppCompatActivity {
    AATextView showTutorialButton;
    AATextView skipButton;

    void setClickListeners(){
        showTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHowToQuestion.this,ActivityHowTo.class);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this screen's result target on to
                // ActivityHowTo, so its USER_LEARN_ACTION 2 reaches whoever started this screen.
                // Finishing right away takes this screen out of that path.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dataIntent = new Intent();
                // Value 1 marks the skip choice, while ActivityHowTo sends 2 for its copy-link
                // choice.
                dataIntent.putExtra("USER_LEARN_ACTION", 1);
                setResult(RESULT_OK,dataIntent);
                finish();
            }
        });
    }
    void bindViews(){
        showTutorialButton = findViewById(Ids.btn_show_tutorial);
        skipButton = findViewById(Ids.btn_skip);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_how_to_question);
        bindViews();
        setClickListeners();
        // Touching outside the window does not close it, which matches the empty back press
        // override below.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
       //override default back press so user must press any options to learn or skip
    }
}

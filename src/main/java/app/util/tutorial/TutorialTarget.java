package app.util.tutorial;

import android.view.View;

/**
 * One step of a tutorial: the view it points at, its text and the text of its dismiss button.
 */
public class TutorialTarget {
    final View view;
    final String content;
    final String dismissText;

    TutorialTarget(View view, String content, String dismissText) {
        this.view = view;
        this.content = content;
        this.dismissText = dismissText;
    }
}

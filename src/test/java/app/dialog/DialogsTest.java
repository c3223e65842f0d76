/*
 * Shows ConfirmDialog and WaitingDialog on a bare AppCompatActivity and finds each one through
 * ShadowDialog. The tests check that the given texts land in the layout's views and that the
 * confirm dialog's callback receives the two button views and the style number. They also check
 * that dismiss leaves the dialog no longer showing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellatro.instayar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @Test
    public void confirmButtonsReachListener() {
        final List<String> clicks = new ArrayList<>();
        // The one-slot array lets the lambda reach the dialog, which is assigned only after the
        // lambda is created, because a local captured by a lambda must be effectively final.
        final ConfirmDialog[] dialog = new ConfirmDialog[1];
        dialog[0] = new ConfirmDialog((positive, negative, style) -> {
            // The last constructor argument, 3, comes back here as the style.
            assertEquals(3, style);
            positive.setOnClickListener(v -> { clicks.add("yes"); dialog[0].dismiss(); });
            negative.setOnClickListener(v -> clicks.add("no"));
        }, activity, activity, "Title", "Sure?", "Yes", "No", 3);
        dialog[0].show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Sure?", ((TextView) shown.findViewById(R.id.tv_dialog_description)).getText().toString());
        TextView positive = shown.findViewById(R.id.tv_dialog_positive);
        View negative = shown.findViewById(R.id.tv_dialog_negative);
        assertEquals("Yes", positive.getText().toString());
        // Negative is clicked first, then positive. The recorded order, and the dialog closing
        // only after the positive click, show that each listener sits on its own view.
        negative.performClick();
        positive.performClick();
        assertEquals(List.of("no", "yes"), clicks);
        assertTrue(!shown.isShowing());
    }

    @Test
    public void waitingDialogShowsItsText() {
        WaitingDialog waiting = new WaitingDialog(activity, activity, "Please wait", "Loading", 0);
        waiting.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Please wait", ((TextView) shown.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Loading", ((TextView) shown.findViewById(R.id.tv_dialog_description)).getText().toString());
        waiting.dismiss();
        assertTrue(!shown.isShowing());
    }
}

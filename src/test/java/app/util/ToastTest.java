/*
 * Checks that AppUtils.showDarkToast puts its text into a custom toast view found by the
 * textview_toast id, and that it uses the short duration.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.instayar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {
    @Test
    public void customToastShowsItsText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppUtils.showDarkToast("saved", activity);
        Toast toast = ShadowToast.getLatestToast();
        // The toast's view must be the custom layout, or the id lookup returns null and the cast
        // text read fails.
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.textview_toast)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}

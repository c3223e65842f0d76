/*
 * Tests the help and support screens, each opened for a stored user through Backend.openScreen. On
 * the FAQ list, tapping the first row shows its answer and tapping it again hides the answer.
 * Leaving for the support screen and coming back must keep the same number of questions. The
 * support button must open a mailto view intent for the support address from resources.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.ellatro.instayar.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.fragment.HelpFragment;
import app.ui.fragment.SupportFragment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends HostTest {

    @Test
    public void faqRowsOpenAndCloseTheirAnswers() throws Exception {
        Backend.storeUser(app, "09127777774");
        ActivityMain activity = Backend.openScreen(app, HelpFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.rv);
        // More than one question is needed for the listing check below to mean anything.
        assertTrue(list.getAdapter().getItemCount() > 1);
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_answer).getVisibility());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after idle, since rebinding may put a different view at
        // position 0.
        TextView answer = list.getChildAt(0).findViewById(R.id.tv_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().length() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_answer).getVisibility());

        // Back from another screen, each question is listed once.
        int questions = list.getAdapter().getItemCount();
        activity.replaceFragment(SupportFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back from the back stack recreates the list, and its count must not grow from
        // questions added a second time.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(questions, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void supportButtonWritesToTheSupportAddress() throws Exception {
        Backend.storeUser(app, "09127777772");
        ActivityMain activity = Backend.openScreen(app, SupportFragment.newInstance());
        activity.findViewById(R.id.btn_contact).performClick();
        // The contact button starts an activity directly, so the intent is read from the
        // activity's shadow.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());
    }
}

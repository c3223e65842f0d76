package com.ellatro.instayar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.ellatro.instayar.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.storage.SharedPrefs;
import app.ui.fragment.GeneralSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {

    @Test
    public void switchesChangeThePreferencesTheAppReads() throws Exception {
        Backend.storeUser(app, "09127777775");
        ActivityMain activity = Backend.openScreen(app, GeneralSettingsFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.rv);
        CompoundButton images = list.getChildAt(2).findViewById(R.id.sw);
        CompoundButton notifications = list.getChildAt(3).findViewById(R.id.sw);
        assertTrue(images.isChecked());
        images.performClick();
        assertFalse(new SharedPrefs(app).getBoolean("AS.1"));
        notifications.performClick();
        assertFalse(new SharedPrefs(app).getBooleanOr("AS.2", true));
        notifications.performClick();
        assertTrue(new SharedPrefs(app).getBooleanOr("AS.2", true));
    }
}

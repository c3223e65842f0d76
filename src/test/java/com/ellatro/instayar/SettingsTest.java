/*
 * Drives the general settings list opened inside ActivityMain and checks what its rows write to
 * storage. Rows are addressed by position: 1 holds a nested list of stored accounts, 2 is the
 * images switch, 3 the notifications switch and 4 the row that adds an account. Switch clicks are
 * checked against the preference keys AS.1 and AS.2 and the per-account IP8 flag in AccountStore.
 * Adding an account from settings must come back to settings and extend the account spinner.
 */
package com.ellatro.instayar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.HostTest;
import com.cybevik.download.Wait;
import com.ellatro.instayar.activity.ActivityMain;
import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONArray;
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
        // Turning the images switch off writes false to AS.1.
        assertFalse(new SharedPrefs(app).getBoolean("AS.1"));
        notifications.performClick();
        // AS.2 is read with true as the default, so two clicks must first store false and then
        // true.
        assertFalse(new SharedPrefs(app).getBooleanOr("AS.2", true));
        notifications.performClick();
        assertTrue(new SharedPrefs(app).getBooleanOr("AS.2", true));
    }

    @Test
    public void aRecycledSwitchRowReportsNoChangeForItsFormerSetting() throws Exception {
        Backend.storeUser(app, "09127777776");
        ActivityMain activity = Backend.openScreen(app, GeneralSettingsFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.rv);
        View notifications = list.getChildAt(3);
        notifications.findViewById(R.id.sw).performClick();
        // The list binds the notifications row's holder to the images row, as scrolling does.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(notifications), 2);
        // After the click AS.2 is false; rebinding the holder to another setting must not write
        // its switch state back to AS.2, so the value stays false.
        assertFalse(new SharedPrefs(app).getBooleanOr("AS.2", true));
    }

    @Test
    public void accountsListTurnsAnAccountsAutomaticWorkOff() throws Exception {
        Backend.storeUser(app, "09127777773");
        Backend.storeAccount(app, "sara.photos", "sara-pass");
        Backend.storeAccount(app, "travel.daily", "travel-pass");
        ActivityMain activity = Backend.openScreen(app, GeneralSettingsFragment.newInstance());
        // The accounts list is nested inside settings row 1.
        RecyclerView accounts = ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(1).findViewById(R.id.recyclerView);
        assertEquals(2, accounts.getAdapter().getItemCount());
        View first = accounts.getChildAt(0);
        assertEquals("sara.photos", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        CompoundButton enabled = first.findViewById(R.id.sw_enabled);
        assertTrue(enabled.isChecked());
        // Only the first stored account's IP8 turns false; the second keeps true.
        enabled.performClick();
        JSONArray stored = new AccountStore(app).loadAccounts();
        assertFalse(stored.getJSONObject(0).getBoolean("IP8"));
        assertTrue(stored.getJSONObject(1).getBoolean("IP8"));
    }

    @Test
    public void accountAddedFromSettingsReturnsToSettings() throws Exception {
        Backend.storeUser(app, "09127777771");
        Backend.storeAccount(app, "travel.daily", "travel-pass");
        ActivityMain activity = Backend.openScreen(app, GeneralSettingsFragment.newInstance());
        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(4).findViewById(R.id.ll_root).performClick();
        Wait.until(() -> activity.findViewById(R.id.et_username) != null);
        ((TextView) activity.findViewById(R.id.et_username)).setText("sara.photos");
        ((TextView) activity.findViewById(R.id.et_password)).setText("sara-pass");
        activity.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> new AccountStore(app).loadAccounts().length() == 2);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the second account is saved and the looper idles, the settings screen is back in
        // the container and the active account is still the one stored first.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GeneralSettingsFragment);
        assertEquals("travel.daily", new AccountStore(app).getActiveUsername());
        // With two stored accounts the spinner adapter holds 3 entries, one more than the
        // accounts.
        assertEquals(3, ((android.widget.Spinner) activity.findViewById(R.id.spinner)).getAdapter().getCount());
    }
}

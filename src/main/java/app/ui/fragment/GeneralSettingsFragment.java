/*
 * Builds the settings list from five fixed Member rows and hands it to SettingsAdapter, with this
 * fragment as both the click listener and the switch listener. Switch rows read their state from
 * SharedPrefs under their key, defaulting to on, and onSwitchChanged writes the new state back
 * under the same key. onItemClick opens the login screen in add-from-Settings mode for whatever
 * row it is called with.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SettingsAdapter;
import app.model.Member;
import app.storage.SharedPrefs;

/**
 * Settings: the saved accounts (each can be left out of automatic work), showing images on the
 * earn screen (AS.1), the daily gift and suggestion notifications (AS.2), and adding an account.
 */
public class GeneralSettingsFragment extends BaseFragment implements SettingsAdapter.ItemClickListener,
        SettingsAdapter.SwitchListener {
    private final List<Member> items = new ArrayList<>();

    public static GeneralSettingsFragment newInstance() {
        return new GeneralSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    private Member member(int viewType, int title, int description, String key) {
        Member member = new Member();
        member.setViewType(viewType);
        member.setTitle(getString(title));
        // A description id of 0 means the row has none, so it gets an empty string; getString(0)
        // would throw instead.
        member.setDescription(description == 0 ? "" : getString(description));
        member.setKey(key);
        // Rows without a key are always unchecked. Keyed rows default to true when the preference
        // was never written.
        member.setChecked(key != null && new SharedPrefs(context).getBooleanOr(key, true));
        return member;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first because onViewCreated runs again whenever the view is recreated, while the
        // items field outlives the view and would otherwise collect duplicate rows.
        items.clear();
        items.add(member(21, R.string.accounts, 0, null));
        items.add(member(23, R.string.accounts, 0, null));
        items.add(member(20, R.string.show_images, R.string.show_images_desc, "AS.1"));
        items.add(member(20, R.string.notifications, R.string.notifications_desc, "AS.2"));
        items.add(member(22, R.string.add_account, R.string.add_account_desc, null));
        RecyclerView list = view.findViewById(R.id.rv);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new SettingsAdapter(this, this, activity, items));
    }

    @Override
    public void onItemClick(Member member, int position) {
        openFragment(AccountFragment.newInstance(context, true, true));
    }

    @Override
    public void onSwitchChanged(Member member, int position, boolean isChecked) {
        // Writes under the row's key, so only the keyed rows AS.1 and AS.2 map to stored settings.
        new SharedPrefs(context).putBoolean(member.getKey(), isChecked);
    }
}

/*
 * Builds a settings screen from a list of members whose view types pick one of four row kinds:
 * section header (21), nested account list (23), switch (20) and plain tappable row (22).
 * onBindViewHolder reads the type at the holder's adapter position and dispatches to the matching
 * bind method. Taps and switch toggles go out through the ItemClickListener and SwitchListener
 * interfaces, carrying the bound member and position. The nested row reads saved accounts through
 * AccountStore and shows them with an AccountsAdapter.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.helper.AccountStore;
import com.melledex.Views.AATextView;

import app.model.Member;
import app.model.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps on type-22 rows.
     */
    private ItemClickListener itemClickListener;
    /**
     * Receives user toggles on type-20 rows.
     */
    private SwitchListener switchListener;
    /**
     * Serves as the context for AccountStore, AccountsAdapter and the nested layout manager.
     */
    public Activity activity;
    private List<Member> items;

    public SettingsAdapter(ItemClickListener itemClickListener,
                           SwitchListener switchListener, Activity activity,
                           List<Member> items) {
        this.itemClickListener = itemClickListener;
        this.switchListener = switchListener;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        // Only types 20 to 23 get a holder; any other type returns null.
        switch (viewType) {
            case 21:
                return new HeaderHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_row_setting_header, parent, false));
            case 23:
                return new NestedListHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_row_setting_recyclerview, parent, false));

            case 20:
                return new SwitchHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_row_setting_swich_compat, parent, false));
            case 22:
                return new RequestHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_row_setting_normal, parent, false));

            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }


    private class RequestHolder extends RecyclerView.ViewHolder {

        AATextView titleText;
        AATextView descText;
        FrameLayout rootLayout;

        RequestHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_request_title);
            descText = view.findViewById(R.id.tv_desc);
            rootLayout = view.findViewById(R.id.ll_root);
        }
    }
    /**
     * The click reports the member and position captured when this row was bound.
     */
    private void bindRequestRow(final RequestHolder holder, final int position) {
        final Member member = items.get(position);
        holder.titleText.setText(member.getTitle());
        holder.descText.setText(member.getDescription());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(member,position);
            }
        });
    }

    private class NestedListHolder extends RecyclerView.ViewHolder {

        RecyclerView nestedList;

        NestedListHolder(View view) {
            super(view);
            nestedList = view.findViewById(R.id.recyclerView);
        }
    }
    /**
     * Reads every stored account fresh from AccountStore on each bind and maps it to a Session
     * row.
     */
    private void bindNestedList(final NestedListHolder holder, final int position) {
        AccountStore mAccountStore= new AccountStore(activity);
        try {
            JSONArray accounts = mAccountStore.loadAccounts();
            List<Session> mSessions = new ArrayList<>();
            for (int acci = 0; acci < accounts.length(); acci++) {
                JSONObject account = accounts.getJSONObject(acci);
                Session user = new Session();
                // Each account needs string values under IP2 and IP3, since getString throws
                // JSONException for a missing key. IP8 is optional, and only a true value marks
                // the session selected.
                user.setTitle(account.getString("IP2"));
                // Every session row gets the fixed view type 2 for the nested adapter.
                user.setViewType(2);
                user.setSelected(account.has("IP8") && account.getBoolean("IP8"));
                user.setSubtitle(account.getString("IP3"));
                mSessions.add(user);
            }

            // A new adapter and layout manager replace those from any earlier bind of this holder.
            final RecyclerView.Adapter subAdapter = new AccountsAdapter(activity,mSessions);
            RecyclerView.LayoutManager subManager = new LinearLayoutManager(activity,
                    RecyclerView.VERTICAL,false);
            holder.nestedList.setLayoutManager(subManager);
            holder.nestedList.setAdapter(subAdapter);
            subAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        AATextView headerText;

        HeaderHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.tv_header);
        }
    }
    /**
     * A header row shows only the member's title.
     */
    private void bindHeaderRow(final HeaderHolder holder, final int position) {
        Member member = items.get(position);
        holder.headerText.setText(member.getTitle());
    }

   private class SwitchHolder extends RecyclerView.ViewHolder {

        AATextView titleText;
        AATextView descText;
        SwitchCompat switchView;

        SwitchHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_request_title);
            descText = view.findViewById(R.id.tv_desc);
            switchView = view.findViewById(R.id.sw);
        }
    }
    /**
     * Fills title, description and checked state from the member. The new listener captures this
     * member and position, so a toggle reports the row as it was bound.
     */
    private void bindSwitchRow(final SwitchHolder holder, final int position) {
        final Member member = items.get(position);
        // The last bind's listener goes before the state is set, so a rebind to another member
        // reports no change for the one bound before.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(member.isChecked());
        holder.titleText.setText(member.getTitle());
        holder.descText.setText(member.getDescription());
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchListener.onSwitchChanged(member,position,isChecked);
            }
        });
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is read at getAdapterPosition rather than the position argument, and each case
        // passes the holder's adapter position on. Types not listed fall through without binding.
        switch (items.get(holder.getAdapterPosition()).getViewType()) {
            case 21:
                HeaderHolder header = (HeaderHolder) holder;
                bindHeaderRow(header, header.getAdapterPosition());
                break;
            case 23:
                NestedListHolder list = (NestedListHolder) holder;
                bindNestedList(list, list.getAdapterPosition());
                break;
            case 20:
                SwitchHolder switchH = (SwitchHolder) holder;
                bindSwitchRow(switchH, switchH.getAdapterPosition());
                break;
            case 22:
                RequestHolder request = (RequestHolder) holder;
                bindRequestRow(request, request.getAdapterPosition());
                break;
        }
    }

    /**
     * Implemented by the caller and called with the member and bind-time position when a type-22
     * row is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(Member member, int position);
    }

    /**
     * Called on each user toggle of a type-20 row, with the member, its bind-time position and the
     * new checked state.
     */
    public interface SwitchListener {
        void onSwitchChanged(Member member, int position, boolean isChecked);
    }
}

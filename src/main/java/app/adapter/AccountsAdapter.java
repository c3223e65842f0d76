package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import app.model.Session;

/**
 * The settings list of saved accounts; the switch turns an account's automatic work (IP8) on or
 * off.
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.Holder> {
    private final Activity activity;
    private final List<Session> items;

    public AccountsAdapter(Activity activity, List<Session> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Session item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(item.isSelected());
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Session session = items.get(holder.getAdapterPosition());
                session.setSelected(checked);
                AccountStore store = new AccountStore(activity);
                JSONArray accounts = store.loadAccounts();
                for (int i = 0; i < accounts.length(); i++) {
                    if (accounts.optJSONObject(i).optString("IP2").equals(session.getTitle())) {
                        try {
                            accounts.getJSONObject(i).put("IP8", checked);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                store.saveAccountsJson(accounts.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final Switch enabled;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            subtitle = view.findViewById(R.id.tv_subtitle);
            enabled = view.findViewById(R.id.sw_enabled);
        }
    }
}

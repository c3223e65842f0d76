package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;

import java.util.List;

import app.model.UserCard;

/**
 * The accounts that take part in earning; a tap turns one on or off.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Holder> {
    private final List<UserCard> items;

    public UserAdapter(List<UserCard> items) {
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        UserCard item = items.get(position);
        holder.check.setText(item.getName());
        holder.check.setChecked(item.isEnabled());
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.get(holder.getAdapterPosition()).setEnabled(holder.check.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.cb_user);
        }
    }
}

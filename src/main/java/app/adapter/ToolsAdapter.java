package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;

import java.util.List;

import app.model.Plan;
import app.ui.fragment.DashboardFragment;

/**
 * The dashboard's tools row: each tool's icon and title; a tap opens it.
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.Holder> {
    private final DashboardFragment fragment;
    private final List<Plan> items;

    public ToolsAdapter(DashboardFragment fragment, List<Plan> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Plan item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onToolClicked(items.get(holder.getAdapterPosition()).getPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
        }
    }
}

package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.Address;

/**
 * The user's orders: image, kind, date and what remains.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.Holder> {
    private final List<Address> items;

    public OrdersAdapter(List<Address> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Address item = items.get(position);
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).into(holder.image);
        }
        holder.type.setText(item.getType());
        holder.date.setText(item.getDate());
        holder.remaining.setText(item.getRemaining());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView type;
        final TextView date;
        final TextView remaining;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            type = view.findViewById(R.id.tv_type);
            date = view.findViewById(R.id.tv_date);
            remaining = view.findViewById(R.id.tv_remaining);
        }
    }
}

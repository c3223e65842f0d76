package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;

import java.util.List;

import app.model.Profile;

/**
 * The help questions; a tap opens or closes the answer.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.Holder> {
    private final Context context;
    private final List<Profile> items;

    public FaqAdapter(Context context, List<Profile> items) {
        this.context = context;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Profile item = items.get(position);
        holder.question.setText(item.getQuestion());
        holder.answer.setText(item.getAnswer());
        holder.answer.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile clicked = items.get(holder.getAdapterPosition());
                clicked.setActive(!clicked.isActive());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answer;

        Holder(View view) {
            super(view);
            question = view.findViewById(R.id.tv_question);
            answer = view.findViewById(R.id.tv_answer);
        }
    }
}

package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellatro.instayar.R;

import java.util.List;

import app.model.Tag;

/**
 * The account spinner: each account's username, and "new account" last.
 */
public class AccountSpinnerAdapter extends BaseAdapter {
    private final List<Tag> items;
    private final Context context;

    public AccountSpinnerAdapter(List<Tag> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_spinner, parent, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(items.get(position).getUsername());
        return view;
    }
}

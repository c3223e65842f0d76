/*
 * Shows the downloaded files as tiles in the play activity and hands a tapped item to it. Each
 * bind picks the saved thumbnail or a broken-image placeholder, toggles the video badge and sets
 * the tile color. It also attaches a click listener that calls playActivity.showItem. No
 * permission or file-existence check happens here; the activity decides what to do with the item.
 */
package com.cybevik.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cybevik.download.activity.ActivityPlay;
import com.cybevik.download.model.DownloadFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given by the caller; getItemCount and the click lookup both read it.
     */
    private List<DownloadFile> items;
    /**
     * Receives showItem calls from the tile click listeners.
     */
    ActivityPlay playActivity;

    public PlayAdapter(List<DownloadFile> items, ActivityPlay playActivity) {
        this.items = items;
        this.playActivity = playActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup viewGroup, int position) {
        // Rows are inflated with attachToRoot false; RecyclerView attaches them itself.
        return new PlayViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(com.cybevik.download.LayoutIds.dg_list_row_play, viewGroup, false));
    }

    private void bindView(PlayViewHolder holder, int position) {

        final DownloadFile item = items.get(position);

        // Same rule as the downloaded grid: a non-null getSavedPath() selects the file at
        // getThumbnailPath() as the thumbnail.
        if (item.getSavedPath() != null) {
            File f = new File(item.getThumbnailPath());
            Picasso.get().load(f).into(holder.thumbnail);
        } else {
            Picasso.get().load(com.cybevik.download.DrawableResources.dg_ic_broken_image_black_24dp).into(holder.thumbnail);
        }

        // The video badge follows getVideoUrl() being non-null.
        if (item.getVideoUrl() != null) {
            holder.videoBadge.setVisibility(View.VISIBLE);
        } else {
            holder.videoBadge.setVisibility(View.GONE);
        }

        // getColor() is used directly as an ARGB color int.
        holder.container.setBackgroundColor(item.getColor());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again through holder.getAdapterPosition() when tapped, not taken from the
                // position captured at bind time.
                playActivity.showItem(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates PlayViewHolder.
        bindView((PlayViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount () {
        return items.size();
    }

    /**
     * Same three views as the grid row, found once when the row is inflated; the thumbnail uses
     * the id progress.
     */
    private class PlayViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout videoBadge;
        ConstraintLayout container;

        PlayViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.cybevik.download.Ids.cl);
            thumbnail = itemView.findViewById(com.cybevik.download.Ids.progress);
            videoBadge = itemView.findViewById(com.cybevik.download.Ids.rl_video);
        }
    }
}

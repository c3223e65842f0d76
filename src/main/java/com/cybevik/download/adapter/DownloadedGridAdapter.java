/*
 * Binds a list of downloaded files into grid tiles for a host fragment. Each bind shows the saved
 * thumbnail or a broken-image placeholder, toggles a video badge, tints the tile with the item's
 * color and installs two listeners. A tap opens the host's player and a long press shares the
 * saved file. Both first check the write-storage permission and that the saved file still exists;
 * a long press without the permission asks for it instead. Errors while opening or sharing end in
 * a toast.
 */
package com.cybevik.download.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.cybevik.download.activity.ActivityHyperSaver;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.instagram.DownloadFragment;
import com.cybevik.download.model.DownloadFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DownloadedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given, so getItemCount and bindView see later changes to it
     * once the adapter is notified.
     */
    private List<DownloadFile> items;
    private DownloadFragment host;
    private Activity activity;
    private FileHelper fileHelper;
    /**
     * Passed unchanged to host.openPlayer on every tap, so each tile opens the player with this
     * one value rather than one taken from the tapped item.
     */
    private long itemId;

    public DownloadedGridAdapter(List<DownloadFile> items, DownloadFragment host, Activity activity, long itemId) {
        this.items = items;
        this.host = host;
        this.activity = activity;
        new DownloadDao(this.activity);
        // Used by the long-press handler to share the saved file.
        fileHelper = new FileHelper(this.activity);
        this.itemId = itemId;
    }

    private void bindView(GridViewHolder holder, int position) {
        // The item is captured at bind time and the listeners below close over it; a rebind of a
        // recycled view replaces them.
        final DownloadFile item = items.get(position);

        // The choice keys on getSavedPath() being non-null, but the thumbnail is loaded from the
        // file path held in getThumbnailPath().
        if (item.getSavedPath() != null) {

            File f = new File(item.getThumbnailPath());
            Picasso.get().load(f).into(holder.thumbnail);

        } else {
            Picasso.get().load(com.cybevik.download.DrawableResources.dg_ic_broken_image_black_24dp).into(holder.thumbnail);
        }

        // The badge follows getVideoUrl() being non-null, whatever the file type.
        if (item.getVideoUrl() != null) {
            holder.videoBadge.setVisibility(View.VISIBLE);
        } else {
            holder.videoBadge.setVisibility(View.GONE);
        }

        // getColor() is applied directly as an ARGB color int.
        holder.container.setBackgroundColor(item.getColor());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission a tap does nothing at all, unlike the long press, which
                // requests it.
                if (AppUtils.isPermissionGranted(activity, ActivityHyperSaver.writeStoragePermission)) {

                    try {
                        // Existence is checked at tap time, so a file deleted after binding shows
                        // a toast instead of opening. A null getSavedPath() throws here and ends in
                        // the catch.
                        if (new File(item.getSavedPath()).exists()) {
                            host.openPlayer(itemId);
                        } else {
                            AppUtils.showLightToast(host.getString(com.cybevik.download.AppStrings.file_has_beed_deleted), activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils. showLightToast(host.getString(com.cybevik.download.AppStrings.error_in_opening_file), activity);
                    }

                }
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // When the permission is missing, the else branch asks the host for it with
                // request code 2 and nothing is shared on this press.
                if (AppUtils.isPermissionGranted(activity, ActivityHyperSaver.writeStoragePermission)) {

                    try {
                        File file = new File(item.getSavedPath());
                        // Sharing goes through FileHelper.shareFile, which wraps the file in a
                        // content uri; any exception from it also ends in the error toast.
                        if (file.exists()) fileHelper.shareFile(file);
                        else
                            AppUtils.showLightToast(host.getString(com.cybevik.download.AppStrings.file_has_beed_deleted), activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils. showLightToast(host.getString(com.cybevik.download.AppStrings.error_in_opening_file), activity);
                    }


                } else
                    AppUtils.requestPermission(host, ActivityHyperSaver.writeStoragePermission, 2);

                // Returning true consumes the long press, so releasing after it does not also
                // run the click listener above.
                return true;
            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new GridViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.cybevik.download.LayoutIds.dg_list_row_downloaded_grid, viewGroup, false));
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates GridViewHolder.
        bindView((GridViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount () {
        return items.size();
    }

    /**
     * Caches the three views bindView touches, so findViewById runs once per inflated row and not
     * on every bind.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout videoBadge;
        ConstraintLayout container;

        GridViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.cybevik.download.Ids.cl);
            // The thumbnail ImageView is found under the id progress.
            thumbnail = itemView.findViewById(com.cybevik.download.Ids.progress);
            videoBadge = itemView.findViewById(com.cybevik.download.Ids.rl_video);
        }
    }
}

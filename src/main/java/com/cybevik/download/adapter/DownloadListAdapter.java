/*
 * Shows a list of download tasks in a RecyclerView, choosing each row's layout and binding from
 * the item's integer status, which also serves as the view type. onCreateViewHolder and
 * onBindViewHolder switch on the same status codes. The bind methods wire row views and click
 * handlers to the host fragment, the DownloadDao database and FileHelper. Binding a single-file or
 * multi-file downloading row starts FileDownloader jobs once per item, guarded by the item's
 * active flag. The job listeners write progress into the holder and, once the files are done, set
 * status 2, insert a database row and notify the adapter so the row rebinds in its downloaded
 * layout. Multi-file tasks advance through createMultipleListener and loadNextFile, which move
 * each finished entry from files to savedFiles, while buttons and menus remove entries from the
 * shared items list and notify the removed position.
 */
package com.cybevik.download.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melledex.Views.AATextView;
import com.cybevik.download.Dimens;
import com.cybevik.download.DrawableResources;
import com.cybevik.download.AppStrings;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;
import com.cybevik.download.MenuResources;
import com.cybevik.download.activity.ActivityHyperSaver;
import com.cybevik.download.activity.ActivityLogin;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.helper.GridSpacingDecoration;
import com.cybevik.download.helper.StorageConstants;
import com.cybevik.download.instagram.DownloadFragment;
import com.cybevik.download.model.DownloadFile;
import com.cybevik.download.model.DownloadInfo;
import com.cybevik.download.model.DownloadTaskState;

import app.util.AppUtils;

import com.squareup.picasso.Picasso;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the task list given to the constructor. The status codes map to these layouts: 3
 * fetching, 6 downloading, 2 downloaded, 5 loading files, 7 downloading multiple, 8 downloaded
 * multiple, 4 preview, 12 private, 14 private login, 9 ad and 13 help.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed, not copied here. The status changes, removals and file moves made by this
     * adapter act on this list, and every position used below indexes into it.
     */
    private List<DownloadTaskState> items;
    /**
     * Fragment hosting the list. It supplies strings, starts downloads and the login activity,
     * receives a permission request, drops finished URLs from its queue and opens the player.
     */
    private DownloadFragment host;
    private Context context;
    private Activity activity;
    /**
     * Names, copies, scans, shares and deletes files and builds thumbnails for the rows.
     */
    private FileHelper fileManager;
    /**
     * Taken from StorageConstants.saveDir at construction. Here it is used only as the path
     * argument when asking FileDownloader for a job's status.
     */
    private String downloadFolder;
    /**
     * The adapter's own DAO, built from the constructor's context. Finished tasks are inserted
     * through it and deleted rows are removed through it.
     */
    private DownloadDao database;


    /**
     * Only stores references and creates the DAO and file helper. No row is bound and no download
     * starts until the RecyclerView binds positions.
     */
    public DownloadListAdapter( List<DownloadTaskState> items,DownloadFragment host,Activity activity, Context context){
        this.items=items;
        this.host=host;
        this.database=new DownloadDao(context);
        this.context=context;
        this.activity=activity;
        fileManager=new FileHelper(context);
        downloadFolder= StorageConstants.saveDir;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case inflates the layout for one status code, and onBindViewHolder casts the holder
        // by that same code, so the two switches must list matching codes.
        switch (viewType){

            case 3:
                return new FetchingViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_fetching,parent,false));
            case 6:
                return new DownloadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_downloading,parent,false));
            case 2:
                return new DownloadedViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_downloaded,parent,false));
            case 5:
                return new LoadingFilesViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_loading_files,parent,false));
            case 7:
                return new DownloadingMultipleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_downloading_multiple,parent,false));
            case 8:
                return new DownloadedMultipleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_downloaded_multiple,parent,false));
            case 4:
                return new PreviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_preview,parent,false));
            case 12:
                return new PrivateViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_private,parent,false));
            case 14:
                return new PrivateLoginViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_private_login,parent,false));
            case 9:
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_ad,parent,false));
            case 13:
                return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.dg_list_row_help,parent,false));

        }

        return null;
    }

    /**
     * Binds only the title for a status 3 row.
     */
    private void bindFetching(FetchingViewHolder holder,int pos){
        DownloadTaskState item=items.get(pos);
        holder.title.setText(item.getTitle());
    }



    private void bindPreview(final PreviewViewHolder holder, int pos){
        int p=holder.getAdapterPosition();
        final DownloadTaskState item= items.get(p);
        // The row needs at least one file. The cached image is loaded from its path, and getColor
        // is used directly as a color.
        DownloadFile file=item.getFiles().get(0);

        Picasso.get().load(new File(file.getImagePath())).into(holder.previewImage);
        holder.card.setCardBackgroundColor(file.getColor());
        // The click captures the item bound now and hands its page URL to the host. The adapter
        // itself changes nothing on this click.
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.startDownload(item.getPageUrl());
            }
        });


        // Several files show the "save files" label. A single file with a video URL counts as a
        // video, and one without counts as a picture.
        if (item.getFiles().size()>1){
            holder.videoLayout.setVisibility(View.GONE);
            holder.downloadText.setText(host.getString(AppStrings.save_files));
        }else {
            if (file.getVideoUrl()!=null){
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.downloadText.setText(host.getText(AppStrings.save_video));
            }else {
                holder.videoLayout.setVisibility(View.GONE);
                holder.downloadText.setText(host.getString(AppStrings.save_picture));
            }
        }
        // Repeats the size test from the branch above to show the gallery icon only for multi-file
        // items, so three files show it and one file hides it.
        boolean moreImages=item.getFiles().size()>1;
        if (moreImages){
            holder.galleryIcon.setVisibility(View.VISIBLE);
        }else {
            holder.galleryIcon.setVisibility(View.GONE);
        }


    }

    /**
     * Because the status is the view type, a listener that calls setStatus(2) and then
     * notifyItemChanged makes the RecyclerView rebind that position with a DownloadedViewHolder
     * instead of the downloading one.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getStatus();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        int type=items.get(pos).getStatus();
        // The cast in each case holds because onCreateViewHolder built the holder for the same
        // code. Status 5 has no case and status 13 breaks at once, so neither gets any binding.
        switch (type){
            case 3:
                bindFetching((FetchingViewHolder) holder,pos);
                break;
            case 6:
                bindDownloading((DownloadingViewHolder) holder,pos);
                break;
            case 2:
                bindDownloaded((DownloadedViewHolder) holder,pos);
                break;
            case 7:
                bindDownloadingMultiple((DownloadingMultipleViewHolder) holder,pos);
                break;
            case 8:
                bindDownloadedMultiple((DownloadedMultipleViewHolder) holder,pos);
                break;
            case 4:
                bindPreview((PreviewViewHolder) holder,pos);
                break;
            case 12:
                bindPrivate((PrivateViewHolder) holder,pos);
                break;
            case 14:
                bindPrivateLogin((PrivateLoginViewHolder) holder,pos);
                break;
            case 9:
                bindAd((AdViewHolder)holder,pos);
                break;
            case 13:
                break;
        }
    }


    /**
     * Binds a single-file download row. The first bind of an item starts its job, and later binds
     * reattach the progress listener and set up the cancel button.
     */
    private void bindDownloading( final DownloadingViewHolder holder, final int position){
        final DownloadTaskState task= items.get(position);
        // Makes sure a HyperSaver directory exists at the external storage root, checked on every
        // bind. mkdir creates only that last directory level.
        File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator+"HyperSaver");
        if(!file.exists()){
            file.mkdir();
        }
        // The active flag lives on the item and survives rebinds, so the job is created and
        // started only once per item, however often the row scrolls back into view.
        if (!task.isActive()){
            task.setActive(true);
            // Only the first file's video URL is downloaded for a single-file row.
            String url=task.getFiles().get(0).getVideoUrl();
            final BaseDownloadTask job=FileDownloader.getImpl().create(url);
            // The target path is the library's default save root plus a file name that FileHelper
            // derives from the URL.
            job.setPath(FileDownloadUtils.getDefaultSaveRootPath()+ File.separator+fileManager.getFileNameFromUrl(url));
            // The listener captures this holder and the page URL. On completion it finds the item
            // by that URL, not by the bind-time position.
            job.setListener(createDownloadListener(holder,task.getPageUrl()));
            // The id returned by start() is kept as the item's download id. Later calls to
            // FileDownloader with this id find the same job again (the check below and the cancel
            // button).
            items.get(position).setDownloadId(job.start());
        }

        // When the check for the stored id and downloadFolder returns progress, a new listener
        // built on this holder is attached. Progress then goes to the view currently showing the
        // item, not to a recycled one.
        if (FileDownloader.getImpl().getStatus(items.get(position).getDownloadId(),
                downloadFolder)==FileDownloadStatus.progress){
            FileDownloader.getImpl().replaceListener(items.get(position).getDownloadId(),
                    createDownloadListener(holder,task.getPageUrl()));
        }

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel works in this order: the job call with the stored id, then the database
                // row by page URL, then the list entry and its notify. The position is read at
                // click time because earlier removals may have shifted this row.
                int pos=holder.getAdapterPosition();
                FileDownloader.getImpl().pause(items.get(pos).getDownloadId());
                database.deleteByPageUrl(items.get(pos).getPageUrl());
                items.remove(pos);
                notifyItemRemoved(pos);
            }
        });

    }

    /**
     * Binds a status 9 row from the item's DownloadInfo: title, details, an icon that Picasso
     * loads from a URL, and a card that opens the info's web URL through AppUtils.
     */
    private void bindAd(AdViewHolder holder, int position) {
        final DownloadInfo info = items.get(position).getInfo();
        holder.header.setText(info.getTitle());
        holder.details.setText(info.getDetails());
        Picasso.get().load(info.getIconUrl()).into(holder.thumbnail);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(context,info.getWebUrl());
            }
        });


    }

    /**
     * The skip button only drops the row from the list and notifies. Nothing is written to the
     * database or sent to the host.
     */
    private void bindPrivate(final PrivateViewHolder holder, int position) {
        holder.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since rows above may have been removed after this one was
                // bound.
                int pos=holder.getAdapterPosition();
                items.remove(pos);
                notifyItemRemoved(pos);
            }
        });
    }


    /**
     * Binds a status 14 row, which has only a login button.
     */
    private void bindPrivateLogin(PrivateLoginViewHolder holder, final int position) {
        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when clicked. The page URL passed under
                // "URL_TO_DOWNLOAD_KEY" must use the same key ActivityLogin reads. Request code 13
                // comes back to the fragment, because it starts the activity.
                int p=holder.getAdapterPosition();
                Intent intent=new Intent(activity,ActivityLogin.class);
                intent.putExtra("URL_TO_DOWNLOAD_KEY",items.get(p).getPageUrl());
                host.startActivityForResult(intent,13);
            }
        });
    }

    /**
     * Binds a multi-file download row. The first bind starts the chain that walks the item's
     * files. Every bind rebuilds the saved-files grid and the progress title from the current
     * counts.
     */
    private void bindDownloadingMultiple(DownloadingMultipleViewHolder holder,final int position){

        DownloadTaskState item= items.get(position);
        List<DownloadFile> savedFiles;
        if (item.getSavedFiles()!=null){
            savedFiles=item.getSavedFiles();
            holder.recyclerView.setVisibility(View.VISIBLE);
        }else {
            savedFiles=new ArrayList<>();
            item.setSavedFiles(savedFiles);
            holder.recyclerView.setVisibility(View.GONE);
        }
        // The grid shows the files already saved (savedFiles). With none yet, the item gets an
        // empty list, which finished files are added to, and the grid is hidden.
        DownloadedGridAdapter downloadedGridAdapter=new DownloadedGridAdapter(savedFiles,host,activity,items.get(holder.getAdapterPosition()).getRowId());

        // The item's queue of remaining files. The multiple listener and loadNextFile remove its
        // head as each file finishes.
        final List<DownloadFile> files=item.getFiles();
        File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator+"HyperSaver");
        if(!file.exists()){
            file.mkdir();
        }
        // As in bindDownloading, the active flag stops the chain from starting again on a rebind.
        if (!item.isActive()){
            item.setActive(true);
            // A first file with a video URL is downloaded through a job. Otherwise loadNextFile
            // copies local files, which may complete the item right here during bind.
            if (files.get(0).getVideoUrl()!=null){
                // Only the first file's type is checked here. loadNextFile checks each later file
                // itself, so one task can mix job downloads and local copies.
                String url=files.get(0).getVideoUrl();
                final BaseDownloadTask job=FileDownloader.getImpl().create(url);
                job.setPath(FileDownloadUtils.getDefaultSaveRootPath()+ File.separator+fileManager.getFileNameFromUrl(url));
                job.setListener(createMultipleListener(holder,item.getPageUrl()));
                // Each new job in the chain replaces the stored id, so the id refers to the most
                // recently started job.
                items.get(position).setDownloadId(job.start());
            }else {
                // loadNextFile indexes items with this bind-time position.
                loadNextFile(position,holder,item.getPageUrl());
            }
        }

        // Four columns, with GridSpacingDecoration spacing taken from the recycler_view_item_width
        // dimension. A new layout manager and grid adapter are set on every bind.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,4);
        int spanCount = 4;
        int spacing = context.getResources().getDimensionPixelSize(Dimens.recycler_view_item_width);
        // A rebound holder keeps its decoration, so it is added only once.
        if (holder.recyclerView.getItemDecorationCount()==0)
            holder.recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing));
        // setHasFixedSize tells the inner grid that its own size does not change with its
        // adapter's contents.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(gridLayoutManager);
        holder.recyclerView.setAdapter(downloadedGridAdapter);
        // The first count is savedFiles.size()+1, the number of the file now in progress. With 2
        // files saved and a media count of 5, the string receives 3 and 5.
        holder.title.setText(host.getString(AppStrings.downloading_video
                ,(savedFiles.size()+1),
                item.getMediaCount()));
        holder.url.setText(item.getPageUrl());

    }

    /**
     * Binds a finished task as one row: thumbnail, title, URL, video and multiple badges, a
     * one-time highlight, a tap that opens the player, and a more menu.
     */
    private void bindDownloaded(final DownloadedViewHolder holder, final int positionValue){


         DownloadTaskState item=items.get(positionValue);
         // This requires at least one saved file. Both download paths fill savedFiles before
         // setting status 2.
         DownloadFile downloadFile= item.getSavedFiles().get(0);
         // The thumbnail path is the saved thumbnail's file (loadNextFile stores
         // saveThumbnail's result there). Without it, a broken-image icon is shown.
         if (downloadFile.getThumbnailPath()!=null){
             File f = new File(downloadFile.getThumbnailPath());
             Picasso.get().load(f).into(holder.thumbnail);
         }else {
             holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, DrawableResources.dg_ic_broken_image_black_24dp));
         }

        holder.title.setText(item.getTitle());
        holder.url.setText(item.getPageUrl());
         // Here only null counts as no video, while the menu title below also treats an empty
         // string as no video.
         if (downloadFile.getVideoUrl()!=null){
             holder.videoLayout.setVisibility(View.VISIBLE);
         }else {
             holder.videoLayout.setVisibility(View.GONE);
         }

        // The multiple flag is set when a multi-file task finishes in loadNextFile, so here it
        // marks a result built from several files.
        if (item.isMultiple()){
            holder.multipleIcon.setVisibility(View.VISIBLE);
        }else {
            holder.multipleIcon.setVisibility(View.GONE);
        }

        // getColor holds a color. A value of 0 is treated as unset and keeps the layout's own
        // background.
        if (downloadFile.getColor()!= 0) {
            holder.thumbnail.setBackgroundColor(downloadFile.getColor());
        }

        // The highlighted flag is cleared right after the highlight starts, so the highlight plays
        // once, not on every rebind.
        if (items.get(positionValue).isHighlighted()) {
            // This cast requires the layout's background to be a TransitionDrawable. The fade to
            // its second layer runs over 1000 ms.
            final TransitionDrawable transition = (TransitionDrawable) holder.layout.getBackground();
            transition.startTransition(1000);
            items.get(positionValue).setHighlighted(false);

            // The Handler is created on the thread running the bind, which is the main thread.
            // After 2000 ms the fade reverses over another 1000 ms, but only while host is set and
            // DownloadFragment.resumed is true.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (host != null && DownloadFragment.resumed) {
                        transition.reverseTransition(1000);
                    }
                }
            }, 2000);
        }

        // A fresh PopupMenu is built on each bind and shown by the more button. Its listener
        // captures downloadFile and holder from this bind.
        final PopupMenu popupMenu = new PopupMenu(activity,holder.moreButton);
        popupMenu.getMenuInflater().inflate(MenuResources.menu_more,popupMenu.getMenu());

        // Menu item 0 is retitled by position, so this depends on the item order in menu_more. A
        // non-empty video URL marks a video.
        if (downloadFile.getVideoUrl()!=null && !downloadFile.getVideoUrl().equals("")){
            popupMenu.getMenu().getItem(0).setTitle(AppStrings.play_video);
        }else {
            popupMenu.getMenu().getItem(0).setTitle(AppStrings.open);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Open and share both need the write-storage permission first. Open requests it
                // through the fragment and share through the activity, both with request code 2.
                int id=item.getItemId();
                if (id==Ids.action_open){
                    if (AppUtils.isPermissionGranted(activity,ActivityHyperSaver.writeStoragePermission)){
                        try {
                            // The first saved file's path decides whether the file still exists. A
                            // missing file gives the deleted toast, and any exception while
                            // opening gives the error toast.
                            File file = new File(downloadFile.getSavedPath());
                            if(file.exists()){
                                // The player is opened by the database row id stored on the item,
                                // not by the file path.
                                host.openPlayer(items.get(holder.getAdapterPosition()).getRowId());
                            }
                            else{
                                AppUtils.showLightToast(host.getString(AppStrings.file_has_beed_deleted),activity);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            AppUtils.showLightToast(host.getString(AppStrings.error_in_opening_file),activity);
                        }
                    }
                    else
                        AppUtils.requestPermission(host,ActivityHyperSaver.writeStoragePermission,2);
                }

                else if (id==Ids.action_delete){
                    // Delete removes the saved files from disk first, then the database row by id,
                    // then the list entry. The holder's position is read again for each step.
                    fileManager.deleteFiles(items.get(holder.getAdapterPosition()).getSavedFiles());
                    database.deleteById((items.get(holder.getAdapterPosition()).getRowId()));
                    items.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                }

                else if (id==Ids.action_open_page){
                    // Opens the item's page URL through AppUtils, using the activity as context.
                    AppUtils.openUrl(activity,items.get(holder.getAdapterPosition()).getPageUrl());
                }

                else if (id==Ids.action_share){
                    if (AppUtils.isPermissionGranted(activity,ActivityHyperSaver.writeStoragePermission)){
                        try {
                            File file = new File(downloadFile.getSavedPath());
                            if(file.exists()){
                                // Sharing is handed to FileHelper with the existing file.
                                fileManager.shareFile(file);
                            }
                            else{
                                AppUtils.showLightToast(host.getString(AppStrings.file_has_beed_deleted),activity);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            AppUtils.showLightToast(host.getString(AppStrings.error_in_opening_file),activity);
                        }
                    }
                    else
                        AppUtils.requestPermission(activity,ActivityHyperSaver.writeStoragePermission,2);
                }


                // Every menu choice is reported as handled, including ids not matched above.
                return true;
            }
        });

        // A tap on the row does the same existence check and player launch as the open action, but
        // without the permission check.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(downloadFile.getSavedPath());
                if(file.exists()){
                    host.openPlayer(items.get(holder.getAdapterPosition()).getRowId());
                }
                else
                    AppUtils.showLightToast(host.getString(AppStrings.file_has_beed_deleted),activity);
            }
        });
        // The menu built in this bind is shown on each tap of the more button.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    /**
     * Binds a finished multi-file task as a grid of its saved files, with a menu reduced to the
     * delete and open-page actions.
     */
    private void bindDownloadedMultiple(DownloadedMultipleViewHolder holder, int position){
        final DownloadTaskState item= items.get(position);
        holder.title.setText(item.getTitle());
        holder.url.setText(item.getPageUrl());

        // The grid adapter gets the saved files, the host, the activity and the item's database
        // row id.
        DownloadedGridAdapter downloadedGridAdapter=new DownloadedGridAdapter(item.getSavedFiles(),host,activity,items.get(holder.getAdapterPosition()).getRowId());

        GridLayoutManager gridLayoutManager=new GridLayoutManager(activity,fileManager.getColumnCount(64.0F));

        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(gridLayoutManager);
        holder.recyclerView.setAdapter(downloadedGridAdapter);
        final PopupMenu popupMenu = new PopupMenu(activity,holder.moreButton);
        popupMenu.getMenuInflater().inflate(MenuResources.menu_more,popupMenu.getMenu());
        // Items 0 and 1 of menu_more are hidden and item 2 is retitled delete_all, so this depends
        // on the item order in that menu resource. The listener handles only action_delete and
        // action_open_page.
        popupMenu.getMenu().getItem(0).setVisible(false);
        popupMenu.getMenu().getItem(1).setVisible(false);
        popupMenu.getMenu().getItem(2).setTitle(AppStrings.delete_all);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                if (id==Ids.action_delete){
                    // Here the database row is deleted before the files, the reverse of the
                    // single-file row's order. Both then remove the list entry and notify its
                    // position.
                    database.deleteById((items.get(holder.getAdapterPosition()).getRowId()));
                    fileManager.deleteFiles(items.get(holder.getAdapterPosition()).getSavedFiles());
                    items.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                }
                else if (item.getItemId()==Ids.action_open_page){
                    AppUtils.openUrl(activity,items.get(holder.getAdapterPosition()).getPageUrl());
                }
                return true;
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    /**
     * Linear search by page URL. Returns -1 when no item matches, and the first match when
     * several share a path.
     */
    private int indexOfUrl(String url){
        for (int i=0;i<items.size();i++){
            if (items.get(i).getPageUrl().equals(url))
                return i;
        }
        return -1;
    }

    /**
     * Listener tied to one single-file row. Only progress and completion update anything. The
     * holder may show another row by the time the job completes, so the item is found by url.
     */
    private FileDownloadLargeFileListener createDownloadListener(final DownloadingViewHolder holder, final String url){
        return new FileDownloadLargeFileListener() {
            @Override
            protected void connected(BaseDownloadTask downloadJob, String eTag, boolean canResume, final long currentOffset, final long totalLength) {
                // Only the superclass handling runs here. pending, started, paused, error and warn
                // have empty bodies for single-file rows, so a failed job changes nothing here and
                // the item stays active.
                super.connected(downloadJob, eTag, canResume, currentOffset, totalLength);
            }

            @Override
            protected void pending(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {
            }

            @Override
            protected void started(BaseDownloadTask downloadJob) {
            }

            @Override
            protected void progress(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {
                // The float cast avoids integer division, so 512 of 2048 bytes gives 0.25*100 =
                // 25. If both values are 0, the quotient is NaN and the int cast gives 0.
                holder.progressBar.setProgress((int) (((float)currentOffset/totalLength)*100));
                // Shows the same percentage as text, for example "25%".
                holder.progressText.setText(((int) (((float)currentOffset/totalLength)*100))+"%");
                // A progress event switches the bar out of indeterminate mode.
                holder.progressBar.setIndeterminate(false);
            }

            @Override
            protected void paused(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {
            }

            @Override
            protected void completed(BaseDownloadTask downloadJob) {
                // The item is looked up by its url. Setting status 2 and then notifying rebinds the
                // row as a downloaded one.
                int itemPosition=indexOfUrl(url);
                // Requires the item to still be in the list. If indexOfUrl returns -1, get throws.
                DownloadTaskState item=items.get(itemPosition);
                item.setStatus(2);
                // The host's queue entry for this page URL is dropped once the file is done.
                host.removeQueuedUrl(item.getPageUrl());
                File file = new File(StorageConstants.saveDir);
                // The saved path is built from StorageConstants.saveDir and the job's file name,
                // and the same path goes to the media scanner.
                String path = file.getPath() + File.separator + downloadJob.getFilename();
                DownloadFile downloadFile;
                fileManager.scanMediaFile(path);
                List<DownloadFile> list=items.get(itemPosition).getFiles();
                // The first file receives the saved path, and the files list is then passed to
                // setSavedFiles.
                list.get(0).setSavedPath(path);
                item.setSavedFiles(list);
                downloadFile= item.getSavedFiles().get(0);
                // Newlines are stripped from the page URL before storing. The saved list is
                // passed through new Gson().toJson(...) and stored with the row, and the returned
                // row id is kept on the item.
                item.setRowId(database.insertDownloadWithVideo(item.getTitle(),item.getPageUrl().replaceAll("\n", ""),
                        downloadFile.getImageUrl(),downloadFile.getVideoUrl(),new Gson().toJson(item.getSavedFiles())));
                // The rebind happens at the URL's current position, which differs from the
                // bind-time position if rows above were removed in between.
                notifyItemChanged(itemPosition);
            }

            @Override
            protected void error(BaseDownloadTask downloadJob, Throwable error) {
            }

            @Override
            protected void warn(BaseDownloadTask downloadJob) {
            }
        };
    }

    private FileDownloadLargeFileListener createMultipleListener(final DownloadingMultipleViewHolder holder, final String url){
        return new FileDownloadLargeFileListener() {
            @Override
            protected void connected(BaseDownloadTask downloadJob, String eTag, boolean canResume, long currentOffset, long totalLength) {
                // For multi-file rows, the bar resets to 0 and becomes determinate each time a new
                // file's job connects.
                super.connected(downloadJob, eTag, canResume, currentOffset, totalLength);

                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(0);
            }

            @Override
            protected void pending(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {
                // While the job is queued the bar spins, and started makes it determinate again.
                holder.progressBar.setIndeterminate(true);
            }

            @Override
            protected void started(BaseDownloadTask downloadJob) {
                holder.progressBar.setIndeterminate(false);
            }

            @Override
            protected void progress(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {
                // Uses the same formula as the single-file listener, so the bar shows progress of
                // the current file only. Half of file 3 of 5 shows 50%, not the whole task's
                // share.
                holder.progressBar.setProgress((int) (((float)currentOffset/totalLength)*100));
                holder.progressText.setText(((int) (((float)currentOffset/totalLength)*100))+"%");
            }

            @Override
            protected void paused(BaseDownloadTask downloadJob, long currentOffset, long totalLength) {

            }

            @Override
            protected void completed(BaseDownloadTask downloadJob) {
                // Found by URL, because positions may have shifted since the job started.
                int itemPosition=indexOfUrl(url);
                File file = new File(StorageConstants.saveDir);
                String path = file.getPath() + File.separator + downloadJob.getFilename();

                // Each file goes to the media scanner as soon as it finishes.
                fileManager.scanMediaFile(path);
                // The finished head file is appended to savedFiles before it is removed from
                // files. Both refer to the same entry, so this order keeps it reachable.
                DownloadFile downloadFile=items.get(itemPosition).getFiles().get(0);
                downloadFile.setSavedPath(path);
                // savedFiles must already be a list. bindDownloadingMultiple sets an empty one
                // before the first job starts.
                items.get(itemPosition).getSavedFiles().add(downloadFile);

                items.get(itemPosition).getFiles().remove(0);

                // Moves on to the next file, or completes the task when no files remain.
                loadNextFile(itemPosition,holder,url);
            }

            // error and warn have empty bodies, so loadNextFile is reached from a job only through
            // completed.
            @Override
            protected void error(BaseDownloadTask downloadJob, Throwable error) {

            }

            @Override
            protected void warn(BaseDownloadTask downloadJob) {

            }
        };

    }

    /**
     * Works through the task's files head-first. Each finished entry moves from files to
     * savedFiles, so files shrinks towards empty.
     */
    private void loadNextFile(final int itemPosition, final DownloadingMultipleViewHolder holder, final String url){
        // The list is read fresh on each call, so it reflects the removals made by the listener or
        // by the previous recursive step.
        List<DownloadFile> entities=items.get(itemPosition).getFiles();
        // No files remain, so the task is complete. It is marked downloaded and multiple,
        // removed from the host's queue, and saved to the database.
        if (entities.size()==0){
            DownloadTaskState item= items.get(itemPosition);
            item.setStatus(2);
            item.setMultiple(true);
            host.removeQueuedUrl(url);
            // This requires at least one saved file. Its image URL and video URL describe the
            // whole task in the database row.
            DownloadFile downloadFile= item.getSavedFiles().get(0);
            // As in the single-file listener, the row id returned by the insert is kept on the
            // item so the player and delete actions can find the row.
            item.setRowId(database.insertDownloadWithVideo(item.getTitle(),item.getPageUrl().replaceAll("\n", ""),
                    downloadFile.getImageUrl(),downloadFile.getVideoUrl(),new Gson().toJson(item.getSavedFiles())));

            notifyItemChanged(itemPosition);
        }
        else {
            // A file with a video URL is fetched by a job, and its listener calls back here when
            // done. Otherwise the file is handled synchronously below.
            if (entities.get(0).getVideoUrl()!=null){
                String urlToDownload=entities.get(0).getVideoUrl();
                final BaseDownloadTask job=FileDownloader.getImpl().create(urlToDownload);
                job.setPath(FileDownloadUtils.getDefaultSaveRootPath()+ File.separator+fileManager.getFileNameFromUrl(urlToDownload));
                job.setListener(createMultipleListener(holder,url));
                // The stored download id now belongs to this file's job.
                items.get(itemPosition).setDownloadId(job.start());
                // The notify is posted to the RecyclerView's queue rather than called here. This
                // code can run inside onBindViewHolder, and RecyclerView throws an
                // IllegalStateException if the adapter is notified while it computes a layout.
                holder.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding refreshes the title count and the grid from the current
                        // savedFiles. The item is already active, so no new job starts.
                        notifyItemChanged(itemPosition);
                    }
                });
            }
            else {
                DownloadFile downloadFile=entities.get(0);
                File file=new File(downloadFile.getImagePath());
                if (file.exists()){
                    // The file is copied into the save directory and a thumbnail is made from the
                    // original. The thumbnail path and the copy's path are stored on
                    // the file, as bindDownloaded expects.
                    String copiedPath=fileManager.copyToSaveDir(file);
                    Bitmap thumbBitmap=fileManager.decodeBitmapFile(file.getPath());
                    downloadFile.setThumbnailPath(fileManager.saveThumbnail(thumbBitmap));
                    downloadFile.setSavedPath(copiedPath);
                    items.get(itemPosition).getSavedFiles().add(downloadFile);
                }
                // A file that no longer exists has nothing to save, but it leaves the queue too,
                // so the queue still shrinks.
                items.get(itemPosition).getFiles().remove(0);
                // This notify is posted for the same reason as in the job branch. It runs only
                // after this call returns, so later local files may already have been handled by
                // then.
                try {
                    holder.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(itemPosition);
                        }
                    });
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Recurses once per local file. With three image files left, the calls see sizes
                // 3, 2, 1 and then 0, which completes the task, so four calls run back to back.
                loadNextFile(itemPosition,holder,url);
            }

        }
    }

    /**
     * Counts every item, including ad, help and private rows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for status 3 rows, which show only a title.
     */
    private class FetchingViewHolder extends RecyclerView.ViewHolder{

        AATextView title;
        FetchingViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(Ids.tv_title);
        }
    }

    /**
     * Holder for status 4 preview rows.
     */
    private class PreviewViewHolder extends RecyclerView.ViewHolder{
        ImageView previewImage;
        ImageView galleryIcon;
        LinearLayout downloadLayout;
        RelativeLayout videoLayout;
        CardView card;
        AATextView downloadText;

        PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            // The preview image is looked up under Ids.progress. The downloaded row's thumbnail
            // uses the same id within its own layout.
            previewImage=itemView.findViewById(Ids.progress);
            galleryIcon=itemView.findViewById(Ids.iv_gallery);
            downloadLayout=itemView.findViewById(Ids.ll_download);
            videoLayout=itemView.findViewById(Ids.rl_video);
            card=itemView.findViewById(Ids.cv);
            downloadText=itemView.findViewById(Ids.tv_download);
        }


    }

    /**
     * Holder for status 6 rows. createDownloadListener writes the bar and text, and
     * bindDownloading wires the cancel button.
     */
    private class DownloadingViewHolder extends RecyclerView.ViewHolder{
        AATextView progressText;
        ProgressBar progressBar;
        ImageView cancelButton;
        DownloadingViewHolder(@NonNull View itemView) {
            super(itemView);

            progressText=itemView.findViewById(Ids.tv_progress);

            progressBar=itemView.findViewById(Ids.progress);
            cancelButton=itemView.findViewById(Ids.iv_cancel_dl);
        }
    }

    /**
     * Holder for status 9 rows. The card is the click target that opens the info's web URL.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        AATextView details;
        AATextView header;
        CardView card;
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(Ids.iv);
            details=itemView.findViewById(Ids.tv_details);
            header=itemView.findViewById(Ids.tv_header);
            card=itemView.findViewById(Ids.cv_root);
        }
    }

    /**
     * Holder for status 12 rows. Its skip button only removes the row.
     */
    private class PrivateViewHolder extends RecyclerView.ViewHolder{
        AATextView skipButton;
        PrivateViewHolder(@NonNull View itemView) {
            super(itemView);
            skipButton=itemView.findViewById(Ids.btn_skip);
        }
    }

    /**
     * Holder for status 14 rows. Its login button starts ActivityLogin for the row's page URL.
     */
    private class PrivateLoginViewHolder extends RecyclerView.ViewHolder{
        AATextView loginButton;
        PrivateLoginViewHolder(@NonNull View itemView) {
            super(itemView);
            loginButton=itemView.findViewById(Ids.btn_login);
        }
    }

    /**
     * Holder for status 7 rows. recyclerView shows the saved-files grid, and the multiple listener
     * writes progressBar and progressText.
     */
    private class DownloadingMultipleViewHolder extends RecyclerView.ViewHolder{
        AATextView title;
        AATextView progressText;
        AATextView url;
        ProgressBar progressBar;
        RecyclerView recyclerView;
        DownloadingMultipleViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(Ids.tv_title);
            progressText=itemView.findViewById(Ids.tv_progress);
            url=itemView.findViewById(Ids.tv_url);
            progressBar=itemView.findViewById(Ids.progress);
            recyclerView=itemView.findViewById(Ids.rv);
        }
    }

    /**
     * Holder for status 2 rows. layout carries the TransitionDrawable background used for the
     * one-time highlight.
     */
    private class DownloadedViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout layout;
        ImageView thumbnail;
        ImageView moreButton;
        ImageView multipleIcon;

        AATextView url;
        AATextView title;
        RelativeLayout videoLayout;

        DownloadedViewHolder(@NonNull View itemView) {
            super(itemView);
            layout=itemView.findViewById(Ids.cl);
            thumbnail=itemView.findViewById(Ids.progress);
            moreButton=itemView.findViewById(Ids.iv_more);
            multipleIcon=itemView.findViewById(Ids.iv_multiple);
            url=itemView.findViewById(Ids.tv_url);
            title=itemView.findViewById(Ids.tv_title);
            videoLayout=itemView.findViewById(Ids.rl_video);


        }
    }

    /**
     * Holder for status 5 rows. onBindViewHolder has no case for 5, so the inflated layout is
     * shown unchanged.
     */
    private class LoadingFilesViewHolder extends RecyclerView.ViewHolder{
        LoadingFilesViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Holder for status 8 rows, with a grid of saved files and a more button.
     */
    private class DownloadedMultipleViewHolder extends RecyclerView.ViewHolder{

        AATextView title;
        AATextView url;
        RecyclerView recyclerView;
        ImageView moreButton;
        DownloadedMultipleViewHolder(@NonNull View itemView) {
            super(itemView);
            moreButton=itemView.findViewById(Ids.iv_more);
            url=itemView.findViewById(Ids.tv_url);
            title=itemView.findViewById(Ids.tv_title);
            recyclerView=itemView.findViewById(Ids.rv);

        }
    }

    /**
     * Holder for status 13 rows. The bind case for 13 does nothing, so the inflated help layout is
     * shown unchanged.
     */
    private class HelpViewHolder extends RecyclerView.ViewHolder{
        HelpViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

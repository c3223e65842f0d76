/*
 * Shows one downloaded entry loaded from DownloadDao by the "id" extra. The entry's "_child" JSON
 * is parsed into a list of DownloadFile, the first file is displayed, and every file is listed in
 * a four-column grid through PlayAdapter. showItem switches between an ExoPlayer view for videos
 * and an image view that supports drag and pinch zoom through a shared matrix. Share and repost
 * act on currentItem, while delete removes the files of the whole list and the database row, then
 * returns the removed id to the caller. The player is paused in onPause and released in onDestroy.
 */
package com.cybevik.download.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.cybevik.download.AppStrings;
import com.cybevik.download.Dimens;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;
import com.cybevik.download.adapter.PlayAdapter;
import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.helper.GridSpacingDecoration;
import com.cybevik.download.model.DownloadFile;
import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ActivityPlay extends AppCompatActivity {
    LinearLayout topLayout;
    LinearLayout repostButton;
    LinearLayout deleteButton;
    LinearLayout shareButton;
    RecyclerView recyclerView;
    ImageView imageView;
    private PlayerView playerView;
    List<DownloadFile> items;
    PlayAdapter adapter;
    DownloadDao database;
    private long itemId;
    /**
     * Starts as an empty DownloadFile and is replaced in loadItem and showItem. The share and
     * repost buttons act on whatever file is held here.
     */
    DownloadFile currentItem = new DownloadFile();
    FileHelper fileHelper;
    SimpleExoPlayer player;

    private void setClickListeners() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved path is a local file path, so it is opened directly as a File.
                File file = new File(currentItem.getSavedPath());
                // A file that is no longer on disk gives a toast instead of a share.
                if (file.exists()) {
                    fileHelper.shareFile(file);
                } else {
                    AppUtils.showLightLongToast(getString(AppStrings.file_has_beed_deleted), ActivityPlay.this);
                }
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                // A null launch intent means the Instagram app is not installed, so the launch
                // intent serves here only as an install check.
                Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
                if (launchIntent != null) {
                    File image = new File(currentItem.getSavedPath());
                    // The file is exposed through this app's FileProvider, whose authority is the
                    // package name plus ".provider", which gives a content URI that another app
                    // can open.
                    Uri photoURI = FileProvider.getUriForFile(ActivityPlay.this,
                            getPackageName() + ".provider",
                            image);

                    // For this content URI, getMimeType asks the ContentResolver, and FileProvider
                    // answers from the file extension.
                    String type = getMimeType(photoURI);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setPackage("com.instagram.android");
                    share.putExtra(Intent.EXTRA_STREAM, photoURI);
                    share.setType(type);
                    startActivity(share);
                }else {
                    AppUtils.showLightLongToast(getString(AppStrings.instagram_not_installed), ActivityPlay.this);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every file in the list is passed for deletion, not just currentItem. The row for
                // itemId is then removed, and the caller gets itemId under "removedId".
                fileHelper.deleteFiles(items);
                database.deleteById(itemId);
                Intent result = new Intent();
                result.putExtra("removedId", itemId);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                // MATRIX scale type is needed for setImageMatrix below to take effect. Copying the
                // view's own matrix on ACTION_DOWN keeps the image from jumping when the type
                // switches.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                logTouchEvent(event);
                // Masking drops the pointer index bits, so multi-pointer actions compare equal to
                // the plain constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        imageMatrix.set(view.getImageMatrix());
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // When the two fingers start 5 px apart or less, the mode stays DRAG, and
                        // ZOOM mode never divides by such a small oldDistance.
                        oldDistance = pointerDistance(event);
                        // if pointerDistance over 5f
                        if (oldDistance > 5f) {
                            savedMatrix.set(imageMatrix);
                            computeMidPoint(midPoint, event);
                            touchMode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture. Moves from the fingers left on the
                        // screen are ignored until the next ACTION_DOWN.
                        touchMode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG) { // then just translate the image
                            // Restoring savedMatrix first makes the offset count from the down
                            // point each time. For example, a finger moved from (100,100) to
                            // (130,80) translates by (30,-20), however many MOVE events came in
                            // between.
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (touchMode == ZOOM) { // user in zooming thus scale image
                            float newDistance = pointerDistance(event);
                            if (newDistance > 5f) {
                                imageMatrix.set(savedMatrix);
                                // The scale is the ratio to the distance at the second finger's
                                // down, applied around the midpoint taken then. For example, 100
                                // px growing to 150 px gives 1.5, and the point between the
                                // fingers stays in place.
                                float scale = (newDistance / oldDistance);
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                // The matrix is applied on every event. Returning true keeps the rest of the
                // gesture coming to this listener.
                view.setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int touchMode = NONE;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Replaced each time a second finger goes down.
     */
    float oldDistance = 1f;

    private void bindViews() {
        topLayout = findViewById(Ids.ll_top);
        repostButton = findViewById(Ids.ll_repost);
        deleteButton = findViewById(Ids.ll_delete);
        shareButton = findViewById(Ids.ll_share);
        playerView = findViewById(Ids.pv);
        recyclerView = findViewById(Ids.rv);
        imageView = findViewById(Ids.iv);
    }

    private void setupRecyclerView() {
        // The column count is also passed to GridSpacingDecoration, so the spacing matches four
        // columns.
        int GRID_LAYOUT_COUNTS = 4;
        adapter = new PlayAdapter(items, this);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, GRID_LAYOUT_COUNTS);

        recyclerView.addItemDecoration(new GridSpacingDecoration(GRID_LAYOUT_COUNTS,
                getResources().getDimensionPixelSize(Dimens.recycler_view_item_width)));

        // The RecyclerView's own size is declared not to depend on adapter content, which lets it
        // skip a relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void releasePlayer() {
        // Setting the field to null after release makes any later call do nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Finishes when the id is missing, 0 or below, or matches no row. Otherwise the "_child"
     * column is parsed into the file list, and an entry without files finishes too.
     */
    private void loadItem() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getLong returns 0 when the key is absent, so an absent key takes the same finish
            // path as 0.
            itemId = bundle.getLong("id");
            if (itemId > 0) {
                database.open();
                Cursor cursor = database.queryById(itemId);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The column holds a JSON array of DownloadFile. A null value leaves items
                    // null, which the emptiness check below then catches.
                    String childJson = cursor.getString(cursor.getColumnIndex("_child"));
                    if (childJson != null) {
                        // The anonymous TypeToken subclass keeps the generic List<DownloadFile>
                        // type, so Gson builds DownloadFile objects rather than plain maps.
                        Type listType = new TypeToken<List<DownloadFile>>() {
                        }.getType();
                        items = new Gson().fromJson(childJson, listType);
                    }
                    // The cursor and database are closed before any finish, on both the found and
                    // not-found paths.
                    cursor.close();
                    database.close();
                    // An entry without files has nothing to show.
                    if (items == null || items.isEmpty()) {
                        finish();
                        return;
                    }
                    currentItem = items.get(0);
                    showItem(currentItem);
                    setupRecyclerView();
                } else {
                    cursor.close();
                    database.close();
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dg_activity_play);
        database = new DownloadDao(this);
        fileHelper = new FileHelper(this);
        bindViews();
        loadItem();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The player is only paused here and is kept until onDestroy releases it.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. It
     * is called only on POINTER_DOWN or in ZOOM mode, and both mean at least two pointers are
     * down.
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public String getMimeType(Uri uri) {
        String mimeType = null;
        // Content URIs ask the resolver. Any other URI falls back to the extension of its string,
        // lowercased so "JPG" and "jpg" map the same way.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    private MediaSource createMediaSource(Uri uri) {
        // Builds a source that reads the local file directly. The string is the user agent handed
        // to the data source factory.
        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "Exoplayer-local")).createMediaSource(uri);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Averages the first two pointers; for example, (100,200) and (300,400) give (200,300).
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void logTouchEvent(MotionEvent event) {
        // Names for masked action codes 0 to 6, followed by placeholders for 7 to 9.
        String[] state = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};

        StringBuilder stringBuilder = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        stringBuilder.append("event ACTION_").append(state[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting by ACTION_POINTER_ID_SHIFT yields the index packed into the action for the
            // pointer that went down or up.
            stringBuilder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
        }
        stringBuilder.append("[");
        // Adds each pointer as its index, its id and its integer coordinates, separated by
        // semicolons.
        for (int i = 0; i < event.getPointerCount(); i++) {
            stringBuilder.append("#").append(i).append("(pid ").append(event.getPointerId(i));
            stringBuilder.append(")=").append((int) event.getX(i)).append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                stringBuilder.append(";");
        }

        stringBuilder.append("]");

    }

    /**
     * getColor is used as the top bar colour. A non-null video URL selects the player, otherwise
     * the image view. Both paths read the file from getSavedPath.
     */
    public void showItem(DownloadFile lastClicked) {
        currentItem = lastClicked;
        topLayout.setBackgroundColor(lastClicked.getColor());
        if (lastClicked.getVideoUrl() != null) {
            initPlayer(lastClicked.getSavedPath());
            playerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            File image = new File(lastClicked.getSavedPath());
            // Picasso decodes the file off the main thread and sets the image when it is ready.
            Picasso.get().load(image).into(imageView);
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void initPlayer(String src) {
        // Each call builds a new player, prepares it with the local file at src and binds it to
        // playerView. playWhenReady is not set here.
        player = ExoPlayerFactory.newSimpleInstance(this);
        Uri uri = Uri.fromFile(new File(src));
        MediaSource mediaSource = createMediaSource(uri);
        player.prepare(mediaSource);
        playerView.setPlayer(player);
    }
}

/*
 * Stores and looks up download records in the Downloads table of the SQLite database that
 * DownloadDbHelper manages, and writes JSON text to files in the app cache. Most methods wrap
 * their own work in open() and close(), so each one reopens the database. queryAll and queryById
 * instead use whatever connection the last open() left in db. Callers must call open() before them
 * and keep it open while reading the returned Cursor.
 */
package com.cybevik.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DownloadDao {

    private Context context;

    @SuppressWarnings("NullableProblems")
    private SQLiteDatabase db;
    /**
     * Created once per DAO; its constructor already opens the database, creating or upgrading it.
     */
    private DownloadDbHelper dbhelper;

    public DownloadDao(Context context) {
        dbhelper = new DownloadDbHelper(context);
        this.context = context;
    }

    public void open() {
        db = dbhelper.getWritableDatabase();

    }


    public void close() {
        db.close();
    }

    public Cursor queryAll() {
        // Newest rows first, since the autoincrement _id grows with each insert.
        return db.query("Downloads", null, null, null, null, null, "_id DESC");
    }


    public long insertDownload( String fileTitle, String pageLocation, String imageUrl, String childJson) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("_title", fileTitle);
        cv.put("_page_url", pageLocation);
        cv.put("_image_url", imageUrl);
        cv.put("_type", "video");
        cv.put("_child", childJson);
        // insert returns the new row's _id, or -1 if the row could not be written; _video_url and
        // _path stay NULL here.
        long r = db.insert("Downloads", null, cv);
        close();
        return r;
    }


    public long getIdByPageUrl(String pageUrl) {
        open();
        // Only a row with exactly this url matches. Returns -1 when no row matches.
        Cursor c = db.query("Downloads", null, "_page_url = ?", new String[]{String.valueOf(pageUrl)}, null, null, null);
        boolean exists = c.getCount() > 0;
        long result = -1;
        if (exists) {
            // With several matches, the first row the query returns is used; no order is
            // requested.
            c.moveToFirst();
            result = c.getLong(c.getColumnIndex("_id"));
        }
        c.close();
        close();
        return result;

    }

    public boolean existsByPageUrl(String pageUrl) {
        open();
        // In SQLite, LIKE treats % and _ as wildcards and ignores ASCII case, so it can match rows
        // with other urls; the loop below keeps only an exact equals match.
        Cursor c = db.query("Downloads", null, "_page_url like ?", new String[]{String.valueOf(pageUrl)}, null, null, null);
        if (c == null || c.getCount() == 0) {
            if (c != null)
                c.close();
            close();
            return false;
        }
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            String url = c.getString(c.getColumnIndex("_page_url"));
            if (url.equals(pageUrl)) {
                c.close();
                close();
                return true;
            }
            c.moveToNext();

        }
        c.close();
        close();
        return false;
    }

    public Cursor queryById(long id) {
        // The id is a long concatenated into the clause, so only a number reaches the SQL text.
        return db.query("Downloads", null, "_id =" + id, null, null, null, null);
    }

    public long insertDownloadWithVideo(String fileTitle, String pageLocation, String imageUrl, String videoUrl, String childJson) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("_title", fileTitle);
        cv.put("_page_url", pageLocation);
        cv.put("_video_url", videoUrl);
        cv.put("_image_url", imageUrl);
        cv.put("_type", "video");
        cv.put("_child", childJson);
        long r = db.insert("Downloads", null, cv);
        close();
        return r;

    }

    public  void updatePathByVideoUrl(String path,String videoUrl){
        open();
        ContentValues cv = new ContentValues();
        // Fills _path, a column the insert methods never set. Every row whose _video_url equals
        // videoUrl is updated.
        cv.put("_path", path);
        db.update("Downloads",cv,"_video_url = ?",new String[]{String.valueOf(videoUrl)});
        close();
    }

    public void deleteById(long id)
    {
        open();
        db.delete("Downloads", "_id = " + id, null);
        close();
    }

    public void deleteByPageUrl(String pageUrl){
        open();
        db.delete("Downloads", "_page_url = ?", new String[]{String.valueOf(pageUrl)});
        close();
    }

    public String writeJsonToCache(String json) {
        File cache = context.getCacheDir();
        // Files go under a json folder inside the app cache dir. mkdir's result is ignored; if the
        // folder is still missing, the FileWriter below throws and the method returns null.
        File file = new File(cache + File.separator + "json");
        if (!file.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            file.mkdir();
        }
        try {


            // Named by the current time in milliseconds, so two calls in the same millisecond
            // write the same file and the second replaces the first.
            File jsonp = new File(file.getAbsolutePath() + File.separator + System.currentTimeMillis());
            // Closed also when the write fails.
            try (FileWriter writer = new FileWriter(jsonp)) {
                writer.write(json);
            }
            return jsonp.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}

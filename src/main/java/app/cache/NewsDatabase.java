/*
 * Wraps DatabaseHelper with inserts, deletes and queries on the News and Whitelist tables. Each
 * insert and remove method opens the writable database, runs one statement and closes it again.
 * The query methods only read the shared database field, so they rely on an earlier open() having
 * set it. The returned Cursor is the caller's to read and close.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.persian.PersianCalendar;

public class NewsDatabase {
    private DatabaseHelper helper;
    private SQLiteDatabase database;


    public NewsDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void close() {
        database.close();
    }

    /**
     * Stores a row with status 2, which is the value getPendingNews selects. The Persian date
     * string and the epoch milliseconds record when the row was written, while time is kept
     * exactly as passed.
     */
    public void insertNews(String title, String desc, String url, String time) {
        this.open();
        ContentValues values = new ContentValues();
        PersianCalendar pCal = new PersianCalendar();
        values.put("_news_title", title);
        values.put("_news_desc", desc);
        values.put("_link_url", url);
        values.put("_pe_date", pCal.getPersianDateTime());
        values.put("_en_date", System.currentTimeMillis());
        values.put("_status", 2);
        values.put("_time", time);

        database.insert("News", null, values);
        this.close();
    }

    public Cursor getWhitelist() {
        return database.query("Whitelist", null, null, null, null, null, null);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * Same as insertNews, but the json text goes into _json and _link_url is left empty.
     */
    public void insertNewsWithJson(String title, String desc, String json, String time) {
        this.open();
        ContentValues values = new ContentValues();
        PersianCalendar pCal = new PersianCalendar();
        values.put("_news_title", title);
        values.put("_news_desc", desc);
        values.put("_json", json);
        values.put("_pe_date", pCal.getPersianDateTime());
        values.put("_en_date", System.currentTimeMillis());
        values.put("_status", 2);
        values.put("_time", time);

        database.insert("News", null, values);
        this.close();
    }

    public Cursor getPendingNews() {
        return database.query("News", null, "_status=2", null, null, null, null);
    }

    public void insertWhitelist(String username, String desc, String image) {
        this.open();
        ContentValues values = new ContentValues();
        values.put("_username", username);
        values.put("_desc", desc);
        values.put("_img", image);
        database.insert("Whitelist", null, values);
        this.close();
    }

    public Cursor getNewsById(int id) {
        // id is an int, so the selection is always a plain integer comparison such as _id=7.
        return database.query("News", null, "_id=" + id, null, null, null, null);
    }

    public void removeWhitelist(String username) {
        open();
        // An exact match, so only this username's row is deleted.
        database.delete("Whitelist", "_username = ?", new String[]{username});
        this.close();
    }


    public void removeNews(int id) {
        open();
        // Deletes at most one row because _id is the primary key; an unknown id deletes nothing.
        database.delete("News", "_id=" + id, null);
        this.close();
    }
}

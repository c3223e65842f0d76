/*
 * Creates the downloads.db schema at version 4: a News table and a Downloads table, each with an
 * autoincrement _id and text columns. DownloadDao builds this helper and reads and writes only the
 * Downloads table.
 */
package com.cybevik.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    DownloadDbHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade for databases stored at
        // a lower one.
        super(context, "downloads.db", null, 4);
        // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade as soon as the helper is
        // built, not at the first query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE News("+
                "_id"+" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "_news_title"+" TEXT  ,"+
                "_news_desc"+" TEXT  ,"+
                "_link_title"+" TEXT  ,"+
                "_link_url"+" TEXT  ,"+
                "_pe_date"+" TEXT  ,"+
                "_en_date"+" TEXT  ,"+
                "_time"+" TEXT  ,"+
                "_expire"+" TEXT  ,"+
                "_status"+" TEXT );");
        db.execSQL(" CREATE TABLE Downloads("+
                "_id"+" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "_title"+" TEXT  ,"+
                "_type"+" TEXT  ,"+
                "_path"+" TEXT  ,"+
                "_child"+" TEXT  ,"+
                "_video_url"+" TEXT  ,"+
                "_image_url"+" TEXT  ,"+
                "_page_url"+" TEXT );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database stored at a version below 4 gets the Downloads table added; News is not
        // touched and no data is copied.
        if (oldVersion < 4) {

            db.execSQL(" CREATE TABLE Downloads(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "_title" + " TEXT  ," +
                    "_type" + " TEXT  ," +
                    "_path" + " TEXT  ," +
                    "_child" + " TEXT  ," +
                    "_video_url" + " TEXT  ," +
                    "_image_url" + " TEXT  ," +
                    "_page_url" + " TEXT );");

        }
    }
}

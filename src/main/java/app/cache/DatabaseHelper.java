/*
 * Defines the SQLite schema for a News table and a Whitelist table, and creates or migrates it by
 * version number. The constructor asks for a writable database straight away, so onCreate or
 * onUpgrade runs when the helper is built, not at the first query.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_NEWS_TB = " CREATE TABLE News("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "_news_title TEXT  ,"
            + "_news_desc TEXT  ,"
            + "_link_title TEXT  ,"
            + "_link_url TEXT  ,"
            + "_pe_date TEXT  ,"
            + "_en_date TEXT  ,"
            + "_time TEXT  ,"
            + "_expire TEXT  ,"
            + "_json TEXT  ,"
            + "_status TEXT "
            + ");";

    private static final String CREATE_WHITELIST_TB = " CREATE TABLE Whitelist("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "_username TEXT "
            + " ," + "_img TEXT "
            + " ," + "_desc TEXT "
            + ");";

    DatabaseHelper(Context context) {
        // Version 5 is the schema that onUpgrade moves toward; a database already at 5 passes
        // through onUpgrade unchanged.
        super(context, "instayar.db", null, 5);
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_NEWS_TB);
        db.execSQL(CREATE_WHITELIST_TB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps add up: a database at version 3 runs both blocks, gaining Whitelist and a
        // fresh News table. A database at version 4 only recreates News, and every stored news row
        // is lost.
        if (oldVersion < 4) {
            db.execSQL(CREATE_WHITELIST_TB);
        }
        if(oldVersion < 5){
            db.execSQL("DROP TABLE News");
            db.execSQL(CREATE_NEWS_TB);
        }
    }

}

/*
 * Checks NewsDatabase under Robolectric. News rows and whitelist rows are inserted, read back
 * through cursors by column name, and removed. The inserts and removals are called with the
 * database closed, and it is opened only around the reads.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseTest {
    private final NewsDatabase database = new NewsDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void newsRowsAreKeptListedAndRemoved() {
        database.insertNews("title", "desc", "https://example.org", "10");
        database.insertNewsWithJson("gift", "desc", "{\"a\":1}", "20");
        database.open();
        Cursor pending = database.getPendingNews();
        // Both rows count as pending, the plain one and the one carrying JSON.
        assertEquals(2, pending.getCount());
        pending.moveToFirst();
        int id = pending.getInt(pending.getColumnIndex("_id"));
        // The first row returned must be the one inserted first.
        assertEquals("title", pending.getString(pending.getColumnIndex("_news_title")));
        pending.close();
        database.close();

        // Removal by id runs with the database closed, as the inserts did. Afterwards the id finds
        // no row and one pending row is left.
        database.removeNews(id);
        database.open();
        assertEquals(0, database.getNewsById(id).getCount());
        assertEquals(1, database.getPendingNews().getCount());
        database.close();
    }

    @Test
    public void whitelistRowsAreKeptListedAndRemoved() {
        database.insertWhitelist("alice", "friend", "https://example.org/a.jpg");
        database.insertWhitelist("bob", "", "");
        // Removal goes by user name, so only the second row may remain.
        database.removeWhitelist("alice");
        database.open();
        Cursor rows = database.getWhitelist();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("bob", rows.getString(rows.getColumnIndex("_username")));
        database.close();
    }
}

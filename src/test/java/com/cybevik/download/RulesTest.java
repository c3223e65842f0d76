/*
 * Checks the rules the downloader works by: how FileHelper reads each form of post page, how
 * DownloadDao matches rows to a page URL, and how DownloadMoveListener handles a finished or a
 * failed video task. Pages come over HTTP from the servers HostTest starts, fetched through
 * HttpHelper and parsed with Jsoup, so the parsers run on whole documents. The move test writes
 * the downloaded file itself, calls onTaskOver directly, then reads the row back through the DAO,
 * which has to be opened before queryById and closed afterwards.
 */
package com.cybevik.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.cybevik.download.database.DownloadDao;
import com.cybevik.download.helper.DownloadMoveListener;
import com.cybevik.download.helper.FileHelper;
import com.cybevik.download.helper.HttpHelper;
import com.cybevik.download.helper.StorageConstants;
import com.cybevik.download.model.ParsedMedia;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends HostTest {
    private final FileHelper helper = new FileHelper(app);

    /**
     * Fetches the post page for a short code and parses its body; for example Btrip0002 gives the
     * page under /p/Btrip0002/.
     */
    private Document page(String code) throws Exception {
        return Jsoup.parse(HttpHelper.fetchBody("https://www.instagram.com/p/" + code + "/"));
    }

    @Test
    public void eachPageFormIsParsed() throws Exception {
        Document single = page("Bsunset01");
        assertEquals("Sunset over the sea", helper.extractCaption(single));
        assertTrue(helper.extractSidecarMedia(single).isEmpty());
        assertNull(helper.findVideoUrl(single));
        assertFalse(helper.isAccountUnavailable(single, false));

        // The two-item post keeps its order: the first item is an image with no video, the second
        // carries both a picture and a video URL.
        List<ParsedMedia> items = helper.extractSidecarMedia(page("Btrip0002"));
        assertEquals(2, items.size());
        assertNull(items.get(0).getVideoUrl());
        assertEquals("https://www.instagram.com/media/lake.png", items.get(1).getImageUrl());
        assertEquals("https://www.instagram.com/media/lake.mp4", items.get(1).getVideoUrl());

        assertEquals("https://www.instagram.com/media/bread.mp4", helper.findVideoUrl(page("Bcook0003")));
        assertTrue(helper.isAccountUnavailable(page("Bfriend04"), false));
        // Both pages count as unavailable, one checked with the flag false and the other with it
        // true.
        assertTrue(helper.isAccountUnavailable(page("Bmissing9"), true));
        // Scheme and host match without regard to case; any other host is refused.
        assertTrue(helper.isInstagramUrl("HTTPS://instagram.com/p/x/"));
        assertFalse(helper.isInstagramUrl("https://example.org/p/x/"));
    }

    @Test
    public void rowsMatchTheirExactPageUrl() {
        DownloadDao dao = new DownloadDao(app);
        long id = dao.insertDownload("t", "https://www.instagram.com/p/A_1/", "img", "[]");
        assertTrue(dao.existsByPageUrl("https://www.instagram.com/p/A_1/"));
        // LIKE would match "A21" through "_": the exact comparison refuses it.
        assertFalse(dao.existsByPageUrl("https://www.instagram.com/p/A21/"));
        assertEquals(id, dao.getIdByPageUrl("https://www.instagram.com/p/A_1/"));
        dao.deleteById(id);
        // Once the row is deleted, the lookup falls back to -1.
        assertEquals(-1, dao.getIdByPageUrl("https://www.instagram.com/p/A_1/"));
    }

    @Test
    public void finishedVideoIsMovedToTheSaveFolderAndRecorded() throws Exception {
        Wait.emptySaveFolder();
        String url = "https://www.instagram.com/media/bread.mp4";
        DownloadDao dao = new DownloadDao(app);
        long id = dao.insertDownloadWithVideo("t", "https://www.instagram.com/p/Bcook0003/", "img", url, "[]");
        File downloaded = new File(FileDownloadUtils.getDefaultSaveRootPath(), "bread.mp4");
        downloaded.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(downloaded)) {
            out.write("video");
        }
        // The task carries only the video URL and the local path, which is all onTaskOver is given
        // to match the row and the file.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(downloaded.getPath());

        DownloadMoveListener.getInstance().onTaskOver(task);

        File moved = new File(StorageConstants.saveDir, "bread.mp4");
        assertTrue(moved.exists());
        assertFalse(downloaded.exists());
        // queryById needs the DAO open; each read opens it and closes it again around the cursor.
        dao.open();
        Cursor row = dao.queryById(id);
        row.moveToFirst();
        assertEquals(moved.getPath(), row.getString(row.getColumnIndex("_path")));
        row.close();
        dao.close();

        // A task over without its file, as a failed download is, moves nothing and records no
        // path.
        String other = "https://www.instagram.com/media/lake.mp4";
        long otherId = dao.insertDownloadWithVideo("t", "https://www.instagram.com/p/Btrip0002/", "img", other, "[]");
        // lake.mp4 is never written, so this task points at a path with no file.
        DownloadMoveListener.getInstance().onTaskOver(FileDownloader.getImpl().create(other)
                .setPath(new File(FileDownloadUtils.getDefaultSaveRootPath(), "lake.mp4").getPath()));
        dao.open();
        row = dao.queryById(otherId);
        row.moveToFirst();
        assertNull(row.getString(row.getColumnIndex("_path")));
        row.close();
        dao.close();
    }
}

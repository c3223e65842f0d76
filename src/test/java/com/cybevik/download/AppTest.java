/*
 * Checks that once the app has started under Robolectric, the download library holds the
 * application context and DownloadMoveListener's shared instance is installed as its monitor.
 */
package com.cybevik.download;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.cybevik.download.helper.DownloadMoveListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startSetsUpDownloaderAndMonitor() {
        assertSame(RuntimeEnvironment.getApplication(), FileDownloadHelper.getAppContext());
        assertSame(DownloadMoveListener.getInstance(), FileDownloadMonitor.getMonitor());
    }
}

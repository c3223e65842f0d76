package com.cybevik.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;

import com.cybevik.download.helper.StorageConstants;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out, and waiting for background work.
 */
public final class Wait {
    /**
     * Android creates the manifest's content providers when the app starts; Robolectric creates
     * them only when first asked for, so this asks for each.
     */
    public static void installProviders() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    private static IBinder downloadService;

    /**
     * Android runs a service that the app binds to; Robolectric hands the app a null binder unless
     * told which service answers. The app binds FileDownloader's download service, which stays up
     * for the whole run as in its own process (one instance: its message routing is process-wide).
     * A test is a new app process: FileDownloader's binding from an earlier test is dropped.
     */
    public static void bindDownloadService() {
        FileDownloader.getImpl().unBindService();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), downloadService);
    }

    /**
     * Points external storage at the folder that StorageConstants fixed when it loaded (Robolectric
     * gives every test a new one) and empties it.
     */
    public static void emptySaveFolder() {
        File save = new File(StorageConstants.saveDir);
        ShadowEnvironment.setExternalStorageDirectory(save.getParentFile().toPath());
        File[] files = save.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        save.mkdirs();
    }

    /**
     * Runs the main looper until the condition holds, while background tasks and the stand-in
     * servers work on other threads.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

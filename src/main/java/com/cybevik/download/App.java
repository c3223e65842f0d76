package com.cybevik.download;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

public class App extends Application {
    /**
     * Application.onCreate runs once per process before any activity, so the downloader is set up
     * before anything can use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DownloadMgrInitialParams.InitCustomMaker serviceBuilder = FileDownloader.setupOnApplicationOnCreate(this);
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        // Both values are set on the config before it is wrapped by the connection creator below.
        connectionConfig.connectTimeout(15000);
        connectionConfig.readTimeout(15000);

        FileDownloadUrlConnection.Creator connectionCreator = new FileDownloadUrlConnection.Creator(connectionConfig);
        // The connection creator is attached before serviceBuilder.commit() so the setup uses these
        // settings.
        serviceBuilder.connectionCreator(connectionCreator);
        serviceBuilder.commit();
        // Registered only after the service setup above has run.
        FileDownloadMonitor.setGlobalMonitor(com.cybevik.download.helper.DownloadMoveListener.getInstance());
    }
}

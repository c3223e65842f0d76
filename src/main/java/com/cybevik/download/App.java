package com.cybevik.download;

import android.app.Application;

import e.g.a.l_2;
import e.g.a.q;

public class App extends Application {
    /**
     * Application.onCreate runs once per process before any activity, so the downloader is set up
     * before anything can use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        com.liulishuo.filedownloader.services.c_2.a serviceBuilder = q.a(this);
        e.g.a.d0.c_2.a okHttpConfig = new e.g.a.d0.c_2.a();
        // Both values are set on the config before it is wrapped by the client builder below.
        okHttpConfig.a(15000);
        okHttpConfig.b(15000);

        e.g.a.d0.c_2.b clientBuilder = new e.g.a.d0.c_2.b(okHttpConfig);
        // The client builder is attached before serviceBuilder.a() so the setup uses these
        // settings.
        serviceBuilder.a(clientBuilder);
        serviceBuilder.a();
        // Registered only after the service setup above has run.
        l_2.a(com.cybevik.download.helper.DownloadHelper.getInstance());
    }
}

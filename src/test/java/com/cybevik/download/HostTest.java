package com.cybevik.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/**
 * Starts the stand-in servers, seeds them anew and does the host's part (Wait) before each test; storage access is
 * granted as a user would grant it.
 */
public abstract class HostTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void host() throws Exception {
        StubServers.reset();
        Wait.installProviders();
        Wait.bindDownloadService();
        Wait.emptySaveFolder();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}

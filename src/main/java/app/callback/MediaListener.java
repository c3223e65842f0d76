package app.callback;

import app.device.InstagramClient;

/**
 * Hears LoginLauncher: start, the logged-in client, or the end without one.
 */
public interface MediaListener {
    void onMediaStart();

    void onMediaLoaded(InstagramClient client);

    void onMediaEnd();
}

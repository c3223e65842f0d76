package app.callback;

import java.util.List;

import app.device.InstagramClient;
import app.model.Order;

/**
 * Hears AccountSyncTask: start, the synced account's profile and posts, or an error code.
 */
public interface CheckoutListener {
    void onCheckoutStart();

    void onCheckoutDone(InstagramClient instagramClient, String username, String avatarUrl, String avatarUrlHd,
                        List<Order> posts, int followerCount, boolean isPrivate);

    void onCheckoutStep(int error);
}

package app.callback;

/**
 * Hears ActionController when a follow or like is logged with the backend (error code 0 on
 * success).
 */
public interface ActivityListener {
    void onActivityLogged(int errorCode, String itemIpk, String itemImg);
}

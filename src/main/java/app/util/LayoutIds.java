/*
 * Re-exports the app's R.layout ids as static fields with the same names, so code outside the app
 * package can inflate these layouts through app.util.LayoutIds. Each value is the plain resource
 * id from R.
 */
package app.util;

import com.ellatro.instayar.R;

/**
 * Layouts that app.util, app.dialog and com.melledex inflate.
 */
public final class LayoutIds {
    /**
     * A field name must match its R.layout entry exactly; renaming or deleting the layout file
     * makes this line fail to compile.
     */
    public static final int activity_ads_app_with_detail = R.layout.activity_ads_app_with_detail;
    public static final int activity_ads_fullscreen_banner = R.layout.activity_ads_fullscreen_banner;
    public static final int activity_purchase_login = R.layout.activity_purchase_login;
    public static final int activity_purchase_webview_util = R.layout.activity_purchase_webview_util;
    public static final int activity_update_util = R.layout.activity_update_util;
    public static final int alert_dialog_confirm_util_util = R.layout.alert_dialog_confirm_util_util;
    public static final int alert_dialog_progress_waiting_util = R.layout.alert_dialog_progress_waiting_util;
    /**
     * The dark and light toast layouts are separate resources, so a caller chooses the look by
     * choosing which id it inflates.
     */
    public static final int toast_util_dark = R.layout.toast_util_dark;
    public static final int toast_util_light = R.layout.toast_util_light;
}

package app.util;

import com.ellatro.instayar.R;

/**
 * View ids that app.util, app.dialog and com.melledex look up.
 */
public final class ViewIds {
    public static final int toast_layout_root = R.id.toast_layout_root;
    public static final int textview_toast = R.id.textview_toast;
    public static final int tv_dialog_positive = R.id.tv_dialog_positive;
    public static final int tv_dialog_negative = R.id.tv_dialog_negative;
    public static final int tv_dialog_title = R.id.tv_dialog_title;
    public static final int tv_dialog_description = R.id.tv_dialog_description;
    public static final int fl_close = R.id.fl_close;
    public static final int iv = R.id.iv;
    public static final int iv_cover = R.id.iv_cover;
    public static final int iv_icon = R.id.iv_icon;
    public static final int ll_background = R.id.ll_background;
    public static final int ll_close_ad = R.id.ll_close_ad;
    public static final int progress = R.id.progress;
    public static final int tv_btn = R.id.tv_btn;
    public static final int tv_details = R.id.tv_details;
    public static final int tv_header = R.id.tv_header;
    public static final int tv_timer = R.id.tv_timer;
    public static final int vs = R.id.vs;
}

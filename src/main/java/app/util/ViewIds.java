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
}

/*
 * Re-exports R.id view ids under their exact resource names so that code in other packages can
 * call findViewById with app.util.ViewIds fields. Each value is the integer that R generated for
 * the id, so it refers to whatever view carries that id in the inflated layout. If an id is
 * removed from every layout, its R.id entry disappears and the matching line here stops compiling,
 * so layout edits and this list must change together.
 */
package app.util;

import com.ellatro.instayar.R;

/**
 * View ids that app.util, app.dialog and com.melledex look up.
 */
public final class ViewIds {
    /**
     * A findViewById call with one of these ids returns null when the inflated layout has no view
     * with that id, so each id is only useful with a layout that declares it.
     */
    public static final int btn_error = R.id.btn_error;
    public static final int btn_go_to_mobile = R.id.btn_go_to_mobile;
    public static final int cl_enter_number = R.id.cl_enter_number;
    public static final int cl_product_info = R.id.cl_product_info;
    public static final int et_number = R.id.et_number;
    public static final int fl_close = R.id.fl_close;
    public static final int iv = R.id.iv;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_cover = R.id.iv_cover;
    public static final int iv_fav_icon = R.id.iv_fav_icon;
    public static final int iv_icon = R.id.iv_icon;
    public static final int ll_background = R.id.ll_background;
    public static final int ll_close_ad = R.id.ll_close_ad;
    public static final int ll_error = R.id.ll_error;
    public static final int ll_timer = R.id.ll_timer;
    public static final int ll_waiting = R.id.ll_waiting;
    /**
     * progress and progress_bar are two distinct ids with different values, so the two are not
     * interchangeable in lookups.
     */
    public static final int progress = R.id.progress;
    public static final int progress_bar = R.id.progress_bar;
    public static final int rl_toolbar = R.id.rl_toolbar;
    public static final int textview_toast = R.id.textview_toast;
    public static final int toast_layout_root = R.id.toast_layout_root;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_address = R.id.tv_address;
    public static final int tv_btn = R.id.tv_btn;
    public static final int tv_details = R.id.tv_details;
    /**
     * The four tv_dialog_* ids belong together; a dialog layout must declare every one that the
     * calling code looks up.
     */
    public static final int tv_dialog_description = R.id.tv_dialog_description;
    public static final int tv_dialog_negative = R.id.tv_dialog_negative;
    public static final int tv_dialog_positive = R.id.tv_dialog_positive;
    public static final int tv_dialog_title = R.id.tv_dialog_title;
    public static final int tv_error_info = R.id.tv_error_info;
    public static final int tv_havent_received_code = R.id.tv_havent_received_code;
    public static final int tv_header = R.id.tv_header;
    public static final int tv_number_info = R.id.tv_number_info;
    public static final int tv_percent = R.id.tv_percent;
    public static final int tv_product_name = R.id.tv_product_name;
    public static final int tv_product_price = R.id.tv_product_price;
    public static final int tv_resend_token = R.id.tv_resend_token;
    public static final int tv_timer = R.id.tv_timer;
    public static final int tv_timer_desc = R.id.tv_timer_desc;
    public static final int tv_toolbar_title = R.id.tv_toolbar_title;
    public static final int tv_waiting_desc = R.id.tv_waiting_desc;
    /**
     * Short names such as vs and iv are kept exactly as R.id spells them, because these fields
     * must mirror the generated names.
     */
    public static final int vs = R.id.vs;
    public static final int web_view = R.id.web_view;
}

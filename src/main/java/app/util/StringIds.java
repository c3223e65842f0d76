/*
 * Re-exports selected R.string ids under identical names so that other packages can reach these
 * texts through app.util.StringIds. Each value is a resource id, not text, so a caller still
 * resolves it through getString or a similar Resources lookup, which picks the translation for the
 * current locale.
 */
package app.util;

import com.ellatro.instayar.R;

/**
 * Texts that com.melledex shows or sends.
 */
public final class StringIds {
    public static final int checking_subscribe_state = R.string.checking_subscribe_state;
    public static final int confirm_code = R.string.confirm_code;
    public static final int confirm_number = R.string.confirm_number;
    public static final int enter_confirm_code = R.string.enter_confirm_code;
    public static final int enter_your_mobile_number_for_login = R.string.enter_your_mobile_number_for_login;
    public static final int enter_your_mobile_number_for_purchase = R.string.enter_your_mobile_number_for_purchase;
    public static final int getin_product_info_title = R.string.getin_product_info_title;
    public static final int logging_in = R.string.logging_in;
    /**
     * This is only an id like the others; the sample number it stands for lives in the string
     * resources, so it is changed there.
     */
    public static final int mobile_number_example = R.string.mobile_number_example;
    public static final int preparing_purchase_by_mobile_number = R.string.preparing_purchase_by_mobile_number;
    public static final int purchase_source = R.string.purchase_source;
    /**
     * The waiting_* entries are distinct strings, one for each kind of wait, so each progress
     * message can be reworded on its own.
     */
    public static final int waiting_checking_purchase = R.string.waiting_checking_purchase;
    public static final int waiting_checking_token_code = R.string.waiting_checking_token_code;
    public static final int waiting_connecting_to_server = R.string.waiting_connecting_to_server;
    public static final int waiting_get_product_info = R.string.waiting_get_product_info;
}

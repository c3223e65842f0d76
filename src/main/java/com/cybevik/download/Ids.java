/*
 * Re-exports R.id values under identical names for the downloader's views and menu items. Android
 * uses one R.id space for both, which is why the action_* entries sit beside the view ids. Each
 * field holds the integer that R generated for that name.
 */
package com.cybevik.download;

import com.ellatro.instayar.R;

/**
 * View and menu item ids that the downloader looks up.
 */
public final class Ids {
    /**
     * The action_* ids are matched against the selected menu item's id, so they must be the same
     * ids that the menu resources declare.
     */
    public static final int action_delete = R.id.action_delete;
    public static final int action_open = R.id.action_open;
    public static final int action_open_page = R.id.action_open_page;
    public static final int action_share = R.id.action_share;
    public static final int btn_login = R.id.btn_login;
    public static final int btn_show_tutorial = R.id.btn_show_tutorial;
    public static final int btn_skip = R.id.btn_skip;
    public static final int button = R.id.button;
    public static final int cl = R.id.cl;
    public static final int cl_bottom = R.id.cl_bottom;
    public static final int cl_empty = R.id.cl_empty;
    public static final int cl_moods = R.id.cl_moods;
    public static final int coordinator = R.id.coordinator;
    public static final int cv = R.id.cv;
    public static final int cv_root = R.id.cv_root;
    public static final int et = R.id.et;
    public static final int et_url = R.id.et_url;
    public static final int fab = R.id.fab;
    public static final int fragment_container = R.id.fragment_container;
    /**
     * iv and progress also appear in app.util.ViewIds; both classes read the same R.id entry, so
     * the values are equal.
     */
    public static final int iv = R.id.iv;
    public static final int iv_cancel_dl = R.id.iv_cancel_dl;
    public static final int iv_gallery = R.id.iv_gallery;
    public static final int iv_go = R.id.iv_go;
    public static final int iv_happy = R.id.iv_happy;
    public static final int iv_help = R.id.iv_help;
    public static final int iv_more = R.id.iv_more;
    public static final int iv_multiple = R.id.iv_multiple;
    public static final int iv_neutral = R.id.iv_neutral;
    public static final int iv_red_circle = R.id.iv_red_circle;
    public static final int iv_sad = R.id.iv_sad;
    public static final int iv_send = R.id.iv_send;
    public static final int ll_delete = R.id.ll_delete;
    public static final int ll_download = R.id.ll_download;
    public static final int ll_options = R.id.ll_options;
    public static final int ll_repost = R.id.ll_repost;
    public static final int ll_share = R.id.ll_share;
    public static final int ll_top = R.id.ll_top;
    public static final int progress = R.id.progress;
    public static final int pv = R.id.pv;
    public static final int rl_video = R.id.rl_video;
    public static final int rv = R.id.rv;
    public static final int snackbar_text = R.id.snackbar_text;
    /**
     * The five stars are five distinct ids with no array, so code that handles every star must
     * list each id.
     */
    public static final int star_1 = R.id.star_1;
    public static final int star_2 = R.id.star_2;
    public static final int star_3 = R.id.star_3;
    public static final int star_4 = R.id.star_4;
    public static final int star_5 = R.id.star_5;
    public static final int tv_copy_link = R.id.tv_copy_link;
    public static final int tv_details = R.id.tv_details;
    public static final int tv_download = R.id.tv_download;
    public static final int tv_header = R.id.tv_header;
    public static final int tv_pause_auto = R.id.tv_pause_auto;
    public static final int tv_progress = R.id.tv_progress;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_url = R.id.tv_url;
    public static final int tv_you_are_vip = R.id.tv_you_are_vip;
    /**
     * findViewById returns null for any id the inflated layout does not declare, so each id here
     * is only valid with layouts that contain it.
     */
    public static final int view_dark_bg = R.id.view_dark_bg;
    public static final int view_red_rectangle = R.id.view_red_rectangle;
    public static final int wv = R.id.wv;
}

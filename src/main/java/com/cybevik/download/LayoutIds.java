/*
 * Re-exports R.layout ids for the downloader under their resource names, so its activities, lists
 * and dialogs inflate layouts through com.cybevik.download.LayoutIds. The names stay identical to
 * the resource files, so this file fails to compile when a layout is renamed or removed.
 */
package com.cybevik.download;

import com.ellatro.instayar.R;

/**
 * Layouts that the downloader inflates.
 */
public final class LayoutIds {
    public static final int activity_how_to = R.layout.activity_how_to;
    public static final int activity_how_to_question = R.layout.activity_how_to_question;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_rating = R.layout.activity_rating;
    /**
     * The dg_ entries are independent resources; a list row type and its layout are linked only by
     * the code that picks the id.
     */
    public static final int dg_activity_main = R.layout.dg_activity_main;
    public static final int dg_activity_play = R.layout.dg_activity_play;
    public static final int dg_fragment_downgram = R.layout.dg_fragment_downgram;
    public static final int dg_layout_snackbar = R.layout.dg_layout_snackbar;
    /**
     * Each list row variant has its own layout id, so an adapter that shows several row kinds
     * chooses among these values.
     */
    public static final int dg_list_row_ad = R.layout.dg_list_row_ad;
    public static final int dg_list_row_downloaded = R.layout.dg_list_row_downloaded;
    public static final int dg_list_row_downloaded_grid = R.layout.dg_list_row_downloaded_grid;
    public static final int dg_list_row_downloaded_multiple = R.layout.dg_list_row_downloaded_multiple;
    public static final int dg_list_row_downloading = R.layout.dg_list_row_downloading;
    public static final int dg_list_row_downloading_multiple = R.layout.dg_list_row_downloading_multiple;
    public static final int dg_list_row_fetching = R.layout.dg_list_row_fetching;
    public static final int dg_list_row_help = R.layout.dg_list_row_help;
    public static final int dg_list_row_loading_files = R.layout.dg_list_row_loading_files;
    public static final int dg_list_row_play = R.layout.dg_list_row_play;
    public static final int dg_list_row_preview = R.layout.dg_list_row_preview;
    public static final int dg_list_row_private = R.layout.dg_list_row_private;
    public static final int dg_list_row_private_login = R.layout.dg_list_row_private_login;
    /**
     * The three dg_rating_* layouts are separate files, so each part of the rating flow can change
     * its layout on its own.
     */
    public static final int dg_rating_contact = R.layout.dg_rating_contact;
    public static final int dg_rating_main = R.layout.dg_rating_main;
    public static final int dg_rating_stars = R.layout.dg_rating_stars;
}

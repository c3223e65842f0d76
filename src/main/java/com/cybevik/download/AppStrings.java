/*
 * Re-exports R.string ids for the downloader under identical names, so downloader code refers to
 * its texts through com.cybevik.download.AppStrings. Each value is a resource id rather than text;
 * a caller turns it into a string with getString or a similar lookup, which returns the
 * translation for the device locale.
 */
package com.cybevik.download;

import com.ellatro.instayar.R;

/**
 * Texts that the downloader shows.
 */
public final class AppStrings {
    public static final int analyzing_image = R.string.analyzing_image;
    public static final int analyzing_page = R.string.analyzing_page;
    public static final int analyzing_single_video = R.string.analyzing_single_video;
    public static final int analyzing_video = R.string.analyzing_video;
    /**
     * app_name is the same resource that other parts of the app use, so editing that string
     * changes every place that reads this id.
     */
    public static final int app_name = R.string.app_name;
    public static final int checking_private_page = R.string.checking_private_page;
    public static final int delete_all = R.string.delete_all;
    public static final int downgram_auto_downloader_is_running = R.string.downgram_auto_downloader_is_running;
    public static final int download_finished = R.string.download_finished;
    public static final int downloading = R.string.downloading;
    public static final int downloading_video = R.string.downloading_video;
    /**
     * These are separate resources, so each prompt or error about URL input can be reworded in
     * resources without touching this class.
     */
    public static final int enter_instagram_url_correctly = R.string.enter_instagram_url_correctly;
    public static final int enter_page_url = R.string.enter_page_url;
    public static final int error = R.string.error;
    public static final int error_in_opening_file = R.string.error_in_opening_file;
    public static final int error_in_saving_file = R.string.error_in_saving_file;
    public static final int error_occured_in_download_file = R.string.error_occured_in_download_file;
    public static final int fab_learning_desc = R.string.fab_learning_desc;
    /**
     * The field names keep the resource spellings exactly, such as file_has_beed_deleted; a name
     * that differs from its R.string entry fails to compile.
     */
    public static final int file_has_beed_deleted = R.string.file_has_beed_deleted;
    public static final int file_permission_warning = R.string.file_permission_warning;
    public static final int instagram_not_installed = R.string.instagram_not_installed;
    public static final int internet_is_not_connected = R.string.internet_is_not_connected;
    public static final int is_downloading_with_automatic_downloader = R.string.is_downloading_with_automatic_downloader;
    /**
     * Short labels such as ok, open and stop are also ids, so buttons built from them follow the
     * locale's string resources.
     */
    public static final int ok = R.string.ok;
    public static final int open = R.string.open;
    public static final int page_is_in_queue = R.string.page_is_in_queue;
    public static final int permission_file_open_warning = R.string.permission_file_open_warning;
    public static final int play_video = R.string.play_video;
    public static final int please_enter_your_opinion = R.string.please_enter_your_opinion;
    public static final int please_wait = R.string.please_wait;
    public static final int preparing_download = R.string.preparing_download;
    public static final int save_files = R.string.save_files;
    public static final int save_picture = R.string.save_picture;
    public static final int save_video = R.string.save_video;
    public static final int sending_msg = R.string.sending_msg;
    public static final int share_file = R.string.share_file;
    public static final int stop = R.string.stop;
    public static final int thanks = R.string.thanks;
    /**
     * If a string is removed from resources, its R.string entry vanishes and this class stops
     * compiling, so resource deletions and this list change together.
     */
    public static final int unfortunately_error_occurred = R.string.unfortunately_error_occurred;
}

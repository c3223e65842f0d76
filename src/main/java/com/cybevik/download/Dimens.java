package com.cybevik.download;

import com.ellatro.instayar.R;

/**
 * Dimensions that the downloader reads.
 */
public final class Dimens {
    public static final int recycler_view_item_width = R.dimen.recycler_view_item_width;
}

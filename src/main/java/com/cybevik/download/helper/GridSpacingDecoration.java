/*
 * Gives grid items equal gaps at both outer edges and between columns, plus a top gap on the first
 * row and a bottom gap under every item.
 */
package com.cybevik.download.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private float spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }



    @Override
    public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int column = position % spanCount; // item column

        // Example: width 1080, 3 columns and spacing 100 give space (1080 - 300) / 4 = 195;
        // columns 0, 1 and 2 get left/right 195/65, 130/130 and 65/195.
        int space = (int) (parent.getWidth() - (spanCount * spacing)) / (spanCount + 1);

        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;

        if (position < spanCount) { // top edge
            outRect.top = space;
        }

        outRect.bottom = space; // item bottom
    }
}

/*
 * Adds equal spacing around RecyclerView items. The trailing gap is applied only to the last item,
 * column or row, so gaps between neighbours are not doubled. The layout type can be given as 0 for
 * horizontal, 1 for vertical or 2 for grid, or left as -1 to be detected from the layout manager
 * on first use and then kept.
 */
package com.ellatro.instayar.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration implements View.OnClickListener {
    private final int spacing;
    private int layoutType;

    public SpacingItemDecoration(int decorationWidthPixel) {
        this(decorationWidthPixel, -1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // During changes the adapter position can be -1, which is never treated as the last item
        // unless the list is empty.
        int position = parent.getChildViewHolder(view).getAdapterPosition();

        int itemCount = state.getItemCount();

        applyOffsets(outRect, parent.getLayoutManager(), position, itemCount);
    }

    @Override
    public void onClick(View v) {

    }

    public SpacingItemDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        // Detection runs once and stores its result in the field, so a later layout manager of
        // another kind keeps the first type.
        if (layoutType == -1) {
            //detect layout type
            layoutType = detectLayoutType(layoutManager);
        }
        //apply spacing by type of layout
        switch (layoutType) {
            case 0:
                //LinearLayoutManager.HORIZONTAL:
                outRect.left = spacing;
                outRect.right = position == itemCount - 1 ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = spacing;
                break;
            case 1:
                //LinearLayoutManager.VERTICAL:
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = position == itemCount - 1 ? spacing : 0;
                break;
            case 2:
                //GRID LAYOUT
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridLayoutManager.getSpanCount();
                    // Positions map to cells as if each item took one span. Example: 7 items with
                    // 3 spans give totalRows (7+2)/3 = 3. Position 5 is in the last column and
                    // gets right spacing, and position 6 is in row 2, the last row, and gets
                    // bottom spacing.
                    int totalRows = (itemCount + spanCount - 1) / spanCount;
                    outRect.left = spacing;
                    outRect.right = position % spanCount == spanCount - 1 ? spacing : 0;
                    outRect.top = spacing;
                    outRect.bottom = position / spanCount == totalRows - 1 ? spacing : 0;

                }
                break;
        }
    }


    private int detectLayoutType(RecyclerView.LayoutManager layoutManager) {
        // The grid check must come first, because GridLayoutManager also reports its scroll
        // direction. Any other manager that cannot scroll horizontally counts as vertical.
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        } else if (layoutManager.canScrollHorizontally()) {
            return 0;
        }
        return 1;
    }

}

/*
 * Lays out a real two-column RecyclerView of five 100-pixel cells with SpacingItemDecoration(10),
 * then reads the bottom offset the decoration gave each cell. Only the cell alone in the last row
 * should get the 10-pixel gap.
 */
package com.ellatro.instayar.helper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacingItemDecorationTest {

    @Test
    public void gridGivesTheLastRowItsBottomSpacing() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager layout = new GridLayoutManager(grid.getContext(), 2);
        grid.setLayoutManager(layout);
        grid.addItemDecoration(new SpacingItemDecoration(10));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Measure and layout are run by hand because the view has no window. 800 pixels is more
        // than three 100-pixel rows need, so every position is laid out and findViewByPosition
        // finds each one.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);
        // Rows {0, 1}, {2, 3}, {4}: only the last row gets the bottom spacing.
        int[] bottoms = {0, 0, 0, 0, 10};
        for (int i = 0; i < 5; i++) {
            // getBottomDecorationHeight returns the bottom offset that the decoration's
            // getItemOffsets stored for that view during layout.
            assertEquals(bottoms[i], layout.getBottomDecorationHeight(layout.findViewByPosition(i)));
        }
    }
}

package com.melledex.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class AATabLayout extends TabLayout {

    private Typeface tabTypeface;

    public AATabLayout(Context context) {
        super(context);
        initTypeface();
    }

    public AATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public AATabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface() {
        // Loaded straight from assets on each construction, not through TypefaceCache.
        tabTypeface = Typeface.createFromAsset(getContext().getAssets(), "yekan_medium.ttf");
    }

    // Applies the tab typeface to every TextView inside the given tab's view
    private void setTabTypeFace(TabLayout.Tab tab) {
        // Assumes the first child is a ViewGroup whose child at index tab.getPosition() holds this tab's
        // views. Any other layout throws a ClassCastException or a NullPointerException.
        ViewGroup vg = (ViewGroup) getChildAt(0);
        ViewGroup tabViewGroup = (ViewGroup) vg.getChildAt(tab.getPosition());
        int tabChildCount = tabViewGroup.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabViewGroup.getChildAt(i);
            // Only direct TextView children change. Nested views are not searched.
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(tabTypeface, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void addTab(TabLayout.Tab tab, boolean populateViewForRecycler) {
        // Applied after super, to the views present once it returns.
        super.addTab(tab, populateViewForRecycler);
        setTabTypeFace(tab);
    }

    @Override
    public void addTab(TabLayout.Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        setTabTypeFace(tab);
    }
}

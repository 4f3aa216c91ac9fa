/*
 * Item decoration for a RecyclerView grid. It reads one pixel size once and puts it on all four
 * sides of every cell, so neighbouring cells end up two spacings apart.
 */
package com.ixrerix.tipscantik;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives each grid cell the same small gap on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // The dimension is turned into whole pixels once, at construction.
        spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

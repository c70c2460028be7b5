/*
 * Pads every RecyclerView item by the same spacing on all four sides, so neighbouring items end up
 * twice that distance apart.
 */
package com.solrovia.playfi.widget.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    /**
     * The value is used as raw pixel offsets, so a dp amount must be converted before it is passed
     * in.
     */
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}

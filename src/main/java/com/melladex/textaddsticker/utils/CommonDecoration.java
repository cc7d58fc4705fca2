/*
 * Offsets are set only for items with an adapter position below the last one. Items whose offsets
 * are not set keep whatever RecyclerView passed in, so the list ends flush with no trailing gap.
 */
package com.melladex.textaddsticker.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a linear list: spaceDp after every item but the last, to the right
 * (RecyclerView.HORIZONTAL) or below (RecyclerView.VERTICAL).
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;

    public CommonDecoration(Context context, int orientation, int spaceDp) {
        this.orientation = orientation;
        // Converted to pixels once, at construction: for example, 10 dp at density 1.5 gives 15
        // px.
        this.space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are not bound to an adapter position, such as items being removed, get no
        // gap, and neither does the last item.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Any orientation value other than HORIZONTAL takes the vertical branch.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}

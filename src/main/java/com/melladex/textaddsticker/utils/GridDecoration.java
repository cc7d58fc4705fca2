/*
 * Spaces the items of a grid RecyclerView. For a GridLayoutManager, each item's horizontal offsets
 * are split by its column so that every gap between columns equals horizontalPadding and the outer
 * edges get none. Each row except the last also gets verticalPadding below it. Both paddings are
 * given in dp and kept in px.
 */
package com.melladex.textaddsticker.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdano.library.utils.DensityUtils;

public class GridDecoration extends RecyclerView.ItemDecoration {

    private int horizontalPadding;
    public int verticalPadding;

    /**
     * The arguments are dp; dp2px converts them once here so getItemOffsets works only in pixels.
     */
    public GridDecoration(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = DensityUtils.dp2px(horizontalPadding);
        this.verticalPadding = DensityUtils.dp2px(verticalPadding);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 绘制 spanCount 列
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // The column is taken as position modulo span count, which assumes every item spans
            // one column. Example with spanCount 3 and horizontalPadding 30: columns 0, 1 and 2
            // get left 0, 10, 20 and right 20, 10, 0, so each inner gap is 20+10=30 and both outer
            // edges are 0.
            int column = childAdapterPosition % spanCount;

            int itemCount = parent.getAdapter().getItemCount();
            // 左侧距离 horizontalPadding * column / spanCount，第一列为 0
            outRect.left = horizontalPadding * column / spanCount;
            // 右侧距离，最后一列为 0
            outRect.right = horizontalPadding - (column + 1) * horizontalPadding / spanCount;

            // 每个图片下侧距离 verticalPadding
            // itemCount - 1 保证最后一行底部没有 verticalPadding
            // 不是最后一行
            if ((itemCount - 1) / spanCount != (childAdapterPosition) / spanCount) {
                outRect.bottom = verticalPadding;
            } else {
                outRect.bottom = 0;
            }
        }
    }
}

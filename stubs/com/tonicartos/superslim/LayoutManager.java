// Stand-in for SuperSLiM's LayoutManager (com.tonicartos:superslim), which no registry here
// serves: lays out every item top to bottom and scrolls them. A header takes a whole line; the
// other items fill lines of as many columns as fit their column width, or of one column where
// none is set. An item without its own column width takes its section header's.
package com.tonicartos.superslim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManager extends RecyclerView.LayoutManager {

    private int scrolled, contentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, sectionColumnWidth = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            int cell = width;
            if (view.getLayoutParams() instanceof GridSLM.LayoutParams) {
                GridSLM.LayoutParams lp = (GridSLM.LayoutParams) view.getLayoutParams();
                if (lp.headerDisplay != 0) {
                    sectionColumnWidth = lp.columnWidth;
                } else {
                    int columnWidth = lp.columnWidth > 0 ? lp.columnWidth : sectionColumnWidth;
                    cell = columnWidth > 0 ? width / Math.max(1, width / columnWidth) : width;
                }
            }
            if (x + cell > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            measureChild(view, width - cell, 0);
            int left = getPaddingLeft() + x, top = getPaddingTop() + y - scrolled;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view),
                    top + getDecoratedMeasuredHeight(view));
            x += cell;
            lineHeight = Math.max(lineHeight, getDecoratedMeasuredHeight(view));
        }
        contentHeight = y + lineHeight;
        int kept = Math.min(scrolled, maxScroll());
        offsetChildrenVertical(scrolled - kept);
        scrolled = kept;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int delta = Math.max(-scrolled, Math.min(dy, maxScroll() - scrolled));
        scrolled += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }
}

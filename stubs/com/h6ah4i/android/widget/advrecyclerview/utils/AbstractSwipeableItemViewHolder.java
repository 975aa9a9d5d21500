// Stand-in for advrecyclerview's AbstractSwipeableItemViewHolder (not served by any registry).
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps swipe-state flags and shifts the swipeable container by a fraction of the row's width.
 */
public abstract class AbstractSwipeableItemViewHolder extends RecyclerView.ViewHolder {

    /** 0x80000000 updated, 2 active, 1 swiping */
    private int swipeStateFlags;

    public AbstractSwipeableItemViewHolder(View itemView) {
        super(itemView);
    }

    public int getSwipeStateFlags() {
        return swipeStateFlags;
    }

    public void setSwipeStateFlags(int flags) {
        swipeStateFlags = flags;
    }

    /** Slides the swipeable container by a fraction of the row's width. */
    public void setSwipeItemSlideAmount(float amount) {
        getSwipeableContainerView().setTranslationX(amount * itemView.getWidth());
    }

    public abstract View getSwipeableContainerView();
}

// Stand-in for advrecyclerview's SwipeableItemAdapter (not served by any registry): the calls
// RecyclerViewSwipeManager makes on the list's adapter.
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import android.support.v7.widget.RecyclerView;

public interface SwipeableItemAdapter<VH extends RecyclerView.ViewHolder> {

    /** Bit 2 lets the row be swiped left. */
    int onGetSwipeReactionType(VH holder, int position, int x, int y);

    void onSetSwipeBackground(VH holder, int position, int type);

    /** result 2 = swiped left; returns the reaction handed to onPerformAfterSwipeReaction. */
    int onSwipeItem(VH holder, int position, int result);

    void onPerformAfterSwipeReaction(VH holder, int position, int result, int reaction);
}

// Stand-in for advrecyclerview's RecyclerViewSwipeManager (not served by any registry): the swipe
// itself is handled by the support library's ItemTouchHelper, which reports to the
// SwipeableItemAdapter in advrecyclerview's numbers.
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

public class RecyclerViewSwipeManager {

    private SwipeableItemAdapter<RecyclerView.ViewHolder> adapter;

    /** The adapter is shown as it is; the manager keeps it to report swipes. */
    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        this.adapter = (SwipeableItemAdapter<RecyclerView.ViewHolder>) adapter;
        return adapter;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // x and y are always 0 here, whereas advrecyclerview passes the touch point within
                // the row, so an adapter that checks where the row was touched sees every touch at
                // its corner.
                int reaction = adapter.onGetSwipeReactionType(holder, holder.getAdapterPosition(), 0, 0);
                return makeMovementFlags(0, (reaction & 2) != 0 ? ItemTouchHelper.LEFT : 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    ((AbstractSwipeableItemViewHolder) holder).setSwipeStateFlags(0x80000000 | 2 | 1);
                    adapter.onSetSwipeBackground(holder, holder.getAdapterPosition(), 2);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                int position = holder.getAdapterPosition();
                int result = direction == ItemTouchHelper.LEFT ? 2 : 0;
                adapter.onPerformAfterSwipeReaction(holder, position, result, adapter.onSwipeItem(holder, position, result));
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                ((AbstractSwipeableItemViewHolder) holder).setSwipeStateFlags(0x80000000);
                getDefaultUIUtil().clearView(container(holder));
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only the container moves; the swipe background stays on the row.
                getDefaultUIUtil().onDraw(c, recyclerView, container(holder), dX, dY, actionState, isCurrentlyActive);
            }

            private View container(RecyclerView.ViewHolder holder) {
                return ((AbstractSwipeableItemViewHolder) holder).getSwipeableContainerView();
            }
        }).attachToRecyclerView(recyclerView);
    }
}

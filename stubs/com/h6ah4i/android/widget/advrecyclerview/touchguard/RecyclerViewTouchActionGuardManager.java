// Stand-in for advrecyclerview's RecyclerViewTouchActionGuardManager (not served by any registry):
// takes vertical drags away from the list while its item animations run.
package com.h6ah4i.android.widget.advrecyclerview.touchguard;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class RecyclerViewTouchActionGuardManager extends RecyclerView.SimpleOnItemTouchListener {

    private boolean enabled;
    private boolean interceptVerticalScrolling;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInterceptVerticalScrollingWhileAnimationRunning(boolean intercept) {
        interceptVerticalScrolling = intercept;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        return enabled && interceptVerticalScrolling && recyclerView.isAnimating()
                && e.getActionMasked() == MotionEvent.ACTION_MOVE;
    }
}

package com.vivo.handoff.core.snap;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A snap helper that remembers the velocity of the fling it snaps, so that NestedScrollLayout can
 * rebound at an edge with it.
 */
public class FlingSnapHelper extends LinearSnapHelper {
    private float mCurrentVelocity;
    private boolean mReboundEnabled = true;
    private boolean mForceOverScroll;
    private int mReboundDistance;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        mCurrentVelocity = layoutManager.canScrollVertically() ? velocityY : velocityX;
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    public float getCurrentVelocity() {
        return mCurrentVelocity;
    }

    public int getReboundDistance() {
        return mReboundDistance;
    }

    public boolean isForceOverScroll() {
        return mForceOverScroll;
    }

    public boolean isReboundEnabled() {
        return mReboundEnabled;
    }
}

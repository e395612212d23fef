/*
 * Routes each untyped nested-scroll callback to its typed form with type 0, so callers of the
 * NestedScrollingParent, Parent2 and Parent3 interfaces all reach the same handlers. Acceptance
 * records the target in `mPendingView`, and `onStopNestedScroll` starts a spring-back from any
 * remaining offset and then clears it. The typed post-scroll path reaches the base class only for
 * type 0. Pre-fling starts a fling only when the content is at rest.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.util.ScrollLogger;

/**
 * 支持带type参数的嵌套滑动回调的NestedScrollLayout，
 * 不带type的回调统一转发为type为0的调用。
 */
public class NestedScrollLayout3 extends NestedScrollLayout
        implements NestedScrollingParent2, NestedScrollingParent3 {

    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Passing type 0 sends untyped callers through the same typed pre-scroll handler.
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, 0);
    }

    @Override
    public void onStopNestedScroll(View child) {
        onStopNestedScroll(child, 0);
    }

    /**
     * 子View滚动前调用，先由本布局消费
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy,
                                  @NonNull int[] consumed, int type) {
        // All pre-scroll consumption goes through `handleNestedPreScroll` whatever the type.
        handleNestedPreScroll(dx, dy, consumed);
    }

    /**
     * 实现 {@link NestedScrollingParent2}接口，子View滚动后调用
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        // Replaces the given type with 0 and passes `mOffsetInWindow` as the consumed array, so
        // the seven-argument override always forwards this call to the base class.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0, mOffsetInWindow);
    }

    /**
     * 实现 {@link NestedScrollingParent2}接口，记录嵌套滑动的方向。
     */
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Calls the base three-argument version explicitly. Calling it on this object would reach
        // the untyped override, which routes back here and loops.
        super.onNestedScrollAccepted(child, target, axes);
        ScrollLogger.debug("NestedScrollLayout", "onNestedScrollAccepted");
        mNestedScrollParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // `mPendingView` holds the current target until `onStopNestedScroll` sets it to null.
        mPendingView = target;
    }

    /**
     * 判断是否接受该方向的嵌套滑动
     */
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes,int type) {
        ScrollLogger.debug("NestedScrollLayout", "onStartNestedScroll2");
        // Accepts the same axis as the layout's orientation, whatever the type.
        if (getOrientation() == LinearLayout.VERTICAL) {
            return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    /**
     * 实现 {@link NestedScrollingParent2}接口，内容滚动至停止后调用
     */
    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        ScrollLogger.debug("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
        mNestedScrollParentHelper.onStopNestedScroll(child, type);
        // A drag that ended with the content offset sets `mOverScrolling` and springs back from
        // that offset along the layout's axis.
        if (mMoveDistance != 0) {
            mOverScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                mOverScroller.springBackY((int) mMoveDistance, 0, 0);
            } else {
                mOverScroller.springBackX((int) mMoveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
        mPendingView = null;
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type,
                               @NonNull int[] consumed) {
        // Only type 0 is forwarded, and other types are dropped. The call goes to the superclass's
        // five-argument method, because this class's override would route back here.
        if (type == 0) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        // Reports the axes recorded by `mNestedScrollParentHelper` when scrolling was accepted.
        return mNestedScrollParentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        ScrollLogger.debug("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);
        // From rest with no spring-back running, a fling toward a disabled edge is refused.
        // Otherwise a fling is started and false is returned, so the child also flings. While the
        // content is offset or springing back, true is returned and the child's fling is consumed.
        if (mMoveDistance == 0 && !mOverScrolling) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (!mTopOverScrollEnable && velocityY < 0) {
                    return false;
                }
                if (!mBottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                if (!mLeftOverScrollEnable && velocityX < 0) {
                    return false;
                }
                if (!mRightOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
            startFling(velocityX, velocityY);
            return false;
        } else {
            return true;
        }
    }
}

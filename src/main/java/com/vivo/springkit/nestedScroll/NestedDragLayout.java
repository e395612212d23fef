/*
 * A LinearLayout that lets its first child be dragged past its scroll edge and then springs it
 * back. The drag moves the child by setting its translation, not by scrolling it. Nested-scroll
 * callbacks from the child feed the shared offset `moveDistance`: `onNestedPreScroll` first takes
 * back any existing offset, and `onNestedScroll` adds a damped share of the scroll the child could
 * not use. `onStopNestedScroll` and `onNestedPreFling` start the `SpringOverScroller`, and
 * `computeScroll` then copies its position into the translation frame by frame. A listener fires
 * once per gesture when the drag passes `dragCallDistance`, tracked through `status`.
 * `onFinishInflate` must run before anything touches the scroller, since that is where the
 * scroller is created.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.scroll.NestedScrollEnabler;
import com.vivo.handoff.core.scroll.ScrollUtils;
import com.vivo.handoff.core.scroll.ScrollViewHelper;
import com.vivo.handoff.core.spring.SpringOverScroller;
import com.vivo.handoff.core.log.ScrollLogger;
import com.vivo.springkit.R;

/**
 * NestedDragLayout是一个可以实现支持子类是NestedScrollChild的嵌套滑动的布局，
 * 嵌套滑动与OverScroll逻辑在Scroller框架中实现。
 */
@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * Holds the pull state in one int whose sign gives the family: negative values are refresh
     * states, positive values are load-more states, and zero is the resting state. The helpers
     * only compare against these constants, and `statusName` maps any other value to an error
     * label for logging.
     */
    private static final class StatusHelper {
        private static final String tag = "STATUS";

        private static final int STATUS_SWIPING_TO_REFRESH = -1;
        private static final int STATUS_RELEASE_TO_REFRESH = -2;
        private static final int STATUS_REFRESHING = -3;
        private static final int STATUS_REFRESH_RETURNING = -4;

        private static final int STATUS_DEFAULT = 0;
        private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        private static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        private static final int STATUS_LOADING_MORE = 3;
        private static final int STATUS_LOAD_MORE_RETURNING = 4;

        private static String statusName(int status) {
            String name;
            switch (status) {
                case STATUS_DEFAULT:
                    name = "status_default";
                    break;
                case STATUS_SWIPING_TO_LOAD_MORE:
                    name = "status_swiping_to_load_more";
                    break;
                case STATUS_RELEASE_TO_LOAD_MORE:
                    name = "status_release_to_load_more";
                    break;
                case STATUS_LOADING_MORE:
                    name = "status_loading_more";
                    break;
                case STATUS_LOAD_MORE_RETURNING:
                    name = "status_load_more_returning";
                    break;
                case STATUS_SWIPING_TO_REFRESH:
                    name = "status_swiping_to_refresh";
                    break;

                case STATUS_RELEASE_TO_REFRESH:
                    name = "status_release_to_refresh";
                    break;
                case STATUS_REFRESHING:
                    name = "status_refreshing";
                    break;
                case STATUS_REFRESH_RETURNING:
                    name = "status_refresh_returning";
                    break;
                default:
                    name = "status_illegal!";
                    break;
            }
            return name;
        }

        /**
         * A pure sign test, so any positive value counts as load-more, including values with no
         * named constant.
         */
        public static boolean isLoadMoreStatus(int status) {
            return status > 0;
        }

        private static boolean isLoadingMore(int status) {
            return status == STATUS_LOADING_MORE;
        }

        private static boolean isRefreshStatus(int status) {
            return status < 0;
        }

        private static boolean isRefreshing(int status) {
            return status == STATUS_REFRESHING;
        }

        private static boolean isReleaseToLoadMore(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        private static boolean isReleaseToRefresh(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        private static boolean isDefaultStatus(int status) {
            return status == STATUS_DEFAULT;
        }

        private static boolean isSwipingToLoadMore(int status) {
            return status == STATUS_SWIPING_TO_LOAD_MORE;
        }

        private static boolean isSwipingToRefresh(int status) {
            return status == STATUS_SWIPING_TO_REFRESH;
        }

        private static void printStatus(int status) {
            ScrollLogger.logStatus(tag, "printStatus:" + statusName(status));
        }

    }
    private final String tag = "NestedDragLayout";
    private final String debugTag = "test>>>";
    /**
     * The current translation of the child along the layout's axis, in pixels. A positive value
     * means the content is pulled down or right, past the top or left edge. Zero means at rest.
     */
    private float moveDistance;
    /**
     * The maximum offset allowed past each edge. It is zero whenever that edge is disabled, so
     * `dragContent` never moves toward a disabled edge.
     */
    private int topOverScrollDistance, bottomOverScrollDistance, rightOverScrollDistance, leftOverScrollDistance;
    /**
     * The larger of the two edge limits on the current axis, kept in step by `updateMaxDistance`.
     */
    private int maxDistance;
    /**
     * Multiplies each damped step before it is added to the offset. With the default of -1,
     * unconsumed scroll of -30 past the top becomes +30 of translation, so the content follows the
     * finger.
     */
    private float scrollFactor = -1;
    /**
     * True while the scroller drives the translation directly. It is set when an edge is hit or a
     * spring-back starts, and cleared when `computeScroll` sees the scroller finish.
     */
    private boolean isOverScrolling = false;
    private boolean topOverScrollEnable = true, bottomOverScrollEnable = true, leftOverScrollEnable = true, rightOverScrollEnable = true;
    private View scrollChild;
    private SpringOverScroller scroller;
    /**
     * The raw screen position of ACTION_DOWN. Later moves measure their total drift from it to
     * choose the gesture's axis.
     */
    private float downX = 0, downY = 0;
    private boolean isOverThreshold = false;
    /**
     * Counts the moves since the last down. After the third move, `isOverThreshold` stops further
     * parent-intercept requests.
     */
    private int moveEventCount = 0;
    /**
     * When false, `dispatchTouchEvent` swallows every event and children receive nothing.
     */
    private boolean touchEnable = true;
    private boolean disallowInterceptEnable = false;

    final private NestedScrollingParentHelper nestedHelper;
    private boolean isTouching = false;

    private float multiplier = 1.0f;
    /**
     * The scroller position seen in the previous `computeScroll` frame, used to turn absolute
     * positions into per-frame deltas.
     */
    private int lastScrollY, lastScrollX;
    /**
     * Constants of the damping rate `B*p^C + D*(p+1)^E`, where p is the current offset divided by
     * the edge limit. At rest p = 0, so the rate is 1 and the first step passes through undamped.
     */
    private float dragFormulaFactorB = 2.5f;
    private float dragFormulaPowerC = 1.0f;
    private float dragFormulaFactorD = 1.0f;
    private float dragFormulaPowerE = 1.2f;
    /**
     * The absolute offset in pixels that, once reached from the resting status, fires the
     * drag-call listener.
     */
    private float dragCallDistance = 600f;

    /**
     * Starts at `STATUS_DEFAULT`. In this class it only moves between `STATUS_DEFAULT` and
     * `STATUS_SWIPING_TO_LOAD_MORE`.
     */
    private int status = StatusHelper.STATUS_DEFAULT;
    private OnDragCallListener dragCallListener;

    public static final int DRAG_MODE_TOP = 1;
    public static final int DRAG_MODE_BOTTOM = 2;
    public static final int DRAG_MODE_LEFT = 3;
    public static final int DRAG_MODE_RIGHT = 4;

    /**
     * Which edge fires the listener. `DRAG_MODE_TOP` and `DRAG_MODE_BOTTOM` apply to a vertical
     * layout, `DRAG_MODE_LEFT` and `DRAG_MODE_RIGHT` to a horizontal one.
     */
    private int dragCallMode = DRAG_MODE_TOP;

    public interface OnDragCallListener {
        void onDragCall();
    }

    public NestedDragLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Enables nested scrolling on this view and reads the two optional attributes. The TypedArray
     * is recycled in `finally`, so an attribute that fails to parse still releases it.
     */
    public NestedDragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedHelper = new NestedScrollingParentHelper(this);
        setNestedScrollingEnabled(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                final int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Aborts only a running animation, leaving a finished scroller untouched.
     */
    private void stopScroller() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * Moves the status out of the default state right after notifying. This keeps
     * `checkDragCallDistance` from calling again until the status returns to default, either when
     * the animation ends or on a new down with no offset.
     */
    private void doDragCall() {
        if (dragCallListener != null) {
            dragCallListener.onDragCall();
            ScrollLogger.log(tag, "doDragCall : STATUS_SWIPING_TO_LOAD_MORE");
            setStatus(StatusHelper.STATUS_SWIPING_TO_LOAD_MORE);
        }
    }

    // orientation: 0/1 为竖直方向，2/3 为水平方向
    private void doSpringBack(int orientation, float offset) {
        // The 0/1 and 2/3 cases issue the same spring-back call, so the edge only picks the axis,
        // and `offset` is only logged. The limit passed is the negated scroller height or width.
        ScrollLogger.log(tag, "doSpringBack orientation=" + orientation + " , offset = " + offset);
        if (getOrientation() == LinearLayout.VERTICAL) {
            int Max = (int) scroller.getHeight();
            if (orientation == 0) {
                scroller.springBackVertical(0, 0, -Max);
            } else if (orientation == 1) {
                scroller.springBackVertical(0, 0, -Max);
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int Max = (int) scroller.getWidth();
            if (orientation == 2) {
                scroller.springBackHorizontal(0, 0, -Max);
            } else if (orientation == 3) {
                scroller.springBackHorizontal(0, 0, -Max);
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Fires the listener at most once per resting period. The candidate offset must be at least
     * `dragCallDistance` in size and point toward the edge chosen by `dragCallMode`. For example,
     * with a vertical layout, mode TOP and a distance of 600, an offset of +620 fires, while -620
     * does not.
     */
    private void checkDragCallDistance(float moveDistance) {
        if (dragCallListener == null) {
            return;
        }
        // Uses the same edge gates as `transContent`: a positive offset needs both left and top
        // enabled, and a negative one needs both right and bottom enabled.
        if (((leftOverScrollEnable && topOverScrollEnable) || !(moveDistance > 0))) {
            if ((rightOverScrollEnable && bottomOverScrollEnable) || !(moveDistance < 0)) {
                if (StatusHelper.isDefaultStatus(status)) {
                    if (Math.abs(moveDistance) >= dragCallDistance) {
                        ScrollLogger.log(tag, "drag distance : " + moveDistance);
                        if (getOrientation() == LinearLayout.VERTICAL) {
                            if (moveDistance > 0 && dragCallMode == DRAG_MODE_TOP) {
                                doDragCall();
                            } else if (moveDistance < 0 && dragCallMode == DRAG_MODE_BOTTOM) {
                                doDragCall();
                            }
                        } else {
                            if (moveDistance > 0 && dragCallMode == DRAG_MODE_LEFT) {
                                doDragCall();
                            } else if (moveDistance < 0 && dragCallMode == DRAG_MODE_RIGHT) {
                                doDragCall();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Only child 0 is managed, and inflating with no child throws. A RecyclerView or
     * NestedScrollView child has nested scrolling switched on if it is off, so its scroll
     * callbacks reach this parent.
     */
    private void findScrollChild() {
        scrollChild = getChildAt(0);
        if (scrollChild == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        if ((scrollChild instanceof RecyclerView || scrollChild instanceof NestedScrollView)) {
            boolean enable = ScrollViewHelper.isNestedScrollEnabled(getContext(), scrollChild, true);
            if (!enable) {
                NestedScrollEnabler.enableNestedScroll(getContext(), scrollChild, true);
            }
        }
    }

    /**
     * Created only once, with the scroller's own spring turned off.
     */
    private void initScroller() {
        if (scroller == null) {
            scroller = new SpringOverScroller(getContext());
            scroller.setSpringEnabled(false);
        }
    }

    /**
     * The fling always starts from position 0, so the matching `lastScroll` field is reset to 0.
     * This makes the first delta in `computeScroll` relative to the fling's start.
     */
    private void flingScroller(float velocityX, float velocityY) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Before the child scrolls, it takes back scroll that points toward rest while the content is
     * offset. Only as much as the current offset is taken. For example, with `moveDistance` at
     * -40, `dy` of -50 consumes -40 and returns to 0, while `dy` of -10 consumes -10 and leaves
     * -30.
     */
    private void consumePreScroll(int dx, int dy, int[] consumed) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    transContent(0);
                } else {
                    consumed[1] += dy;
                    transContent(-dy + moveDistance);
                }

            } else if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    transContent(0);
                } else {
                    consumed[1] += dy;
                    transContent(-dy + moveDistance);
                }
            }
        } else {
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    transContent(0);
                } else {
                    consumed[0] += dx;
                    transContent(-dx + moveDistance);
                }

            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    transContent(0);
                } else {
                    consumed[0] += dx;
                    transContent(-dx + moveDistance);
                }
            }
        }
    }

    /**
     * Turns the child's leftover scroll into a damped offset change. The limit comes from the edge
     * the leftover points at, and a zero limit means no movement. For example, if the limit were
     * 600 and the offset 300, then p = 0.5 and the rate is about 2.88, so a leftover of -30
     * becomes -10, then +10 after `scrollFactor`.
     */
    private void dragContent(float moveDistance) {
        if (moveDistance == 0) {
            return;
        }
        float maxOverScrollDistance = getOrientation() == LinearLayout.VERTICAL ? (moveDistance > 0 ? bottomOverScrollDistance : topOverScrollDistance) : (moveDistance > 0 ? rightOverScrollDistance : leftOverScrollDistance);
        if (maxOverScrollDistance != 0) {
            float percent = Math.abs(this.moveDistance) / maxOverScrollDistance;
            float rate = dragFormulaFactorB * (float) Math.pow(percent, dragFormulaPowerC) + dragFormulaFactorD * (float) Math.pow(percent + 1, dragFormulaPowerE);
            // Truncates to whole pixels, so a leftover smaller than the current rate adds nothing.
            float absDistance = (int) (moveDistance / rate);
            // The listener check sees the same candidate offset that is about to be applied.
            checkDragCallDistance(this.moveDistance + absDistance * scrollFactor);
            transContent(this.moveDistance + absDistance * scrollFactor);
        }
    }

    /**
     * During an animation, the scroller's absolute position is the offset itself.
     */
    private void updateScrollOffset(float currPosition) {
        transContent(currPosition);
    }

    /**
     * Stops any spring-back or fling so the finger takes over the offset from where it is.
     * Clearing `isTouching` makes only the first move do this.
     */
    private void resetTouchState() {
        stopScroller();
        isTouching = false;
    }

    /**
     * From here on `computeScroll` stops looking for edges and copies scroller positions straight
     * into the translation.
     */
    private void startOverScroll(int orientation, int offset) {
        ScrollLogger.log(tag, "overScroll, orientation = " + orientation + ", offset = " + offset);
        isOverScrolling = true;
        doSpringBack(orientation, offset);
    }

    /**
     * Must run after any edge limit changes so `maxDistance` stays in step.
     */
    private void updateMaxDistance() {
        if (getOrientation() == LinearLayout.VERTICAL) {
            maxDistance = Math.max(topOverScrollDistance, bottomOverScrollDistance);
        } else {
            maxDistance = Math.max(rightOverScrollDistance, leftOverScrollDistance);
        }
        ScrollLogger.log(tag, "mMaxDistance=" + maxDistance);
    }

    private void setStatus(int status) {
        ScrollLogger.log(tag, "setStatus from:" + this.status + " to:" + status);
        this.status = status;
        StatusHelper.printStatus(status);
    }

    /**
     * Rejects, rather than clamps, any offset beyond the larger edge limit of the axis, leaving
     * the previous offset in place. An offset toward a side with a disabled edge is ignored as
     * well.
     */
    private void transContent(float moveDistance) {
        ScrollLogger.log(debugTag, "transContent : distance = " + moveDistance);
        if (((leftOverScrollEnable && topOverScrollEnable) || !(moveDistance > 0))) {
            if ((rightOverScrollEnable && bottomOverScrollEnable) || !(moveDistance < 0)) {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    if (Math.abs(moveDistance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)) {
                        return;
                    }
                } else {
                    if (Math.abs(moveDistance) > Math.max(rightOverScrollDistance, leftOverScrollDistance)) {
                        return;
                    }
                }
                this.moveDistance = moveDistance;
                if (scrollChild != null) {
                    if (getOrientation() == LinearLayout.VERTICAL) {
                        scrollChild.setTranslationY(this.moveDistance);
                    } else {
                        scrollChild.setTranslationX(this.moveDistance);
                    }
                }
            }
        }
    }

    public void setDragCallListener(OnDragCallListener listener) {
        this.dragCallListener = listener;
    }

    public void setDragCallListener(OnDragCallListener listener, float localDragCallDistance) {
        this.dragCallListener = listener;
        this.dragCallDistance = localDragCallDistance;
    }

    /**
     * While the scroller runs, it compares each frame's position with the last one. A fling that
     * reaches an edge the child cannot scroll past switches to spring-back mode, and later frames
     * drive the translation. When the scroller is idle, the status returns to default and
     * spring-back mode ends.
     */
    @Override
    public void computeScroll() {
        boolean scrollRunning = scroller != null && !scroller.isFinished() && scroller.computeScrollOffset();
        if (scrollRunning) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                int currentY = scroller.getCurrentY();
                int offsetY = currentY - lastScrollY;
                lastScrollY = currentY;

                // A negative delta means motion toward the top. It triggers only if the content is
                // not already pulled the other way and the child can no longer scroll up.
                if (!isOverScrolling && offsetY < 0 && moveDistance >= 0 && !ScrollUtils.canScrollUp(scrollChild)) {
                    ScrollLogger.log(tag, "ORIENTATION_DOWN overScroll");
                    startOverScroll(0, offsetY);

                } else if (!isOverScrolling && offsetY > 0 && moveDistance <= 0 && !ScrollUtils.canScrollDown(scrollChild)) {
                    ScrollLogger.log(tag, "ORIENTATION_UP overScroll");
                    startOverScroll(1, offsetY);
                } else if (isOverScrolling) {
                    ScrollLogger.log(debugTag, "currY=" + currentY);
                    updateScrollOffset(currentY);
                }
            } else {
                int currentX = scroller.getCurrentX();
                int offsetX = currentX - lastScrollX;
                lastScrollX = currentX;

                if (!isOverScrolling && offsetX < 0 && moveDistance >= 0 && !ScrollUtils.canScrollLeft(scrollChild)) {
                    ScrollLogger.log(tag, "ORIENTATION_RIGHT overScroll");
                    startOverScroll(2, offsetX);
                } else if (!isOverScrolling && offsetX > 0 && moveDistance <= 0 && !ScrollUtils.canScrollRight(scrollChild)) {
                    ScrollLogger.log(tag, "ORIENTATION_LEFT overScroll");
                    startOverScroll(3, offsetX);
                } else if (isOverScrolling) {
                    ScrollLogger.log(debugTag, "currX=" + currentX);
                    updateScrollOffset(currentX);
                }
            }
            // Requests another frame so this method keeps running until the scroller finishes.
            invalidate();
        } else {
            if (!StatusHelper.isDefaultStatus(status)) {
                setStatus(StatusHelper.STATUS_DEFAULT);
            }
            ScrollLogger.log(tag, "computeScroll finish!");
            isOverScrolling = false;
        }
    }

    /**
     * Only records gesture state and may ask the parent not to intercept. Every event still goes
     * to the normal LinearLayout dispatch unless touch is disabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnable) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moveEventCount = 0;
                isOverThreshold = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                if (moveDistance == 0 && !StatusHelper.isDefaultStatus(status)) {
                    setStatus(StatusHelper.STATUS_DEFAULT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    resetTouchState();
                }
                float curX = ev.getRawX();
                float curY = ev.getRawY();
                float dx = curX - downX;
                float dy = curY - downY;
                // For the first three moves only, the parent is kept from intercepting while the
                // total drift runs along this layout's axis. It is released again when the drift
                // runs across the axis.
                if (!isOverThreshold && disallowInterceptEnable) {
                    ViewParent viewParent = getParent();
                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            viewParent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                moveEventCount++;
                if (moveEventCount > 2) {
                    isOverThreshold = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Hands interception back to the parent at the end of every gesture.
                if (disallowInterceptEnable) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroller();
    }

    /**
     * The child lookup and scroller creation must run here, before any nested-scroll or fling
     * callback. Each edge limit is the device limit from `ScrollUtils`, or 0 if that edge is
     * disabled.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findScrollChild();
        initScroller();

        int verticalOverScrollDistance = ScrollUtils.getVerticalMaxDistance(getContext());
        int horizontalOverScrollDistance = ScrollUtils.getHorizontalMaxDistance(getContext());
        topOverScrollDistance = topOverScrollEnable ? verticalOverScrollDistance : 0;
        bottomOverScrollDistance = bottomOverScrollEnable ? verticalOverScrollDistance : 0;
        rightOverScrollDistance = rightOverScrollEnable ? horizontalOverScrollDistance : 0;
        leftOverScrollDistance = leftOverScrollEnable ? horizontalOverScrollDistance : 0;
        updateMaxDistance();
    }

    /**
     * Places only the first child, at padding plus margin. Its drag offset comes from translation
     * and does not affect layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final MarginLayoutParams mlp = (MarginLayoutParams) scrollChild.getLayoutParams();
        scrollChild.layout(getPaddingLeft() + mlp.leftMargin,
                getPaddingTop() + mlp.topMargin,
                getPaddingLeft() + mlp.leftMargin + scrollChild.getMeasuredWidth(),
                getPaddingTop() + mlp.topMargin + scrollChild.getMeasuredHeight());
    }

    /**
     * Measures each child again with its margins after the LinearLayout pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    /**
     * From rest, a fling toward a disabled edge is refused and the scroller is not started.
     * Otherwise the scroller flings, and the fling is consumed only when it points back toward
     * rest from a current offset.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        ScrollLogger.log("NestedDragLayout", "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        if (moveDistance == 0) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (!topOverScrollEnable && velocityY < 0) {
                    return false;
                }
                if (!bottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                if (!leftOverScrollEnable && velocityX < 0) {
                    return false;
                }
                if (!rightOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
        }
        flingScroller(velocityX, velocityY);
        if (getOrientation() == LinearLayout.VERTICAL) {
            // A positive Y velocity with a positive offset means the content is moving back toward
            // rest. Returning true then keeps the child from flinging as well.
            return (velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0);
        } else {
            return (velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        consumePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        ScrollLogger.log(debugTag, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
        if (getOrientation() == LinearLayout.VERTICAL) {
            dragContent(dyUnconsumed);
        } else {
            dragContent(dxUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Accepts nested scroll only along this layout's orientation.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    /**
     * Starts the return animation from the current offset whenever the drag ends away from rest.
     * Spring-back mode is set first so `computeScroll` applies positions directly.
     */
    @Override
    public void onStopNestedScroll(View child) {
        ScrollLogger.log(tag, "onStopNestedScroll, mMoveDistance = " + moveDistance);
        if (moveDistance != 0) {
            isOverScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                scroller.flingVertical((int) moveDistance, 0, 0);
            } else {
                scroller.flingHorizontal((int) moveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
    }

    public void clearDragCallListener() {
        dragCallListener = null;
    }

    /**
     * Like the end-of-drag path, but it runs even when the offset is already 0.
     */
    public void directReset() {
        ScrollLogger.log(tag, "directReset: mMoveDistance=" + moveDistance);
        isOverScrolling = true;
        if (getOrientation() == LinearLayout.VERTICAL) {
            scroller.flingVertical((int) moveDistance, 0, 0);
        } else {
            scroller.flingHorizontal((int) moveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * Passes straight to the scroller, which exists only after `onFinishInflate`.
     */
    public void scrollSpringX(double velocity, double springbackDistance) {
        scroller.setSpringX(velocity, springbackDistance);
    }

    public void scrollSpringY(double velocity, double springbackDistance) {
        scroller.setSpringY(velocity, springbackDistance);
    }

    /**
     * Applies the new limit at once and refreshes `maxDistance`. Disabling an edge sets its limit
     * to 0.
     */
    public void setBottomOverScrollEnable(boolean bottomOverScrollEnable) {
        int verticalMaxDistance = ScrollUtils.getVerticalMaxDistance(getContext());
        bottomOverScrollDistance = bottomOverScrollEnable ? verticalMaxDistance : 0;
        this.bottomOverScrollEnable = bottomOverScrollEnable;
        updateMaxDistance();
    }

    public void setDisallowInterceptEnable(boolean disallowInterceptEnable) {
        ScrollLogger.log(tag, "setDisalowInterceptEnable, enable = " + disallowInterceptEnable);
        this.disallowInterceptEnable = disallowInterceptEnable;
    }

    public void setDragCallDistance(float dragCallDistance) {
        this.dragCallDistance = dragCallDistance;
    }

    /**
     * Values outside `DRAG_MODE_TOP` to `DRAG_MODE_RIGHT` are ignored and the old mode is kept.
     */
    public void setDragCallMode(int mode) {
        if (mode < DRAG_MODE_TOP || mode > DRAG_MODE_RIGHT) {
            return;
        }
        dragCallMode = mode;
    }

    public void setLeftOverScrollEnable(boolean leftOverScrollEnable) {
        int horizontalMaxDistance = ScrollUtils.getHorizontalMaxDistance(getContext());
        leftOverScrollDistance = leftOverScrollEnable ? horizontalMaxDistance : 0;
        this.leftOverScrollEnable = leftOverScrollEnable;
        updateMaxDistance();
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public void setRightOverScrollEnable(boolean rightOverScrollEnable) {
        int horizontalMaxDistance = ScrollUtils.getHorizontalMaxDistance(getContext());
        rightOverScrollDistance = rightOverScrollEnable ? horizontalMaxDistance : 0;
        this.rightOverScrollEnable = rightOverScrollEnable;
        updateMaxDistance();
    }

    public void setScrollFactor(Float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public void setTopOverScrollEnable(boolean topOverScrollEnable) {
        int verticalMaxDistance = ScrollUtils.getVerticalMaxDistance(getContext());
        topOverScrollDistance = topOverScrollEnable ? verticalMaxDistance : 0;
        this.topOverScrollEnable = topOverScrollEnable;
        updateMaxDistance();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setVelocityMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }
}

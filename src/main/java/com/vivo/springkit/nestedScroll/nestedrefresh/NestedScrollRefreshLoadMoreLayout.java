/*
 * Hosts one scrollable content view between an optional pull-to-refresh header and an optional
 * load-more footer, working along whichever axis the LinearLayout orientation selects. Drag input
 * arrives as nested-scroll callbacks from the content, or as raw touch deltas when the gesture
 * starts outside the first child. handlePreScroll and handleScroll turn that input into a single
 * signed offset, moveDistance, which is positive toward the header and negative toward the footer,
 * and then translate the content, header and footer by it. The status field (see Status) tracks
 * the swiping, release, refreshing and loading phases and decides which trigger callbacks may
 * fire. Flings and release animations run on a SpringOverScroller, and computeScroll feeds its
 * positions back into the same translate methods until the scroller finishes. Children are
 * resolved in onFinishInflate, which must run before layout, scrolling or any spring or fling
 * setter.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.log.ScrollLogger;
import com.vivo.handoff.core.scroll.NestedScrollListener;
import com.vivo.handoff.core.scroll.ScrollUtils;
import com.vivo.handoff.core.spring.SpringOverScroller;
import com.vivo.handoff.core.trigger.LoadMoreListener;
import com.vivo.handoff.core.trigger.NestedScrollLoadMoreTrigger;
import com.vivo.handoff.core.trigger.NestedScrollRefreshTrigger;
import com.vivo.handoff.core.trigger.NestedScrollTrigger;
import com.vivo.handoff.core.trigger.RefreshListener;
import com.vivo.springkit.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a nested-scrolling parent for its content and at the same time forwards leftover scroll
 * and fling to its own ancestors through a NestedScrollingChildHelper. Content, header and footer
 * are plain child views that are moved only by setting translations, never by re-layout.
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * Finish modes accepted by requestLoadMore and requestLoadMoreInternal. They are compared by
     * equality, so any other value makes a finish request do nothing.
     */
    public static final int LOAD_MORE_FINISH_FADE_OUT = 0;
    public static final int LOAD_MORE_FINISH_KEEP_FOOTER = 1;
    public static final int LOAD_MORE_FINISH_DISABLE = 2;
    public static final int LOAD_MORE_FINISH_SPRING_BACK = 3;
    public static final int LOAD_MORE_FINISH_SPRING_BACK_THEN_RESET = 4;

    /**
     * Divisor that getDampedOffset applies to header and footer travel beyond their max offsets;
     * the overOffsetDamping field starts from this value.
     */
    private static final float DEFAULT_DAMPING = 2.0f;

    /**
     * Values for dragTriggerMode, compared in dispatchDragDistance. Modes 1 and 2 can only fire in
     * vertical orientation and modes 3 and 4 only in horizontal orientation, because the
     * orientation check runs first.
     */
    public static final int TRIGGER_VERTICAL_REFRESH = 1;
    public static final int TRIGGER_VERTICAL_LOAD_MORE = 2;
    public static final int TRIGGER_HORIZONTAL_REFRESH = 3;
    public static final int TRIGGER_HORIZONTAL_LOAD_MORE = 4;

    /**
     * Notified through invokeDragCallback once the drag offset passes dragTriggerThreshold. It is
     * not notified again until dragCallbackInvoked is cleared, which happens when the scroller
     * finishes in computeScroll or on ACTION_DOWN while the content is at rest.
     */
    public interface DragListener {
        /** 拖拽距离达到阈值时回调 */
        void onDragTriggered();
    }

    private final String logTag = "NestedScrollRefreshLoadMoreLayout";
    /**
     * Edge reached by the current fling: 0 is top, 1 bottom, 2 start and 3 end, and -1 means none.
     * startOverScroll sets it, ACTION_DOWN resets it to -1, and dispatchMoveDistance reads it to
     * decide whether the header or the footer follows the fling.
     */
    private int overScrollDirection = -1;
    private boolean nestedScrollEnabled = false;
    /**
     * Scratch arrays reused for every childHelper dispatch. After dispatchNestedScroll,
     * onNestedScroll adds the window offset from parentOffsetInWindow to the unconsumed delta, so
     * a moving ancestor does not change the drag distance.
     */
    protected int[] parentOffsetInWindow = new int[2];
    protected int[] consumedByParent = new int[2];
    /**
     * Current content translation along the main axis: positive reveals the header, negative
     * reveals the footer. Only translateContent and the reset methods write it, and each of them
     * first copies the old value into lastMoveDistance.
     */
    protected float moveDistance;
    /**
     * Previous moveDistance. The finished branch of computeScroll uses its sign to tell whether
     * the header (> 0) or the footer (< 0) was showing before everything settled.
     */
    protected float lastMoveDistance = 0;

    /**
     * Absolute offset limits taken from ScrollUtils, or 0 when the matching pull direction is
     * turned off. Each translate method ignores any distance larger in magnitude than the bigger
     * limit of its axis, and getDampedDistance uses them as its scale.
     */
    private int topMaxOffset;
    private int bottomMaxOffset;
    private int startMaxOffset;
    private int endMaxOffset;

    private int contentLength;
    /**
     * Scroller positions seen at the previous computeScroll frame, used to turn absolute positions
     * into per-frame deltas. startFling sets them to 0 because every fling starts at position 0.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Set while the scroller drives header, footer and content after an edge is hit, on release,
     * or by settle calls. A fresh edge fling is not started while it is set, and handlePreFling
     * consumes incoming flings.
     */
    private boolean overScrolling = false;// 表示Content正在执行SpringOverScroller动画
    private boolean touchEnabled = true;
    private boolean disallowInterceptEnabled = false;
    private SpringOverScroller overScroller;
    /**
     * Extra ancestors that are also told to allow or disallow interception alongside the direct
     * parent. Null entries are skipped, and the same parent may be listed more than once.
     */
    private final List<ViewParent> interceptParents = new ArrayList<>();

    private boolean enableTopPull = true;
    private boolean enableBottomPull = true;// 上拉加载更多
    private boolean enableStartPull = true;
    private boolean enableEndPull = true;

    /**
     * Raw screen coordinates of ACTION_DOWN. Every ACTION_MOVE measures its total delta from this
     * point.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    /**
     * The intercept decision in dispatchTouchEvent is recomputed only until the third ACTION_MOVE.
     * After that moveDirectionLocked freezes whatever the parents were last told for the rest of
     * the gesture.
     */
    private boolean moveDirectionLocked = false;
    private int moveCount = 0;
    /**
     * Set on ACTION_DOWN and cleared by resetTouchState on the first ACTION_MOVE, so only the
     * first move of a gesture interrupts running animations.
     */
    private boolean touching = false;
    /**
     * True while requestRefreshInternal or requestLoadMoreInternal drive the views. It makes
     * isHeaderMoved and isFooterMoved report true, it is passed to the triggers' onMove as
     * !userOperation, and computeScroll clears it once the scroller finishes.
     */
    private boolean programmaticScroll = false;// 行为 非用户来控制Content与Header滑动
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL. handlePreScroll offers
     * forward scroll to ancestors only while this is set and no header or footer is showing.
     */
    private boolean dragging = false;
    private NestedScrollListener contentListener;
    protected RefreshListener refreshListener;
    protected LoadMoreListener loadMoreListener;
    /**
     * Feature switches. They are combined with whether the child exists and with the
     * pull-direction flags in canRefresh and canLoadMore, which guard nearly every callback and
     * translation.
     */
    private boolean refreshEnabled = false;
    private boolean loadMoreEnabled = false;
    private int status = Status.STATUS_DEFAULT;
    /**
     * Delay in milliseconds before the finish runnables posted by the request methods run.
     * resetContentViewDuration is the extra delay in LOAD_MORE_FINISH_DISABLE before the content
     * is snapped back.
     */
    private long cancelRefreshLoadMoreDuration = 200;
    private long resetContentViewDuration = 100;

    /**
     * Measured size of the header or footer along the main axis, refreshed on each layoutChildren
     * call and 0 until the first layout.
     */
    private float headerLength = 0;// 头部布局高度
    private float footerLength = 0;// 尾部布局高度
    /**
     * refreshHeaderMaxOffset is stored positive and loadMoreFooterMaxOffset negative, each at
     * least as large in magnitude as its view's length. Example: a 120 px footer with a configured
     * 80 px offset gives -80 first, which layout then clamps to -120.
     */
    private float refreshHeaderMaxOffset = 0;// 下拉允许用户释放刷新下拉的最大位移
    private float loadMoreFooterMaxOffset = 0;// 上拉允许用户释放加载更多的最大位移

    protected View refreshHeader;
    protected View contentView;
    protected View loadMoreFooter;

    /**
     * Laid-out coordinate of the header or footer before translation. Because getX and getY
     * include translation, the at-rest checks compare against these values to detect a translation
     * of zero.
     */
    private float headerPosition;// header初始滑动起始位置（x或y）
    private float footerPosition;// footer初始滑动起始位置（x或y）

    /**
     * Set by LOAD_MORE_FINISH_DISABLE after the content has been snapped back. The next finished
     * scroller frame in computeScroll then turns load-more off, and setLoadMoreEnabled(true)
     * clears the flag again.
     */
    private boolean pendingFooterReset = false;
    /**
     * When false, load-more trigger callbacks are mostly skipped, and requestLoadMore(true) only
     * logs an error instead of starting a load.
     */
    private boolean needContinueLoadWhileNoMoreData = true;
    /**
     * Set by animateToRest. While it is set, computeScroll moves only the footer with the scroller
     * and leaves the content translation alone.
     */
    private boolean settlingToRest = false;
    /**
     * When set, dragging the footer out switches status to LOADING_MORE during the drag itself,
     * without waiting for release, and later drags do not change that status.
     */
    private boolean autoLoadMore = false;
    private float overOffsetDamping = DEFAULT_DAMPING;
    /**
     * One-shot 100 ms linear 0 to 1 animator started by LOAD_MORE_FINISH_FADE_OUT. It fades the
     * footer and snaps the content back near the end, and its listeners are attached once in the
     * constructor.
     */
    private ValueAnimator settleAnimator;
    private boolean needFooterAlphaAnim = true;
    private boolean needHeaderAlphaAnim = true;
    /**
     * Decides whether releasing a drag while refreshing or loading springs the content all the way
     * back to 0. When false, the content stays where the finger left it.
     */
    private boolean springBackWhenIdle = false;
    /**
     * While refreshing, this drops negative scroll deltas in handleScroll and consumes
     * negative-velocity flings in handlePreFling.
     */
    private boolean lockScrollWhenRefreshing = false;
    /**
     * Set by LOAD_MORE_FINISH_SPRING_BACK_THEN_RESET. loadMoreCallback.onReset then sets the
     * status to default once the footer is fully back at rest.
     */
    private boolean pendingStatusReset = false;

    /**
     * Multiplier applied to the damped distance in handleScroll. The default -1 flips the sign, so
     * unconsumed scroll past the top (negative dy) becomes a positive offset that reveals the
     * header.
     */
    private float scrollFactor = -1f;
    /**
     * Scales the scroller's current velocity when a fling hits an edge and is handed to overFling
     * in handleOverScroll.
     */
    private float velocityMultiplier = 1.0f;
    /**
     * Parameters of the resistance formula in getDampedDistance.
     */
    private float dampingBase = 2.5f;
    private float dampingPowerExponent = 1.0f;
    private float dampingCoefficient = 1.0f;
    private float dampingExponentBase = 1.2f;
    /**
     * Guards dispatchDragDistance so the listener fires once per drag. The threshold is an
     * absolute offset in pixels, compared against |moveDistance| after damping.
     */
    private boolean dragCallbackInvoked = false;
    private float dragTriggerThreshold = 600f;
    private DragListener dragListener;
    /**
     * Direction mode that a drag must match for the listener to fire; see the TRIGGER constants.
     */
    private int dragTriggerMode = TRIGGER_VERTICAL_REFRESH;// 下拉滑动触发类型
    /**
     * Set by onTouchEvent when ACTION_DOWN falls outside the first child. dispatchTouchEvent then
     * drives handleScroll from raw deltas and ends the gesture with onStopNestedScroll.
     */
    boolean touchOutsideContent = false;
    /**
     * Total delta of the previous move event. Subtracting the new total from it gives a per-event
     * step with the same sign convention as nested scroll deltas.
     */
    private float lastDeltaX;
    private float lastDeltaY;
    /**
     * When true, a fling aimed back toward rest while the header or footer is showing is consumed
     * and does nothing. When false, the running animation is aborted and a normal fling starts.
     */
    private boolean needForbiddenPreFling = true;

    private final NestedScrollingParentHelper scrollParentHelper;
    private final NestedScrollingChildHelper childHelper;

    /**
     * Combines the generic and the load-more trigger interfaces so one object can relay every
     * footer event.
     */
    abstract static class LoadMoreCallback implements NestedScrollTrigger, NestedScrollLoadMoreTrigger {
    }

    abstract static class RefreshCallback implements NestedScrollTrigger, NestedScrollRefreshTrigger {
    }

    /**
     * Relays header events to the refresh header, but only when canRefresh holds and the header
     * implements the interface. Several events are also gated on status, so callers must set the
     * status before invoking them.
     */
    private RefreshCallback refreshCallback = new RefreshCallback() {
        @Override
        public void onRefresh() {
            // Requires status REFRESHING, which is why requestRefreshInternal and
            // onStopNestedScroll call setStatus before onRefresh.
            if (canRefresh() && Status.isStatusRefreshing(status)) {
                if (refreshHeader instanceof NestedScrollRefreshTrigger) {
                    ((NestedScrollRefreshTrigger) refreshHeader).onRefresh();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }

        @Override
        public void onPrepare() {
            // Fires only from the default status. handleScroll and requestRefreshInternal
            // therefore call onPrepare before they change the status.
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                if (Status.isStatusDefault(status)) {
                    ((NestedScrollTrigger) refreshHeader).onPrepare();
                }
            }
        }

        @Override
        public void onRelease() {
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                // Fires only when the drag had passed the threshold, that is status
                // RELEASE_TO_REFRESH at the moment the finger lifts.
                if (Status.isStatusReleaseToRefresh(status)) {
                    ((NestedScrollTrigger) refreshHeader).onRelease();
                }
            }
        }

        @Override
        public void onMove(int totalOffset, boolean overTheTop, boolean isDragging,
                boolean userOperation) {
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader)
                        .onMove(totalOffset, overTheTop, isDragging, userOperation);
            }
        }

        @Override
        public void onReset() {
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader).onReset();
            }
        }

        @Override
        public void onCancel() {
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                // Fires only once the status is back to default; handlePreScroll sets the default
                // status first and then calls onCancel.
                if (Status.isStatusDefault(status)) {
                    ((NestedScrollTrigger) refreshHeader).onCancel();
                }
            }
        }

        @Override
        public void onComplete() {
            if (canRefresh() && refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader).onComplete();
            }
        }
    };

    /**
     * Relays footer events to the load-more footer under canLoadMore, with the same status gates
     * as the refresh relay, plus the deferred status reset in onReset.
     */
    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {
        @Override
        public void onLoadMore() {
            // Requires status LOADING_MORE, so every caller sets that status just before this
            // call.
            if (canLoadMore() && Status.isStatusLoadingMore(status)) {
                if (loadMoreFooter instanceof NestedScrollLoadMoreTrigger) {
                    ((NestedScrollLoadMoreTrigger) loadMoreFooter).onLoadMore();
                }
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }

        @Override
        public void onPrepare() {
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                if (Status.isStatusDefault(status)) {
                    ((NestedScrollTrigger) loadMoreFooter).onPrepare();
                }
            }
        }

        @Override
        public void onRelease() {
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                if (Status.isStatusReleaseToLoadMore(status)) {
                    ((NestedScrollTrigger) loadMoreFooter).onRelease();
                }
            }
        }

        @Override
        public void onLoadMoreFinished() {
            // Only meaningful while loading. LOAD_MORE_FINISH_KEEP_FOOTER calls it before
            // returning the status to default.
            if (canLoadMore() && Status.isStatusLoadingMore(status)) {
                if (loadMoreFooter instanceof NestedScrollLoadMoreTrigger) {
                    ((NestedScrollLoadMoreTrigger) loadMoreFooter).onLoadMoreFinished();
                }
            }
        }

        @Override
        public void onMove(int totalOffset, boolean overTheTop, boolean isDragging,
                boolean userOperation) {
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) loadMoreFooter)
                        .onMove(totalOffset, overTheTop, isDragging, userOperation);
            }
        }

        @Override
        public void onReset() {
            // In SPRING_BACK_THEN_RESET the status stays in its load-more state during the spring,
            // and the default status is restored here once computeScroll sees the footer back at
            // its laid-out position.
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                // Footer完全复位后才恢复默认状态
                if (pendingStatusReset) {
                    setStatus(Status.STATUS_DEFAULT);
                    pendingStatusReset = false;
                }
                ((NestedScrollTrigger) loadMoreFooter).onReset();
            }
        }

        @Override
        public void onCancel() {
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                if (Status.isStatusDefault(status)) {
                    ((NestedScrollTrigger) loadMoreFooter).onCancel();
                }
            }
        }

        @Override
        public void onComplete() {
            if (canLoadMore() && loadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) loadMoreFooter).onComplete();
            }
        }
    };

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the optional XML attributes, creates the nested-scroll helpers and prepares the
     * fade-out animator. The child views themselves are resolved later, in onFinishInflate.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr, 0);
        try {
            final int N = a.getIndexCount();
            // Iterates only over attributes actually present, so absent attributes keep the field
            // defaults above.
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollEnabled = a.getBoolean(attr, false);
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowInterceptEnabled(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnabled(a.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // The header max offset is stored as a magnitude, so -40dp and 40dp both yield
                    // the positive pixel value.
                    float offset = a.getDimension(attr, 0);
                    if (offset < 0) {
                        refreshHeaderMaxOffset = -offset;
                    } else {
                        refreshHeaderMaxOffset = offset;
                    }
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // The footer max offset is stored as a negative value: 80dp becomes minus that
                    // many pixels, and negative input is kept as given.
                    float offset = a.getDimension(attr, 0);
                    if (offset > 0) {
                        loadMoreFooterMaxOffset = -offset;
                    } else {
                        loadMoreFooterMaxOffset = offset;
                    }
                }
            }
        } finally {
            a.recycle();
        }
        scrollParentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // The view itself always takes part in nested scrolling as a parent. Forwarding scroll to
        // ancestors through childHelper depends on the rl_nested_scrolling_enable attribute and on
        // enableNestedScrolling.
        setNestedScrollingEnabled(true);
        childHelper.setNestedScrollingEnabled(nestedScrollEnabled);
        settleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        settleAnimator.setInterpolator(new LinearInterpolator());
        settleAnimator.setDuration(100);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // canLoadMore also guarantees that loadMoreFooter is non-null before it is
                // touched. The footer alpha falls linearly from 1 to 0 and is clamped to [0, 1].
                if (canLoadMore()) {
                    float rate = (float) valueAnimator.getAnimatedValue();
                    float alpha = 1 - rate;
                    alpha = alpha < 0 ? 0 : alpha;
                    alpha = alpha > 1 ? 1 : alpha;
                    if (needFooterAlphaAnim) {
                        loadMoreFooter.setAlpha(alpha);
                    }
                    // The content is snapped back once alpha drops below 0.2, that is for animated
                    // values above 0.8. After the first call moveDistance is 0, so later frames
                    // call scrollBy with 0.
                    if (alpha < 0.2f) {
                        resetContentPosition();
                    }
                }
            }
        });
        // At the end of the fade the footer translation is cleared; its alpha stays at 0 until the
        // next translateFooter call sets it again.
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (canLoadMore()) {
                    if (isVertical()) {
                        loadMoreFooter.setTranslationY(0);
                    } else {
                        loadMoreFooter.setTranslationX(0);
                    }
                }
            }
        });
    }

    /**
     * True only when load-more is possible and the footer's translation on the main axis is zero.
     */
    private boolean isFooterAtRest() {
        if (isVertical()) {
            return canLoadMore() && loadMoreFooter.getY() == footerPosition;
        } else {
            return canLoadMore() && loadMoreFooter.getX() == footerPosition;
        }
    }

    /**
     * Also true throughout any programmatic refresh or load, so release callbacks and
     * computeScroll treat the footer as moved even before it has left its position.
     */
    private boolean isFooterMoved() {
        if (isVertical()) {
            return canLoadMore() && (loadMoreFooter.getY() != footerPosition
                    || programmaticScroll);
        } else {
            return canLoadMore() && (loadMoreFooter.getX() != footerPosition
                    || programmaticScroll);
        }
    }

    /**
     * Header counterpart of isFooterAtRest, used by computeScroll to decide whether to send
     * onReset.
     */
    private boolean isHeaderAtRest() {
        if (isVertical()) {
            return canRefresh() && refreshHeader.getY() == headerPosition;
        } else {
            return canRefresh() && refreshHeader.getX() == headerPosition;
        }
    }

    /**
     * Header counterpart of isFooterMoved, also forced true by programmaticScroll.
     */
    private boolean isHeaderMoved() {
        if (isVertical()) {
            return canRefresh() && (refreshHeader.getY() != headerPosition
                    || programmaticScroll);
        } else {
            return canRefresh() && (refreshHeader.getX() != headerPosition
                    || programmaticScroll);
        }
    }

    /**
     * header放在content之前，footer放在content之后
     */
    private void layoutChildren() {
        // Overrides the positions LinearLayout just gave: the header sits just before the leading
        // padding edge, the content at the padding origin and the footer just past the trailing
        // edge. Header and footer stay hidden until translated. Example: a 150 px tall header with
        // no padding gets top -150, which becomes headerPosition.
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        if (refreshHeader != null) {
            if (isVertical()) {
                headerLength = refreshHeader.getMeasuredHeight();
            } else {
                headerLength = refreshHeader.getMeasuredWidth();
            }
            ScrollLogger.debug(logTag, "mRefreshHeaderLength: " + headerLength);
            // The refresh threshold can never be shorter than the header itself, so the header is
            // fully revealed before release-to-refresh.
            if (refreshHeaderMaxOffset < headerLength) {
                refreshHeaderMaxOffset = headerLength;
            }
            MarginLayoutParams headerLayoutParams = (MarginLayoutParams) refreshHeader
                    .getLayoutParams();
            int refreshHeaderLeft;
            int refreshHeaderTop;
            if (isVertical()) {
                refreshHeaderLeft = paddingLeft + headerLayoutParams.leftMargin;
                // The vertical header is shifted up by its height and the horizontal header left
                // by its width, so its far edge touches the content's leading edge.
                refreshHeaderTop = (int) (paddingTop + headerLayoutParams.topMargin - headerLength);
            } else {
                refreshHeaderLeft = (int) (paddingLeft + headerLayoutParams.leftMargin
                        - headerLength);
                refreshHeaderTop = paddingTop + headerLayoutParams.topMargin;
            }
            final int refreshHeaderRight = refreshHeaderLeft + refreshHeader.getMeasuredWidth();
            final int refreshHeaderBottom = refreshHeaderTop + refreshHeader.getMeasuredHeight();
            headerPosition = isVertical() ? refreshHeaderTop : refreshHeaderLeft;
            refreshHeader
                    .layout(refreshHeaderLeft, refreshHeaderTop, refreshHeaderRight,
                            refreshHeaderBottom);
        }
        // 再对content进行布局
        if (contentView != null) {
            if (isVertical()) {
                contentLength = contentView.getMeasuredHeight();
            } else {
                contentLength = contentView.getMeasuredWidth();
            }
            ScrollLogger.debug(logTag, "mContentViewLength: " + contentLength);
            MarginLayoutParams contentLayoutParams = (MarginLayoutParams) contentView
                    .getLayoutParams();
            int contentLeft = paddingLeft + contentLayoutParams.leftMargin;
            int contentTop = paddingTop + contentLayoutParams.topMargin;
            final int contentRight = contentLeft + contentView.getMeasuredWidth();
            final int contentBottom = contentTop + contentView.getMeasuredHeight();
            contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
            // Draws the content over the header and footer, so they show only in the gap left when
            // the content is translated.
            contentView.bringToFront();
        }
        // 再对footer进行布局
        if (loadMoreFooter != null) {
            if (isVertical()) {
                footerLength = loadMoreFooter.getMeasuredHeight();
            } else {
                footerLength = loadMoreFooter.getMeasuredWidth();
            }
            ScrollLogger.debug(logTag, "mLoadMoreFooterLength: " + footerLength);
            // The release threshold for load-more is at least the full footer length, with
            // more-negative values counting as larger.
            if (loadMoreFooterMaxOffset > -footerLength) {
                loadMoreFooterMaxOffset = -footerLength;
            }
            MarginLayoutParams footerLayoutParams = (MarginLayoutParams) loadMoreFooter
                    .getLayoutParams();
            int footerRight;
            int footerBottom;
            if (isVertical()) {
                // The footer's far edge is placed footerLength beyond the parent's inner edge.
                // Example: parent height 2000, no padding, a 120 px footer gives top 2000 and
                // bottom 2120, and footerPosition is 2000.
                footerBottom = (int) (parentHeight - paddingBottom - footerLayoutParams.bottomMargin
                        + footerLength);
                footerRight = parentWidth - paddingRight - footerLayoutParams.rightMargin;
            } else {
                footerBottom = parentHeight - paddingBottom - footerLayoutParams.bottomMargin;
                footerRight = (int) (parentWidth - paddingRight - footerLayoutParams.rightMargin
                        + footerLength);
            }
            final int footerLeft = footerRight - loadMoreFooter.getMeasuredWidth();
            final int footerTop = footerBottom - loadMoreFooter.getMeasuredHeight();
            footerPosition = isVertical() ? footerTop : footerLeft;
            loadMoreFooter.layout(footerLeft, footerTop, footerRight, footerBottom);
        }
    }

    /**
     * Tracks a content fling on the layout's own scroller, starting at 0 with no bounds on the
     * main axis. computeScroll watches the sign of the per-frame delta together with the content's
     * scroll limits to notice when the content hits an edge.
     */
    private void startFling(float velocityX, float velocityY) {
        if (isVertical()) {
            lastScrollY = 0;
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Runs before the content scrolls. While the header or footer is showing and the finger moves
     * back toward rest, it consumes the delta and shrinks the offset, so the list does not scroll
     * under a visible header or footer. Example: offset 50 with dy 20 consumes 20 and leaves
     * offset 30 with status SWIPING_TO_REFRESH.
     */
    private void handlePreScroll(int dx, int dy, int[] consumed) {
        if (isVertical()) {
            // The finger pushes content up (dy > 0) while the header is revealed, which means
            // collapsing the header.
            if (dy > 0 && moveDistance > 0) {
                // The delta would overshoot rest: only the remaining offset is consumed,
                // everything snaps to 0, the status returns to default and the header is
                // cancelled.
                if (dy > moveDistance) {
                    consumed[1] += moveDistance;
                    if (canRefresh()) {
                        translateHeader(0);
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onCancel();
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance),
                            consumedByParent, parentOffsetInWindow)) {
                        consumed[0] += consumedByParent[0];
                        consumed[1] += consumedByParent[1];
                    }
                    return;
                }
                consumed[1] += dy;
                if (canRefresh()) {
                    // New offset = moveDistance - dy. It is compared against the refresh threshold
                    // to choose between release, swiping and default, and the header is translated
                    // before the content.
                    translateHeader(-dy + moveDistance);
                    if (-dy + moveDistance > refreshHeaderMaxOffset) {
                        setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                    } else if (-dy + moveDistance > 0) {
                        setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onCancel();
                    }
                }
                translateContent(-dy + moveDistance);
                // The main axis was fully consumed, so only the cross-axis delta is offered to
                // ancestors.
                if (childHelper.dispatchNestedPreScroll(dx, 0, consumedByParent, parentOffsetInWindow)) {
                    consumed[0] += consumedByParent[0];
                }
                return;
            }
            // Footer side, mirrored with negative offsets. Example: offset -50 and dy -20 gives
            // -30; dy -70 overshoots and snaps to 0.
            if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    if (canLoadMore()) {
                        translateFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (needContinueLoadWhileNoMoreData) {
                            loadMoreCallback.onCancel();
                        }
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll(dx, (int) (dy - moveDistance),
                            consumedByParent, parentOffsetInWindow)) {
                        consumed[0] += consumedByParent[0];
                        consumed[1] += consumedByParent[1];
                    }
                    return;
                }
                consumed[1] += dy;
                if (canLoadMore()) {
                    translateFooter(-dy + moveDistance);
                    // With autoLoadMore a load already running keeps its status while the footer
                    // is pushed back.
                    if (autoLoadMore && isStatusLoadingMoreState()) {
                        ScrollLogger.debug(logTag, "onPreScroll mStatus:" + status
                                + ", AutoLoadMore not change status");
                    } else {
                        if (-dy + moveDistance < loadMoreFooterMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dy + moveDistance < 0) {
                            setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            if (needContinueLoadWhileNoMoreData) {
                                loadMoreCallback.onCancel();
                            }
                        }
                    }
                }
                translateContent(-dy + moveDistance);
                if (childHelper.dispatchNestedPreScroll(dx, 0, consumedByParent, parentOffsetInWindow)) {
                    consumed[0] += consumedByParent[0];
                }
                return;
            }
            // Nothing is showing: while the finger is down and forwarding is on, ancestors may
            // take positive deltas before the content scrolls.
            if (nestedScrollEnabled && dragging && dy > 0
                    && childHelper.dispatchNestedPreScroll(dx, dy, consumedByParent, parentOffsetInWindow)) {
                consumed[0] += consumedByParent[0];
                consumed[1] += consumedByParent[1];
            }
        } else {
            // Horizontal branch: the same logic on dx, where the header is at the start and the
            // footer at the end.
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    if (canRefresh()) {
                        translateHeader(0);
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onCancel();
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy,
                            consumedByParent, parentOffsetInWindow)) {
                        consumed[0] += consumedByParent[0];
                        consumed[1] += consumedByParent[1];
                    }
                    return;
                }
                consumed[0] += dx;
                if (canRefresh()) {
                    translateHeader(-dx + moveDistance);
                    if (-dx + moveDistance > refreshHeaderMaxOffset) {
                        setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                    } else if (-dx + moveDistance > 0) {
                        setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                    } else {
                        setStatus(Status.STATUS_DEFAULT);
                        refreshCallback.onCancel();
                    }
                }
                translateContent(-dx + moveDistance);
                if (childHelper.dispatchNestedPreScroll(0, dy, consumedByParent, parentOffsetInWindow)) {
                    consumed[1] += consumedByParent[1];
                }
                return;
            }
            if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    if (canLoadMore()) {
                        translateFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (needContinueLoadWhileNoMoreData) {
                            loadMoreCallback.onCancel();
                        }
                    }
                    translateContent(0);
                    if (childHelper.dispatchNestedPreScroll((int) (dx - moveDistance), dy,
                            consumedByParent, parentOffsetInWindow)) {
                        consumed[0] += consumedByParent[0];
                        consumed[1] += consumedByParent[1];
                    }
                    return;
                }
                consumed[0] += dx;
                if (canLoadMore()) {
                    translateFooter(-dx + moveDistance);
                    if (autoLoadMore && isStatusLoadingMoreState()) {
                        ScrollLogger.debug(logTag, "onPreScroll mStatus:" + status
                                + ", AutoLoadMore not change status");
                    } else {
                        if (-dx + moveDistance < loadMoreFooterMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dx + moveDistance < 0) {
                            setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            if (needContinueLoadWhileNoMoreData) {
                                loadMoreCallback.onCancel();
                            }
                        }
                    }
                }
                translateContent(-dx + moveDistance);
                if (childHelper.dispatchNestedPreScroll(0, dy, consumedByParent, parentOffsetInWindow)) {
                    consumed[1] += consumedByParent[1];
                }
                return;
            }
            if (nestedScrollEnabled && dragging && dx > 0
                    && childHelper.dispatchNestedPreScroll(dx, dy, consumedByParent, parentOffsetInWindow)) {
                consumed[0] += consumedByParent[0];
                consumed[1] += consumedByParent[1];
            }
        }
    }

    private void handleScroll(float scrollHeight) {
        // A zero delta changes nothing. Returning here also keeps status and callbacks untouched
        // for moves along the cross axis.
        if (scrollHeight == 0) {
            return;
        }
        if (lockScrollWhenRefreshing && canRefresh() && scrollHeight < 0 && isStatusRefreshingState()) {
            ScrollLogger.debug(logTag, "onScroll: return");
            return;
        }
        // Target offset = current offset + damped delta × scrollFactor. Example with defaults at
        // rest: scrollHeight -40 gives a divisor of 1 in getDampedDistance, so the damped value is
        // -40 and the result is 40, which reveals the header.
        final float fullHeight = moveDistance + getDampedDistance(scrollHeight) * scrollFactor;
        // From default, the sign of the new offset picks the side. onPrepare is sent before the
        // status changes because the relays only send it from default.
        if (Status.isStatusDefault(status)) {
            if (canRefresh() && fullHeight > 0) {
                ScrollLogger.debug(logTag, "distance > 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                refreshCallback.onPrepare();
                setStatus(Status.STATUS_SWIPING_TO_REFRESH);
            } else if (canLoadMore() && fullHeight < 0) {
                ScrollLogger.debug(logTag, "distance < 0 onScroll mStatus:" + status
                        + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (needContinueLoadWhileNoMoreData) {
                    loadMoreCallback.onPrepare();
                }
                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }
        // Once RELEASE_TO_REFRESH is reached this method does not downgrade it; only
        // handlePreScroll moves the status back while the finger retreats.
        if (canRefresh() && Status.isRefreshStatus(status)) {
            // refresh
            if (!Status.isStatusReleaseToRefresh(status)) {
                if (fullHeight >= refreshHeaderMaxOffset) {
                    ScrollLogger.debug(logTag, "onScroll mStatus:" + status
                            + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                } else {
                    ScrollLogger.debug(logTag, "onScroll mStatus:" + status
                            + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                }
            }
            translateHeader(fullHeight);
        } else if (canLoadMore() && Status.isLoadMoreStatus(status)) {
            // load more
            if (!Status.isStatusReleaseToLoadMore(status)) {
                // With autoLoadMore a running load is left as is; otherwise the footer threshold,
                // which is negative, is compared with <= to enter release.
                if (autoLoadMore && isStatusLoadingMoreState()) {
                    ScrollLogger.debug(logTag,
                            "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                } else if (fullHeight <= loadMoreFooterMaxOffset) {
                    ScrollLogger.debug(logTag, "onScroll mStatus:" + status
                            + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    ScrollLogger.debug(logTag, "onScroll mStatus:" + status
                            + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }
            translateFooter(fullHeight);
        }
        // The drag listener and the content translation come last. translateContent may reject an
        // offset beyond the max pull, in which case moveDistance keeps its old value.
        dispatchDragDistance(fullHeight);
        translateContent(fullHeight);
    }

    /**
     * Returns true to swallow the fling so the content does not fling itself. Returning false
     * after startFling lets the content fling while this layout mirrors the velocity, so
     * computeScroll can catch the moment the content hits an edge.
     */
    private boolean handlePreFling(float velocityX, float velocityY) {
        ScrollLogger.debug(logTag,
                "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY
                        + ", moveDistance = " + moveDistance);
        // At rest, a fling toward a pull direction that is turned off is neither tracked nor
        // consumed, so no edge overscroll can follow.
        if (moveDistance == 0) {
            if (isVertical()) {
                if (!enableTopPull && velocityY < 0) {
                    return false;
                }
                if (!enableBottomPull && velocityY > 0) {
                    return false;
                }
            } else {
                if (!enableStartPull && velocityX < 0) {
                    return false;
                }
                if (!enableEndPull && velocityX > 0) {
                    return false;
                }
            }
        }
        if (lockScrollWhenRefreshing && canRefresh() && velocityY < 0 && isStatusRefreshingState()) {
            return true;
        }
        // An edge spring is already running, so the fling is consumed instead of restarting the
        // scroller.
        if (overScrolling) {
            ScrollLogger.debug(logTag, "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (isVertical()) {
            // The fling heads back toward rest while the header or footer is out: either swallow
            // it or abort the current animation and let the tracking fling restart.
            if ((velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)) {
                if (needForbiddenPreFling) {
                    ScrollLogger.debug(logTag, "PreFling forbidden!");
                    return true;
                }
                abortScroll();
            }
        } else {
            if ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0)) {
                if (needForbiddenPreFling) {
                    ScrollLogger.debug(logTag, "PreFling forbidden!");
                    return true;
                }
                abortScroll();
            }
        }
        startFling(velocityX, velocityY);
        return false;
    }

    /**
     * 按越界方向把fling偏移量分发给header或footer，并偏移content
     */
    private void dispatchMoveDistance(float distances) {
        // Directions 0 and 2 belong to the header and 1 and 3 to the footer. The content always
        // follows, including when the direction is -1.
        switch (overScrollDirection) {
            case 0:
            case 2:
                translateHeaderByFling(distances);
                break;
            case 1:
            case 3:
                translateFooterByFling(distances);
                break;
            default:
        }
        translateContent(distances);
    }

    private void updateFooterAlpha(float translateDistance) {
        // At zero offset the footer is made fully transparent. Positive distances leave alpha
        // untouched, and translateFooter filters them out before this call anyway.
        if (translateDistance == 0) {
            if (loadMoreFooter.getAlpha() != 0) {
                loadMoreFooter.setAlpha(0f);
            }
            ScrollLogger.debug(logTag, "footer alpha: 0");
            return;
        }
        if (translateDistance < 0) {
            if (translateDistance < loadMoreFooterMaxOffset) {
                if (loadMoreFooter.getAlpha() != 1) {
                    loadMoreFooter.setAlpha(1f);
                }
                return;
            }
            // Both values are negative, so the ratio is positive. Example: -60 over a max of -120
            // gives alpha 0.5; past the max, alpha is 1.
            float alpha = translateDistance / loadMoreFooterMaxOffset;
            alpha = alpha < 0 ? 0 : alpha;
            alpha = alpha > 1 ? 1 : alpha;
            loadMoreFooter.setAlpha(alpha);
            ScrollLogger.debug(logTag, "footer alpha: " + alpha);
        }
    }

    private void updateHeaderAlpha(float distance) {
        if (distance == 0) {
            if (refreshHeader.getAlpha() != 0) {
                refreshHeader.setAlpha(0f);
            }
            ScrollLogger.debug(logTag, "header alpha: 0");
            return;
        }
        if (distance > 0) {
            if (distance > refreshHeaderMaxOffset) {
                if (refreshHeader.getAlpha() != 1) {
                    refreshHeader.setAlpha(1f);
                }
                return;
            }
            // Example: 75 px pulled with a 150 px threshold gives alpha 0.5; beyond the threshold
            // the header is opaque.
            float alpha = distance / refreshHeaderMaxOffset;
            alpha = alpha < 0 ? 0 : alpha;
            alpha = alpha > 1 ? 1 : alpha;
            refreshHeader.setAlpha(alpha);
            ScrollLogger.debug(logTag, "header alpha: " + alpha);
        }
    }

    /**
     * Called once when a tracked fling hits an edge: records the edge and restarts the scroller so
     * its position becomes the header or footer offset.
     */
    private void startOverScroll(int offset, int orientation) {
        overScrolling = true;
        overScrollDirection = orientation;
        handleOverScroll(orientation, offset);
    }

    /**
     * spring back to the refreshing or loading position.
     */
    private void animateSettle() {
        // Springs from the current offset to the holding position of an active refresh (header
        // max) or load (footer max), for example 0 to 150 px when refresh is requested at rest. In
        // any other status the scroller is left alone.
        overScrolling = true;
        if (isVertical()) {
            if (Status.isStatusRefreshing(status)) {
                overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (Status.isStatusLoadingMore(status)) {
                overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        } else {
            if (Status.isStatusRefreshing(status)) {
                overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (Status.isStatusLoadingMore(status)) {
                overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * translate content
     */
    private void translateContent(float movedDistance) {
        // Positive offsets are refused if either start or top pull is off, and negative ones if
        // either end or bottom pull is off, in both orientations.
        if ((!enableStartPull || !enableTopPull) && movedDistance > 0) {
            return;
        }
        if ((!enableEndPull || !enableBottomPull) && movedDistance < 0) {
            return;
        }
        // Offsets beyond the larger max pull of the axis are dropped, not clamped, so moveDistance
        // keeps its last accepted value.
        if (isVertical()) {
            if (Math.abs(movedDistance) > Math.max(topMaxOffset, bottomMaxOffset)) {
                return;
            }
        } else {
            if (Math.abs(movedDistance) > Math.max(startMaxOffset, endMaxOffset)) {
                return;
            }
        }
        ScrollLogger.debug(logTag, "transContent:" + movedDistance);
        lastMoveDistance = moveDistance;
        moveDistance = movedDistance;
        if (contentView != null) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
            if (contentListener != null) {
                contentListener.OnTransContent(moveDistance);
            }
        }
    }

    /**
     * Moves the footer for drags and settling, using only zero or negative distances. Up to the
     * threshold the footer follows 1:1; beyond it, it moves by getDampedOffset.
     */
    private void translateFooter(float translateDistance) {
        if (!canLoadMore() || translateDistance > 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(translateDistance) > Math.max(topMaxOffset, bottomMaxOffset)) {
                return;
            }
        } else if (Math.abs(translateDistance) > Math.max(startMaxOffset, endMaxOffset)) {
            return;
        }
        if (needFooterAlphaAnim) {
            updateFooterAlpha(translateDistance);
        }
        // Closer to rest than the threshold: a 1:1 move, and onMove reports overTheTop false.
        if (translateDistance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(translateDistance);
            } else {
                loadMoreFooter.setTranslationX(translateDistance);
            }
            if (needContinueLoadWhileNoMoreData) {
                // With autoLoadMore, any drag-side status other than default or loading starts a
                // load right away instead of reporting the move.
                if (autoLoadMore && !isStatusLoadingMoreState() && !isStatusDefault()) {
                    ScrollLogger.debug(logTag,
                            "transFooter onAutoLoadMore distances = " + translateDistance);
                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreCallback.onLoadMore();
                } else {
                    loadMoreCallback.onMove((int) translateDistance, false, false,
                            !programmaticScroll);
                }
            }
        } else {
            // Example: distance -200, max -120, damping 2 gives (-200 - 120) / 2 = -160. At
            // exactly -120 it gives -120, so the motion stays continuous at the threshold.
            float distances = getDampedOffset(translateDistance);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distances);
            } else {
                loadMoreFooter.setTranslationX(distances);
            }
            if (needContinueLoadWhileNoMoreData) {
                if (autoLoadMore && !isStatusLoadingMoreState() && !isStatusDefault()) {
                    ScrollLogger.debug(logTag, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreCallback.onLoadMore();
                } else {
                    loadMoreCallback.onMove((int) distances, true, false, !programmaticScroll);
                }
            }
        }
    }

    /**
     * Applies the same intercept decision to every registered extra ancestor.
     */
    private void requestDisallowInterceptParents(boolean disallowIntercept) {
        for (ViewParent parent : interceptParents) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * Fling-driven footer move. It differs from translateFooter in reporting isDragging true, and
     * in starting a load the first time the fling carries the footer past the threshold while the
     * status is default.
     */
    private void translateFooterByFling(float distance) {
        if (!canLoadMore() || distance > 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(topMaxOffset, bottomMaxOffset)) {
                return;
            }
        } else if (Math.abs(distance) > Math.max(startMaxOffset, endMaxOffset)) {
            return;
        }
        if (needFooterAlphaAnim) {
            updateFooterAlpha(distance);
        }
        // Closer to rest than the threshold: a 1:1 move and an onMove update only.
        if (distance > loadMoreFooterMaxOffset) {
            if (isVertical()) {
                loadMoreFooter.setTranslationY(distance);
            } else {
                loadMoreFooter.setTranslationX(distance);
            }
            if (needContinueLoadWhileNoMoreData) {
                ScrollLogger.debug(logTag, "transFooterByFling(): onMove distance = " + distance);
                loadMoreCallback.onMove((int) distance, false, true, !programmaticScroll);
            }
        } else if (Status.isStatusDefault(status)) {
            // fling越过最大位移时直接进入加载更多
            float translateDistance = getDampedOffset(distance);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(translateDistance);
            } else {
                loadMoreFooter.setTranslationX(translateDistance);
            }
            setStatus(Status.STATUS_LOADING_MORE);
            if (needContinueLoadWhileNoMoreData) {
                ScrollLogger.debug(logTag, "transFooterByFling(): onLoadMore");
                loadMoreCallback.onMove((int) translateDistance, true, true, !programmaticScroll);
                loadMoreCallback.onLoadMore();
            }
        }
    }

    /**
     * Translate header
     */
    private void translateHeader(float distance) {
        // Moves the header for drags and settling, using only zero or positive distances. Below
        // the threshold it follows 1:1; at or past the threshold the distance is damped before
        // onMove and the translation.
        if (!canRefresh() || distance < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(topMaxOffset, bottomMaxOffset)) {
                return;
            }
        } else if (Math.abs(distance) > Math.max(startMaxOffset, endMaxOffset)) {
            return;
        }
        if (needHeaderAlphaAnim) {
            updateHeaderAlpha(distance);
        }
        if (distance < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distance, false, programmaticScroll,
                    !programmaticScroll);
        } else {
            // more translation but without more response
            distance = getDampedOffset(distance);
            refreshCallback.onMove((int) distance, true, programmaticScroll,
                    !programmaticScroll);
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }

    /**
     * Fling-driven header move. It is the same as translateHeader except that onMove always
     * reports isDragging true.
     */
    private void translateHeaderByFling(float distance) {
        if (!canRefresh() || distance < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(topMaxOffset, bottomMaxOffset)) {
                return;
            }
        } else if (Math.abs(distance) > Math.max(startMaxOffset, endMaxOffset)) {
            return;
        }
        if (needHeaderAlphaAnim) {
            updateHeaderAlpha(distance);
        }
        if (distance < refreshHeaderMaxOffset) {
            refreshCallback.onMove((int) distance, false, true, !programmaticScroll);
        } else {
            // more translation but without more response
            distance = getDampedOffset(distance);
            refreshCallback.onMove((int) distance, true, true, !programmaticScroll);
        }
        if (isVertical()) {
            refreshHeader.setTranslationY(distance);
        } else {
            refreshHeader.setTranslationX(distance);
        }
    }

    /**
     * Animate all elements to rest state
     */
    private void animateToRest() {
        // Springs the scroller back to 0 with settlingToRest set, so computeScroll moves only the
        // footer and leaves the content translation alone.
        settlingToRest = true;
        if (isVertical()) {
            overScroller.springBackY((int) moveDistance, 0, 0);
        } else {
            overScroller.springBackX((int) moveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * 位移越大阻尼越大
     */
    private float getDampedDistance(float distance) {
        // Picks the limit from the sign of the delta. When that limit is 0 the delta is returned
        // undamped.
        float maxOffset;
        if (isVertical()) {
            maxOffset = distance > 0 ? bottomMaxOffset : topMaxOffset;
        } else {
            maxOffset = distance > 0 ? startMaxOffset : endMaxOffset;
        }
        if (maxOffset == 0) {
            return distance;
        }
        // Divisor = dampingBase × percent^dampingPowerExponent + dampingCoefficient × (1 +
        // percent)^dampingExponentBase, where percent = |offset| / limit. Example with defaults,
        // offset 300 and limit 600: 1.25 + 1.627 = 2.877, so a delta of 30 becomes 10 after the
        // int cast.
        float percent = Math.abs(moveDistance) / maxOffset;
        float exponentPart = (float) Math.pow(1 + percent, dampingExponentBase);
        // The int cast truncates toward zero, so small deltas can become 0 at large offsets.
        // Example: 2 / 2.877 gives 0, and handleScroll then leaves the offset unchanged.
        return (int) (distance / (dampingBase * (float) Math.pow(percent, dampingPowerExponent)
                + dampingCoefficient * exponentPart));
    }

    /**
     * 超过最大位移后的阻尼位移
     */
    private float getDampedOffset(float distance) {
        // Past the threshold, the travel plus the threshold is divided by overOffsetDamping, with
        // positive distances using the header threshold and negative ones the footer threshold.
        if (distance == 0) {
            return distance;
        }
        if (distance > 0) {
            return (distance + refreshHeaderMaxOffset) / overOffsetDamping;
        }
        return (distance + loadMoreFooterMaxOffset) / overOffsetDamping;
    }

    /**
     * dragCallbackInvoked is set only when a listener was actually called.
     */
    private void invokeDragCallback() {
        if (dragListener != null) {
            dragListener.onDragTriggered();
            ScrollLogger.debug(logTag, "doDragCall complete");
            dragCallbackInvoked = true;
        }
    }

    /**
     * Takes over the tracked fling at the edge: the scroller's current velocity, scaled, is
     * negated and passed to overFling from 0. The offset parameter is only logged. The footer side
     * targets the footer max offset only when load-more is possible.
     */
    private void handleOverScroll(int orientation, float offset) {
        int velocity;
        if (isVertical()) {
            velocity = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);
            ScrollLogger.debug(logTag, "overScroll offset= " + offset + " velocity= "
                    + velocity + ", orientation= " + orientation);
            // Top edge: the header is prepared and the spring targets 0.
            if (orientation == 0) {
                refreshCallback.onPrepare();
                overScroller.overFlingY(0, 0, -velocity);
            } else if (orientation == 1) {
                if (canLoadMore()) {
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onPrepare();
                    }
                    overScroller.overFlingY(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.overFlingY(0, 0, -velocity);
                }
            }
        } else {
            velocity = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);
            ScrollLogger.debug(logTag, "overScroll offset= " + offset + " velocity= "
                    + velocity + ", orientation= " + orientation);
            if (orientation == 2) {
                refreshCallback.onPrepare();
                overScroller.overFlingX(0, 0, -velocity);
            } else if (orientation == 3) {
                if (canLoadMore()) {
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onPrepare();
                    }
                    overScroller.overFlingX(0, (int) loadMoreFooterMaxOffset, -velocity);
                } else {
                    overScroller.overFlingX(0, 0, -velocity);
                }
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Fires the drag listener once per drag when |distance| reaches the threshold and its sign and
     * the orientation match dragTriggerMode. Example: threshold 600 in vertical mode 1, a distance
     * of 620 fires, -620 does not.
     */
    private void dispatchDragDistance(float distance) {
        if (dragListener == null) {
            return;
        }
        if ((!enableStartPull || !enableTopPull) && distance > 0) {
            return;
        }
        if ((!enableEndPull || !enableBottomPull) && distance < 0) {
            return;
        }
        if (!dragCallbackInvoked && Math.abs(distance) >= dragTriggerThreshold) {
            ScrollLogger.debug(logTag, "drag distance : " + distance);
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (distance > 0 && dragTriggerMode == TRIGGER_VERTICAL_REFRESH) {
                    invokeDragCallback();
                } else if (distance < 0 && dragTriggerMode == TRIGGER_VERTICAL_LOAD_MORE) {
                    invokeDragCallback();
                }
            } else {
                if (distance > 0 && dragTriggerMode == TRIGGER_HORIZONTAL_REFRESH) {
                    invokeDragCallback();
                } else if (distance < 0 && dragTriggerMode == TRIGGER_HORIZONTAL_LOAD_MORE) {
                    invokeDragCallback();
                }
            }
        }
    }

    /**
     * Hit-test against child 0 that corrects for this layout's own vertical scroll; x is compared
     * without a scroll correction.
     */
    private boolean isPointInFirstChild(int x, int y) {
        boolean inside = false;
        if (getChildCount() > 0) {
            int scrollY = getScrollY();
            View child = getChildAt(0);
            if (y >= child.getTop() - scrollY && y < child.getBottom() - scrollY
                    && x >= child.getLeft() && x < child.getRight()) {
                inside = true;
            }
        }
        return inside;
    }

    /**
     * Creates the scroller at most once; the spring, fling and settle methods all depend on it.
     */
    private void initOverScroller() {
        if (overScroller != null) {
            return;
        }
        overScroller = new SpringOverScroller(getContext());
        overScroller.setFlywheel(false);
    }

    /**
     * 设置content,refresh header and load more footer.
     */
    private void setupChildViews() {
        // Resolves the roles from child count and type. With 2 children, the first is the header
        // when it is a refresh trigger; otherwise the pair is content and footer. With 3 children
        // the roles are positional. A child of the wrong trigger type is dropped, which turns that
        // feature off.
        final int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        } else if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }
        if (childCount == 1) {
            contentView = getChildAt(0);
        } else if (childCount == 2) {
            View view1 = getChildAt(0);
            if (view1 instanceof NestedScrollRefreshTrigger) {
                refreshHeader = view1;
                contentView = getChildAt(1);
            } else {
                contentView = view1;
                loadMoreFooter = getChildAt(1);
                if (!(loadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
                    loadMoreFooter = null;
                }
            }
        } else {
            refreshHeader = getChildAt(0);
            contentView = getChildAt(1);
            loadMoreFooter = getChildAt(2);
            if (!(refreshHeader instanceof NestedScrollRefreshTrigger)) {
                refreshHeader = null;
            }
            if (!(loadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
                loadMoreFooter = null;
            }
        }
        // The content must exist and must not implement any trigger interface, otherwise inflation
        // fails with an exception.
        if (contentView == null || contentView instanceof NestedScrollTrigger
                || contentView instanceof NestedScrollRefreshTrigger
                || contentView instanceof NestedScrollLoadMoreTrigger) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }
        if (refreshHeader == null || !(refreshHeader instanceof NestedScrollRefreshTrigger)) {
            ScrollLogger.debug(logTag, "refresh header is null, refresh disabled!");
        }
        if (loadMoreFooter == null || !(loadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
            ScrollLogger.debug(logTag, "load more header is null, load more disabled!");
        }
        if (contentView != null) {
            // Installs the view's single scroll-change listener on the content and relays each
            // change to contentListener, if one is set at that moment.
            contentView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY) {
                    if (contentListener != null) {
                        contentListener.OnScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                }
            });
        }
    }

    public boolean isStatusDefault() {
        return Status.isStatusDefault(status);
    }

    /**
     * Changes the first term of the getDampedDistance divisor.
     */
    public NestedScrollRefreshLoadMoreLayout setDampingBase(float dampingBase) {
        this.dampingBase = dampingBase;
        return this;
    }

    public boolean isLockScrollWhenRefreshing() {
        return lockScrollWhenRefreshing;
    }

    public NestedScrollRefreshLoadMoreLayout setLockScrollWhenRefreshing(
            boolean lockScrollWhenRefreshing) {
        this.lockScrollWhenRefreshing = lockScrollWhenRefreshing;
        return this;
    }

    public boolean isDisallowInterceptEnabled() {
        return disallowInterceptEnabled;
    }

    public NestedScrollRefreshLoadMoreLayout setDisallowInterceptEnabled(
            boolean disallowInterceptEnabled) {
        this.disallowInterceptEnabled = disallowInterceptEnabled;
        return this;
    }

    public boolean isEnableStartPull() {
        return enableStartPull;
    }

    public NestedScrollRefreshLoadMoreLayout setDragTriggerThreshold(float threshold) {
        this.dragTriggerThreshold = threshold;
        return this;
    }

    /**
     * Vertical layouts check bottom pull and horizontal layouts end pull. A true result also means
     * loadMoreFooter is non-null.
     */
    public boolean canLoadMore() {
        if (isVertical()) {
            return loadMoreEnabled && loadMoreFooter != null && enableBottomPull;
        }
        return loadMoreEnabled && loadMoreFooter != null && enableEndPull;
    }

    /**
     * 设置触发拖拽回调的方向模式
     */
    public NestedScrollRefreshLoadMoreLayout setDragTriggerMode(@TriggerParam int mode) {
        this.dragTriggerMode = mode;
        return this;
    }

    /**
     * Updates endMaxOffset, the limit getDampedDistance uses for negative horizontal deltas, along
     * with the flag; onFinishInflate pairs them the same way.
     */
    public NestedScrollRefreshLoadMoreLayout setEnableStartPull(boolean enableStartPull) {
        endMaxOffset = enableStartPull ? ScrollUtils.getMaxPullWidth(getContext()) : 0;
        this.enableStartPull = enableStartPull;
        return this;
    }

    /**
     * Turning load-more back on cancels a pending disable left by LOAD_MORE_FINISH_DISABLE.
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            pendingFooterReset = false;
        }
        return this;
    }

    public boolean isStatusLoadingMoreState() {
        return Status.isStatusLoadingMore(status);
    }

    /**
     * 设置上拉load more footer
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooter(View loadMoreFooter) {
        // Only stores the reference after checking both interfaces; the view is not added to the
        // hierarchy here.
        if (!(loadMoreFooter instanceof NestedScrollLoadMoreTrigger)
                || !(loadMoreFooter instanceof NestedScrollTrigger)) {
            throw new RuntimeException(
                    "load more footer must instanceof NestedScrollLoadMoreTrigger and NestedScrollTrigger");
        }
        this.loadMoreFooter = loadMoreFooter;
        return this;
    }

    public boolean isNeedContinueLoadWhileNoMoreData() {
        return needContinueLoadWhileNoMoreData;
    }

    /**
     * Normalises to a negative value and clamps to the footer length known from the last layout,
     * which is 0 before the first layout; layoutChildren applies the clamp again.
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooterMaxOffset(float loadMoreFooterMaxOffset) {
        if (loadMoreFooterMaxOffset > 0) {
            this.loadMoreFooterMaxOffset = -loadMoreFooterMaxOffset;
        } else {
            this.loadMoreFooterMaxOffset = loadMoreFooterMaxOffset;
        }
        if (this.loadMoreFooterMaxOffset > -footerLength) {
            this.loadMoreFooterMaxOffset = -footerLength;
        }
        ScrollLogger.debug(logTag,
                "上拉加载更多最大位移距离mLoadMoreFooterMaxOffset: " + this.loadMoreFooterMaxOffset);
        return this;
    }

    public boolean isNeedFooterAlphaAnim() {
        return needFooterAlphaAnim;
    }

    /**
     * Controls whether footer trigger callbacks and programmatic loading are allowed.
     */
    public NestedScrollRefreshLoadMoreLayout setNeedContinueLoadWhileNoMoreData(
            boolean needContinueLoadWhileNoMoreData) {
        this.needContinueLoadWhileNoMoreData = needContinueLoadWhileNoMoreData;
        return this;
    }

    public boolean isNeedForbiddenPreFling() {
        return needForbiddenPreFling;
    }

    public NestedScrollRefreshLoadMoreLayout setContentListener(
            NestedScrollListener contentListener) {
        this.contentListener = contentListener;
        return this;
    }

    public boolean isNeedHeaderAlphaAnim() {
        return needHeaderAlphaAnim;
    }

    public NestedScrollRefreshLoadMoreLayout setOnLoadMoreListener(
            LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        ScrollLogger.debug(logTag, "mLoadMoreListener: " + this.loadMoreListener);
        return this;
    }

    /**
     * Vertical layouts check top pull and horizontal layouts start pull. A true result also means
     * refreshHeader is non-null.
     */
    public boolean canRefresh() {
        if (isVertical()) {
            return refreshEnabled && refreshHeader != null && enableTopPull;
        }
        return refreshEnabled && refreshHeader != null && enableStartPull;
    }

    public NestedScrollRefreshLoadMoreLayout setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        ScrollLogger.debug(logTag, "mRefreshListener: " + this.refreshListener);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        return this;
    }

    /**
     * Only stores the reference after checking both interfaces; the view is not added to the
     * hierarchy here.
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeader(View refreshHeader) {
        if (!(refreshHeader instanceof NestedScrollRefreshTrigger)
                || !(refreshHeader instanceof NestedScrollTrigger)) {
            throw new RuntimeException(
                    "Refresh header must instanceof NestedScrollRefreshTrigger and NestedScrollTrigger");
        }
        this.refreshHeader = refreshHeader;
        return this;
    }

    public boolean isStatusRefreshingState() {
        return Status.isStatusRefreshing(status);
    }

    /**
     * Stores the magnitude and raises it to the header length known from the last layout;
     * layoutChildren applies the same floor again.
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeaderMaxOffset(float refreshHeaderMaxOffset) {
        if (refreshHeaderMaxOffset < 0) {
            this.refreshHeaderMaxOffset = -refreshHeaderMaxOffset;
        } else {
            this.refreshHeaderMaxOffset = refreshHeaderMaxOffset;
        }
        if (this.refreshHeaderMaxOffset < headerLength) {
            this.refreshHeaderMaxOffset = headerLength;
        }
        ScrollLogger.debug(logTag,
                "刷新头最大位移距离mRefreshHeaderMaxOffset: " + this.refreshHeaderMaxOffset);
        return this;
    }

    public boolean isEnableEndPull() {
        return enableEndPull;
    }

    public NestedScrollRefreshLoadMoreLayout setResetContentViewDuration(long resetContentView) {
        this.resetContentViewDuration = resetContentView;
        return this;
    }

    public boolean isEnableTopPull() {
        return enableTopPull;
    }

    /**
     * Updates startMaxOffset, the limit getDampedDistance uses for positive horizontal deltas,
     * along with the flag.
     */
    public NestedScrollRefreshLoadMoreLayout setEnableEndPull(boolean enableEndPull) {
        startMaxOffset = enableEndPull ? ScrollUtils.getMaxPullWidth(getContext()) : 0;
        this.enableEndPull = enableEndPull;
        return this;
    }

    public boolean isSpringBackWhenIdle() {
        return springBackWhenIdle;
    }

    /**
     * 设置目标滑动与滑动手指位移的比值因子
     */
    public NestedScrollRefreshLoadMoreLayout setScrollFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
        return this;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Needs overScroller, which exists only after onFinishInflate has called initOverScroller.
     */
    public NestedScrollRefreshLoadMoreLayout setSpringConfig(double tension, double friction) {
        overScroller.setSpringConfig(tension, friction);
        return this;
    }

    protected boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Updates topMaxOffset, the limit getDampedDistance uses for negative vertical deltas, along
     * with the flag.
     */
    public NestedScrollRefreshLoadMoreLayout setEnableTopPull(boolean enableTopPull) {
        topMaxOffset = enableTopPull ? ScrollUtils.getMaxPullHeight(getContext()) : 0;
        this.enableTopPull = enableTopPull;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setSpringBackWhenIdle(boolean springBackWhenIdle) {
        this.springBackWhenIdle = springBackWhenIdle;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setVelocityMultiplier(float velocityMultiplier) {
        this.velocityMultiplier = velocityMultiplier;
        return this;
    }

    /**
     * Does nothing before the scroller exists or once it has already finished.
     */
    protected void abortScroll() {
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    /**
     * Clearing touching means later moves of the same gesture no longer abort animations.
     */
    protected void resetTouchState() {
        abortScroll();
        touching = false;
    }

    /**
     * Removes one registered occurrence of the parent.
     */
    public NestedScrollRefreshLoadMoreLayout removeInterceptParent(ViewParent parent) {
        interceptParents.remove(parent);
        return this;
    }

    /**
     * Gets the scroller offset and update.
     */
    @Override
    public void computeScroll() {
        // Advances the scroller once per frame. A scroller that is null, finished or no longer
        // computing leads to the cleanup branch.
        boolean finished = overScroller == null || overScroller.isFinished()
                || !overScroller.computeScrollOffset();
        if (!finished) {
            if (isVertical()) {
                // A negative per-frame delta means the tracked fling moves toward the start of the
                // content. If the content cannot scroll further that way and nothing on the footer
                // side is showing, the top edge overscroll begins.
                int scrollY = overScroller.getCurrY();
                int dy = scrollY - lastScrollY;
                lastScrollY = scrollY;
                if (!overScrolling && dy < 0 && moveDistance >= 0
                        && !ScrollUtils.canScrollUp(contentView)) {
                    startOverScroll(dy, 0);
                } else if (!overScrolling && dy > 0 && moveDistance <= 0
                        && !ScrollUtils.canScrollDown(contentView)) {
                    startOverScroll(dy, 1);
                } else if (settlingToRest) {
                    if (isFooterMoved()) {
                        translateFooter(scrollY);
                    }
                } else if (overScrolling) {// translate header or footer
                    if (isHeaderMoved()) {
                        translateHeader(scrollY);
                    } else if (isFooterMoved()) {
                        translateFooter(scrollY);
                    }
                    dispatchMoveDistance(scrollY);
                }
            } else {
                int scrollX = overScroller.getCurrX();
                int dx = scrollX - lastScrollX;
                lastScrollX = scrollX;
                if (!overScrolling && dx < 0 && moveDistance >= 0
                        && !ScrollUtils.canScrollLeft(contentView)) {
                    startOverScroll(dx, 2);
                } else if (!overScrolling && dx > 0 && moveDistance <= 0
                        && !ScrollUtils.canScrollRight(contentView)) {
                    startOverScroll(dx, 3);
                } else if (settlingToRest) {
                    if (isFooterMoved()) {
                        translateFooter(scrollX);
                    }
                } else if (overScrolling) {// translate header or footer
                    if (isHeaderMoved()) {
                        translateHeader(scrollX);
                    } else if (isFooterMoved()) {
                        translateFooter(scrollX);
                    }
                    dispatchMoveDistance(scrollX);
                }
            }
            invalidate();
        } else {// mOverScroller is finished
            // The scroller has stopped: onReset is sent for a header or footer that came back to
            // rest after showing, then every animation flag is cleared.
            ScrollLogger.debug(logTag, "computeScroll finish! moveDistance: " + moveDistance + ", lastMoveDistance: " + lastMoveDistance);
            if (overScrolling || settlingToRest) {
                // header从露出到不露出
                if (isHeaderAtRest() && lastMoveDistance > 0) {
                    refreshCallback.onReset();
                }
                // footer从露出到不露出
                if (isFooterAtRest() && needContinueLoadWhileNoMoreData && lastMoveDistance < 0) {
                    loadMoreCallback.onReset();
                }
            }
            programmaticScroll = false;
            overScrolling = false;
            settlingToRest = false;
            dragCallbackInvoked = false;
            // Completes LOAD_MORE_FINISH_DISABLE; setLoadMoreEnabled(false) leaves
            // pendingFooterReset set, so this repeats on later finished frames until load-more is
            // enabled again.
            if (pendingFooterReset) {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * 清理DRAG回调
     */
    public NestedScrollRefreshLoadMoreLayout clearDragCallback() {
        this.dragListener = null;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch turned off every event is consumed here and never reaches the children.
        if (!touchEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            // Starts a gesture: per-gesture state is reset. If the content is at rest, a stale
            // status is cleared and the drag callback is re-armed.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moveCount = 0;
                moveDirectionLocked = false;
                overScrollDirection = -1;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastDeltaX = 0;
                lastDeltaY = 0;
                if (moveDistance == 0) {
                    if (!Status.isStatusDefault(status)) {
                        setStatus(Status.STATUS_DEFAULT);
                    }
                    dragCallbackInvoked = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 第一次移动时打断正在进行的回弹
                if (touching) {
                    dragging = true;
                    settlingToRest = false;
                    overScrolling = false;
                    resetTouchState();
                }
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                // A gesture that began outside the content drives the offset directly. Example:
                // the finger goes from 20 to 30 px below the down point, giving handleScroll(20 -
                // 30 = -10), the same sign a nested scroll would use.
                if (touchOutsideContent) {
                    if (isVertical()) {
                        handleScroll(lastDeltaY - deltaY);
                    } else {
                        handleScroll(lastDeltaX - deltaX);
                    }
                }
                lastDeltaX = deltaX;
                lastDeltaY = deltaY;
                // 只在前几次移动时根据滑动方向决定是否拦截
                if (!moveDirectionLocked && disallowInterceptEnabled) {
                    ViewParent parent = getParent();
                    boolean disallowIntercept;
                    if (isVertical()) {
                        disallowIntercept = Math.abs(deltaX) < Math.abs(deltaY);
                    } else {
                        disallowIntercept = Math.abs(deltaX) >= Math.abs(deltaY);
                    }
                    parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                    requestDisallowInterceptParents(disallowIntercept);
                }
                // Locks after the third move, so the claim reflects the early motion only.
                if (++moveCount > 2) {
                    moveDirectionLocked = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands the gesture back to the parents and sends onRelease to whichever side is
                // out. The relays then decide from status whether the release counts.
                dragging = false;
                if (disallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestDisallowInterceptParents(false);
                }
                if (isHeaderMoved() && needContinueLoadWhileNoMoreData) {
                    refreshCallback.onRelease();
                }
                if (isFooterMoved() && needContinueLoadWhileNoMoreData) {
                    loadMoreCallback.onRelease();
                }
                // Simulates the end of a nested scroll so the offset is settled, refreshed or
                // loaded just as for a content-driven drag.
                if (touchOutsideContent) {
                    onStopNestedScroll(contentView);
                    touchOutsideContent = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Finishing through this overload keeps the footer in place.
     */
    public void requestLoadMore(boolean loading) {
        requestLoadMore(loading, LOAD_MORE_FINISH_KEEP_FOOTER);
    }

    public void requestLoadMore(boolean loading, int finishMode) {
        requestLoadMoreInternal(loading, finishMode, false);
    }

    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    public String getCurrentStatus() {
        return Status.getStatusName(status);
    }

    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    public LoadMoreListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    public RefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    public SpringOverScroller getOverScroller() {
        return overScroller;
    }

    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    /**
     * @param loading    true开始加载更多，false结束加载更多
     * @param finishMode 结束加载更多时footer与content的处理方式
     * @param force      不检查当前状态
     */
    public void requestLoadMoreInternal(boolean loading, int finishMode, boolean force) {
        // Starting a load requires the default status unless force is set. Finishing requires a
        // load-more status, meaning any positive status, unless force is set, and the work depends
        // on finishMode.
        if (!canLoadMore()) {
            ScrollLogger.error(logTag, "load more失败，可能是开关未开启或加载更多布局为空");
            return;
        }
        ScrollLogger.debug(logTag, "requestLoadingMore:" + loading + ", mStatus:"
                + Status.getStatusName(status) + ", mLoadMoreFooterMaxOffset"
                + loadMoreFooterMaxOffset);
        if (loading) {
            if (needContinueLoadWhileNoMoreData) {
                // onPrepare runs before the status changes because the relay sends it only from
                // default. The spring to the footer's holding position then runs as a programmatic
                // scroll.
                if (force || Status.isStatusDefault(status)) {
                    loadMoreCallback.onPrepare();
                    abortScroll();
                    programmaticScroll = true;
                    setStatus(Status.STATUS_LOADING_MORE);
                    loadMoreCallback.onLoadMore();
                    animateSettle();
                }
            } else {
                ScrollLogger.error(logTag, "mNeedContinueLoadWhileNoMoreData为false，将不会加载更多数据！");
            }
        } else if (finishMode == LOAD_MORE_FINISH_FADE_OUT) {
            // After the delay the footer fades out over 100 ms and the content snaps back near the
            // end of the fade.
            if (force || Status.isLoadMoreStatus(status)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        abortScroll();
                        settleAnimator.start();
                        setStatus(Status.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (finishMode == LOAD_MORE_FINISH_KEEP_FOOTER) {
            // Immediate finish without animation: the footer and content stay where they are and
            // only the status returns to default.
            if (force || Status.isLoadMoreStatus(status)) {
                loadMoreCallback.onLoadMoreFinished();
                setStatus(Status.STATUS_DEFAULT);
            }
        } else if (finishMode == LOAD_MORE_FINISH_DISABLE) {
            // After the delay the footer springs home. After a further resetContentViewDuration
            // (200 + 100 ms by default) the content snaps back and load-more is marked for
            // disabling when the scroller finishes.
            if (force || Status.isLoadMoreStatus(status)) {
                loadMoreCallback.onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        abortScroll();
                        animateToRest();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetContentPosition();
                                pendingFooterReset = true;
                            }
                        }, resetContentViewDuration);
                        setStatus(Status.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (finishMode == LOAD_MORE_FINISH_SPRING_BACK) {
            // After the delay header, footer and content spring back to 0 together and the status
            // returns to default.
            if (force || Status.isLoadMoreStatus(status)) {
                loadMoreCallback.onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        abortScroll();
                        settleContentToRest();
                        setStatus(Status.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (finishMode == LOAD_MORE_FINISH_SPRING_BACK_THEN_RESET
                && (force || Status.isLoadMoreStatus(status))) {
            abortScroll();
            loadMoreCallback.onComplete();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingStatusReset = true;
                    settleContentToRest();
                }
            }, cancelRefreshLoadMoreDuration);
        }
    }

    /**
     * Non-forced refresh request: start only from default, finish only from a refresh-side status.
     */
    public void requestRefresh(boolean refreshing) {
        requestRefreshInternal(refreshing, false);
    }

    /**
     * @param refreshing true开始刷新，false结束刷新
     * @param force      不检查当前状态
     */
    public void requestRefreshInternal(boolean refreshing, boolean force) {
        if (!canRefresh()) {
            ScrollLogger.error(logTag, "refresh失败，可能是开关未开启或刷新头布局为空");
            return;
        }
        ScrollLogger.debug(logTag, "requestRefreshing:" + refreshing + ", mStatus:"
                + Status.getStatusName(status) + ", mRefreshHeaderMaxOffset: "
                + refreshHeaderMaxOffset);
        // onPrepare runs before the status changes, then the content springs to the refresh
        // holding position as a programmatic scroll.
        if (refreshing) {
            if (force || Status.isStatusDefault(status)) {
                refreshCallback.onPrepare();
                abortScroll();
                programmaticScroll = true;
                setStatus(Status.STATUS_REFRESHING);
                refreshCallback.onRefresh();
                animateSettle();
            }
        } else if (force || Status.isRefreshStatus(status)) {
            abortScroll();
            refreshCallback.onComplete();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    settleContentToRest();
                    setStatus(Status.STATUS_DEFAULT);
                }
            }, cancelRefreshLoadMoreDuration);
        }
    }

    /**
     * Duplicates are allowed, and each registered parent is told about intercepts once per entry.
     */
    public NestedScrollRefreshLoadMoreLayout addInterceptParent(ViewParent parent) {
        interceptParents.add(parent);
        return this;
    }

    /**
     * reset content scrollView position when overlap there.
     */
    protected void resetContentPosition() {
        // Trades the translation for a real scroll of the same size, so content that can scroll
        // keeps its items where they appear. Example: translation -120 becomes scrollBy(0, 120)
        // and translation 0.
        if (isVertical()) {
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(0);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(0);
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0;
        if (contentListener != null) {
            contentListener.OnTransContent(0);
        }
    }

    /**
     * 对于每一次DRAG操作，回调只会被触发一次
     */
    public NestedScrollRefreshLoadMoreLayout setDragListener(DragListener listener) {
        this.dragListener = listener;
        return this;
    }

    /**
     * Unlike resetContentPosition this drops the translation without scrolling, and the header and
     * footer are not moved.
     */
    public NestedScrollRefreshLoadMoreLayout resetContentView() {
        abortScroll();
        if (contentView != null) {
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                contentView.setTranslationY(0);
            } else {
                contentView.setTranslationX(0);
            }
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0;
        if (contentListener != null) {
            contentListener.OnTransContent(0);
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDragListener(DragListener listener, float threshold) {
        this.dragListener = listener;
        this.dragTriggerThreshold = threshold;
        return this;
    }

    /**
     * Only the footer translation is cleared; its alpha and the content offset stay as they are.
     */
    public NestedScrollRefreshLoadMoreLayout resetLoadMoreFooter() {
        if (loadMoreFooter != null) {
            abortScroll();
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(0);
            } else {
                loadMoreFooter.setTranslationX(0);
            }
        }
        return this;
    }

    /**
     * Only the header translation is cleared; its alpha and the content offset stay as they are.
     */
    public NestedScrollRefreshLoadMoreLayout resetRefreshHeader() {
        if (refreshHeader != null) {
            abortScroll();
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                refreshHeader.setTranslationY(0);
            } else {
                refreshHeader.setTranslationX(0);
            }
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any running animation and drops both listeners, so they must be set again if the
        // view is attached again.
        super.onDetachedFromWindow();
        abortScroll();
        refreshListener = null;
        loadMoreListener = null;
    }

    @Override
    protected void onFinishInflate() {
        // Children and the scroller must exist before any scroll input. The max pull limits are
        // then derived from the pull flags, with start pull setting endMaxOffset and end pull
        // setting startMaxOffset.
        super.onFinishInflate();
        setupChildViews();
        initOverScroller();
        int refreshHeight = ScrollUtils.getMaxPullHeight(getContext());
        int refreshWidth = ScrollUtils.getMaxPullWidth(getContext());
        topMaxOffset = enableTopPull ? refreshHeight : 0;
        bottomMaxOffset = enableBottomPull ? refreshHeight : 0;
        startMaxOffset = enableEndPull ? refreshWidth : 0;
        endMaxOffset = enableStartPull ? refreshWidth : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // LinearLayout positions the children first, and layoutChildren then moves them into the
        // header, content and footer arrangement.
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
        ScrollLogger.debug(logTag,
                "header length: " + headerLength + ", header max offset: " + refreshHeaderMaxOffset
                        + " --- footer length: " + footerLength + ", footer max offset: "
                        + loadMoreFooterMaxOffset);
    }

    /**
     * 测量childView的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After LinearLayout's pass each child is measured again against the full parent spec with
        // nothing counted as used, so the header and footer do not take space away from the
        // content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        ScrollLogger.debug(logTag, "onMeasure child count: " + childCount);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Post-fling handling is left entirely to ancestors.
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Ancestors are offered the pre-fling only when this layout did not consume it.
        return handlePreFling(velocityX, velocityY) || childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        ScrollLogger.debug(logTag,
                "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);
        handlePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        ScrollLogger.debug(logTag,
                "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = "
                        + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: " + moveDistance);
        // Ancestors get the scroll first. If none took it, the direct parent is asked not to
        // intercept, then the unconsumed delta plus any ancestor window shift drives handleScroll.
        boolean reached = childHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        parentOffsetInWindow);
        ScrollLogger.debug(logTag, "scrolled: " + reached + ", mParentOffsetInWindow: "
                + parentOffsetInWindow[0] + ", " + parentOffsetInWindow[1]);
        if (!reached) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (isVertical()) {
            handleScroll(dyUnconsumed + parentOffsetInWindow[1]);
        } else {
            handleScroll(dxUnconsumed + parentOffsetInWindow[0]);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollParentHelper.onNestedScrollAccepted(child, target, axes);
        // Only the vertical axis bit is passed on to ancestors, in both orientations.
        childHelper.startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Nested scroll is accepted only along the layout's own orientation.
        if (isVertical()) {
            return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Release logic: past the threshold, springs to the holding position and starts refresh or
        // load. An auto-load in progress is pulled back to the footer threshold only when dragged
        // beyond it. An active refresh or load stays put unless springBackWhenIdle. Anything else
        // springs back to 0.
        ScrollLogger.debug(logTag,
                "onStopNestedScroll mMoveDistance: " + moveDistance + ", Status: " + Status
                        .getStatusName(status));
        scrollParentHelper.onStopNestedScroll(target);
        // Nothing is offset, so there is nothing to animate; only the nested scroll toward
        // ancestors is stopped.
        if (moveDistance != 0) {
            overScrolling = true;
            if (isVertical()) {
                if (canRefresh() && Status.isStatusReleaseToRefresh(status)) {
                    overScroller.springBackY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(Status.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (canLoadMore() && Status.isStatusReleaseToLoadMore(status)) {
                    overScroller.springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (canLoadMore() && autoLoadMore && isStatusLoadingMoreState()) {
                    // Example: footer threshold -120 and offset -180 springs back to -120, while
                    // offset -60 stops the scroller where it is.
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        // spring back to footer max offset
                        ScrollLogger
                                .debug(logTag, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller
                                .springBackY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        // without spring back
                        ScrollLogger
                                .debug(logTag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else {
                    if (Status.isStatusRefreshing(status) || Status
                            .isStatusLoadingMore(status)) {
                        if (springBackWhenIdle) {
                            overScroller.springBackY((int) moveDistance, 0, 0);
                        }
                    } else {
                        overScroller.springBackY((int) moveDistance, 0, 0);
                    }
                }
            } else {
                if (canRefresh() && Status.isStatusReleaseToRefresh(status)) {
                    overScroller.springBackX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(Status.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (canLoadMore() && Status.isStatusReleaseToLoadMore(status)) {
                    overScroller.springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (canLoadMore() && autoLoadMore && isStatusLoadingMoreState()) {
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        // spring back to footer max offset
                        ScrollLogger
                                .debug(logTag, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller
                                .springBackX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        // without spring back
                        ScrollLogger
                                .debug(logTag, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else {
                    if (Status.isStatusRefreshing(status) || Status
                            .isStatusLoadingMore(status)) {
                        if (springBackWhenIdle) {
                            overScroller.springBackX((int) moveDistance, 0, 0);
                        }
                    } else {
                        overScroller.springBackX((int) moveDistance, 0, 0);
                    }
                }
            }
            postInvalidateOnAnimation();
        }
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no child handled the event. A down outside the first child claims the
        // gesture so that dispatchTouchEvent drives the offset manually.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int y = (int) event.getY();
            if (!isPointInFirstChild((int) event.getX(), y)) {
                ScrollLogger.debug(logTag, "touch in parent");
                touchOutsideContent = true;
            }
        }
        return touchOutsideContent;
    }

    public NestedScrollRefreshLoadMoreLayout clearInterceptParents() {
        interceptParents.clear();
        return this;
    }

    /**
     * Clears every translation and the status without scroll compensation or callbacks; alpha
     * values are left as they are.
     */
    public NestedScrollRefreshLoadMoreLayout resetAllViews() {
        abortScroll();
        setStatus(Status.STATUS_DEFAULT);
        if (isVertical()) {
            if (refreshHeader != null) {
                refreshHeader.setTranslationY(0);
            }
            if (contentView != null) {
                contentView.setTranslationY(0);
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setTranslationY(0);
            }
        } else {
            if (refreshHeader != null) {
                refreshHeader.setTranslationX(0);
            }
            if (contentView != null) {
                contentView.setTranslationX(0);
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setTranslationX(0);
            }
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0;
        if (contentListener != null) {
            contentListener.OnTransContent(0);
        }
        return this;
    }

    /**
     * Unlike animateToRest it uses overScrolling, so header or footer and content all follow the
     * spring back to 0.
     */
    public void settleContentToRest() {
        overScrolling = true;
        if (isVertical()) {
            overScroller.springBackY((int) moveDistance, 0, 0);
        } else {
            overScroller.springBackX((int) moveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * See the autoLoadMore field for what changes when this is on.
     */
    public NestedScrollRefreshLoadMoreLayout setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        return this;
    }

    public void abortTouchScroll() {
        resetTouchState();
    }

    /**
     * Updates bottomMaxOffset, the limit getDampedDistance uses for positive vertical deltas,
     * along with the flag.
     */
    public NestedScrollRefreshLoadMoreLayout setEnableBottomPull(boolean enableBottomPull) {
        bottomMaxOffset = enableBottomPull ? ScrollUtils.getMaxPullHeight(getContext()) : 0;
        this.enableBottomPull = enableBottomPull;
        return this;
    }

    public void setNeedFooterAlphaAnim(boolean needFooterAlphaAnim) {
        this.needFooterAlphaAnim = needFooterAlphaAnim;
    }

    public void setNeedForbiddenPreFling(boolean needForbiddenPreFling) {
        this.needForbiddenPreFling = needForbiddenPreFling;
    }

    public void setNeedHeaderAlphaAnim(boolean needHeaderAlphaAnim) {
        this.needHeaderAlphaAnim = needHeaderAlphaAnim;
    }

    /**
     * Plain assignment with logging; no trigger callback fires here, so callers send those
     * themselves.
     */
    protected void setStatus(int status) {
        ScrollLogger.debug(logTag,
                "setStatus from:" + Status.getStatusName(this.status) + " to:"
                        + Status.getStatusName(status));
        this.status = status;
    }

    /**
     * Needs overScroller, which exists only after onFinishInflate.
     */
    public NestedScrollRefreshLoadMoreLayout setFlingConfig(double tension, double friction) {
        overScroller.setFlingConfig(tension, friction);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setCancelRefreshLoadMoreDuration(
            long cancelRefreshLoadMoreDuration) {
        this.cancelRefreshLoadMoreDuration = cancelRefreshLoadMoreDuration;
        return this;
    }

    /**
     * Controls whether scroll and fling are forwarded to ancestors, both in the handlers and
     * through childHelper.
     */
    public NestedScrollRefreshLoadMoreLayout enableNestedScrolling(boolean enable) {
        this.nestedScrollEnabled = enable;
        childHelper.setNestedScrollingEnabled(enable);
        return this;
    }

    /**
     * Sets all three divisor parameters of getDampedDistance at once.
     */
    public NestedScrollRefreshLoadMoreLayout setDampingParams(float base, float exponent,
            float coefficient) {
        this.dampingBase = base;
        this.dampingPowerExponent = exponent;
        this.dampingCoefficient = coefficient;
        return this;
    }

    public boolean isAutoLoadMore() {
        return autoLoadMore;
    }

    public NestedScrollRefreshLoadMoreLayout setDampingExponentBase(float dampingExponentBase) {
        this.dampingExponentBase = dampingExponentBase;
        return this;
    }

    public boolean isEnableBottomPull() {
        return enableBottomPull;
    }

    public NestedScrollRefreshLoadMoreLayout setDampingCoefficient(float dampingCoefficient) {
        this.dampingCoefficient = dampingCoefficient;
        return this;
    }

    public boolean isNestedScrollingAllowed() {
        return nestedScrollEnabled;
    }

    public NestedScrollRefreshLoadMoreLayout setDampingPowerExponent(float dampingPowerExponent) {
        this.dampingPowerExponent = dampingPowerExponent;
        return this;
    }

    /**
     * Integer status codes whose sign encodes the side: negative values belong to refresh,
     * positive values to load-more, and 0 is default. The range checks rely on this ordering.
     */
    public static final class Status {

        public static final int STATUS_REFRESH_RETURNING = -4;// 释放刷新后返回中
        public static final int STATUS_REFRESHING = -3;// 正在刷新
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public static final int STATUS_LOADING_MORE = 3;// 正在加载更多
        public static final int STATUS_LOAD_MORE_RETURNING = 4;// 释放加载后返回中

        /**
         * Readable names for logs and getCurrentStatus; unknown codes map to an illegal marker.
         */
        public static String getStatusName(int status) {
            switch (status) {
                case STATUS_REFRESH_RETURNING:
                    return "status_refresh_returning";
                case STATUS_REFRESHING:
                    return "status_refreshing";
                case STATUS_RELEASE_TO_REFRESH:
                    return "status_release_to_refresh";
                case STATUS_SWIPING_TO_REFRESH:
                    return "status_swiping_to_refresh";
                case STATUS_DEFAULT:
                    return "status_default";
                case STATUS_SWIPING_TO_LOAD_MORE:
                    return "status_swiping_to_load_more";
                case STATUS_RELEASE_TO_LOAD_MORE:
                    return "status_release_to_load_more";
                case STATUS_LOADING_MORE:
                    return "status_loading_more";
                case STATUS_LOAD_MORE_RETURNING:
                    return "status_load_more_returning";
                default:
                    return "status_illegal!";
            }
        }

        /**
         * True for every positive code: swiping, release, loading and returning.
         */
        public static boolean isLoadMoreStatus(int status) {
            return status > 0;
        }

        public static boolean isStatusLoadingMore(int status) {
            return status == STATUS_LOADING_MORE;
        }

        /**
         * True for every negative code, including refreshing and returning.
         */
        public static boolean isRefreshStatus(int status) {
            return status < 0;
        }

        public static boolean isStatusRefreshing(int status) {
            return status == STATUS_REFRESHING;
        }

        public static boolean isStatusReleaseToLoadMore(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        public static boolean isStatusReleaseToRefresh(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        public static boolean isStatusDefault(int status) {
            return status == STATUS_DEFAULT;
        }

        public static boolean isStatusSwipingToLoadMore(int status) {
            return status == STATUS_SWIPING_TO_LOAD_MORE;
        }

        public static boolean isStatusSwipingToRefresh(int status) {
            return status == STATUS_SWIPING_TO_REFRESH;
        }
    }

    /**
     * Marks the parameter of setDragTriggerMode. It has source retention only, so it does not
     * limit the accepted values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface TriggerParam {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ScrollDirectionParam {
    }
}

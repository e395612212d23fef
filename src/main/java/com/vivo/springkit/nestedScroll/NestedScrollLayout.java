package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.IVivoHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.math.SpringMath;
import com.vivo.handoff.core.scroll.NestedScrollListener;
import com.vivo.handoff.core.scroll.ScrollUtils;
import com.vivo.handoff.core.snap.FlingSnapHelper;
import com.vivo.handoff.core.spring.SpringDefaults;
import com.vivo.handoff.core.spring.SpringOverScroller;
import com.vivo.handoff.core.util.ScrollConfig;
import com.vivo.handoff.core.util.ScrollLogger;
import com.vivo.springkit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    protected final String TAG = "NestedScrollLayout";
    public static final float DEFAULT_DISPLACEMENT     = 100;
    public static final float DEFAULT_SPRING_TENSION   = 250;
    public static final float DEFAULT_SPRING_FRICTION  = 30;
    /**
     * Multiplies each damped drag step in applyOverDrag, so its sign sets the drag direction. With
     * the default -1, an unconsumed scroll of -10 at rest becomes a translation of +10, shifting
     * the content down or right.
     */
    private float mScrollFactor = -1;
    /**
     * True while the spring animation sets the translation, either after a fling hit an edge or
     * after a release. It is set in startFlingOverScroll and onStopNestedScroll and cleared in
     * computeScroll once the scroller finishes.
     */
    protected boolean mOverScrolling = false;
    /**
     * Set to true when a drag starts translating in applyOverDrag and back to false in
     * onStopNestedScroll. Both happen only while dynamic disallow-intercept is enabled.
     */
    protected boolean mScrollingStarted = false;
    /**
     * Current translation of the content view on the layout axis, in pixels. A positive value
     * shifts the content down or right, and 0 means at rest.
     */
    protected float mMoveDistance;
    /**
     * Per-edge switches that feed the max distances and gate translateContent. A disabled edge
     * gets a max distance of 0, so applyOverDrag does nothing toward it.
     */
    protected boolean mTopOverScrollEnable = true;
    protected boolean mBottomOverScrollEnable = true;
    protected boolean mLeftOverScrollEnable = true;
    protected boolean mRightOverScrollEnable = true;
    /**
     * Largest translation allowed toward each edge, recomputed by updateMaxDistances and by the
     * per-edge setters. translateContent rejects any distance larger than the bigger of the two
     * values on the current axis.
     */
    private int mTopMaxDistance;
    private int mLeftMaxDistance;
    private int mRightMaxDistance;
    private int mBottomMaxDistance;
    private float mDownX = 0;
    private float mDownY = 0;
    /**
     * Becomes true on the third MOVE of a gesture. From then on the parent-intercept decision made
     * on the first three moves is left unchanged until the next DOWN.
     */
    private boolean mDoReuest = false;
    private int mMoveCount = 0;
    /**
     * When false, dispatchTouchEvent returns true for every event without dispatching it, so no
     * child sees any touch.
     */
    private boolean mTouchEnable = true;
    /**
     * Enables the per-move request that the direct parent and mDisallowParents stop intercepting
     * when the gesture runs along this layout's axis.
     */
    private boolean mDisallowIntercept = false;
    /**
     * Enables the intercept release and request in onStopNestedScroll and applyOverDrag, which are
     * made while a drag is translating the content.
     */
    protected boolean mDynamicDisallowInterceptEnable = true;
    /**
     * Extra ancestors that receive the same disallow-intercept requests as the direct parent.
     * Entries are not de-duplicated, and null entries are skipped when requests are sent.
     */
    private final List<ViewParent> mDisallowParents = new ArrayList<>();
    protected View mPendingView;

    /**
     * True from ACTION_DOWN until a MOVE along the axis during an animation aborts it. This lets
     * endTouchFling run at most once per gesture.
     */
    private boolean mTouchActive = false;

    /**
     * Scales spring-back start velocities. It is applied after the velocity is truncated to int,
     * and the product is truncated again.
     */
    private float mVelocityMultiplier = 1.0f;

    private NestedScrollListener mNestedListener;
    /**
     * Damping terms for applyOverDrag, where coefficient = zoom * ratio^pow + fix * (1 +
     * ratio)^factorPow. With the defaults at rest, ratio is 0 and the coefficient is 1, so the
     * first drag step is undamped.
     */
    private float mDampCoeffZoom = 2.5f;
    private float mDampCoeffPow = 1.f;
    private float mDampCoeffFix = 1.f;
    private float mDampCoeffFactorPow = 1.2f;

    //轴向方向上监听滚动的子元素
    private int mScrollChildIndex = -1;
    /**
     * Child whose translation is changed. It is chosen by initScrollChild and is also the view
     * that ScrollUtils checks for edge reachability.
     */
    private View mContentView;

    /**
     * Records the accepted nested-scroll axes for this layout acting as a parent.
     */
    protected final NestedScrollingParentHelper mNestedScrollParentHelper;

    protected final int[] mOffsetInWindow;
    /**
     * Lets this layout act as a nested-scrolling child, offering its scroll and fling events to
     * its own ancestors. Its enabled flag follows mNestedChildEnable.
     */
    private final NestedScrollingChildHelper mNestedScrollChildHelper;

    /**
     * Mirrors the child helper's enabled flag. It also gates forwarding of forward pre-scroll
     * during a touch in handleNestedPreScroll.
     */
    private boolean mNestedChildEnable;
    /**
     * Selects the ViewPager-style spring paths and velocity source. It is set by setIsViewPager or
     * automatically when initScrollChild finds a ViewPager2.
     */
    private boolean mIsViewPager = false;

    protected SpringOverScroller mOverScroller;

    /**
     * Scroller positions from the previous computeScroll frame. startFling resets them to 0, so
     * the first frame's offset is measured from the fling origin.
     */
    private int mLastScrollY;
    private int mLastScrollX;

    private boolean mEnableOverDrag = true;
    private IVivoHelper mVivoHelper;

    private float mMoveDeltaX = 0;
    private float mMoveDeltaY = 0;

    /**
     * Held weakly, so once the helper is collected hasFlingSnapHelper returns false and the plain
     * spring paths are used.
     */
    private WeakReference<FlingSnapHelper> mFlingSnapHelperRef;

    private float mSpringFriction = 30.0f;
    private float mSpringTension = 250.0f;
    /**
     * A value of -1 (or any value of 0 or less) means the threshold is not pushed to the scroller.
     * Positive values are applied each time a snap or ViewPager spring-back starts.
     */
    private int mDisplacementThreshold = -1;
    private int mVelocityThreshold = -1;

    /**
     * User caps on over-drag. A value of 0 or less falls back to screen size. They map crosswise
     * onto edges: pull-down caps the top, pull-up the bottom, pull-left the right, and pull-right
     * the left.
     */
    private int mUserMaxPullUpDistance;
    private int mUserMaxPullDownDistance;
    private int mUserMaxPullLeftDistance;
    private int mUserMaxPullRightDistance;

    /**
     * Multiplies the FlingSnapHelper's current velocity when doSpringBack starts a rebound. The
     * constructor seeds it from ScrollConfig, with a SpringDefaults fallback.
     */
    private float mEdgeReboundVelocityFactor;

    /**
     * When enabled, a DOWN that misses the first child makes this layout claim the gesture and
     * translate the content directly with the finger.
     */
    private boolean mAllowedListenOutOfChild = false;
    boolean mOutOfChildTouch = false;
    /**
     * Scratch arrays passed to the child helper. They receive how far ancestors moved this view
     * and how much pre-scroll they consumed.
     */
    protected int[] mParentOffsetInWindow = new int[2];

    protected int[] mConsumedInWindow = new int[2];
    /**
     * True from the first MOVE after DOWN until UP or CANCEL. handleNestedPreScroll forwards
     * forward-direction pre-scroll to ancestors only while it is set.
     */
    private boolean mNestedMovTouch = false;

    /**
     * Content child's inset within this layout, filled in onLayout and exposed through the
     * getChildXxxPadding getters.
     */
    private int mChildLeftPadding = 0;
    private int mChildRightPadding = 0;
    private int mChildTopPadding = 0;
    private int mChildBottomPadding = 0;

    /**
     * Last single-callback dx or dy reported by the RecyclerView content, reset on each DOWN.
     * computeScroll subtracts it from the scroller's frame offset when a fling first reaches an
     * edge.
     */
    private int mScrollOffsetX = 0;
    private int mScrollOffsetY = 0;

    /**
     * When true, a cross-axis MOVE during a spring animation is swallowed in dispatchTouchEvent
     * instead of reaching the children.
     */
    private boolean mConsumeMoveEvent = true;
    /**
     * In ViewPager mode, when true, computeScroll aborts the animation on a frame where the
     * content can still scroll both ways on the axis.
     */
    private boolean misViewPagerStateChange = false;

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute setters run before the helpers exist. That is why setNestedChildEnable null-checks
     * its helper and the last line reapplies the attribute value once the helper is built.
     */
    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOffsetInWindow = new int[2];
        // Key looked up in ScrollConfig, with the SpringDefaults constant used when no value is
        // configured.
        mEdgeReboundVelocityFactor = ScrollConfig.getFloat("test_scroll_config_edge_rebound_factor", SpringDefaults.DEFAULT_NESTED_LAYOUT_REBOUND);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            int n = attributes.getIndexCount();
            for (int i=0; i<n; ++i) {
                int attr = attributes.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowIntercept(attributes.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(attributes.getBoolean(attr, true));
                }else if (attr == R.styleable.NestedScrollLayout_nested_scrolling_enable) {
                    setNestedChildEnable(attributes.getBoolean(attr, false));
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if an attribute read throws.
            attributes.recycle();
        }
        mNestedScrollParentHelper = new NestedScrollingParentHelper(this);
        mNestedScrollChildHelper = new NestedScrollingChildHelper(this);
        // Turns on this view's own nested-scrolling flag. The child helper created above keeps a
        // separate flag, set on the next line.
        setNestedScrollingEnabled(true);
        mNestedScrollChildHelper.setNestedScrollingEnabled(mNestedChildEnable);
    }

    /**
     * Sends the same request to each extra registered ancestor, skipping null entries. It
     * complements the direct-parent call at each call site.
     */
    private void requestDisallowParentsIntercept(boolean disallow) {
        for (ViewParent parent : mDisallowParents) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    /**
     * The list allows duplicates, so a parent added twice receives each request twice, and one
     * removeDisallowParent call removes only one entry.
     */
    public void addDisallowParent(ViewParent parent) {
        mDisallowParents.add(parent);
    }

    public void removeDisallowParent(ViewParent parent) {
        mDisallowParents.remove(parent);
    }

    public void clearDisallowParents() {
        mDisallowParents.clear();
    }

    public void setDampCoeffs(float coeffZoom, float coeffPow, float coeffFix) {
        mDampCoeffZoom = coeffZoom;
        mDampCoeffPow = coeffPow;
        mDampCoeffFix = coeffFix;
    }

    public void setDampCoeffZoom(float coeffZoom) {
        mDampCoeffZoom = coeffZoom;
    }

    public void setDampCoeffPow(float coeffPow) {
        mDampCoeffPow = coeffPow;
    }

    public void setDampCoeffFix(float coeffFix) {
        mDampCoeffFix = coeffFix;
    }

    public void setDampCoeffFactorPow(float coeffFactorPow) {
        mDampCoeffFactorPow = coeffFactorPow;
    }

    /**
     * Pushes tension and friction to the scroller only in ViewPager mode and only once the
     * scroller exists. Otherwise onFinishInflate applies the stored values when it runs.
     */
    private void updateViewPagerSpring() {
        if (mIsViewPager) {
            if (mOverScroller != null) {
                mOverScroller.setSpringConfig(mSpringTension, mSpringFriction);
            }
        }
    }

    /**
     * Stored only; the value reaches the scroller when the next snap or ViewPager spring-back
     * starts, and onStartNestedScroll resets the scroller's own threshold.
     */
    public void setDisplacementThreshold(int displacementThreshold) {
        mDisplacementThreshold = displacementThreshold;
    }

    public void setVelocityThreshold(int velocityThreshold) {
        mVelocityThreshold = velocityThreshold;

    }

    /**
     * Dereferences mOverScroller, so it must be called after onFinishInflate has created the
     * scroller.
     */
    public void setSpringDisplacement(double startMinDisplacement, double startMaxDisplacement) {
        mOverScroller.setSpringDisplacement(startMinDisplacement, startMaxDisplacement);
    }

    public void setSpringVelocityLimit(double startVelocity, double velocityUnit) {
        mOverScroller.setSpringVelocityLimit(startVelocity, velocityUnit);

    }
    /**
     * Only the larger magnitude is kept, as a velocity limit with unit 1. For example, min -3000
     * and max 2000 give a limit of 3000.
     */
    public void setSpringVelocityRange(double minVelocity, double maxVelocity) {
        mOverScroller.setSpringVelocityLimit(Math.max(Math.abs(minVelocity), Math.abs(maxVelocity)), 1);
    }

    public void setSpringStiffness(float springStiffness) {
        // Stiffness is converted to the tension scale that SpringMath uses, then pushed to the
        // scroller if in ViewPager mode.
        mSpringTension = (float) SpringMath.stiffnessToTension(springStiffness);
        updateViewPagerSpring();
    }

    public void setSpringFriction(float springFriction) {
        mSpringFriction = springFriction;
        updateViewPagerSpring();
    }

    public float getSpringTension() {
        return mSpringTension;
    }

    /**
     * Friction is derived from the tension at call time, so set stiffness or tension first. A
     * later tension change does not recompute this friction.
     */
    public void setSpringDampingRatio(float damping) {
        mSpringFriction = (float) SpringMath.dampingRatioToFriction(damping, mSpringTension);
        updateViewPagerSpring();
    }

    public void setSpringTension(float springTension) {
        mSpringTension = springTension;
        updateViewPagerSpring();
    }

    public float getSpringFriction() {
        return mSpringFriction;
    }

     public void setEdgeReboundVelocityFactor(float edgeReboundVelocityFactor) {
        mEdgeReboundVelocityFactor = edgeReboundVelocityFactor;
     }

    public float getEdgeReboundVelocityFactor() {
        return mEdgeReboundVelocityFactor;
    }

    /**
     * When false, onNestedScroll skips applyOverDrag, so dragging no longer translates the
     * content. Fling overscroll and release spring-back are not affected.
     */
    public void setEnableOverDrag(boolean enable) {
        mEnableOverDrag = enable;
    }

    /**
     * The helper is null while the constructor parses attributes, hence the check. The constructor
     * re-applies mNestedChildEnable once the helper exists.
     */
    public void setNestedChildEnable(boolean enabled) {
        ScrollLogger.debug("NestedScrollLayout", "setNestedChildEnable: " +enabled);
        mNestedChildEnable = enabled;
        if (mNestedScrollChildHelper != null) {
            mNestedScrollChildHelper.setNestedScrollingEnabled(enabled);
        }
    }

    public boolean isOverDragEnabled() {
        return mEnableOverDrag;
    }

    /**
     * initScrollChild may also set this to true when it finds a ViewPager2, and nothing in this
     * class sets it back to false.
     */
    public void setIsViewPager(boolean isViewPager) {
        mIsViewPager = isViewPager;
    }

    public boolean isNestedChildEnable() {
        return mNestedChildEnable;
    }

    public SpringOverScroller getOverScroller() {
        return mOverScroller;
    }

    /**
     * For each edge it uses the user cap if it is positive, otherwise the screen extent, and 0 if
     * the edge is disabled. For example, with no pull-down cap, top enabled and a 2400 px screen,
     * mTopMaxDistance becomes 2400.
     */
    private void updateMaxDistances() {
        int screenHeight = ScrollUtils.getScreenHeight(getContext());
        int screenWidth = ScrollUtils.getScreenWidth(getContext());
        if (mUserMaxPullDownDistance > 0) {
            mTopMaxDistance = mTopOverScrollEnable ? mUserMaxPullDownDistance : 0;
        } else {
            mTopMaxDistance = mTopOverScrollEnable ? screenHeight : 0;
        }
        if (mUserMaxPullUpDistance > 0) {
            mBottomMaxDistance = mBottomOverScrollEnable ? mUserMaxPullUpDistance : 0;
        } else {
            mBottomMaxDistance = mBottomOverScrollEnable ? screenHeight : 0;
        }
        if (mUserMaxPullLeftDistance > 0) {
            mRightMaxDistance = mRightOverScrollEnable ? mUserMaxPullLeftDistance : 0;
        } else {
            mRightMaxDistance = mRightOverScrollEnable ? screenWidth : 0;
        }
        if (mUserMaxPullRightDistance > 0) {
            mLeftMaxDistance = mLeftOverScrollEnable ? mUserMaxPullRightDistance : 0;
        } else {
            mLeftMaxDistance = mLeftOverScrollEnable ? screenWidth : 0;
        }
    }

    /**
     * Decides whether this layout consumes a child's pre-fling. At rest, a fling toward a disabled
     * edge returns false without starting the scroller. During a spring, or when the fling would
     * push content further into its displacement side, it returns true so the child does not
     * fling. Otherwise it starts the shadow fling and lets the child fling too.
     */
    private boolean handlePreFling(float velocityX, float velocityY) {
        ScrollLogger.debug("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX
                + ", velocityY = " + velocityY
                + ", moveDistance = " + mMoveDistance);
        if (mMoveDistance == 0) {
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
        }

        if (mOverScrolling) {
            ScrollLogger.debug("NestedScrollLayout", "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            // A positive velocity with positive displacement means flinging content up while it is
            // pulled down. The release spring in onStopNestedScroll handles that case, so the
            // fling is swallowed.
            if (velocityY > 0 && mMoveDistance > 0 || velocityY < 0 && mMoveDistance < 0) {
                ScrollLogger.debug("NestedScrollLayout", "PreFling forbidden!");
                return true;
            }
        } else {
            if (velocityX > 0 && mMoveDistance > 0 || velocityX < 0 && mMoveDistance < 0) {
                ScrollLogger.debug("NestedScrollLayout", "PreFling forbidden!");
                return true;
            }
        }

        startFling(velocityX, velocityY);
        return false;
    }

    /**
     * 在overscroll中改变布局
     * @param distance
     */
    private void translateContent(float distance) {
        ScrollLogger.verbose("NestedScrollLayout", "transContent : distance = " + distance);
        if ((!mLeftOverScrollEnable || !mTopOverScrollEnable) && distance > 0) {
            return;
        }
        if ((!mRightOverScrollEnable || !mBottomOverScrollEnable) && distance < 0) {
            return;
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Bounded by the larger of the two axis caps, not by the cap of the side being pulled.
            if (Math.abs(distance) > Math.max(mTopMaxDistance, mBottomMaxDistance)) {
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(mRightMaxDistance, mLeftMaxDistance)) {
                return;
            }
        }

        mMoveDistance = distance;
        if (mContentView != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
                mContentView.setTranslationX(mMoveDistance);
            }
            if (null != mNestedListener) {
                mNestedListener.OnTransContent(mMoveDistance);
            }
        }
    }

    /**
     * Only stops a running animation. computeScroll then sees a finished scroller and clears
     * mOverScrolling on its next frame.
     */
    private void abortAnimation() {
        if (mOverScroller != null && !(mOverScroller.isFinished())) {
            ScrollLogger.debug("NestedScrollLayout", "abortAnimation");
            mOverScroller.abortAnimation();
        }
    }

    private NestedScrollLayout getSelf(){
        return this;
    }

    /**
     * Applies any positive thresholds before starting, then springs from 0 using the shadow
     * fling's current velocity rather than the passed values. For example, velocity 1234 with
     * multiplier 1.5 gives 1851 (int), started as -1851.
     */
    private void doFlingSnapHelperSpringBack(int direction, float velocityY) {
        ScrollLogger.debug("NestedScrollLayout", "doFlingSnapHelperSpringBack orientation=" + direction + " , offset = " + velocityY);
        if (mDisplacementThreshold > 0) {
            mOverScroller.setDisplacementThreshold(mDisplacementThreshold);
        }
        if (mVelocityThreshold > 0) {
            mOverScroller.setVelocityThreshold(mVelocityThreshold);
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            int velocity = (int) mOverScroller.getCurrVelocityY();
            velocity *= mVelocityMultiplier;
            ScrollLogger.debug("NestedScrollLayout", "doFlingSnapHelperSpringBack velocityY=" + velocity);
            mOverScroller.flingSnapSpringBackY(0, 0, -velocity);
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int velocity = (int) mOverScroller.getCurrVelocityX();
            velocity *= mVelocityMultiplier;
            ScrollLogger.debug("NestedScrollLayout", "doFlingSnapHelperSpringBack velocityX=" + velocity);
            mOverScroller.flingSnapSpringBackX(0, 0, -velocity);
        }
        postInvalidateOnAnimation();
    }

    /**
     * The start velocity comes from the scroller's own velocity, replaced by the ViewPager
     * helper's interpolated velocity in ViewPager mode, then replaced by the live
     * FlingSnapHelper's velocity times the rebound factor; the last source that applies wins. For
     * example, helper velocity 4000.7 gives 4000, and with factor 0.5 the spring starts at -2000.
     */
    private void doSpringBack(int orientation, float velocityDistance) {
        ScrollLogger.debug("NestedScrollLayout", "doSpringBack orientation=" + orientation + " , offset = " + velocityDistance);
        if (getOrientation() == LinearLayout.VERTICAL) {
            int velocity = (int) mOverScroller.getCurrVelocityY();
            if (mIsViewPager) {
                if (mVivoHelper != null) {
                    velocity = (int) mVivoHelper.getVPInterpolatorVel();
                    ScrollLogger.debug("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
                }
            }
            if (hasFlingSnapHelper()) {
                velocity = (int) ((int) mFlingSnapHelperRef.get().getCurrentVelocity() * mEdgeReboundVelocityFactor);
                ScrollLogger.debug("FlingSnapHelper", "doSpringBack velocity=" + velocity);
            }
            velocity *= mVelocityMultiplier;
            ScrollLogger.debug("NestedScrollLayout", "doSpringBack velocityY=" + velocity);
            if (mIsViewPager) {
                // In ViewPager mode the thresholds are applied after the spring has started,
                // unlike the snap path, which sets them first.
                mOverScroller.viewPagerSpringBackY(0, 0, -velocity);
                if (mDisplacementThreshold > 0) {
                    mOverScroller.setDisplacementThreshold(mDisplacementThreshold);
                }
                if (mVelocityThreshold > 0) {
                    mOverScroller.setVelocityThreshold(mVelocityThreshold);
                }
            } else {
                if (hasFlingSnapHelper()) {
                    mOverScroller.flingSnapSpringBackY(0, 0, -velocity);
                } else {
                    // The plain spring starts from the negated offset, matching the translation
                    // startFlingOverScroll just applied. Vertical codes 0 and 1 (and horizontal 2
                    // and 3 below) both take this path, and any other code starts nothing.
                    if (orientation == 0) {
                        mOverScroller.overScrollSpringBackY((int) (-velocityDistance), 0, -velocity);
                    } else if (orientation == 1) {
                        mOverScroller.overScrollSpringBackY((int) (-velocityDistance), 0, -velocity);
                    }
                }

            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int velocity = (int) mOverScroller.getCurrVelocityX();
            if (mIsViewPager) {
                if (mVivoHelper != null) {
                    velocity = (int) mVivoHelper.getVPInterpolatorVel();
                    ScrollLogger.debug("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
                }
            }

            if (hasFlingSnapHelper()) {
                velocity = (int) ((int) mFlingSnapHelperRef.get().getCurrentVelocity() * mEdgeReboundVelocityFactor);
                ScrollLogger.debug("FlingSnapHelper", "doSpringBack velocity=" + velocity);
            }
            velocity *= mVelocityMultiplier;
            ScrollLogger.debug("NestedScrollLayout", "doSpringBack velocityX=" + velocity);
            if (mIsViewPager) {
                mOverScroller.viewPagerSpringBackX(0, 0, -velocity);

                if (mDisplacementThreshold > 0) {
                    mOverScroller.setDisplacementThreshold(mDisplacementThreshold);
                }
                if (mVelocityThreshold > 0) {
                    mOverScroller.setVelocityThreshold(mVelocityThreshold);
                }
            } else {
                if (hasFlingSnapHelper()) {
                    mOverScroller.flingSnapSpringBackX(0, 0, -velocity);
                } else {
                    if (orientation == 2) {
                        mOverScroller.overScrollSpringBackX((int) (-velocityDistance), 0, -velocity);
                    } else if (orientation == 3) {
                        mOverScroller.overScrollSpringBackX((int) (-velocityDistance), 0, -velocity);
                    }
                }
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Tests only the first child. The vertical bounds are shifted by this layout's scrollY, while
     * the horizontal bounds are not. With no children it returns false.
     */
    private boolean isTouchInChild(int x, int y) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int scrollY = getScrollY();
            View card = getChildAt(0);
            if (y >= card.getTop() - scrollY && y < card.getBottom() - scrollY
                    && x >= card.getLeft() && x < card.getRight()) {
                //在滚动view内touch事件不处理
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the content child only while the index is still -1. The first RecyclerView or
     * NestedScrollView wins, otherwise a ViewPager2 found by reflection. A non-matching child sets
     * the index to 0 as a fallback while the loop keeps searching. Later calls reuse the stored
     * index.
     */
    private void initScrollChild() {
        if (mScrollChildIndex == -1) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ScrollLogger.debug("NestedScrollLayout", i + " = " + child.getClass());
                if ((child instanceof RecyclerView) || (child instanceof NestedScrollView)) {
                    mScrollChildIndex = i;
                    break;
                }
                try {
                    // Looked up by name so the layout works without ViewPager2 on the classpath.
                    // ClassNotFoundException just skips this check.
                    Class<?> aClass = Class.forName("androidx.viewpager2.widget.ViewPager2");
                    boolean instance = aClass.isInstance(child);
                    if (instance) {
                        mIsViewPager = true;
                        mScrollChildIndex = i;
                        break;
                    }
                } catch (ClassNotFoundException e) {
                }
                mScrollChildIndex = 0;
            }
        }
        ScrollLogger.debug("NestedScrollLayout", "Is ViewPager?= " + mIsViewPager);
        // getChildAt returns null for -1, which is left when there are no children, so an empty
        // layout ends in the exception below.
        mContentView = getChildAt(mScrollChildIndex);
        if (mContentView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        if (mContentView instanceof RecyclerView) {
            ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (getOrientation() == LinearLayout.VERTICAL) {
                        mScrollOffsetY = dy;
                    } else {
                        mScrollOffsetX = dx;
                    }
                    ScrollLogger.verbose("NestedScrollLayout", "ContentLayout onScrolled: " + mScrollOffsetX + ", " + mScrollOffsetY);

                }
            });
        }
    }

    /**
     * Needs both a chosen child and a listener, so it is called from onFinishInflate and from
     * setNestedListener, whichever comes later. setOnScrollChangeListener replaces any listener
     * set on that view before.
     */
    private void attachScrollListener() {
        if (mScrollChildIndex >= 0 && mNestedListener != null) {
            View scrollChild = getChildAt(mScrollChildIndex);
            if (scrollChild != null) {
                if (mIsViewPager) {
                    // In ViewPager mode the ViewPager2's first inner child is the view watched for
                    // scroll changes.
                    scrollChild = ((ViewGroup) scrollChild).getChildAt(0);
                }
                scrollChild.setOnScrollChangeListener(new OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (mNestedListener != null) {
                            mNestedListener.OnScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ScrollLogger.debug("NestedScrollLayout", "onFinishInflate");
        initScrollChild();
        initOverScroller();

        if (mIsViewPager) {
            mOverScroller.setSpringConfig(mSpringTension, mSpringFriction);
        }
        updateMaxDistances();
        attachScrollListener();
    }

    /**
     * Creates the scroller only once, so the repeated onFinishInflate calls from onViewAdded keep
     * the same instance and any spring settings already applied to it.
     */
    private void initOverScroller() {
        if (mOverScroller != null) {
            return;
        }
        mOverScroller = new SpringOverScroller(getContext());
        mOverScroller.setOverScrollDampingEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childcount = getChildCount();
        for (int i = 0; i < childcount; i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int left = getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();

        ScrollLogger.debug("NestedScrollLayout", "onLayout parent (" + left + ", " + top + ", " + right + ", " + bottom + ")");

        mChildLeftPadding = mContentView.getLeft() + mContentView.getPaddingLeft();
        mChildTopPadding = mContentView.getTop() + mContentView.getPaddingTop();
        mChildRightPadding = right - mContentView.getRight() + mContentView.getPaddingRight();
        mChildBottomPadding = bottom - mContentView.getBottom() + mContentView.getPaddingBottom();

        ScrollLogger.debug("NestedScrollLayout", "mChildPadding: (" + mChildLeftPadding
                + ", " + mChildTopPadding
                + ", " + mChildRightPadding
                + ", " + mChildBottomPadding
                + ")");
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ScrollLogger.debug("NestedScrollLayout", "onViewAdded");
        onFinishInflate();
    }

    @Override
    public void computeScroll() {

        boolean isFinish = mOverScroller == null || mOverScroller.isFinished() || !mOverScroller.computeScrollOffset();

        if (isFinish) {
            ScrollLogger.debug("NestedScrollLayout", "isFinish=" + isFinish);
        }
        if (!isFinish) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                int currentY = mOverScroller.getCurrY();
                // Per-frame movement of the shadow fling. A negative value means moving toward the
                // top (or left), where the content may have run out of room.
                int offsetY = currentY - mLastScrollY;
                mLastScrollY = currentY;
                if (hasFlingSnapHelper() && mFlingSnapHelperRef.get().isReboundEnabled()) {
                    ScrollLogger.debug("NestedScrollLayout", "computeScroll: flingSnapHelper rebound Y: " + currentY
                            + ", " + mFlingSnapHelperRef.get().getReboundDistance());
                    // With a snap helper whose rebound is enabled, forced overscroll can start the
                    // rebound even when the content could still scroll. Direction codes 2 and 3
                    // lead to the snap spring path.
                    if (!mOverScrolling && offsetY < 0 && mMoveDistance >= 0
                            && (mFlingSnapHelperRef.get().isForceOverScroll() || !ScrollUtils.canScrollUp(mContentView))) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_DOWN overScroll");
                        startFlingOverScroll(2, offsetY - mScrollOffsetY);
                    } else if (!mOverScrolling && offsetY > 0 && mMoveDistance <= 0
                            && (mFlingSnapHelperRef.get().isForceOverScroll() || !ScrollUtils.canScrollDown(mContentView))) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_UP overScroll");
                        startFlingOverScroll(3, offsetY - mScrollOffsetY);
                    } else if (mOverScrolling) {
                        onSpringScroll(currentY);
                    }
                } else {
                    // For example, the scroller moving from 300 to 260 gives offsetY -40; with the
                    // last RecyclerView dy of -25, startFlingOverScroll(0, -15) shifts the content
                    // down 15 px and springs it back.
                    if (!mOverScrolling && offsetY < 0 && mMoveDistance >= 0 && !ScrollUtils.canScrollUp(mContentView)) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_DOWN overScroll");
                        startFlingOverScroll(0, offsetY - mScrollOffsetY);
                    } else if (!mOverScrolling && offsetY > 0 && mMoveDistance <= 0 && !ScrollUtils.canScrollDown(mContentView)) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_UP overScroll");
                        startFlingOverScroll(1, offsetY - mScrollOffsetY);
                    } else if (mOverScrolling) {
                        onSpringScroll(currentY);
                    }
                }

            } else {
                int currentX = mOverScroller.getCurrX();
                int offsetX = currentX - mLastScrollX;
                mLastScrollX = currentX;
                if (hasFlingSnapHelper() && mFlingSnapHelperRef.get().isReboundEnabled()) {
                    ScrollLogger.debug("NestedScrollLayout", "computeScroll: flingSnapHelper rebound: " + currentX + ", "
                            + mFlingSnapHelperRef.get().getReboundDistance());

                    if (!mOverScrolling && offsetX < 0 && mMoveDistance >= 0
                            && (mFlingSnapHelperRef.get().isForceOverScroll() || !ScrollUtils.canScrollLeft(mContentView))) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_RIGHT overScroll");
                        startFlingOverScroll(2, offsetX - mScrollOffsetX);
                    } else if (!mOverScrolling && offsetX > 0 && mMoveDistance <= 0
                            && (mFlingSnapHelperRef.get().isForceOverScroll() || !ScrollUtils.canScrollRight(mContentView))) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_LEFT overScroll");
                        startFlingOverScroll(3, offsetX - mScrollOffsetX);
                    } else if (mOverScrolling) {
                        onSpringScroll(currentX);
                    }
                } else {
                    if (!mOverScrolling && offsetX < 0 && mMoveDistance >= 0 && !ScrollUtils.canScrollLeft(mContentView)) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_RIGHT overScroll");
                        startFlingOverScroll(2, offsetX - mScrollOffsetX);
                    } else if (!mOverScrolling && offsetX > 0 && mMoveDistance <= 0 && !ScrollUtils.canScrollRight(mContentView)) {
                        ScrollLogger.debug("NestedScrollLayout", "ORIENTATION_LEFT overScroll");
                        startFlingOverScroll(3, offsetX - mScrollOffsetX);
                    } else if (mOverScrolling) {
                        onSpringScroll(currentX);
                    }
                }

            }
            // In ViewPager mode, after a page-state change, a frame where the content can still
            // scroll both ways aborts the animation instead of scheduling another frame.
            boolean invalidate = true;
            if (mIsViewPager && misViewPagerStateChange) {
                if (getOrientation() == HORIZONTAL) {
                    if (ScrollUtils.canScrollLeft(mContentView) && ScrollUtils.canScrollRight(mContentView)) {
                        invalidate = false;
                        ScrollLogger.debug("NestedScrollLayout", "HORIZONTAL - invalidate false");
                    }
                } else {
                    if (ScrollUtils.canScrollUp(mContentView) && ScrollUtils.canScrollDown(mContentView)) {
                        invalidate = false;
                        ScrollLogger.debug("NestedScrollLayout", "VERTICAL - invalidate false");
                    }
                }
            }
            if (invalidate) {
                postInvalidateOnAnimation();
            } else {
                abortAnimation();
            }

        } else {
            // The end callback fires only if a spring was running. The translation is left
            // wherever the last spring frame put it.
            if (mOverScrolling) {
                if (null != mNestedListener) {
                    mNestedListener.OnFlingOverScrollEnd();
                }
            }
            mOverScrolling = false;
            ScrollLogger.debug("NestedScrollLayout", "OnFlingOverScrollEnd");
        }
    }

    private boolean hasFlingSnapHelper() {
        return mFlingSnapHelperRef != null && mFlingSnapHelperRef.get() != null;
    }

    /**
     * The spring's current position becomes the absolute translation, not an increment to it.
     */
    private void onSpringScroll(float distance) {
        ScrollLogger.debug("NestedScrollLayout", "onSpringScroll:" + distance);
        translateContent(distance);
    }

    /**
     * Freezes the content at its current translation so the new drag continues from there.
     * Clearing mTouchActive limits this to once per gesture.
     */
    private void endTouchFling() {
        abortAnimation();
        mTouchActive = false;
    }

    /**
     * Applies the overshoot as a translation and marks the spring as active before starting it, so
     * the next computeScroll frame takes the spring branch. A snap helper with rebound enabled
     * gets its own spring.
     */
    private void startFlingOverScroll(int direction, int offset) {
        ScrollLogger.debug("NestedScrollLayout", "OnFlingOverScrollStart, orientation = " + direction + ", offset = " + offset);
        if (null != mNestedListener) {
            mNestedListener.OnFlingOverScrollStart();
        }
        translateContent(-offset);
        mOverScrolling = true;
        if (hasFlingSnapHelper() && mFlingSnapHelperRef.get().isReboundEnabled()) {
            doFlingSnapHelperSpringBack(direction, offset);
        } else {
            doSpringBack(direction, offset);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!mTouchEnable) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ScrollLogger.debug("NestedScrollLayout", "MotionEvent.ACTION_DOWN");
                // Resets per-gesture state: the move count that freezes the intercept decision and
                // the RecyclerView deltas that computeScroll subtracts.
                mTouchActive = true;
                mMoveCount = 0;
                mDoReuest = false;
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();

                mScrollOffsetY = 0;
                mScrollOffsetX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getRawX() - mDownX;
                float deltaY = ev.getRawY() - mDownY;
                mMoveDeltaX = deltaX;
                mMoveDeltaY = deltaY;
                if (mTouchActive) {
                    mNestedMovTouch = true;
                }
                // During a spring, a MOVE along the layout axis catches the content by aborting
                // the spring. A cross-axis MOVE is swallowed when mConsumeMoveEvent is set, so
                // children do not scroll sideways mid-rebound.
                if (mOverScrolling) {
                    if (getOrientation() == LinearLayout.VERTICAL) {
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            if (mTouchActive) {
                                endTouchFling();
                            }
                        } else if (mConsumeMoveEvent) {
                            ScrollLogger.debug("NestedScrollLayout", "VERTICAL consume");
                            return true;
                        }

                    } else if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (mTouchActive) {
                                endTouchFling();
                            }
                        } else if (mConsumeMoveEvent) {
                            ScrollLogger.debug("NestedScrollLayout", "HORIZONTAL consume");
                            return true;
                        }
                    }
                }

                // An out-of-child drag translates by the raw cumulative finger delta, with no
                // damping and no scroll factor.
                if (mOutOfChildTouch) {
                    if (getOrientation() == LinearLayout.VERTICAL) {
                        translateContent(deltaY);
                    } else {
                        translateContent(deltaX);
                    }
                }

                ViewParent parent = getParent();
                // During the first three moves, the dominant axis decides whether ancestors may
                // intercept. For example, in a horizontal layout, dx 12 and dy 5 keep ancestors
                // from stealing the gesture.
                if (!mDoReuest && mDisallowIntercept) {
                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowParentsIntercept(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowParentsIntercept(false);
                        }
                    } else {
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowParentsIntercept(true);
                        } else {
                            ScrollLogger.debug("NestedScrollLayout", "request X");
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowParentsIntercept(false);
                        }
                    }
                }
                ++mMoveCount;
                if (!mDoReuest && mMoveCount > 2) {
                    mDoReuest = true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ScrollLogger.debug("NestedScrollLayout", "MotionEvent.ACTION_UP/ACTION_CANCEL");
                mNestedMovTouch = false;

                // Releases the intercept lock on the direct parent and on the extra parents at
                // gesture end.
                if (mDisallowIntercept) {
                    parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    requestDisallowParentsIntercept(false);
                }

                // Reuses the nested-stop path so an out-of-child drag springs back the same way a
                // nested drag does.
                if (mOutOfChildTouch) {
                    onStopNestedScroll(mContentView);
                }

                // Falls through to default on purpose, then dispatches normally below.
                mOutOfChildTouch = false;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAllowedListenOutOfChild && event.getAction() == MotionEvent.ACTION_DOWN
                && !isTouchInChild((int) event.getX(), (int) event.getY())) {
            mOutOfChildTouch = true;
        }
        return super.onTouchEvent(event) || mOutOfChildTouch;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        ScrollLogger.debug("NestedScrollLayout", "onStartNestedScroll and reset Displacement+Velocity threshold");
        mOverScroller.resetDisplacementThreshold();
        mOverScroller.resetVelocityThreshold();
        return getOrientation() == LinearLayout.VERTICAL
        ? (axes & View.SCROLL_AXIS_VERTICAL) != 0
        : (axes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        ScrollLogger.debug("NestedScrollLayout", "onNestedScrollAccepted");
        if (mOverScrolling) {
            if (null != mNestedListener) {
                mNestedListener.OnUserInterruptScroll();
            }
        }
        mNestedScrollParentHelper.onNestedScrollAccepted(child, target, axes);
        if (getOrientation() == LinearLayout.VERTICAL) {
            mNestedScrollChildHelper.startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        } else {
            mNestedScrollChildHelper.startNestedScroll(axes & View.SCROLL_AXIS_HORIZONTAL);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        ScrollLogger.debug("NestedScrollLayout", "onNestedPreScroll, dx = " + dx
                + ", dy = " + dy + ", mMoveDistance = " + mMoveDistance);
        handleNestedPreScroll(dx, dy, consumed);
    }

    @Override
    public void onStopNestedScroll(View target) {
        ScrollLogger.debug("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + mMoveDistance);
        mNestedScrollParentHelper.onStopNestedScroll(target);
        if (mDynamicDisallowInterceptEnable) {
            mScrollingStarted = false;
            getParent().requestDisallowInterceptTouchEvent(false);
            requestDisallowParentsIntercept(false);
        }
        if (mMoveDistance != 0) {
            mOverScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                mOverScroller.springBackY((int) mMoveDistance, 0, 0);
            } else {
                mOverScroller.springBackX((int) mMoveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
        mNestedScrollChildHelper.stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        boolean scrolled = mNestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, mParentOffsetInWindow);
        ScrollLogger.debug("NestedScrollLayout", "scrolled: " + scrolled + ", mParentOffsetInWindow: " + mParentOffsetInWindow[0] + ", " + mParentOffsetInWindow[1]);
        if (!scrolled) {
            ViewParent parent = getParent();
            if (parent != null) {

                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        if (mEnableOverDrag) {
            ScrollLogger.debug("NestedScrollLayout", "target.getY=" + target.getY() + " , target.getX=" + target.getX()
                    + " , mConsumeMoveEvent=" + mDoReuest);

            if (getOrientation() == LinearLayout.VERTICAL) {
                ScrollLogger.debug("NestedScrollLayout", "onNestedScroll, dyConsumed = " + dyConsumed
                        + ", dyUnconsumed = " + dyUnconsumed);
                applyOverDrag(dyUnconsumed + mParentOffsetInWindow[1]);
            } else {
                ScrollLogger.debug("NestedScrollLayout", "onNestedScroll, dxConsumed = " + dxConsumed
                        + ", dxUnconsumed = " + dxUnconsumed);
                applyOverDrag(dxUnconsumed + mParentOffsetInWindow[0]);
            }
        }
    }

    /**
     * Restarts the scroller as a snap spring from the given start position on the current axis,
     * with the velocity truncated to int. Only the axis of the layout orientation is used.
     */
    public void refreshSpring(float startX, float startY, float velocityX, float velocityY) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            mOverScroller.flingSnapSpringBackY(0, (int) startY, (int) velocityY);
            ScrollLogger.debug("NestedScrollLayout", "refreshSpring Y: " + startY + ", " + velocityY);
        } else {
            mOverScroller.flingSnapSpringBackX(0, (int) startX, (int) velocityX);
            ScrollLogger.debug("NestedScrollLayout", "refreshSpring X: " + startX + ", " + velocityX);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean preFling = handlePreFling(velocityX, velocityY);
        return preFling || mNestedScrollChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY,
                                 boolean consumed) {
        return mNestedScrollChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Attaches the scroll-change relay right away if the content child has already been chosen.
     */
    public void setNestedListener(NestedScrollListener mNestedListener) {
        this.mNestedListener = mNestedListener;
        attachScrollListener();
    }

    /**
     * Set disallowIntercept.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        ScrollLogger.debug("NestedScrollLayout", "setDisallowIntercept, disallow = " + disallowIntercept);
        this.mDisallowIntercept = disallowIntercept;
    }

    /**
     * Writes the same flag as setDisallowIntercept.
     */
    public void setDisallowInterceptEnable(boolean disallowIntercept) {
        ScrollLogger.debug("NestedScrollLayout", "setDisalowInterceptEnable, enable = " +
                disallowIntercept);
        this.mDisallowIntercept = disallowIntercept;
    }

    /**
     * Set dynamicDisallowIntercept enable status.
     * @param enable
     */
    public void setDynamicDisallowInterceptEnable(boolean enable) {
        ScrollLogger.debug("NestedScrollLayout", "setDynamicDisallowInterceptEnable, enable = " + enable);
        mDynamicDisallowInterceptEnable = enable;
    }

    /**
     * When false, every touch event is swallowed before reaching children.
     */
    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    /**
     * Modify rolling factor.
     *
     * @param factor
     */
    public void setScrollFactor(float factor) {
        this.mScrollFactor = factor;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    /**
     * Recomputes only the top cap, and only when the value changes, using the same rule as
     * updateMaxDistances. Any current translation is left as it is.
     */
    public void setTopOverScrollEnable(boolean enable) {
        if (enable != mTopOverScrollEnable) {
            if (mUserMaxPullDownDistance > 0) {
                mTopMaxDistance = enable ? mUserMaxPullDownDistance : 0;
            } else {
                mTopMaxDistance = enable ? ScrollUtils.getScreenHeight(getContext()) : 0;
            }
            mTopOverScrollEnable = enable;
        }
    }

    /**
     * Bottom cap comes from the pull-up distance, or the screen height when no positive cap is
     * set.
     */
    public void setBottomOverScrollEnable(boolean enable) {
        if (enable != mBottomOverScrollEnable) {
            if (mUserMaxPullUpDistance > 0) {
                mBottomMaxDistance = enable ? mUserMaxPullUpDistance : 0;
            } else {
                mBottomMaxDistance = enable ? ScrollUtils.getScreenHeight(getContext()) : 0;
            }
            mBottomOverScrollEnable = enable;
        }
    }

    /**
     * Left cap comes from the pull-right distance, or the screen width.
     */
    public void setLeftOverScrollEnable(boolean enable) {
        if (enable != mLeftOverScrollEnable) {
            if (mUserMaxPullRightDistance > 0) {
                mLeftMaxDistance = enable ? mUserMaxPullRightDistance : 0;
            } else {
                mLeftMaxDistance = enable ? ScrollUtils.getScreenWidth(getContext()) : 0;
            }
            mLeftOverScrollEnable = enable;
        }
    }

    /**
     * Right cap comes from the pull-left distance, or the screen width.
     */
    public void setRightOverScrollEnable(boolean enable) {
        if (enable != mRightOverScrollEnable) {
            if (mUserMaxPullLeftDistance > 0) {
                mRightMaxDistance = enable ? mUserMaxPullLeftDistance : 0;
            } else {
                mRightMaxDistance = enable ? ScrollUtils.getScreenWidth(getContext()) : 0;
            }
            mRightOverScrollEnable = enable;
        }
    }

    public int getUserMaxPullDownDistance() {
        return mUserMaxPullDownDistance;
    }

    /**
     * Set the maximum dragging distance extent. The scrolling will be forbidden
     * if current moving distance has reach the max extent.
     *
     * @param maxPullDownDistance this value should be more than 0.
     */
    public void setUserMaxPullDownDistance(int maxPullDownDistance) {
        mUserMaxPullDownDistance = maxPullDownDistance;
        updateMaxDistances();
    }

    public int getUserMaxPullUpDistance() {
        return mUserMaxPullUpDistance;
    }

    /**
     * Set the maximum dragging distance extent. The scrolling will be forbidden
     * if current moving distance has reach the max extent.
     *
     * @param maxPullUpDistance this value should be more than 0.
     */
    public void setUserMaxPullUpDistance(int maxPullUpDistance) {
        // Drives the bottom cap. A value of 0 or less restores the screen-height default.
        mUserMaxPullUpDistance = maxPullUpDistance;
        updateMaxDistances();
    }

    public int getUserMaxPullLeftDistance() {
        return mUserMaxPullLeftDistance;
    }

    /**
     * Set the maximum dragging distance extent. The scrolling will be forbidden
     * if current moving distance has reach the max extent.
     *
     * @param maxPullLeftDistance this value should be more than 0.
     */
    public void setUserMaxPullLeftDistance(int maxPullLeftDistance) {
        // Drives the right cap, not the left.
        mUserMaxPullLeftDistance = maxPullLeftDistance;
        updateMaxDistances();
    }

    public int getUserMaxPullRightDistance() {
        return mUserMaxPullRightDistance;
    }

    /**
     * Set the maximum dragging distance extent. The scrolling will be forbidden
     * if current moving distance has reach the max extent.
     *
     * @param maxPullRightDistance this value should be more than 0.
     */
    public void setUserMaxPullRightDistance(int maxPullRightDistance) {
        // Drives the left cap, not the right.
        mUserMaxPullRightDistance = maxPullRightDistance;
        updateMaxDistances();
    }

    public float getVelocityMultiplier() {
        return mVelocityMultiplier;
    }

    /**
     * @param velocityMultiplier default=1f
     */
    public void setVelocityMultiplier(float velocityMultiplier) {
        this.mVelocityMultiplier = velocityMultiplier;
    }

    /**
     * Stored weakly; the caller must keep the helper alive for snap rebounds to keep being used.
     */
    public void setFlingSnapHelper(FlingSnapHelper flingSnapHelper) {
        mFlingSnapHelperRef = new WeakReference<>(flingSnapHelper);
    }

    /**
     * Both setters write the same field, so the most recent call decides which helper supplies
     * ViewPager velocities.
     */
    public void setVivoHelper(IVivoHelper vivoHelper) {
        mVivoHelper = vivoHelper;
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper vivoHelper) {
        mVivoHelper = vivoHelper;
    }

    /**
     * Stops the animation and resets the content offset; when needAnim is set,
     * the listener is notified.
     */
    public void resetContentOffset(boolean needAnim) {
        abortAnimation();
        if (mContentView != null) {
            mMoveDistance = 0;
            if (getOrientation() == LinearLayout.VERTICAL) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
               mContentView.setTranslationX(mMoveDistance);
            }
            if (needAnim) {
                if (null != mNestedListener) {
                    mNestedListener.OnTransContent(mMoveDistance);
                    mNestedListener.OnFlingOverScrollEnd();
                }
            }
        }
        invalidate();
    }

    /**
     * Valid only after the first layout pass has run.
     */
    public int getChildLeftPadding() {
        return mChildLeftPadding;
    }

    public int getChildRightPadding() {
        return mChildRightPadding;
    }

    public int getChildTopPadding() {
        return mChildTopPadding;
    }

    public int getChildBottomPadding() {
        return mChildBottomPadding;
    }


    /**
     * Read on DOWN in onTouchEvent; it does not affect a gesture already in progress.
     */
    public void setAllowedListenOutOfChild(boolean isAllowed) {
        mAllowedListenOutOfChild = isAllowed;
    }

    public boolean getAllowedListenOutOfChild() {
        return mAllowedListenOutOfChild;
    }

    public void setConsumeMoveEvent(boolean isConsumeMoveEvent) {
        ScrollLogger.debug("NestedScrollLayout", "setConsumeMoveEvent: " + isConsumeMoveEvent);
        mConsumeMoveEvent = isConsumeMoveEvent;
    }

    /**
     * Read only in ViewPager mode inside computeScroll.
     */
    public void setPageScrollStateChangeEnd(boolean end) {
        misViewPagerStateChange = end;
    }

    /**
     * While the content is displaced and the child scrolls back toward rest, this layout consumes
     * first and shrinks the displacement. For example, with mMoveDistance 30 and dy 50, it
     * consumes 30, resets to 0 and offers 20 to ancestors; with dy 10, it consumes 10 and leaves
     * 20.
     */
    protected void handleNestedPreScroll(int dx, int dy, int[] consumed) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && mMoveDistance > 0) {
                if (dy > mMoveDistance) {
                    // Adding a float to an int element narrows implicitly, so a displacement of
                    // 30.6 is recorded as 30 consumed.
                    consumed[1] += mMoveDistance;
                    translateContent(0);
                    if (mNestedScrollChildHelper.dispatchNestedPreScroll(dx,
                            (int) (dy - mMoveDistance), mConsumedInWindow, mParentOffsetInWindow)) {
                        consumed[0] += mConsumedInWindow[0];
                        consumed[1] += mConsumedInWindow[1];
                    }
                    return;
                }
                consumed[1] += dy;
                translateContent(-dy + mMoveDistance);
                if (mNestedScrollChildHelper.dispatchNestedPreScroll(dx,
                        0, mConsumedInWindow, mParentOffsetInWindow)) {
                    consumed[0] += mConsumedInWindow[0];
                }
                return;
            }

            if (dy < 0 && mMoveDistance < 0) {
                if (dy < mMoveDistance) {
                    consumed[1] += mMoveDistance;
                    translateContent(0);
                    if (mNestedScrollChildHelper.dispatchNestedPreScroll(dx,
                            (int) (dy - mMoveDistance), mConsumedInWindow, mParentOffsetInWindow)) {
                        consumed[0] += mConsumedInWindow[0];
                        consumed[1] += mConsumedInWindow[1];
                    }
                    return;
                }
                consumed[1] += dy;
                translateContent(-dy + mMoveDistance);
                if (mNestedScrollChildHelper.dispatchNestedPreScroll(dx,
                        0, mConsumedInWindow, mParentOffsetInWindow)) {
                    consumed[0] += mConsumedInWindow[0];
                }
                return;
            }

            // With no displacement, forward pre-scroll (positive dy) goes to ancestors first, but
            // only during a touch drag and with nested child scrolling enabled.
            if (mNestedChildEnable && mNestedMovTouch && dy > 0
                    && mNestedScrollChildHelper.dispatchNestedPreScroll(
                    dx, dy, mConsumedInWindow, mParentOffsetInWindow)) {
                consumed[0] += mConsumedInWindow[0];
                consumed[1] += mConsumedInWindow[1];
            }
        } else {
            // Horizontal mirror of the vertical rules, using dx and consumed[0].
            if (dx > 0 && mMoveDistance > 0) {
                if (dx > mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    translateContent(0);
                    if (mNestedScrollChildHelper.dispatchNestedPreScroll((int) (dx - mMoveDistance),
                            dy, mConsumedInWindow, mParentOffsetInWindow)) {
                        consumed[0] += mConsumedInWindow[0];
                        consumed[1] += mConsumedInWindow[1];
                    }
                    return;
                }
                consumed[0] += dx;
                translateContent(-dx + mMoveDistance);
                if (mNestedScrollChildHelper.dispatchNestedPreScroll(
                        0, dy, mConsumedInWindow, mParentOffsetInWindow)) {
                    consumed[1] += mConsumedInWindow[1];
                }
                return;
            }

            if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    translateContent(0);
                    if (mNestedScrollChildHelper.dispatchNestedPreScroll((int) (dx - mMoveDistance),
                            dy, mConsumedInWindow, mParentOffsetInWindow)) {
                        consumed[0] += mConsumedInWindow[0];
                        consumed[1] += mConsumedInWindow[1];
                    }
                    return;
                }
                consumed[0] += dx;
                translateContent(-dx + mMoveDistance);

                if (mNestedScrollChildHelper.dispatchNestedPreScroll(
                        0, dy, mConsumedInWindow, mParentOffsetInWindow)) {
                    consumed[1] += mConsumedInWindow[1];
                }
                return;
            }

            if (mNestedChildEnable && mNestedMovTouch && dx > 0
                    && mNestedScrollChildHelper.dispatchNestedPreScroll(
                    dx, dy, mConsumedInWindow, mParentOffsetInWindow)) {
                consumed[0] += mConsumedInWindow[0];
                consumed[1] += mConsumedInWindow[1];
            }
        }
    }


    /**
     * Damps the unconsumed delta by how far the content is already stretched toward that edge's
     * cap. For example, with mMoveDistance 500 and cap 2000 the ratio is 0.25, giving a
     * coefficient of about 0.625 + 1.307 = 1.932. A delta of -10 becomes -5, and with factor -1
     * the translation becomes 505.
     */
    protected void applyOverDrag(float deltaDistance) {
        if (deltaDistance == 0) {
            return;
        }
        if (mDynamicDisallowInterceptEnable) {
            mScrollingStarted = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            requestDisallowParentsIntercept(true);
        }

        float maxDistance;
        boolean scrollUp;
        if (getOrientation() == LinearLayout.VERTICAL) {
            scrollUp = deltaDistance > 0;
            maxDistance = scrollUp ? mBottomMaxDistance : mTopMaxDistance;
        } else {
            scrollUp = deltaDistance > 0;
            maxDistance = scrollUp ? mRightMaxDistance : mLeftMaxDistance;
        }
        // A cap of 0 means the edge is disabled, which also avoids dividing by zero in the ratio
        // below.
        if (maxDistance == 0) {
            return;
        }

        float ratio = Math.abs(mMoveDistance) / maxDistance;
        float powRatioFactor = (float) Math.pow((1 + ratio), mDampCoeffFactorPow);
        float powRatio = (float) Math.pow(ratio, mDampCoeffPow);
        float coefficient = mDampCoeffZoom * powRatio + mDampCoeffFix * powRatioFactor;
        float targetDistance = deltaDistance / coefficient;
        // Truncation toward zero drops small steps: once the coefficient exceeds the delta's
        // magnitude, the step becomes 0 and the stretch stops growing.
        targetDistance = (int) targetDistance;

        translateContent(mMoveDistance + targetDistance * mScrollFactor);
    }

    /**
     * Runs a shadow fling from 0 over an unbounded range so computeScroll can tell, frame by
     * frame, where the child's fling would be. The matching last position is reset to 0 first.
     */
    protected void startFling(float velocityX, float velocityY) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            mLastScrollY = 0;
            mOverScroller.fling(0, 0, 0, (int) velocityY,
                    0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mOverScroller.fling(0, 0, (int) velocityX, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    0, 0);
        }
        // Requests a frame so computeScroll starts tracking the fling.
        invalidate();
    }
}

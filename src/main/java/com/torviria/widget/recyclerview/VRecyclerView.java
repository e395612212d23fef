/*
 * Extends RecyclerView with four add-ons that share the view's scroll state: a timed background
 * highlight of one adapter position, a return-to-top scroll, an optional fast scroller and a
 * responsive grid hookup. A highlight request is posted with a delay. If asked, it first scrolls
 * the target into view, then fades a translucent overlay in and out over the item's own background
 * and restores that background. Scroll callbacks keep running totals of the scrolled distance and
 * an estimated speed. These drive the return-to-top distance, the expand callback near the top,
 * and whether a touch down is left to the children. Grid breakpoint changes rebuild the item
 * decoration from the new span values, while most responsive getters and setters forward to a
 * VGridDelegate.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IGridChangeListener;
import com.torviria.widget.responsive.IGridContainer;
import com.torviria.widget.responsive.IGridContainerImpl;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.VGridDelegate;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import com.vivo.handoff.core.animation.BezierInterpolator;

import java.util.HashSet;
import java.util.Set;

/**
 * 类的介绍：RecyclerView适配方案
 */

public class VRecyclerView extends RecyclerView implements IGridContainerImpl, BreakPointChangeListener {
    private static final String TAG = "VRecyclerView";

    private static final int SCROLL_DURATION = 1000;
    /**
     * Layer id of the animated colour overlay inside the highlight LayerDrawable, and also its
     * index in the two-layer case; SRC_DRAWABLE marks the item's original background.
     */
    private static final int HIGHLIGHT_DRAWABLE = 1;//高亮的drawable
    private static final int SRC_DRAWABLE = 0;//原始的drawable
    /**
     * Delay used only by the one-argument highlightBackground. The in and out durations are the
     * two halves of the fade, and with animations off their sum is how long the solid overlay
     * stays.
     */
    private long mHighlightDelay = 600;
    private long mHighlightInDuration = 350;
    private long mHighlightOutDuration = 350;
    /**
     * Background the item had before highlighting; every restore path puts this drawable back, so
     * it must be captured before the overlay is installed.
     */
    private Drawable mPreHightlightBackground = null;
    /**
     * Both highlight colours share the base RGB and differ only in alpha: 0 at the start and 15
     * percent at the peak.
     */
    private int mHighlightColorStart = 0;
    private int mHighlightColorEnd = 0;
    /**
     * Single ColorDrawable reused by every animation frame, recoloured instead of reallocated.
     */
    private ColorDrawable mColorDrawale = null;
    /**
     * Item view being highlighted; animator callbacks read this field rather than a captured copy,
     * so they act on whatever item the latest request set.
     */
    private View mChildView = null;
    /**
     * Pending restore action for the no-animation path; non-null only while a solid overlay is
     * shown.
     */
    private Runnable mHighlightRestore = null;
    /**
     * Fade-in followed by fade-out for the current highlight; cancelled when a new highlight
     * starts.
     */
    private AnimatorSet hidlightInOut;
    private static final String ANIMATION_ON_VALUE = "1";
    /**
     * Compared with the global animator duration scale text; only an exact "0" turns the fades
     * off.
     */
    private static final String ANIMATION_OFF_VALUE = "0";

    /**
     * Listeners told about every setTranslationX, setTranslationY and setTranslationZ call; a
     * HashSet, so the same listener added twice is notified once.
     */
    private Set<VViewTranslationListener> mVViewTranslationListeners = new HashSet<>();
    private static final int TRANSLATION_TYPE_X = 1, TRANSLATION_TYPE_Y = 2, TRANSLATION_TYPE_Z = 3;
    /**
     * When false, the matching setter skips the real translation, but listeners are still
     * notified.
     */
    private boolean translationXEnable = true;
    private boolean translationYEnable = true;
    private boolean translationZEnable = true;

    //是否允许执行高亮
    private boolean highlightBackground = true;

    /**
     * Whether an off-screen highlight target is scrolled into view first; when false, such a
     * request is dropped.
     */
    private boolean mNeedScroll = true;
    /**
     * Set when a return to top starts. onScrolled clears it and fires the expand callback once the
     * list is within 24dp of the top, and the idle state clears it too.
     */
    private boolean scrollTopBack = false;
    /**
     * True when the bound grid rule references this view's own id; each layout then posts a
     * breakpoint refresh.
     */
    private boolean isReferenceSelf;
    private OnSpeedListener listener;
    /**
     * Timestamp of the previous scroll sample in ms; it is 0 until the first sample, so no speed
     * is computed from the first frame.
     */
    private long lastScrollTime;
    private int lastPosition;

    //回顶弹性开关
    private boolean mIsSpringEffect;
    //回顶弹性插值器
    private Interpolator bezierinterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);

    /**
     * Running totals of dx and dy from onScrolled, snapped to 0 when within one pixel of zero;
     * they give the distance a return to top has to undo.
     */
    private int mScrolledDx;
    private int mScrolledDy;
    private IGridSpacingListener spacingListener;
    /**
     * Last breakpoint data received, exposed through getCurGridOp.
     */
    private GridOp curGridOp;
    /**
     * gridSum of the last applied breakpoint; it starts at 0, so the first breakpoint with a
     * non-zero sum rebuilds the decoration.
     */
    private int spanSum;
    private int spanCount;
    private IScrollTopExpandListener scrollTopExpandListener;

    /**
     * Read from the layout attribute and changed by setVFastScrollerEnable; the scroller itself is
     * built on attach or on enabling.
     */
    private boolean isVFastScrollerEnable = false;
    /**
     * Holds the VFastScroller while enabled and null otherwise; the instanceof checks on it double
     * as null checks.
     */
    private Object mTagVFastScroll;
    /**
     * When true, scroll speed is tracked and a slow scroll lets a touch down reach the children.
     */
    private boolean isScrollClickable = true;
    /**
     * Padding handed to the fast scroller; the same Rect instance is kept and updated in place.
     */
    private Rect mRectFFasterScrollPadding = new Rect();

    /**
     * Fixed at construction and read only when choosing the default highlight colour outside the
     * overseas branch.
     */
    private final boolean isApplyGlobalTheme;
    /**
     * Delegate that receives every responsive-layout call this class forwards.
     */
    private VGridDelegate mVGridDelegate;

    public VRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with a null attribute set and style 0. The grid delegate
     * is built before the attributes are read, and the global theme flag is fixed here for the
     * view's lifetime.
     */
    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.0.2");
        //是否应用了全局主题
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        mVGridDelegate = new VGridDelegate(this, context, attrs, defStyleAttr, R.style.GridLayout);
        loadAttr(attrs, defStyleAttr);
    }

    /**
     * A null attribute set reads nothing, which leaves the fast scroller off, the padding at zero
     * and clickable scrolling on; otherwise the start and end dimensions fill the Rect's left and
     * right.
     */
    private void loadAttr(AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        final TypedArray ta = mContext.obtainStyledAttributes(attrs,
                R.styleable.VRecyclerView, defStyleAttr, 0);
        isVFastScrollerEnable = ta.getBoolean(R.styleable.VRecyclerView_vVFastScrollerEnable, false);
        mRectFFasterScrollPadding.left = ta.getDimensionPixelSize(R.styleable.VRecyclerView_vVFastScrollerPaddingStart, 0);
        mRectFFasterScrollPadding.top = ta.getDimensionPixelSize(R.styleable.VRecyclerView_vVFastScrollerPaddingTop, 0);
        mRectFFasterScrollPadding.right = ta.getDimensionPixelSize(R.styleable.VRecyclerView_vVFastScrollerPaddingEnd, 0);
        mRectFFasterScrollPadding.bottom = ta.getDimensionPixelSize(R.styleable.VRecyclerView_vVFastScrollerPaddingBottom, 0);
        isScrollClickable = ta.getBoolean(R.styleable.VRecyclerView_vScrollClickable, true);

        // The TypedArray must be recycled once all values are read.
        ta.recycle();
    }

    /**
     * 同 {@link #highlightBackground(int, long)}
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int itemPosition) {
        // Setting the flag here re-enables highlighting after cancelHighlightBackground; the
        // posted runnable passes colour 0, which selects the default colour later.
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, 0);
            }
        }, mHighlightDelay);
    }

    /**
     * 在itemPosition 位置滑动到可视的区域内，高亮itemPosition View Item 背景，如果itemPosition位置对应的模块过长的话
     * 在 正常情况下只能看到整个模块的一部分，我们只高亮当前可视的区域内的背景（需要说明的是如果模块过段，也是一样的）
     *
     * @param itemPosition 指定需要高亮的Item 位置
     * @param delay        执行的延时
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int itemPosition, long delay) {
        // Same as the one-argument form but with a caller-chosen delay; colour 0 again selects
        // getDefaultHightColor.
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, 0);
            }
        }, delay);
    }

    /**
     * @param itemPosition  指定需要高亮的Item 位置
     * @param delay         执行的延时
     * @param highLightColor 指定高亮背景颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int itemPosition, long delay, final @ColorInt int highLightColor) {
        // Only the RGB of highLightColor is kept, because its alpha is replaced by 0 and 15
        // percent later; a value of exactly 0 picks the default colour instead.
        this.highlightBackground = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(itemPosition, highLightColor);
            }
        }, delay);
    }

    /**
     * 取消已经执行的高亮动画，执行高亮取消
     */
    public void cancelHighlightBackground() {
        VLogUtils.i(TAG, "cancelHighlightBackground: highlightBackground : " + highlightBackground);
        // This clears only the flag that hidlightBackgroundInternal checks first, so posted
        // runnables and scroll-idle listeners that run afterwards return early; a later
        // highlightBackground call sets it again.
        this.highlightBackground = false;
    }

    /**
     * 当高亮Item 的坐标不在VRecyclerView可视范围内的时候，是否需要先滚动到制定的位置，然后高亮背景
     *
     * @param needScroll boolean
     */
    public void needScroll(boolean needScroll) {
        // Read only when the target lies outside the completely visible range.
        this.mNeedScroll = needScroll;
        VLogUtils.i(TAG, "cancelScroll: needScroll : " + mNeedScroll);
    }

    /**
     * 回到VRecyclerView顶部
     *
     * @param springEffect 回顶的时候是否需要弹性;
     */
    public void scrollTopBack(boolean springEffect) {
        scrollTopBack(springEffect, SCROLL_DURATION);
    }

    /**
     * Returns at once when the accumulated vertical distance plus the top padding is 0. Example:
     * after scrolling 1200px with top padding 0, it passes 1200 on, and the four-argument form
     * scrolls by -1200.
     */
    public void scrollTopBack(boolean springEffect, int duration) {
        if (getScrolledDy() + getPaddingTop() == 0) {
            return;
        }
        // Marks the motion so onScrolled can fire the expand callback as the list nears the top.
        scrollTopBack = true;
        scrollTopBack(springEffect, mScrolledDx + getPaddingStart(), mScrolledDy + getPaddingTop(), duration);
    }

    public void scrollTopBack(boolean springEffect, int dx, int dy) {
        scrollTopBack(springEffect, dx, dy, SCROLL_DURATION);
    }

    /**
     * 回到顶部
     *
     * @param springEffect 回顶弹性开关
     * @param dx           x上当前滑动距离
     * @param dy           y上当前滑动距离
     * @param duration     保留参数，当前未使用
     */
    public void scrollTopBack(boolean springEffect, int dx, int dy, int duration) {
        // Stored so onKeyScrollTopBack repeats the same style.
        this.mIsSpringEffect = springEffect;
        if (springEffect) {
            //回顶弹性回弹曲线
            bezierinterpolator = new BezierInterpolator(0, 1, 1, 0, 1);
            BezierInterpolator b = (BezierInterpolator) bezierinterpolator;
            //弹性回顶时长取插值器自身的时长
            int springDuration = (int) b.getDuration();
            b.setPrecision(0.0001f);
            smoothScrollBy(-dx, -dy, bezierinterpolator, springDuration);
        } else {
            //距离过远时先跳到第50项，再平滑滚动到顶部
            if (findFirstVisibleItemPosition() > 50) {
                // For example, from item 400 the list jumps so item 50 is in view, and only the
                // way back to item 0 is animated.
                scrollToPosition(50);
            }
            smoothScrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Keeps the RGB of baseColor and replaces its alpha with alpha scaled to 0..255 and clamped.
     * Example: 0.15 gives (int) 38.25 = 38, so 0xFF3366FF becomes 0x263366FF; adding the parts
     * works because the alpha and RGB bits never overlap.
     */
    protected int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * @param itemPosition itemPosition 是否在可复用的Child 位置范围内左侧或者右侧
     * @return instancePosition 转成View View 索引值, 并判断当前视图是否需要滑动
     */
    @Nullable
    private int getChildIndexOfLightItemPos(final int itemPosition, final @ColorInt int highLightColor) {
        // Returns -1 for an empty or missing adapter, an out-of-range position, an unsupported
        // layout manager or an off-screen target; only the last case may start a scroll.
        if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return -1;
        }
        if (itemPosition < 0 || getAdapter().getItemCount() <= itemPosition) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + itemPosition);
            return -1;
        }
        int firstVisiableItemPosition = findFirstCompletelyVisibleItemPosition();
        int lastVisiableItemPosition = findLastCompletelyVisibleItemPosition();
        boolean oversizedVisible = isOversizedItemVisible(itemPosition);
        // A -1 from either helper means there is no completely visible item or the layout manager
        // is not linear or staggered, so for those only an oversized visible item gets past this
        // check.
        if (!oversizedVisible && (firstVisiableItemPosition < 0 || lastVisiableItemPosition < 0)) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your layoutMananger【" + VStringUtils.getObjectSimpleName(getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
            return -1;
        }

        // The range test uses completely visible positions, so a partly visible item, unless it is
        // longer than the viewport, counts as off screen and is scrolled to when mNeedScroll is
        // set. The index is relative to the first partly visible position. Example: first visible
        // 3, item 5 gives child index 2.
        if (oversizedVisible || (itemPosition >= firstVisiableItemPosition && itemPosition <= lastVisiableItemPosition)) {
            int firstViewCompletedAdapterPosition = findFirstVisibleItemPosition();
            VLogUtils.d(TAG, "getChildIndexOfLightItemPos: itemPosition : " + itemPosition + " , firstVisiableItemPosition : " + firstViewCompletedAdapterPosition);
            return itemPosition - firstViewCompletedAdapterPosition;
        } else if (mNeedScroll) {
            //需要告知需要刷新哪一个位置
            // 这个位置View 还没有复用不可见
            smoothScrollToPositionWithOffset(itemPosition, 0);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    VLogUtils.i(TAG, "onScrollStateChanged: newState = " + newState);
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    // The listener removes itself before retrying, so each request leaves at most
                    // one listener even if the retry scrolls again.
                    removeOnScrollListener(this);
                    hidlightBackgroundInternal(itemPosition, highLightColor);
                }
            });
        }
        return -1;
    }

    /**
     * Whether the item is on screen and longer than the viewport, so it is never completely visible.
     */
    private boolean isOversizedItemVisible(int itemPosition) {
        // Needs the item's view to be laid out and at least one visible position. Along the scroll
        // axis the item must be longer than the padded viewport and overlap it. Example: a 1000px
        // viewport with no padding and an item 1400px tall from -200 to 1200 gives true.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        View view = layoutManager == null ? null : layoutManager.findViewByPosition(itemPosition);
        if (view == null || findFirstVisibleItemPosition() < 0) {
            return false;
        }
        // A horizontal layout manager compares widths against the padded width; every other
        // manager is treated as vertical.
        if (layoutManager.canScrollHorizontally()) {
            int end = getWidth() - getPaddingRight();
            return view.getWidth() > end - getPaddingLeft() && view.getRight() > getPaddingLeft() && view.getLeft() < end;
        }
        int bottom = getHeight() - getPaddingBottom();
        return view.getHeight() > bottom - getPaddingTop() && view.getBottom() > getPaddingTop() && view.getTop() < bottom;
    }

    /**
     * Runs on the UI thread from posted runnables or a scroll listener. It ends any previous
     * highlight, resolves the item view and picks the colours. With animations off it shows a
     * solid overlay for the summed duration; otherwise it plays a two-step ARGB fade over a
     * LayerDrawable. Every path ends by restoring the saved background.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void hidlightBackgroundInternal(final int itemPosition, final @ColorInt int highLightColor) {
        if (!this.highlightBackground) {
            VLogUtils.i(TAG, "hidlightBackgroundInternal: itemPosition : " + itemPosition + " , highlightBackground : " + this.highlightBackground);
            return;
        }
        // The cancel and the restore run before mChildView and mPreHightlightBackground are
        // replaced, so their callbacks put back the previous item's own background rather than the
        // new one's.
        if (hidlightInOut != null) {
            hidlightInOut.cancel();
        }
        if (mHighlightRestore != null) {
            mHighlightRestore.run();
        }
        int childIndex = getChildIndexOfLightItemPos(itemPosition, highLightColor);
        if (childIndex < 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: cur posItemView is not  visiable，" + " and scroll To  this position;");
            return;
        }

        // GridLayoutManager is also a LinearLayoutManager, so both find the view by adapter
        // position; other managers use the child index counted from the first visible position.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            VLogUtils.d(TAG, "hidlightBackgroundInternal: firstVisibleItemPosition : " + firstVisibleItemPosition);
            mChildView = getLayoutManager().findViewByPosition(itemPosition);
        } else {
            mChildView = getChildAt(childIndex);
        }
        VLogUtils.i(TAG, "hidlightBackgroundInternal: childIndex : " + childIndex + " , mChildView : " + mChildView);
        if (mChildView == null) {
            VLogUtils.d(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }

        // Colour 0 selects the theme default; the overlay then fades from that RGB at alpha 0 to
        // the same RGB at alpha 38.
        int hightColor = highLightColor == 0 ? getDefaultHightColor() : highLightColor;
        this.mHighlightColorStart = getColorWithAlpha(0.0f, hightColor);
        this.mHighlightColorEnd = getColorWithAlpha(0.15f, hightColor);
        // If the item's background has a selector helper that reports it handled the highlight,
        // the method returns here and draws no overlay of its own.
        mPreHightlightBackground = mChildView.getBackground();
        if (mPreHightlightBackground != null) {
            if (VListItemSelectorBase.getIListItemSelector(mPreHightlightBackground).highlightBackgroundInternal(mPreHightlightBackground)) {
                return;
            }
        }
        boolean animatorScaleDisable = isAnimatorDurationScaleDisable();
        VLogUtils.i(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = " + animatorScaleDisable
                + ";mHighlightColorStart = " + mHighlightColorStart + ";mHighlightColorEnd = " + mHighlightColorEnd
                + ";mPreHightlightBackground = " + mPreHightlightBackground);
        if (animatorScaleDisable) {
            // With animations off, a static overlay at the peak colour replaces the background
            // outright, without layering, and a posted restore removes it after the in plus out
            // duration, 700ms by default.
            mColorDrawale = new ColorDrawable(mHighlightColorEnd);
            VViewUtils.setBackground(mChildView, mColorDrawale);
            final View highlightView = mChildView;
            final Drawable preBackground = mPreHightlightBackground;
            mHighlightRestore = new Runnable() {
                @Override
                public void run() {
                    // The identity check makes a stale restore do nothing once a newer highlight
                    // has replaced mHighlightRestore; when a new request runs it early, it also
                    // removes its own pending post.
                    if (mHighlightRestore != this) {
                        return;
                    }
                    mHighlightRestore = null;
                    highlightView.removeCallbacks(this);
                    VViewUtils.setBackground(highlightView, preBackground);
                }
            };
            highlightView.postDelayed(mHighlightRestore, mHighlightInDuration + mHighlightOutDuration);
        } else {
            LayerDrawable hightlightDrawable;
            // Below Android Q, a missing background gives a single-layer drawable whose only layer
            // carries the overlay id. Otherwise layer 0 is the original background and layer 1 the
            // overlay, so setDrawableByLayerId always finds the overlay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mPreHightlightBackground == null) {
                hightlightDrawable = new LayerDrawable(new Drawable[]{
                        new ColorDrawable(mHighlightColorStart)
                });
                hightlightDrawable.setId(SRC_DRAWABLE, HIGHLIGHT_DRAWABLE);
            } else {
                hightlightDrawable = new LayerDrawable(new Drawable[]{
                        mPreHightlightBackground, new ColorDrawable(mHighlightColorStart)
                });
                hightlightDrawable.setId(SRC_DRAWABLE, SRC_DRAWABLE);
                hightlightDrawable.setId(HIGHLIGHT_DRAWABLE, HIGHLIGHT_DRAWABLE);
            }
            final LayerDrawable layerDrawable = hightlightDrawable;
            Interpolator inInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
            // ofArgb interpolates each channel separately, which is why these methods require
            // Lollipop; here only alpha changes, since both ends share the RGB.
            ValueAnimator hidlightIn = ValueAnimator.ofArgb(mHighlightColorStart, mHighlightColorEnd);
            hidlightIn.setInterpolator(inInterpolator);
            hidlightIn.setDuration(mHighlightInDuration);
            // Each frame recolours the shared ColorDrawable, puts it back into the overlay layer
            // and sets the layered background again on the current mChildView.
            hidlightIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    if (mColorDrawale == null) {
                        mColorDrawale = new ColorDrawable((Integer) value.getAnimatedValue());
                    } else {
                        mColorDrawale.setColor((Integer) value.getAnimatedValue());
                    }
                    layerDrawable.setDrawableByLayerId(HIGHLIGHT_DRAWABLE, mColorDrawale);
                    mChildView.setBackground(layerDrawable);
                }
            });
            // Only cancellation does anything here: a cancelled fade-in restores the background at
            // once, while a normal end hands over to the fade-out in the set.
            hidlightIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    //一旦取消了，这个时候立马恢复原样
                    mChildView.setBackground(mPreHightlightBackground);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            Interpolator outInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
            ValueAnimator hidlightOut = ValueAnimator.ofArgb(mHighlightColorEnd, mHighlightColorStart);
            hidlightOut.setInterpolator(outInterpolator);
            hidlightOut.setDuration(mHighlightOutDuration);
            hidlightOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    if (mColorDrawale == null) {
                        mColorDrawale = new ColorDrawable((Integer) value.getAnimatedValue());
                    } else {
                        mColorDrawale.setColor((Integer) value.getAnimatedValue());
                    }
                    layerDrawable.setDrawableByLayerId(HIGHLIGHT_DRAWABLE, mColorDrawale);
                    mChildView.setBackground(layerDrawable);
                }
            });
            // Both ending and cancelling the fade-out restore the saved background, so the overlay
            // does not remain after the set stops.
            hidlightOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mChildView.setBackground(mPreHightlightBackground);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mChildView.setBackground(mPreHightlightBackground);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // Played in sequence, the whole highlight lasts in plus out, 700ms by default; the set
            // is kept so the next request can cancel it.
            hidlightInOut = new AnimatorSet();
            hidlightInOut.playSequentially(hidlightIn, hidlightOut);
            hidlightInOut.start();
        }
    }

    /**
     * 增强TranslationX动画效果
     *
     * @param translationX
     */
    @Override
    public void setTranslationX(float translationX) {
        // Listeners are told the requested value even when the axis is disabled and the view does
        // not move.
        if (translationXEnable) {
            super.setTranslationX(translationX);
        }
        invokeTranslationListener(translationX, TRANSLATION_TYPE_X);
    }

    /**
     * 增强TranslationY动画效果
     *
     * @param translationY
     */
    @Override
    public void setTranslationY(float translationY) {
        if (translationYEnable) {
            super.setTranslationY(translationY);
        }
        // When enabled, the fast scroller hears every Y translation before the custom listeners
        // do, even with the Y axis disabled.
        invokeVFastScroller_onScrollChanged(translationY);
        invokeTranslationListener(translationY, TRANSLATION_TYPE_Y);
    }

    /**
     * 增强TranslationZ动画效果
     *
     * @param translationZ
     */
    @Override
    public void setTranslationZ(float translationZ) {
        if (translationZEnable) {
            super.setTranslationZ(translationZ);
        }
        invokeTranslationListener(translationZ, TRANSLATION_TYPE_Z);
    }

    /**
     * The value parameter carries whichever axis the type names; an unknown type makes
     * isAvaliableTransType return true, and the method returns early.
     */
    private void invokeTranslationListener(float translationZ, int type) {
        if (isAvaliableTransType(type)) {
            return;
        }

        if (mVViewTranslationListeners == null || mVViewTranslationListeners.isEmpty()) {
            return;
        }
        for (VViewTranslationListener translationListener : mVViewTranslationListeners) {
            if (type == TRANSLATION_TYPE_X) {
                translationListener.setTranslationX(translationZ);
            } else if (type == TRANSLATION_TYPE_Y) {
                translationListener.setTranslationY(translationZ);
            } else if (type == TRANSLATION_TYPE_Z) {
                translationListener.setTranslationZ(translationZ);
            }
        }
    }

    private void invokeVFastScroller_onScrollChanged(float translation) {
        if (!isVFastScrollerEnable) {
            return;
        }
        VFastScroller scroller = getVFastScroller();
        if (scroller != null) {
            scroller.onScrollChanged(translation);
        }
    }

    /**
     * Returns true only when type matches none of the three axis constants.
     */
    private static boolean isAvaliableTransType(int type) {
        return type != TRANSLATION_TYPE_X && type != TRANSLATION_TYPE_Y && type != TRANSLATION_TYPE_Z;
    }

    /**
     * 添加自定义动画监听
     *
     * @param translationListener
     */
    public void addCustomTransLationListener(VViewTranslationListener translationListener) {
        // Backed by a HashSet, so adding an equal listener again has no effect, and the order of
        // notification is unspecified.
        mVViewTranslationListeners.add(translationListener);
    }

    /**
     * 移除自定义动画监听
     *
     * @param translationListener
     */
    public void removeCustomTranslationListener(VViewTranslationListener translationListener) {
        mVViewTranslationListeners.remove(translationListener);
    }

    /**
     * 清理自定义动画监听
     */
    public void clearCustomTranslationListener() {
        mVViewTranslationListeners.clear();
    }

    /**
     * All three methods have empty defaults, so an implementer overrides only the axes it needs.
     */
    public interface VViewTranslationListener {
        default void setTranslationX(float translationX) {
        }

        default void setTranslationY(float translationY) {
        }

        default void setTranslationZ(float translationZ) {
        }
    }

    /**
     * 获取布局是否反向
     */
    protected boolean getReverseLayout() {
        // Sets the smooth scroller's direction; layout managers other than linear and staggered
        // count as not reversed.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }


    /**
     * Each find helper calls the matching LinearLayoutManager method, which covers
     * GridLayoutManager too. For a staggered grid it takes the first span's entry with -1 as
     * fallback, and any other manager yields -1.
     */
    protected int findFirstCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] outs = ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null);
            return VCollectionUtils.getItem(outs, 0, -1);
        }
        return -1;
    }


    /**
     * Used as the base for child indices, for the oversized-item check and for the jump before a
     * non-spring return to top.
     */
    protected int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] outs = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            return VCollectionUtils.getItem(outs, 0, -1);
        }
        return -1;
    }


    protected int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] outs = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            return VCollectionUtils.getItem(outs, 0, -1);
        }
        return -1;
    }

    /**
     * Together with the first completely visible position, this bounds the range in which a
     * highlight needs no scroll.
     */
    protected int findLastCompletelyVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final int[] outs = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
            return VCollectionUtils.getItem(outs, 0, -1);
        }
        return -1;
    }

    /**
     * On overseas builds the colour comes from a callback that writes defaultHightColor, and the
     * method returns whatever the field holds once setSystemColorOS4 returns. Elsewhere a global
     * theme may supply a named colour resource; without a valid id, the choice falls back on
     * whether the ROM version is at least 15.0.
     */
    protected int getDefaultHightColor() {
        int colorHightlight = 0;
        if(VReflectionUtils.isOverSeas()){
            VThemeIconUtils.setSystemColorOS4(getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    int color = VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                    // The dynamic colour keeps its RGB while its alpha is scaled to 15 percent, so
                    // a full alpha of 255 becomes (int) 38.25 = 38; night mode uses 20 percent, so
                    // 255 becomes 51.
                    defaultHightColor = ((int) (Color.alpha(color) * 0.15f)) << 24 | (0x00ffffff & color);
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    int color = VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
                    defaultHightColor = ((int) (Color.alpha(color) * 0.2f)) << 24 | (0x00ffffff & color);
                }

                @Override
                public void setViewDefaultColor() {
                    defaultHightColor = VResUtils.getColor(getContext(), R.color.torviria_vrecyclerview_item_high_light_background_rom13_5);
                }

            });
            return defaultHightColor;
        }else {

            if (isApplyGlobalTheme) {
                //优先取item的高亮颜色
                colorHightlight = VResUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color","vivo");
            }

            if (!VResUtils.isAvailableResId(colorHightlight)) {
                if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 15.0f) {
                    colorHightlight = R.color.torviria_vrecyclerview_item_high_light_background_rom15_0;
                } else {
                    colorHightlight = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
                }
            }
        }
        return VResUtils.getColor(getContext(), colorHightlight);
    }

    /**
     * Written by the overseas colour callbacks and read back right after them.
     */
    private int defaultHightColor;

    /**
     * Reads the global animator duration scale; a missing setting comes back null and counts as
     * enabled.
     */
    private boolean isAnimatorDurationScaleDisable() {
        String value = Settings.Global.getString(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
        return TextUtils.equals(ANIMATION_OFF_VALUE, value);
    }

    /**
     * Registers this view for breakpoint callbacks, hands the rule to the grid delegate, then
     * decides whether the rule measures against this view.
     */
    @Override
    public void bindGridRule(GridRule adapterGridRule) {
        //添加断点监听
        adapterGridRule.addBreakPointChangeListener(getBreakPointChangeListener());
        //设置响应式接管器
        getGridContainer().bindGridRule(adapterGridRule);
        // True only when the rule's reference is a component and that component's id is this
        // view's id.
        isReferenceSelf = TextUtils.equals(adapterGridRule.getReference(), "component") &&
                adapterGridRule.getReferenceComponentId() == this.getId();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isReferenceSelf) {
            // Posting defers the breakpoint refresh until the current layout pass has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    VLogUtils.d(TAG, "onLayout filterBreakPoint");
                    filterBreakPoint(-2, null, null, null);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach the grid delegate only after RecyclerView has handled them.
        mVGridDelegate.afterConfigurationChanged(newConfig);
    }

    /**
     * Every IGridContainer method below forwards to this delegate.
     */
    @Override
    public IGridContainer getGridContainer() {
        return mVGridDelegate;
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager getLayoutManager() {
        return super.getLayoutManager();
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState responsiveState) {
        getGridContainer().setCustomResponsiveState(responsiveState);
    }

    @Override
    public void refreshViewIndent() {
        getGridContainer().refreshViewIndent();
    }

    @Override
    public void refreshViewIndent(View itemView) {
        getGridContainer().refreshViewIndent(itemView);
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return getGridContainer().getResponsiveState();
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return getGridContainer().getBaseStateManager();
    }

    @Override
    public void setGridIndentListener(IGridChangeListener gridIndentListener) {
        getGridContainer().setGridIndentListener(gridIndentListener);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Returns this view, so bindGridRule registers this class's own onBreakPointChange.
        return this;
    }

    @Override
    public void setCustomDefaultIndent(int customDefaultIndent) {
        getGridContainer().setCustomDefaultIndent(customDefaultIndent);
    }

    @Override
    public int getCustomDefaultIndent() {
        return getGridContainer().getCustomDefaultIndent();
    }

    /**
     * 设置列表是否占满整列
     *
     * @param fullColumn boolean
     */
    @Override
    public void setFullColumn(boolean fullColumn) {
        getGridContainer().setFullColumn(fullColumn);
    }

    /**
     * 是否是卡片风格
     */
    @Override
    public boolean isCardStyle() {
        return getGridContainer().isCardStyle();
    }

    /**
     * 是否是卡片风格
     *
     * @param cardStyle 是否为卡片风格
     */
    @Override
    public void setCardStyle(boolean cardStyle) {
        getGridContainer().setCardStyle(cardStyle);
    }

    /**
     * 获取间距样式类型
     */
    @Override
    public int getIndentType() {
        return getGridContainer().getIndentType();
    }

    /**
     * 设置间距样式类型
     *
     * @param indentType 样式类型
     */
    @Override
    public void setIndentType(int indentType) {
        getGridContainer().setIndentType(indentType);
    }

    /**
     * 获取折叠屏的分屏边间距
     *
     * @return 间距大小
     */
    @Override
    public int getFoldPageMargin() {
        return getGridContainer().getFoldPageMargin();
    }

    /**
     * 设置折叠屏的分屏边间距
     *
     * @param margin 间距大小
     */
    @Override
    public void setFoldPageMargin(int margin) {
        getGridContainer().setFoldPageMargin(margin);
    }

    /**
     * 获取是否分屏状态
     *
     * @return true:分屏; false:未分屏
     */
    @Override
    public boolean isSplitScreen() {
        return getGridContainer().isSplitScreen();
    }

    /**
     * 设置是否是分屏
     *
     * @param splitScreen true:分屏; false:未分屏
     */
    @Override
    public void setSplitScreen(boolean splitScreen) {
        getGridContainer().setSplitScreen(splitScreen);
    }

    /**
     * 获取是否是分屏下的左分屏
     *
     * @return true:是左分屏; false:是右分屏
     */
    @Override
    public boolean isLeftSplitScreen() {
        return getGridContainer().isLeftSplitScreen();
    }

    /**
     * 设置是否是分屏下的左分屏
     *
     * @param splitScreen true:是左分屏; false:是右分屏
     */
    @Override
    public void setLeftSplitScreen(boolean splitScreen) {
        getGridContainer().setLeftSplitScreen(splitScreen);
    }

    /**
     * 获取系统默认开启列表缩进的状态
     *
     * @return boolean
     */
    @Override
    public boolean isSystemIndentSupport() {
        return getGridContainer().isSystemIndentSupport();
    }

    /**
     * 获取是否开启了列表缩进
     *
     * @return boolean
     */
    @Override
    public boolean isGridIndent() {
        return getGridContainer().isGridIndent();
    }

    /**
     * 设置开启列表缩进
     *
     * @param gridIndent boolean
     */
    @Override
    public void setGridIndent(boolean gridIndent) {
        getGridContainer().setGridIndent(gridIndent);
    }

    /**
     * 设置列表偏移量
     *
     * @param offset 偏移量
     */
    @Override
    public void setOffset(int offset) {
        getGridContainer().setOffset(offset);
    }

    /**
     * 获取列表偏移量
     */
    @Override
    public int getOffset() {
        return getGridContainer().getOffset();
    }

    @Override
    public int getGridIndent() {
        return getGridContainer().getGridIndent();
    }

    /**
     * 重置缩进
     */
    @Override
    public void resetIndent() {
        getGridContainer().resetIndent();
    }

    /**
     * gridOp中含有当前的断点状态，滑动状态,断点的间距策略等当前状态下需要的数据。
     *
     * @param gridOp 不会为空，不用去判空
     */
    @Override
    public void onBreakPointChange(GridOp gridOp) {
        // Converts spacing and margins from dp to px, then rebuilds the spacing decoration only
        // when gridSum differs from the last applied sum, so repeated breakpoints with the same
        // sum change nothing.
        VLogUtils.d(TAG, "onBreakPointChange : " + gridOp.toString());
        curGridOp = gridOp;
        int gridSpace = VPixelUtils.dp2Px(gridOp.getGridLayout().getGridSpace());
        int gridMargins = VPixelUtils.dp2Px(gridOp.getGridLayout().getGridMargins());
        int gridSum = gridOp.getGridLayout().getGridSum();
        int span = gridOp.getGridPair().getSpan();
        int childSpan = (int) gridOp.getGridChild().getChildSpan();
        VLogUtils.d(TAG, "onBreakPointChange " + "gridSpace:" + gridSpace + ", gridMargins:" + gridMargins + ", span:" + span + ", spanSum:" + gridSum + ", childSpan:" + childSpan);
        if (spanSum != gridSum) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                // A GridLayoutManager takes the rule's span as it is.
                setGridRules(span, gridSpace, gridMargins);
                if (spacingListener != null) {
                    spacingListener.onSpanChange(span);
                }
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                // A staggered grid derives its column count from the grid columns per child and
                // halves the spacing. Example: gridSum 12, childSpan 4 and 16px spacing give 3
                // spans with 8px spacing.
                int spanCount = gridSum / childSpan;
                int space = gridSpace / 2;
                setGridRules(spanCount, space, gridMargins - space);
                if (spacingListener != null) {
                    spacingListener.onSpanChange(spanCount);
                }
            }
            // The sum is recorded even when the layout manager is neither kind, so the same sum
            // does not trigger a rebuild later.
            spanSum = gridSum;
        }
    }

    /**
     * Removes every existing item decoration, not only earlier spacing ones, then adds one
     * VGridSpacingItemDecoration for the given span and spacing.
     */
    private void setGridRules(int span, int spacing, int spaceEges) {
        while (this.getItemDecorationCount() > 0) {
            this.removeItemDecorationAt(0);
        }
        this.addItemDecoration(new VGridSpacingItemDecoration(span, spacing, false));
    }

    public void setGridSpanListener(IGridSpacingListener spacingListener) {
        this.spacingListener = spacingListener;
    }

    public GridOp getCurGridOp() {
        return curGridOp;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Building here means an attribute-enabled scroller appears once the view is attached; the
        // internal setter reuses an existing scroller, so reattaching does not create a second
        // one.
        initVFasterScroller();
    }

    private void initVFasterScroller() {
        if (!isVFastScrollerEnable) {
            return;
        }
        setVFastScrollerEnableInternal(true);
    }

    /**
     * 获取fast scroller . 可以设置scroller的小指
     *
     * @return null or {@link VFastScroller}
     */
    public VFastScroller getVFastScroller() {
        // Null whenever the fast scroller is disabled or not yet built.
        if (!(mTagVFastScroll instanceof VFastScroller)) {
            return null;
        }
        return (VFastScroller) mTagVFastScroll;
    }

    /**
     * 是否开启快速滚动模式
     *
     * @return true : 开启，false：关闭
     */
    public boolean isVFastScrollerEnable() {
        return isVFastScrollerEnable;
    }

    /**
     * 设置是否开启快速滚动条
     *
     * @param enable true：开启， false 关闭
     */
    public void setVFastScrollerEnable(boolean enable) {
        // A request equal to the current flag is ignored; before the first attach the flag may
        // already be true with no scroller yet, and then the scroller waits for attach.
        if (enable == isVFastScrollerEnable) {
            return;
        }
        setVFastScrollerEnableInternal(enable);
    }

    /**
     * 可对开启 FastScroller
     *
     * @param enable
     */
    private void setVFastScrollerEnableInternal(boolean enable) {
        // Enabling builds a scroller with the stored padding only if none exists; disabling
        // switches the existing one off and drops it. The platform vertical scroll bar is always
        // set to the opposite of the fast scroller.
        this.isVFastScrollerEnable = enable;

        VFastScroller mScroller = null;
        if (mTagVFastScroll instanceof VFastScroller) {
            mScroller = (VFastScroller) mTagVFastScroll;
        }

        if (isVFastScrollerEnable) {

            if (mScroller == null) {
                mTagVFastScroll = new VFastScrollerBuilder(this)
                        .setPadding(mRectFFasterScrollPadding)
                        .useDefaultStyle()
                        .build();
            }
        } else {
            if (mScroller != null) {
                mScroller.setScrollBarEnabled(enable);
            }
            mTagVFastScroll = null;
        }
        setVerticalScrollBarEnabled(!enable);
    }

    /**
     * 获取VFastScroller边缘padding
     *
     * @return
     */
    public Rect getVFastSCrollerPadding() {
        // Returns the stored Rect itself, not a copy, so edits to it also change what
        // setVFastSCrollerPadding compares against and what a scroller built later receives.
        return mRectFFasterScrollPadding;
    }

    /**
     * 设置VFastScroller边缘padding
     *
     * @param mRectFFasterScrollPadding
     */
    public void setVFastSCrollerPadding(Rect mRectFFasterScrollPadding) {
        // A null or equal rect is ignored. The new padding is always stored, applied to an existing
        // scroller, and used by a scroller built later.
        if (mRectFFasterScrollPadding == null || mRectFFasterScrollPadding.equals(this.mRectFFasterScrollPadding)) {
            return;
        }
        // Copying with set keeps the caller's Rect from being shared with this view.
        this.mRectFFasterScrollPadding.set(mRectFFasterScrollPadding);
        VFastScroller mScroller = null;
        if (mTagVFastScroll instanceof VFastScroller) {
            mScroller = (VFastScroller) mTagVFastScroll;
        } else {
            return;
        }
        mScroller.setPadding(this.mRectFFasterScrollPadding);
    }

    /**
     * Uses the current interpolator field, which is the spring curve after any spring return to
     * top, and passes the layout's reverse flag; a layout manager must be set before this is
     * called.
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        LinearSmoothScrollerOffset smoothScroller = new LinearSmoothScrollerOffset(getContext(), bezierinterpolator);
        smoothScroller.setOffset(offset);
        smoothScroller.setReverseLayout(getReverseLayout());
        smoothScroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * 按下时若滚动速度在(0, 160)之间，不拦截事件，让子项可以响应点击
     *
     * @param event {@link MotionEvent}
     * @return 是否拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        VLogUtils.d(TAG, "onInterceptTouchEvent: " + MotionEvent.actionToString(event.getAction()) + ", mCurrentVelocity:" + mCurrentVelocity + ", isScrollClickable:" + isScrollClickable);
        // The speed listener hears the current speed on every touch down, before the threshold
        // test; a speed of exactly 0, or of 160 and above, goes to the normal RecyclerView
        // interception.
        if (isScrollClickable && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onClickSpeed(String.valueOf(mCurrentVelocity));
            }
            if (mCurrentVelocity > 0 && mCurrentVelocity < VELOCITY_THRESHOLD) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 对外提供组件自行处理滚动速度的方案, 用于开发者获取滚动速度实现拔高等自行处理
     *
     * @param speedListener 滚动速度监听器
     */
    public void addSpeedListener(OnSpeedListener speedListener) {
        // Only one listener is kept; a new call replaces the previous one.
        listener = speedListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The totals absorb every delta, and values within one pixel of zero snap to 0, so a list
        // back at the top reads exactly 0 and scrollTopBack returns early.
        mScrolledDx += dx;
        mScrolledDy += dy;
        if (mScrolledDx >= -1 && mScrolledDx <= 1) {
            mScrolledDx = 0;
        }
        if (mScrolledDy >= -1 && mScrolledDy <= 1) {
            mScrolledDy = 0;
        }
        // 回顶过程中接近顶部时通知展开
        if (scrollTopExpandListener != null) {
            // computeVerticalScrollOffset gives the distance from the top independently of the
            // running totals.
            int offset = computeVerticalScrollOffset();
            VLogUtils.d(TAG, "offset:" + offset + ", scrollTopBack:" + scrollTopBack);
            if (offset < VPixelUtils.dp2Px(24f) && scrollTopBack) {
                scrollTopBack = false;
                scrollTopExpandListener.onScrollTopExpand();
            }
        }

        // 用于开发者获取滚动速度实现拔高等自行处理
        if (isScrollClickable && getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            // Ties count as vertical: dx 5 and dy 5 use dy.
            boolean isVertical = Math.abs(dx) > Math.abs(dy) ? false : true;
            long scrollTime = System.currentTimeMillis();
            if (lastScrollTime != 0 && scrollTime - lastScrollTime > 0) {
                if (isVertical) {
                    // Speed in px per second from this frame's delta over the time since the
                    // previous sample. Example: dy 20, 10 ms later, gives 20 * 1000 / 10 = 2000.
                    // The first sample and samples in the same millisecond leave the speed
                    // unchanged.
                    mCurrentVelocity = (Math.abs(dy) * 1000) / (scrollTime - lastScrollTime);
                } else {
                    mCurrentVelocity = (Math.abs(dx) * 1000) / (scrollTime - lastScrollTime);
                }
            }
            lastScrollTime = scrollTime;
            lastPosition = isVertical ? dy : dx;
            VLogUtils.d(TAG, "mCurrentVelocity: " + mCurrentVelocity + "isVertical:" + isVertical);
            if (listener != null) {
                listener.onSpeedChange(String.valueOf(mCurrentVelocity));
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // At idle the return-to-top mark is cleared. With clickable scrolling the speed drops to 0
        // and the listener is told, so the next touch down is intercepted normally.
        super.onScrollStateChanged(state);
        // 滚动结束时重置标志位
        if (state == SCROLL_STATE_IDLE) {
            scrollTopBack = false;
            if (isScrollClickable) {
                mCurrentVelocity = 0;
                if (listener != null) {
                    listener.onSpeedChange(String.valueOf(mCurrentVelocity));
                }
            }
        }
    }

    /**
     * Latest speed in px per second; 0 means idle or no sample yet.
     */
    private float mCurrentVelocity = 0;
    /**
     * Exclusive upper bound of the speed at which a touch down is left to the children.
     */
    private static final int VELOCITY_THRESHOLD = 160;


    /**
     * Both callbacks receive the float speed converted with String.valueOf, so a speed of 2000
     * arrives as "2000.0".
     */
    public interface OnSpeedListener {
        void onSpeedChange(String speed);

        void onClickSpeed(String speed);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * 回顶辅助按键接口 针对外接鼠标和键盘
     *
     * @return 始终返回 {@code true}
     */
    public boolean onKeyScrollTopBack() {
        // Repeats the spring setting from the last scrollTopBack or setIsSpringEffect call.
        scrollTopBack(mIsSpringEffect);
        return true;
    }

    /**
     * 设置回顶弹性开关
     */
    public void setIsSpringEffect(boolean isSpringEffect) {
        mIsSpringEffect = isSpringEffect;
    }

    //获取x轴滚动距离
    public int getScrolledDx() {
        return mScrolledDx;
    }

    //获取y轴滚动距离
    public int getScrolledDy() {
        return mScrolledDy;
    }

    public void setScrollTopExpandListener(IScrollTopExpandListener listener) {
        // The listener fires at most once per return to top, from onScrolled.
        scrollTopExpandListener = listener;
    }
}

/*
 * Keeps the bookkeeping for a hover effect over registered views, and leaves the drawing and
 * movement of the hover itself to subclasses through the abstract move, scale, rotate and rect
 * methods. The constructor picks one of two modes. In root mode, a flat list of targets is built
 * from a ViewGroup's children and their region is recalculated after each layout. In decor mode,
 * targets are grouped per owning view in a concurrent map and repositioned after decor layouts or
 * animator frames. Callers register groups with the add methods, adjust them with the set and
 * update methods, and drop them with the remove methods; sizes, gaps and margins given in dp are
 * converted to pixels on entry. Each refresh ends by calling onTargetsUpdated and then
 * onHoverUpdated.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;

import com.vivo.handoff.core.anim.AbsWebView;
import com.vivo.handoff.core.anim.DecorAnimator;
import com.vivo.handoff.core.util.HoverLog;
import com.vivo.handoff.core.util.ViewGroupUtils;
import com.vivo.handoff.core.util.ViewStateUtils;
import com.vivo.handoff.core.util.ViewTypeUtils;
import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class HoverEventHelper {
    /**
     * Values stored in mode and returned by getX; mode starts at POSITION_START.
     */
    public static final int POSITION_START = 0;
    public static final int POSITION_END = 1;
    /**
     * Refresh kinds for refresh: TYPE_DEFAULT repositions the targets under one parent, and
     * TYPE_EXTENDED repositions every registered group.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_EXTENDED = 1 << 1;
    /**
     * Fixed at construction and true only for the constructor without a root group; it decides
     * which layout listener unregisterLayoutListener removes.
     */
    private final boolean mDecorMode;
    protected int alignMode;
    /**
     * 点移动系数
     */
    protected float mvCoefficientX = 0.0f;
    /**
     * 点缩放系数
     */
    protected float scaleCoefficient = 1.0f;
    /**
     * Only setMode writes it and getX reads it in this class.
     */
    private int mode = POSITION_START;
    /**
     * Hover margins in pixels, set from dp by setMargin or setMargins; all four start at 0.
     */
    protected int offsetLeft;
    protected int offsetTop;
    protected int offsetRight;
    protected int offsetBottom;
    /**
     * Extra hover width and height in pixels, converted from dp by setExtraSize.
     */
    protected int extraWidth;
    protected int extraHeight;
    /**
     * Corner radius in pixels, converted from dp by setRadius.
     */
    protected int radius;
    protected int duration;
    /**
     * Set only through setDecorView; it is the container passed to every position update in
     * refresh, and its observer feeds layoutListener.
     */
    protected ViewGroup decorView;
    /**
     * Container for root mode; it is null in decor mode, so initTargets returns at once there and
     * no region listener is attached.
     */
    protected ViewGroup rootGroup;
    protected Context mContext;
    protected AbsHoverView hoverView;
    /**
     * overlay is taken from rootGroup in initTargets, and decorOverlay from decorView in
     * setDecorView.
     */
    protected ViewGroupOverlay overlay, decorOverlay;
    /**
     * Starts as a plain AbsWebView in root mode, is replaced by a DecorAnimator with an update
     * callback in setDecorView, and can be swapped by setAnimator.
     */
    protected AbsWebView animHelper;
    /**
     * Flat target list used in root mode; region updates and the coefficient setters walk this
     * list, not viewListMap.
     */
    protected final List<TargetView> targets = new ArrayList<>();
    /**
     * Hover size in pixels from setHoverSize, passed to every region update; both values are 0
     * until that call.
     */
    protected int hoverWidth;
    protected int hoverHeight;
    /**
     * Written by setMoveCoefficientY and setMoveCoefficient, alongside the per-target copies.
     */
    protected float mvCoefficientY = 0.0f;
    /**
     * When set, each animator frame refreshes the group whose key in viewListMap is this target's
     * parent.
     */
    protected TargetView focusTarget;
    protected TargetView navTarget;
    protected TargetView sideTarget;
    /**
     * Recomputes the positions of all decor-mode targets. It is posted from layoutListener rather
     * than run inline, so a burst of layouts yields one recompute.
     */
    private Runnable mComputePositionTask = new Runnable() {
        @Override
        public void run() {
            HoverLog.debug("doComputePosition");
            refresh(HoverEventHelper.TYPE_EXTENDED, null, false);
        }
    };
    /**
     * Both delayed tasks are posted to this handler bound to the main looper, so they run on the
     * UI thread.
     */
    private Handler main = new Handler(Looper.getMainLooper());
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            HoverLog.debug("Global layout changed");
            // Removing the pending task before posting again debounces layouts. With passes at 0,
            // 5 and 10 ms, only the last post survives, and the recompute runs once at about 27
            // ms.
            main.removeCallbacks(mComputePositionTask);
            main.postDelayed(mComputePositionTask, 16L + 1L);
        }
    };

    // target region
    private int baseSize;
    /**
     * Default target size and gap in pixels for the title and toolbar adders (baseSize and
     * baseGap). Only the decor constructor sets them, so both stay 0 in root mode.
     */
    private int baseGap;

    /**
     * Counterpart of mComputePositionTask for root mode: it recalculates the flat target region
     * with the current hover size and then notifies the subclass.
     */
    private Runnable mUpdateRegionTask = new Runnable() {
        @Override
        public void run() {
            HoverLog.debug("doUpdateHoverEffectRegion");
            ViewStateUtils.updateRegion(rootGroup, targets, hoverWidth, hoverHeight);
            onTargetsUpdated();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener regionLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Same 17 ms debounce as layoutListener, applied to the region task.
            main.removeCallbacks(mUpdateRegionTask);
            main.postDelayed(mUpdateRegionTask, 16L + 1L);
        }
    };

    /**
     * target view 集合
     */
    protected List<View> childViews = new ArrayList<>();
    /**
     * Starts at 150; setDuration replaces it only with a positive value.
     */
    protected long mDuration = 150;
    /**
     * Registry for decor mode, keyed by the parent or group view that owns each target list.
     * Adders refuse a key that already exists and updaters require one. As a ConcurrentHashMap it
     * rejects null keys, so most entry points test for null before containsKey.
     */
    protected final Map<View, List<TargetView>> viewListMap = new ConcurrentHashMap<>();

    /**
     * Root mode, with every current child of the root as a target.
     */
    public HoverEventHelper(Context context, ViewGroup root, AbsHoverView hoverView) {
        this(context, root, hoverView, null);
    }

    /**
     * Copies the given views into childViews; a null or empty list makes initTargets use all
     * direct children of rootGroup instead. initTargets must come last because it reads rootGroup
     * and childViews.
     */
    public HoverEventHelper(Context context, ViewGroup rootGroup, AbsHoverView hoverView, List<View> childViews) {
        this.mDecorMode = false;
        this.mContext = context;
        this.rootGroup = rootGroup;
        this.hoverView = hoverView;
        if (childViews != null) {
            this.childViews.addAll(childViews);
        }
        initTargets();
    }

    /**
     * Decor mode: no root group or flat target list is built here. The decor view and its listener
     * arrive later through setDecorView.
     */
    public HoverEventHelper(Context context, AbsHoverView hoverView) {
        this.mDecorMode = true;
        this.mContext = context;
        this.hoverView = hoverView;

        // 18 << 1 is 36 dp; at a density of 3.0 dp returns 108 pixels, and baseGap becomes 24.
        baseSize = dp(18 << 1);
        baseGap = dp(8);
    }

    /**
     * Puts each flat target's view back to the alpha and translations stored in its TargetView, so
     * views do not keep hover offsets after they are dropped from the list.
     */
    private void resetTargets() {
        for (TargetView target : targets) {
            View view = target.getTargetView();
            view.setAlpha(target.getOriginAlpha());
            view.setTranslationX(target.getOriginTranslationX());
            view.setTranslationY(target.getOriginTranslationY());
        }
    }

    /**
     * Runs on every animator frame. It repositions, with animation, only the group whose key is
     * the focus target's parent. It does nothing when there is no focus target or that parent is
     * not registered.
     */
    private void refreshParentTarget() {
        if (focusTarget == null) {
            return;
        }
        View parent = focusTarget.getParent();
        if (parent != null && viewListMap.containsKey(parent)) {
            List<TargetView> parentList = viewListMap.get(parent);
            // A concurrent removal between containsKey and get can still yield null, hence this
            // second check.
            if (parentList == null) {
                return;
            }
            refresh(TYPE_DEFAULT, parent, true);
        }
    }

    /**
     * Dispatches on type. TYPE_DEFAULT updates only the list keyed by parent and honours isAnim;
     * TYPE_EXTENDED and any other value update every group without an animation flag. The subclass
     * hooks then run, onTargetsUpdated before onHoverUpdated.
     */
    private void refresh(int type, View parent, boolean isAnim) {
        switch (type) {
            case TYPE_DEFAULT:
                ViewStateUtils.updatePositions(decorView, parent, viewListMap, isAnim);
                break;
            case TYPE_EXTENDED:
                ViewStateUtils.updateAllPositions(decorView, viewListMap);
                break;
            default:
                ViewStateUtils.updateAllPositions(decorView, viewListMap);
                break;
        }
        onTargetsUpdated();
        onHoverUpdated();
    }

    /**
     * Multiplies by the display density and rounds to the nearest int. For example, 8 dp at
     * density 2.75 is exactly 22, and 5 dp at 2.75 is 13.75, which rounds to 14.
     */
    private int dp(int source) {
        return Math.round(mContext.getResources().getDisplayMetrics().density * source);
    }

    /**
     * Subclass hooks that move, scale, rotate and reshape the hover itself; the base class only
     * keeps the target state they work against.
     */
    public abstract void moveBy(float deltaX, float deltaY);

    public abstract void moveHoverStart(float translationX, float translationY);

    public abstract void scaleHoverStart(float ratioX, float ratioY);

    public abstract void rotateHoverStart(float alpha, float duration);

    /**
     * update hover rect
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    public abstract void updateHoverRect(float left, float top, float right, float bottom);

    public abstract void moveHoverRect(float left, float top, float right, float bottom);

    /**
     * Setup for root mode: takes the root overlay, builds targets from childViews or from every
     * direct child, installs the default animator and attaches the region listener. Returns early
     * in decor mode, where rootGroup is null.
     */
    protected void initTargets() {
        if (rootGroup == null) {
            return;
        }

        overlay = rootGroup.getOverlay();

        if (childViews.size() == 0) {
            //初始化时，假设根布局下的view都需要建立targets
            for (int i = 0; i < rootGroup.getChildCount(); i++) {
                View view = rootGroup.getChildAt(i);
                TargetView targetView = new TargetView(view);
                targets.add(targetView);
                HoverLog.debug("add target = " + view);
            }
        } else {
            for (int i = 0; i < childViews.size(); i++) {
                View currentView = childViews.get(i);
                TargetView targetView = new TargetView(currentView);
                targets.add(targetView);
            }
        }
        HoverLog.debug("target size = " + targets.size());
        animHelper = new AbsWebView();

        // From here on, every global layout of the root schedules mUpdateRegionTask until
        // unregisterLayoutListener removes the listener.
        rootGroup.getViewTreeObserver().addOnGlobalLayoutListener(regionLayoutListener);
    }

    /**
     * Drops the registry entry only when the view passes the type check and is registered; unlike
     * removeTargetWithFlags, it does not call clearTarget on the entries.
     */
    public void removeBbkTitleView(ViewGroup titleView) {
        if (ViewTypeUtils.isBbkTitleView(titleView) && viewListMap.containsKey(titleView)) {
            viewListMap.remove(titleView);
            HoverLog.debug("remove BbkTitleView = " + titleView);
        }
    }

    public void removeNavigationTitle(ViewGroup titleView) {
        if (ViewTypeUtils.isNavigationTitle(titleView) && viewListMap.containsKey(titleView)) {
            viewListMap.remove(titleView);
            HoverLog.debug("remove removeNavigationTitle = " + titleView);
        }
    }

    /**
     * Removes the list for parent without calling clearTarget on its entries, so the target views
     * keep whatever state they had.
     */
    public void removeTargetsOf(ViewGroup parent) {
        if (viewListMap.containsKey(parent)) {
            viewListMap.remove(parent);
        }
    }

    public void removeVToolBar(ViewGroup vToolBar) {
        if (ViewTypeUtils.isVToolbar(vToolBar) && viewListMap.containsKey(vToolBar)) {
            viewListMap.remove(vToolBar);
            HoverLog.debug("remove removeVToolBar = " + vToolBar);
        }
    }

    /**
     * Has no effect in this class.
     */
    public void setHoverEnabled(boolean enabled) {

    }

    /**
     * Returns the value set by setMode, or POSITION_START if it was never changed.
     */
    @Flag
    public int getX() {
        return mode;
    }

    /**
     * set hover color
     *
     * @param color color
     */
    public void setBackgroundColor(int color) {
        hoverView.setBackgroundColor(color);
    }

    /**
     * Starts the decor-mode pipeline: it listens to decor layouts, hands the decor to the hover
     * view, and replaces any animator with a DecorAnimator whose frames refresh the focus group
     * and then the hover. Passing null only stores null.
     */
    public void setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        if (this.decorView != null) {

            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            this.decorOverlay = this.decorView.getOverlay();

            hoverView.setDecor(this.decorView);

            animHelper = new DecorAnimator();
            animHelper.setCallback(new AbsWebView.Callback() {
                // Each animation frame refreshes the focus target's group before calling the hover
                // hook, so the hover is redrawn against targets that have already moved.
                @Override public void onUpdate() {
                    refreshParentTarget();
                    onHoverUpdated();
                }

                @Override public void onFinish() {

                }
            });
        }
    }

    /**
     * Both values are taken in dp.
     */
    public void setExtraSize(int width, int height) {
        this.extraWidth = dp(width);
        this.extraHeight = dp(height);
    }

    /**
     * set hover margin
     *
     * @param margin margin
     */
    public void setMargin(int margin) {
        // One dp value is applied to all four sides; a margin of 4 at density 2.0 gives 8 pixels
        // per side.
        offsetLeft = offsetTop = offsetRight = offsetBottom = dp(margin);
    }

    /**
     * set hover margins
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    public void setMargins(int left, int top, int right, int bottom) {
        offsetLeft = dp(left);
        offsetTop = dp(top);
        offsetRight = dp(right);
        offsetBottom = dp(bottom);
    }

    public void setRadius(int radius) {
        this.radius = dp(radius);
    }

    /**
     * set group target
     *
     * @param root root viewgroup
     */
    public void setGroupTargets(ViewGroup root) {
        // Rebuilds the flat target list from root's current children only when root is the same
        // instance given at construction; any other group is ignored.
        if (root != rootGroup) {
            return;
        }
        List<View> temp = new ArrayList<>();

        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            temp.add(root.getChildAt(i));
        }

        setTargetViews(temp);
    }

    /**
     * Restores the views of the old flat targets, then replaces the list. A null or empty list
     * leaves no targets and skips the region update and hooks. Otherwise the region is
     * recalculated at once rather than at the next layout.
     */
    public void setTargetViews(List<View> views) {
        resetTargets();
        targets.clear();

        if (views == null || views.isEmpty()) {
            return;
        }

        for (View view : views) {
            targets.add(new TargetView(view));
        }

        HoverLog.debug("add target size = " + targets.size());
        ViewStateUtils.updateRegion(rootGroup, targets, hoverWidth, hoverHeight);
        onTargetsUpdated();
        onHoverUpdated();
    }

    /**
     * Stores the flag without checking it against POSITION_START or POSITION_END.
     */
    public void setMode(@Flag int mode) {
        this.mode = mode;
    }

    public void setHoverView(AbsHoverView view) {
        this.hoverView = view;
    }

    public void setHoverAlpha(float lineAlpha, float fillAlpha, float rotateAlpha, float curAlpha) {
        // Forwarded only when a hover view is set; setHoverView can leave it null.
        if (hoverView != null) {
            hoverView.setAlpha(lineAlpha, fillAlpha, rotateAlpha, curAlpha);
        }
    }

    /**
     * Applies the four alpha values to every target registered under the key view; an unregistered
     * key or an empty list does nothing.
     */
    public void setTargetAlpha(View targetView, float lineAlpha, float fillAlpha,
            float rotateAlpha, float curAlpha) {
        List<TargetView> targetViews = viewListMap.get(targetView);
        if (targetViews != null && !targetViews.isEmpty()) {
            for (TargetView target : targetViews) {
                target.setHoverViewAlpha(lineAlpha, fillAlpha, rotateAlpha, curAlpha);
            }
        }
    }

    /**
     * Each argument is applied only when it is positive, so passing 0 keeps the current value for
     * that axis. Target values go to every entry of the flat list and hover values to the hover
     * view. Unlike setMoveCoefficientX, it does not write mvCoefficientX or mvCoefficientY.
     */
    public void setMoveCoefficients(float targetCoefficientX, float targetCoefficientY,
            float hoverCoefficientX, float hoverCoefficientY) {
        if (hoverCoefficientX > 0.f) {
            hoverView.setMoveCoefficientX(hoverCoefficientX);
        }
        if (hoverCoefficientY > 0.f) {
            hoverView.setMoveCoefficientY(hoverCoefficientY);
        }
        if (targetCoefficientX > 0.f) {
            for (TargetView targetView : targets) {
                targetView.setMoveCoefficientX(targetCoefficientX);
            }
        }
        if (targetCoefficientY > 0.f) {
            for (TargetView targetView : targets) {
                targetView.setMoveCoefficientY(targetCoefficientY);
            }
        }
    }

    /**
     * Zero or negative values are ignored, and the previous duration is kept.
     */
    public void setDuration(long duration) {
        if (duration > 0) {
            this.mDuration = duration;
        }
    }

    /**
     * Both are taken in dp; later region updates use them, and no region is recalculated here.
     */
    public void setHoverSize(int width, int height) {
        this.hoverWidth = dp(width);
        this.hoverHeight = dp(height);
    }

    /**
     * Sets the same coefficient on both axes, both in the fields and on each flat target.
     */
    public void setMoveCoefficient(float coe) {
        setMoveCoefficientX(coe);
        setMoveCoefficientY(coe);
    }

    /**
     * set move coefficients for targets
     */
    public void setMoveCoefficientsFromArray(float[] coefficients) {
        // Pairs coefficients with flat targets by index, up to the shorter length: with 4 targets
        // and 2 values, only the first two change. A null array throws NullPointerException when
        // its length is read. Both axes get the same value.
        int index = 0;
        int length = Math.min(targets.size(), coefficients.length);
        while (index < length) {
            targets.get(index).setMoveCoefficientX(coefficients[index]);
            targets.get(index).setMoveCoefficientY(coefficients[index]);
            index++;
        }
    }

    /**
     * set move coefficient x
     *
     * @param coe coefficient
     */
    public void setMoveCoefficientX(float coe) {
        // Records the value and pushes it to every current flat target; grouped targets in
        // viewListMap are not touched.
        mvCoefficientX = coe;
        for (TargetView targetView : targets) {
            targetView.setMoveCoefficientX(coe);
        }
    }

    /**
     * set move coefficient y
     *
     * @param coe coefficient
     */
    public void setMoveCoefficientY(float coe) {
        mvCoefficientY = coe;
        for (TargetView targetView : targets) {
            targetView.setMoveCoefficientY(coe);
        }
    }

    /**
     * Applies to the flat targets only; grouped targets in viewListMap are not touched.
     */
    public void setScaleCoefficient(float coe) {
        scaleCoefficient = coe;
        for (TargetView targetView : targets) {
            targetView.setScaleCoefficient(coe);
        }
    }

    /**
     * Registers the title's children as targets under the title view, all with baseSize squares,
     * baseGap and one shared SegmentScene; prepareTitleView runs before the children are read.
     * Children at index 1 and 2 are read as the left and right groups. getChildAt returns null for
     * an index that does not exist, so a title with fewer children registers fewer targets.
     */
    public void addBbkTitleView(ViewGroup titleView) {
        if (ViewTypeUtils.isBbkTitleView(titleView) && !viewListMap.containsKey(titleView)) {
            ViewGroupUtils.prepareTitleView(titleView);
            List<TargetView> targetViews = new ArrayList<>();
            ViewGroup leftExt = (ViewGroup) titleView.getChildAt(1);
            ViewGroup rightExt = (ViewGroup) titleView.getChildAt(2);

            Scene scene = new SegmentScene();
            if (leftExt != null) {
                for (int i = 0; i < leftExt.getChildCount(); i++) {
                    View child = leftExt.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, titleView);
                    targetViews.add(target);
                }
            }

            if (rightExt != null) {
                for (int i = 0; i < rightExt.getChildCount(); i++) {
                    View child = rightExt.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, titleView);
                    targetViews.add(target);
                }
            }

            // Stored even when empty, so a second call for the same title is rejected by the
            // containsKey check.
            viewListMap.put(titleView, targetViews);
            HoverLog.debug("add BbkTitleView = " + titleView + ", size = " + targetViews.size());
        } else {
            HoverLog.error("add BbkTitleView failed, illegal params, isBbkTitleView = "
                    + ViewTypeUtils.isBbkTitleView(titleView)
                    + ", containsKey = " + viewListMap.containsKey(titleView));
        }
    }

    /**
     * set scale coefficients for targets
     */
    public void setScaleCoefficientsFromArray(float[] coefficients) {
        // Same index pairing as setMoveCoefficientsFromArray, applied to scale only.
        int index = 0;
        int length = Math.min(targets.size(), coefficients.length);
        while (index < length) {
            targets.get(index).setScaleCoefficient(coefficients[index]);
            index++;
        }
    }

    /**
     * Scans the direct children once, and when several children pass a test, the last one wins.
     * The icon button becomes one target and each child of the title group becomes another; all
     * are keyed by navTitle and share one scene.
     */
    public void addNavigationTitle(ViewGroup navTitle) {
        if (ViewTypeUtils.isNavigationTitle(navTitle) && !viewListMap.containsKey(navTitle)) {
            List<TargetView> targetViews = new ArrayList<>();
            Scene scene = new SegmentScene();

            View navTitleButton = null;
            View navTitleTextView = null;

            for (int i = 0; i < navTitle.getChildCount(); i++) {
                View child = navTitle.getChildAt(i);
                if (ViewTypeUtils.isIconButton(child)) {
                    navTitleButton = child;
                }
                if (ViewTypeUtils.isNavigationTitleGroup(child)) {
                    navTitleTextView = child;
                }
            }

            if (navTitleButton != null) {
                TargetView target =
                        new TargetView(
                                navTitleButton, baseSize, baseSize, baseGap, scene, navTitle);
                targetViews.add(target);
            }

            if (navTitleTextView != null) {
                // The cast expects the view accepted by isNavigationTitleGroup to be a ViewGroup.
                ViewGroup navTitleViewGroup = (ViewGroup) navTitleTextView;
                for (int i = 0; i < navTitleViewGroup.getChildCount(); i++) {
                    View child = navTitleViewGroup.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, navTitle);
                    targetViews.add(target);
                }
            }

            viewListMap.put(navTitle, targetViews);
            HoverLog.debug("add Navigation title = " + navTitle + ", size = " + targetViews.size());
        } else {
            HoverLog.error(
                    "add targets failed, params error, isVivoTitleView="
                            + ViewTypeUtils.isNavigationTitle(navTitle)
                            + ", containsKey=" + viewListMap.containsKey(navTitle)
            );
        }
    }

    /**
     * Replaces the animator; a later setDecorView overwrites whatever was set here.
     */
    public void setAnimator(AbsWebView anim) {
        this.animHelper = anim;
    }

    /**
     * add a target under the root group
     *
     * @param view   view
     * @param scene  scene
     * @param width  target width
     * @param height target height
     * @param gap    gap
     */
    public void addTarget(View view, Scene scene, int width, int height, int gap) {
        // Uses a fixed scale of 1.08 with the given dp sizes.
        addTargetWithScale(view, scene, width, height, gap, 1.08f);
    }

    /**
     * Gives every target under parent the same size, converted from dp; unknown parents are
     * ignored.
     */
    public void setTargetSize(View parent, int width, int height) {
        if (!viewListMap.containsKey(parent)) {
            return;
        }
        List<TargetView> targetViews = viewListMap.get(parent);
        if (targetViews == null) {
            return;
        }
        for (TargetView targetView : targetViews) {
            targetView.setWidth(dp(width));
            targetView.setHeight(dp(height));
        }
    }

    /**
     * The view is both the target and its own key, so updateTargetPosition or removeTarget can
     * later address it by the same reference. Width, height and gap are in dp; scale is passed as
     * is.
     */
    public void addTargetWithScale(View view, Scene scene, int width, int height,
            int gap, float scale) {
        if (view == null || scene == null || viewListMap.containsKey(view)) {
            HoverLog.error("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targetViews = new ArrayList<>();
        targetViews.add(
                new TargetView(view, dp(width), dp(height), dp(gap), scene, view, scale));
        viewListMap.put(view, targetViews);
        HoverLog.debug("add target = " + view + ", scene = " + scene);
    }

    /**
     * Assigns sizes by position in the registered list. Null or empty inputs and unknown parents
     * return quietly, but lengths that differ from each other or from the target count throw: 3
     * targets with 3 widths and 2 heights throws.
     */
    public void setTargetSizes(View parent, List<Integer> width, List<Integer> height) {
        if (parent == null || width == null || width.isEmpty()
                || height == null || height.isEmpty()
                || !viewListMap.containsKey(parent)) {
            return;
        }
        List<TargetView> targetViews = viewListMap.get(parent);
        if (targetViews == null || targetViews.isEmpty()) {
            return;
        }
        int size = targetViews.size();
        if (width.size() != height.size() || width.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        for (int i = 0; i < size; i++) {
            TargetView targetView = targetViews.get(i);
            if (targetView != null) {
                targetView.setWidth(dp(width.get(i)));
                targetView.setHeight(dp(height.get(i)));
            }
        }
    }

    /**
     * add targets
     *
     * @param group  group
     * @param scene  scene
     * @param width  target width
     * @param height target height
     * @param gap    gap
     */
    public void addTargets(ViewGroup group, Scene scene, int width, int height, int gap) {
        // A null group or scene, or a group already registered, is logged and ignored. The null
        // test must come first because the map rejects null keys.
        if (group == null || scene == null || viewListMap.containsKey(group)) {
            HoverLog.error("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targetViews = new ArrayList<>();
        // Each direct child present at call time becomes a target; children added later are not
        // tracked until updateTargets rebuilds the list.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view != null) {
                targetViews.add(new TargetView(view, dp(width), dp(height), dp(gap), scene, group));
            }
        }
        viewListMap.put(group, targetViews);
        HoverLog.debug("add targets = " + group + ", size = " + targetViews.size() + ", scene = " + scene);
    }

    /**
     * Ignored when no hover view is set, as in setLightMode.
     */
    public void setDarkMode(boolean isDark) {
        if (this.hoverView != null) {
            this.hoverView.setUseDarkMode(isDark);
        }
    }

    /**
     * add targets with size
     *
     * @param group   group
     * @param scene   scene
     * @param widths  width list
     * @param heights height list
     * @param gap     gap
     */
    public void addGroupTargetsWithSizes(ViewGroup group, Scene scene, List<Integer> widths,
            List<Integer> heights, int gap) {
        if (group == null || scene == null || widths == null || widths.isEmpty()
                || heights == null || heights.isEmpty()
                || viewListMap.containsKey(group)) {
            HoverLog.error("add targets failed, illegal params!");
            return;
        }
        // Lengths are checked against the group's child count, not against the final list. A null
        // child is skipped, but its index still uses up its width and height, so sizes stay
        // aligned with child positions.
        int size = group.getChildCount();
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targetViews = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = group.getChildAt(i);
            if (view != null) {
                targetViews.add(
                        new TargetView(view, dp(widths.get(i)), dp(heights.get(i)), dp(gap), scene, group));
            }
        }
        viewListMap.put(group, targetViews);
        HoverLog.debug("add targets = " + group + ", size = " + targetViews.size() + ", scene = " + scene);
    }

    public void setLightMode(boolean isLight) {
        if (this.hoverView != null) {
            this.hoverView.setUseLightMode(isLight);
        }
    }

    /**
     * add view targets under your root group specify!
     *
     * @param views  views
     * @param parent parent
     * @param scene  scene must not be null
     * @param width  width dp
     * @param height height dp
     * @param gap    gap between current view and hover effect
     */
    public void addViewTargets(List<View> views, View parent, Scene scene, int width, int height, int gap) {
        // parent serves only as the key and owner passed to each TargetView, and it need not
        // contain the views. Null entries in views are skipped.
        if (views == null || views.isEmpty() || scene == null || parent == null || viewListMap.containsKey(parent)) {
            HoverLog.error("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targetViews = new ArrayList<>();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            targetViews.add(new TargetView(view, dp(width), dp(height), dp(gap), scene, parent));
        }
        viewListMap.put(parent, targetViews);
        HoverLog.debug("add targets = " + parent + ", size = " + views.size() + ", scene = " + scene);
    }

    /**
     * 更新目标的位置
     */
    public void updateAllTargets() {
        HoverLog.debug("update all target's position");
        refresh(TYPE_EXTENDED, null, false);
    }

    /**
     * @param views views
     * @param parent parent
     * @param scene scene
     * @param width width
     * @param height height
     * @param gap gap
     */
    public void addViewTargetsWithSizes(List<View> views, View parent, Scene scene,
            List<Integer> width, List<Integer> height, int gap) {
        if (views == null || views.isEmpty() || parent == null || scene == null || width == null || width.isEmpty()
                || height == null || height.isEmpty()
                || viewListMap.containsKey(parent)) {
            HoverLog.error("add targets failed, illegal params!");
            return;
        }
        // Sizes are matched against the views list including null entries; a null entry is
        // skipped, and index alignment is kept.
        int size = views.size();
        if (width.size() != height.size() || width.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targetViews = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View target = views.get(i);
            if (target != null) {
                targetViews.add(new TargetView(
                        target, dp(width.get(i)), dp(height.get(i)), dp(gap), scene, parent));
            }
        }
        viewListMap.put(parent, targetViews);
        HoverLog.debug("add targets = " + parent + ", size = " + views.size() + ", scene = " + scene);
    }

    /**
     * Runs the region recalculation at once instead of waiting for the debounced layout task.
     */
    public void refreshTargets() {
        ViewStateUtils.updateRegion(rootGroup, targets, hoverWidth, hoverHeight);
        onTargetsUpdated();
    }

    /**
     * Same shape as addNavigationTitle: a single icon button plus each child of the toolbar group,
     * and for each test the last matching child wins.
     */
    public void addVToolbar(ViewGroup vToolBar) {
        if (ViewTypeUtils.isVToolbar(vToolBar) && !viewListMap.containsKey(vToolBar)) {
            List<TargetView> targetViews = new ArrayList<>();
            Scene scene = new SegmentScene();

            View collectionIcon = null;
            View appBarViewGroup = null;

            for (int i = 0; i < vToolBar.getChildCount(); i++) {
                View child = vToolBar.getChildAt(i);
                if (ViewTypeUtils.isIconButton(child)) {
                    collectionIcon = child;
                }
                if (ViewTypeUtils.isToolbarGroup(child)) {
                    appBarViewGroup = child;
                }
            }

            if (collectionIcon != null) {
                TargetView target =
                        new TargetView(
                                collectionIcon, baseSize, baseSize, baseGap, scene, vToolBar);
                targetViews.add(target);
            }

            if (appBarViewGroup != null) {
                ViewGroup appBarViewGroup2 = (ViewGroup) appBarViewGroup;
                for (int i = 0; i < appBarViewGroup2.getChildCount(); i++) {
                    View child = appBarViewGroup2.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, vToolBar);
                    targetViews.add(target);
                }
            }

            viewListMap.put(vToolBar, targetViews);
            HoverLog.debug("add VToolbar = " + vToolBar + ", size = " + targetViews.size());
        } else {
            HoverLog.error("add targets failed, illegal params, isVivoTitleView = "
                    + ViewTypeUtils.isVToolbar(vToolBar)
                    + ", containsKey = " + viewListMap.containsKey(vToolBar));
        }
    }

    /**
     * Collects the icon button and the children of the title group as baseSize targets keyed by
     * titleView. A rejected view only logs the type test and whether the key is present.
     */
    public void addVivoTitleView(ViewGroup titleView) {
        if (ViewTypeUtils.isVivoTitleView(titleView) && !viewListMap.containsKey(titleView)) {
            List<TargetView> targetViews = new ArrayList<>();
            Scene scene = new SegmentScene();

            View messageCenter = null;
            View leftRightExt = null;

            for (int i = 0; i < titleView.getChildCount(); i++) {
                View child = titleView.getChildAt(i);
                if (ViewTypeUtils.isIconButton(child)) {
                    messageCenter = child;
                }
                if (ViewTypeUtils.isTitleGroup(child)) {
                    leftRightExt = child;
                }
            }

            if (messageCenter != null) {
                TargetView target =
                        new TargetView(
                                messageCenter, baseSize, baseSize, baseGap, scene, titleView);
                targetViews.add(target);
            }

            if (leftRightExt != null) {
                ViewGroup leftRitghtExtViewGroup = (ViewGroup) leftRightExt;
                for (int i = 0; i < leftRitghtExtViewGroup.getChildCount(); i++) {
                    View child = leftRitghtExtViewGroup.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, titleView);
                    targetViews.add(target);
                }
            }

            viewListMap.put(titleView, targetViews);
            HoverLog.debug("add VivoTitleView = " + titleView + ", size = " + targetViews.size());
        } else {
            HoverLog.error("add targets failed, illegal params, isVivoTitleView = "
                    + ViewTypeUtils.isVivoTitleView(titleView)
                    + ", containsKey = " + viewListMap.containsKey(titleView));
        }
    }

    /**
     * Subclass hook that runs after any position or region change: from refresh, the region task,
     * setTargetViews and refreshTargets.
     */
    protected abstract void onTargetsUpdated();

    /**
     * Looks only at the direct children of the given container and takes the first that passes the
     * title-view test, then registers it the same way as the title-view adder above. Returns true
     * only when a new entry is made; no match or an existing entry returns false without logging.
     */
    public boolean addVivoTitleViewByUser(ViewGroup decorView) {
        if (decorView == null) {
            HoverLog.error("add targets failed, illegal params!");
            return false;
        }
        ViewGroup viewGroup = null;
        for (int i = 0; i < decorView.getChildCount(); i++) {
            View child = decorView.getChildAt(i);
            if (ViewTypeUtils.isVivoTitleView(child)) {
                viewGroup = (ViewGroup) child;
                break;
            }
        }
        if (viewGroup != null && !viewListMap.containsKey(viewGroup)) {
            List<TargetView> targetViews = new ArrayList<>();
            Scene scene = new SegmentScene();

            View messageCenter = null;
            View leftRightExt = null;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (ViewTypeUtils.isIconButton(child)) {
                    messageCenter = child;
                }
                if (ViewTypeUtils.isTitleGroup(child)) {
                    leftRightExt = child;
                }
            }

            if (messageCenter != null) {
                TargetView target =
                        new TargetView(
                                messageCenter, baseSize, baseSize, baseGap, scene, viewGroup);
                targetViews.add(target);
            }

            if (leftRightExt != null) {
                ViewGroup leftRitghtExtViewGroup = (ViewGroup) leftRightExt;
                for (int i = 0; i < leftRitghtExtViewGroup.getChildCount(); i++) {
                    View child = leftRitghtExtViewGroup.getChildAt(i);
                    TargetView target =
                            new TargetView(child, baseSize, baseSize, baseGap, scene, viewGroup);
                    targetViews.add(target);
                }
            }

            viewListMap.put(viewGroup, targetViews);
            HoverLog.debug("addVivoTitleViewByUser = " + decorView + ", size = " + targetViews.size());
            return true;
        } else {
            return false;
        }
    }

    /**
     * reset target
     *
     * @param child child to reset
     */
    public void resetTarget(View child) {
        // The registry step runs first, and then the child's group is repositioned with animation.
        ViewStateUtils.resetTarget(child, viewListMap);
        refresh(TYPE_DEFAULT, child, true);
    }

    /**
     * called after target positions were refreshed
     */
    public void onHoverUpdated() {

    }

    /**
     * update target origin translation
     *
     * @param child child updated
     */
    public void updateOriginTranslation(View child) {
        if (child == null || !viewListMap.containsKey(child)) {
            HoverLog.error("updateTargetOriginTranslation update targets origin transX failed, illegal params!");
            return;
        }
        HoverLog.debug("updateTargetOriginTranslation update target origin translationX = " + child);
        List<TargetView> targetViews = viewListMap.get(child);

        if (targetViews == null || targetViews.isEmpty()) {
            HoverLog.debug(
                    "updateTargetOriginTranslation The collection of "
                            + viewListMap
                            + " is empty!");
            return;
        }

        for (TargetView targetView : targetViews) {
            targetView.setOriginTranslationX(child.getTranslationX());
            targetView.setOriginTranslationY(child.getTranslationY());
            HoverLog.debug(targetView.getTargetView() + "updateTargetOriginTranslation shouldn't show, reset position!");
        }
    }

    /**
     * Clears with all three flags set, then forgets the key.
     */
    public void removeTarget(View view) {
        removeTargetWithFlags(view, true, true, true);
    }

    /**
     * Rebuilds the list of a group that is already registered from its current children and
     * replaces the old list; new groups must go through addTargets. The old TargetView entries are
     * dropped without clearTarget.
     */
    public void updateTargets(ViewGroup group, Scene scene, int width, int height, int gap) {
        if (group == null || scene == null || !viewListMap.containsKey(group)) {
            HoverLog.error("update targets failed, illegal params!");
            return;
        }
        List<TargetView> targetViews = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view != null) {
                targetViews.add(new TargetView(view, dp(width), dp(height), dp(gap), scene, group));
            }
        }
        viewListMap.put(group, targetViews);
        HoverLog.debug("update targets = " + group + ", size = " + targetViews.size());
    }

    /**
     * Passes the three flags to clearTarget on each entry, then removes the key even when its list
     * was null or empty.
     */
    public void removeTargetWithFlags(View view, boolean rt, boolean sc, boolean alpha) {
        if (view == null || !viewListMap.containsKey(view)) {
            HoverLog.error("remove targets failed, illegal params!");
            return;
        }
        List<TargetView> targetViews = viewListMap.get(view);
        if (targetViews != null && targetViews.size() > 0) {
            for (TargetView targetView : targetViews) {
                targetView.clearTarget(rt, sc, alpha);
            }
        }
        viewListMap.remove(view);
        HoverLog.info("remove target = " + view);
    }

    /**
     * update targets
     *
     * @param group  group
     * @param scene  scene
     * @param width  width list
     * @param height height list
     * @param gap    target gap
     */
    public void updateTargetsWithSizes(
            ViewGroup group, Scene scene, List<Integer> width, List<Integer> height, int gap) {
        if (group == null || scene == null || width == null || width.isEmpty()
                || height == null || height.isEmpty() || !viewListMap.containsKey(group)) {
            HoverLog.error("update targets failed, illegal params!");
            return;
        }
        // As in addGroupTargetsWithSizes, sizes follow child indexes, and their count must equal
        // getChildCount.
        int size = group.getChildCount();
        if (width.size() != height.size() || width.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targetViews = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = group.getChildAt(i);
            if (view != null) {
                targetViews.add(
                        new TargetView(view, dp(width.get(i)), dp(height.get(i)), dp(gap), scene, group));
            }
        }
        viewListMap.put(group, targetViews);
        HoverLog.debug("update targets = " + group + ", size = " + targetViews.size());
    }

    /**
     * update target's position
     *
     * @param target target
     */
    public void updateTargetPosition(View target) {
        // Repositions only this key's group, with animation; unknown keys are logged and ignored.
        if (target == null || !viewListMap.containsKey(target)) {
            HoverLog.error("update targets position failed, illegal params!");
            return;
        }
        HoverLog.info("update target = " + target);
        refresh(TYPE_DEFAULT, target, true);
    }

    /**
     * Detaches only the listener of the current mode: the decor listener in decor mode, the region
     * listener otherwise. Tasks already posted to the handler are not removed here.
     */
    public void unregisterLayoutListener() {
        if (mDecorMode) {
            if (decorView != null) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        } else {
            if (rootGroup != null) {
                rootGroup.getViewTreeObserver().removeOnGlobalLayoutListener(regionLayoutListener);
            }
        }
    }

    /**
     * 根据隐藏状态更新目标的显示隐藏
     */
    public void updateTargetVisibility(View view, boolean hide) {
        // hide turns the animation off: hiding repositions the group immediately, and showing
        // repositions it with animation.
        if (view == null || !viewListMap.containsKey(view)) {
            HoverLog.error("update targets position failed, illegal params!");
            return;
        }
        HoverLog.info("update targets position = " + view + ", hide = " + hide);
        refresh(TYPE_DEFAULT, view, !hide);
    }

    /**
     * clear target origin
     *
     * @param child child to clear
     */
    public void clearTargetOrigin(View child) {
        // Same two steps as resetTarget, with clearOrigin as the registry step.
        ViewStateUtils.clearOrigin(child, viewListMap);
        refresh(TYPE_DEFAULT, child, true);
    }

    /**
     * Sets the same forbid flag on every target under view; nothing is repositioned here.
     */
    public void setTargetForbidAnim(View view, boolean forbid) {
        if (view == null || !viewListMap.containsKey(view)) {
            HoverLog.error("forbidTargetAnim update targets origin transX failed, illegal params!");
            return;
        }
        HoverLog.debug("forbidTargetAnim update target origin translationX = " + view);
        List<TargetView> targetViews = viewListMap.get(view);

        if (targetViews == null || targetViews.isEmpty()) {
            HoverLog.info("forbidTargetAnim The collection of " + viewListMap + " is empty!");
            return;
        }

        for (TargetView targetView : targetViews) {
            targetView.setForbidAnim(forbid);
        }
    }

    /**
     * move hover view to origin
     *
     * @param child param to reset
     */
    public void resetTargetOrigin(View child) {
        // resetOrigin runs before the animated refresh, in the same order as resetTarget.
        ViewStateUtils.resetOrigin(child, viewListMap);
        refresh(TYPE_DEFAULT, child, true);
    }

    /**
     * Marker annotation with no members, used on mode values. With no retention declared, it is
     * kept in class files only and is not visible at runtime.
     */
    public @interface Flag {
    }
}

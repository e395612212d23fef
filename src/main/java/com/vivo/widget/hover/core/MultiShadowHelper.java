/*
 * Drives a hover shadow that follows the pointer, snaps onto registered target views and morphs
 * between them. A per-move state machine in updateHoverRect, keyed on status (NONE, TARGET,
 * REGION), chooses one of four actions: lay the shadow in onto a target found by findTargetAt,
 * drag it inside the current target, animate it to a neighbouring target with
 * startTargetAnimation, or lay it out with layoutOut. hoverRegion holds the shadow's bounds and is
 * shared by layout, animation frames and free movement. navTarget and sideTarget queue out and in
 * notifications to animHelper, which are flushed at the end of each move. scaleHoverStart
 * initialises the hover view and adds it to the overlay; rotateHoverStart removes it and restores
 * the system pointer.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.pf.HoverLayoutCalculator;
import com.vivo.handoff.core.qf.LayoutConfig;
import com.vivo.handoff.core.sf.ViewStateUtils;
import com.vivo.handoff.core.sf.HoverLog;
import com.vivo.handoff.core.sf.ViewTypeUtils;
import com.vivo.handoff.core.sf.ViewGroupUtils;
import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.MultiShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

public class MultiShadowHelper extends HoverEventHelper {

    /**
     * Current bounds of the shadow in overlay coordinates. It is set on entry, on lay-in and on a
     * direct target change, and offset by every animation frame and free move, so its center is
     * always the start point of the next morph.
     */
    private final Rect hoverRegion = new Rect();
    /**
     * TARGET means the shadow sits on focusTarget. REGION means the pointer left that target's hot
     * spot but is still inside the region layoutCalculator computes, and focusTarget keeps the old
     * target. NONE means the shadow moves freely with no target.
     */
    private Status status = Status.NONE;
    /**
     * Starting size for the next target-to-target morph, taken from the target being left. When a
     * running morph is interrupted, its current animated size is used instead.
     */
    private int startWidth;
    private int startHeight;
    private ValueAnimator animator;
    /**
     * True from the animator's start until it ends or is cancelled. While set, updateHoverRect
     * skips dragging the shadow inside a target, so the drag does not fight the morph.
     */
    private boolean isAnimating;
    private final PathInterpolator interpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1f);
    /**
     * Set when onHoverUpdated lays the shadow out and cleared when the hover view reports its
     * animation end. While it is non-null, the NONE branch of updateHoverRect refuses to lay in
     * onto a newly found target.
     */
    private TargetView checkOutTarget;
    private final HoverLayoutCalculator layoutCalculator;

    /**
     * The hover view passed to the superclass is a new MultiShadowView. layoutCalculator starts
     * with a default LayoutConfig and receives the targets later in onTargetsUpdated.
     */
    public MultiShadowHelper(Context context) {
        super(context, new MultiShadowView(context));
        layoutCalculator = new HoverLayoutCalculator(new LayoutConfig());
    }

    /**
     * 校准当前target的hover布局，不再命中时移出
     */
    @Override
    protected void onHoverUpdated() {
        if (focusTarget != null) {
            boolean inHotSpot = false;
            boolean inRegion;
            boolean inAllowedList = true;
            // When the target's parent is layered (per ViewTypeUtils.isLayered) and sits in a
            // ViewGroup, the target is kept only if that parent is the group's top child. A target
            // covered by a sibling layer therefore fails the check.
            View currentParent = focusTarget.getParent();
            if (currentParent != null && currentParent.getParent() instanceof ViewGroup
                    && ViewTypeUtils.isLayered(currentParent)) {
                ViewGroup parenGroup = ((ViewGroup)currentParent.getParent());
                View firstView = ViewGroupUtils.getTopChild(parenGroup);
                inAllowedList = firstView != null && firstView == currentParent;
            }
            Scene scene = getCurrentScene();
            // anchorMode and alignMode hold the last pointer x and y; every event handler in this
            // class writes them.
            inRegion = layoutCalculator.isInRegion(anchorMode, alignMode, scene);
            inHotSpot = isInHotSpot(focusTarget, anchorMode, alignMode);
            HoverLog.debug("inRegion: "+inRegion+", inTarget: "+inHotSpot + ", inHover: " +inAllowedList);
            // 在三条线内或者能found到current那就更新布局，否则退出
            if (inRegion && inHotSpot && inAllowedList) {
                // 更新布局
                if (!hoverRegion.equals(focusTarget.getOuterRect())) {
                    int[] hoverViewPos = new int[2];
                    hoverView.getLocationOnScreen(hoverViewPos);

                    // The layout is redone only when the target's outer rect differs from
                    // hoverRegion, for example after the target moved or resized. Translation is
                    // reset because the layout now places the view directly on the rect. The pivot
                    // goes to the center, so a 100x40 rect gets pivot (50, 20).
                    hoverRegion.set(focusTarget.getOuterRect());
                    hoverView.setTranslationX(0);
                    hoverView.setTranslationY(0);
                    hoverView.setPivot(hoverRegion.width() / 2, hoverRegion.height() / 2);
                    hoverView.layout(hoverRegion.left,
                            hoverRegion.top,
                            hoverRegion.right,
                            hoverRegion.bottom);
                    hoverView.invalidate();
                }
            } else {
                HoverLog.debug("check out");
                // Remembering the target makes the NONE branch of updateHoverRect suppress
                // re-entry until the hover view's animation end clears this field.
                checkOutTarget = focusTarget;
                layoutOut(anchorMode, alignMode, true);
            }

        }
    }

    /**
     * Starts from the target's outer size and adopts any sibling under the same parent in
     * targetMap that is at least as wide and as tall as the current result. Because a sibling must
     * beat both dimensions, list order matters. Target 80x40 with siblings 90x60 then 100x50
     * yields 90x60, since 100x50 fails the height test against 60.
     */
    private int[] computeShadowSize(TargetView target) {
        int width = target.getOuterRect().width();
        int height = target.getOuterRect().height();
        View parent = target.getParent();
        if (parent != null) {
            List<TargetView> list = targetMap.get(parent);
            if (list != null) {
                for (TargetView sibling : list) {
                    final Rect rect = sibling.getOuterRect();
                    if (rect.width() >= width && rect.height() >= height) {
                        width = rect.width();
                        height = rect.height();
                    }
                }
            }
        }
        return new int[] {width, height};
    }

    /**
     * Returns null when nothing is focused; that null is passed straight on to
     * layoutCalculator.isInRegion.
     */
    private Scene getCurrentScene(){
        Scene scene = null;
        TargetView target = focusTarget;
        if (target != null ) {
            scene = target.getScene();
        }
        return scene;
    }

    /**
     * The shadow starts as a square of side 2 * radius centered on the pointer: radius 12 at (200,
     * 300) gives (188, 288, 212, 312). It stays invisible here; startTargetAnimation makes it
     * visible. A fresh listener is attached on every call.
     */
    private void createHoverView(int x, int y) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.vigour_pointer_radius);
        hoverRegion.set(x - radius, y - radius, x + radius, y + radius);
        hoverView.init(hoverRegion, radius, null);
        hoverView.setVisibility(View.INVISIBLE);
        decorOverlay.add(hoverView);
        hoverView.setAnimatorListener(new AbsHoverView.AnimatorListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                // Clearing this ends the re-entry suppression that onHoverUpdated started.
                checkOutTarget = null;
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
    }

    /**
     * 移入target过程
     *
     * @param x cur x
     * @param y cur y
     */
    private void layoutIn(int x, int y) {
        // The start region is centered on the pointer with the size from computeShadowSize. Size
        // 100x50 at (300, 200) gives (250, 175, 350, 225). Halving drops a pixel on odd sizes, so
        // 101 becomes a width of 100. hoverView.enter receives this region together with the
        // target's outer rect, corner radius and starting alphas.
        int[] size = computeShadowSize(focusTarget);
        int width = size[0] / 2;
        int height = size[1] / 2;
        // hoverView 布局
        hoverRegion.set(x - width, y - height, x + width, y + height);
        hoverView.enter(x,
                y,
                focusTarget.getRadius(),
                hoverRegion,
                focusTarget.getOuterRect(),
                focusTarget.getNormalAlphaStart(),
                focusTarget.getDarkAlphaStart());

        HoverLog.info("target = " + focusTarget.getOuterRect() +
                ", x = " + x +
                ", y = " + y +
                ", mHoverRegion = " + hoverRegion);
    }

    /**
     * Searches targetMap for the first target whose hot spot contains the point and whose view is
     * not ignored. Containers that are not the top child of their ViewGroup parent are skipped;
     * containers with no parent or a non-ViewGroup parent are always searched. A hit sets
     * focusTarget and status to TARGET, even when the caller later overrides status. A miss leaves
     * both unchanged.
     */
    private boolean findTargetAt(int x, int y) {
        boolean isFocused = false;
        for (Map.Entry<View, List<TargetView>> entry : targetMap.entrySet()) {
            View view = entry.getKey();
            // 遍历所有view位置
            if (view != null && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
                ViewGroup parenGroup = ((ViewGroup)view.getParent());
                View firstView = ViewGroupUtils.getTopChild(parenGroup);
                if (firstView == null || firstView != view) {
                    continue;
                }
            }
            List<TargetView> list = entry.getValue();
            if (list != null) {
                for (TargetView target : list) {
                    if (target.getHotSpot().contains(x, y) &&
                            !ViewStateUtils.isIgnored(target.getTargetView())) {
                        focusTarget = target;
                        isFocused = true;
                        status = Status.TARGET;
                        break;
                    }
                }
                if (isFocused) {
                    break;
                }
            }
        }
        return isFocused;
    }

    /**
     * Null-safe hot spot test. Rect.contains counts the left and top edges as inside and the right
     * and bottom edges as outside.
     */
    private boolean isInHotSpot(TargetView view, int x, int y) {
        if (view == null) {
            return false;
        }
        return view.getHotSpot().contains(x, y);
    }

    /**
     * 判断坐标是否还在view的parentcontainer里面
     *
     * @param x                  x
     * @param y                  y
     * @param currentTarget current target
     * @return 是否在parent内
     */
    private boolean isInParent(int x, int y, TargetView currentTarget) {
        // Tests the point against the global visible rect of the target's parent. A null target or
        // a point outside returns false; the outside case also logs the rect and point.
        if (currentTarget != null) {
            Rect currentViewRect = new Rect();
            currentTarget.getParent().getGlobalVisibleRect(currentViewRect);
            if (currentViewRect.contains(x, y)) {
                return true;
            } else {
                if (HoverLog.isDebugEnabled()) {
                    HoverLog.debug("view : " + currentTarget.getTargetView()
                            + ",parent : " + currentTarget.getParent() + ",currentViewRect : "
                            + currentViewRect + ",x : " + x + ",y : " + y);
                }
            }
        }
        return false;
    }

    @Override
    public void moveHoverStart(float x, float y) {
        // Stores the rounded pointer exactly like moveBy. With a focused target, it forwards that
        // target's scale coefficient and alpha ranges to hoverView.actionUp and notifies
        // animHelper. Without one, the plain actionUp is called.
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        HoverLog.info("action up: (" + currentX + ", " + currentY + ")");
        anchorMode = currentX;
        alignMode = currentY;
        hoverView.setCurrentX(currentX);
        hoverView.setCurrentY(currentY);
        if (focusTarget != null) {
            hoverView.setScaleCoefficient(focusTarget.getScaleCoefficient());
            animHelper.onActionUp(focusTarget);
            hoverView.actionUp(currentX,
                    currentY,
                    focusTarget.getNormalAlphaStart(),
                    focusTarget.getNormalAlphaEnd(),
                    focusTarget.getDarkAlphaStart(),
                    focusTarget.getDarkAlphaEnd());
        } else {
            hoverView.actionUp(currentX, currentY);
        }
    }

    @Override
    public void onHoverChanged(float x, float y, float unusedDx, float unusedDy) {
        if (HoverLog.isDebugEnabled()) {
            HoverLog.debug("action move: (" + x + ", " + y + ")");
        }
    }

    @Override
    public void scaleHoverStart(float x, float y) {
        // Entry point: records the pointer, re-initialises the hover view and clears its exit
        // flag. Status is reset to NONE before the search so that a miss leaves the shadow free;
        // the shadow is laid in only when a target lies under the point.
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        HoverLog.info("handleHoverEnter: (" + currentX + ", " + currentY + ")");
        anchorMode = currentX;
        alignMode = currentY;
        hoverView.setCurrentX(currentX);
        hoverView.setCurrentY(currentY);
        createHoverView(currentX, currentY);
        hoverView.setExit(false);
        status = Status.NONE;
        if (findTargetAt(currentX, currentY)) {
            layoutIn(currentX, currentY);
            status = Status.TARGET;
            animHelper.onTargetIn(focusTarget);
            HoverLog.debug("layout to target: " + focusTarget.getTargetView());
        }
    }

    @Override
    public void setHoverEnabled(boolean enabled) {
        // Only disabling acts, and only while a target is focused and status is not NONE. It lays
        // the shadow out and drops focus; enabling changes nothing here.
        if (!enabled && focusTarget != null && status != Status.NONE) {
            HoverLog.info("resetPointer layout out target = "
                    + focusTarget.getTargetView());
            layoutOut(anchorMode, alignMode, true);
        }
    }

    @Override
    public void rotateHoverStart(float x, float y) {
        HoverLog.info("handleHoverExit");
        if (focusTarget != null) {
            // An alpha that differs from the origin alpha means the target is still in a pressed
            // state, so the combined action-up-with-exit notification is used instead of a plain
            // out.
            if (focusTarget.getOriginAlpha() != focusTarget.getTargetView().getAlpha()) {
                animHelper.onActionUpWithExit(focusTarget);
                HoverLog.debug("actionUpWithExit target = "
                        + focusTarget.getTargetView());
            } else {
                animHelper.onTargetOut(focusTarget);
                HoverLog.debug( "target = "
                        + focusTarget.getTargetView() + " out");
            }
            // All target references are cleared together, so the out notifications queued for
            // updateHoverRect cannot fire later for this exit.
            focusTarget = null;
            status = Status.NONE;
            sideTarget = null;
            navTarget = null;
        }

        if (hoverView != null) {
            // Teardown order: stop the morph, flag the exit, end any shadow animation, then hide
            // and detach the view, reset its translation and show the system pointer again.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            hoverView.setExit(true);
            if (hoverView.isInAnimation()) {
                hoverView.endAnimator();
                HoverLog.debug("hover view end animator");
            }
            hoverView.setVisibility(View.INVISIBLE);
            decorOverlay.remove(hoverView);
            hoverView.setTranslationX(0);
            hoverView.setTranslationY(0);
            hoverView.removeCallback();
            hoverView.showSystemPointer();
        }
    }

    /**
     * 移动hover之前移出target
     *
     * @param x x
     * @param y y
     */
    private void layoutOut(int x, int y, boolean clearHit) {
        // Cancelling a running morph here keeps its frames from moving the shadow during the exit.
        // With clearHit true, the target gets its out notification and focus is dropped now. With
        // false, focusTarget is kept so updateHoverRect can queue it as navTarget; it is then
        // cleared at the end of that method because status is NONE.
        if (HoverLog.isDebugEnabled()) {
            HoverLog.debug("layout hover view out x : "
                    + x + " , y : " + y + " , mHoverRegion : "
                    + hoverRegion);
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            isAnimating = false;
        }
        status = Status.NONE;
        // Translation is zeroed so hoverView.exit starts from the untranslated hoverRegion.
        hoverView.setTranslationX(0);
        hoverView.setTranslationY(0);
        if (clearHit) {
            animHelper.onTargetOut(focusTarget);
            focusTarget = null;
        }
        hoverView.exit(x, y, hoverRegion);

    }

    /**
     * 移动 hoverview 布局属性
     */
    private void startTargetAnimation() {
        // The animator is built once and reused. No target object is set on it, so the six
        // animated properties reach the shadow only through this update listener.
        if (animator == null) {
            animator = new ObjectAnimator();
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // positionX and positionY animate the shadow's center. Each frame offsets
                    // hoverRegion by the gap between the animated center and the current center,
                    // so the region tracks the animation. With center 100 and animated value 110,
                    // the offset is +10.
                    int deltaX = (int) animation.getAnimatedValue("positionX") - hoverRegion.centerX();
                    int deltaY = (int) animation.getAnimatedValue("positionY") - hoverRegion.centerY();
                    int width = (int) animation.getAnimatedValue("width");
                    int height = (int) animation.getAnimatedValue("height");
                    float translationX = (float) animation.getAnimatedValue("translationX");
                    float translationY = (float) animation.getAnimatedValue("translationY");
                    if (hoverView != null) {
                        hoverView.setTranslationX(translationX);
                        hoverView.setTranslationY(translationY);

                        hoverView.updateShape(width, height);
                        hoverRegion.offset(deltaX, deltaY);
                        hoverView.updateLayout(hoverRegion.left,
                                hoverRegion.top,
                                hoverRegion.right,
                                hoverRegion.bottom);
                        hoverView.invalidate();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (hoverView != null) {
                        hoverView.setVisibility(View.VISIBLE);
                    }
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
        }
        // Duration is per target, asked from layoutCalculator.
        animator.setDuration(layoutCalculator.getDuration(focusTarget));
        if (hoverView != null) {
            hoverView.setVisibility(View.VISIBLE);
            // Any enter or exit animation of the shadow itself is ended so it cannot overlap the
            // morph.
            hoverView.endAnimator();
        }
        final int oldWidth;
        final int oldHeight;

        int width = startWidth;
        int height = startHeight;

        // If a morph is still running, its current size becomes the start size instead of
        // startWidth and startHeight, so the shape does not jump. The values are read before
        // cancel; cancelling clears isAnimating through the listener.
        if (animator.isRunning()) {
            width = (int) animator.getAnimatedValue("width");
            height = (int) animator.getAnimatedValue("height");
            animator.cancel();
        }
        // On a direct target change, the region is re-centered on the hover view's current layout
        // center with the new target's shadow size. A view from left 100 to right 200 gives x 150,
        // and a shadow of 80x40 then gives left 110 and right 190, with y spanning 20 above and
        // below.
        if (navTarget != null && sideTarget != null) {
            layoutCalculator.prepare(navTarget);
            layoutCalculator.prepare(sideTarget);
            int[] shadowSize = computeShadowSize(sideTarget);

            int x = (hoverView.getRight() - hoverView.getLeft()) / 2 + hoverView.getLeft();
            int y = (hoverView.getBottom() - hoverView.getTop()) / 2 + hoverView.getTop();
            int newWidth = shadowSize[0] / 2;
            int newHeight = shadowSize[1] / 2;
            hoverRegion.set(x - newWidth,
                    y - newHeight,
                    x + newWidth,
                    y + newHeight);
            hoverView.setPivot(hoverRegion.width() / 2, hoverRegion.height() / 2);
            hoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
        }
        oldWidth = width;
        oldHeight = height;
        // The morph goes from the old size to the target's size, from the region's center to the
        // target hot spot's center, and from the current translation to zero.
        PropertyValuesHolder width1Holder = PropertyValuesHolder.ofInt("width",
                oldWidth,
                focusTarget.getWidth());
        PropertyValuesHolder height1Holder = PropertyValuesHolder.ofInt("height",
                oldHeight,
                focusTarget.getHeight());
        PropertyValuesHolder x1Holder = PropertyValuesHolder.ofInt("positionX",
                hoverRegion.centerX(),
                focusTarget.getHotSpot().centerX());
        PropertyValuesHolder y1Holder = PropertyValuesHolder.ofInt("positionY",
                hoverRegion.centerY(),
                focusTarget.getHotSpot().centerY());
        PropertyValuesHolder translationX1Holder = PropertyValuesHolder.ofFloat("translationX",
                hoverView.getTranslationX(),
                0f);
        PropertyValuesHolder translationY1Holder = PropertyValuesHolder.ofFloat("translationY",
                hoverView.getTranslationY(),
                0f);
        if (HoverLog.isDebugEnabled()) {
            HoverLog.debug("width: (" + oldWidth + ", " + focusTarget.getWidth() + ");" +
                    "height: (" + oldHeight + ", " + focusTarget.getHeight() + ");" +
                    "positionX: (" + hoverRegion.centerX() + ", " + focusTarget.getHotSpot().centerX() + ");" +
                    "positionY: (" + hoverRegion.centerY() + ", " + focusTarget.getHotSpot().centerY() + ");" +
                    "translationX: (" + hoverView.getTranslationX() +
                    ", translationY: (" + hoverView.getTranslationY() +
                    ", mHoverRegion: (" + hoverRegion);
        }
        animator.setValues(width1Holder, height1Holder, x1Holder, y1Holder, translationX1Holder,
                translationY1Holder);

        animator.start();
    }

    @Override
    public void updateHoverRect(float x, float y, float dx, float dy) {
        // Runs once per pointer move. It dispatches on status, then flushes the queued out and in
        // notifications.
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        anchorMode = currentX;
        alignMode = currentY;
        hoverView.setCurrentX(currentX);
        hoverView.setCurrentY(currentY);
        int deltaX = Math.round(dx);
        int deltaY = Math.round(dy);
        boolean inRegion;
        Scene scene;
        switch (status) {
            // If the pointer leaves the region, the shadow is laid out while focus is kept, so the
            // old target is queued for its out notification. If it leaves the hot spot but stays
            // in the region, it either lands on another target and morphs there, or enters REGION.
            // REGION keeps focusTarget and records its size as the next morph start, yet the old
            // target still receives its out notification below.
            case TARGET:
                scene = getCurrentScene();
                inRegion = layoutCalculator.isInRegion(
                        currentX, currentY, scene);
                if (!inRegion) {
                    HoverLog.debug("TARGET: layout out target");
                    layoutOut(currentX, currentY, false);
                    navTarget = focusTarget;
                } else {
                    if (!isInHotSpot(focusTarget, currentX, currentY)) {
                        navTarget = focusTarget;
                        if (!findTargetAt(currentX, currentY)) {
                            status = Status.REGION;
                            startWidth = focusTarget.getWidth();
                            startHeight = focusTarget.getHeight();
                            HoverLog.debug("TARGET: move to region");
                        } else {
                            sideTarget = focusTarget;
                            startWidth = navTarget.getWidth();
                            startHeight = navTarget.getHeight();
                            HoverLog.debug("TARGET: move to another target");
                            startTargetAnimation();
                        }
                    } else {
                        // The shadow is dragged inside the target only when neither the morph nor
                        // the shadow's own animation is running. The calculator's two weights go
                        // to animHelper along with the move.
                        if (!isAnimating && !hoverView.isInAnimation()) {
                            layoutCalculator.moveHoverView(
                                    deltaX, deltaY, currentX, currentY, hoverRegion, focusTarget, hoverView);
                            float[] weightValues = layoutCalculator.getWeights(focusTarget);
                            animHelper.onTargetMove(focusTarget,
                                    deltaX,
                                    deltaY,
                                    currentX,
                                    currentY,
                                    weightValues[0],
                                    weightValues[1]);
                        }
                    }
                }
                break;
            case REGION:
                // A found target switches to TARGET and gets an in notification. An out is queued
                // only when the found target differs from the old one; returning to the same
                // target sends just the in, because its out was sent when REGION began.
                final TargetView oldCurrentTarget = focusTarget;
                if (findTargetAt(currentX, currentY)) {
                    status = Status.TARGET;
                    sideTarget = focusTarget;
                    if (oldCurrentTarget != sideTarget) {
                        HoverLog.debug("REGION: mOldCurrentTarget:" +
                                oldCurrentTarget + ",mCurrentTarget:" + focusTarget);
                        navTarget = oldCurrentTarget;
                    }
                    HoverLog.debug("REGION: move to another target");
                    startTargetAnimation();
                } else {
                    scene = getCurrentScene();
                    inRegion = layoutCalculator.isInRegion(
                            currentX, currentY, scene);
                    if (!inRegion) {
                        HoverLog.debug("REGION: layout out target");
                        layoutOut(currentX, currentY, false);
                        navTarget = focusTarget;
                    } else {
                        // The pointer must also stay within the parent's visible rect. Otherwise
                        // the shadow is laid out, as on leaving the region.
                        if (isInParent(currentX, currentY, focusTarget) && layoutCalculator.isInRegion(
                                currentX, currentY, scene)) {
                            layoutCalculator.moveHoverView(
                                    deltaX, deltaY, currentX, currentY, hoverRegion, focusTarget, hoverView);
                            float[] weightValues = layoutCalculator.getWeights(focusTarget);
                            HoverLog.debug("REGION: move hover view");
                            animHelper.onTargetMove(focusTarget,
                                    deltaX,
                                    deltaY,
                                    currentX,
                                    currentY,
                                    weightValues[0],
                                    weightValues[1]);
                        } else {
                            HoverLog.debug("REGION: out parent , layout out target");
                            layoutOut(currentX, currentY, false);
                            navTarget = focusTarget;
                        }
                    }
                }
                break;
            case NONE:
                // A hit lays in, unless an exit started by onHoverUpdated is still pending. In
                // that case focus is dropped and status is put back to NONE, undoing what
                // findTargetAt set. A miss moves the free shadow by the rounded delta.
                if (findTargetAt(currentX, currentY)) {
                    if (checkOutTarget == null) {
                        HoverLog.debug("NONE: layout to target");
                        layoutIn(currentX, currentY);
                        status = Status.TARGET;
                        sideTarget = focusTarget;
                    } else {
                        status = Status.NONE;
                        focusTarget = null;
                    }
                } else {
                    hoverRegion.offset(deltaX, deltaY);
                    hoverView.updateLayout(hoverRegion.left,
                            hoverRegion.top,
                            hoverRegion.right,
                            hoverRegion.bottom);
                }
                break;
            default:
                break;
        }

        // Out is sent before in. When the move ended in NONE, the focus kept by layoutOut(false)
        // is dropped here, after its out notification.
        if (navTarget != null) {
            animHelper.onTargetOut(navTarget);
            HoverLog.debug( "target = " + navTarget.getTargetView() + " out");
            navTarget = null;
            if (status == Status.NONE && focusTarget != null) {
                focusTarget = null;
            }
        }

        if (sideTarget != null) {
            animHelper.onTargetIn(sideTarget);
            HoverLog.debug( "target = " + sideTarget.getTargetView() + " in");
            sideTarget = null;
        }
    }

    @Override
    public void moveBy(float x, float y) {
        // Same flow as moveHoverStart but for action down: rounded pointer stored, then
        // target-specific or plain actionDown on the hover view.
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        HoverLog.info("action down: (" + currentX + ", " + currentY + ")");
        anchorMode = currentX;
        alignMode = currentY;
        hoverView.setCurrentX(currentX);
        hoverView.setCurrentY(currentY);
        if (focusTarget != null) {
            hoverView.setScaleCoefficient(focusTarget.getScaleCoefficient());
            animHelper.onActionDown(focusTarget);
            hoverView.actionDown(currentX,
                    currentY,
                    focusTarget.getNormalAlphaStart(),
                    focusTarget.getNormalAlphaEnd(),
                    focusTarget.getDarkAlphaStart(),
                    focusTarget.getDarkAlphaEnd());
        } else {
            hoverView.actionDown(currentX, currentY);
        }
    }

    @Override
    protected void onTargetsUpdated() {
        if (focusTarget != null) {
            // An empty hot spot can no longer be hit, so the shadow is laid out and focus dropped
            // before the calculator receives the new targets.
            if (focusTarget.getHotSpot().isEmpty()) {
                HoverLog.debug("update hover region, layout out target");
                layoutOut(anchorMode, alignMode, true);
            }
        }
        layoutCalculator.updateTargets(targetMap);
    }

    /**
     * Shadow states read and written by the event handlers; the meaning of each is given at the
     * status field.
     */
    enum Status{
        TARGET,
        REGION,
        NONE;
    }
}

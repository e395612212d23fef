/*
 * Draws a hover shadow over a root view group that follows the pointer, snaps onto target views
 * whose hot spot contains the pointer, and animates between targets. A three-state machine (NONE,
 * TARGET, REGION) is advanced by updateHoverRect on every pointer move. scaleHoverStart must come
 * first, because it adds the shadow to the overlay and runs the first hit test. rotateHoverStart
 * removes the shadow and clears every target reference. Exit and enter notifications are queued in
 * navTarget and sideTarget, fired once at the end of updateHoverRect and then cleared, with exit
 * always before enter.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.pf.HoverLayoutCalculator;
import com.vivo.handoff.core.sf.HoverLog;
import com.vivo.handoff.core.sf.ViewGroupUtils;
import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.ShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;

public class ShadowHelper extends HoverEventHelper {
    /**
     * Current bounds of the shadow in root coordinates, changed in place and also passed to the
     * layout calculator in moveInRegion.
     */
    private final Rect hoverRect;
    /**
     * Start size for the next transition animation; set from the target being left when the
     * pointer leaves a hot spot.
     */
    private int regionHeight;
    private int regionWidth;
    /**
     * Set only by the animator listeners; while true, the TARGET case skips dragging so the drag
     * does not fight the animation.
     */
    private boolean animating;
    private ValueAnimator hoverAnimator;
    /**
     * Focus held before the latest successful hit test; REGION uses it as the target to send an
     * exit to.
     */
    private TargetView lastTarget;
    private Status status;
    private final HoverLayoutCalculator sceneHandler;
    private final PathInterpolator interpolator;

    public ShadowHelper(Context context, ViewGroup rootGroup, Scene scene) {
        // Uses a new ShadowView as the hover view; the next constructor does the same when a
        // target list is passed.
        this(context, rootGroup, scene, new ShadowView(context, rootGroup));
    }

    public ShadowHelper(Context context, ViewGroup rootGroup, Scene scene, List<View> targets) {
        this(context, rootGroup, scene, targets, new ShadowView(context, rootGroup));
    }

    public ShadowHelper(Context context, ViewGroup rootGroup, Scene scene, AbsHoverView hoverView) {
        super(context, rootGroup, hoverView);
        hoverRect = new Rect();
        status = Status.NONE;
        interpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1.0f);
        sceneHandler = new HoverLayoutCalculator(scene);
    }

    public ShadowHelper(Context context, ViewGroup rootGroup, Scene scene, List<View> targets, AbsHoverView hoverView) {
        super(context, rootGroup, hoverView, targets);
        hoverRect = new Rect();
        status = Status.NONE;
        interpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1.0f);
        sceneHandler = new HoverLayoutCalculator(scene);
    }

    // Takes over the size of any target that is larger in either dimension.
    private int[] getMinimumSize(TargetView targetView) {
        // For example, with a focus of 100x40, an item of 80x60 gives 80x60 because its height is
        // larger, and a later item of 90x50 then gives 90x50. The result is therefore not the
        // per-axis maximum.
        int width = targetView.getOuterRect().width();
        int height = targetView.getOuterRect().height();
        for (TargetView item : targets) {
            Rect rect = item.getOuterRect();
            if (rect.width() > width || rect.height() > height) {
                width = rect.width();
                height = rect.height();
            }
        }
        return new int[]{width, height};
    }

    private void addHoverView(int anchorX, int anchorY) {
        int pointRadius = context.getResources().getDimensionPixelSize(R.dimen.vigour_pointer_radius);
        // This makes a square of twice the pointer radius centred on the pointer; with a radius of
        // 12 at (100,50) it is (88,38,112,62).
        hoverRect.set(anchorX - pointRadius, anchorY - pointRadius, anchorX + pointRadius, anchorY + pointRadius);
        hoverView.init(hoverRect, pointRadius, null);
        // The shadow is added hidden; moveHoverView makes it visible.
        hoverView.setVisibility(View.INVISIBLE);
        overlay.add(hoverView);
    }

    private boolean hitTestTarget(int anchorX, int anchorY) {
        // The first target in list order whose hot spot contains the point wins. As a side effect
        // the status becomes TARGET, so even a probe-only caller changes state.
        for (TargetView item : targets) {
            if (item.getHotSpot().contains(anchorX, anchorY)) {
                // The old focus is saved even when the same item is hit again.
                lastTarget = focusTarget;
                focusTarget = item;
                status = Status.TARGET;
                return true;
            }
        }
        return false;
    }

    private boolean isInHotSpot(TargetView targetView, int anchorX, int anchorY) {
        if (targetView == null) return false;
        return targetView.getHotSpot().contains(anchorX, anchorY);
    }

    private void enterTarget(int anchorX, int anchorY) {
        int[] wrapSize = getMinimumSize(focusTarget);
        // Integer halving drops an odd pixel: a 91x40 size at (200,100) gives (155,80,245,120),
        // which is 90 wide.
        int halfWidth = wrapSize[0] / 2;
        int halfHeight = wrapSize[1] / 2;
        hoverRect.set(anchorX - halfWidth, anchorY - halfHeight, anchorX + halfWidth, anchorY + halfHeight);
        hoverView.enter(anchorX, anchorY, radius, hoverRect, focusTarget.getOuterRect());
        HoverLog.debug("target = " + focusTarget.getOuterRect() + ", x = " + anchorX + ", y = " + anchorY);
    }


    /**
     * Needs a non-null focusTarget, normally set just before by hitTestTarget. It animates size,
     * centre and translation from the current shadow to the focus target.
     */
    private void moveHoverView() {
        HoverLog.debug("moveHoverViewToAnotherTarget");
        // The animator is built once and reused. It has no target object, so values reach the view
        // only through the update listener below.
        if (hoverAnimator == null) {
            hoverAnimator = new ObjectAnimator();
            hoverAnimator.setDuration(duration);
            hoverAnimator.setInterpolator(interpolator);
            hoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int newCenterX = (Integer) valueAnimator.getAnimatedValue("positionX");
                    int newCenterY = (Integer) valueAnimator.getAnimatedValue("positionY");
                    // positionX/Y are the animated centre. The rect is shifted by the gap to its
                    // current centre, so the shift adds up frame by frame: from a centre of 100
                    // heading for 160, a frame at 130 shifts by 30, and a next frame at 145 shifts
                    // by 15.
                    int x = newCenterX - hoverRect.centerX();
                    int y = newCenterY - hoverRect.centerY();
                    float translationX = (Float) valueAnimator.getAnimatedValue("translationX");
                    float translationY = (Float) valueAnimator.getAnimatedValue("translationY");
                    int width = (Integer) valueAnimator.getAnimatedValue("width");
                    int height = (Integer) valueAnimator.getAnimatedValue("height");
                    if (hoverView != null) {
                        hoverView.setTranslationX(translationX);
                        hoverView.setTranslationY(translationY);
                        hoverView.updateShape(width, height);

                        hoverRect.offset(x, y);
                        hoverView.layout(hoverRect.left, hoverRect.top, hoverRect.right, hoverRect.bottom);
                        hoverView.invalidate();
                    }
                }
            });
            hoverAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator paramAnimator) {
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator paramAnimator) {
                    if (hoverView != null)
                        hoverView.setVisibility(View.VISIBLE);
                    animating = true;
                }
            });
        }
        if (hoverView != null) {
            hoverView.setVisibility(View.VISIBLE);
            hoverView.endAnimator();
        }
        int width = regionWidth;
        int height = regionHeight;
        // When interrupting a running transition, the new one starts from the size shown on
        // screen, so the shape does not jump. Cancelling fires onAnimationCancel, which clears
        // animating.
        if (hoverAnimator.isRunning()) {
            width = (Integer) hoverAnimator.getAnimatedValue("width");
            height = (Integer) hoverAnimator.getAnimatedValue("height");
            hoverAnimator.cancel();
        }
        // When moving from one target to another, the view is first re-laid out around its present
        // centre at the new target's wrap size before animating.
        if (navTarget != null && sideTarget != null) {
            int[] wrapSize = getMinimumSize(sideTarget);
            int halfWidth = wrapSize[0] / 2;
            int halfHeight = wrapSize[1] / 2;
            int centerX = hoverView.getLeft() + (hoverView.getRight() - hoverView.getLeft()) / 2;
            int centerY = hoverView.getTop() + (hoverView.getBottom() - hoverView.getTop()) / 2;
            hoverView.layout(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        }
        hoverAnimator.setValues(PropertyValuesHolder.ofInt("width", width, focusTarget.getOuterRect().width()),
                PropertyValuesHolder.ofInt("height", height, focusTarget.getOuterRect().height()),
                PropertyValuesHolder.ofInt("positionX", hoverRect.centerX(), focusTarget.getHotSpot().centerX()),
                PropertyValuesHolder.ofInt("positionY", hoverRect.centerY(), focusTarget.getHotSpot().centerY()),
                PropertyValuesHolder.ofFloat("translationX", hoverView.getTranslationX(), 0.0F),
                PropertyValuesHolder.ofFloat("translationY", hoverView.getTranslationY(), 0.0F));
        hoverAnimator.start();
    }

    protected void layoutHoverViewOut(int anchorX, int anchorY) {
        HoverLog.debug("layout hover view out");
        // The animation is cancelled first so that no later frame re-lays out the view or restores
        // its translation after exit starts.
        if (hoverAnimator != null && hoverAnimator.isRunning()) {
            hoverAnimator.cancel();
            animating = false;
        }
        hoverView.setTranslationX(0.0F);
        hoverView.setTranslationY(0.0F);
        hoverView.exit(anchorX, anchorY, hoverRect);
    }


    @Override
    public void moveBy(float x, float y) {
        HoverLog.info("actionDown");
        // The rounded pointer position is kept in the inherited anchorMode/alignMode fields, which
        // onHoverChanged later reuses.
        anchorMode = Math.round(x);
        alignMode = Math.round(y);
        if (focusTarget != null) {
            // A press inside the focused hot spot is passed on as a press. A press outside it
            // drops the focus and hides the shadow. With no focus, nothing happens.
            if (isInHotSpot(focusTarget, Math.round(x), Math.round(y))) {
                animHelper.onTargetPressed(focusTarget);
                hoverView.actionDown(anchorMode, alignMode);
            } else {
                layoutHoverViewOut(anchorMode, alignMode);
                status = Status.NONE;
                focusTarget = null;
            }
        }
    }

    @Override
    public void scaleHoverStart(float x, float y) {
        anchorMode = Math.round(x);
        alignMode = Math.round(y);
        HoverLog.info("handleHoverEnter: (" + anchorMode + ", " + alignMode + ")");
        // The shadow starts as a pointer-sized square; if the point is already inside a hot spot,
        // it grows to that target straight away.
        addHoverView(anchorMode, alignMode);
        status = Status.NONE;
        if (hitTestTarget(anchorMode, alignMode)) {
            enterTarget(anchorMode, alignMode);
            status = Status.TARGET;
            animHelper.onTargetEnter(focusTarget);
            HoverLog.debug("layout to target: " + focusTarget.getTargetView());
        }
    }

    @Override
    public void moveHoverStart(float x, float y) {
        HoverLog.info("actionUp");
        anchorMode = Math.round(x);
        alignMode = Math.round(y);
        if (focusTarget != null) {
            animHelper.onTargetReleased(focusTarget);
        }
        hoverView.actionUp(anchorMode, alignMode);
        // A click is performed only when the release comes in REGION state, meaning the pointer
        // left the hot spot but stayed inside the scene region. A release in TARGET state clicks
        // nothing here.
        if (status == Status.REGION && focusTarget != null) {
            View targetView = focusTarget.getTargetView();
            if (targetView != null) {
                targetView.performClick();
            }
        }
    }

    @Override
    public void rotateHoverStart(float x, float y) {
        HoverLog.info("handleHoverExit");
        anchorMode = Math.round(x);
        alignMode = Math.round(y);
        if (focusTarget != null) {
            // A target whose alpha no longer matches its original value is restored instead of
            // given the normal exit animation.
            if (focusTarget.getOriginAlpha() != focusTarget.getTargetView().getAlpha())
                animHelper.restoreTarget(focusTarget);
            else
                animHelper.onTargetExit(focusTarget);
            focusTarget = null;
            sideTarget = null;
            navTarget = null;
        }
        if (hoverView != null) {
            // Both the transition animator and the view's own animation are stopped before the
            // view is hidden and removed from the overlay.
            if (hoverAnimator != null && hoverAnimator.isRunning()) hoverAnimator.cancel();
            if (hoverView.isInAnimation()) hoverView.endAnimator();
            hoverView.setVisibility(View.INVISIBLE);
            overlay.remove(hoverView);
        }
        ViewGroupUtils.setHoverState(rootGroup, false);
        // 1000 is the system arrow pointer
        rootGroup.setPointerIcon(PointerIcon.getSystemIcon(context, 1000));
    }

    @Override
    public void updateHoverRect(float x, float y, float dx, float dy) {
        anchorMode = Math.round(x);
        alignMode = Math.round(y);
        int offsetX = Math.round(dx);
        int offsetY = Math.round(dy);
        switch (status) {
            case TARGET:
                // Leaving the scene region queues the focus for an exit; the trailing block then
                // clears focusTarget because the status is NONE.
                if (!sceneHandler.isInRegion(anchorMode, alignMode, null)) {
                    layoutHoverViewOut(anchorMode, alignMode);
                    status = Status.NONE;
                    navTarget = focusTarget;
                    HoverLog.debug("TARGET: layout out target");
                } else if (!isInHotSpot(focusTarget, anchorMode, alignMode)) {
                    // The focus is queued for exit only if another target is hit; otherwise the
                    // queue is cleared, and REGION keeps the focus with no exit notification.
                    navTarget = focusTarget;
                    if (!hitTestTarget(anchorMode, alignMode)) {
                        navTarget = null;
                        status = Status.REGION;
                        TargetView targetView = focusTarget;
                        if (targetView != null) {
                            // The target's size is recorded so that a later transition out of
                            // REGION starts from it.
                            regionWidth = targetView.getOuterRect().width();
                            regionHeight = focusTarget.getOuterRect().height();
                        }
                        HoverLog.debug("TARGET: move to region");
                    } else {
                        sideTarget = focusTarget;
                        if (navTarget != null) {
                            regionWidth = navTarget.getOuterRect().width();
                            regionHeight = navTarget.getOuterRect().height();
                            moveHoverView();
                        }
                        HoverLog.debug("TARGET: move to another target");
                    }
                } else if (!animating && !hoverView.isInAnimation()) {
                    sceneHandler.moveInRegion(offsetX, offsetY, anchorMode, alignMode, hoverRect, focusTarget, hoverView);
                    animHelper.onTargetMove(focusTarget, offsetX, offsetY, anchorMode, alignMode, 0.0F, 0.0F);
                }
                break;
            case REGION:
                if (hitTestTarget(anchorMode, alignMode)) {
                    status = Status.TARGET;
                    // lastTarget is the focus that hitTestTarget just replaced, so the target left
                    // in REGION gets its exit here.
                    navTarget = lastTarget;
                    sideTarget = focusTarget;
                    moveHoverView();
                    HoverLog.debug("REGION: move to another target");
                } else if (!sceneHandler.isInRegion(anchorMode, alignMode, null)) {
                    layoutHoverViewOut(anchorMode, alignMode);
                    status = Status.NONE;
                    navTarget = focusTarget;
                    HoverLog.debug("REGION: layout out target");
                } else {
                    sceneHandler.moveInRegion(offsetX, offsetY, anchorMode, alignMode, hoverRect, focusTarget, hoverView);
                    animHelper.onTargetMove(focusTarget, offsetX, offsetY, anchorMode, alignMode, 0.0F, 0.0F);
                    HoverLog.debug("REGION: move hover view");
                }
                break;
            case NONE:
                if (hitTestTarget(anchorMode, alignMode)) {
                    enterTarget(anchorMode, alignMode);
                    status = Status.TARGET;
                    sideTarget = focusTarget;
                    HoverLog.debug("NONE: layout to target");
                } else {
                    // With no target, the square just follows the pointer by the rounded delta.
                    hoverRect.offset(offsetX, offsetY);
                    hoverView.layout(hoverRect.left, hoverRect.top, hoverRect.right, hoverRect.bottom);
                }
                break;
        }
        // Each queued notification fires exactly once and is then cleared, so repeated moves do
        // not resend exit or enter.
        if (navTarget != null) {
            animHelper.onTargetExit(navTarget);
            HoverLog.debug("target: " + navTarget.getTargetView() + " out");
            navTarget = null;
            if (status == Status.NONE && focusTarget != null)
                focusTarget = null;
        }
        if (sideTarget != null) {
            animHelper.onTargetEnter(sideTarget);
            HoverLog.debug("target: " + sideTarget.getTargetView() + " in");
            sideTarget = null;
        }
    }

    @Override
    protected void onTargetsUpdated() {
        // Keeps the layout calculator's list in step with the inherited targets, which isInRegion
        // and moveInRegion work from.
        sceneHandler.setTargets(targets);
    }

    @Override
    public void onHoverChanged() {
        if (status == Status.REGION || status == Status.TARGET) {
            // The hit test is rerun at the last stored pointer position, for example after targets
            // move. Any hit, even the same target, restarts the transition, and a REGION state
            // turns into TARGET.
            if (hitTestTarget(anchorMode, alignMode))
                moveHoverView();
        }
    }

    @Override
    public void actionMove(float x, float y, float dx, float dy) {
    }

    /**
     * TARGET means the shadow is snapped to the focus hot spot. REGION means the pointer left that
     * hot spot but is still inside the scene region. NONE means a free pointer-sized shadow.
     */
    enum Status {
        TARGET, REGION, NONE
    }
}

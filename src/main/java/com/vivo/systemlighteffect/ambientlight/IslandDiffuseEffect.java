/*
 * Keeps one island light effect per caller-supplied id and drives its appear, hide and SOS
 * animations. The add methods create a small (type 1) or big (type 2) effect on first use, start
 * it invisible and store it in effectMap; a later add with the same id registers it again only
 * when the type matches. Show, hide and SOS calls look the id up, register the drawing effect
 * again where needed and run one animation under the effect's own id, deactivating and removing
 * the animation it replaces. When the state is 0, show and hide skip animation and just refresh or
 * remove.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.os.Trace;

import com.vivo.handoff.core.animation.FloatAnimator;
import com.vivo.handoff.core.view.AbsWebView;
import com.vivo.handoff.core.feature.AmbientSupport;
import com.vivo.handoff.core.util.DisplayUtils;
import com.vivo.handoff.core.util.Logger;

import java.util.HashMap;

public class IslandDiffuseEffect extends AbsWebView {
    private static final String TAG = "IslandDiffuseEffect";
    /**
     * Maps each id to its effect. Entries are added by the add methods and never removed here, so
     * an id keeps its type for the life of this view.
     */
    private HashMap<Integer, IslandEffect> effectMap = new HashMap<>(2);
    /**
     * Used for the ambient-support checks and the dp-to-pixel conversion.
     */
    private Context context;
    public IslandDiffuseEffect(Context context){
        super(context);
        this.context = context;
        // initEffects creates nothing, so effects exist only after an add call.
        initEffects();
    }
    private void initEffects() {
    }
    /**
     * Swaps the appear animation for the hide animation under the effect's id. The end listener
     * runs the caller's listener first, then removes the drawing effect and the hide animator, so
     * a later show must add the effect again.
     */
    private void hideIsland(final IslandEffect effect, final IslandEffect.AnimationEndListener listener) {
        final FloatAnimator hideAnimation = effect.getHideAnimation();
        FloatAnimator appearAnimation = effect.getAppearAnimation();
        Logger.info(TAG,"effectId:" + effect.getId() + " hideAnimation remove appearAnimation:" + appearAnimation.hashCode());
        appearAnimation.active = false;
        removeAnimator(effect.getId(),appearAnimation);
        hideAnimation.active = true;
        addAnimator(effect.getId(),hideAnimation);
        effect.setHideListener(new IslandEffect.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
                removeEffect(effect.getEffect());
                Logger.info(TAG,"effectId:" + effect.getId() + " hideAnimation onAnimationEnd remove hideAnimation:" + hideAnimation.hashCode());
                removeAnimator(effect.getId(),hideAnimation);
            }
        });
        startAnimation(effect.getId());
    }
    /**
     * Resets the effect, then swaps the hide animation for the appear animation. The end listener
     * only refreshes, leaving the appear animator registered until a hide removes it.
     */
    private void startAppearAnimation(final IslandEffect effect) {
        effect.reset();
        FloatAnimator appearAnimation = effect.getAppearAnimation();
        effect.setAppearListener(new IslandEffect.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                Logger.info(TAG,"startAppearAnimation onAnimationEnd effectId:" + effect.getId());
                refresh();
            }
        });
        appearAnimation.active = true;
        addAnimator(effect.getId(),appearAnimation);
        Logger.info(TAG,"effectId:" + effect.getId() + " startAppearAnimation remove hideAnimation:" + effect.getHideAnimation().hashCode());
        effect.getHideAnimation().active = false;
        removeAnimator(effect.getId(),effect.getHideAnimation());
        startAnimation(effect.getId());
    }
    /**
     * Runs the SOS animation with both appear and hide deactivated and removed. When it ends, the
     * SOS animator is removed and the island hides with no caller listener, so each SOS run ends
     * in a hide.
     */
    private void startSosAnimation(final IslandEffect iconEffect){
        FloatAnimator sosAnimator = iconEffect.getSosAnimation();
        iconEffect.setSosListener(new IslandEffect.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                Logger.info(TAG,"startSosAnimation onAnimationEnd effectId:" + iconEffect.getId());
                removeAnimator(iconEffect.getId(), iconEffect.getSosAnimation());
                hideIsland(iconEffect, null);
            }
        });
        sosAnimator.active = true;
        addAnimator(iconEffect.getId(),sosAnimator);
        Logger.info(TAG,"effectId:" + iconEffect.getId() + " startSosAnimation");
        iconEffect.getHideAnimation().active = false;
        iconEffect.getAppearAnimation().active = false;
        removeAnimator(iconEffect.getId(),iconEffect.getAppearAnimation());
        removeAnimator(iconEffect.getId(),iconEffect.getHideAnimation());
        startAnimation(iconEffect.getId());
    }
    /**
     * Creates a big island on first use of effectId, with its colors, a corner radius converted
     * from dp to pixels for both axes, and hidden until shown, before init. An existing id of
     * another type is logged and left unregistered. An existing big island is registered again
     * with its old colors and radius, and the new arguments are only logged.
     */
    public void addBigIslandAmbientEffect(final int effectId, final int ovalColor1, final int ovalColor2,
                                          final int strokeColorLeftBottom, final int strokeColorRightBottom,
                                          final int shadowColor, final int cornerRadiusDp) {
        Logger.info(TAG, "addBigIslandAmbientEffect, effectId: " + effectId + ", ovalColor1: " + ovalColor1
                + ", ovalColor2: " + ovalColor2 + ", strokeColorLeftBottom: " + strokeColorLeftBottom
                + ", stokeColorRightBottom: " + strokeColorRightBottom
                + ", shadowColor: " + shadowColor + ", cornerRadiusDp: " + cornerRadiusDp);
        Trace.beginSection("IslandDiffuseEffectaddBigIslandAmbientEffect");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect == null) {
            // type 2: big island
            iconEffect = new IslandEffect(2, context);
            iconEffect.setId(effectId);
            iconEffect.setBigColors(ovalColor1, ovalColor2, strokeColorLeftBottom, strokeColorRightBottom, shadowColor);
            float cornerRadiusF = DisplayUtils.dpToPx(context, cornerRadiusDp);
            iconEffect.setCornerRadius(cornerRadiusF, cornerRadiusF);
            effectMap.put(effectId, iconEffect);
            iconEffect.getEffect().setVisible(false);
            iconEffect.init();
        } else {
            if (iconEffect.getType() != 2) {
                Logger.info(TAG, "effectType is not bigIsland");
                // Trace sections must be closed on the thread that opened them, so this early
                // return ends the section itself.
                Trace.endSection();
                return;
            }
        }
        // Reached for a new effect and for an existing effect of the matching type alike.
        addEffect(iconEffect.getEffect());
        Trace.endSection();
    }
    /**
     * Small-island counterpart of addBigIslandAmbientEffect with three fill colors and one stroke
     * color; cornerRadiusDp is left out of the log line but applied the same way.
     */
    public void addSmallIslandAmbientEffect(final int effectId, final int colorLeft, final int colorMiddle,
                                            final int colorRight, final int strokeColor, final int cornerRadiusDp) {
        Logger.info(TAG, "addSmallIslandAmbientEffect, effectId: " + effectId + ", colorLeft: " + colorLeft
                + ", colorMiddle: " + colorMiddle + ", colorRight: " + colorRight
                + ", strokeColor: " + strokeColor);
        Trace.beginSection("IslandDiffuseEffectaddSmallIslandAmbientEffect");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect == null) {
            // type 1: small island
            iconEffect = new IslandEffect(1, context);
            iconEffect.setId(effectId);
            iconEffect.setSmallColors(colorLeft, colorMiddle, colorRight, strokeColor);
            float cornerRadiusF = DisplayUtils.dpToPx(context, cornerRadiusDp);
            iconEffect.setCornerRadius(cornerRadiusF, cornerRadiusF);
            iconEffect.getEffect().setVisible(false);
            iconEffect.init();
            effectMap.put(effectId, iconEffect);
        } else {
            if (iconEffect.getType() != 1) {
                Logger.info(TAG, "effectType is not smallIsland");
                Trace.endSection();
                return;
            }
        }
        addEffect(iconEffect.getEffect());
        Trace.endSection();
    }
    /**
     * Hides an effect with the at-switch flag false, and an unknown id does nothing. At state 0
     * the effect is removed at once and the listener is never called; otherwise the hide animation
     * runs and the listener fires when it ends.
     */
    public void hideDiffuseEffect(int effectId, final IslandEffect.AnimationEndListener listener) {
        Logger.info(TAG, "hideDiffuseEffect effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffect.hideDiffuseEffect");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            if (iconEffect.getState() == 0) {
                removeEffect(iconEffect.getEffect());
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), false);
                hideIsland(iconEffect, listener);
            }
        }
        Trace.endSection();
    }
    /**
     * Same as hideDiffuseEffect but with the at-switch flag true. The type is not checked, so it
     * behaves exactly like hideSmallIslandEffectAtSwitch.
     */
    public void hideBigIslandEffectAtSwitch(int effectId, final IslandEffect.AnimationEndListener listener) {
        Logger.info(TAG, "hideBigIslandEffectAtSwitch effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffect.hideBigIslandEffectAtSwitch");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            if (iconEffect.getState() == 0) {
                removeEffect(iconEffect.getEffect());
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), true);
                hideIsland(iconEffect, listener);
            }
        }
        Trace.endSection();
    }
    public void hideSmallIslandEffectAtSwitch(int effectId, final IslandEffect.AnimationEndListener listener) {
        Logger.info(TAG, "hideSmallIslandEffectAtSwitch effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffect.hideSmallIslandEffectAtSwitch");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            if (iconEffect.getState() == 0) {
                removeEffect(iconEffect.getEffect());
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), true);
                hideIsland(iconEffect, listener);
            }
        }
        Trace.endSection();
    }
    /**
     * Unknown ids are ignored.
     */
    public void setAnimationDuration(int effectId, int duration) {
        Logger.info(TAG, "setAnimationDuration effectId = " + effectId + ", duration = " + duration);
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            iconEffect.setDuration(duration);
        }
    }
    /**
     * Returns before opening a trace section on devices without ambient-light support. The effect
     * is removed and added again because a finished hide, or a state-0 hide, took it out.
     */
    public void showDiffuseEffect(int effectId) {
        if (!AmbientSupport.isSupported(context)) {
            Logger.info(TAG, "showDiffuseEffect effectId = " + effectId + " is not support ambient light");
            return;
        }
        Logger.info(TAG, "showDiffuseEffect effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffectshowDiffuseEffect");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            removeEffect(iconEffect.getEffect());
            addEffect(iconEffect.getEffect());
            // At state 0 only a redraw is requested; otherwise the at-switch flag is cleared and
            // the appear animation runs.
            if (iconEffect.getState() == 0) {
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), false);
                startAppearAnimation(iconEffect);
            }
        }
        Trace.endSection();
    }
    /**
     * Has the same support check. The duration is set on the effect before the SOS animation
     * starts, and no state is checked, so it animates even at state 0.
     */
    public void playSosEffectAnimation(int effectId, int duration) {
        if (!AmbientSupport.isSupported(context)) {
            Logger.info(TAG, "playSosEffectAnimation effectId = " + effectId + " is not support ambient light");
            return;
        }
        Logger.info(TAG, "playSosEffectAnimation effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffectplaySosEffectAnimation");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            removeEffect(iconEffect.getEffect());
            addEffect(iconEffect.getEffect());
            iconEffect.setSosDuration(duration);
            startSosAnimation(iconEffect);
        }
        Trace.endSection();
    }
    /**
     * Like showDiffuseEffect but with the at-switch flag true; neither at-switch show checks the
     * effect type.
     */
    public void showSmallIslandEffectAtSwitch(int effectId) {
        if (!AmbientSupport.isSupported(context)) {
            Logger.info(TAG, "showSmallIslandEffectAtSwitch effectId = " + effectId + " is not support ambient light");
            return;
        }
        Logger.info(TAG, "showSmallIslandEffectAtSwitch effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffectshowSmallIslandEffectAtSwitch");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            removeEffect(iconEffect.getEffect());
            addEffect(iconEffect.getEffect());
            if (iconEffect.getState() == 0) {
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), true);
                startAppearAnimation(iconEffect);
            }
        }
        Trace.endSection();
    }
    public void showBigIslandEffectAtSwitch(int effectId) {
        if (!AmbientSupport.isSupported(context)) {
            Logger.info(TAG, "showBigIslandEffectAtSwitch effectId = " + effectId + " is not support ambient light");
            return;
        }
        Logger.info(TAG, "showBigIslandEffectAtSwitch effectId = " + effectId);
        Trace.beginSection("IslandDiffuseEffectshowBigIslandEffectAtSwitch");
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            removeEffect(iconEffect.getEffect());
            addEffect(iconEffect.getEffect());
            if (iconEffect.getState() == 0) {
                refresh();
            } else {
                iconEffect.setSwitchState(iconEffect.getType(), true);
                startAppearAnimation(iconEffect);
            }
        }
        Trace.endSection();
    }
    /**
     * Stores new big-island colors, lets the effect apply them for its own type and requests a
     * redraw. Unknown ids are ignored, and no animation is restarted.
     */
    public void updateBigIslandColors(int effectId, final int ovalColor1, final int ovalColor2,
                                      final int leftBottomColor, final int rightBottomColor, final int shadowColor) {
        Logger.info(TAG, "updateBigIslandColors, effectId: " + effectId + ", ovalColor1: " + ovalColor1
                + ", ovalColor2: " + ovalColor2 + ", strokeColorLeftBottom: " + leftBottomColor + ", stokeColorRightBottom: " + rightBottomColor
                + ", shadowColor: " + shadowColor);
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            iconEffect.setBigColors(ovalColor1, ovalColor2, leftBottomColor, rightBottomColor, shadowColor);
            iconEffect.updateColors(iconEffect.getType());
            refresh();
        }
    }
    /**
     * Small-island counterpart of updateBigIslandColors.
     */
    public void updateSmallIslandColors(int effectId, final int colorLeft, final int colorMiddle,
                                        final int colorRight, final int strokeColor) {
        Logger.info(TAG, "updateSmallIslandColors, colorLeft: " + colorLeft + ", colorMiddle: " + colorMiddle + ", colorRight: " + colorRight
                + ", strokeColor: " + strokeColor + ", effectId: " + effectId);
        IslandEffect iconEffect = effectMap.get(effectId);
        if (iconEffect != null) {
            iconEffect.setSmallColors(colorLeft, colorMiddle, colorRight, strokeColor);
            iconEffect.updateColors(iconEffect.getType());
            refresh();
        }
    }
    /**
     * Only logs the new size after the base class handles it; the island effects are not resized
     * here.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Logger.info(TAG, "onSizeChanged:" + w + " h" + h + "oldw " + oldW + " oldh" + oldH);
    }
}

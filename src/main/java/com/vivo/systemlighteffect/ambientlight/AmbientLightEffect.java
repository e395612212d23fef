/*
 * Keeps a map of ambient light effects keyed by caller-chosen integer ids, each an
 * AmbientLightItem of one shape type (1 circle, 2 round rect, 3 square, 4 oval). The add methods
 * create the item on the first call for an id, or reuse it on later calls, then set its geometry
 * and leave its layer detached. showAmbientEffect attaches the layer and either redraws at once or
 * runs the appear animation. hideAmbientLightEffect removes the layer at once or after the hide
 * animation. A single HdrRatioListener, stored by setHdrRatio, is told the item's ratio on show
 * and 1.02f when an appear animation ends or a hide starts. When the setting "ambient_debug_key"
 * is 1, several setters replace caller values with values read from settings.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.os.Trace;

import com.vivo.handoff.core.animation.LayerAnimation;
import com.vivo.handoff.core.config.AmbientSupport;
import com.vivo.handoff.core.config.SettingsUtil;
import com.vivo.handoff.core.effect.BaseLightEffect;
import com.vivo.handoff.core.hdr.HdrRatioListener;
import com.vivo.handoff.core.layer.Layers;
import com.vivo.handoff.core.util.DisplayUtil;
import com.vivo.handoff.core.util.LogUtil;

import java.util.HashMap;

/**
 * 光效
 *
 */
public class AmbientLightEffect extends BaseLightEffect {
    private static final String TAG = "AmbientLightEffect";
    /**
     * Needed both to build items and to read the debug settings on every add and set call.
     */
    private Context context;
    /**
     * keep all effects added for indexing
     */
    private HashMap<Integer, AmbientLightItem> effects = new HashMap<>(2);
    /**
     * Shared by every effect in the map. Only setHdrRatio assigns it, and only with a non-null
     * value, so once set it stays until another listener replaces it.
     */
    private HdrRatioListener hdrRatioListener;
    private int mode;

    public AmbientLightEffect(Context context) {
        super(context);
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * add Ambient Light Effect of circle layer
     *
     * @param effectId     its identity
     * @param radius       radius of circle
     * @param centerX      the center of the effect layer
     * @param centerY      the center of the effect layer
     */
    public void addCircleAmbientEffect(int effectId, float radius, float centerX, float centerY) {
        LogUtil.d(TAG, "addCircleAmbientEffect effectId = " + effectId + ", radius = " + radius + ", x = " + centerX + ", y = " + centerY);
        Trace.beginSection("AmbientLightEffect.addCircleAmbientEffect");
        // A hit means this call only updates geometry. Repeated add calls with the same id
        // therefore reconfigure one item and never create a second one.
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem == null) {
            // type 1: circle
            effectLayerItem = new AmbientLightItem(1, context);
            effectLayerItem.setEffectId(effectId);
            effects.put(effectId, effectLayerItem);
            // The layer starts invisible, and the item is initialised before any geometry is set.
            effectLayerItem.getLayer().setVisible(false);
            effectLayerItem.init();
            // ready is inherited; if the view is already ready, the new item gets onViewReady now.
            if (ready) {
                effectLayerItem.onViewReady();
            }
        } else {
            // The id already belongs to another shape, so the call changes nothing. The trace
            // section is ended here to keep it balanced with beginSection.
            if (effectLayerItem.getType() != 1) {
                LogUtil.e(TAG, "addCircleAmbientEffect effectId is not circle");
                Trace.endSection();
                return;
            }
        }
        effectLayerItem.setRadius(radius);
        effectLayerItem.getLayer().setPosition(centerX, centerY);
        // In debug mode the values read from settings win: HDR ratio, animation duration and blur
        // are replaced, and the radius grows by a dp offset converted to pixels. For example,
        // radius 100 with an offset that converts to 30 px gives 130.
        if (SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
            effectLayerItem.setHdrRatio(SettingsUtil.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            effectLayerItem.setAnimationDuration(SettingsUtil.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
            effectLayerItem.setRadius(radius + DisplayUtil.dpToPx(context, SettingsUtil.getInt(context, "ambient_debug_circle_d_key", 0)));
            effectLayerItem.setBlurRadius(SettingsUtil.getInt(context, "ambient_debug_radius_key", 100));
        }
        // Each add ends with the layer detached, including when the effect is already showing, so
        // nothing is drawn until showAmbientEffect attaches it again.
        removeLayer(effectLayerItem.getLayer());
        Trace.endSection();
    }

    /**
     * add Ambient Light Effect of round rect layer
     *
     * @param effectId     its identity
     * @param effectWidth  width of rect
     * @param effectHeight height of rect
     * @param centerX      the center of the effect layer
     * @param centerY      the center of the effect layer
     * @param posX         position X
     * @param posY         position Y
     * @param roundX       radius X of circle corner
     * @param roundY       radius Y of circle corner
     */
    public void addRoundRectAmbientEffect(int effectId, float effectWidth,
                                          float effectHeight, float centerX, float centerY, float posX, float posY, float roundX, float roundY) {
        LogUtil.d(TAG, "addRoundRectAmbientEffect effectId = " + effectId + ", effectWidth = " + effectWidth +
                ", effectHeight = " + effectHeight + ", centerX = " + centerX
                + ", centerY = " + centerY
                + ", posX =" + posX + ", posY = " + posY + ", roundX = " + roundX + ", roundY = " + roundY);
        Trace.beginSection("AmbientLightEffect.addRoundRectAmbientEffect");
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem == null) {
            // type 2: round rect
            effectLayerItem = new AmbientLightItem(2, context);
            effectLayerItem.setEffectId(effectId);
            effects.put(effectId, effectLayerItem);
            // Unlike the circle path, init and onViewReady run before the layer is hidden.
            effectLayerItem.init();
            if (ready) {
                effectLayerItem.onViewReady();
            }
            effectLayerItem.getLayer().setVisible(false);
        } else {
            if (effectLayerItem.getType() != 2) {
                LogUtil.e(TAG, "addRoundRectAmbientEffect effectId is not rect");
                Trace.endSection();
                return;
            }
        }
        effectLayerItem.setSize(effectWidth, effectHeight);
        effectLayerItem.setRoundCorner(roundX, roundY);
        // Both the centre and the caller's pos pair are passed on. updateSizeAndPosition later
        // supplies half the size as that pair.
        effectLayerItem.setRectPosition(centerX, centerY, posX, posY);
        if (SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
            effectLayerItem.setHdrRatio(SettingsUtil.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            effectLayerItem.setAnimationDuration(SettingsUtil.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
            effectLayerItem.setSize(DisplayUtil.dpToPx(context, SettingsUtil.getInt(context, "ambient_debug_react_width_d_radius_key", 0)) + effectWidth,
                    DisplayUtil.dpToPx(context, SettingsUtil.getInt(context, "ambient_debug_react_height_d_radius_key", 0)) + effectHeight);
            effectLayerItem.setBlurRadius(SettingsUtil.getInt(context, "ambient_debug_radius_key", 100));
        }
        removeLayer(effectLayerItem.getLayer());
        Trace.endSection();
    }

    /**
     * add Ambient Light Effect of square layer
     *
     * @param effectId     its identity
     * @param effectWidth  width and height of square
     * @param centerX      the center of the effect layer
     * @param centerY      the center of the effect layer
     * @param r            radius of corner
     */
    public void addRoundSquareAmbientEffect(int effectId, float effectWidth,
                                            float centerX, float centerY, float r) {
        // This is the only add method that writes no debug log.
        Trace.beginSection("AmbientLightEffect.addRoundSquareAmbientEffect");
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem == null) {
            // type 3: square
            effectLayerItem = new AmbientLightItem(3, context);
            effectLayerItem.setEffectId(effectId);
            effects.put(effectId, effectLayerItem);
            effectLayerItem.init();
            if (ready) {
                effectLayerItem.onViewReady();
            }
            effectLayerItem.getLayer().setVisible(false);
        } else {
            if (effectLayerItem.getType() != 3) {
                LogUtil.e(TAG, "addRoundSquareAmbientEffect effectId is not square");
                Trace.endSection();
                return;
            }
        }
        // A square uses effectWidth for both sides and r for both corner radii.
        effectLayerItem.setSize(effectWidth, effectWidth);
        effectLayerItem.setRoundCorner(r, r);
        effectLayerItem.setSquarePosition(centerX, centerY);
        if (SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
            effectLayerItem.setHdrRatio(SettingsUtil.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            effectLayerItem.setAnimationDuration(SettingsUtil.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
            // The same debug offset is added to width and height, so the shape stays square.
            effectLayerItem.setSize(DisplayUtil.dpToPx(context, SettingsUtil.getInt(context, "ambient_debug_square_d_radius_key", 0)) + effectWidth,
                    effectWidth + DisplayUtil.dpToPx(context, SettingsUtil.getInt(context, "ambient_debug_square_d_radius_key", 0)));
            effectLayerItem.setBlurRadius(SettingsUtil.getInt(context, "ambient_debug_radius_key", 100));
        }
        removeLayer(effectLayerItem.getLayer());
        Trace.endSection();
    }

    /**
     * add Ambient Light Effect of ellipse layer
     *
     * @param effectId      its identity
     * @param effectWidth   width of ellipse
     * @param effectHeight  height of ellipse
     * @param radius        radius of the effect
     * @param effectCenterX the center of the effect layer
     * @param effectCenterY the center of the effect layer
     */
    public void addOvalAmbientEffect(int effectId, float effectWidth, float effectHeight, float radius, float effectCenterX, float effectCenterY) {
        LogUtil.d(TAG, "addOvalAmbientEffect effectId = " + effectId + ", effectWidth = " + effectWidth + ", effectHeight = " + effectHeight + ", " +
                "radius = " + radius + ", x = " + effectCenterX + ", y = " + effectCenterY);
        Trace.beginSection("AmbientLightEffect.addOvalAmbientEffect");
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem == null) {
            // type 4: oval
            effectLayerItem = new AmbientLightItem(4, context);
            effectLayerItem.setEffectId(effectId);
            effects.put(effectId, effectLayerItem);
            effectLayerItem.getLayer().setVisible(false);
            // For ovals, radius, size and position are applied before init, so init already sees
            // them. Lines below apply them again, which covers both new and existing items. This
            // path has no debug override.
            effectLayerItem.setRadius(radius);
            effectLayerItem.setSize(effectWidth, effectHeight);
            effectLayerItem.getLayer().setPosition(effectCenterX, effectCenterY);
            effectLayerItem.init();
            if (ready) {
                effectLayerItem.onViewReady();
            }
        } else {
            if (effectLayerItem.getType() != 4) {
                LogUtil.e(TAG, "addOvalAmbientEffect effectId is not oval");
                Trace.endSection();
                return;
            }
        }
        effectLayerItem.setRadius(radius);
        effectLayerItem.setSize(effectWidth, effectHeight);
        effectLayerItem.getLayer().setPosition(effectCenterX, effectCenterY);
        removeLayer(effectLayerItem.getLayer());
        Trace.endSection();
    }

    /**
     * show Ambient Light Effect
     *
     * @param effectId identity of the effect that done in {@link #addCircleAmbientEffect(int, float, float, float)}
     */
    public void showAmbientEffect(int effectId) {

        // Checked before the trace section starts, so the early return needs no endSection.
        if (!AmbientSupport.isSupported(context)) {
            LogUtil.d(TAG, "showAmbientEffect effectId = " + effectId + " is not support ambient light");
            return;
        }
        LogUtil.d(TAG, "showAmbientEffect effectId = " + effectId);
        Trace.beginSection("AmbientLightEffect.showAmbientEffect");
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // Detaching before attaching means that showing an already shown effect leaves its
            // layer attached just once.
            removeLayer(effectLayerItem.getLayer());
            addLayer(effectLayerItem.getLayer());
            effectLayerItem.prepareShow();
            // A zero duration redraws immediately and skips both the animation and the HDR
            // notification.
            if (effectLayerItem.getAnimationDuration() == 0) {
                invalidateEffect();
            } else {
                // Only ratios above 1.0 are reported. The appear animation's end listener later
                // reports 1.02f back.
                if (effectLayerItem.getHdrRatio() > 1.0f) {
                    if (hdrRatioListener != null) {
                        hdrRatioListener.onHdrRatioChanged(effectLayerItem.getHdrRatio());
                    }
                }
                startAppearAnimation(effectLayerItem);
            }
        }
        Trace.endSection();
    }

    /**
     * Animation of hiding AmbientLightEffectItem
     *
     * @param effectId its identity
     * @param listener the listener that listen on the end of the Animation
     */
    public void hideAmbientLightEffect(int effectId, final AmbientLightItem.AnimationEndListener listener) {
        LogUtil.d(TAG, "hideAmbientLightEffect effectId = " + effectId);
        Trace.beginSection("AmbientLightEffect.hideAmbientLightEffect");
        // An id that is not in the map is ignored.
        final AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // With zero duration the layer is removed at once, and the caller's listener is not
            // called on this path.
            if (effectLayerItem.getAnimationDuration() == 0) {
                removeLayer(effectLayerItem.getLayer());
                invalidateEffect();
            } else {
                hideWithAnimation(effectLayerItem, listener);
            }

            // This runs right away, whether or not an animation has started. On the animated path
            // hideWithAnimation has already reported 1.02f, so the listener hears it twice.
            if (effectLayerItem.getHdrRatio() > 1.0f) {
                effectLayerItem.restoreHdr();
                if (hdrRatioListener != null) {
                    hdrRatioListener.onHdrRatioChanged(1.02f);
                }
            }
        }
        Trace.endSection();
    }

    @Override
    public void onEffectSizeChanged(int w, int h, int oldw, int oldh) {
        super.onEffectSizeChanged(w, h, oldw, oldh);
        LogUtil.d(TAG, "onSizeChanged:" + w + " h" + h + "oldw " + oldw + " oldh" + oldh);
    }

    /**
     * @param effectId    effect id
     * @param effectWidth effect width
     * @param effectHeight effect height
     * @param centerX     center Pos X
     * @param centerY     center Pos Y
     */
    public void updateSizeAndPosition(int effectId,
                                      float effectWidth, float effectHeight,
                                      float centerX, float centerY) {
        LogUtil.d(TAG, "updateAmbientLightSizeAndPosition" + effectId + ",effectWidth=" + effectWidth
                + ",effectHeight=" + effectHeight + ",centerX=" + centerX + ",centerY=" + centerY);
        // Unknown ids do nothing, but any known id causes a redraw, whatever its type.
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            switch (effectLayerItem.getType()) {
                case 4: {
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    effectLayerItem.getLayer().setPosition(centerX, centerY);
                }
                break;
                case 1: {
                    // Circles get a size here, not a radius. updateOvalSizeAndPosition is the
                    // method that also sets the radius.
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    effectLayerItem.getLayer().setPosition(centerX, centerY);
                }
                break;
                case 3: {
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    effectLayerItem.setSquarePosition(centerX, centerY);
                }
                break;
                case 2: {
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    // The pos pair is half the new size. For example, width 200 and height 80 give
                    // (100, 40).
                    effectLayerItem.setRectPosition(centerX, centerY, effectWidth / 2.0f, effectHeight / 2.0f);
                }
                default:
                    // do nothing
                    break;
            }
            invalidateEffect();
        }
    }

    /**
     * @param effectId          effect id
     * @param effectWidth       effect width
     * @param effectHeight      effect height
     * @param radius            effect radius
     * @param centerX           center Pos X
     * @param centerY           center Pos Y
     */
    public void updateOvalSizeAndPosition(int effectId,
                                          float effectWidth, float effectHeight,
                                          float radius,
                                          float centerX, float centerY) {
        LogUtil.d(TAG, "updateAmbientLightSizeAndPosition" + effectId + ",effectWidth=" + effectWidth
                + ",effectHeight=" + effectHeight + ",centerX=" + centerX + ",centerY=" + centerY);
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // Only ovals and circles are updated. Other types still trigger the redraw below but
            // keep their values.
            switch (effectLayerItem.getType()) {
                case 4: {
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    effectLayerItem.setRadius(radius);
                    effectLayerItem.getLayer().setPosition(centerX, centerY);
                }
                break;
                case 1: {
                    effectLayerItem.setSize(effectWidth, effectHeight);
                    effectLayerItem.setRadius(radius);
                    effectLayerItem.getLayer().setPosition(centerX, centerY);
                }
                break;
                default:
                    // do nothing
                    break;
            }
            invalidateEffect();
        }
    }

    /**
     * Only round rects (2) and squares (3) take corner radii, and only they are redrawn. Circles,
     * ovals and unknown ids are left alone.
     */
    public void updateRoundCorners(int effectId,
                                   float roundCornerX, float roundCornerY) {
        LogUtil.d(TAG, "updateAmbientLightSizeAndPosition" + effectId + ",roundX=" + roundCornerX
                + ",roundY=" + roundCornerY);
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            switch (effectLayerItem.getType()) {
                case 2: {
                    effectLayerItem.setRoundCorner(roundCornerX, roundCornerY);
                    invalidateEffect();
                }
                break;
                case 3: {
                    effectLayerItem.setRoundCorner(roundCornerX, roundCornerY);
                    invalidateEffect();
                }
                break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * @param effectId effect id
     * @param duration animation duration
     */
    public void setAnimationDuration(int effectId, int duration) {
        LogUtil.d(TAG, "setAnimationDuration effectId = " + effectId + ", duration = " + duration);
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // The caller's value applies first. In debug mode it is then overwritten by the
            // setting, or 200 if that setting is not present.
            effectLayerItem.setAnimationDuration(duration);
        }

        if (effectLayerItem != null && SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
            effectLayerItem.setAnimationDuration(SettingsUtil.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
        }
    }

    /**
     * 启动动画
     *
     * @param item effect item
     */
    private void startAppearAnimation(final AmbientLightItem item) {
        // Steps run in order: prepare the item, install an end listener that resets HDR and
        // redraws, enable and register the appear animation, then disable and unregister the hide
        // animation, so the two animations are never both active for this id.
        item.prepareAppearAnimation();
        final LayerAnimation appearAnimation = item.getAppearAnimation();
        item.setAppearEndListener(new AmbientLightItem.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Reports 1.02f only when the ratio is above 1.0, after restoreHdr. The redraw
                // happens in every case.
                LogUtil.d(TAG, "startAppearAnimation onAnimationEnd effectId:" + item.getEffectId() + "; hdrRatio = " + item.getHdrRatio());
                if (item.getHdrRatio() > 1.0f) {
                    item.restoreHdr();
                    if (hdrRatioListener != null) {
                        hdrRatioListener.onHdrRatioChanged(1.02f);
                    }
                }
                invalidateEffect();
            }
        });
        appearAnimation.enabled = true;
        // Animations are registered per effect id, so startAnimation below runs whatever is
        // registered for this id.
        addAnimation(item.getEffectId(), appearAnimation);
        LogUtil.d(TAG, "effectId:" + item.getEffectId() + " startAppearAnimation remove hideAnimation:" + item.getHideAnimation().hashCode());
        // Disabling before removal keeps a pending hide from continuing while the effect appears
        // again.
        item.getHideAnimation().enabled = false;
        removeAnimation(item.getEffectId(), item.getHideAnimation());
        startAnimation(item.getEffectId());
    }

    /**
     * 隐藏动画
     *
     * @param item     effect item
     * @param listener end listener
     */
    private void hideWithAnimation(final AmbientLightItem item, final AmbientLightItem.AnimationEndListener listener) {
        // This mirrors startAppearAnimation: the appear animation is disabled and removed first,
        // then the hide animation is enabled, registered and started.
        final LayerAnimation hideAnimation = item.getHideAnimation();
        LayerAnimation appearAnimation = item.getAppearAnimation();
        LogUtil.d(TAG, "effectId:" + item.getEffectId() + " hideAnimation remove appearAnimation:" + appearAnimation.hashCode());
        appearAnimation.enabled = false;
        removeAnimation(item.getEffectId(), appearAnimation);
        // Reported at the start of the hide, not at its end.
        if (item.getHdrRatio() > 1.0f) {
            if (hdrRatioListener != null) {
                hdrRatioListener.onHdrRatioChanged(1.02f);
            }
        }
        hideAnimation.enabled = true;
        addAnimation(item.getEffectId(), hideAnimation);
        // The caller's listener is called first, and it must be non-null, because it is called
        // without a check. Then the layer is detached and the hide animation unregistered, so the
        // next show starts from a clean state.
        item.setHideEndListener(new AmbientLightItem.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                listener.onAnimationEnd();
                removeLayer(item.getLayer());
                LogUtil.d(TAG, "effectId:" + item.getEffectId() + " hideAnimation onAnimationEnd remove hideAnimation:" + hideAnimation.hashCode());
                removeAnimation(item.getEffectId(), hideAnimation);
            }
        });
        startAnimation(item.getEffectId());
    }

    /**
     * @param effectId  effect id
     * @param colors    gradient colors
     * @param positions gradient positions
     * @param radius    gradient radius
     */
    public void setGradientColors(int effectId, int[] colors, float[] positions, float[] radius) {
        // The arrays go straight to the item. Unknown ids are ignored silently.
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            effectLayerItem.setGradientColors(colors, positions, radius);
        }
    }

    /**
     * blur radius
     */
    public void setBlurRadius(int effectId, float radius) {
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // The log line is written only when the id exists.
            LogUtil.d(TAG, "setBlurRadius effectId = " + effectId + ", blurRadius = " + radius);
            effectLayerItem.setBlurRadius(radius);
        }

        // In debug mode the caller's value is replaced by the setting, or 100 if that setting is
        // not present.
        if (effectLayerItem != null && SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
            effectLayerItem.setBlurRadius(SettingsUtil.getInt(context, "ambient_debug_radius_key", 100));
        }
    }

    /**
     * @param hdrRatio         hdrRatio
     * @param hdrRatioListener listener notified of hdr ratio changes
     */
    public void setHdrRatio(int effectId, float hdrRatio, HdrRatioListener hdrRatioListener) {
        LogUtil.d(TAG, "setHdrRadio effectId = " + effectId + ", hdrRadio = " + hdrRatio);
        // The listener is kept even when effectId is unknown. Passing null keeps the earlier
        // listener.
        if (hdrRatioListener != null) {
            this.hdrRatioListener = hdrRatioListener;
        }

        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            // The new ratio is only stored here. It is reported when the effect is next shown, not
            // now.
            effectLayerItem.setHdrRatio(hdrRatio);
            if (SettingsUtil.getInt(context, "ambient_debug_key", 0) == 1) {
                effectLayerItem.setHdrRatio(SettingsUtil.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            }
        }
    }

    /**
     * set opacity
     */
    public void setEffectOpacity(int effectId, float opacity) {
        // Passed through to the item; this method triggers no redraw itself.
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            effectLayerItem.setOpacity(opacity);
        }
    }

    /**
     * set factor
     */
    public void setEffectFactor(int effectId, float factor) {
        // Passed through to the item for unknown use; this method triggers no redraw itself.
        AmbientLightItem effectLayerItem = effects.get(effectId);
        if (effectLayerItem != null) {
            effectLayerItem.setFactor(factor);
        }
    }

    /**
     * only round rect and square effects have an outline
     */
    public void setOutlineEnabled(int id, boolean enabled) {
        AmbientLightItem item = effects.get(id);
        if (item != null) {
            // Types 2 and 3 are cast to RoundRectLayer, so this relies on both of their items
            // creating that layer type. Other types are skipped.
            int type = item.getType();
            switch (type) {
                case 2:
                case 3: {
                    Layers.RoundRectLayer drawLayer = (Layers.RoundRectLayer) item.getLayer();
                    drawLayer.setOutlineEnabled(enabled);
                }
                break;
                default:
                    break;
            }
        }
    }
}

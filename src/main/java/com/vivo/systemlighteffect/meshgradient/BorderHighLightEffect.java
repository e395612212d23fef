/*
 * Declares the constants and per-instance state of a border highlight effect built on BaseEffect:
 * shape selectors, animation style, color mode and animation codes, enter and exit operation
 * codes, two paints, four paddings and an entrance progress value.
 */
package com.vivo.systemlighteffect.meshgradient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.SystemProperties;
import android.os.Trace;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.anim.EffectAnimation;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.graphics.GeometryUtils;
import com.vivo.handoff.core.graphics.PathUtils;
import com.vivo.handoff.core.graphics.VibrancyUtils;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.node.PolyNode;
import com.vivo.handoff.core.shape.PathNode;
import com.vivo.handoff.core.util.DisplayUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.PaintUtils;
import com.vivo.handoff.core.util.ReflectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 边框高光效果
 */
public class BorderHighLightEffect extends BaseEffect {

    /**
     * Log tag. Its text differs from the class name, so log lines from this class appear under
     * this string.
     */
    private static final String TAG = "EdgeHighLightEffect";

    /**
     * Retention is SOURCE, so these member-less annotations exist only at compile time and add
     * nothing to the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShapeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorScheme {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface GlowMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlurStyle {
    }

    // 圆形路径
    public static final int SHAPE_CIRCLE = 1;
    // 圆角矩形路径
    public static final int SHAPE_ROUND_RECT = 2;
    // 任意形状路径
    public static final int SHAPE_PATH = 3;

    // drawEdgeGradient 的动画类型：0 两段依次播放，1 仅第一段，2 仅第二段
    public static final int STYLE_ZERO = 0;
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;

    /**
     * Five consecutive color mode codes, 0 through 4.
     */
    public static final int COLOR_MODE_ZERO = 0;
    public static final int COLOR_MODE_ONE = 1;
    public static final int COLOR_MODE_TWO = 2;
    public static final int COLOR_MODE_THREE = 3;
    public static final int COLOR_MODE_FOUR = 4;


    // 没有动画
    public static final int ANIM_NONE = 0;
    /**
     * ANIM_ONE is the single animated mode, beside ANIM_NONE = 0.
     */
    public static final int ANIM_ONE = 1;

    // 进场/退场 动画
    private static final int OP_ENTER = 1001;
    /**
     * The operation codes 1001 and 1002 lie outside the 0 to 4 ranges of the style, color and
     * animation codes, so they never equal one of those values.
     */
    private static final int OP_EXIT = 1002;

    /**
     * Default stroke width, the float 16.
     */
    private static final float DEFAULT_STROKE = 16f;

    /**
     * The two paints are kept apart, so settings made on one do not affect the other.
     */
    private Paint edgePaint;
    private Paint gradientPaint;
    /**
     * The default of 1 equals SHAPE_CIRCLE.
     */
    private int shapeType = 1;

    /**
     * Upper paint alpha: 153 of a full 255, which is 153 / 255 = 0.6, or 60% opacity.
     */
    private final float alphaMax = 153f;

    /**
     * The four padding ints start at 0.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    // 入场动画进度 0→1，控制整体画笔alpha
    private float progress = 0f;

    // ---- 边缘发光 ----
    private d_placeholder_removed_marker_unused_never_written dummy;
}

/*
 * Draws a full-view animated light effect from a runtime shader loaded from a raw resource, and
 * the view's whole output is blurred by a 12dp render effect. setCircleResultRect supplies the
 * selected region. updateShaderRect turns that region, the view size and the ball state into
 * shader uniforms, and onSizeChanged repeats that step with the new size. startAnimation runs a
 * one-second accelerating 0→1 progress, and each frame pushes progress plus freshly updated ball
 * uniforms, then redraws. Region uniforms are only set once a rectangle exists, so the rectangle
 * is set before the animation starts.
 */
package com.vivo.systemlighteffect.smear;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.vivo.handoff.core.ball.BallState;
import com.vivo.handoff.core.effect.BlurController;
import com.vivo.handoff.core.utils.LogUtil;
import com.vivo.handoff.core.utils.RawResourceUtils;
import com.vivo.systemlighteffect.R;

public class CircleSearchTransitionView extends View {
    private static final String TAG = "CircleSearchTransitionView";
    private Paint paint;
    private RuntimeShader shader;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;
    private int resultWidth;
    private int resultHeight;
    private RectF circleResultRect;
    private final float ratio = 2f;
    private int blurLevel = 30;
    private BlurController blurController; // 模糊控制器
    private float ballSize;
    private BallState ballState;
    private Path path = new Path();

    public CircleSearchTransitionView(Context context) {
        super(context);
        init(context);
    }

    public CircleSearchTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleSearchTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleSearchTransitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Scales dp by display density and rounds half up by adding 0.5 before truncating: at density
     * 3, 12dp gives 36.5, stored as 36.
     */
    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void setupBlur() {
        // The controller is built with ratio 2 and then given blur level 30; onSizeChanged later
        // hands it the view size.
        blurController = new BlurController(mContext, null, ratio);
        blurController.setBlurLevel(blurLevel);
    }

    private void init(Context context) {
        ballState = new BallState();
        ballSize = dpToPx(48); // 48dp球的大小

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // 创建RuntimeShader
        shader = new RuntimeShader(RawResourceUtils.readRaw(getContext(), R.raw.cicle_transition_light_gradient_effect));
        // At construction viewWidth and viewHeight are still 0 and no region exists, so this only
        // sets a 0×0 resolution; onSizeChanged and setCircleResultRect supply the real values
        // later.
        updateShaderRect();

        paint.setShader(shader);
        // 初始化模糊效果
        setupBlur();
        // 创建动画
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        // Each frame goes to updateProgress, which also advances the ball state, so ball motion is
        // tied to animation frames, not to draws.
        animator.addUpdateListener(this::updateProgress);
        // Blurs the view's whole rendered output, shader fill included, by 12dp in both
        // directions, clamping at the edges.
        setRenderEffect(RenderEffect.createBlurEffect(dpToPx(12), dpToPx(12), Shader.TileMode.CLAMP));
    }

    private void updateProgress(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        if (shader != null) {
            shader.setFloatUniform("progress", progress);
            // 更新球与背景/边框渐变色
            updateBallUniforms();
            invalidate();
        }
    }

    private void updateShaderRect() {
        // 设置分辨率uniform
        shader.setFloatUniform("resolution", viewWidth, viewHeight);
        // Without a region only resolution is updated; region, border and ball uniforms keep
        // whatever they last held.
        if (circleResultRect != null) {
            //扩大区域，范围要比圆形区域大
            float expandSpace = 100;
            shader.setFloatUniform("rectTopLeft", circleResultRect.left - expandSpace, circleResultRect.top - expandSpace);
            shader.setFloatUniform("rectTopRight", circleResultRect.right + expandSpace, circleResultRect.top - expandSpace);
            shader.setFloatUniform("rectBottomRight", circleResultRect.right + expandSpace, circleResultRect.bottom + expandSpace);
            shader.setFloatUniform("rectBottomLeft", circleResultRect.left - expandSpace, circleResultRect.bottom + expandSpace);
            //内部圆形范围
            shader.setFloatUniform("rect2TopLeft", circleResultRect.left, circleResultRect.top);
            shader.setFloatUniform("rect2TopRight", circleResultRect.right, circleResultRect.top);
            shader.setFloatUniform("rect2BottomRight", circleResultRect.right, circleResultRect.bottom);
            shader.setFloatUniform("rect2BottomLeft", circleResultRect.left, circleResultRect.bottom);
            // Example: a region 700 px wide gives addWidth 900, borderWidth 270 and
            // rectBorderWidth 210.
            float addWidth = circleResultRect.right - circleResultRect.left + 200;
            float borderWidth = addWidth * 0.3f;
            shader.setFloatUniform("borderWidth", borderWidth);

            //圆形域宽度
            float rectBorderWidth = (circleResultRect.right - circleResultRect.left) * 0.3f;
            shader.setFloatUniform("rectBorderWidth", rectBorderWidth);
            //圆角半径
            shader.setFloatUniform("cornerRadius", dpToPx(12));
            // Ball parameters
            shader.setFloatUniform("uBallPos", ballState.getBallPos());
            shader.setFloatUniform("uBallCenterColor", ballState.getCenterColor());
            shader.setFloatUniform("uBallEdgeColor", ballState.getEdgeColor());
            shader.setFloatUniform("uBackColor", ballState.getBackColor());
        }
    }

    private void updateBallUniforms() {
        // Steps the ball state once per animation frame before its position and colors are read.
        ballState.update();
        shader.setFloatUniform("uBallPos", ballState.getBallPos());
        shader.setFloatUniform("uBallCenterColor", ballState.getCenterColor());
        shader.setFloatUniform("uBallEdgeColor", ballState.getEdgeColor());
        shader.setFloatUniform("uBackColor", ballState.getBackColor());
    }

    public void startAnimation() {
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurController == null) {
            return;
        }
        // A single rectangle over the whole view; every visible shape comes from the shader.
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 尺寸改变时，同步调整模糊区域
        blurController.setSize(w, h);
        updateShaderRect();
    }

    //圆形搜索圈选结果区域
    public void setCircleResultRect(RectF recf) {
        // recf must be non-null because its width is read below; it is kept by reference, so later
        // edits to the caller's RectF reach the shader at the next updateShaderRect.
        LogUtil.d(TAG, "setCircleResultRect recf:" + recf);
        this.circleResultRect = recf;
        path.reset();
        path.addRect(recf, Path.Direction.CW);
        resultWidth = (int) recf.width();
        resultHeight = (int) recf.height();
        updateShaderRect();
        // Redraws at once so the new region shows even when the animation is not running.
        invalidate();
    }

}

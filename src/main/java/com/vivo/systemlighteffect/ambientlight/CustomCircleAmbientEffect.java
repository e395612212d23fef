/*
 * Draws a circle filled by an AGSL RuntimeShader loaded from a raw resource and grows it in on
 * showAt. The constructor sets the shader's gradient stops, direction, tile size and a zero alpha
 * uniform, so nothing shows until the fade callback raises uAlpha. That callback scales the node
 * radius and the size uniform together. dismiss delegates to the base clear.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RuntimeShader;

import com.vivo.handoff.core.anim.FloatAnimation;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.effect.LightEffect;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.utils.ResourceUtils;
import com.vivo.systemlighteffect.R;

import org.intellij.lang.annotations.Language;

/**
 * 圆形环绕光效果
 */
public class CustomCircleAmbientEffect extends LightEffect {
    private Paint paint;
    Nodes.CircleNode drawer;
    RuntimeShader shader;
    float size = 400.0f;
    private float[] stops = new float[]{0f, 1f};
    private FloatAnimation fadeAnim;

    public CustomCircleAmbientEffect(Context context) {
        super(context);
        paint = new Paint();
        // 设置填充模式
        paint.setStyle(Paint.Style.FILL);
        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.FILL);
        drawer = new Nodes.CircleNode(framePaint);
        drawer.setCircleRadius(size);
        drawer.setPosition(0, 0);
        shader = createShader(5.0f, ResourceUtils.readRaw(this.context, R.raw.color_gradient_alpha));
        shader.setIntUniform("direction", 4);
        shader.setFloatUniform("size", size, size); //平铺大小
        // An alpha of 0 keeps the circle invisible until applyFade runs.
        shader.setFloatUniform("uAlpha", 0);
        framePaint.setShader(shader);
        addNode(drawer);
    }

    /**
     * Copies rows into one row-major array sized from the first row's length, so every row must be
     * that long. The three 4-float colours become 12 floats in order. An empty outer array throws
     * on rows[0].
     */
    private float[] flatten(float[][] rows) {
        float[] result = new float[rows.length * rows[0].length];
        int i = 0;
        for (float[] row : rows) {
            System.arraycopy(row, 0, result, i, row.length);
            i += row.length;
        }
        return result;
    }

    @NonNull
    private RuntimeShader createShader(float size, @Language("AGSL") String code) {
        RuntimeShader shader = new RuntimeShader(code);
        // 设置相关参数
        shader.setFloatUniform("size", size, size); //平铺大小
        float[][] colors3 = new float[][]{
                {1.0f, 0.0f, 0.0f, 1f},
                {1.0f, 1.0f, 0.0f, 1f},
                {0.0f, 1.0f, 0.0f, 0.5f},
        };
        float[] steps3 = new float[]{0.0f, 0.5f, 1.0f};
        // The count comes from the row count, so it matches the three entries in steps3.
        shader.setIntUniform("colorCount", colors3.length); // 插入点数量
        shader.setFloatUniform("colors3", flatten(colors3)); // 插入点颜色
        shader.setFloatUniform("steps3", steps3); // 插入点位置
        shader.setFloatUniform("blurRadius", 100.f);
        return shader;
    }

    /**
     * Scales radius and tile size together so the gradient stays aligned with the circle. At 0.5
     * with size 400, both become 200 and alpha becomes 0.5. Non-positive values are ignored.
     */
    private void applyFade(float value) {
        if (value > 0f) {
            shader.setFloatUniform("uAlpha", value); // 透明度
            drawer.setCircleRadius(this.size * value);
            shader.setFloatUniform("size", this.size*value, this.size*value);
        }
    }

    private void startFade() {
        // 创建铺满动画
        if (fadeAnim == null) {
            fadeAnim = new FloatAnimation(0, 1000, value -> applyFade(value));
        }
        addAnimation(fadeAnim);
        startAnimations();
    }

    public void dismiss() {
        // 初始化自身
        clear();
    }

    /**
     * Sets the full-size radius and tile; a running fade overrides both on its next frame by
     * scaling this new size.
     */
    public void setSize(float toSize) {
        this.size = toSize;
        drawer.setCircleRadius(this.size);
        shader.setFloatUniform("size", this.size, this.size);
    }


    public void showAt(float centerX, float centerY) {
        drawer.setPosition(centerX,centerY);
        startFade();
        show();
    }
}

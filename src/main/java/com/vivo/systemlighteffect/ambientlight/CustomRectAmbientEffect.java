/*
 * Draws a blurred rounded rectangle filled by an AGSL RuntimeShader and reveals it with a short
 * animation that grows it along one axis. showAt picks a growth direction from the panel's aspect
 * and how much of it the content covers, turns the given centre into a top-left offset and starts
 * the animation. applyProgress then resizes and moves the node each frame while scaling the
 * shader's alpha and tile size. width, height, the offsets and direction are state shared by
 * showAt, setSize and that callback.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.os.Trace;

import com.vivo.handoff.core.anim.FloatAnimation;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.arrays.ArrayUtils;
import com.vivo.handoff.core.effect.LightEffect;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.utils.PaintUtils;
import com.vivo.handoff.core.utils.ResourceUtils;
import com.vivo.systemlighteffect.R;

import org.intellij.lang.annotations.Language;

/**
 * 面板环绕光效果
 */
public class CustomRectAmbientEffect extends LightEffect {
    Nodes.RoundRectNode drawer;
    RuntimeShader shader;
    float width = 400.0f;
    float height = 200.0f;
    float offsetX = 0;
    float offsetY = 0;
    private FloatAnimation fadeAnim;
    private float[] stops = new float[]{0f, 1f};
    /**
     * 0 and 2 grow horizontally with the left or right edge fixed, and 1 and 3 grow vertically
     * with the top or bottom edge fixed. 4 is chosen for square panels and changes only the
     * uniforms.
     */
    private int direction;

    public CustomRectAmbientEffect(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        drawer = new Nodes.RoundRectNode(paint);
        drawer.setSize(width, height);
        // The corner radius is a third of the initial width, 400 / 3 ≈ 133.3 on both axes.
        drawer.setCornerRadius(width / 3, width / 3);
        drawer.setPosition(0, 0);
        shader = createShader(5.0f, ResourceUtils.readRaw(this.context, R.raw.color_gradient_alpha));
        shader.setIntUniform("direction", 0);
        shader.setFloatUniform("size", width, height); //平铺大小
        shader.setFloatUniform("uAlpha", 0);
        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
        PaintUtils.configure(paint, true, 1.2f);
        paint.setShader(shader);
        addNode(drawer);
    }

    @NonNull
    private RuntimeShader createShader(float size, @Language("AGSL") String code) {
        RuntimeShader shader = new RuntimeShader(code);
        float[][] colors2 = new float[][]{
                {1.0f, 0.0f, 0.0f, 0.8f},
                {1.0f, 0.0f, 0.0f, 0.2f},
        };
        float[] steps2 = new float[]{0.0f, 1.0f};
        shader.setIntUniform("colorCount", colors2.length);
        shader.setFloatUniform("colors2", ArrayUtils.flatten(colors2));
        shader.setFloatUniform("steps2", steps2);
        shader.setFloatUniform("blurRadius", 100.f);

        return shader;
    }

    /**
     * Direction 2 keeps the right edge fixed by shifting x as the width grows. With width 400 at
     * value 0.25, the node is 100 wide at offsetX + 300 and ends at offsetX + 400. Direction 3
     * does the same for the bottom edge. Direction 4 matches no branch, so the node keeps its
     * size.
     */
    private void applyProgress(float value) {
        if (value > 0f) {
            shader.setFloatUniform("uAlpha", value); // 透明度
            shader.setFloatUniform("size", width * value, height * value);
            if (direction == 0) {
                drawer.setSize(width * value, height);
                drawer.setPosition(offsetX, offsetY);
            } else if (direction == 1) {
                drawer.setSize(width, height * value);
                drawer.setPosition(offsetX, offsetY);
            } else if (direction == 2) {
                drawer.setSize(width * value, height);
                drawer.setPosition(offsetX + width * (1 - value), offsetY);
            } else if (direction == 3) {
                drawer.setSize(width, height * value);
                drawer.setPosition(offsetX, offsetY + height * (1 - value));
            }
        }
    }

    private void startFade() {
        // 创建铺满动画
        if (fadeAnim == null) {
            fadeAnim = new FloatAnimation(0, 200, value -> applyProgress(value));
        }
        addAnimation(fadeAnim);
        startAnimations();
    }

    public void dismiss() {
        // 初始化自身
        clear();
    }

    /**
     * Hides the shader output and squares the corners; the next fade frame raises uAlpha again.
     */
    public void reset() {
        shader.setFloatUniform("uAlpha", 0);
        drawer.setCornerRadius(0, 0);
    }

    /**
     * Only the stored size and the tile uniform change; the node takes the new width and height on
     * the next animation frame.
     */
    public void setSize(int width, int height, float cornerRadius, float cornerSmooth) {
        this.width = width;
        this.height = height;
        shader.setFloatUniform("size", this.width, this.height); //平铺大小
    }

    public void showAt(float centerX, float centerY, float contentWidth, float contentHeight) {
        // Wide panels choose by how much of the width the content covers. Width 400 with content
        // 150 gives 0.375, below 0.5, so direction 0; content 300 gives 0.75, so direction 2. Tall
        // panels use the height ratio the same way.
        if (this.width > this.height) {
            if (contentWidth / width < 0.5) {
                direction = 0;
            } else {
                direction = 2;
            }
        } else if (this.width < this.height) {
            if (contentHeight / height < 0.5) {
                direction = 1;
            } else {
                direction = 3;
            }
        } else {
            direction = 4;
        }
        shader.setIntUniform("direction", direction);
        // The centre becomes a top-left offset so the full rectangle is centred on it;
        // applyProgress positions relative to this offset.
        offsetX = centerX - this.width / 2;
        offsetY = centerY - this.height / 2;
        drawer.setPosition(offsetX, offsetY);
        show();
        startFade();
    }

    @Override
    public void draw(Canvas canvas) {
        // Wraps drawing in a named trace section. Begin and end must pair on the same thread, so
        // nothing may return between them.
        Trace.beginSection("CustomRectAmbientEffect.draw");
        super.draw(canvas);
        Trace.endSection();
    }
}

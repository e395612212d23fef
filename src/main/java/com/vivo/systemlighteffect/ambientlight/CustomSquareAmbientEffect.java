/*
 * Draws a rounded rectangle filled by an AGSL RuntimeShader with white inner and outer colours,
 * held inside a container node whose bounds follow the effect's. showAt centres the rectangle on a
 * point and shows it. setSize resizes the node, corners and tile size together. The fade callback
 * scales only the shader's size uniform and leaves the node size unchanged.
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
 * 面板环绕光效果
 */
public class CustomSquareAmbientEffect extends LightEffect {
    Nodes.RoundRectNode drawer;
    RuntimeShader shader;
    float width = 200.0f;
    float height = 30.0f;
    float offsetX = 0;
    float offsetY = 0;
    private FloatAnimation fadeAnim;
    private Nodes.ContainerNode frameDrawer;

    public CustomSquareAmbientEffect(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        drawer = new Nodes.RoundRectNode(paint);
        drawer.setSize(width, height);
        // Initial corners are a quarter of the width, 50, while setSize later uses a quarter of
        // the height.
        drawer.setCornerRadius(width / 4, width / 4);
        drawer.setPosition(0, 0);
        shader = createShader(5.0f, ResourceUtils.readRaw(this.context, R.raw.square_gradient));
        shader.setFloatUniform("size", width, height); //平铺大小
        paint.setShader(shader);
        // The rectangle is added as a child of this container, not to the effect itself.
        frameDrawer = new Nodes.ContainerNode(2.0f, 69.0f);
        addNode(frameDrawer);
        frameDrawer.addChild(drawer);
    }

    @NonNull
    private RuntimeShader createShader(float size, @Language("AGSL") String code) {
        RuntimeShader shader = new RuntimeShader(code);
        shader.setFloatUniform("innerColor", 1f, 1f, 1f, 0.8f);
        shader.setFloatUniform("outerColor", 1f, 1f, 1f, 0.1f);
        shader.setFloatUniform("blend", 1f);

        return shader;
    }

    /**
     * Scales only the tile uniform, e.g. width 200 and height 30 at 0.5 give 100 by 15.
     * Non-positive values are ignored.
     */
    private void applyProgress(float value) {
        if (value > 0f) {
            shader.setFloatUniform("size", width * value, height * value);
        }
    }

    private void startFade() {
        // 创建铺满动画
        if (fadeAnim == null) {
            fadeAnim = new FloatAnimation(0, 5000, value -> applyProgress(value));
        }
        addAnimation(fadeAnim);
        startAnimations();
    }

    public void dismiss() {
        // 初始化自身
        clear();
    }

    public void reset() {
        drawer.setCornerRadius(0, 0);
    }

    public void setSize(int width, int height, float cornerRadius, float cornerSmooth) {
        this.width = width;
        this.height = height;
        this.drawer.setSize(this.width, this.height);
        // Corners become a quarter of the new height, e.g. 30 gives 7.5.
        this.drawer.setCornerRadius(this.height / 4, this.height / 4);
        shader.setFloatUniform("size", this.width, this.height); //平铺大小
    }

    public void showAt(float centerX, float centerY) {
        // Converts the centre to the top-left corner: width 200 and height 30 centred at (500,
        // 300) place the node at (400, 285).
        offsetX = centerX - this.width / 2;
        offsetY = centerY - this.height / 2;
        drawer.setPosition(offsetX, offsetY);
        show();
    }

    @Override
    public void onBoundsChanged(int top, int left, int right, int bottom) {
        super.onBoundsChanged(top, left, right, bottom);
        // Only top and left reach the container, after the base class has handled the change.
        frameDrawer.setBounds(top, left);
    }
}

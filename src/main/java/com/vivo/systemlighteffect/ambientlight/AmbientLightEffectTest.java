package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.vivo.handoff.core.effect.BaseLightEffect;
import com.vivo.handoff.core.layer.Layers;

/**
 * Test effect that draws a single blurred circle filled with a radial gradient. configureGradient
 * must run before setGradientRadius or setPosition, because effectLayer stays null until then.
 */
public class AmbientLightEffectTest extends BaseLightEffect {

    private int[] colors;
    private float[] positions;
    private float radius;
    private Paint paint;
    private Layers.CircleLayer effectLayer;


    /**
     * Constructor
     *
     * @param context context
     */
    public AmbientLightEffectTest(Context context) {
        super(context);
        colors = null;
        // These three stops match the three-colour layout, but colors stays null until
        // configureGradient sets both arrays.
        positions = new float[]{0.0f, 0.7f, 1.0f};
        radius = 350;
        paint = new Paint();
    }

    /**
     * setGradientRadius
     *
     * @param radius radius
     */
    public void setGradientRadius(float radius) {
        this.radius = radius;
        // A RadialGradient's radius is fixed when it is created, so changing the radius needs a
        // new shader as well as a new layer radius.
        RadialGradient radialGradient = new RadialGradient(0.0f, 0.0f, this.radius, colors, positions, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        effectLayer.setRadius(this.radius);
    }

    /**
     * setPosition
     *
     * @param x x
     * @param y y
     */
    public void setPosition(float x, float y) {
        effectLayer.setPosition(x, y);
        invalidateEffect();
    }

    /**
     * Configure the gradient effect.
     *
     * @param startAlpha    alpha of the start color
     * @param endAlpha      alpha of the end color
     * @param startColor    start color, hex without '#'
     * @param endColor      end color, hex without '#'
     * @param stop1Alpha    alpha of the first middle stop
     * @param stop1Color    color of the first middle stop
     * @param stop1Position position of the first middle stop
     * @param stop2Alpha    alpha of the second middle stop
     * @param stop2Color    color of the second middle stop
     * @param stop2Position position of the second middle stop
     * @param stop3Alpha    alpha of the third middle stop
     * @param stop3Color    color of the third middle stop
     * @param stop3Position position of the third middle stop
     * @param radius        gradient radius
     * @param blurRadius    blur radius
     */
    public void configureGradient(float startAlpha, float endAlpha, String startColor, String endColor, float stop1Alpha, String stop1Color, float stop1Position,
                                  float stop2Alpha, String stop2Color, float stop2Position,
                                  float stop3Alpha, String stop3Color, float stop3Position, int radius, float blurRadius) {
        this.radius = radius;
        // Colours come without the leading '#'. Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        int color0 = Color.parseColor(("#" + startColor));
        int color1 = Color.parseColor("#" + stop1Color);
        int color2 = Color.parseColor(("#" + stop2Color));
        int color3 = Color.parseColor(("#" + stop3Color));
        int color4 = Color.parseColor(("#" + endColor));
        // Alphas run from 0 to 1 and are truncated when scaled. For example, 0.5 gives 127, not
        // 128.
        int alphaStart = (int) (startAlpha * 255.0f);
        int alphaEnd = (int) (endAlpha * 255.0f);
        int alpha1 = (int) (stop1Alpha * 255.0f);
        int alpha2 = (int) (stop2Alpha * 255.0f);
        int alpha3 = (int) (255.0f * stop3Alpha);

        // How many middle stops are used depends on which positions are positive, taken in order.
        // A positive stop2 with a zero stop1 falls through to the plain start-to-end gradient.
        // Positions are passed as given, so they should rise between 0 and 1.
        if (stop1Position > 0.0f && stop2Position == 0.0f && stop3Position == 0.0f) {
            this.positions = new float[]{0.0f, stop1Position, 1.0f};
            this.colors = new int[]{
                    Color.argb(alphaStart, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha1, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alphaEnd, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else if (stop1Position > 0.0f && stop2Position > 0.0f && stop3Position == 0.0f) {
            this.positions = new float[]{0.0f, stop1Position, stop2Position, 1.0f};
            this.colors = new int[]{
                    Color.argb(alphaStart, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha1, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alpha2, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    Color.argb(alphaEnd, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else if (stop1Position > 0.0f && stop2Position > 0.0f && stop3Position > 0.0f) {
            this.positions = new float[]{0.0f, stop1Position, stop2Position, stop3Position, 1.0f};
            this.colors = new int[]{
                    Color.argb(alphaStart, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha1, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alpha2, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    Color.argb(alpha3, Color.red(color3), Color.green(color3), Color.blue(color3)),
                    Color.argb(alphaEnd, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else {
            this.positions = new float[]{0.0f, 1.0f};
            this.colors = new int[]{
                    Color.argb(alphaStart, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alphaEnd, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        }

        // Each call builds a new layer and adds it to the effect.
        effectLayer = new Layers.CircleLayer(paint);
        effectLayer.setRadius(this.radius);

        // The gradient is centred at the origin with the configured radius. CLAMP extends the end
        // colour past the radius.
        RadialGradient radialGradient = new RadialGradient(0.0f, 0.0f, this.radius, colors, positions, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        // 设置模糊效果
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        // 绘制圆形图案
        addLayer(effectLayer);
    }
}

/*
 * Builds a glowing frame from three blurred stroke layers, each painted with a four-colour sweep
 * gradient. Each layer gets a size listener from createStrokeLayer; updateGradientLayout then
 * writes the shared offsetX/offsetY fields, applies the gradient and sets position, size and
 * corner radii. AnimationWorkers rotate the second and third layers from -30° and +30° to 0°.
 * Other workers shrink the corner radius, blur and stroke width of all three layers. Because the
 * animate methods read offsetX/offsetY, a size callback must run before them.
 */
package com.vivo.systemlighteffect.image;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import com.vivo.handoff.core.animation.AnimationWorker;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.layer.Layers;

public class ImageLoadingEffect2 extends BaseEffect {

    /**
     * Half of the laid-out width and height. Each layer's size callback overwrites them, and the
     * animate methods use them as full corner radii; they are 0 until a callback runs.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;

    public ImageLoadingEffect2(Context context) {
        super(context);

        // The first colour is repeated at the end so the gradient wraps with no seam; the four
        // entries pair with the four stops.
        int[] colors = {
                Color.parseColor("#40ff0000"),
                Color.parseColor("#4000ff00"),//绿色
                Color.parseColor("#400000ff"),
                Color.parseColor("#40ff0000")
        };
        int[] colors2 = {
                Color.parseColor("#804B0082"),
                Color.parseColor("#80ff0000"),
                Color.parseColor("#80ffa500"),
                Color.parseColor("#804B0082")
        };
        int[] colors3 = {
                Color.parseColor("#804Bff82"),
                Color.parseColor("#80ff0012"),
                Color.parseColor("#80ffa8a1"),
                Color.parseColor("#804Bff82")
        };

        Layers.ShapeLayer strokeLayer = createStrokeLayer(colors, 50f, 30f);
        addWorker(new AnimationWorker(2000, 2000, v -> {
            animateFirstLayer(strokeLayer, v);
        }));

        Layers.ShapeLayer strokeLayer2 = createStrokeLayer(colors2, 50f, 30f);
        // Equals rotateNegativeToZero's value at v = 0, so rotation starts without a jump.
        strokeLayer2.setRotation(-30f);
        addWorker(new AnimationWorker(0, 2000, v -> {
            rotateNegativeToZero(strokeLayer2, v);
        }));
        addWorker(new AnimationWorker(2000, 2000, v -> {
            animateSecondLayer(strokeLayer2, v);
        }));

        Layers.ShapeLayer strokeLayer3 = createStrokeLayer(colors3, 50f, 30f);
        strokeLayer3.setRotation(30f);
        addWorker(new AnimationWorker(0, 2000, v -> {
            rotatePositiveToZero(strokeLayer3, v);
        }));
        addWorker(new AnimationWorker(2000, 2000, v -> {
            animateThirdLayer(strokeLayer3, v);
        }));
    }

    /**
     * The listener closes over this Paint and swaps its shader on each resize; the animate methods
     * later replace the initial strokeWidth and blurNum values.
     */
    private Layers.ShapeLayer createStrokeLayer(int[] colors, float strokeWidth, float blurNum) {
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(blurNum, BlurMaskFilter.Blur.NORMAL));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Layers.ShapeLayer strokeLayer = new Layers.ShapeLayer(paint);
        strokeLayer.setOnSizeChangedListener((width, height, offset_x, offset_y) -> {
            updateGradientLayout(colors, paint, strokeLayer, width, height, offset_x, offset_y);
        });
        addLayer(strokeLayer);
        return strokeLayer;
    }

    /**
     * For width 800 and height 400: cX = 400, offsetX = 200, cY = 200, offsetY = 60, so position
     * (200, 140), size 400 x 120 and corner radii 200 x 60. The position and gradient centre stay
     * at (200, 140) for any size. Widths under 400 or heights under 280 give negative offsets.
     */
    private void updateGradientLayout(int[] colors, Paint paint, Layers.ShapeLayer strokeLayer, int width, int height, int offset_x, int offset_y) {
        float cX = width / 2.0f;
        offsetX = cX - 200;
        float cY = height / 2.0f;
        offsetY = cY - 140;

        // Evenly spaced stops place the four colours a third of a turn apart.
        Shader shader = new SweepGradient(cX - offsetX, cY - offsetY, colors, new float[]{0, 0.33f, 0.66f, 1});
        paint.setShader(shader);
        strokeLayer.setPosition(cX - offsetX, cY - offsetY);
        strokeLayer.setSize(offsetX * 2, offsetY * 2);
        strokeLayer.setCornerRadius(offsetX, offsetY);
    }

    /**
     * Over v = 0 to 1, the radii fall from the offsets to 0, the blur from 33 to 3 and the stroke
     * from 50 to 25. The 1.1 factor keeps the blur radius positive at v = 1, which BlurMaskFilter
     * needs.
     */
    private void animateFirstLayer(Layers.ShapeLayer strokeLayer, float v) {
        strokeLayer.setCornerRadius(offsetX * (1 - v), offsetY * (1 - v));
        // A fresh filter each step, since a BlurMaskFilter's radius is fixed at construction.
        BlurMaskFilter blurMaskFilter1 = new BlurMaskFilter(30f * (1.1f - v), BlurMaskFilter.Blur.NORMAL);
        strokeLayer.getPaint().setMaskFilter(blurMaskFilter1);
        strokeLayer.getPaint().setStrokeWidth(50f * (1 - 0.5f * v));
    }

    /**
     * v = 0 gives -30°, v = 0.5 gives -15°, v = 1 gives 0°.
     */
    private static void rotateNegativeToZero(Layers.ShapeLayer strokeLayer, float v) {
        strokeLayer.setRotation(-30f + v * 30f);
    }

    /**
     * Uses the same formulas and shared offsets as animateFirstLayer.
     */
    private void animateSecondLayer(Layers.ShapeLayer strokeLayer2, float v) {
        strokeLayer2.setCornerRadius(offsetX * (1 - v), offsetY * (1 - v));
        BlurMaskFilter blurMaskFilter2 = new BlurMaskFilter(30f * (1.1f - v), BlurMaskFilter.Blur.NORMAL);
        strokeLayer2.getPaint().setMaskFilter(blurMaskFilter2);
        strokeLayer2.getPaint().setStrokeWidth(50f * (1 - 0.5f * v));
    }

    /**
     * Turns from 30° through 15° to 0° as v goes 0, 0.5, 1.
     */
    private static void rotatePositiveToZero(Layers.ShapeLayer strokeLayer3, float v) {
        strokeLayer3.setRotation(30f - v * 30f);
    }

    /**
     * Same curves again, so all three layers end with radius 0, blur 3 and stroke 25.
     */
    private void animateThirdLayer(Layers.ShapeLayer strokeLayer3, float v) {
        strokeLayer3.setCornerRadius(offsetX * (1 - v), offsetY * (1 - v));
        BlurMaskFilter blurMaskFilter3 = new BlurMaskFilter(30f * (1.1f - v), BlurMaskFilter.Blur.NORMAL);
        strokeLayer3.getPaint().setMaskFilter(blurMaskFilter3);
        strokeLayer3.getPaint().setStrokeWidth(50f * (1 - 0.5f * v));
    }

    /**
     * The sample point is fragCoord scaled from node size to texture size: (50, 25) in a 100 x 50
     * node with a 400 x 200 texture reads (200, 100). The result's channels are then reordered by
     * .bgra.
     */
    private static final String SHADER_SOURCE =
            "uniform half2 uNodeSize;\n" +
                    "uniform half2 uTexSize;\n" +
                    "uniform shader uTex;\n" +
                    "half4 main(float2 fragCoord) {\n" +
                    "   return uTex.eval(fragCoord / uNodeSize * uTexSize).bgra;\n" +
                    "}";
}

/*
 * Draws a bitmap through a triangle mesh that is warped over time by mesh data parsed from the
 * `global` bytes. The constructor builds a MeshWarpNode and calls start(), which schedules a sweep
 * animator whose progress becomes the node's warp value. A later startAnimation() sets mRunning,
 * which switches the shared callbacks. From then on, sweep progress is ignored and enter progress
 * drives a blend factor. On each draw, that blend factor pulls the warped vertices back toward
 * their rest positions.
 */
package com.vivo.systemlighteffect.meshwarp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.SystemClock;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.effect.LightEffect;
import com.vivo.handoff.core.mesh.TriangleMesh;
import com.vivo.handoff.core.node.EffectNodes;
import com.vivo.handoff.core.util.LogUtils;

public class MeshWarpingEffect extends LightEffect {
    private static final String TAG = "MeshWarpingEffect";

    // Animation time
    private static final int ENTER_DURATION = 150;
    private static final int SWEEP_DURATION = 1600;
    private static final int SWEEP_START = 100;

    private MeshWarpNode mNode;
    private EffectAnimator mSweepAnimator;
    private EffectAnimator mEnterAnimator;
    private boolean mRunning = false;

    private long mStartTime = 0;

    public void startAnimation() {
        // Too little of the sweep is left to start the enter animation
        long find = SWEEP_DURATION - (SystemClock.elapsedRealtime() - mStartTime);
        if (find < ENTER_DURATION) {
            return;
        }
        // Setting this flag makes onSweepProgress ignore further values and lets onEnterProgress
        // write the blend factor.
        mRunning = true;
        if (null != mSweepAnimator) {
            // Removing the sweep freezes the warp value at its last sweep position. drawMesh only
            // blends while that value is strictly between 0 and 1.
            removeAnimator(mSweepAnimator);
        }
        mEnterAnimator = new EffectAnimator(0, ENTER_DURATION, value ->  onEnterProgress(value));
        addAnimator(mEnterAnimator);
        super.start();
    }

    @Override
    public void start() {
        // Stops the base first and removes both animators, so repeated calls never stack
        // animators. The node is reset to the unwarped, unblended state.
        super.stop();
        mRunning = false;
        mNode.setAnimaValue(0);
        mNode.setBlendFactor(0);

        if (null != mEnterAnimator) {
            removeAnimator(mEnterAnimator);
        }

        if (null != mSweepAnimator) {
            removeAnimator(mSweepAnimator);
        }

        mSweepAnimator = new EffectAnimator(SWEEP_START, SWEEP_DURATION, value -> onSweepProgress(value));
        addAnimator(mSweepAnimator);
        // Start time read by startAnimation() to decide whether enough of the sweep is left.
        mStartTime = SystemClock.elapsedRealtime();

        super.start();
    }

    private void onSweepProgress(float value) {
        if (!mRunning)
            mNode.setAnimaValue(value);
    }

    private void onEnterProgress(float value) {
        if (mRunning)
            mNode.setBlendFactor(value);
    }

    /**
     * start() runs at the end, so the sweep begins as soon as the effect is built. mNode must
     * already be assigned because start() writes to it.
     */
    public MeshWarpingEffect(Context context, Bitmap bitmap, int viewWidth,
                                int viewHeight, byte[] global) {
        super(context);
        Paint paint = new Paint();
        mNode = new MeshWarpNode(context, bitmap, paint, global);
        mNode.setPosition(0, 0);
        mNode.setSize(viewWidth, viewHeight);
        // Keeps the node at the origin and sized to the view whenever the view is resized.
        mNode.setOnSizeChangedListener((w,h,old,oh) -> onSizeChanged(w, h, old, oh));
        addNode(mNode);
        start();
    }

    private void onSizeChanged(int w, int h, int oldw, int oldh){
        mNode.setPosition(0, 0);
        mNode.setSize(w, h);
    }

    public static class MeshWarpNode extends EffectNodes.DrawNode {
        private RuntimeShader mRuntimeShader;
        private BitmapShader mBitmapShader;
        /**
         * Maps the fragment coordinate, normalised by uResolution, onto bitmap pixels, so the
         * bitmap is stretched across the node. For example, with a 1080x2400 node and a 540x1200
         * bitmap, coordinate (540,1200) gives uv (0.5,0.5), which samples pixel (270,600).
         */
        private static final String SHADER_SOURCE =
                "uniform shader uInputSrc;\n" +
                "uniform vec2 uBitmapSizeSrc;\n"+
                "uniform float uAnimaValue;\n"+
                "uniform vec2 uResolution;\n" +
                "vec4 textureSrc(float2 uv) {\n" +
                    "    return uInputSrc.eval(uv*uBitmapSizeSrc.xy).rgba;\n" +
                "}\n" +
                "\n"+
                "half4 main(in float2 fragCoord) {\n" +
                "    vec2 uv = fragCoord.xy / uResolution.xy;\n" +
                "    vec4 color = textureSrc(uv);\n"+
                "    return color;\n" +
                "}";

        private float mAnimaValue = 0;
        private float mBlendFactor = 0;
        private static final boolean ENABLE_WARP = true;
        private Bitmap mBitmap;
        private MeshWarp mMeshData;
        private TriangleMesh mMesh;
        /**
         * The -1 sentinels force the first drawMesh call to compute the scale and rest
         * coordinates.
         */
        private int mLastWidth = -1;
        private int mLastHeight = -1;

        public MeshWarpNode(Context context, Bitmap bitmap,
                                    Paint paint, byte[] global) {
            super(paint);
            long begin = System.currentTimeMillis();
            mBitmap = bitmap;
            // CLAMP makes samples past the bitmap edge repeat the edge pixels.
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapShader.setFilterMode(BitmapShader.FILTER_MODE_LINEAR);
            mRuntimeShader = new RuntimeShader(SHADER_SOURCE);
            paint.setShader(mRuntimeShader);

            mMeshData = new MeshWarp();
            mMeshData.load(global);
            // Grid columns and rows come from the loaded mesh data, so load() must run before this
            // line.
            mMesh = new TriangleMesh(1080,2400, mMeshData.getData().columns, mMeshData.getData().rows);
            LogUtils.d(TAG, "MeshWarpingNode init duration = " + (System.currentTimeMillis() - begin));
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawMesh(canvas);
        }

        @Override
        public void setSize(float f, float f2) {
            super.setSize(f, f2);
        }

        protected void drawMesh(Canvas canvas) {
            // Uniforms are set on every frame because the node size and warp value can change
            // between draws.
            mRuntimeShader.setInputShader("uInputSrc", mBitmapShader);
            mRuntimeShader.setFloatUniform("uBitmapSizeSrc", mBitmap.getWidth(), mBitmap.getHeight());
            mRuntimeShader.setFloatUniform("uAnimaValue", mAnimaValue);
            mRuntimeShader.setFloatUniform("uResolution", mWidth, mHeight);

            long beginTime = System.currentTimeMillis();

            // Recomputed only when the integer size changes. setScale maps the design size onto
            // the node, so a design width of 1080 on a 540-wide node gives a scale of 0.5. warp(0,
            // …) writes the rest positions into the texture coordinates.
            if (mLastWidth != (int) mWidth || mLastHeight != (int) mHeight) {
                mLastWidth = (int) mWidth;
                mLastHeight = (int) mHeight;
                mMeshData.setScale(mWidth/mMeshData.getData().designWidth, mHeight/mMeshData.getData().designHeight);
                LogUtils.d(TAG, "drawFrame(): size changed, " + " w=" + mWidth  + ",h="+mHeight + ",dw="+ mMeshData.getData().designWidth + ",dh=" + mMeshData.getData().designHeight);
                mMeshData.warp(0, mMesh.getTexCoords());

            }

            // Vertices are rewritten from the current warp value on every frame, so the blend
            // below starts from fresh data and does not compound.
            mMeshData.warp(mAnimaValue, mMesh.getVertices());
            // Linear blend toward the rest positions. With blend 0.25, rest 100 and warped 200,
            // the result is 100*0.25 + 200*0.75 = 175. At blend 1, the image is unwarped.
            if (mBlendFactor > 0 && mAnimaValue > 0 && mAnimaValue < 1) {
                float[] source = mMesh.getTexCoords();
                float[] dst = mMesh.getVertices();
                for (int i =0; i < mMesh.getVertices().length; i++) {
                    dst[i] = source[i] * mBlendFactor + dst[i] * (1 - mBlendFactor);
                }
            }

            long elaspedTime = System.currentTimeMillis() - beginTime;
            if (elaspedTime > 1) {
                LogUtils.d(TAG, "drawFrame(): WARNING: update data duration = " + elaspedTime);
            }

            if (ENABLE_WARP) {
                canvas.save();
                // The texture coordinates are the shader's local coordinates, and the index array
                // groups vertices into triangles. mPaint carries the runtime shader.
                canvas.drawVertices(Canvas.VertexMode.TRIANGLES, mMesh.getVertices().length, mMesh.getVertices(), 0, mMesh.getTexCoords(), 0, null, 0, mMesh.getIndices(), 0, mMesh.getIndices().length, mPaint);
                canvas.restore();
            }

            // Mark every mesh vertex with a green point
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(Color.argb(255,0,255,0));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(8);
            // Vertices are interleaved x,y pairs, so half the array length is the number of
            // points.
            for (int i = 0; i < mMesh.getVertices().length/2; i++) {
                float x = mMesh.getVertices()[i*2];
                float y = mMesh.getVertices()[i*2+1];
                paint.setColor(Color.argb(255,0,255,0));
                canvas.drawPoint(x,y, paint);
            }
            canvas.restore();
        }

        /**
         * Read only by the next drawMesh call.
         */
        public void setBlendFactor(float blendFactor) {
            mBlendFactor = blendFactor;
        }

        public void setAnimaValue(float value) {
            mAnimaValue = value;
        }
    }
}

/*
 * GLSurfaceView that is its own renderer and forwards the surface-created, surface-changed and
 * draw-frame callbacks to an optional GLRenderer. Each constructor path configures the view
 * through GLViewHelper, asks for an OpenGL ES 3 context and draws only when dirty, so callers must
 * use requestFrame to get a new frame. pauseRender, resumeRender and detachView only wrap the
 * view's own lifecycle calls.
 */
package com.vivo.fastrenderengine.glrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vivo.handoff.core.glrender.GLRenderer;
import com.vivo.handoff.core.gl.GLViewHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "GLRenderView";
    private boolean debugMode;
    private GLRenderer renderListener;

    public GLRenderView(Context context) {
        this(context, (AttributeSet) null);
    }

    public GLRenderView(Context context, boolean debugMode) {
        super(context, null);
        this.debugMode = debugMode;
        initView();
    }

    /**
     * The listener is set after the chained constructor has already called setRenderer; this works
     * because each callback reads the field when it runs and skips a null listener.
     */
    public GLRenderView(Context context, GLRenderer listener) {
        this(context);
        renderListener = listener;
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        debugMode = false;
        initView();
    }

    private void initView() {
        if (debugMode) {
            GLViewHelper.configure(this);
        } else {
            GLViewHelper.configure(this);
        }
        setEGLContextClientVersion(3);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The EGL context may be lost on pause, in which case the GLRenderer gets onSurfaceCreated
        // again after resume.
        setPreserveEGLContextOnPause(false);
    }

    public void detachView() {
        onDetachedFromWindow();
    }

    public void pauseRender() {
        onPause();
    }

    public void requestFrame() {
        requestRender();
    }

    public void resumeRender() {
        onResume();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (renderListener != null) {
            renderListener.onDrawFrame();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderListener != null) {
            renderListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (renderListener != null) {
            renderListener.onSurfaceCreated();
        }
    }

    /**
     * Swapping the listener on a live surface does not replay onSurfaceCreated or onSurfaceChanged
     * to the new one.
     */
    public void setRender(GLRenderer listener) {
        if (renderListener != listener) {
            renderListener = listener;
        }
    }
}

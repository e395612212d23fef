/*
 * Lets child views fade to transparent along any of the four edges. The children are drawn into an
 * offscreen layer, and then each enabled edge strip is painted with a linear alpha gradient in
 * DST_IN mode, which scales the children's alpha by the gradient's alpha. Each edge has its own
 * enabled flag, size, rectangle and gradient paint. dirtyFlags records which strips are stale. The
 * setters, size changes and padding changes set those bits, and dispatchDraw rebuilds only the
 * stale strips, only when the view is visible with a nonzero size, just before it draws.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import ui.widget.res.R2;

public class FadingEdgeLayout extends FrameLayout {

    /**
     * Private bits for dirtyFlags. They have the same values as the EDGE_* constants, but they
     * mark a strip for rebuilding rather than enabling it.
     */
    private static final int FLAG_TOP = 0x01;
    private static final int FLAG_BOTTOM = 0x02;
    private static final int FLAG_LEFT = 0x04;
    private static final int FLAG_RIGHT = 0x08;


    /**
     * Public bit values for the fel_edge attribute, which can be ORed together: for example, 0x01
     * | 0x02 = 3 enables the top and bottom fades.
     */
    public static final int EDGE_TOP = 0x01;
    public static final int EDGE_BOTTOM = 0x02;
    public static final int EDGE_LEFT = 0x04;
    public static final int EDGE_RIGHT = 0x08;

    private static final int DEFAULT_EDGE_SIZE_DP = 50;
    /**
     * Under DST_IN only the alpha channel matters. FADE_IN runs from transparent to opaque along
     * the gradient's direction, and FADE_OUT runs the other way.
     */
    private static final int[] FADE_IN_COLORS = new int[]{0x00000000, 0xff000000};
    private static final int[] FADE_OUT_COLORS = new int[]{0xff000000, 0x00000000};

    private Paint topPaint;
    private Paint bottomPaint;
    private Paint leftPaint;
    private Paint rightPaint;
    private Rect topRect;
    private Rect leftRect;
    private Rect bottomRect;
    private Rect rightRect;
    /**
     * Bitset of FLAG_* values. A set bit means that edge's rect and shader must be recomputed
     * before the next fading draw.
     */
    private int dirtyFlags;
    private boolean leftEdge;
    private boolean topEdge;
    private boolean rightEdge;
    private boolean bottomEdge;
    private int leftSize;
    private int topSize;
    private int rightSize;
    private int bottomSize;

    public FadingEdgeLayout(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * The strip lies at the bottom of the content area, clamped to the content height. For
     * example, with height 300, top padding 10, bottom padding 20 and bottomSize 50: offset is
     * 270, length is 50, top is 270 - 50 + 10 = 230 and bottom is 280, which is height minus
     * bottom padding. The gradient is opaque at the strip's top and transparent at its bottom.
     */
    private void updateBottomGradient() {
        int offset = getHeight() - getPaddingTop() - getPaddingBottom();
        int length = Math.min(bottomSize, offset);
        int left = getPaddingLeft();
        int top = offset - length + getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = top + length;

        bottomRect.set(left, top, right, bottom);

        Shader shader = new LinearGradient(left, top, left, bottom,
                FADE_OUT_COLORS, null, Shader.TileMode.CLAMP);
        bottomPaint.setShader(shader);
    }

    /**
     * Converts the 50 dp default to pixels for the current display. Without attrs, every size gets
     * that default, but no edge is enabled and dirtyFlags stays 0, so nothing fades until
     * setFadingEdges is called.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        int defaultFadingEdgeSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_EDGE_SIZE_DP,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R2.styleable.FadingEdgeLayout, defStyle, 0);

            // A missing fel_edge value reads as 0, which enables no edge.
            int edge = a.getInt(R2.styleable.FadingEdgeLayout_fel_edge, 0);
            topEdge = (edge & EDGE_TOP) == EDGE_TOP;
            bottomEdge = (edge & EDGE_BOTTOM) == EDGE_BOTTOM;
            leftEdge = (edge & EDGE_LEFT) == EDGE_LEFT;
            rightEdge = (edge & EDGE_RIGHT) == EDGE_RIGHT;

            topSize = a.getDimensionPixelSize(
                    R2.styleable.FadingEdgeLayout_fel_size_top, defaultFadingEdgeSize);
            bottomSize = a.getDimensionPixelSize(
                    R2.styleable.FadingEdgeLayout_fel_size_bottom, defaultFadingEdgeSize);
            leftSize = a.getDimensionPixelSize(
                    R2.styleable.FadingEdgeLayout_fel_size_left, defaultFadingEdgeSize);
            rightSize = a.getDimensionPixelSize(
                    R2.styleable.FadingEdgeLayout_fel_size_right, defaultFadingEdgeSize);

            // Only edges that are both enabled and have a positive size are marked for their first
            // gradient build.
            if (topEdge && topSize > 0)
                dirtyFlags |= FLAG_TOP;
            if (leftEdge && leftSize > 0)
                dirtyFlags |= FLAG_LEFT;
            if (bottomEdge && bottomSize > 0)
                dirtyFlags |= FLAG_BOTTOM;
            if (rightEdge && rightSize > 0)
                dirtyFlags |= FLAG_RIGHT;

            a.recycle();
        } else {
            topSize = bottomSize = leftSize = rightSize = defaultFadingEdgeSize;
        }

        // DST_IN keeps the already drawn children only where the gradient is opaque
        PorterDuffXfermode xfermode = new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN);

        // Each edge needs its own Paint because each holds a different shader. All four share one
        // xfermode instance.
        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setXfermode(xfermode);
        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setXfermode(xfermode);
        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setXfermode(xfermode);
        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setXfermode(xfermode);

        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
    }

    /**
     * The strip starts at the left padding, spans min(leftSize, content width) horizontally and
     * the full content height vertically. Its gradient is transparent at the outer edge and opaque
     * at the inner one.
     */
    private void updateLeftGradient() {
        int offset = getWidth() - getPaddingLeft() - getPaddingRight();
        int length = Math.min(leftSize, offset);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + length;
        int bottom = getHeight() - getPaddingBottom();

        leftRect.set(left, top, right, bottom);

        Shader shader = new LinearGradient(left, top, right, top,
                FADE_IN_COLORS, null, Shader.TileMode.CLAMP);
        leftPaint.setShader(shader);
    }

    /**
     * Left is computed as paddingLeft + offset - length, so the strip ends at width minus
     * paddingRight. For example, with width 400, no padding and rightSize 60, the strip spans 340
     * to 400.
     */
    private void updateRightGradient() {
        int offset = getWidth() - getPaddingLeft() - getPaddingRight();
        int length = Math.min(rightSize, offset);
        int left = getPaddingLeft() + offset - length;
        int top = getPaddingTop();
        int right = left + length;
        int bottom = getHeight() - getPaddingBottom();

        rightRect.set(left, top, right, bottom);

        Shader shader = new LinearGradient(left, top, right, top,
                FADE_OUT_COLORS, null, Shader.TileMode.CLAMP);
        rightPaint.setShader(shader);
    }

    /**
     * The strip runs from the top padding down by min(topSize, content height). Its gradient is
     * transparent at the top and opaque at the strip's bottom.
     */
    private void updateTopGradient() {
        int offset = getHeight() - getPaddingTop() - getPaddingBottom();
        int length = Math.min(topSize, offset);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = top + length;

        topRect.set(left, top, right, bottom);

        Shader shader = new LinearGradient(left, top, left, bottom,
                FADE_IN_COLORS, null, Shader.TileMode.CLAMP);
        topPaint.setShader(shader);
    }

    /**
     * Set fading edges sizes.
     *
     * @param topSize   top fading edge size, 0 to disable top fading edge
     * @param leftSize  left fading edge size, 0 to disable left fading edge
     * @param bottomSize    bottom fading edge size, 0 to disable bottom fading edge
     * @param rightSize right fading edge size, 0 to disable right fading edge
     */
    public void setFadingEdgeSizes(int topSize, int leftSize,
                                   int bottomSize, int rightSize) {
        // A size is marked dirty only when it actually changes, so repeating the same values costs
        // nothing.
        if (this.topSize != topSize) {
            this.topSize = topSize;
            dirtyFlags |= FLAG_TOP;
        }

        if (this.leftSize != leftSize) {
            this.leftSize = leftSize;
            dirtyFlags |= FLAG_LEFT;
        }

        if (this.bottomSize != bottomSize) {
            this.bottomSize = bottomSize;
            dirtyFlags |= FLAG_BOTTOM;
        }

        if (this.rightSize != rightSize) {
            this.rightSize = rightSize;
            dirtyFlags |= FLAG_RIGHT;
        }

        // The check also counts bits still pending from earlier changes, so it can invalidate even
        // when none of these four sizes changed.
        if (dirtyFlags != 0)
            invalidate();
    }

    /**
     * Enables or disables each edge. A changed edge is marked dirty, but drawing still requires
     * both the flag and a positive size.
     */
    public void setFadingEdges(boolean top, boolean left, boolean bottom,
                               boolean right) {
        if (this.topEdge != top) {
            this.topEdge = top;
            dirtyFlags |= FLAG_TOP;
        }

        if (this.leftEdge != left) {
            this.leftEdge = left;
            dirtyFlags |= FLAG_LEFT;
        }

        if (this.bottomEdge != bottom) {
            this.bottomEdge = bottom;
            dirtyFlags |= FLAG_BOTTOM;
        }

        if (this.rightEdge != right) {
            this.rightEdge = right;
            dirtyFlags |= FLAG_RIGHT;
        }

        if (dirtyFlags != 0)
            invalidate();
    }

    /**
     * A view that is GONE, has zero width or height, or has no enabled edge skips all the layer
     * work and draws its children directly. Otherwise stale strips are rebuilt first, because a
     * strip's geometry depends on the current size and padding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        boolean fadingEdge = topEdge || bottomEdge || leftEdge || rightEdge;

        if (getVisibility() != GONE && width != 0 && height != 0 && fadingEdge) {
            if ((dirtyFlags & FLAG_TOP) == FLAG_TOP) {
                // The bit is cleared before rebuilding, so each strip is recomputed at most once
                // until something marks it dirty again.
                dirtyFlags &= ~FLAG_TOP;
                updateTopGradient();
            }

            if ((dirtyFlags & FLAG_LEFT) == FLAG_LEFT) {
                dirtyFlags &= ~FLAG_LEFT;
                updateLeftGradient();
            }

            if ((dirtyFlags & FLAG_BOTTOM) == FLAG_BOTTOM) {
                dirtyFlags &= ~FLAG_BOTTOM;
                updateBottomGradient();
            }

            if ((dirtyFlags & FLAG_RIGHT) == FLAG_RIGHT) {
                dirtyFlags &= ~FLAG_RIGHT;
                updateRightGradient();
            }

            // The offscreen layer confines the DST_IN masks to this view's children. Without it,
            // the masks would also erase whatever was already drawn on the canvas beneath.
            int checkPoint = canvas
                    .saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            // Each mask is drawn after the children because DST_IN acts on pixels that are already
            // in the layer.
            if (topEdge && topSize > 0)
                canvas.drawRect(topRect, topPaint);

            if (bottomEdge && bottomSize > 0)
                canvas.drawRect(bottomRect, bottomPaint);

            if (leftEdge && leftSize > 0)
                canvas.drawRect(leftRect, leftPaint);

            if (rightEdge && rightSize > 0)
                canvas.drawRect(rightRect, rightPaint);

            // Composites the faded layer back onto the canvas.
            canvas.restoreToCount(checkPoint);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * A change in either dimension marks all four strips, because each strip spans the view's
     * width or height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            dirtyFlags |= FLAG_LEFT | FLAG_RIGHT | FLAG_TOP | FLAG_BOTTOM;
        }
        if (h != oldh) {
            dirtyFlags |= FLAG_TOP | FLAG_BOTTOM | FLAG_LEFT | FLAG_RIGHT;
        }
    }

    /**
     * The current padding is read before super applies the new values; afterwards the comparison
     * would always find them equal. Only the edge on a changed side is flagged.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (getPaddingLeft() != left)
            dirtyFlags |= FLAG_LEFT;
        if (getPaddingTop() != top)
            dirtyFlags |= FLAG_TOP;
        if (getPaddingRight() != right)
            dirtyFlags |= FLAG_RIGHT;
        if (getPaddingBottom() != bottom)
            dirtyFlags |= FLAG_BOTTOM;
        super.setPadding(left, top, right, bottom);
    }
}

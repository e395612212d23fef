/*
 * Hosts one content child and draws a pointer arrow on one of its sides. onMeasure adds the arrow
 * height to the width (for left or right arrows) or to the height (for top or bottom arrows)
 * around the child's size. onLayout moves the child past that band when the arrow is on the top or
 * left. dispatchDraw paints the arrow over the children at the tip from obtainArrowTopPoint,
 * shifted along the side by adjustArrowTopPointWithOffset. Background and stroke colors tint both
 * the arrow and the child's TipsLayoutDrawable, and ACTION_OUTSIDE touches are reported through
 * OutSideTouchCallBack.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;

public class VTipsLayout extends ViewGroup {
    private static final String TAG = "VTipsLayout";

    ///////箭头//////
    private int mArrowWidth;
    private int mArrowHeight;
    /**
     * Distance in pixels from the content's left or right edge to the arrow tip. It is used only
     * by the corner gravities such as TOP|LEFT, and init sets it to 28dp or 15dp.
     */
    private int mArrowOffset;
    /**
     * Extra shift of the tip along its side, set by setArrowOffset. It moves the tip along y for
     * LEFT and RIGHT and along x for the top and bottom gravities.
     */
    private float mArrowTopOffset = 0;
    private int mGravity;
    private Drawable mArrowDrawable;
    /**
     * Stays 0 until setStrokeColor runs. It tints the arrow outline pass and is passed to the
     * content drawable as the stroke color.
     */
    private int mStrokeColor;
    private int mBackgroundColor;
    private TipsLayoutDrawable mContentBackground = null;
    private OutSideTouchCallBack mOutSideTouchCallBack;
    private View mTipsContent=null;
    /**
     * Static, so every instance's init overwrites it with 1.3dp in that instance's pixels. It is
     * how far the third arrow pass is shifted toward the content.
     */
    private static int DEF_ARROW_STROKE_WIDTH;
    /**
     * Set only through setRadius. Besides rounding the content background, it feeds the
     * canvas-height check in drawArrow.
     */
    private float radius;
        public VTipsLayout(Context context) {
            super(context);
            init();
        }

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
            int defBgResId = R.color.torviria_vtipspopupwindow_background_color_rom13_5;
            if(!VRomVersionUtils.isDomesticStyle(mContext)){
                defBgResId = R.color.torviria_vtipspopupwindow_background_color_vos6_0;
            }

            // The background drawable below is built from this color, and the same color fills the
            // arrow.
            mBackgroundColor = getContext().getResources().getColor(defBgResId);
            // mStrokeColor is still 0 here, so the drawable starts with that stroke until
            // setStrokeColor is called.
            mContentBackground = new TipsLayoutDrawable(mBackgroundColor, mStrokeColor);
            mContentBackground.setDefStrokeWidth(VBaseTipsPopupWindow.dp2Px(getContext(),1));
            DEF_ARROW_STROKE_WIDTH=VBaseTipsPopupWindow.dp2Px(getContext(),1.3f);
            mGravity = Gravity.TOP;

            int defArrowWidthResId = R.dimen.torviria_vtipspopupwindow_arrow_width_vos6_0;
            int defArrowHeightResId = R.dimen.torviria_vtipspopupwindow_arrow_height_vos6_0;
            // Overseas devices whose merged ROM version is below 6.0 take the fos14 arrow sizes;
            // all others use the vos6_0 sizes.
            if (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(getContext()) < 6.0f) {
                defArrowWidthResId = R.dimen.torviria_vtipspopupwindow_arrow_width_fos14;
                defArrowHeightResId= R.dimen.torviria_vtipspopupwindow_arrow_height_fos14;
            }
            // The cast truncates fractional pixel sizes, so the arrow width and height are whole
            // pixels.
            mArrowWidth = (int) getContext().getResources().getDimension(defArrowWidthResId);
            mArrowHeight = (int) getContext().getResources().getDimension(defArrowHeightResId);
            mArrowOffset = VBaseTipsPopupWindow.dp2Px(mContext, isDomesticStyle() ? 28 : 15);

            // The top arrow is loaded to match the TOP gravity set above, so a layout that never
            // calls setArrowGravity still draws a consistent arrow.
            mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_top_rom14_0);

            TorviRiaDebugUtils.setTorviRiaDebugUtils(this,"6.0.0.6");
    }

    public interface OutSideTouchCallBack {
        public void onTouchCallBack();
    }

    /**
     * 判断是否是国内样式
     *
     * @return true表示国内
     */
    private boolean isDomesticStyle() {
        return !VReflectionUtils.isOverSeas() || VRomVersionUtils.isGreaterThanVos5_0(mContext);
    }

    private boolean isOverseas() {
        return false;
    }

    /**
     * Mutates the point passed in and returns that same object. For example, with TOP gravity, a
     * tip x of 100 and an offset of 12, the tip moves to x 112. Gravity values not listed here
     * leave the point unchanged.
     */
    protected PointF adjustArrowTopPointWithOffset(PointF point) {
            switch (mGravity) {
                case Gravity.LEFT:
                case Gravity.RIGHT:
                    point.y += mArrowTopOffset;
                    break;

                case Gravity.TOP:
                case Gravity.LEFT | Gravity.TOP:
                case Gravity.RIGHT | Gravity.TOP:
                case Gravity.BOTTOM:
                case Gravity.LEFT | Gravity.BOTTOM:
                case Gravity.RIGHT | Gravity.BOTTOM:
                    point.x += mArrowTopOffset;
                    break;
            }

        return point;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the arrow is painted on top of the content's edge where the
        // two meet.
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawArrow(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The callback fires for outside touches, and the event still continues to the normal
        // ViewGroup dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if(mOutSideTouchCallBack!=null) {
                mOutSideTouchCallBack.onTouchCallBack();
            }
        }

        return super.dispatchTouchEvent(ev);
    }
    /**
     * Written by drawArrow on each draw: 2 when the canvas is too short for both rounded corners
     * plus the arrow, otherwise 0.
     */
    private int heightKeep = 0;
    protected void drawArrow(Canvas canvas) {
        VLogUtils.d(TAG,"drawArrow mGravity:"+mGravity + " mArrowWidth: "+mArrowWidth+" mArrowHeight:"+mArrowHeight + " mArrowTopOffset:"+mArrowTopOffset);

        View contentView = getChildAt(0);
        if (contentView == null) {
            return;
        }

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // For example, with a radius of 8 and an arrow height of 10, a canvas shorter than 26
        // pixels sets heightKeep to 2.
        if (canvas.getHeight() < (radius * 2 + mArrowHeight)) {
            heightKeep = 2;
        } else {
            heightKeep = 0;
        }
        // Recomputed on every draw, so changes to gravity, offset or the child's measured size
        // appear on the next frame.
        PointF arrowTopPoint = getArrowTopPoint();
            // Each branch draws the arrow three times. The first pass fills it with the background
            // color, and the second draws it at the same bounds with the stroke tint. The third
            // pass is background-tinted and shifted by DEF_ARROW_STROKE_WIDTH toward the content,
            // which covers the outline where the arrow joins the body. Gravities not listed draw
            // no arrow.
            switch (mGravity) {
                case Gravity.LEFT:
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    // The bounds span x 0..mArrowHeight, the band that onLayout leaves to the left
                    // of the content, centered on the tip y. For example, a tip y of 40 and a
                    // width of 20 give y 30..50.
                    mArrowDrawable.setBounds(0, (int) (arrowTopPoint.y - mArrowWidth / 2f), mArrowHeight, (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds(0, (int) (arrowTopPoint.y - mArrowWidth / 2f), mArrowHeight, (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    //移除线
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds(DEF_ARROW_STROKE_WIDTH, (int) (arrowTopPoint.y - mArrowWidth / 2f), mArrowHeight + DEF_ARROW_STROKE_WIDTH, (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    break;
                case Gravity.RIGHT:
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    // The arrow ends at the tip x, which obtainArrowTopPoint puts at this view's
                    // full measured width.
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowHeight), (int) (arrowTopPoint.y - mArrowWidth / 2f), (int) (arrowTopPoint.x), (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int)(arrowTopPoint.x - mArrowHeight), (int) (arrowTopPoint.y - mArrowWidth / 2f), (int) (arrowTopPoint.x), (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    //移除线
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x - mArrowHeight-DEF_ARROW_STROKE_WIDTH), (int) (arrowTopPoint.y - mArrowWidth / 2f), (int) (arrowTopPoint.x-DEF_ARROW_STROKE_WIDTH), (int) (arrowTopPoint.y + mArrowWidth / 2f));
                    mArrowDrawable.draw(canvas);
                    break;

                case Gravity.TOP:
                case Gravity.TOP | Gravity.LEFT:
                case Gravity.TOP | Gravity.RIGHT:
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    // Spans y 0..mArrowHeight, the band reserved above the content, centered
                    // horizontally on the tip x.
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth / 2f), 0, (int) (arrowTopPoint.x + mArrowWidth / 2f), mArrowHeight);
                    mArrowDrawable.draw(canvas);
                    mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth / 2f), 0, (int) (arrowTopPoint.x + mArrowWidth / 2f), mArrowHeight);
                    mArrowDrawable.draw(canvas);
                    //移除多余的线
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth / 2f), DEF_ARROW_STROKE_WIDTH, (int) (arrowTopPoint.x + mArrowWidth / 2f), mArrowHeight+DEF_ARROW_STROKE_WIDTH);
                    mArrowDrawable.draw(canvas);
                    break;

                case Gravity.BOTTOM:
                case Gravity.BOTTOM|Gravity.LEFT:
                case Gravity.BOTTOM|Gravity.RIGHT:
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    // The arrow ends at the tip y, which is this view's full measured height, so
                    // it occupies the band below the content.
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth/2f), (int) (arrowTopPoint.y - mArrowHeight), (int) (arrowTopPoint.x + mArrowWidth/2f), (int) (arrowTopPoint.y));
                    mArrowDrawable.draw(canvas);
                    mArrowDrawable.setColorFilter(mStrokeColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth/2f), (int) (arrowTopPoint.y - mArrowHeight), (int) (arrowTopPoint.x + mArrowWidth/2f), (int) (arrowTopPoint.y));
                    mArrowDrawable.draw(canvas);
                    //移除多余的线
                    mArrowDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN);
                    mArrowDrawable.setBounds((int) (arrowTopPoint.x-mArrowWidth/2f), (int) (arrowTopPoint.y - mArrowHeight-DEF_ARROW_STROKE_WIDTH), (int) (arrowTopPoint.x + mArrowWidth/2f), (int) (arrowTopPoint.y-DEF_ARROW_STROKE_WIDTH));
                    mArrowDrawable.draw(canvas);
                    break;
            }
        VLogUtils.i("myDraw", "drawArrow is run! ");
    }

    public int getArrowGravity() {
        return mGravity;
    }

    public int getArrowHeight() {
        return mArrowHeight;
    }

    /**
     * Builds a fresh point each call, so callers may modify it.
     */
    public PointF getArrowTopPoint() {
        return adjustArrowTopPointWithOffset(obtainArrowTopPoint());
    }

    public int getArrowWidth() {
        return mArrowWidth;
    }

    /**
     * Re-measures the child with EXACTLY specs at its current measured size and reports that size.
     * It returns null when there is no child.
     */
    public Size getContentSize() {
        mTipsContent = getChildAt(0);
        if(mTipsContent != null) {
            mTipsContent.measure(MeasureSpec.makeMeasureSpec(mTipsContent.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mTipsContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
            return new Size(mTipsContent.getMeasuredWidth(), mTipsContent.getMeasuredHeight());
        }else {
            return null;
        }
    }

    protected PointF obtainArrowTopPoint() {
        PointF pointF = new PointF(0, 0);
        View contentView = getChildAt(0);
        if (contentView == null) {
            // With no child, the (0,0) point is returned here but is still shifted by
            // mArrowTopOffset in getArrowTopPoint.
            return pointF;
        }

        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
            // The tip lies on the outer edge that faces the arrow. For example, with TOP|RIGHT, a
            // content width of 200 and an mArrowOffset of 42, the tip x is 158. Side positions use
            // only the child's size, not the padding, while RIGHT and the bottom gravities use
            // this view's measured size. Unlisted gravities keep (0,0).
            switch (mGravity) {
                case Gravity.LEFT:
                    pointF.x = 0;
                    pointF.y = contentHeight / 2f;
                    break;

                case Gravity.RIGHT:
                    pointF.x = getMeasuredWidth();
                    pointF.y = contentHeight / 2f;
                    break;

                case Gravity.TOP:
                    pointF.x = contentWidth / 2f;
                    pointF.y = 0;
                    break;

                case Gravity.TOP | Gravity.LEFT:
                    pointF.x = mArrowOffset;
                    pointF.y = 0;
                    break;

                case Gravity.TOP | Gravity.RIGHT:
                    pointF.x = contentWidth - mArrowOffset;
                    pointF.y = 0;
                    break;

                case Gravity.BOTTOM:
                    pointF.x = contentWidth / 2f;
                    pointF.y = getMeasuredHeight();
                    break;

                case Gravity.BOTTOM | Gravity.LEFT:
                    pointF.x = mArrowOffset;
                    pointF.y = getMeasuredHeight();
                    break;

                case Gravity.BOTTOM | Gravity.RIGHT:
                    pointF.x = contentWidth - mArrowOffset;
                    pointF.y = getMeasuredHeight();
                    break;
            }
        return pointF;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View contentView = getChildAt(0);
            if (contentView == null) {
                return;
            }

            VLogUtils.d(TAG, "onLayout mGravity:" + mGravity);

            // The child starts at the padding origin. Bottom and right arrows keep it there,
            // because their band is added after the content.
            int contentLeft = getPaddingLeft();
            int contentTop = getPaddingTop();
            int contentRight = contentLeft + contentView.getMeasuredWidth();
            int contentBottom = contentTop + contentView.getMeasuredHeight();
            switch (mGravity) {
                case Gravity.TOP:
                case Gravity.TOP | Gravity.LEFT:
                case Gravity.TOP | Gravity.RIGHT:
                    // A top arrow pushes the content down by the arrow height, matching the
                    // 0..mArrowHeight band drawArrow paints into.
                    contentTop += mArrowHeight;
                    contentBottom = contentTop + contentView.getMeasuredHeight();
                    break;

        case Gravity.LEFT:
                    contentLeft += mArrowHeight;
                    contentRight = contentLeft + contentView.getMeasuredWidth();
                    break;
            }
            contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View contentView = getChildAt(0);
            if (contentView == null) {
                // With no child, the layout collapses to 0x0, and layout and drawing then return
                // early.
                setMeasuredDimension(0, 0);
                return;
            }

            int totalWidth = getPaddingLeft() + getPaddingRight();
            int totalHeight = getPaddingTop() + getPaddingBottom();

            // The arrow band is added to the axis across the arrow's side. Unlisted gravities
            // reserve no band.
            switch (mGravity) {
                case Gravity.LEFT:
                case Gravity.RIGHT:
                    totalWidth += mArrowHeight;
                    break;

                case Gravity.TOP:
                case Gravity.TOP | Gravity.LEFT:
                case Gravity.TOP | Gravity.RIGHT:
                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.LEFT:
                case Gravity.BOTTOM | Gravity.RIGHT:
                    totalHeight += mArrowHeight;
                    break;
            }

            // The content is measured in the room left beside the padding and the arrow.
            contentView.measure(getChildMeasureSpec(widthMeasureSpec, totalWidth, contentView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, totalHeight, contentView.getLayoutParams().height));

            int measuredWidth = contentView.getMeasuredWidth();
            int measuredHeight = contentView.getMeasuredHeight();
            // Carries the child's measured state, such as too-small flags, into this view's
            // resolved size.
            int measuredState = combineMeasuredStates(0, contentView.getMeasuredState());

            totalWidth += measuredWidth;
            totalHeight += measuredHeight;

            // For example, with TOP gravity, no padding, an arrow height of 10 and a child 60
            // pixels tall, the wanted height is 70, clamped by the parent spec.
            setMeasuredDimension(resolveSizeAndState(totalWidth, widthMeasureSpec, measuredState),
                    resolveSizeAndState(totalHeight, heightMeasureSpec, measuredState));
    }

    /**
     * Stores the gravity and loads the matching arrow drawable. An unlisted value keeps the
     * previous drawable, and measure, layout and draw then treat it as having no arrow.
     */
    public void setArrowGravity(int gravity) {
            mGravity = gravity;
        switch (mGravity) {
            case Gravity.LEFT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_left_rom14_0);
                break;

            case Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_right_rom14_0);
                break;

            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_top_rom14_0);
                break;

            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                mArrowDrawable = getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_arrow_bottom_rom14_0);
                break;
        }

            requestLayout();
    }

    /**
     * Changes both the band reserved in onMeasure and the arrow bounds in drawArrow.
     */
    public void setArrowHeight(int height) {
        mArrowHeight = height;
        requestLayout();
    }

    /**
     * Sets the along-side shift mArrowTopOffset, not the corner distance mArrowOffset.
     */
    public void setArrowOffset(float offset) {
        mArrowTopOffset = offset;
        requestLayout();
    }

    public void setArrowWidth(int width) {
       mArrowWidth = width;
        requestLayout();
    }


    /**
     * Does not call the View implementation, so this view's own background is left alone. The
     * color goes to the arrow fill and, through setContentBackground, to the child's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        setContentBackground();
        requestLayout();
    }

    /**
     * Does nothing until a child exists. When it runs, it installs the shared mContentBackground
     * instance on the first child with the current background and stroke colors.
     */
    public void setContentBackground() {
        mTipsContent =  getChildAt(0);
        VLogUtils.d(TAG,"VTipsLayout mTipsContent: " + mTipsContent);
        if(mTipsContent != null && mContentBackground != null){
            mContentBackground.setBackgroundColor(mBackgroundColor,mStrokeColor);
            VReflectionUtils.setNightMode(mTipsContent,0);
            mTipsContent.setBackground(mContentBackground);
        }
    }

    public void setOutSideTouchCallBack(OutSideTouchCallBack outSideTouchCallBack){
        mOutSideTouchCallBack = outSideTouchCallBack;
    }

    /**
     * Also feeds the canvas-height threshold in drawArrow.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        mContentBackground.setRadius(radius);
    }

    /**
     * Recolors the child's background stroke now and the arrow outline on the next draw.
     */
    public void setStrokeColor(int color){
        mStrokeColor = color;
        setContentBackground();
        requestLayout();
    }
}

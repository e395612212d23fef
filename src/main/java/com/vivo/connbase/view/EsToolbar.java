package com.vivo.connbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.handoff.core.blur.ScrollBlurHelper;
import com.vivo.handoff.core.toolbar.TitleCallback;

/**
 * The title bar of this app's own screens: the kit's toolbar with a divider line under it, height
 * callbacks for the content below, a hover switch, and the scroll blur of the content under it.
 */
public class EsToolbar extends VToolbar {
    private final Paint dividerPaint = new Paint();
    private boolean dividerVisible;
    private boolean hoverEffectEnable;

    public EsToolbar(Context context) {
        this(context, null);
    }

    public EsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        setWillNotDraw(false);
    }

    /** The screens' title bar style: a back arrow. */
    public void initToolbarStyle() {
        setNavigationIcon(ICON_BACK);
    }

    /** With the effect off, hovering a mouse or stylus over the bar highlights nothing. */
    public void setHoverEffectEnable(boolean enable) {
        hoverEffectEnable = enable;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return hoverEffectEnable && super.dispatchHoverEvent(event);
    }

    public void setTitleDividerVisibility(boolean visible) {
        if (dividerVisible != visible) {
            dividerVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerVisible) {
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }

    /**
     * Calls back with the bar's height and the bottom edge it shows at (what the content below
     * must clear) each time its height changes, and at once when callNow and it is laid out.
     */
    public void addTitleCallBack(final TitleCallback callback, boolean callNow) {
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop || bottom != oldBottom) {
                    callback.callbackVToolbarHeightChange(bottom - top, bottom);
                }
            }
        });
        if (callNow && isLaidOut()) {
            callback.callbackVToolbarHeightChange(getHeight(), getBottom());
        }
    }

    public void updateScrollBlur(View scrollView, EsToolbar toolbar, View bottomBar, float percent,
                                 ScrollBlurHelper helper) {
        helper.update(scrollView, toolbar, bottomBar, percent);
    }
}

/*
 * A blur-capable LinearLayout that reports its effective height to a single listener and hands
 * grid and responsive layout work to a VGridDelegate. The height is reported after every size
 * change and every visibility change. GONE reports 0, because the view then takes no layout space.
 */
package com.vivo.handoff.setting.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.widget.responsive.IGridContainer;
import com.torviria.widget.responsive.IGridContainerImpl;
import com.torviria.widget.responsive.VGridDelegate;

public class ViewHeightLinearLayout extends VBlurLinearLayout implements IGridContainerImpl {

    private VGridDelegate gridDelegate;
    private HeightChangedListener heightListener;

    public interface HeightChangedListener {
        void onHeightChanged(int height);
    }

    public ViewHeightLinearLayout(Context context) {
        this(context, null);
    }

    public ViewHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate is created after super so that it receives this fully constructed view;
        // configuration changes are forwarded to it.
        gridDelegate = new VGridDelegate(this, context, attrs, defStyleAttr, 0);
    }

    private void notifyHeightChanged(int height) {
        if (heightListener != null) {
            heightListener.onHeightChanged(height);
        }
    }

    @Override
    public IGridContainer getGridContainer() {
        return gridDelegate;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gridDelegate.afterConfigurationChanged(newConfig);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyHeightChanged(h);
    }

    /**
     * This is called for changes on this view or any ancestor, using changedView's visibility.
     * INVISIBLE keeps its layout space, so the current height is reported.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE) {
            notifyHeightChanged(0);
        } else {
            notifyHeightChanged(getHeight());
        }
    }

    /**
     * Keeps only one listener and replaces any earlier one; null stops notifications. Nothing is
     * reported on registration, so the listener first hears of the height at the next change.
     */
    public void setOnHeightChangedListener(HeightChangedListener heightListener) {
        this.heightListener = heightListener;
    }
}

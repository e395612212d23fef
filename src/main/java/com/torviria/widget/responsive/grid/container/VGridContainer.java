/*
 * A FrameLayout that owns its own VGridDelegate rather than going through GridManager. The
 * delegate is built from the XML attributes in the constructor and is passed every configuration
 * change the view receives.
 */
package com.torviria.widget.responsive.grid.container;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torviria.widget.responsive.IGridContainer;
import com.torviria.widget.responsive.IGridContainerImpl;
import com.torviria.widget.responsive.VGridDelegate;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

public class VGridContainer extends FrameLayout implements IGridContainerImpl {
    private VGridDelegate mVGridDelegate;
    public VGridContainer(Context context) {
        this(context, null);
    }

    public VGridContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VGridContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Built after super, from the same attributes and style defaults the view was inflated
        // with.
        mVGridDelegate = new VGridDelegate(this, context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Each call returns a new listener bound to this container.
        return new ViewBreakPointChangeListener(this);
    }

    @Override
    public IGridContainer getGridContainer() {
        return mVGridDelegate;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delegate is notified after the FrameLayout has handled the change itself.
        mVGridDelegate.afterConfigurationChanged(newConfig);
    }
}

/*
 * Base class for pieces drawn by a VListItemSelectorDrawable: every drawing and lifecycle hook is
 * empty here for subclasses to override, with shared fields for enter timing and exit completion.
 * setup and bounds changes both go through onTargetSelectorChanged.
 */
package com.torviria.widget.vclickdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class VSelectorComponent {
    private static final String TAG = "VivoSelectorComponent";
    protected long mEnterStartedAtMillis;
    protected boolean mHasFinishedExit;
    protected VListItemSelectorDrawable mOwner;

    public VSelectorComponent(VListItemSelectorDrawable drawable) {
        mOwner = drawable;
    }
    
    public void draw(Canvas canvas, Paint paint) {

    }

    public void drawRoundRect(Canvas canvas, Paint paint, int radius, boolean hasTopLeft, boolean hasTopRight, boolean hasBottomRight, boolean hasBottomLeft) {
        
    }

    public void drawRoundRect(int left, int right, Canvas canvas, Paint paint) {
        
    }

    public void end() {
        
    }

    public void enter() {
        
    }

    public void exit() {
        
    }

    public boolean hasFinishedExit() {
        return mHasFinishedExit;
    }

    protected final void invalidateSelf() {
        // Asks the owning drawable to redraw, always passing false.
        mOwner.invalidateSelf(false);
    }

    public void onBoundsChange() {
        onTargetSelectorChanged();
    }

    protected void onTargetSelectorChanged() {
        
    }

    public final void setup() {
        onTargetSelectorChanged();
    }
}

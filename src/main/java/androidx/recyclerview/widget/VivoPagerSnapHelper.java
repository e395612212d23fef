package androidx.recyclerview.widget;

/** A PagerSnapHelper that remembers the velocity of the fling it snaps (IVivoHelper). */
public class VivoPagerSnapHelper extends PagerSnapHelper implements IVivoHelper {
    private float mVelocity;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        mVelocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    @Override
    public float getVPInterpolatorVel() {
        return mVelocity;
    }
}

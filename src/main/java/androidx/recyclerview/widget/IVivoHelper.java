package androidx.recyclerview.widget;

/** A pager snap helper that tells the velocity its snap animation moves at. */
public interface IVivoHelper {
    float getVPInterpolatorVel();
}

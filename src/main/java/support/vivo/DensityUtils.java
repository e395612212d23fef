/*
 * Converts dp and sp to pixels with TypedValue.applyDimension at the context's display metrics; dp
 * results are rounded to whole pixels, and dip2px makes the same call.
 */
package support.vivo;

import android.content.Context;
import android.util.TypedValue;

/** dp and sp to px at the context's display density. */
public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Not rounded, and scaled by the user's font size setting as well as by density.
     */
    public static float spToPx(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}

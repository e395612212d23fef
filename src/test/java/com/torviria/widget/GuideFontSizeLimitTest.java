package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.torviria.widget.guide.utils.VFontSizeLimitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide views' cap on the system font size (limit level 5, scale 1.25). */
@RunWith(RobolectricTestRunner.class)
public class GuideFontSizeLimitTest {

    @Test
    public void theLargestFontScaleIsCappedOnceHoweverOftenTheCapIsApplied() {
        RuntimeEnvironment.setFontScale(2.0f);
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);

        assertTrue(VFontSizeLimitUtils.resetFontsizeIfneeded(context, text, 5));
        assertTrue(VFontSizeLimitUtils.resetFontsizeIfneeded(context, text, 5));

        // 100 px at scale 2.0 is 50 px unscaled, 62.5 px at the limit's scale 1.25.
        assertEquals(62.5f, text.getTextSize(), 0.01f);
    }
}

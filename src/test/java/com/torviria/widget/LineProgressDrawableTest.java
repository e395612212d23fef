package com.torviria.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.torviria.widget.components.progress.VLineIndeterminateDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The indeterminate line: a segment that runs along the bar, cycle after cycle (about 1.2 s each). */
@RunWith(RobolectricTestRunner.class)
public class LineProgressDrawableTest {
    private VLineIndeterminateDrawable drawable;

    @Before
    public void setUp() {
        // Frames come as the clock moves, so the endless animation lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        drawable = new VLineIndeterminateDrawable(RuntimeEnvironment.getApplication());
        drawable.setBounds(0, 0, 1000, 20);
        drawable.startAnimator();
        runFor(600);
        drawable.stopAnimation();
    }

    /** Moves the clock on frame by frame (16 ms), as a display would. */
    private static void runFor(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Width of the segment drawn now (the last round rect; the first is the track). */
    private float segmentWidth() {
        RectF[] last = new RectF[1];
        drawable.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                last[0] = new RectF(rect);
            }
        });
        return last[0] == null ? 0 : Math.abs(last[0].width());
    }

    /** Whether the segment shows at some moment of the next second. */
    private boolean segmentShowsWithinASecond() {
        boolean shows = false;
        for (int i = 0; i < 10; i++) {
            runFor(100);
            shows |= segmentWidth() > 0;
        }
        return shows;
    }

    @Test
    public void aRestartAfterAStopMovesTheSegmentInItsFirstCycle() {
        drawable.startAnimator();
        assertTrue(segmentShowsWithinASecond());
    }

    @Test
    public void aResumeAfterAStopKeepsCycling() {
        drawable.startOrResume();
        runFor(3000);
        assertTrue(segmentShowsWithinASecond());
    }
}

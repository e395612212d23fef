/*
 * Builds each widget inside a plain activity's FrameLayout and drives it by hand. idle runs queued
 * main-looper work and advances the clock so animations finish. The tests cover title-bar text,
 * buttons and reset; when the switch's listener fires for clicks, drags and disabled states; and
 * the spring layout's nested-scroll pull, damping, spring-back, pre-scroll take-back and velocity
 * cap. Spring frames advance only when the tree is drawn, so that test draws 120 frames into a
 * bitmap canvas.
 */
package com.vivo.vivowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.handoff.core.scroll.NestedScrollListener;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.vivotitleview.BbkTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The vendor widgets the settings screens use: title bar, switch and spring scroll layout. */
@RunWith(RobolectricTestRunner.class)
public class VendorWidgetsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Moves the clock forward by ms, running what falls due, then runs anything posted by those
     * tasks that is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void titleViewShowsTitleAndButtons() {
        BbkTitleView title = new BbkTitleView(activity);
        // A fixed 1080 px width gives the title a real layout size, so the center view's width can
        // be checked after layout.
        root.addView(title, new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setCenterText("Privacy");
        title.showLeftButton();
        title.setLeftButtonIcon(BbkTitleView.ICON_BACK);
        // The left button adds 1 and the right adds 10, so 11 proves each fired exactly once.
        int[] back = {0};
        title.setLeftButtonClickListener(v -> back[0]++);
        title.addRightButton("Done", 0, v -> back[0] += 10);
        // Runs the pending layout pass; before it the center view's width is still 0.
        idle(0);
        assertEquals("Privacy", title.getCenterView().getText().toString());
        assertTrue(title.getCenterView().getWidth() > 0);
        assertEquals(View.VISIBLE, title.getLeftButton().getVisibility());
        assertEquals("Back", title.getLeftButton().getContentDescription().toString());
        title.getLeftButton().performClick();
        title.getRightButton().performClick();
        assertEquals(11, back[0]);
        // Reset must hide both the left button and the added right button.
        title.resetTitleBar();
        assertEquals(View.GONE, title.getLeftButton().getVisibility());
        assertEquals(View.GONE, title.getRightButton().getVisibility());
    }

    @Test
    public void moveBoolButtonReportsAUserToggleOnceItHasMoved() {
        BbkMoveBoolButton button = new BbkMoveBoolButton(activity);
        root.addView(button);
        // Set before the listener so this initial state is never reported.
        button.setChecked(false);
        List<Boolean> changes = new ArrayList<>();
        button.setOnBBKCheckedChangeListener((b, checked) -> changes.add(checked));
        button.setChecked(true);
        assertTrue(button.isChecked());
        assertTrue("setChecked does not call back", changes.isEmpty());
        button.performClick();
        // A second of clock time lets the toggle's movement finish before its state and callback
        // are read.
        idle(1000);
        assertFalse(button.isChecked());
        // Exactly one callback with false: the earlier setChecked(true) is not reported, the click
        // is.
        assertEquals(List.of(false), changes);
        // While disabled, a click must neither move the switch nor call back.
        button.setEnabled(false);
        button.performClick();
        idle(1000);
        assertFalse("a disabled switch does not move", button.isChecked());
    }

    @Test
    public void moveBoolButtonReportsADragFlipWhoseGestureIsCancelled() {
        BbkMoveBoolButton button = new BbkMoveBoolButton(activity);
        root.addView(button);
        button.setChecked(false);
        idle(0);
        List<Boolean> changes = new ArrayList<>();
        button.setOnBBKCheckedChangeListener((b, checked) -> changes.add(checked));
        // Down at x=10, then moves to 200 and 600 with no up event. The switch is expected to have
        // flipped on during the move alone.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 600, 10, 0));
        assertTrue("the drag flipped the switch on", button.isChecked());
        // A scrolling parent takes the gesture over: the flip stands and is reported once.
        button.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 600, 10, 0));
        idle(1000);
        assertTrue(button.isChecked());
        assertEquals(List.of(true), changes);
    }

    /**
     * Thirty rows of 100 px make 3000 px of content in a 1000 px list, so the list can scroll both
     * ways.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    }

    @Test
    public void nestedScrollLayoutScrollsItsChildAndSpringsBack() {
        NestedScrollLayout layout = new NestedScrollLayout(activity, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows());
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        root.addView(layout, new FrameLayout.LayoutParams(1080, 1000));
        List<Float> moves = new ArrayList<>();
        layout.setNestedListener(new NestedScrollListener() {
            @Override
            public void OnFlingOverScrollStart() {
            }

            @Override
            public void OnFlingOverScrollEnd() {
            }

            @Override
            public void OnTransContent(float distance) {
                moves.add(distance);
            }

            @Override
            public void OnScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }

            @Override
            public void OnUserInterruptScroll() {
            }
        });
        idle(0);

        // Scrolling 500 down then checking upward scrollability proves the list really scrolls.
        // Scrolling back 500 returns it to its top for the pull.
        list.scrollBy(0, 500);
        idle(0);
        assertTrue("the child scrolls", list.canScrollVertically(-1));
        list.scrollBy(0, -500);
        idle(0);

        // The child at its top is pulled further down: the content follows, damped, then springs back.
        assertTrue(layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL));
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        // At the top, -150 px of unconsumed scroll becomes a translation of exactly 150, with no
        // damping on the first pull.
        layout.onNestedScroll(list, 0, 0, 0, -150);
        assertEquals("content follows the pull", 150f, list.getTranslationY(), 0f);
        // The same -150 again adds less than 150, so the total lies between 150 and 300.
        layout.onNestedScroll(list, 0, 0, 0, -150);
        float pulled = list.getTranslationY();
        assertTrue("a further pull is damped", pulled > 150 && pulled < 300);
        // Ending the nested scroll starts the spring back toward 0.
        layout.onStopNestedScroll(list);
        // Frames: each draw lets the layout step its spring (computeScroll).
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1000, android.graphics.Bitmap.Config.ARGB_8888));
        // 120 frames of 16 ms, about 1.9 s, each idled then drawn so computeScroll steps the
        // spring.
        for (int frame = 0; frame < 120; frame++) {
            idle(16);
            root.draw(canvas);
        }
        assertEquals(0f, list.getTranslationY(), 0.5f);
        // The last distance the listener saw must also settle at about 0.
        assertEquals(0f, moves.get(moves.size() - 1), 0.5f);
    }

    @Test
    public void horizontalLayoutKeepsItsOwnPreScrollUnderAnOuterNestedParent() {
        // An outer parent that joins the nested scroll but takes none of it.
        FrameLayout outer = new FrameLayout(activity) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }
        };
        NestedScrollLayout layout = new NestedScrollLayout(activity, null);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setNestedChildEnable(true);
        View child = new View(activity);
        layout.addView(child, new LinearLayout.LayoutParams(1080, 1000));
        outer.addView(layout, new FrameLayout.LayoutParams(1080, 1000));
        root.addView(outer, new FrameLayout.LayoutParams(1080, 1000));
        idle(0);

        // Accepted directly without onStartNestedScroll, as a child would set it up.
        layout.onNestedScrollAccepted(child, child, View.SCROLL_AXIS_HORIZONTAL);
        // 150 px of unconsumed horizontal scroll pulls the child to -150.
        layout.onNestedScroll(child, 0, 0, 150, 0);
        assertEquals("content is pulled left", -150f, child.getTranslationX(), 0f);
        // Scrolling back further than the pull: the layout takes the pull, the child the rest.
        int[] consumed = new int[2];
        // A -200 pre-scroll: the layout uses -150 to undo its pull, leaving the child at 0, and
        // reports only that part as consumed.
        layout.onNestedPreScroll(child, -200, 0, consumed);
        assertEquals(0f, child.getTranslationX(), 0f);
        assertEquals(-150, consumed[0]);
    }

    @Test
    public void springVelocityRangeLimitsTheSpringStartVelocity() {
        NestedScrollLayout layout = new NestedScrollLayout(activity, null);
        layout.addView(new View(activity));
        // Caps spring start velocity to ±1000.
        layout.setSpringVelocityRange(-1000, 1000);
        // Starts a vertical spring with 5000; the current velocity is expected to come back
        // clamped to the range's 1000.
        layout.getOverScroller().springBackY(0, 100, 5000);
        assertEquals(1000f, layout.getOverScroller().getCurrVelocityY(), 0f);
    }
}

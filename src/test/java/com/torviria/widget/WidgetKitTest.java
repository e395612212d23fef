/*
 * Exercises the widget kit's views inside a resumed activity under Robolectric. Each test builds a
 * view, attaches it to a shared root FrameLayout, runs the main looper, and then checks text,
 * layout order, callbacks and state. The show and idle helpers give tests the same order of steps:
 * attach at 1080 px wide, then let pending main-looper work run. Rows feeds the list tests 100
 * fixed-height rows, so counts and pixel offsets follow from simple arithmetic.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.listitem.VListHeading;
import com.torviria.widget.recommend.RecommendItem;
import com.torviria.widget.recommend.VRecommendView;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.responsive.grid.container.GridManager;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.toolbar.VToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The widget kit's views as the settings screens use them, shown in an activity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetKitTest {
    /**
     * Rebuilt before every test by setUp, so no view or listener carries over from one test to the
     * next.
     */
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views added later land
        // in a resumed window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test view is added to this root, which becomes the activity's content.
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Attaches the view at a fixed 1080 px width and its own content height, then drains the main
     * looper so that measure and layout have run before the caller reads sizes or positions. It
     * returns the same view, so it can wrap a constructor call.
     */
    private <T extends View> T show(T view) {
        root.addView(view, new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle(0);
        return view;
    }

    /**
     * Advances the main looper's clock by ms and then runs whatever is due. With 0 it only runs
     * work already queued; with 1000 it also lets work delayed by up to a second fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarShowsTitleAndCallsBackOnNavigationAndMenu() {
        VToolbar toolbar = show(new VToolbar(activity));
        toolbar.setTitle("Multi-device");
        int[] nav = {0};
        List<Integer> menuClicks = new ArrayList<>();
        toolbar.setNavigationIcon(VToolbar.ICON_BACK);
        toolbar.setNavigationContentDescription("Back");
        toolbar.setNavigationOnClickListener(v -> nav[0]++);
        // Menu items are added between startAddMenu and endAddMenu, and endAddMenu comes before
        // any per-item setter.
        toolbar.startAddMenu();
        // The id returned here is what every later lookup, setter and the click list are keyed by.
        int help = toolbar.addMenuItem(3892);
        toolbar.endAddMenu();
        toolbar.setMenuItemContentDescription(help, "Help");
        toolbar.setMenuItemClickListener(item -> menuClicks.add(item.getItemId()));

        // Finding views by text and content description reaches the title and the back button
        // without depending on the toolbar's inner layout.
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, "Multi-device", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        toolbar.findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one view is expected to carry the Back description, and clicking it must reach
        // the navigation listener once.
        found.get(0).performClick();
        assertEquals(1, nav[0]);

        // performIdentifierAction reports whether the item was performed. After
        // setMenuItemEnable(false), the same call must return false.
        assertTrue(toolbar.getMenu().performIdentifierAction(help, 0));
        assertEquals(List.of(help), menuClicks);
        toolbar.setMenuItemEnable(help, false);
        assertFalse(toolbar.getMenu().performIdentifierAction(help, 0));
        // resetMenuItemGrayed is expected to enable the item again, as the isEnabled check shows.
        toolbar.resetMenuItemGrayed(help);
        assertTrue(toolbar.getMenu().findItem(help).isEnabled());
    }

    @Test
    public void fastScrollListMovedBeforeItIsShownGetsItsScroller() {
        // The fast scroller is switched on through an attribute set, as a layout file would do,
        // rather than through a setter.
        VRecyclerView list = new VRecyclerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.torviria.widget.recyclerview.R.attr.vVFastScrollerEnable, "true").build());
        // The translation is set before the list is attached. The checks confirm that attaching
        // neither resets it nor skips creating the scroller.
        list.setTranslationY(24f);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows());
        root.addView(list, new FrameLayout.LayoutParams(1080, 1000));
        idle(0);
        assertEquals(24f, list.getTranslationY(), 0f);
        assertNotNull(list.getVFastScroller());
    }

    @Test
    public void privacyDialogShowsOnlyTheLatestCheckboxes() {
        com.torviria.widget.privacycompliance.VPrivacyComplianceDialog dialog =
                new com.torviria.widget.privacycompliance.VBasePrivacyComplianceDialog.PrivacyComplianceDialogBuilder(activity)
                        .setAppName("Connect")
                        .setPrivacyState("We use your device name.")
                        .setCheckbox("Share usage data")
                        .setPositiveText("Agree")
                        .setNegativeText("Disagree")
                        .show();
        idle(0);
        // Setting checkboxes on a dialog that is already shown must replace the builder's single
        // checkbox. The area ends up with two children, and no view shows the old text.
        dialog.setCheckbox("Join the experience program", "Send diagnostics");
        ViewGroup area = dialog.getDialog().findViewById(com.vivo.privacycompliance.R.id.checkboxArea);
        assertEquals(2, area.getChildCount());
        ArrayList<View> found = new ArrayList<>();
        area.findViewsWithText(found, "Share usage data", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
    }

    @Test
    public void listContentShowsTitleSummaryAndTogglesItsSwitch() {
        VListContent row = new VListContent(activity);
        row.setTitle("Multi-device link");
        row.setSummary("Nearby devices");
        // Widget type 3 is the type whose switch view is cast to VLoadingMoveBoolButton below.
        row.setWidgetType(3);
        show(row);
        assertEquals("Multi-device link", row.getTitleView().getText().toString());
        assertTrue(row.getTitleView().getWidth() > 0);
        assertTrue(row.getSummaryView().getWidth() > 0);
        // The title's right edge at or before the switch's left edge means the title lies wholly
        // before the switch in a left-to-right layout.
        assertTrue("title before the switch", row.getTitleView().getRight() <= row.getSwitchView().getLeft());

        VLoadingMoveBoolButton toggle = (VLoadingMoveBoolButton) row.getSwitchView();
        // Forcing the switch off first makes the click a false-to-true change, so exactly one true
        // is expected.
        toggle.setChecked(false);
        List<Boolean> changes = new ArrayList<>();
        toggle.setComptCheckedChangedListener((v, checked) -> changes.add(checked));
        toggle.performClick();
        // Gives delayed work from the click a second of clock to run before the state is read.
        idle(1000);
        assertTrue(toggle.isChecked());
        assertEquals(List.of(true), changes);
    }

    @Test
    public void loadingSwitchWaitsAndLoads() {
        VLoadingMoveBoolButton toggle = show(new VLoadingMoveBoolButton(activity));
        toggle.setChecked(false);
        List<Boolean> changes = new ArrayList<>();
        List<VMoveBoolButton> waits = new ArrayList<>();
        toggle.setComptCheckedChangedListener((v, checked) -> changes.add(checked));
        toggle.setOnWaitListener(waits::add);

        // setNotWait(false) puts the switch in wait mode. A click is reported to the wait listener
        // with the inner compatible button, and the checked state is left as it was.
        toggle.setNotWait(false);
        toggle.performClick();
        idle(1000);
        assertSame(toggle.getCompatibleMoveBoolButton(), waits.get(0));
        assertFalse("waiting leaves the switch as it is", toggle.isChecked());

        // With callbacks off, setChecked changes the state without reporting it. Turning them back
        // on makes toggle() report the true-to-false change as the only entry, false.
        toggle.setCheckedCallBack(false);
        toggle.setChecked(true);
        assertTrue(toggle.isChecked());
        assertTrue("no call back while callbacks are off", changes.isEmpty());
        toggle.setCheckedCallBack(true);
        toggle.toggle();
        assertEquals(List.of(false), changes);

        // Back in no-wait mode, loading shows the progress bar and the click is ignored, so the
        // switch stays off from the toggle above.
        toggle.setNotWait(true);
        toggle.startLoading();
        assertTrue(toggle.isLoading());
        assertEquals(View.VISIBLE, toggle.getProgressBar().getVisibility());
        toggle.performClick();
        idle(1000);
        assertFalse("a loading switch ignores clicks", toggle.isChecked());
        toggle.endLoading();
        assertFalse(toggle.isLoading());
    }

    /**
     * Adapter of 100 plain TextViews, each 100 px tall and labelled "row N" by its position.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 100;
        }
    }

    @Test
    public void recyclerViewBindsRowsAndScrollsToPositionWithOffset() {
        VRecyclerView list = new VRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows());
        root.addView(list, new FrameLayout.LayoutParams(1080, 1000));
        idle(0);
        assertEquals("row 0", ((TextView) list.getChildAt(0)).getText().toString());
        // 1000 px of height over 100 px rows lays out exactly ten children, rows 0 to 9.
        assertEquals(10, list.getChildCount());

        // With offset 0, row 50 must stop flush with the list's top. idle(5000) gives the smooth
        // scroll 5 s of clock to settle first.
        list.smoothScrollToPositionWithOffset(50, 0);
        idle(5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(50);
        assertNotNull(holder);
        assertEquals(0, holder.itemView.getTop());
        // The offset moves the stop point: the row stops that far past the list's top.
        list.smoothScrollToPositionWithOffset(80, 40);
        idle(5000);
        // Row 80 then spans -40 to 60 px, so 60 px of it remains visible.
        assertEquals(-40, list.findViewHolderForAdapterPosition(80).itemView.getTop());

        // Grid indent: the list's sides become the grid's margin (16dp on a narrow screen).
        list.setGridIndent(true);
        // The expected margin is 16dp converted at the display density and rounded: for example 16
        // px at density 1.0, or 48 px at 3.0.
        int margin = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        assertEquals(margin, list.getPaddingStart());
        assertEquals(margin, list.getPaddingEnd());
        // Turning the indent off must return the padding to 0 rather than keep the grid margin.
        list.setGridIndent(false);
        assertEquals(0, list.getPaddingStart());
    }

    @Test
    public void recommendViewListsItemsAndCallsBackOnClick() {
        VRecommendView recommend = new VRecommendView(activity);
        recommend.setRecommendTitle("Related settings");
        RecommendItem bluetooth = new RecommendItem();
        bluetooth.setRecommendId(1);
        bluetooth.setRecommendText("Bluetooth");
        RecommendItem wlan = new RecommendItem();
        wlan.setRecommendId(2);
        wlan.setRecommendText("WLAN");
        // The items are added in this order, so the second child of the content list shows WLAN.
        recommend.addAllRecommendItem(bluetooth, wlan);
        List<RecommendItem> clicked = new ArrayList<>();
        recommend.setRecommendItemClickCallback(clicked::add);
        show(recommend);

        RecyclerView content = recommend.findViewById(com.torviria.widget.recommend.R.id.recommend_content);
        assertEquals(2, content.getChildCount());
        TextView second = (TextView) content.getChildAt(1);
        assertEquals("WLAN", second.getText().toString());
        // Clicking the second row must report the wlan item and nothing else.
        second.performClick();
        assertEquals(List.of(wlan), clicked);
        assertEquals("Related settings",
                ((TextView) recommend.findViewById(com.torviria.widget.recommend.R.id.recommend_title)).getText().toString());
    }

    @Test
    public void recommendViewKeepsItsGridRuleWhenAnotherActivityCloses() {
        // GridManager is a shared singleton, so its bindings are cleared first to keep earlier
        // tests from affecting this one.
        GridManager.getInstance().unbindAll();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        VRecommendView there = new VRecommendView(other.get());
        VRecommendView here = new VRecommendView(activity);
        GridRule rule = new GridRule.Builder().build();
        // Each view gets its own rule. Destroying the other activity must drop only the binding of
        // the view created from it.
        there.bindGridRule(new GridRule.Builder().build());
        here.bindGridRule(rule);
        other.destroy();
        assertSame(rule, here.getGridRule());
        assertNull(there.getGridRule());
    }

    @Test
    public void listHeadingShowsTitleSummaryAndArrow() {
        VListHeading heading = new VListHeading(activity);
        heading.setTitle("Connected devices");
        heading.setSummary("2");
        // Widget type 2 is the type that shows the arrow checked below.
        heading.setWidgetType(2);
        show(heading);
        assertEquals("Connected devices", heading.getTitleView().getText().toString());
        assertTrue(heading.getTitleView().getWidth() > 0);
        assertEquals(View.VISIBLE, heading.getArrowView().getVisibility());
        assertTrue("summary before the arrow", heading.getSummaryView().getRight() <= heading.getArrowView().getLeft());
        // The heading is expected to mark itself as an accessibility heading without any setter
        // being called.
        assertTrue(heading.isAccessibilityHeading());
    }

    @Test
    public void privacyDialogShowsTheStatementAndReportsTheChoice() {
        List<String> calls = new ArrayList<>();
        com.torviria.widget.privacycompliance.VPrivacyComplianceDialog dialog =
                new com.torviria.widget.privacycompliance.VBasePrivacyComplianceDialog.PrivacyComplianceDialogBuilder(activity)
                        .setAppName("Connect")
                        .setPrivacyState("We use your device name.")
                        .setPositiveText("Agree")
                        .setNegativeText("Disagree")
                        .setPrivacyComplianceDialogClickListener(new com.torviria.widget.privacycompliance.VPrivacyComplianceDialogClickListener() {
                            @Override
                            public void onPositiveButtonClick() {
                                calls.add("agree");
                            }

                            @Override
                            public void onNegativeButtonClick() {
                                calls.add("disagree");
                            }
                        })
                        .show();
        // Lets the show finish before the dialog and its views are read.
        idle(0);
        android.app.Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals("We use your device name.", dialog.getPrivacyStateView().getText().toString());
        ((com.torviria.widget.dialog.VDialog) shown).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        // The positive click must call onPositiveButtonClick once and dismiss the dialog. Idling
        // first runs any dismissal work posted to the looper.
        idle(0);
        assertEquals(List.of("agree"), calls);
        assertFalse(shown.isShowing());
    }

    @Test
    public void blurLayoutKeepsItsBackgroundWhereTheSystemCannotBlur() {
        VBlurLinearLayout layout = new VBlurLinearLayout(activity);
        View child = new View(activity);
        layout.addView(child);
        show(layout);
        List<Boolean> results = new ArrayList<>();
        // Blur is requested where the runtime cannot supply it. The callback is added before
        // updateBlurEffect, so the failed update's false is recorded.
        layout.setBlurEnabled(true);
        layout.addBlurCallback(true, results::add);
        layout.updateBlurEffect();
        assertFalse(layout.isBlurSuccess2());
        assertTrue(results.contains(false));
        // The alpha is expected to reach the child through a view tag, while the divider tag stays
        // unset.
        layout.setBlurAlpha(0.5f);
        assertEquals(0.5f, (Float) child.getTag(com.torviria.core.R.id.tag_child_view_material_blur_alpha), 0f);
        assertNull(child.getTag(com.torviria.core.R.id.tag_child_view_show_divider));
    }
}

/*
 * Shows the second-level list of handoff settings: a RecyclerView of sets inside a back-to-top
 * nested scroll view, followed by a recommendation view. The presenter from createPresenter reads
 * the launch intent and refreshes in initData. It then calls back through showHandOffSets,
 * updateSet, onAnyWhereControlChanged, showRecommend and highlightItemDelayed. Tapping a set opens
 * its details screen or an external location-setting activity, and tapping a recommendation opens
 * details with the item's extras. A ThemeConfigProvider feeds color and radius changes to
 * onColorChanged and onRadiusChanged, and onDestroy unregisters and releases what was registered.
 */
package com.vivo.handoff.setting.set.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.recommend.R;
import com.torviria.widget.recommend.RecommendItem;
import com.torviria.widget.recommend.VRecommendView;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.anim.CommonViewUtils;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.contract.SettingContract;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.recommend.HandOffRecommendItem;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.theme.ThemeConfig;
import com.vivo.handoff.core.theme.ThemeConfigProvider;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.setting.core.base.BaseActivity;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.search.HighlightablePreferenceController;
import com.vivo.handoff.setting.set.presenter.HandOffSettingSecondPresenterImpl;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingSecondAdapter;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HandOffSettingSecondActivity extends BaseActivity<HandOffSettingSecondPresenterImpl>
        implements SettingContract.SecondView, VRecommendView.RecommendItemClickCallback,
        ThemeConfig.ThemeChangeListener, ThemeConfig.DisplayStateListener {
    /**
     * Tag for this class's debug logs, used by logDebug and by initData.
     */
    private final String logTag = "HandOffSettingSecondFragment";

    private HandOffSettingSecondAdapter adapter ;
    private VRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VRecommendView recommendView;
    private ThemeConfigProvider recommendManager;
    /**
     * Highlights views that are not direct rows of the RecyclerView and removes that highlight
     * after a delay.
     */
    private HighlightablePreferenceController highlightController;

    private VToolbar toolbar;
    private NestedScrollLayout scrollRoot;
    private BackTopNestedScrollView scrollView;

    /**
     * 延迟执行的高亮任务
     */
    private Runnable pendingHighlight;

    private ToastHelper toastHelper;

    public HandOffSettingSecondActivity() {
        // Created in the constructor so it exists before any lifecycle callback; onDestroy
        // releases it.
        toastHelper = new ToastHelper();
    }

    private void logDebug(String msg, Object... args){
        L.d(logTag, msg, args);
    }

    private long getHighlightDelay() {
        // Delay used by highlightItemDelayed: 200 ms on a pad, 600 ms on other devices.
        return SystemProperties.IS_PAD ? 200L : 600L;
    }

    private void openDetails(HandoffBaseSet baseSet) {
        Intent intent = new Intent(this, HandOffSettingDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The set travels to the details activity as a Serializable extra, along with a come_from
        // value of settings.
        bundle.putSerializable("extra_handoff_set_key", baseSet);
        bundle.putSerializable("come_from", "settings");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onSetClicked(int position, HandoffBaseSet handoffBaseSet) {
        // Clicks are ignored while no presenter is attached.
        if (getPresenter() != null) {
            logDebug("  handoffBaseSet  is appid %s  isEnable is %s",
                    handoffBaseSet.getId(), handoffBaseSet.isEnable());
            if (handoffBaseSet instanceof HandOffAppSet) {
                String packageName = ((HandOffAppSet) handoffBaseSet).getAppId();
                // An app set whose app id equals the literal 50002 goes to the external
                // location-setting screen; every other set, app or not, opens the details screen.
                if (TextUtils.equals(packageName, "50002")) {
                    goAnyWhereApp();
                } else {
                    openDetails(handoffBaseSet);
                }
            } else {
                openDetails(handoffBaseSet);
            }
        }
    }

    private void highlightTaggedView(String key) {
        // The search key is matched against view tags anywhere under the scroll view, not only
        // list rows; no match means no highlight.
        final View scrollTargetView = scrollView.findViewWithTag(key);
        if (scrollTargetView != null) {
            highlightItem(scrollTargetView);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void highlightItem(View scrollTargetView) {
        // Only a direct child of the RecyclerView can have an adapter position; any other view
        // gets NO_POSITION, which is -1.
        int position = scrollTargetView.getParent() == recyclerView
                ? recyclerView.getChildAdapterPosition(scrollTargetView) : RecyclerView.NO_POSITION;
        // A valid row position uses the list's own row highlight. Any other view, including a
        // child whose adapter position is NO_POSITION, has its background painted by the
        // controller, which also schedules the highlight's removal.
        if (position >= 0) {
            recyclerView.highlightBackground(position);
        } else {
            highlightController.addHighlightBackground(scrollTargetView, true);
            highlightController.requestRemoveHighlightDelayed(scrollTargetView);
        }
    }

    private void updateRecommendTextColor(@ColorInt int token, @ThemeConfig.ColorConfigType int colorConfigType) {
        if (recommendView == null) {
            return;
        }
        Context context = recommendView.getContext().getApplicationContext();
        // This R is the recommend widget library's R, so the id names the RecyclerView inside
        // VRecommendView.
        RecyclerView rv = recommendView.findViewById(R.id.recommend_content);
        if (rv == null) {
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            return;
        }
        // Walks every adapter position, but only items with a bound ViewHolder are recolored;
        // positions not currently laid out return null and are skipped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            if (vh == null) {
                continue;
            }
            View itemView = vh.itemView;
            // Only TextView items change. A positive color config type uses the supplied token,
            // and zero or below falls back to the theme's main color; for example, type 0 gets
            // VThemeIconUtils' main color.
            if (itemView instanceof TextView) {
                ((TextView) itemView).setTextColor((colorConfigType > 0)
                        ? token : VThemeIconUtils.getThemeMainColor(context));
            }
        }
    }


    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onRadiusChanged(@ThemeConfig.ColorModeType int colorModeType, int refreshFlag) {
        // A full rebind makes every row redraw under the new radius configuration.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void initData() {
        super.initData();
        if (getPresenter() != null) {
            getPresenter().readIntentArgs(getIntent());
            getPresenter().refresh();
        }
        L.d(logTag, "HandOffSettingSecondPresenterImpl getPresenter():%s", getPresenter());

        // This activity registers as both theme-change and display-state listener; onDestroy
        // removes both and releases the provider.
        recommendManager = new ThemeConfigProvider(getApplicationContext());
        recommendManager.addThemeChangeListener(this);
        recommendManager.addDisplayStateListener(this);
    }

    @Override
    public void showRecommend(@NonNull List<RecommendItem> recommendItems) {
        // An empty list hides the view, but the title, items loop and click callback still run.
        recommendView.setVisibility(recommendItems.isEmpty() ? View.GONE : View.VISIBLE);
        recommendView.setRecommendTitle(getString(com.vivo.handoff.setting.R.string.handoff_find_other_set));
        for (RecommendItem recommendItem: recommendItems) {
            recommendView.addRecommendItem(recommendItem);
        }
        // Clicks come back to recommendClickCallback on this activity.
        recommendView.setRecommendItemClickCallback(this::recommendClickCallback);

        CommonViewUtils.applyRecommendViewStyle(recommendView);
    }



    @Override
    protected void initListener() {
        super.initListener();
        // Requires initView to have run first, because adapter is created there.
        adapter.setOnItemClickListener((position, handoffBaseSet) -> onSetClicked(position, handoffBaseSet));
    }

    @Override
    protected HandOffSettingSecondPresenterImpl createPresenter() {
        return new HandOffSettingSecondPresenterImpl(this);
    }


    @Override
    public void onColorChanged(int colorConfigType, int switchStateToken, int viewMode) {
        updateRecommendTextColor(switchStateToken, colorConfigType);
    }

    public void goAnyWhereApp() {
        if (AccountSession.getInstance().isMainAccount()) {
            try {
                // Starts an activity in another package by explicit component, with an entry path
                // extra of 1. If the start throws, for example when that package is absent, the
                // message is logged and nothing else happens.
                ComponentName component = new ComponentName("com.vivo.anywherecontrol",
                        "com.vivo.anywherecontrol.locationsetting.LocationSettingActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                intent.putExtra("entry_path_key", 1);
                startActivity(intent);
            } catch (Exception e) {
                logDebug(" goAnyWhereApp is error: %s", e.getMessage());
            }
        } else {
            // Sub accounts get a toast built from a string array instead of the launch.
            toastHelper.show(this,
                    ResourceProvider.getInstance().getArrayString(com.vivo.handoff.setting.R.array.sub_account_not_support_toast_array));
        }

    }

    @Override
    public void initToolbar() {
        // The title is set only when a presenter exists; the back button's description and click
        // handler are set in every case.
        CommonViewUtils.initToolbarStyle(toolbar, false);
        if (getPresenter() != null) {
            toolbar.setTitle(getPresenter().getTitle());
        }
        toolbar.setNavigationContentDescription(getString(com.vivo.handoff.setting.R.string.back));
        // 设置返回按钮的监听器
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void updateSet(HandoffBaseSet handoffBaseSet) {
        // adapter is nulled in onDestroy, so updates arriving after that are dropped.
        if (adapter != null) {
            adapter.updateItem(handoffBaseSet);
        }
    }

    @Override
    public void showHandOffSets(List<HandoffBaseSet> handOffBaseSets) {
        logDebug("showHandOffSets handOffBaseSets:%s", handOffBaseSets);
        // Replaces the whole data list and redraws every row.
        adapter.setDatas(handOffBaseSets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnyWhereControlChanged(boolean isEnable) {
        logDebug(" onAnyWhereControlChanged isEnable =%s ", isEnable);
        // Same guard as updateSet: after onDestroy the state change is only logged.
        if (adapter != null) {
            adapter.setSpecialItemEnable(isEnable);
        }
    }

    @Override
    protected void initView() {
        logDebug("initView");
        super.initView();
        highlightController = new HighlightablePreferenceController(this);
        toolbar = findViewById(com.vivo.handoff.setting.R.id.bbk_second_title_view);
        scrollRoot = findViewById(com.vivo.handoff.setting.R.id.second_view_scroll_root);
        scrollView = findViewById(com.vivo.handoff.setting.R.id.set_detail_scrollview);
        // The scroll view enables its scrollbar now and makes it visible on a posted pass.
        scrollView.setShowScrollBar(true);
        recyclerView = findViewById(com.vivo.handoff.setting.R.id.handoff_second_rv);
        View contentView = findViewById(com.vivo.handoff.setting.R.id.content_ll);
        CommonViewUtils.adaptContentView(true, contentView);
        applyHorizontalPadding(contentView);
        CommonViewUtils.adaptWindow(getWindow(), toolbar, contentView);
        // Starts empty; showHandOffSets fills it once the presenter delivers sets.
        adapter = new HandOffSettingSecondAdapter(new ArrayList<>(), this);
        recommendView = findViewById(com.vivo.handoff.setting.R.id.bottom_recommend_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off on the list so the enclosing scroll view handles
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // The adapter observes this activity's lifecycle until onDestroy removes it.
        getLifecycle().addObserver(adapter);
        CommonViewUtils.bindScrollViews(toolbar,scrollRoot,scrollView);

    }

    @Override
    public void highlightItemDelayed(String itemKey) {
        if (!TextUtils.isEmpty(itemKey)) {
            logDebug("notifyHighlightItemView mHighlightPosition:%s", itemKey);
            // The runnable is kept in pendingHighlight so onDestroy can cancel it. Example: on a
            // phone the key is looked up 600 ms later. Only the latest runnable is stored, so
            // onDestroy can remove only that one.
            recyclerView.postDelayed(pendingHighlight = () -> highlightTaggedView(itemKey), getHighlightDelay());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The OS version check picks between the Os5 layout and the Os2 to Os4 layout.
        if (DeviceUtils.isOs5()) {
            setContentView(com.vivo.handoff.setting.R.layout.activity_hand_off_second_os5);
        } else {
            setContentView(com.vivo.handoff.setting.R.layout.activity_hand_off_second_os2_os4);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initView has run, since toolbar, recyclerView and recommendView are used without
        // checks. Pending highlights, the lifecycle observer and the theme listeners are removed
        // before the adapter is dropped.
        toolbar.setMenuItemClickListener(null);
        if (pendingHighlight != null) {
            recyclerView.removeCallbacks(pendingHighlight);
            pendingHighlight = null;
        }
        if (adapter != null) {
            getLifecycle().removeObserver(adapter);
        }
        if (recommendManager != null) {
            recommendManager.removeThemeChangeListener(this);
            recommendManager.removeDisplayStateListener(this);
            recommendManager.release();
            recommendManager = null;
        }
        recommendView.setRecommendItemClickCallback(null);
        recommendView.clearAnimation();
        adapter = null;
        // Detaching the adapter releases the list's hold on it after the field was cleared.
        recyclerView.setAdapter(null);
        toastHelper.release();
    }

    @Override
    public void recommendClickCallback(RecommendItem item) {
        // Only handoff recommendation items are handled. Each key in the item's extras is copied
        // unchanged onto the details intent, so empty extras open details with no arguments.
        if (item instanceof HandOffRecommendItem) {
            Intent intent = new Intent(this, HandOffSettingDetailsActivity.class);
            HandOffRecommendItem item1 = (HandOffRecommendItem) item;
            Set<String> set = item1.getExtras().keySet();
            for (String key : set) {
                intent.putExtra(key, item1.getExtra(key));
            }
            startActivity(intent);
        }
    }
}

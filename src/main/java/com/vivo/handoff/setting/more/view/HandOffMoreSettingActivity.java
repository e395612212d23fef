/*
 * Shows the "more settings" page as a list of privacy-policy entries and opens the matching policy
 * screen when one is tapped. buildPrivacyItems decides which entries appear from the device's
 * support checks. onSearchItemClick maps each entry's key to a launcher that checks the target
 * exists before starting it. A key passed in the launch intent is matched to a row and highlighted
 * after a delay. A theme listener rebinds the list when the display state changes. initData uses
 * recyclerView, which initView assigns, so initView must run before initData.
 */
package com.vivo.handoff.setting.more.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.adapter.SettingSearchAdapter;
import com.vivo.handoff.core.adapter.SettingSearchAdapter.Item;
import com.vivo.handoff.core.anim.CommonViewUtils;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.display.DisplayStateManager;
import com.vivo.handoff.core.display.DisplayStateManager.DisplayStateListener;
import com.vivo.handoff.core.display.ThemeConfigProvider;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.phonehandoff.PhoneHandOffSupport;
import com.vivo.handoff.core.theme.HandOffStateHelper;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.ViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.base.BaseActivity;
import com.vivo.handoff.setting.more.presenter.HandOffMorePresenterImpl;
import com.vivo.handoff.setting.search.HandOffSettingMoreSearchProvider;
import com.vivo.handoff.setting.search.HighlightablePreferenceController;
import com.vivo.handoff.setting.search.search.Indexable;
import com.vivo.handoff.setting.set.model.AnyWhereControlHelper;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨设备接续更多设置页面
 */
public class HandOffMoreSettingActivity extends BaseActivity<HandOffMorePresenterImpl> implements DisplayStateListener {
    private static final String TAG = "HandOffMoreSettingActivity";
    /**
     * Implicit action for the general policy page; goPrivacyPolicy checks it with ComponentChecker
     * before starting it.
     */
    private static final String ACTION_PRIVACY_POLICY = "vivo.intent.action.ACTION_OBVEZO_PRIVACY_POLICY";
    private static final String PHONE_HANDOFF_PRIVACY_ACTIVITY = "com.vivo.phonehandoff.AuthorizationProtocalActivity";
    // 接电话指定拨打隐私权限，带参打开协议页面
    private static final String TELEPHONY_PRIVACY_ACTIVITY = "com.vivo.telephony.AuthorizationProtocalActivity";

    /**
     * Static provider so the settings search index can list this page's entries without creating
     * the activity.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new HandOffSettingMoreSearchProvider();
    /**
     * Alpha for the company-information text when no account is logged in; the boxed Float is
     * unboxed when passed to setAlpha.
     */
    private static final Float DISABLED_ALPHA = 0.3f;
    private VToolbar toolbar;
    private TextView companyInfoView;
    private NestedScrollLayout scrollRoot;
    private BackTopNestedScrollView scrollView;

    private VRecyclerView recyclerView;
    private SettingSearchAdapter adapter;
    private HighlightablePreferenceController highlightController;

    /**
     * Row key to highlight, taken from the launch intent with everything up to and including its
     * first underscore removed.
     */
    private String highlightKey;
    /**
     * Kept so onDestroy can cancel a highlight that is still pending.
     */
    private Runnable highlightRunnable;

    private HandOffStateHelper themeHelper;
    private DisplayStateManager observer;
    /**
     * Returns the index of the first item whose key equals appKey, skipping null items. Falls back
     * to 0 when nothing matches, so an unknown key highlights the first row. Example: with call
     * sharing supported and key "SETTING_SEARCH_RESOURCE_1015", the items are 1013, 1014, 1015 and
     * the result is 2.
     */
    private int findItemPosition(String appKey) {
        List<Item> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item != null) {
                if (TextUtils.equals(item.getKey(), appKey)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void logDebug(String format, Object... msg) {
        L.d(TAG, format, msg);
    }

    /**
     * Delay in milliseconds before highlighting: 200 on pads, 600 otherwise. If the row is still
     * not laid out when it fires, highlightItemView finds no view and does nothing.
     */
    private long getHighlightDelay() {
        return SystemProperties.IS_PAD ? 200 : 600;
    }

    /**
     * The list holds one to four entries. 1013 is always first. 1014 and 1015 come as a pair, from
     * call sharing if supported, otherwise from phone handoff if supported, otherwise they are
     * left out. 1016 is added only when the anywhere-control page is available. Both pairs share
     * the same keys, so the click handler must repeat the same support check.
     */
    private List<Item> buildPrivacyItems() {
        final List<Item> items = new ArrayList<>();
        // The title string id is looked up through ResourceProvider from an array resource, not
        // used directly.
        items.add(new Item("SETTING_SEARCH_RESOURCE_1013",
                getString(ResourceProvider.getInstance().getStringId(R.array.handoff_privacy_policy_array))));
        if (PhoneCallSupport.isCallShareSupported(getApplicationContext())) {
            items.add(new Item("SETTING_SEARCH_RESOURCE_1014", getString(R.string.handoff_call_share_privacy_policy)));
            items.add(new Item("SETTING_SEARCH_RESOURCE_1015", getString(R.string.handoff_call_share_privacy_policy_special)));
        } else if (PhoneHandOffSupport.getInstance(this).isSupported()) {
            items.add(new Item("SETTING_SEARCH_RESOURCE_1014", getString(R.string.handoff_phone_privacy_policy)));
            items.add(new Item("SETTING_SEARCH_RESOURCE_1015", getString(R.string.handoff_phone_privacy_policy_special)));
        }
        if (AnyWhereControlHelper.openPrivacyPage(getApplicationContext())) {
            items.add(new Item("SETTING_SEARCH_RESOURCE_1016", getString(R.string.handoff_anywhere_privacy_policy)));
        }
        return items;
    }

    /**
     * Uses the same check as buildPrivacyItems, then starts an implicit intent that carries only
     * the privacy URI. Any exception, such as no matching activity, is logged and the tap does
     * nothing.
     */
    private void goAnyWherePrivacyPolicy() {
        try {
            boolean isSchemeSupport = AnyWhereControlHelper.openPrivacyPage(getApplicationContext());
            if (!isSchemeSupport) {
                logDebug("goAnyWherePrivacyPolicy failed; unSupport scheme");
                return;
            }
            Intent policyIntent = new Intent();
            policyIntent.setData(Uri.parse("anywherecontrol://privacy"));
            startActivity(policyIntent);
        } catch (Exception e1) {
            logDebug("goAnyWherePrivacyPolicy failed; e:%s", e1.getMessage());
        }
    }

    /**
     * Opens the telephony policy page in the com.android.phone package after confirming the
     * component exists. Failures are logged, not thrown.
     */
    private void goCallSharePrivacyPolicy(boolean isSpecialItem) {
        try {
            boolean isActionSupport = ComponentChecker.isActionSupport(this, TELEPHONY_PRIVACY_ACTIVITY);
            if (!isActionSupport) {
                logDebug("goCallSharePrivacyPolicy action:%s is null", TELEPHONY_PRIVACY_ACTIVITY);
                return;
            }
            Intent intent = new Intent(TELEPHONY_PRIVACY_ACTIVITY);
            intent.setPackage("com.android.phone");
            // The page index is inverted: the special item sends 0 and the regular item sends 1.
            intent.putExtra("extra_data_index", isSpecialItem ? 0 : 1);
            startActivity(intent);
            logDebug("goCallSharePrivacyPolicy action:%s success", TELEPHONY_PRIVACY_ACTIVITY);
        } catch (Exception e1) {
            logDebug("goCallSharePrivacyPolicy action:%s failed; e:%s", TELEPHONY_PRIVACY_ACTIVITY, e1.getMessage());
        }
    }

    /**
     * Starts the general policy page only when the action resolves.
     */
    private void goPrivacyPolicy() {
        boolean isActionSupport = ComponentChecker.isActionSupport(this, ACTION_PRIVACY_POLICY);
        logDebug(String.format("goPrivacyPolicy isActionSupport:%s", isActionSupport));
        if (!isActionSupport) {
            return;
        }
        startActivity(new Intent(ACTION_PRIVACY_POLICY));
        // Tracking runs only after startActivity returns, so an unsupported action records no
        // click.
        TrackerConfigHelper.getInstance().trackerOnClickHandOffSettingMoreSub(2, -1);
    }

    /**
     * Same flow as goCallSharePrivacyPolicy, but for the phone-handoff package, with the same 0/1
     * index mapping.
     */
    private void goPhoneHandOffPrivacyPolicy(boolean isSpecialItem) {
        try {
            boolean isActionSupport = ComponentChecker.isActionSupport(this, PHONE_HANDOFF_PRIVACY_ACTIVITY);
            if (!isActionSupport) {
                logDebug("goPhoneHandOffPrivacyPolicy action:%s is null", PHONE_HANDOFF_PRIVACY_ACTIVITY);
                return;
            }
            Intent intent = new Intent(PHONE_HANDOFF_PRIVACY_ACTIVITY);
            intent.setPackage("com.vivo.phonehandoff");
            intent.putExtra("extra_data_index", isSpecialItem ? 0 : 1);
            startActivity(intent);
            logDebug("goPhoneHandOffPrivacyPolicy action:%s success", PHONE_HANDOFF_PRIVACY_ACTIVITY);
        } catch (Exception e1) {
            logDebug("goPhoneHandOffPrivacyPolicy action:%s failed; e:%s", PHONE_HANDOFF_PRIVACY_ACTIVITY, e1.getMessage());
        }
    }

    /**
     * Re-checks call-share support when tapped, in the same order as buildPrivacyItems, so a 1014
     * or 1015 row opens the policy its label came from.
     */
    private void goPhonePrivacyPolicy(boolean isSpecialItem) {
        if (PhoneCallSupport.isCallShareSupported(getApplicationContext())) {
            logDebug("goPhonePrivacyPolicy goCallSharePrivacyPolicy");
            goCallSharePrivacyPolicy(isSpecialItem);
        } else {
            logDebug("goPhonePrivacyPolicy goPhoneHandOffPrivacyPolicy");
            goPhoneHandOffPrivacyPolicy(isSpecialItem);
        }
    }

    /**
     * Needs scrollRoot and scrollView already found, because bindScrollViews links them to the
     * toolbar; initView looks them up before calling this.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.bbk_title_view);
        CommonViewUtils.initToolbarStyle(toolbar, false);
        toolbar.setTitle(getString(R.string.handoff_policy));
        toolbar.setNavigationContentDescription(getString(R.string.back));
        toolbar.setNavigationOnClickListener(v -> {
            onBackClicked(v);
        });
        View viewById = findViewById(R.id.content_ll);
        CommonViewUtils.adaptContentView(true, viewById);
        initScrollRoot(viewById);
        CommonViewUtils.adaptWindow(getWindow(), toolbar, findViewById(R.id.content_ll));
        CommonViewUtils.bindScrollViews(toolbar, scrollRoot, scrollView);
        setTitle(",");
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * findViewByPosition returns null when the row is not laid out, for example when it is off
     * screen; the highlight is then skipped.
     */
    private void highlightItemView(LinearLayoutManager layoutManager, int appPosition) {
        View itemView = layoutManager.findViewByPosition(appPosition);
        if (itemView == null) {
            return;
        }
        highlightBackground(itemView);
    }

    /**
     * No-op without a key. The position is resolved now, when the runnable is created, so later
     * changes to the list do not move the target.
     */
    private void scheduleHighlight(LinearLayoutManager layoutManager) {
        if (TextUtils.isEmpty(highlightKey)) {
            return;
        }
        int appPosition = findItemPosition(highlightKey);
        logDebug("notifyHighlightItemView mHighlightPosition:%s", appPosition);
        highlightRunnable = () -> highlightItemView(layoutManager, appPosition);
        // Posted on the list view so the callback can be removed from it in onDestroy.
        recyclerView.postDelayed(highlightRunnable, getHighlightDelay());
    }

    /**
     * Rows with a valid adapter position (0 or more) use the list's own highlight. Otherwise the
     * controller draws the background and schedules its removal.
     */
    private void highlightBackground(View view) {
        int childPosition = recyclerView.getChildAdapterPosition(view);
        if (childPosition >= 0) {
            recyclerView.highlightBackground(childPosition);
            return;
        }
        highlightController.addHighlightBackground(view, true);
        highlightController.requestRemoveHighlightDelayed(view);
    }

    /**
     * Rebinds every row so theme-dependent colors are reapplied.
     */
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onDisplayStateChanged(@DisplayStateManager.ColorModeType int modeType, int themeResId) {
        RecyclerView.Adapter currentAdapter = adapter;
        // The listener is registered before the adapter is created in initData, so a callback in
        // between finds adapter null.
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressLint("SecDev_Intent_02_2")
    protected void initData() {
        super.initData();
        observer = new ThemeConfigProvider(getApplicationContext());
        observer.addListener(this::onDisplayStateChanged);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Wrapped in try because reading an extra from an incoming intent can throw; the
                // key then stays null and nothing is highlighted.
                highlightKey = intent.getStringExtra(":settings:fragment_args_key");
            } catch (Exception e) {
                logDebug("initData EXTRA_APP_KEY e:%s", e.getMessage());
            }
        }
        // Example: "x_SETTING_SEARCH_RESOURCE_1016" becomes "SETTING_SEARCH_RESOURCE_1016". A key
        // with no underscore is kept as is.
        if (!TextUtils.isEmpty(highlightKey) && highlightKey.contains("_")) {
            highlightKey = highlightKey.substring(highlightKey.indexOf("_") + 1);
            logDebug("get extra value:%s", highlightKey);
        }
        logDebug("get extra value failed; getActivity or getIntent is null");
        adapter = new SettingSearchAdapter();
        highlightController = new HighlightablePreferenceController(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Items must be set before scheduleHighlight, because findItemPosition reads the adapter's
        // current list.
        adapter.setItems(buildPrivacyItems());

        // Dispatches through onSearchItemClick by key, not by position, because the set of rows
        // varies by device.
        adapter.setOnItemClickListener(itemView -> onSearchItemClick(itemView));
        scheduleHighlight(linearLayoutManager);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected HandOffMorePresenterImpl createPresenter() {
        return new HandOffMorePresenterImpl(this);
    }

    /**
     * Keys 1014 and 1015 both go to the phone policy page and differ only in the special flag. Any
     * other key is only logged.
     */
    public void onSearchItemClick(Item itemView) {
        String key = itemView.getKey();
        switch (key) {
            case "SETTING_SEARCH_RESOURCE_1013":
                goPrivacyPolicy();
                break;
            case "SETTING_SEARCH_RESOURCE_1014":
                goPhonePrivacyPolicy(false);
                break;
            case "SETTING_SEARCH_RESOURCE_1015":
                goPhonePrivacyPolicy(true);
                break;
            case "SETTING_SEARCH_RESOURCE_1016":
                goAnyWherePrivacyPolicy();
                break;
            default:
                logDebug(" position is default ");
                break;
        }
    }

    /**
     * Order matters: the list and scroll views are found before initToolbar uses them.
     * recyclerView must be set before initData runs.
     */
    @Override
    protected void initView() {
        super.initView();
        recyclerView = findViewById(R.id.handoff_more_rv);
        scrollView = findViewById(R.id.set_detail_scrollview);
        scrollView.setShowScrollBar(true);
        scrollRoot = findViewById(R.id.scroll_root);
        initToolbar();

        companyInfoView = findViewById(R.id.tv_company_information);
        themeHelper = HandOffStateHelper.getInstance();
        ViewUtils.setTextStyle(companyInfoView, 0);
        themeHelper.applyTextColor(companyInfoView.getContext(), companyInfoView,
                R.color.company_information_text, R.color.color_FF6D6D6D);
        // The company text stays visible when no account is logged in, only dimmed.
        if (!AccountSession.getInstance().isLoggedIn()) {
            companyInfoView.setAlpha(DISABLED_ALPHA);
        }
        TrackerConfigHelper.getInstance().trackerOnShowHandOffSettingMore();
    }

    /**
     * Both layouts are used with the same findViewById ids, so each must define them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isOs5()) {
            setContentView(R.layout.activity_hand_off_more_os5);
        } else {
            setContentView(R.layout.activity_hand_off_more_os2_os4);
        }
    }

    /**
     * Cancels a pending highlight and unregisters and releases the theme observer so no callback
     * reaches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolbar.setMenuItemClickListener(null);// Toolbar
        if (highlightRunnable != null) {
            recyclerView.removeCallbacks(highlightRunnable);// VRecyclerView
            recyclerView.setOnScrollChangeListener(null);// VRecyclerView
            highlightRunnable = null;
        }
        if (observer != null) {
            observer.removeListener(this::onDisplayStateChanged);
            observer.release();
            observer = null;
        }
        themeHelper = null;
    }
}

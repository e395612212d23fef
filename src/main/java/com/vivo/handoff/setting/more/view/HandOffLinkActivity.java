/*
 * An activity showing one switch that turns the link feature on or off and, when the connection
 * center can handle its action, a second row that opens its smart upgrade screen. onCreate picks
 * an OS-specific layout, and initView then wires scrolling, subscribes to radius changes, asks the
 * presenter to reload settings and builds the toolbar and rows. The presenter hands the stored
 * settings back through onHandoffBaseSetLoaded, which syncs the switch. Flipping the switch either
 * writes the settings through the presenter when permission is granted, or shows a spinner and
 * requests permission. The permission result goes back to the presenter and ends the spinner.
 */
package com.vivo.handoff.setting.more.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ToggleButton;

import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.connect.CheckAuthorizationCallback;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.contract.HandOffLinkContract;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;
import com.vivo.handoff.core.theme.ThemeConfig;
import com.vivo.handoff.core.theme.ThemeConfigProvider;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.TalkBackUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.base.BaseActivity;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.more.presenter.HandOffLinkPresenterImpl;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.lang.ref.WeakReference;

/**
 * View side of the link contract: the presenter created in createPresenter drives it through
 * toggleSwitch, onHandoffBaseSetLoaded and requestConnectPermission, and it listens for display
 * radius changes.
 */
public class HandOffLinkActivity extends BaseActivity<HandOffLinkPresenterImpl> implements HandOffLinkContract.LinkView, ThemeConfig.DisplayStateListener {
    private VToolbar toolbar;
    private VListContent listItem;
    private VListContent smartUpgradeItem;
    /**
     * Holds the same button as loadingSwitch and is read only by stopLoading, so a permission
     * result arriving after the button is gone finds null and does nothing.
     */
    private WeakReference<VLoadingMoveBoolButton> loadingButtonRef;
    private final String TAG = "HandOffLinkActivity";
    /**
     * Used both to check that the target activity exists and to launch it in openConnectionCenter.
     */
    private static final String ACTION_CONNECTION_CENTER = "com.vivo.obvezo.deviceaccessory.ACTION_MORE_CONNECTION_CENTER_ACTIVITY";
    private NestedScrollLayout scrollRoot;
    private BackTopNestedScrollView scrollView;

    private VLoadingMoveBoolButton loadingSwitch;
    /**
     * Null until onHandoffBaseSetLoaded receives a non-null value; while null, switch changes made
     * with permission granted are not saved.
     */
    private HandoffBaseSet handoffBaseSet;
    private ThemeConfig displayHelper;

    /**
     * Set once in initView before the rows are built; it controls whether the smart upgrade row
     * appears and how the link row's corners are rounded.
     */
    private boolean showSmartUpgrade = false; // true:显示智能升级设置项

    /**
     * Base for the anonymous permission callback in requestConnectPermission, which supplies
     * onResult.
     */
    private abstract static class AuthCallback implements CheckAuthorizationCallback {
        protected HandoffBaseSet baseSet;

        public AuthCallback() {}
    }

    /**
     * The theme helper calls this when the radius level changes; the level is turned into pixels
     * and applied only to the link row, and only if its background is a rounded-corner drawable.
     */
    @Override
    public void onRadiusChanged(int radius, int color) {
        Drawable background = listItem.getBackground();
        if (background instanceof VRoundedCornerDrawable) {
            ((VRoundedCornerDrawable) background).setRadius(ThemeConfigProvider.getCornerRadius(getApplicationContext(), radius));
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    @Override
    protected HandOffLinkPresenterImpl createPresenter() {
        return new HandOffLinkPresenterImpl(this);
    }

    /**
     * Called by the switch handler with -1; the same request code is handed to the presenter with
     * the result.
     */
    @Override
    public void requestConnectPermission(final int requestCode) {
        AccountSession.getInstance().getObveZoPermission().request(new AuthCallback() {
            @Override
            public void onResult(boolean isGranted) {
                logDebug("ConnectBasePermissionHelper showConnectBasePermissionDialog onResult grantedPermission:%s", isGranted);
                if (getPresenter() != null) {
                    getPresenter().connectBaseRequestPermissionResult(isGranted, requestCode);
                }
                // Ends the spinner started in onSwitchCheckedChanged, whether or not permission
                // was granted.
                stopLoading(isGranted);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        scrollRoot = (NestedScrollLayout) findViewById(R.id.link_scroll_root);
        scrollView = findViewById(R.id.link_scrollview);
        scrollView.setShowScrollBar(true);
        // Must exist before initListItem and initSmartUpgradeItem, which read its radius level;
        // onDestroy unregisters the listener.
        displayHelper = new ThemeConfigProvider(getApplicationContext());
        displayHelper.addDisplayStateListener(this);

        if (getPresenter() != null) {
            getPresenter().reloadSettings();
        }
        // Both conditions must hold: the action resolves and smart upgrade is not disabled. This
        // must run before initListItem, which chooses corners from it.
        showSmartUpgrade = ComponentChecker.isActionSupport(this, ACTION_CONNECTION_CENTER) && !DeviceUtils.isSmartUpgradeDisabled();
        initTitleBar();
        initListItem();
        initSmartUpgradeItem();
    }


    private void initTitleBar() {
        toolbar = findViewById(R.id.bbk_link_title_view);
        CommonViewUtils.initToolbarStyle(toolbar, false);
        toolbar.setTitle(ResourceProvider.getInstance().getArrayString(R.array.handoff_setting_link_array));
        toolbar.setNavigationContentDescription(getString(R.string.back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        View rootView = findViewById(R.id.content_ll);
        CommonViewUtils.adaptContentView(true, rootView);
        adaptContentView(rootView);

        CommonViewUtils.adaptWindow(getWindow(), toolbar, rootView);

        // Binds the toolbar to the scroll root and scroll view, which initView found earlier.
        CommonViewUtils.bindScrollViews(toolbar, scrollRoot, scrollView);

    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void initListItem() {
        listItem = findViewById(R.id.list_item);
        listItem.setWidgetType(3);
        listItem.setTitle(ResourceProvider.getInstance().getArrayString(R.array.multidevice_link_array));

        // Card style: when the smart upgrade row follows, the two rows use complementary corner
        // flags so together they look like one card; alone, the link row rounds all four corners.
        if (DeviceUtils.isOs5()) {
            int marginStartEnd = getResources().getDimensionPixelSize(R.dimen.os5_item_left_right_margin);
            listItem.setMarginStartAndEnd(marginStartEnd);
            listItem.increasePaddingTop(getResources().getDimensionPixelSize(R.dimen.os5_rounded_corner_padding));
            listItem.increasePaddingBottom(getResources().getDimensionPixelSize(R.dimen.os5_rounded_corner_padding));
            listItem.showCardListItemSelector();

            int cornerRadius = ThemeConfigProvider.getCornerRadius(getApplicationContext(), displayHelper.getRadiusLevel());
            if (showSmartUpgrade) {
                listItem.setCornerRadius(cornerRadius, true, true, false, false);
            } else {
                listItem.setCornerRadius(cornerRadius, true, true, true, true);
            }
        } else {
            listItem.showListItemSelector();
        }

        loadingSwitch = (VLoadingMoveBoolButton) listItem.getSwitchView();
        loadingButtonRef = new WeakReference<>(loadingSwitch);
        // Starting state is on only with network available and permission granted, e.g. network up
        // but permission not granted gives off; onHandoffBaseSetLoaded later corrects it from
        // stored settings.
        loadingSwitch.setChecked(NetworkUtils2.isAvailable(this) && AccountSession.getInstance().getObveZoPermission().isGranted());
        loadingSwitch.setComptCheckedChangedListener(this::onSwitchCheckedChanged);
        loadingSwitch.enableFollowSystemColor(true);
        // If the inner button is a VMoveBoolButton it describes itself. Otherwise the node is
        // reported as a ToggleButton with an opened or closed state string and a click action,
        // which gets a localized label when the system language is simplified Chinese and the
        // default label otherwise.
        ViewCompat.setAccessibilityDelegate(loadingSwitch, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                VLoadingMoveBoolButton loadingMoveBoolButton = (VLoadingMoveBoolButton) host;
                Object object = loadingMoveBoolButton.getCompatibleMoveBoolButton();

                if(object instanceof VMoveBoolButton) {
                    ((VMoveBoolButton) object).setAccessibilityNodeInfo(info);
                } else {
                    info.setClassName(ToggleButton.class.getName());
                    info.setRoleDescription(",");
                    info.setStateDescription(loadingSwitch.getContext().getString(loadingSwitch.isChecked() ? R.string.item_text_phone_opened : R.string.handoff_set_closed));
                    if (SystemProperties.isSimpleChinese()) {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, "切换"));
                    } else {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
                    }
                }
            }
        });
        // Runs after the switch is set up because it reads the switch's visibility and checked
        // state.
        setupAccessibility(listItem);
    }

    private void initSmartUpgradeItem() {
        if (showSmartUpgrade && !DeviceUtils.isSmartUpgradeDisabled()) {
            smartUpgradeItem = findViewById(R.id.smart_upgrade_item);
            smartUpgradeItem.setVisibility(View.VISIBLE);
            smartUpgradeItem.setWidgetType(2);
            smartUpgradeItem.setTitle(getString(R.string.handoff_smart_upgrade_setting));

            if (DeviceUtils.isOs5()) {
                int marginStartEnd = getResources().getDimensionPixelSize(R.dimen.os5_item_left_right_margin);
                smartUpgradeItem.setMarginStartAndEnd(marginStartEnd);
                smartUpgradeItem.increasePaddingTop(getResources().getDimensionPixelSize(R.dimen.os5_rounded_corner_padding));
                smartUpgradeItem.increasePaddingBottom(getResources().getDimensionPixelSize(R.dimen.os5_rounded_corner_padding));
                smartUpgradeItem.showCardListItemSelector();

                int cornerRadius = ThemeConfigProvider.getCornerRadius(getApplicationContext(), displayHelper.getRadiusLevel());
                // Only the last two corner flags are set, matching the link row above, which
                // rounds only its first two in this case.
                smartUpgradeItem.setCornerRadius(cornerRadius, false, false, true, true);
            } else {
                smartUpgradeItem.showListItemSelector();
            }
            smartUpgradeItem.setOnClickListener(this::onSmartUpgradeClick);
        }
    }

    /**
     * With permission, the new checked state is copied into the settings and saved through the
     * presenter; if settings are not loaded yet, nothing is saved. Without permission, the spinner
     * starts unless it is already running, and permission is requested.
     */
    private void onSwitchCheckedChanged(View buttonView, boolean isChecked) {
        logDebug("setOnBBKCheckedChangeListener isChecked:%s", isChecked);
        boolean hasPermission = AccountSession.getInstance().getObveZoPermission().isGranted();
        if (hasPermission) {
            if (handoffBaseSet == null) return;
            handoffBaseSet.setEnable(loadingSwitch.isChecked());
            if (getPresenter() != null) {
                getPresenter().setHandOffSet(handoffBaseSet);
            }
        } else {
            if (!loadingSwitch.isLoading())
                loadingSwitch.startLoading();
            requestConnectPermission(-1);
        }
    }

    private void onSmartUpgradeClick(View view) {
        openConnectionCenter();
    }

    /**
     * Returns quietly if the reference was never set, the button has been collected or it has no
     * progress bar. View.post runs endLoading on the UI thread, whatever thread the callback uses.
     */
    private void stopLoading(boolean isGranted) {
        if (loadingButtonRef == null) return;
        VLoadingMoveBoolButton button = loadingButtonRef.get();
        if (button == null || button.getProgressBar() == null) return;

        button.post(() -> button.endLoading());
    }

    /**
     * Inverts the switch and the stored enable flag separately; requires that the settings have
     * already been loaded.
     */
    @Override
    public void toggleSwitch() {
        loadingSwitch.setChecked(!loadingSwitch.isChecked());
        handoffBaseSet.setEnable(!handoffBaseSet.isEnable());
    }

    /**
     * A null result is logged and the previous settings are kept. Otherwise the switch changes
     * only on mismatch, e.g. switch on with stored disabled turns it off.
     */
    @Override
    public void onHandoffBaseSetLoaded(@Nullable HandoffBaseSet handoffBaseSet) {
        if (handoffBaseSet == null) {
            logDebug("handoffBaseSet = null");
            return;
        }
        this.handoffBaseSet = handoffBaseSet;
        if (loadingSwitch.isChecked() != handoffBaseSet.isEnable()) {
            loadingSwitch.setChecked(handoffBaseSet.isEnable());
        }
    }

    /**
     * The layout must be set here, before initView looks up views by id; OS5 uses the card layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isOs5()) {
            setContentView(R.layout.activity_hand_off_link_os5);
        } else {
            setContentView(R.layout.activity_hand_off_link_os2_os4);
        }
    }

    /**
     * Unregisters from the theme helper and drops it so radius callbacks stop after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (displayHelper != null) {
            displayHelper.removeDisplayStateListener(this);
            displayHelper = null;
        }
    }

    /**
     * The switch gets the opened or closed string when visible and an empty string otherwise. The
     * title gets title plus comma plus that string, e.g. a checked switch gives "title,<opened
     * string>".
     */
    private void setupAccessibility(@NonNull VListContent listItem) {
        Context context = listItem.getContext().getApplicationContext();
        VLoadingMoveBoolButton loadingToggle = (VLoadingMoveBoolButton) listItem.getSwitchView();
        String switchDesc = loadingToggle.getVisibility() == View.VISIBLE ?
                context.getString(loadingToggle.isChecked() ? R.string.item_text_phone_opened : R.string.handoff_set_closed) : "";
        loadingToggle.setContentDescription(switchDesc);

        String desc = listItem.getTitleView().getText() + "," + switchDesc;
        listItem.getTitleView().setContentDescription(desc);

        // Checked once at setup. When TalkBack is on, a click event on the row toggles the switch
        // between setCheckedCallBack(true) and setCheckedCallBack(false), then rebuilds the title
        // description to match the new state.
        if (TalkBackUtils.isTalkBackEnabled(getApplicationContext())) {
            //监听事件模拟talkBack切换状态操作
            ViewCompat.setAccessibilityDelegate(listItem, new AccessibilityDelegate() {

                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    super.sendAccessibilityEvent(host, eventType);

                    if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        VListContent vContent = (VListContent) host;
                        VLoadingMoveBoolButton loadingToggle = (VLoadingMoveBoolButton) vContent.getSwitchView();
                        if (loadingToggle.getVisibility() == View.VISIBLE) {
                            loadingToggle.setCheckedCallBack(true);
                            loadingToggle.toggle();
                            loadingToggle.setCheckedCallBack(false);

                            String switchDesc = host.getResources().getString(loadingToggle.isChecked() ? R.string.item_text_phone_opened : R.string.handoff_set_closed);
                            String desc = vContent.getTitleView().getText() + "," + switchDesc;
                            vContent.getTitleView().setContentDescription(desc);
                        }
                    }
                }
            });
        }
        //关闭不需要的节点
        Object object = loadingToggle.getCompatibleMoveBoolButton();
        // The wrapper and its inner button are both hidden from accessibility so the row is read
        // as a single node; the cast expects the inner object to be a View.
        loadingToggle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ((View) object).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * The intent is limited to one package. Launch failures, such as ActivityNotFoundException
     * when nothing handles the action, are logged and not thrown.
     */
    private void openConnectionCenter() {
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_CONNECTION_CENTER);
            intent.setPackage("com.vivo.obvezo.deviceaccessory");
            startActivity(intent);
        } catch (Exception e) {
            L.e(TAG, e, "goSmartUpgradeSetting failed; e:");
        }
    }

    /**
     * Passes the format string and arguments to L.d under this activity's tag.
     */
    private void logDebug(String log, Object... args) {
        L.d(TAG, log, args);
    }
}

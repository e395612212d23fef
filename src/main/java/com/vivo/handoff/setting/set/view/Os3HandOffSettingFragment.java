/*
 * Builds the multi-device handoff settings screen: a master switch, a list of per-app and custom
 * handoff entries filled by the presenter, and a dismissible reminder banner that asks the user to
 * turn on Bluetooth or WLAN or to log in. The presenter reports back through the HandOffView
 * callbacks, which update the shared flags bleEnabled, wlanEnabled, loginState and handoffEnabled;
 * each of these paths ends in refreshConnectTip, which decides whether the banner shows and
 * animates the height of its container. When the launching intent carries a search key, the view
 * stays hidden until the list loads, then scrolls to the matching item and highlights it.
 * initListener and initData read fields that initView assigns (adapter, colorHelper,
 * accountHelper, cancelImage), so initView has to run first. onPause and onResume set afterResume
 * so the next banner change snaps into place without animating, and onStop and onDestroyView
 * remove posted runnables, animators and listeners.
 */
package com.vivo.handoff.setting.set.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.connect.AccountLoginCallback;
import com.vivo.connect.CheckAuthorizationCallback;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.config.WindowsTools;
import com.vivo.handoff.core.contract.view.HandOffView;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.permission.api.PermissionCallback;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.theme.HandOffStateHelper;
import com.vivo.handoff.core.statistics.StatisticsManager;
import com.vivo.handoff.core.theme.ThemeConfigProvider;
import com.vivo.handoff.core.theme.ThemeConfig.ColorMode;
import com.vivo.handoff.core.theme.ThemeConfig.ColorModeType;
import com.vivo.handoff.core.theme.ThemeConfig.DisplayStateListener;
import com.vivo.handoff.core.theme.ThemeConfig.ThemeChangeListener;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.core.upgrade.UpgradeType;
import com.vivo.handoff.core.util.AuthManagerHolder;
import com.vivo.handoff.core.util.DeviceNameHelper;
import com.vivo.handoff.core.util.DeviceQuery;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.util.LaunchSourceHelper;
import com.vivo.handoff.setting.set.tools.UnderlineTextClickableSpan;
import com.vivo.handoff.core.util.LinkMovementHandler;
import com.vivo.handoff.core.util.ViewUtils;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.base.BaseFragment;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.more.view.HandOffMoreSettingActivity;
import com.vivo.handoff.setting.search.HighlightablePreferenceController;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;
import com.vivo.handoff.setting.set.model.entity.HandOffMoreSettingItem;
import com.vivo.handoff.setting.set.presenter.Os3HandOffSettingPresenterImpl;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.handoff.setting.set.tools.HanYiTypeTextViewTools;
import com.vivo.handoff.setting.set.tools.SpanUtils;
import com.vivo.handoff.setting.set.view.adapter.Os3HandOffSettingAdapter;
import com.vivo.handoff.trackerConfig.ITrackerConfig;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * OS3风格的设置页面
 */
public class Os3HandOffSettingFragment extends BaseFragment<Os3HandOffSettingPresenterImpl>
        implements HandOffView, ThemeChangeListener, DisplayStateListener,
        IHandOffAccountManager.AccountChangeListener, AuthManagerHolder.AuthListener, PermissionCallback {
    /**
     * Intent action for a package-clean screen; goManagerMemory starts it only after
     * ComponentChecker reports that the action resolves.
     */
    private static final String ACTION_PACKAGE_CLEAN = "com.iqoo.secure.action.PACKAGE_CLEAN";

    public static final int VALUE_ONE = 1;
    /**
     * 不在合法范围内
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Alpha applied to the tips text, banner and title for a non-main account, alongside disabling
     * the switch. These constants are boxed Floats and are unboxed wherever they are used.
     */
    private static final Float DISABLED_ALPHA = 0.3f;
    private static final Float MAX_ALPHA_VALUE = 255f;
    /**
     * Used by animateTip: the banner fades between FULL_ALPHA and HIDDEN_ALPHA and scales between
     * SMALL_SCALE and NORMAL_SCALE around its center.
     */
    private static final Float FULL_ALPHA = 1f;
    private static final Float HIDDEN_ALPHA = 0f;
    private static final Float SMALL_SCALE = 0.9f;
    private static final Float NORMAL_SCALE = 1f;
    /**
     * 负责接续连接中覆盖在控制中心控件上的view
     */
    private HandoffSettingTipLayout connectTipLayout;

    /**
     * help菜单id
     */
    private int helpMenuItemId;
    /**
     * 多端连接接续开关
     */
    private VLoadingMoveBoolButton handoffSwitch;

    /**
     * Animates tipContainer's height from 0 to 1 as a progress factor. It is cancelled and cleared
     * in cancelTipAnimation, onStop and onDestroyView, so it must be checked for null before use.
     */
    private ValueAnimator heightAnimator;
    /**
     * Created lazily in showConnectTip so the container can follow the banner's height while it
     * stays visible; onDestroyView removes it from the banner's ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private BackTopNestedScrollView scrollView;
    /**
     * The posted runnables are kept in fields only so onStop and onDestroyView can remove them
     * before they run against views that are gone.
     */
    private Runnable moreHighlightRunnable;
    private Runnable highlightRunnable;
    private Runnable heightRunnable;

    /**
     * Primary color captured in initView; onSettingsLoaded passes it to setTipsText, and the
     * low-memory dialog uses it for its link when the color mode is above 0.
     */
    private int primaryColor;
    private ThemeConfigProvider colorHelper;
    /** 系统颜色模式 */
    private @ColorMode int colorMode;
    /**
     * Shows the sub-account toasts; onPause cancels any toast still on screen.
     */
    private ToastHelper toastHelper = new ToastHelper();

    private VRecyclerView recyclerView;
    private IHandOffAccountManager accountManager;
    private LinearLayoutManager layoutManager;
    private Os3HandOffSettingAdapter adapter;

    /**
     * HandOffStateHelper singleton that supplies the login state; onDestroyView sets it to null,
     * so refreshConnectTip must not run after the view is destroyed.
     */
    private HandOffStateHelper accountHelper;
    /**
     * Authorization holder. It decides whether WLAN use needs a request and calls back
     * onWlanStatusChanged; this fragment registers in initView and unregisters in onDestroyView.
     */
    private AuthManagerHolder connectBaseManager;
    private WifiManager wifiManager;
    /**
     * Device-link row; its click only shows a toast for a non-main account and does nothing
     * otherwise.
     */
    private ViewGroup deviceLinkItem;
    /**
     * Master multi-device setting, assigned only by onMultiDeviceChanged. setHandoffEnabled and
     * onMultiDeviceToggleFailed dereference it, so they depend on a non-null onMultiDeviceChanged
     * having arrived first.
     */
    private HandoffBaseSet handoffSet;
    private ViewGroup tipContainer;
    private VToolbar toolbar;
    private ImageView topImage;
    /**
     * 承载lottie动画的容器
     */
    private LinearLayout topLottieLayout;
    /**
     * 控制中心状态前的文本区域
     */
    private TextView tipsTextView;
    /**
     * 提示条上的操作按钮
     */
    private TextView connectButtonText;
    /**
     * 提示条文本
     */
    private TextView connectTipsText;
    /**
     * 隐藏按钮
     */
    private ImageView cancelImage;
    /**
     * Title beside the master switch; its text comes from a string array through ResourceProvider,
     * and it is dimmed for sub accounts.
     */
    private TextView checkTitle;

    /**
     * Search key taken from the launching intent and cut down to the part after its first
     * underscore; highlightItemView and findItemPosition match items against it.
     */
    private String settingKey;
    /**
     * View animation set (scale plus alpha) for the banner, kept so it can be cancelled when a
     * newer animateTip starts or the page stops.
     */
    private AnimationSet tipAnimationSet;
    /**
     * True after onPause or onResume. The next animateTip then sets the container height directly
     * instead of animating, and clears the flag; showConnectTip also clears it when it is asked to
     * hide a banner that is already hidden.
     */
    private boolean afterResume;
    /**
     * Created at the end of initView and only used from posted runnables, which run after it
     * exists.
     */
    private HighlightablePreferenceController highlightController;
    /**
     * Set in initData and consumed by the first onSettingsLoaded, so the search highlight runs
     * once per data load instead of on every list refresh.
     */
    private boolean pendingHighlight = false;
    /**
     * 连接接续的高度
     */
    private int connectTipHeight;
    /**
     * Last banner height seen by updateTipHeight; because it is compared first, a layout pass that
     * leaves the height unchanged starts no new height update.
     */
    private int lastTipHeight;

    /**
     * Connection-state flags. initData seeds them from the presenter and accountHelper, the
     * onBleChanged, onWlanChanged and onLoginChanged callbacks keep them current, and
     * refreshConnectTip reads them to decide whether the banner shows.
     */
    private boolean bleEnabled;
    private boolean wlanEnabled;
    private boolean loginState;
    /**
     * Set when the banner button is tapped in state 2. onWlanChanged skips its refresh while this
     * is set, and onBleChanged clears it once Bluetooth reports on in that state.
     */
    private boolean bleSwitchRequested;
    /**
     * Failure code from the last banner-button tap (1, 2, 4 or 8 as handled in onSwitchClick);
     * onBleChanged reads it to tell whether the state-2 request has finished.
     */
    private int currentState;

    /**
     * Low-memory dialog, built once by showLowMemoryDialog and shown again on later calls without
     * being rebuilt.
     */
    private Dialog dialog;
    /**
     * Set in onStart; onStop reports the difference as the page's visible duration.
     */
    private Long startTime;
    /**
     * Set when the help link inside the low-memory dialog is tapped, so onResume shows the dialog
     * again after the help page closes; both dialog buttons clear it.
     */
    private boolean showDialogOnResume;
    private final String TAG = "Os3HandOffSettingFragment";
    /**
     * True only when the system multi-device setting is on and permission is held (recomputed in
     * onResume) or as reported by onMultiDeviceChanged; it gates the banner and openHelp.
     */
    private boolean handoffEnabled;
    /**
     * 上次曝光上报的提醒条件，避免重复上报
     */
    private int lastReminderType = -1;
    /**
     * Listener the switch calls while it is in wait mode, which setNotWait(false) turns on when
     * permission is missing; it routes the tap through onWaitButtonClick.
     */
    private final VMoveBoolButton.OnWaitListener waitListener = button -> onWaitButtonClick(button);

    // 数据上报：增加原因区分卡片曝光/点击上报
    private void trackReminderClick(int conditionCode, @ITrackerConfig.ReminderClickType int type) {
        // Reports a banner click; the condition code is first reduced to a reminder type by
        // getReminderType.
        TrackerConfigHelper.getInstance().trackOnClickReminderBanner(getReminderType(conditionCode), type);
    }

    /**
     * Reduces a condition code to a reporting category: code 8, the same value onSwitchClick
     * answers by launching account login, gives 1, and every other code gives 2. For example, code
     * 4 reports as 2.
     */
    @ITrackerConfig.ReminderType
    private int getReminderType(int conditionCode) {
        if (conditionCode == 8) {
            return 1;
        }
        return 2;
    }

    // 数据上报：增加原因区分卡片曝光/点击上报
    private void trackReminderShown(int conditionCode) {
        // Reports an exposure only when the condition code differs from the last one reported.
        // Refreshes that show code 4, then 4, then 8, then 4 report 4, 8 and 4, so three reports
        // instead of four.
        if (lastReminderType == conditionCode) {
            return;
        }
        lastReminderType = conditionCode;
        TrackerConfigHelper.getInstance().trackOnShowReminderBanner(getReminderType(conditionCode));
    }

    /**
     * Same 8-to-1, otherwise-2 mapping as getReminderType, but typed as a click type; the banner
     * button uses it, while the close icon always reports click type 4.
     */
    @ITrackerConfig.ReminderClickType
    private int getClickType(int conditionCode) {
        if (conditionCode == 8) {
            return 1;
        }
        return 2;
    }

    /**
     * Shortcut that tags every log line with TAG and passes format arguments through to the
     * logger.
     */
    private void logDebug(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    /**
     * Runs the presenter's start-up work and seeds the banner flags. The upgrade check runs only
     * for the main account, and the BLE, WLAN and login flags are read only when a presenter
     * exists; otherwise they keep their default of false.
     */
    @Override
    protected void initData() {
        super.initData();
        // Arms the one-time highlight that onSettingsLoaded performs after the list data arrives.
        pendingHighlight = true;
        if (getPresenter() != null) {
            getPresenter().startLifeMonitor();
            if (AccountSession.getInstance().isMainAccount()) {
                getPresenter().checkConnectInfo(UpgradeType.LOAD);
            }
            bleEnabled = getPresenter().isBleEnabled();
            wlanEnabled = getPresenter().isWifiEnabled();
            loginState = accountHelper.isLoggedIn(requireContext());
        }
        logDebug("resetAllStatistics of WLAN");
        // Resets the collected statistics each time the page initializes its data.
        StatisticsManager.getInstance().resetAll();
    }

    /**
     * Returns null when the fragment has no context yet; this is why every presenter call in this
     * class is guarded by a null check.
     */
    @Override
    protected Os3HandOffSettingPresenterImpl createPresenter() {
        if (getContext() != null) {
            return new Os3HandOffSettingPresenterImpl(getContext());
        }
        return null;
    }

    /**
     * Stores the flag and then redraws the banner on the delayed (100 ms) path. refreshConnectTip
     * reads the login state from accountHelper again before it decides.
     */
    public void setLoginState(Boolean loginState) {
        this.loginState = loginState;
        refreshConnectTip(true);
    }

    /**
     * Registers this fragment with the account manager and theme provider and hooks up list and
     * banner clicks; the matching unregistration happens in onDestroyView.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        super.initListener();
        // The account manager comes from the BleManager singleton; onDestroyView removes this
        // listener and drops the reference.
        accountManager = BleManager.getInstance().getHandOffAccountManager();
        accountManager.addAccountChangeListener(this);
        colorHelper.addThemeChangeListener(this);
        colorHelper.addDisplayStateListener(this);
        // List rows go to onHandoffItemClick, the close icon to onCancelClick, and the banner's
        // action text to onSwitchClick.
        adapter.setOnItemClickListener((pos, handoffBaseSet) -> onHandoffItemClick(pos, handoffBaseSet));
        cancelImage.setOnClickListener(v -> onCancelClick(v));
        connectButtonText.setOnClickListener(v -> onSwitchClick(v));
    }

    /**
     * Looks up every view, creates the helpers and the adapter, sets the switch state from the
     * system setting and permission, applies sub-account dimming, builds the toolbar, and asks the
     * presenter to load the list. The list itself arrives later through onSettingsLoaded.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = view.findViewById(R.id.recycler_view);
        tipsTextView = (TextView) view.findViewById(R.id.tips_tv);
        checkTitle = (TextView) view.findViewById(R.id.check_title);
        // The title text comes from a string array resource through ResourceProvider rather than
        // from a plain string id.
        checkTitle.setText(ResourceProvider.getInstance().getArrayString(R.array.multidevice_link_array));
        scrollView = (BackTopNestedScrollView) view.findViewById(R.id.set_scrollview);
        scrollView.setShowScrollBar(true);
        topImage = (ImageView) view.findViewById(R.id.setting_top_iv);
        // The header image is hidden from accessibility services so screen readers skip it.
        topImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        topLottieLayout = (LinearLayout) view.findViewById(R.id.setting_top_lottie_layout);
        connectTipLayout = (HandoffSettingTipLayout) view.findViewById(R.id.handoff_set_connect_ly);
        connectTipLayout.setFocusable(true);
        cancelImage = (ImageView) view.findViewById(R.id.handoff_set_cancel_iv);
        cancelImage.setContentDescription(getString(R.string.handoff_set_cancel_iv_off));
        connectTipsText = (TextView) view.findViewById(R.id.handoff_set_connect_tips);
        connectButtonText = (TextView) view.findViewById(R.id.handoff_set_connect_btn);
        tipContainer = (ViewGroup) view.findViewById(R.id.control_tip);
        accountHelper = HandOffStateHelper.getInstance();
        connectBaseManager = AuthManagerHolder.getInstance();
        // Subscribes to authorization events such as onWlanStatusChanged; onDestroyView
        // unsubscribes.
        connectBaseManager.addAuthListener(this);
        colorHelper = new ThemeConfigProvider(requireContext());
        primaryColor = colorHelper.getPrimaryColor();
        colorMode = colorHelper.getColorMode();
        // The adapter starts with an empty list; onSettingsLoaded fills it and notifies it.
        adapter = new Os3HandOffSettingAdapter(new ArrayList<>(), getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Turns off the list's own nested scrolling so that scrolling is handled by the outer
        // scrollView, which scrollToTop and the highlight scrolling act on.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnMoreItemClickListener(this::onItemClick);
        // The adapter observes the fragment lifecycle; onDestroyView removes it as an observer
        // before detaching it from the list.
        getLifecycle().addObserver(adapter);
        if (getPresenter() != null) {
            getPresenter().attachOs3Adapter(adapter);
        }
        handoffSwitch = view.findViewById(R.id.first_check);
        // The switch shows checked only when the system setting is on and permission is held. For
        // example, a setting that is on without permission shows unchecked, and the switch is in
        // wait mode because setNotWait receives false.
        boolean isAuth = AccountSession.getInstance().getPermissionHelper().hasPermission();
        handoffSwitch.setNotWait(isAuth);
        handoffSwitch.setOnWaitListener(waitListener);
        handoffSwitch.setChecked(ComponentChecker.isMultiDeviceHandOffEnabled(getContext()) && isAuth);
        adapter.notifyMultiDeviceEnable(handoffSwitch.isChecked());
        // User toggles go to onCheckedChanged, which pushes the new value through
        // setHandoffEnabled.
        handoffSwitch.setComptCheckedChangedListener((compoundButton, isChecked) -> onCheckedChanged(
                compoundButton,
                isChecked));
        handoffSwitch.enableFollowSystemColor(true);
        // Custom accessibility information for the switch. When the inner button is a
        // VMoveBoolButton, that button fills the node; otherwise the node is described as a toggle
        // button with an opened or closed text that matches the current state, plus an action with
        // id 16 that is labelled only on simplified-Chinese systems.
        ViewCompat.setAccessibilityDelegate(handoffSwitch, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);

                View delegate = ((VLoadingMoveBoolButton) v).getCompatibleMoveBoolButton();
                if (delegate instanceof VMoveBoolButton) {
                    ((VMoveBoolButton) delegate).setAccessibilityNodeInfo(info);
                } else {
                    info.setClassName(ToggleButton.class.getName());
                    info.setRoleDescription(",");
                    info.setContentDescription(handoffSwitch.getContext()
                            .getString(handoffSwitch.isChecked() ? R.string.item_text_phone_opened
                                    : R.string.handoff_set_closed));
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            16,
                            SystemProperties.isSimpleChinese() ? "切换" : null));
                }
            }
        });
        deviceLinkItem = (ViewGroup) view.findViewById(R.id.devicelink_item);
        // The device-link row reacts only for sub accounts, which get the not-supported toast.
        deviceLinkItem.setOnClickListener(v -> onDeviceLinkClick(v));
        ViewUtils.setVisibility(checkTitle, android.view.View.VISIBLE);
        ViewUtils.setVisibility(tipsTextView, android.view.View.VISIBLE);
        ViewUtils.setVisibility(topImage, android.view.View.VISIBLE);
        ViewUtils.setVisibility(topLottieLayout, android.view.View.VISIBLE);
        ViewUtils.setVisibility(connectTipLayout, android.view.View.VISIBLE);
        ViewUtils.setVisibility(cancelImage, android.view.View.VISIBLE);
        // On systems other than OS1, the banner button takes the helper's style and the title a
        // custom typeface with weight 60.
        if (!DeviceUtils.isOs1()) {
            accountHelper.applyButtonStyle(connectButtonText);
            checkTitle.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(60, 0));
        }
        // Sub accounts see the tips, banner and title at 0.3 alpha and cannot toggle the switch;
        // refreshConnectTip also hides the banner entirely for them.
        if (!AccountSession.getInstance().isMainAccount()) {
            tipsTextView.setAlpha(DISABLED_ALPHA);
            connectTipLayout.setAlpha(DISABLED_ALPHA);
            checkTitle.setAlpha(DISABLED_ALPHA);
            handoffSwitch.setEnabled(false);
        }
        // Applies the corner radius for the current color variant; later theme changes arrive
        // through onRadiusChanged.
        updateCornerRadius(colorHelper.getColorVariant());
        initToolbar(view);
        if (getPresenter() != null) {
            // Asks the presenter for the list; the result comes back through onSettingsLoaded.
            getPresenter().loadData();
        }
        // Hides the page when the intent carries a usable search key, so the user does not see the
        // scroll jump before the highlight.
        tryScrollToSearchItem();
        highlightController = new HighlightablePreferenceController(requireContext());

        // Pads size the header animation area by orientation now; onConfigurationChanged resizes
        // it again later.
        if (SystemProperties.IS_PAD) {
            Configuration configuration = getResources().getConfiguration();
            initPadMetrics(configuration);
        }
    }

    /**
     * Configures the toolbar: title, back button, a single help menu item whose id is kept in
     * helpMenuItemId, a tap on the title to scroll to top, and linkage with the scroll view for
     * the collapsing effect.
     */
    private void initToolbar(View view) {
        toolbar = (VToolbar) view.findViewById(R.id.bbk_title_view);
        CommonViewUtils.initToolbarStyle(toolbar, true);
        toolbar.setTitle(getString(DeviceNameHelper.getParentTitleRes(requireContext())));
        toolbar.setOnTitleClickListener(v -> onTitleClick(v));
        toolbar.setNavigationContentDescription(getString(R.string.back));
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        updateTitleBackVisible();
        toolbar.startAddMenu();
        // OS1 uses a drawable help icon tinted with a color state list; other versions pass a
        // fixed icon value to addMenuItem.
        if (DeviceUtils.isOs1()) {
            helpMenuItemId = toolbar.addMenuItem(R.drawable.ic_help_os1);
            toolbar.setMenuItemTint(helpMenuItemId,
                    getResources().getColorStateList(R.color.torviria_vtoolbar_menu_icon_color_rom13_5, null),
                    PorterDuff.Mode.SRC_IN);
        } else {
            helpMenuItemId = toolbar.addMenuItem(3892);
        }
        toolbar.setMenuItemContentDescription(helpMenuItemId, getString(R.string.handoff_setting_help_and_feedback));
        boolean isMainUser = AccountSession.getInstance().isMainAccount();
        // Help starts enabled only for the main account; onMultiDeviceChanged later enables or
        // disables it to match the multi-device setting.
        toolbar.setMenuItemEnable(helpMenuItemId, isMainUser);
        toolbar.endAddMenu();
        toolbar.setMenuItemClickListener(menuItem -> onMenuItemSelected(menuItem));
        // On a pad opened from somewhere other than the system settings, the toolbar is marked as
        // heading level 1 for accessibility.
        if (SystemProperties.IS_PAD && !LaunchSourceHelper.isLaunchedFromSettings(getActivity().getIntent())) {
            toolbar.setHeadingLevel(1);
        }
        CommonViewUtils.bindScrollViews(toolbar, (NestedScrollLayout) view.findViewById(R.id.scroll_root), scrollView);
        // Sets the activity title to a single comma instead of the page name; the visible title
        // lives on the toolbar.
        getActivity().setTitle(",");
    }

    /**
     * Phones always show the back button. A pad shows it only in multi-window or
     * picture-in-picture mode, so a full-screen pad page has no back icon and its navigation view
     * is GONE. Called from initToolbar and from the configuration, multi-window and
     * picture-in-picture callbacks.
     */
    private void updateTitleBackVisible() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean navigationVisible = !SystemProperties.IS_PAD || WindowsTools.isInMultiOrPictureMode(activity);
            logDebug("updateTitleBackVisible isPad:%s isInPictureInPictureMode:%s isInMultiWindowMode:%s isInMultiOrPictureMode:%s navigationVisible:%s",
                    SystemProperties.IS_PAD, WindowsTools.isInPictureInPictureMode(activity),
                    WindowsTools.isInMultiWindowMode(activity), WindowsTools.isInMultiOrPictureMode(activity),
                    navigationVisible);
            toolbar.setNavigationIcon(navigationVisible ? 3909 : 0);
            toolbar.setNavigationViewVisiable(navigationVisible ? View.VISIBLE : View.GONE);
            logDebug("updateTitleBackVisible WindowsTools.isActivityEmbedded:%s",
                    WindowsTools.isActivityEmbedded(activity));
        }
    }

    /**
     * Does nothing when the fragment is already detached from its activity.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Starts an account-login activity in another package by explicit component name, with
     * startType 0 and FLAG_ACTIVITY_NEW_TASK; CommonViewUtils.startActivitySafely performs the
     * launch.
     */
    private void launchAccountLogin() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.AccountLoginLaunchActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("startType", 0);
        CommonViewUtils.startActivitySafely(getContext(), intent);
    }

    /**
     * Routes a list tap. The app entry with id "50002" opens the location settings. The custom
     * item with key CUSTOM_SETTING_SEARCH_RESOURCE_1009 opens the NFC touch page, but only when
     * that external activity is installed. Every other item opens the details screen. Nothing
     * happens when there is no presenter.
     */
    private void onHandoffItemClick(int position, HandoffBaseSet handoffBaseSet) {
        if (getPresenter() == null) {
            return;
        }
        logDebug("  handoffBaseSet  is appid %s  isEnable is %s",
                handoffBaseSet.getId(),
                handoffBaseSet.isEnable());

        if (handoffBaseSet instanceof HandOffAppSet) {
            String appId = ((HandOffAppSet) handoffBaseSet).getAppId();
            if (TextUtils.equals(appId, "50002")) {
                openLocationSetting();
            } else {
                openDetails(handoffBaseSet);
            }
        } else if (handoffBaseSet instanceof CustomHandOffItem) {
            CustomHandOffItem customHandOffItem = (CustomHandOffItem) handoffBaseSet;
            if (ComponentChecker.isComponentAvailable(getActivity(),
                    "com.vivo.upnpserver",
                    "com.vivo.upnpserver.activity.NfcTouchPushActivity")
                    && TextUtils.equals("CUSTOM_SETTING_SEARCH_RESOURCE_1009", customHandOffItem.getKey())) {
                openNfcTouchSettings();
            } else {
                openDetails(handoffBaseSet);
            }
        } else {
            openDetails(handoffBaseSet);
        }
    }

    /**
     * The close icon only acts for the main account. It records the dismissal for the current
     * condition code with ComponentChecker, reports click type 4, and redraws the banner at once
     * (refreshConnectTip(false) posts with no delay).
     */
    private void onCancelClick(View v) {
        if (AccountSession.getInstance().isMainAccount()) {
            int conditionCode = getPresenter().getConditionState(bleEnabled, wlanEnabled, loginState);
            ComponentChecker.dismissReminder(getContext(), conditionCode);
            trackReminderClick(conditionCode, 4);

            refreshConnectTip(false);
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Handles the banner's action text. The presenter maps the three flags to a failure code: 1
     * turns Bluetooth on; 2 turns Bluetooth on and also WLAN, unless WLAN first needs an
     * authorization request, in which case only the request and Bluetooth start; 4 turns WLAN on,
     * or requests authorization first; 8 launches account login. The code is kept in currentState
     * for onBleChanged.
     */
    private void onSwitchClick(View v) {
        if (getPresenter() != null) {
            wifiManager = getPresenter().getWifiManager();
            currentState = getPresenter().getInitFailState(bleEnabled, wlanEnabled, loginState);
            trackReminderClick(currentState, getClickType(currentState));
        }
        if (AccountSession.getInstance().isMainAccount()) {
            if (currentState == 1) {
                if (getPresenter() != null) {
                    getPresenter().enableBle();
                    Toast.makeText(getActivity(), getResources().getString(R.string.handoff_use_ble_switch), Toast.LENGTH_SHORT).show();
                }
            } else if (currentState == 2) {
                // Marks a Bluetooth-plus-WLAN request as in flight so onWlanChanged holds back its
                // refresh until onBleChanged confirms Bluetooth.
                bleSwitchRequested = true;
                if (getPresenter() != null) {
                    // When authorization is needed, WLAN is not enabled here; after the grant,
                    // onWlanStatusChanged enables it and shows the WLAN toast.
                    boolean needAuthorize = connectBaseManager.shouldRequest(requireActivity(), wifiManager);
                    if (needAuthorize) {
                        connectBaseManager.request(requireActivity(), wifiManager);
                        getPresenter().enableBle();
                        Toast.makeText(getActivity(), getResources().getString(R.string.handoff_use_ble_switch), Toast.LENGTH_SHORT).show();
                    } else {
                        getPresenter().enableBle();
                        getPresenter().enableWifi();
                        Toast.makeText(getActivity(), getResources().getString(R.string.handoff_setting_toast_message), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (currentState == 4) {
                if (getPresenter() != null) {
                    boolean needAuthorize = connectBaseManager.shouldRequest(requireActivity(), wifiManager);
                    if (needAuthorize) {
                        connectBaseManager.request(requireActivity(), wifiManager);
                    } else {
                        getPresenter().enableWifi();
                        Toast.makeText(getActivity(), getResources().getString(R.string.handoff_use_wlan_switch), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (currentState == 8) {
                launchAccountLogin();
            }
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Only the help item has an action, but every menu tap is reported as handled by returning
     * true.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == helpMenuItemId) {
            openHelp();
        }
        return true;
    }

    /**
     * Tapping the toolbar title scrolls the page back to the top.
     */
    private void onTitleClick(View v) {
        scrollView.scrollToTop();
    }

    private void onNavigationClick(View v) {
        finishActivity();
    }

    /**
     * Entries in the "more" section arrive as their label strings and go to onSettingItemClick.
     */
    private void onItemClick(String settingItem) {
        onSettingItemClick(settingItem);
    }

    /**
     * Forwards a user toggle; setHandoffEnabled's return value matters only for the wait-mode
     * path.
     */
    private void onCheckedChanged(View view, boolean isChecked) {
        logDebug("setOnBBKCheckedChangeListener isChecked:%s", isChecked);
        setHandoffEnabled(isChecked);
    }

    private void onDeviceLinkClick(View v) {
        if (!AccountSession.getInstance().isMainAccount()) {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Wait-mode taps leave the switch unchanged, so the wanted state is the opposite of isChecked.
     * When permission is held, the setting is applied, false comes back, and the switch leaves
     * wait mode; without permission a request starts and the switch keeps waiting.
     */
    private void onWaitButtonClick(VMoveBoolButton buttonView) {
        if (!setHandoffEnabled(!buttonView.isChecked())) {
            buttonView.setNotWait(true);
        }
    }

    /**
     * Looks for a view tagged with the search key inside the scroll view; when found it is
     * scrolled to and highlighted, and otherwise the page hidden by tryScrollToSearchItem is
     * simply shown again.
     */
    private void highlightItemView() {
        View view = scrollView.findViewWithTag(settingKey);
        if (view != null) {
            logDebug(" viewTag = %s view.getTop = %s view.getBottom= %s ", view.getTag(), view.getTop(),
                    view.getBottom());
            updateHeightViewState(view);
        } else if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights a list row once the layout manager has a view for that position; rows that are
     * not laid out are skipped.
     */
    private void highlightMoreItemView(LinearLayoutManager layoutManager, int position) {
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        updateHeightViewState(view);
    }

    /**
     * Called on every global layout pass while the banner is shown. Only a real change restarts
     * the height update; for example 120 then 168 gives animateTipHeight(168), while 168 again
     * does nothing.
     */
    private void updateTipHeight() {
        int height = connectTipLayout.getHeight();
        if (lastTipHeight != height) {
            lastTipHeight = height;
            animateTipHeight(lastTipHeight);
        }
    }

    /**
     * Uses the banner's current measured height as the height to show, or as the starting height
     * when hiding.
     */
    private void applyTipVisibility(boolean show) {
        animateTip(show, connectTipLayout.getHeight());
    }

    /**
     * Cancel button of the low-memory dialog: stops the dialog from coming back on resume and asks
     * the presenter to check the login state before closing it.
     */
    private void onDialogCancel(View view) {
        showDialogOnResume = false;
        if (getPresenter() != null) {
            getPresenter().checkLogin();
        }
        dismissDialog();
    }

    /**
     * Manage-space button: stops the dialog from coming back on resume, opens the package-clean
     * screen when supported, and closes the dialog.
     */
    private void onDialogManage(View view) {
        showDialogOnResume = false;
        goManagerMemory();
        dismissDialog();
    }

    /**
     * Linear step between the two heights using the animator's already interpolated factor. For
     * example, from 0 to 160 at factor 0.5 sets 80; the rounding toward zero means 0 to 155 at 0.5
     * gives 77.
     */
    private void updateTipHeightAnimation(ViewGroup.LayoutParams layoutParams, int from, int to,
            ValueAnimator valueAnimator) {
        float animatedFactor = (Float) valueAnimator.getAnimatedValue();
        layoutParams.height = (int) (from + (to - from) * animatedFactor);
        tipContainer.setLayoutParams(layoutParams);
    }

    /**
     * Scrolls the outer scroll view to the view's bottom coordinate and makes the page visible
     * again, which ends the hiding started for search entry.
     */
    private void smoothScrollToView(View view) {
        scrollView.smoothScrollTo(0, view.getBottom());
        logDebug("updateHeightViewState from:%s to:%s", scrollView.getScrollY(), view.getBottom());
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the highlight background and asks the controller to remove it again after its delay.
     */
    private void highlightView(View view) {
        highlightController.addHighlightBackground(view, true);
        highlightController.requestRemoveHighlightDelayed(view);
    }

    /**
     * Posts the scroll first, then the highlight after 200 ms on pads or 600 ms elsewhere, so the
     * highlight appears once scrolling has settled. The runnable is kept so onDestroyView can
     * remove it.
     */
    private void updateHeightViewState(View view) {
        logDebug("updateHeightViewState---->");
        scrollView.post(() -> smoothScrollToView(view));

        long delayMillis = getHighlightDelay();
        final View finalView = view;
        scrollView.postDelayed(highlightRunnable = () -> highlightView(finalView), delayMillis);
    }

    /**
     * Does nothing without a search key. The lookup is posted on the list so it runs after the
     * current data change instead of inside it.
     */
    private void notifyHighlightItem() {
        if (!TextUtils.isEmpty(settingKey)) {
            logDebug("notifyHighlightItemView mSettingKey:%s", settingKey);
            recyclerView.post(() -> highlightItemView());
        }
    }

    /**
     * Applies the toggle when permission is held, updating the model, the adapter's enabled state
     * and the presenter, and returns false. Without permission it only starts a request (frompage
     * -1) and returns true, leaving the model unchanged.
     */
    private boolean setHandoffEnabled(boolean isChecked) {
        if (AccountSession.getInstance().getPermissionHelper().hasPermission()) {
            handoffSet.setEnable(isChecked);
            adapter.notifyMultiDeviceEnable(handoffSet.isEnable());
            if (getPresenter() != null) {
                getPresenter().setHandOffSet(handoffSet);
            }
            return false;
        } else {
            requestConnectBasePermission(-1);
            return true;
        }
    }

    /**
     * Three cases. Hiding a banner that is already INVISIBLE or GONE does nothing except clear
     * afterResume. Showing a banner that is already visible outside the resume path just attaches
     * the layout listener so the height keeps following it. Every other case posts
     * applyTipVisibility; isWithoutAnimation only chooses a 100 ms delay instead of 0, and
     * afterResume decides whether animateTip animates.
     */
    private void showConnectTip(boolean show, boolean isWithoutAnimation) {
        if (!show && (connectTipLayout.getVisibility() == View.INVISIBLE
                || connectTipLayout.getVisibility() == View.GONE)) {
            logDebug("show: false connectLayoutVisible: false");
            if (afterResume) {
                afterResume = false;
            }
            return;
        }
        if (!afterResume && show && connectTipLayout.getVisibility() == View.VISIBLE) {
            logDebug("show: true connectLayoutVisible: true mAfterResume: false");
            if (layoutListener == null) {
                layoutListener = () -> updateTipHeight();
            }
            connectTipLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }
        int delay = isWithoutAnimation ? 100 : 0;
        connectTipLayout.postDelayed(heightRunnable = () -> {
            applyTipVisibility(show);
        }, delay);
    }

    /**
     * Decides whether the banner shows. Sub accounts always get GONE. With Bluetooth, WLAN and
     * login all true the banner hides. Otherwise it shows only when handoff is enabled, the
     * reminder for that condition code has not been dismissed, and the presenter returns a
     * non-empty button label. For example, Bluetooth on, WLAN off, logged in and not dismissed
     * shows the WLAN prompt and reports one exposure.
     */
    private void refreshConnectTip(boolean isWithoutAnimation) {
        loginState = accountHelper.isLoggedIn(requireContext());
        logDebug(TAG, "  mLoginState is %s", loginState);

        if (!AccountSession.getInstance().isMainAccount()) {
            connectTipLayout.setVisibility(View.GONE);
            return;
        }
        // Backgrounds are created only for views without one, so calling this on every refresh
        // keeps the first background.
        setItemBackground(connectButtonText);
        setItemBackground(cancelImage);

        if (bleEnabled && wlanEnabled && loginState) {
            showConnectTip(false, isWithoutAnimation);
        } else {
            int conditionCode = getPresenter().getConditionState(bleEnabled, wlanEnabled, loginState);
            if (handoffEnabled && ComponentChecker.isReminderEnabled(getContext(), conditionCode)) {
                if (getPresenter() != null) {
                    String handOffBtnStr = getPresenter().getConditionMessage(bleEnabled, wlanEnabled, loginState);
                    connectTipsText.setText(getPresenter().getConnectTips(bleEnabled, wlanEnabled, loginState));
                    if (!TextUtils.isEmpty(handOffBtnStr)) {
                        connectButtonText.setText(handOffBtnStr);
                        showConnectTip(true, isWithoutAnimation);
                        // 数据上报：增加原因区分卡片曝光/点击上报
                        trackReminderShown(conditionCode);
                    } else {
                        showConnectTip(false, isWithoutAnimation);
                    }
                    logDebug(TAG, "  btnStr   == %s ", handOffBtnStr);
                }
            } else {
                showConnectTip(false, isWithoutAnimation);
            }
        }
        // The action text is forced visible whatever branch ran above.
        ViewUtils.setVisibility(connectButtonText, android.view.View.VISIBLE);
    }

    /**
     * Reads the settings search extra and keeps only the text after the first underscore,
     * returning true. For example, CUSTOM_SETTING_SEARCH_RESOURCE_1009 becomes
     * SETTING_SEARCH_RESOURCE_1009. A key without an underscore returns false and stays as read,
     * and a null intent or a failed read leaves the previous key in place.
     */
    @SuppressLint("SecDev_Intent_02_2")
    private boolean parseSearchKey(Intent intent) {
        if (intent != null) {
            try {
                settingKey = intent.getStringExtra(":settings:fragment_args_key");
            } catch (Exception e) {
                logDebug("setSearchSettingKeys EXTRA_APP_KEY e:%s", e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(settingKey) && settingKey.contains("_")) {
            // 从综合设置点击入口进来的；
            settingKey = settingKey.substring(settingKey.indexOf("_") + 1);
            logDebug("get extra value:%s", settingKey);
            return true;
        } else {
            logDebug("get extra value failed; getActivity or getIntent is null");
            return false;
        }
    }

    /**
     * Resets the tips text from its string array and recolors the banner button. The passed color
     * and mode are only logged; the button color is taken from colorHelper's current primary
     * color.
     */
    private void setTipsText(@NonNull TextView tipTextView, int systemPrimaryColor, int systemColorMode) {
        logDebug("setTipsCharSequence systemPrimaryColor:#%s,systemColorMode:%s",
                Integer.toHexString(systemPrimaryColor), systemColorMode);

        String tipsText = ResourceProvider.getInstance().getArrayString(R.array.handoff_set_tips_array);
        connectButtonText.setTextColor(colorHelper.getPrimaryColor());
        SpanUtils.create(tipTextView).append(tipsText).apply();
    }

    /**
     * OS1 gets a selector drawable loaded through the application context; other versions get a
     * background built by IconUtils. A view that already has a background keeps it.
     */
    private void setItemBackground(View backgroundView) {
        if (backgroundView.getBackground() == null) {
            backgroundView.setBackground(DeviceUtils.isOs1() ? ProgressDrawableUtils.getDrawable(
                    backgroundView.getContext().getApplicationContext(),
                    R.drawable.list_item_selector_os1) : IconUtils.createItemBackground());
        }
    }

    /**
     * Shows or hides the banner. After a pause or resume, the height, stored height and visibility
     * are set directly and the method returns. Otherwise the container animates: showing goes from
     * the stored height to the measured one over 350 ms, hiding goes from the measured height to 0
     * over 400 ms. For example, showing with stored 0 and measured 150 animates 0 to 150.
     * Alongside, the banner scales over 350 ms, and its 100 ms fade starts 150 ms late when
     * showing.
     */
    private void animateTip(boolean isShow, int height) {
        // Stops any running height or view animation first, so two animations never drive the
        // container at once.
        cancelTipAnimation();

        // This local shadows the field; this.connectTipHeight is the height the container was last
        // set or animated to.
        int connectTipHeight = height;
        logDebug("show: %s connectTipHeight: %s mAfterResume: %s", isShow, connectTipHeight, afterResume);
        if (afterResume) {
            ViewGroup.LayoutParams layoutParams = tipContainer.getLayoutParams();
            layoutParams.height = (isShow ? connectTipHeight : 0);
            this.connectTipHeight = (isShow ? connectTipHeight : 0);
            connectTipLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tipContainer.setLayoutParams(layoutParams);
            afterResume = false;
            return;
        }
        int from = isShow ? this.connectTipHeight : connectTipHeight;
        int to = isShow ? connectTipHeight : 0;
        int duration = isShow ? 350 : 400;

        // No work when the target equals the stored height, for example a second hide request
        // while the stored height is already 0.
        if (to == this.connectTipHeight) {
            return;
        }
        // The stored height is updated before the layout check, so a container already at the
        // target still records the new value.
        this.connectTipHeight = to;
        if (tipContainer.getHeight() == to) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tipContainer.getLayoutParams();

        heightAnimator = new ValueAnimator();
        heightAnimator.setFloatValues(0f, 1f);

        PathInterpolator heightAnimInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        heightAnimator.setInterpolator(heightAnimInterpolator);
        heightAnimator.setDuration(duration);
        heightAnimator.addUpdateListener(animator -> updateTipHeightAnimation(layoutParams, from, to, animator));
        heightAnimator.start();

        // false means the scale and alpha animations each keep their own interpolator instead of
        // sharing one.
        tipAnimationSet = new AnimationSet(false);
        float controlTipScaleFromX = isShow ? SMALL_SCALE : NORMAL_SCALE;
        float controlTipScaleFromY = isShow ? SMALL_SCALE : NORMAL_SCALE;
        float controlTipScaleToX = isShow ? NORMAL_SCALE : SMALL_SCALE;
        float controlTipScaleToY = isShow ? NORMAL_SCALE : SMALL_SCALE;
        ScaleAnimation scaleAnim = new ScaleAnimation(
                controlTipScaleFromX,
                controlTipScaleToX,
                controlTipScaleFromY,
                controlTipScaleToY,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        scaleAnim.setInterpolator(interpolator);
        scaleAnim.setDuration(350);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                logDebug("startTipAnimation scaleAnimation onAnimationStart setVisible isShow:%s", isShow);
                // Making the banner visible when the scale starts lets the show animation be seen;
                // a hide leaves it visible until one of the end callbacks sets GONE.
                if (isShow) {
                    connectTipLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logDebug("startTipAnimation scaleAnimation onAnimationEnd setGone isShow:%s", isShow);
                if (!isShow) {
                    connectTipLayout.setVisibility(View.GONE);
                } else {
                    // After a show animation, the container is resized again to the banner's
                    // laid-out height, in case the content changed its size during the animation.
                    animateTipHeight(connectTipLayout.getHeight());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tipAnimationSet.addAnimation(scaleAnim);

        float controlTipAlphaFrom = isShow ? HIDDEN_ALPHA : FULL_ALPHA;
        float controlTipAlphaTo = isShow ? FULL_ALPHA : HIDDEN_ALPHA;
        long startOffset = isShow ? 150 : 0;
        AlphaAnimation alphaAnim = new AlphaAnimation(controlTipAlphaFrom, controlTipAlphaTo);
        // Keeps the final alpha after the 100 ms fade, so a hidden banner stays transparent until
        // the next animation replaces it.
        alphaAnim.setFillAfter(true);
        alphaAnim.setInterpolator(new PathInterpolator(0.15f, 0.22f, 0.57f, 1f));
        alphaAnim.setDuration(100);
        alphaAnim.setStartOffset(startOffset);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logDebug("startTipAnimation alphaAnimation onAnimationStart setVisible isShow:%s", isShow);
                if (isShow) {
                    connectTipLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logDebug("startTipAnimation alphaAnimation onAnimationEnd setGone isShow:%s", isShow);
                if (!isShow) {
                    connectTipLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tipAnimationSet.addAnimation(alphaAnim);
        connectTipLayout.startAnimation(tipAnimationSet);
    }

    /**
     * Cancels the container height animator and the banner's view animation, drops both
     * references, and clears any animation left on the banner so the next animateTip starts from
     * its current state.
     */
    private void cancelTipAnimation() {
        logDebug("startTipAnimation cancelTipAnimation--->");
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator.removeAllUpdateListeners();
            heightAnimator = null;
        }
        if (tipAnimationSet != null) {
            tipAnimationSet.cancel();
            tipAnimationSet.setAnimationListener(null);
            tipAnimationSet = null;
        }
        connectTipLayout.clearAnimation();
    }

    /**
     * Wait between starting the scroll and adding the highlight: 200 ms on pads, 600 ms on other
     * devices.
     */
    private long getHighlightDelay() {
        return (SystemProperties.IS_PAD ? 200 : 600);
    }

    /**
     * Makes the banner visible and, 200 ms later, sets the container to the banner's height
     * measured at that moment. The height argument and the height read now are only passed on for
     * logging.
     */
    private void animateTipHeight(int height) {
        connectTipLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = tipContainer.getLayoutParams();
        int height1 = connectTipLayout.getHeight();
        connectTipLayout.postDelayed(heightRunnable = () -> {
            changeConnectTipHeight(layoutParams, height1, height);
        }, 200);
    }

    /**
     * Stores the measured banner height as the container's current height, so the next animateTip
     * starts from this value.
     */
    private void changeConnectTipHeight(ViewGroup.LayoutParams layoutParams, int beforeHeight, int height) {
        layoutParams.height = connectTipHeight = connectTipLayout.getHeight();
        logDebug("changeConnectTipHeight beforheight: %s preHeight: %s   height: %s", beforeHeight,
                connectTipHeight, height);
        tipContainer.setLayoutParams(layoutParams);
    }

    /**
     * Without an activity or a root view nothing happens. Otherwise the page is hidden and stays
     * hidden only when a search key is present, until highlightItemView or smoothScrollToView
     * shows it again.
     */
    private void tryScrollToSearchItem() {
        if (getActivity() == null || getView() == null) {
            logDebug("tryScroll2SearchItem activity or view is null");
            return;
        }
        // 从搜索进入时先隐藏列表，滚动到高亮条目后再显示
        getView().setVisibility(View.INVISIBLE);
        boolean needScroll2Search = parseSearchKey(getActivity().getIntent());
        if (!needScroll2Search) {
            getView().setVisibility(View.VISIBLE);
            logDebug("tryScroll2SearchItem, not need scroll");
        } else {
            logDebug("tryScroll2SearchItem, need scroll");
        }
    }

    /**
     * Handles the "more" section by comparing the tapped label with string resources. Check update
     * asks the presenter for an update check and reports setting click 3. The policy label opens
     * the more-settings screen and reports 2. Any other label is only logged. Sub accounts get the
     * not-supported toast.
     */
    public void onSettingItemClick(String settingItem) {
        if (!AccountSession.getInstance().isMainAccount()) {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
            return;
        }
        if (TextUtils.equals(settingItem, getContext().getString(R.string.handoff_check_update))) {
            if (getPresenter() != null) {
                getPresenter().checkConnectInfo(UpgradeType.CHECK);
            }
            TrackerConfigHelper.getInstance().trackOnClickHandOffSetting(3);

        } else if (TextUtils.equals(settingItem, getContext().getString(R.string.handoff_policy))) {
            startActivity(new Intent(getContext(), HandOffMoreSettingActivity.class));
            TrackerConfigHelper.getInstance().trackOnClickHandOffSetting(2);
        } else {
            logDebug(" position is default ");
        }
    }

    /**
     * Theme radius callback; only colorMode is passed on and the variant is not used here.
     */
    @Override
    public void onRadiusChanged(@ColorModeType int colorMode, int colorVariant) {
        updateCornerRadius(colorMode);
    }

    /**
     * Only OS4 changes corner radii. Modes 0, 2 and 3 each use their own banner and header radius;
     * any other mode, 1 included, uses the defaults.
     */
    private void updateCornerRadius(@ColorModeType int colorMode) {
        // 仅OS4切变圆角
        if (DeviceUtils.isOs4()) {
            if (colorMode == 0) {
                CommonViewUtils.setCornerRadius(connectTipLayout,
                        getResources().getDimension(R.dimen.tips_corner_radius_first));
                CommonViewUtils.setCornerRadius(topLottieLayout,
                        getResources().getDimension(R.dimen.corner_radius_first));
            } else if (colorMode == 2) {
                CommonViewUtils.setCornerRadius(connectTipLayout,
                        getResources().getDimension(R.dimen.tips_corner_radius_third));
                CommonViewUtils.setCornerRadius(topLottieLayout,
                        getResources().getDimension(R.dimen.corner_radius_third));
            } else if (colorMode == 3) {
                CommonViewUtils.setCornerRadius(connectTipLayout,
                        getResources().getDimension(R.dimen.tips_corner_radius_forth));
                CommonViewUtils.setCornerRadius(topLottieLayout,
                        getResources().getDimension(R.dimen.corner_radius_forth));
            } else {
                CommonViewUtils.setCornerRadius(connectTipLayout,
                        getResources().getDimension(R.dimen.tips_corner_radius_default));
                CommonViewUtils.setCornerRadius(topLottieLayout,
                        getResources().getDimension(R.dimen.corner_radius_default));
            }
        }
    }

    /**
     * Theme color change: rebuilds the tips text and recolors the banner button.
     */
    @Override
    public void onColorChanged(@ColorMode int colorMode, @ColorInt int systemPrimaryColor, @ColorInt int oldColor) {
        setTipsText(tipsTextView, systemPrimaryColor, colorMode);
    }

    /**
     * Opens a location settings activity in another package with entry_path_key 1. Any exception
     * from the launch, for example when that activity is missing, is caught and logged. Sub
     * accounts get the toast instead.
     */
    public void openLocationSetting() {
        if (AccountSession.getInstance().isMainAccount()) {
            try {
                Intent intent = new Intent();
                ComponentName component = new ComponentName("com.vivo.anywherecontrol",
                        "com.vivo.anywherecontrol.locationsetting.LocationSettingActivity");
                intent.setComponent(component);
                intent.putExtra("entry_path_key", 1);
                startActivity(intent);
            } catch (Exception e) {
                logDebug(TAG, " goAnyWhereApp is error: %s", e.getMessage());
            }
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Authorization callback after a WLAN request. It enables WLAN through the presenter and shows
     * the WLAN toast whatever value isEnable has.
     */
    @Override
    public void onWlanStatusChanged(boolean isEnable) {
        logDebug(" onWlanStatusChanged is %s", isEnable);
        if (getPresenter() != null) {
            getPresenter().enableWifi();
        }
        Toast.makeText(requireContext(), getResources().getString(R.string.handoff_use_wlan_switch), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Opens the package-clean screen with its extras when the action is supported and does nothing
     * otherwise.
     */
    private void goManagerMemory() {
        logDebug(String.format("goManagerMemory isActionSupport:%s",
                Boolean.valueOf(ComponentChecker.isActionSupport(getContext(), ACTION_PACKAGE_CLEAN))));
        if (ComponentChecker.isActionSupport(getContext(), ACTION_PACKAGE_CLEAN)) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PACKAGE_CLEAN);
            intent.setPackage("com.iqoo.secure");
            intent.putExtra("extra_back_function", 1);
            intent.putExtra("from", "com.vivo.obvezo");
            intent.putExtra("package", "com.iqoo.secure_soft_cache");
            startActivity(intent);
        }
    }

    /**
     * Does nothing while handoff is off. A main account with permission opens the help page and
     * reports setting click 1; without permission a request starts with frompage 2. Sub accounts
     * get the toast.
     */
    public void openHelp() {
        if (!handoffEnabled) {
            return;
        }
        if (AccountSession.getInstance().isMainAccount()) {
            if (getPresenter() != null) {
                if (getPresenter().getConnectBasePermissionStatus()) {
                    startActivity(new Intent(getContext(), HandOffSettingHelpActivity.class));
                    TrackerConfigHelper.getInstance().trackOnClickHandOffSetting(1);
                } else {
                    requestConnectBasePermission(2);
                }
            }
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Opens the more-settings screen for the main account only.
     */
    private void openMoreSetting() {
        if (AccountSession.getInstance().isMainAccount()) {
            startActivity(new Intent(getContext(), HandOffMoreSettingActivity.class));
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Opens the NFC touch page by explicit component; a failed launch is caught and logged.
     * onHandoffItemClick checks first that the component exists.
     */
    public void openNfcTouchSettings() {
        if (AccountSession.getInstance().isMainAccount()) {
            try {
                Intent intent = new Intent();
                ComponentName component = new ComponentName("com.vivo.upnpserver",
                        "com.vivo.upnpserver.activity.NfcTouchPushActivity");
                intent.setComponent(component);
                startActivity(intent);
            } catch (Exception e) {
                logDebug(TAG, " goThrowScreenSetting is error: %s", e.getMessage());
            }
        } else {
            toastHelper.show(requireContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Passes the tapped setting as a Serializable extra with come_from set to "settings", so the
     * setting's class has to be serializable.
     */
    private void openDetails(HandoffBaseSet soul) {
        Intent intent = new Intent(getContext(), HandOffSettingDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_handoff_set_key", soul);
        bundle.putSerializable("come_from", "settings");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces one changed entry in the adapter; ignored before the adapter exists.
     */
    @Override
    public void onHandOffSetUpdated(HandoffBaseSet handoffSet) {
        if (adapter != null) {
            adapter.updateSetting(handoffSet);
        }
    }

    /**
     * This screen takes no action on this callback.
     */
    @Override
    public void onSwitchEnabled(boolean hasSwitch) {

    }

    /**
     * Shows the permission request and forwards the grant result to the presenter with the calling
     * page code: -1 from the switch, 2 from help.
     */
    @Override
    public void requestConnectBasePermission(int frompage) {
        AccountSession.getInstance().getObveZoPermission().request(new AuthorizationCallbackBase() {
            @Override
            public void onResult(boolean grantedPermission) {
                logDebug(
                        "ConnectBasePermissionHelper showConnectBasePermissionDialog onResult grantedPermission:%s",
                        grantedPermission);
                if (getPresenter() != null) {
                    getPresenter().onConnectBaseRequestPermissionResult(grantedPermission, frompage);
                }
            }
        });
    }

    /**
     * Refreshes the tips text, swaps in the new list and redraws it all. Only the first load after
     * initData starts the search highlight.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSettingsLoaded(List<HandoffBaseSet> handoffSets) {
        setTipsText(tipsTextView, primaryColor, colorMode);
        adapter.setData(handoffSets);
        adapter.notifyDataSetChanged();
        if (pendingHighlight) {
            pendingHighlight = false;
            notifyHighlightItem();
        }
    }

    /**
     * Stores the Bluetooth state. When Bluetooth comes on after a state-2 tap, the pending flag
     * clears so later WLAN changes refresh the banner again; the banner is then redrawn on the
     * delayed path.
     */
    @Override
    public void onBleChanged(boolean isEnable) {
        bleEnabled = isEnable;
        logDebug(" mBtnState onBle is %s ", currentState);
        if (bleEnabled && currentState == 2) {
            bleSwitchRequested = false;
        }
        refreshConnectTip(true);
    }

    /**
     * Shows the login dialog through the permission helper and records when it was last shown.
     */
    @Override
    public void onAccountLoginRequested(@Nullable AccountLoginCallback callback) {
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().showLoginDialog(callback);
        AppTools.putLastShowLoginDialogTime(getContext());
    }

    /**
     * Stores the WLAN state. While a Bluetooth-plus-WLAN request is pending, WLAN turning on does
     * not redraw the banner; onBleChanged redraws it once Bluetooth is on.
     */
    @Override
    public void onWlanChanged(boolean isEnable) {
        wlanEnabled = isEnable;
        logDebug(" mBtnState onWlan is %s ", currentState);
        if (wlanEnabled && bleSwitchRequested) {
            return;
        }
        refreshConnectTip(true);
    }

    /**
     * Passes the location-control enabled state to the adapter for its rows.
     */
    @Override
    public void onAnyWhereControlChanged(boolean isEnable) {
        logDebug(TAG, " onAnyWhereControlChanged isEnable =%s ", isEnable);
        if (adapter != null) {
            adapter.updateAppEnabled(isEnable);
        }
    }

    /**
     * Short toast whose text comes from a string array.
     */
    @Override
    public void showCheckUpdateTip() {
        Toast.makeText(getContext(), ResourceProvider.getInstance().getArrayString(R.array.handoff_check_update_tip_array),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes a dialog that is already showing, then shows the existing instance again if there is
     * one. Otherwise it builds a dialog whose message ends with a clickable help link, plus cancel
     * and manage-space buttons.
     */
    @Override
    public void showLowMemoryDialog() {
        dismissDialog();
        if (dialog != null) {
            dialog.show();
            return;
        }
        Resources resources = getResources();
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.handoff_not_avail_content)).append(getString(R.string.user_help));
        // Color modes of 0 or below use a fixed resource color for the link; higher modes use the
        // theme's primary color.
        int color =
                (colorMode <= 0) ? resources.getColor(R.color.dialog_complete_text) : primaryColor;
        // Tapping the link closes the dialog, opens help, and marks the dialog to be shown again
        // in onResume.
        UnderlineTextClickableSpan linkSpan = new UnderlineTextClickableSpan(false, color) {

            @Override
            public void onClick(View view) {
                showDialogOnResume = true;
                dismissDialog();
                openHelp();
            }
        };
        // The link covers exactly the appended help text. For example, with a 20-character message
        // and a 4-character help label, the span runs from index 20 to 24, end excluded.
        builder.setSpan(linkSpan, getString(R.string.handoff_not_avail_content).length(),
                getString(R.string.handoff_not_avail_content).length() + getString(R.string.user_help).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boolean isOs1 = DeviceUtils.isOs1();
        View inflater =
                View.inflate(getContext(), isOs1 ? R.layout.dialog_net_error_layout_os1 : R.layout.dialog_net_error_layout,
                        null);
        dialog =
                new VigourDialogBuilder(getContext(), -2).setView(inflater).create();
        TextView title = (TextView) inflater.findViewById(R.id.dialog_title);
        TextView content = inflater.findViewById(R.id.dialog_centent);
        VButton count_down_download = (VButton) inflater.findViewById(R.id.btn_cancel_tv);
        VButton download = (VButton) inflater.findViewById(R.id.btn_handoff_wlan_tv);
        title.setText(getString(DeviceNameHelper.getParentTitleRes(requireContext())));
        content.setText(builder);
        count_down_download.setText(getString(R.string.cancel));
        download.setText(getString(R.string.manage_space));
        if (!isOs1) {
            title.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(75, 0));
            content.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(55, 0));
        }

        // Link handling, a transparent tap highlight and 13 sp text; a failure here is only logged
        // so the dialog still shows.
        try {
            content.setMovementMethod(new LinkMovementHandler());
            content.setHighlightColor(resources.getColor(android.R.color.transparent));
            content.setTextSize(13);
        } catch (Exception e) {
            logDebug("showSystemLowAvailMemoryDialog e: %s ", e);
        }
        count_down_download.setOnClickListener(v -> onDialogCancel(v));
        download.setOnClickListener(v -> onDialogManage(v));
        // The window type is set explicitly before showing, and tapping outside the dialog closes
        // it.
        dialog.getWindow().setType(2038);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Safe to call at any time: it only dismisses a dialog that exists and is showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * This screen takes no action on this callback.
     */
    @Override
    public void onBoundDevicesChanged(List<BoundDeviceInfo> boundDeviceInfos) {

    }

    /**
     * The presenter could not apply the toggle, so both the switch and the model flip back to the
     * opposite of their current values.
     */
    @Override
    public void onMultiDeviceToggleFailed() {
        handoffSwitch.setChecked(!handoffSwitch.isChecked());
        handoffSet.setEnable(!handoffSet.isEnable());
    }

    /**
     * Ignores null. Otherwise it stores the setting, updates the switch's wait mode from the
     * permission, syncs the switch and adapter only when they differ, copies the enabled state
     * into handoffEnabled and the help menu, and redraws the banner at once.
     */
    @Override
    public void onMultiDeviceChanged(@Nullable HandoffBaseSet set) {
        if (set == null) {
            logDebug("handoffBaseSet = null");
            return;
        }
        handoffSet = set;
        boolean isAuth = AccountSession.getInstance().getPermissionHelper().hasPermission();
        handoffSwitch.setNotWait(isAuth);

        // 将开关状态与 handOffSet.isEnable 同步
        if (handoffSwitch.isChecked() != handoffSet.isEnable()) {
            handoffSwitch.setChecked(set.isEnable());
            adapter.notifyMultiDeviceEnable(handoffSet.isEnable());
        }
        logDebug("MultiDeviceLink change enable:%s", handoffSet.isEnable());
        handoffEnabled = set.isEnable();
        toolbar.setMenuItemEnable(helpMenuItemId, handoffSet.isEnable());
        refreshConnectTip(false);

    }

    /**
     * Login callback: stores the flag and redraws the banner on the delayed path.
     */
    @Override
    public void onLoginChanged(boolean loginState) {
        this.loginState = loginState;
        logDebug(TAG, " mLoginState is %s", loginState);
        refreshConnectTip(true);
    }

    /**
     * Resizes the header area for the new orientation (pad) or with the fixed phone dimensions,
     * then re-evaluates the back button for the new window mode.
     */
    @Override
    @RequiresApi(api = 24)
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SystemProperties.IS_PAD) {
            initPadMetrics(newConfig);
        } else {
            initPhoneMetrics(newConfig);
        }

        updateTitleBackVisible();
    }

    /**
     * Picks the header width and height from dimension resources by orientation. Width has OS1,
     * pad OS2.0 and default variants, while height has only pad OS2.0 and default. Fractional
     * sizes are cut to whole pixels, and the header's layout params must be LinearLayout params
     * for the cast.
     */
    private void initPadMetrics(Configuration configuration) {
        int width = 0;
        int height = 0;

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (DeviceUtils.isOs1() ?
                    getResources().getDimension(R.dimen.handoff_setting_details_item_bg_weight_pad_os1) :
                    (SystemProperties.isPadOs20() ?
                            getResources().getDimension(
                                    R.dimen.handoff_setting_details_item_bg_weight_pad_os2) :
                            getResources().getDimension(
                                    R.dimen.handoff_setting_details_item_bg_weight_pad)));
            height = (int) (SystemProperties.isPadOs20() ?
                    getResources().getDimension(
                            R.dimen.handoff_setting_details_item_bg_height_pad_os2) :
                    getResources().getDimension(
                            R.dimen.handoff_setting_details_item_bg_height));
        } else {
            width = (int) (DeviceUtils.isOs1() ?
                    getResources().getDimension(R.dimen.handoff_setting_details_item_bg_land_weight_os1) :
                    (SystemProperties.isPadOs20() ?
                            getResources().getDimension(
                                    R.dimen.handoff_setting_details_item_bg_land_weight_pad_os2) :
                            getResources().getDimension(
                                    R.dimen.handoff_setting_details_item_bg_land_weight)));
            height = (int) (SystemProperties.isPadOs20() ?
                    getResources().getDimension(
                            R.dimen.handoff_setting_details_item_bg_land_height_pad_os2) :
                    getResources().getDimension(
                            R.dimen.handoff_setting_details_item_bg_land_height));
        }

        logDebug(" initDisplayMetrics width is %s and height is %s", width, height);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) topLottieLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        topLottieLayout.setLayoutParams(layoutParams);
    }

    /**
     * Phones use the same two dimensions in every orientation; the configuration argument is not
     * read.
     */
    private void initPhoneMetrics(Configuration configuration) {
        int width = (int) getResources().getDimension(R.dimen.handoff_setting_details_item_bg_weight);
        int height = (int) getResources().getDimension(R.dimen.handoff_setting_details_item_bg_height);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLottieLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        topLottieLayout.setLayoutParams(layoutParams);
    }

    /**
     * Base class for the permission callback; requestConnectBasePermission subclasses it
     * anonymously and only implements onResult.
     */
    private abstract static class AuthorizationCallbackBase implements CheckAuthorizationCallback {

        protected HandoffBaseSet mHandoffSet;

        public AuthorizationCallbackBase() {
        }

    }

    /**
     * Switches VLoadingMoveBoolButton to compatible mode before any layout is inflated, then picks
     * the layout: OS1, OS2 to OS3, or OS4, with foldable variants for the last two.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        VLoadingMoveBoolButton.setCompatible(true);
        if (DeviceUtils.isOs1()) {
            logDebug("onCreateView inflate os1");
            return inflater.inflate(R.layout.old_fragment_hand_off_setting_os1, container, false);
        } else if (!DeviceUtils.isOs4()) {
            logDebug("onCreateView inflate os2~os3");
            if (DeviceQuery.isFoldable()) {
                return inflater.inflate(R.layout.old_fragment_hand_off_setting_foldable, container, false);
            }
            return inflater.inflate(R.layout.old_fragment_hand_off_setting, container, false);
        } else {
            logDebug("onCreateView inflate os4");
            if (DeviceQuery.isFoldable()) {
                return inflater.inflate(R.layout.old_fragment_hand_off_setting_foldable_os4, container, false);
            }
            return inflater.inflate(R.layout.old_fragment_hand_off_setting_os4, container, false);
        }
    }

    /**
     * Tears down everything the view created: dialog, animations, scroll and menu listeners, the
     * theme provider, posted runnables, the auth and account listeners, the layout listener, the
     * lifecycle observer and the adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
        cancelTipAnimation();
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) null);
        toolbar.setMenuItemClickListener(null);
        colorHelper.release();
        if (highlightRunnable != null) {
            scrollView.removeCallbacks(highlightRunnable);
            highlightRunnable = null;
        }
        if (heightRunnable != null) {
            connectTipLayout.removeCallbacks(heightRunnable);
            heightRunnable = null;
        }
        accountHelper = null;
        connectBaseManager.removeAuthListener(this);
        connectBaseManager = null;
        if (accountManager != null) {
            accountManager.removeAccountChangeListener(this);
            accountManager = null;
        }
        if (tipAnimationSet != null) {
            tipAnimationSet.cancel();
            tipAnimationSet = null;
        }
        if (moreHighlightRunnable != null) {
            recyclerView.removeCallbacks(moreHighlightRunnable);
            moreHighlightRunnable = null;
        }
        if (layoutListener != null) {
            connectTipLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        getLifecycle().removeObserver(adapter);
        recyclerView.setAdapter(null);
    }

    /**
     * Entering or leaving multi-window mode may change whether a pad shows the back button.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        logDebug("onMultiWindowModeChanged isInMultiWindowMode:%s", isInMultiWindowMode);
        updateTitleBackVisible();
    }

    /**
     * Cancels the toast and the banner animation and sets afterResume, so the first banner change
     * after returning snaps instead of animating.
     */
    @Override
    public void onPause() {
        super.onPause();
        toastHelper.cancel();
        cancelTipAnimation();
        afterResume = true;
    }

    /**
     * Entering or leaving picture-in-picture may change whether a pad shows the back button.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        logDebug("onPictureInPictureModeChanged onPictureInPictureModeChanged:%s", isInPictureInPictureMode);
        updateTitleBackVisible();
    }

    /**
     * Re-shows the low-memory dialog if its help link was used, recomputes handoffEnabled from the
     * system setting and the permission, and redraws the banner with no delay; afterResume makes
     * that redraw set the height directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        logDebug("  onResume ");
        if (showDialogOnResume) {
            showLowMemoryDialog();
        }
        handoffEnabled =
                ComponentChecker.isMultiDeviceHandOffEnabled(getContext())
                        && AccountSession.getInstance().getPermissionHelper().hasPermission();
        afterResume = true;
        refreshConnectTip(false);
    }

    /**
     * Start of the visible-duration measurement reported in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports how long the page was visible, under the resource name of its title, then cancels
     * the banner animations and removes pending highlight and height runnables.
     */
    @Override
    public void onStop() {
        super.onStop();
        int resId = ResourceProvider.getInstance().getStringId(R.array.multidevice_link_array);
        TrackerConfigHelper.getInstance().trackerOnShowHandOffSettingDuration(
                ResourceProvider.getInstance().getResName(resId), System.currentTimeMillis() - startTime);
        if (tipAnimationSet != null) {
            tipAnimationSet.cancel();
            tipAnimationSet = null;
        }
        if (moreHighlightRunnable != null) {
            recyclerView.removeCallbacks(moreHighlightRunnable);
            moreHighlightRunnable = null;
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (heightRunnable != null) {
            connectTipLayout.removeCallbacks(heightRunnable);
            heightRunnable = null;
        }
    }

    /**
     * The adapter shows the red dot only when the result is RED_HOT; the progress indicator is
     * always turned off here.
     */
    @Override
    public void onUpgradeResult(int upgradeType) {
        if (adapter != null) {
            boolean isRedHot = upgradeType == UpgradeType.RED_HOT;
            logDebug("HandOffSettingAdapter showUpgradeResult setShowRedHot:%s", isRedHot);
            adapter.notifyShowRedPointAndProgress(isRedHot, false);
        }
    }

    /**
     * The presenter's close request finishes the hosting activity.
     */
    @Override
    public void onClose() {
        finishActivity();
    }

    /**
     * A new search intent re-parses the key and highlights again. When the parse fails, the
     * highlight uses whatever key is left in settingKey.
     */
    @Override
    public void onNewIntent(Intent intent) {
        parseSearchKey(intent);
        notifyHighlightItem();
    }

    /**
     * This screen takes no action on authorization changes.
     */
    @Override
    public void onAuthorizationChanged(boolean isAuth) {
    }

    /**
     * This screen takes no action when the device lists update.
     */
    @Override
    public void onDevicesUpdated(int deviceType, List<BoundDeviceInfo> boundDevices, boolean onlyOnline) {

    }

    /**
     * This screen takes no action when the device list changes.
     */
    @Override
    public void onDeviceListChanged(List<BoundDeviceInfo> deviceList) {

    }

    /**
     * Called when the list layout is ready. When a search key matches a row, the row is
     * highlighted after 200 ms on pads or 600 ms elsewhere; the runnable is kept so onStop and
     * onDestroyView can remove it.
     */
    @Override
    public void onLayoutReady(LinearLayoutManager layoutManager) {
        if (!TextUtils.isEmpty(settingKey)) {
            int highlightPosition = findItemPosition(settingKey);
            logDebug("notifyHighlightMoreItemView mHighlightPosition:%s", highlightPosition);
            if (highlightPosition == INVALID_VALUE) {
                return;
            }
            long delayMillis = getMoreHighlightDelay();
            recyclerView.postDelayed(
                    moreHighlightRunnable = () -> highlightMoreItemView(layoutManager, highlightPosition),
                    delayMillis);
        }
    }

    /**
     * Delay before highlighting a list row: 200 ms on pads, 600 ms on other devices.
     */
    private long getMoreHighlightDelay() {
        return SystemProperties.IS_PAD ? 200 : 600;
    }

    /**
     * Returns the index of the first entry whose id matches the key, or -1 when the key is empty
     * or nothing matches. App entries are compared by app id, and the three keyed types by key;
     * entries of other types are skipped. For example, key 1009 with the list [app 50002, custom
     * 1009] gives 1.
     */
    private int findItemPosition(String itemKey) {
        int index = -1;
        if (!TextUtils.isEmpty(itemKey)) {
            List<HandoffBaseSet> dataList = adapter.getData();
            for (int i = 0; i < dataList.size(); i++) {
                HandoffBaseSet handOffSetting = dataList.get(i);
                if (handOffSetting instanceof HandOffAppSet) {
                    if (TextUtils.equals(((HandOffAppSet) handOffSetting).getAppId(), itemKey)) {
                        index = i;
                        break;
                    }
                    continue;
                }

                if (handOffSetting instanceof HandOffSetting) {
                    if (TextUtils.equals(((HandOffSetting) handOffSetting).getKey(), itemKey)) {
                        index = i;
                        break;
                    }
                    continue;
                }

                if (handOffSetting instanceof CustomHandOffItem) {
                    if (TextUtils.equals(((CustomHandOffItem) handOffSetting).getKey(), itemKey)) {
                        index = i;
                        break;
                    }
                    continue;
                }

                if (handOffSetting instanceof HandOffMoreSettingItem) {
                    if (TextUtils.equals(((HandOffMoreSettingItem) handOffSetting).getKey(), itemKey)) {
                        index = i;
                        break;
                    }
                    continue;
                }
            }
        }
        return index;
    }

    /**
     * This screen takes no action on this callback.
     */
    @Override
    public void onPageReady() {

    }
}

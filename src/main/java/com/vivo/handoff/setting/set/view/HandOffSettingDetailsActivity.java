/*
 * Drives a settings detail screen for one app's handoff switches. The presenter supplies the list
 * of settings, a RecyclerView adapter shows them, and the presenter reports back through the
 * SettingDetailsView methods here to refresh rows, show dialogs and report results. Bluetooth,
 * WLAN, NFC read-card and login states are cached in fields and updated by listener callbacks.
 * refreshBottomView turns them, via the presenter's computeSwitchStateCode, into the preconditions
 * text and open button, and onOpenButtonClicked turns the same code into radio-opening calls.
 * initData needs the recycler and theme fields set by initView, and initListener needs the button
 * and adapter set by initData.
 */
package com.vivo.handoff.setting.set.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.listitem.ClickableSpanTextView;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.HomeReceiver;
import com.vivo.connect.AccountLoginCallback;
import com.vivo.connect.CheckAuthorizationCallback;
import com.vivo.core.SystemProperties;
import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.core.anim.CommonViewUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.callback.CoreActivityCallbacks;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.contract.SettingDetailsContract.SettingDetailsView;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.theme.HandOffStateHelper;
import com.vivo.handoff.core.statistics.StatisticsManager;
import com.vivo.handoff.core.theme.ThemeConfigProvider;
import com.vivo.handoff.core.theme.ThemeConfig.ColorModeType;
import com.vivo.handoff.core.theme.ThemeConfig.DisplayStateListener;
import com.vivo.handoff.core.theme.ThemeConfig.ThemeChangeListener;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.constant.HandoffSetType;
import com.vivo.handoff.core.util.AuthManagerHolder;
import com.vivo.handoff.core.util.CommShareDialogFactory;
import com.vivo.handoff.core.util.DeviceNameHelper;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.LaunchSourceHelper;
import com.vivo.handoff.core.util.LinkMovementHandler;
import com.vivo.handoff.core.util.ViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.base.BaseActivity;
import com.vivo.handoff.setting.core.base.BaseActivityCallbacks;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.nfc.INfcControl;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.setting.core.screen.ScreenChangeHelper;
import com.vivo.handoff.setting.core.view.ViewHeightLinearLayout;
import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.help.view.RecyclerLottieAnimationView;
import com.vivo.handoff.setting.search.HandOffSettingDetailsSearchProvider;
import com.vivo.handoff.setting.search.HighlightablePreferenceController;
import com.vivo.handoff.setting.search.search.Indexable;
import com.vivo.handoff.setting.set.presenter.HandOffSettingDetailsPresenterImpl;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.handoff.setting.set.tools.HanYiTypeTextViewTools;
import com.vivo.handoff.setting.set.tools.UnderlineTextClickableSpan;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingDetailsAdapter;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;
import com.vivo.handoff.trackerConfig.TrackerKeyTools;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.Arrays;
import java.util.List;

/**
 * One object receives theme, display, account, authorization, screen-on and home-key events. Each
 * handler updates cached state and then rebinds the list, refreshes the bottom preconditions area,
 * or dismisses dialogs.
 */
public class HandOffSettingDetailsActivity extends BaseActivity<HandOffSettingDetailsPresenterImpl>
        implements SettingDetailsView, ThemeChangeListener, DisplayStateListener, IHandOffAccountManager.AccountChangeListener,
        AuthManagerHolder.AuthListener, BaseActivityCallbacks, CoreActivityCallbacks, ScreenChangeHelper.ScreenChangeListener, HomeReceiver.HomeKeyListener {
    private static final String TAG = HandOffSettingDetailsActivity.class.getSimpleName();
    private static final String PHONE_HANDOFF_PACKAGE = "com.vivo.phonehandoff";
    private static final String PHONE_SETTING_ACTIVITY = "com.vivo.phonehandoff.PhoneHandoffSettingActivity";
    private static final String AUTH_DIALOG_ACTIVITY = "com.vivo.phonehandoff.AuthDialogActivity";
    private static final String PACKAGE_CLEAN_ACTION = "com.iqoo.secure.action.PACKAGE_CLEAN";
    /**
     * toPhoneDialogActivity passes these request codes to startActivityForResult. onActivityResult
     * treats both codes the same way, pushing the auth result to the adapter.
     */
    private static final int REQUEST_PHONE_SETTING = 9001;
    private static final int REQUEST_AUTH = 1;
    /**
     * Boolean extra read from the result intent of either phone activity. Missing data or a
     * missing extra both leave isAuthenticationPass false.
     */
    private static final String EXTRA_IS_PASS = "is_pass";
    public static final String EXTRA_HANDOFF_SET_KEY = "extra_handoff_set_key";
    /**
     * Public and static, so the search index provider can be read without creating this activity.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new HandOffSettingDetailsSearchProvider();

    /**
     * Alpha applied in initView to the open button and the precondition text when the account is
     * not the main account.
     */
    private static final Float FLOAT_ALPHA = 0.3F;
    private static final Float OPAQUE_ALPHA = 255.0F;
    private static final Float FULL_ALPHA = 1.0F;

    private IHandOffAccountManager mAccountManager;

    private AuthManagerHolder mAuthManagerHolder;

    private HandOffStateHelper mHandOffStateHelper;
    private ThemeConfigProvider mThemeProvider;

    /**
     * Package-private because TipsBannerAnimator creates, cancels and replaces these two on this
     * activity. onDestroy cancels whichever one is still set.
     */
    ValueAnimator mTipsHeightAnimator;
    AnimationSet mTipsAnimationSet;
    private VTipsPopupWindow mTipsPopupWindow;
    /**
     * The four share dialogs are built on first use and reused afterwards. dismissAllDialogs and
     * onPowerModeChanged go through all of them together with mNetErrorDialog.
     */
    private Dialog mNewGuidCommShareDialog, mCompatibleShareDialog, mOldUpdateShareDialog, mAnySwitchOpenOfCommShareDialog;
    private Dialog mNetErrorDialog;
    private CommShareDialogFactory mCommShareDialogFactory;

    /**
     * Set true by the help link in the low-memory dialog, and set false by that dialog's two
     * buttons.
     */
    private boolean mHelpMenuClicked;
    private int primaryColor;
    private int mColorMode;
    /**
     * Id returned by addMenuItem in initToolbar. onMenuItemClicked compares clicked items against
     * it to open the help page.
     */
    private int helpMenuId;
    private int colorVariant;
    private VToolbar mTitleBarView;
    private VRecyclerView huoNengRecycler;
    private HandOffSettingDetailsAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout detailLl;
    private RelativeLayout mTipsBannerRl;
    private ImageView arrowImage;

    private ClickableSpanTextView mTipsBannerCstv;
    private ClickableSpanTextView nfcSupportText;


    /**
     * Scrolled back to the top by a title tap or by onBackToTop.
     */
    private BackTopNestedScrollView mScrollView;
    private NestedScrollLayout mScrollRoot;
    /**
     * Set only in floating mode, from inside the floating preconditions layout. Stays null
     * otherwise.
     */
    @Nullable
    private VDivider mFloatingDivider;

    /**
     * Last code returned by computeSwitchStateCode, or -1 until the first one. onOpenButtonClicked
     * branches on it. refreshBottomView keeps the previous value so the toast describes the step
     * that was just taken.
     */
    private int mBtnState = -1;

    /**
     * True when the intent's launch-from value equals "10". finish() then closes with the close
     * animations once and clears the flag.
     */
    private boolean launchedFromTrigger = false;

    /**
     * Cached radio and login states. They are first read in initData and updateAppDataList, then
     * updated by the listener callbacks. refreshBottomView and onOpenButtonClicked pass all four
     * to computeSwitchStateCode.
     */
    private boolean mBluetoothStatus = false;
    private boolean mWlanStatus = false;
    private boolean mNfcReadCardStatus = false;
    private boolean mLoginStatus = false;
    /**
     * Result of the last phone activity. The adapter reads it through isAuthPass and receives it
     * through updateFeatureSwitch.
     */
    private boolean isAuthenticationPass = false;
    /**
     * Presenter's isAllSwitchesOn result for the adapter's items. While it is false,
     * refreshBottomView hides the whole preconditions area and returns early.
     */
    private boolean mHasCallBack = false;

    private HighlightablePreferenceController mHighlightController;

    private final ToastHelper mToast = new ToastHelper();

    /**
     * onDestroy removes these from huoNengRecycler's queue when they are non-null.
     */
    private Runnable mHighlightTask;
    private Runnable mClearHighlightTask;

    private WifiManager mWifiManager;
    private INfcControl mNfcControl;
    private TextView openingPreconditionsTv;

    private VButton openingStateBtn;

    /**
     * Toolbar title. Empty until the presenter supplies a name in initToolbar or
     * updateAppDataList.
     */
    private CharSequence appName = "";
    private String sourceId;
    /**
     * Last key passed to highlightSetting. A repeated call with the same key is ignored.
     */
    private String highlightedKey;


    /**
     * Pending-check flags set by onOpenButtonClicked for codes 3, 7, 2 and 5, in that field order.
     * While set, they hold back some WLAN, network and NFC refreshes, so the bottom area is
     * redrawn by the callback that clears them. onBleChanged clears the first three;
     * onNfcReaderChanged clears the NFC flag.
     */
    private boolean sIsNeedCheckHuoNengStatus = false;
    private boolean sIsNeedCheckLogin = false;
    private boolean sIsNeedCheckWLANStatus = false;
    private boolean sIsNeedCheckNfcStatus = false;
    private String launchSource;


    private LinearLayout nfcSupportLl;


    private LinearLayout mPreconditionsLayout;
    /**
     * Chosen through showFloatingPreconditions. The pad orientation layouts resize the floating
     * bar only while this is true.
     */
    private boolean isFloating;
    /**
     * Guard against repeated taps on the open button. It is cleared by showStateToast, by
     * refreshBottomView when the area is hidden, and by branches that start no radio change.
     */
    private boolean isOpenBtnClicked = false;
    /**
     * Main-thread handler for screen callbacks and bottom-margin updates. onDestroy clears its
     * queue and then sets it to null.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());



    /**
     * Gives the presenter this view, so its results come back through the SettingDetailsView
     * methods in this class.
     */
    @Override
    protected HandOffSettingDetailsPresenterImpl createPresenter() {
        return new HandOffSettingDetailsPresenterImpl(this);
    }

    /**
     * Replaces the matching set in the adapter and re-reads auto-connect state. Nothing happens
     * while mAdapter is null, which is before initData and after onDestroy.
     */
    @Override
    public void refreshHandOffSet(HandoffBaseSet appHandoffBaseSet) {
        if (mAdapter != null) {
            mAdapter.updateSet(appHandoffBaseSet);
            mAdapter.refreshAutoConnectState();
        }
    }


    /**
     * Rebinds every row when the radius setting changes. Neither the colour mode argument nor the
     * night mode argument is read here.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onRadiusChanged(@ColorModeType int colorMode, int nightMode) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a nullable set field to CheckAuthorizationCallback. Inside an anonymous subclass, the
     * name handoffBaseSet resolves to this inherited field rather than to the enclosing method's
     * parameter. The field must therefore be assigned before the callback can fire.
     */
    private abstract static class PermissionCallback implements CheckAuthorizationCallback {
        @Nullable
        protected HandoffBaseSet handoffBaseSet;

        public PermissionCallback() {
        }
    }


    /**
     * Requests the connect-base permission, then gives the outcome to the presenter together with
     * the set and setType that prompted it. Page launches in this class pass a null set with types
     * 2, 6 and 7.
     */
    public void showConnectBasePermissionDialog(@Nullable HandoffBaseSet handoffBaseSet, @HandoffSetType int setType) {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                logDebug("ConnectBasePermissionHelper showConnectBasePermissionDialog onResult grantedPermission:%s", isGranted);
                if (getPresenter() != null) {
                    getPresenter().onPermissionResult(isGranted, handoffBaseSet, setType);
                }
            }
        };
        // Without this assignment, onResult would forward null, because handoffBaseSet inside the
        // anonymous class names the field and not the parameter.
        callback.handoffBaseSet = handoffBaseSet;
        AccountSession.getInstance().getObveZoPermission().request(callback);
    }

    @Override
    public void showHandOffSetFailed(HandoffBaseSet handoffBaseSet) {
        logDebug("showHandOffSetFailed handoffBaseSet:%s", handoffBaseSet);
        if (mAdapter != null) {
            // 刷新开关
            mAdapter.showSetFailed(handoffBaseSet);
        }
    }

    /**
     * Restyles the adapter rows with the new primary colour and colour mode. The night mode
     * argument is only accepted, not used.
     */
    @Override
    public void onColorChanged(int colorMode, int primaryColor, int nightMode) {
        logDebug("onSystemColorChanged primaryColor:%s mode:%s", primaryColor, colorMode);
        if (mAdapter != null) {
            mAdapter.setStyle(primaryColor, colorMode);
        }
    }

    /**
     * Calls openWlan and shows the WLAN toast whatever isOpen is. The argument is only logged.
     */
    @Override
    public void onWlanStatusChanged(boolean isOpen) {
        logDebug(" onWlanStatusChanged is %s", isOpen);
        if (getPresenter() != null) {
            getPresenter().getModel().openWlan();
        }
        Toast.makeText(this, getResources().getString(R.string.handoff_setting_toast_message_WLAN), Toast.LENGTH_SHORT).show();

    }

    /**
     * Restyles the toolbar and all five dialog fields for the power mode. Dialogs that were never
     * built are passed as null.
     */
    @Override
    public void onPowerModeChanged(boolean isChargingOrSuperPoswer) {
        super.onPowerModeChanged(isChargingOrSuperPoswer);
        CommonViewUtils.updateToolbarForPowerMode(isChargingOrSuperPoswer, mTitleBarView);
        CommonViewUtils.updateDialogsForPowerMode(isChargingOrSuperPoswer, mNetErrorDialog, mNewGuidCommShareDialog, mCompatibleShareDialog, mOldUpdateShareDialog, mAnySwitchOpenOfCommShareDialog);
    }

    /**
     * Opens the phone app's auth screen when isNewPhone is true, with REQUEST_AUTH. Otherwise it
     * opens the phone app's settings screen, with REQUEST_PHONE_SETTING. Nothing starts when the
     * action is not supported, and any exception is only logged.
     */
    public void toPhoneDialogActivity(boolean isNewPhone) {
        String action = (isNewPhone ? AUTH_DIALOG_ACTIVITY : PHONE_SETTING_ACTIVITY);
        try {
            Intent intent = new Intent();
            // Setting the package restricts intent resolution to that one app. The action is added
            // only after the support check passes.
            intent.setPackage(PHONE_HANDOFF_PACKAGE);
            if (isNewPhone) {
                if (ComponentChecker.isActionSupport(getApplicationContext(), action)) {
                    logDebug("toPhoneDialogActivity success; isNewPhone:%s action:%s", isNewPhone, action);
                    intent.setAction(action);
                    startActivityForResult(intent, REQUEST_AUTH);
                } else {
                    logDebug("toPhoneDialogActivity failed; isNewPhone:%s not support action:%s", isNewPhone, action);
                }
            } else {
                if (ComponentChecker.isActionSupport(getApplicationContext(), action)) {
                    logDebug("toPhoneDialogActivity success; isNewPhone:%s action:%s", isNewPhone, action);
                    intent.setAction(action);
                    startActivityForResult(intent, REQUEST_PHONE_SETTING);
                } else {
                    logDebug("toPhoneDialogActivity failed; isNewPhone:%s not support action:%s", isNewPhone, action);
                }
            }
        } catch (Exception e) {
            logDebug("toPhoneDialogActivity isNewPhone:%s failed, e:%s", isNewPhone, e.getMessage());
        }
    }

    /**
     * Picks one of two copies of the precondition views, the floating set (ids ending in 2) or the
     * inline set, and hides the other. It rebinds mPreconditionsLayout, openingStateBtn and
     * openingPreconditionsTv, so later refreshes act on the chosen copy. Only the floating branch
     * tracks the layout's height for the list's bottom margin.
     */
    @Override
    public void showFloatingPreconditions(boolean isFloating) {
        logDebug("showFloatingPreconditions isFloating:%s", isFloating);
        this.isFloating = isFloating;
        if (isFloating) {
            findViewById(R.id.ll_preconditions).setVisibility(View.GONE);
            mPreconditionsLayout = findViewById(R.id.ll_preconditions2);
            mPreconditionsLayout.setVisibility(View.VISIBLE);
            adaptContentView(mPreconditionsLayout);
            openingStateBtn = findViewById(R.id.btn_opening_state2_tv);
            openingStateBtn.setMinWidth(CommonViewUtils.getButtonMinWidth(this));
            openingStateBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_opening_state_tv).setVisibility(View.GONE);
            openingPreconditionsTv = findViewById(R.id.tv_opening_conditions2);
            openingPreconditionsTv.setVisibility(View.VISIBLE);
            mFloatingDivider = mPreconditionsLayout.findViewById(R.id.floating_divider);
            findViewById(R.id.tv_opening_conditions).setVisibility(View.GONE);
            attachHeightListener();
        } else {
            mPreconditionsLayout = findViewById(R.id.ll_preconditions);
            mPreconditionsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_preconditions2).setVisibility(View.GONE);
            openingStateBtn = findViewById(R.id.btn_opening_state_tv);
            mPreconditionsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_opening_state2_tv).setVisibility(View.GONE);
            openingPreconditionsTv = findViewById(R.id.tv_opening_conditions);
            openingPreconditionsTv.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_opening_conditions2).setVisibility(View.GONE);
        }

    }

    /**
     * Animates the banner out. Nothing animates if the banner is already hidden.
     */
    @Override
    public void hideTipsBanner() {
        animateViewVisibility(false, mTipsBannerRl);
    }

    /**
     * A network that went down is ignored here. One that came up counts as WLAN available and
     * triggers a refresh, unless a pending check from onOpenButtonClicked is still waiting on its
     * own callback.
     */
    @Override
    public void onNetworkChanged(boolean isOpen) {
        if (!isOpen) {
            return;
        }
        if (!sIsNeedCheckHuoNengStatus && !sIsNeedCheckWLANStatus && !sIsNeedCheckNfcStatus) {
            mWlanStatus = isOpen;
            logDebug(" mBtnState onNetwork is %s ", mBtnState);
            refreshBottomView();
        }
    }

    /**
     * Shows the any-switch-open dialog at most once per stored flag, and only on pads. The dialog
     * is built once, shown only while the flag is unset, and the flag is stored the moment it
     * shows.
     */
    @Override
    public void tryShowCommShareAnySwitchOpen() {
        // Returning early keeps a visible dialog from being dismissed and shown again by the
        // dismissAllDialogs call below.
        if (mAnySwitchOpenOfCommShareDialog != null && mAnySwitchOpenOfCommShareDialog.isShowing()) {
            logDebug("tryShowCommShareAnySwitchOpen AnySwitchOpenOfCommShareDialog.isShowing");
            return;
        }
        dismissAllDialogs();
        logDebug("tryShowCommShareAnySwitchOpen IS_PAD:%s isShowedAnySwitchOpenOfCommShareDialog:%s", SystemProperties.IS_PAD, ComponentChecker.isShowedAnySwitchOpenOfCommShareDialog(getApplicationContext()));
        if (SystemProperties.IS_PAD && !ComponentChecker.isShowedAnySwitchOpenOfCommShareDialog(getApplicationContext()) && mAnySwitchOpenOfCommShareDialog == null) {
            mAnySwitchOpenOfCommShareDialog = mCommShareDialogFactory.createAnySwitchOpenDialog(HandOffSettingDetailsActivity.this, mThemeProvider, new CommShareDialogFactory.DialogButtonListener() {
                @Override
                public void onButtonClicked(DialogInterface dialog, @CommShareDialogFactory.DialogButtonType int button) {
                    // Either button records the click and stores the shown flag. The positive
                    // button also opens the multi-device home with no device id.
                    if (button == DialogInterface.BUTTON_NEGATIVE) {
                        TrackerConfigHelper.getInstance().trackOnClickComShareAnySwitchOpenDialog(0);
                        ComponentChecker.setShowedAnySwitchOpenOfCommShareDialog(getApplicationContext(), true);
                    } else if (button == DialogInterface.BUTTON_POSITIVE) {
                        TrackerConfigHelper.getInstance().trackOnClickComShareAnySwitchOpenDialog(1);
                        ComponentChecker.setShowedAnySwitchOpenOfCommShareDialog(getApplicationContext(), true);
                        goMultiDeviceHome(null);
                    }
                }
            });
        }
        // Also reached on phones. There the dialog stays null, so nothing shows.
        if (mAnySwitchOpenOfCommShareDialog != null && !ComponentChecker.isShowedAnySwitchOpenOfCommShareDialog(getApplicationContext())) {
            mAnySwitchOpenOfCommShareDialog.show();
            ComponentChecker.setShowedAnySwitchOpenOfCommShareDialog(getApplicationContext(), true);
            TrackerConfigHelper.getInstance().trackOnShowComShareAnySwitchOpenDialog();
        }
    }

    /**
     * NFC availability changes how rows render, so every row is rebound.
     */
    @Override
    public void onNfcEnableChanged(boolean isNfcEnable) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears at most one pending flag, checking huoNeng, then WLAN, then login, and then always
     * refreshes. Example: code 3 sets the huoNeng flag, so the WLAN and NFC callbacks skip their
     * refresh; this call clears the flag and redraws using all three new states.
     */
    @Override
    public void onBleChanged(boolean isOpen) {
        mBluetoothStatus = isOpen;
        logDebug(" mBtnState onBle is %s ", mBtnState);
        if (sIsNeedCheckHuoNengStatus) {
            sIsNeedCheckHuoNengStatus = false;
        } else if (sIsNeedCheckWLANStatus) {
            sIsNeedCheckWLANStatus = false;
        } else if (sIsNeedCheckLogin) {
            sIsNeedCheckLogin = false;
        }
        refreshBottomView();
    }

    @Override
    public void onStatusChanged() {
        refreshBottomView();
    }

    /**
     * Launches from the trigger or from the share source close with the close animations. Each
     * flag is cleared before the call, so the special close happens once; later calls use the
     * default finish.
     */
    @Override
    public void finish() {
        if (launchedFromTrigger) {
            launchedFromTrigger = false;
            CommonViewUtils.finishWithAnimation(this, "activity_close_enter", "activity_close_exit");
        } else if (!TextUtils.isEmpty(launchSource) && TextUtils.equals(launchSource, "com.vivo.share")) {
            launchSource = null;
            CommonViewUtils.finishWithAnimation(this, "activity_close_enter", "activity_close_exit");
        } else {
            super.finish();
        }
    }

    /**
     * Shows the helper's login dialog with the callback and also starts the account login
     * activity.
     */
    @Override
    public void requestAccountLogin(@Nullable AccountLoginCallback accountLoginCallback) {
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().showLoginDialog(accountLoginCallback);
        goAccountLogin();
    }

    /**
     * The presenter adjusts the raw WLAN state before it is cached. The redraw is skipped while
     * the huoNeng, WLAN or NFC pending flag is set.
     */
    @Override
    public void onWlanChanged(boolean isOpen) {
        mWlanStatus = getPresenter().adjustNetworkAvailable(isOpen);
        logDebug(" mBtnState onWlan is %s ", mBtnState);
        if (!sIsNeedCheckHuoNengStatus && !sIsNeedCheckWLANStatus && !sIsNeedCheckNfcStatus) {
            refreshBottomView();
        }
    }

    /**
     * Reads the initial radio states, builds the adapter from the theme values that initView read,
     * and attaches it to the recycler. huoNengRecycler, primaryColor, mColorMode and colorVariant
     * must already be set.
     */
    @Override
    protected void initData() {
        super.initData();
        if (getPresenter() != null) {
            mBluetoothStatus = getPresenter().getModel().isBluetoothOpen();
            mWlanStatus = getPresenter().adjustNetworkAvailable(getPresenter().getModel().isWlanOpen());
            mNfcReadCardStatus = getPresenter().getModel().isNfcReadCardOpen();
        }
        mAdapter = new HandOffSettingDetailsAdapter(this, primaryColor, mColorMode, colorVariant);
        mHighlightController = new HighlightablePreferenceController(this);
        layoutManager = new LinearLayoutManager(this);
        huoNengRecycler.setLayoutManager(layoutManager);
        // Turning off change animations makes rows redraw in place when a switch changes, instead
        // of cross-fading.
        final RecyclerView.ItemAnimator animator = huoNengRecycler.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        } else if (animator != null) {
            animator.setChangeDuration(0);
        }
        huoNengRecycler.setAdapter(mAdapter);
        // The adapter follows the activity lifecycle. onDestroy removes it as an observer again.
        getLifecycle().addObserver(mAdapter);
        huoNengRecycler.getItemAnimator().setChangeDuration(0);


        // Items already held by the presenter are shown at once. An empty list leaves the adapter
        // as it is until updateAppDataList supplies items.
        if (getPresenter() != null) {
            List<HandoffBaseSet> localHandoffBaseSets = ((HandOffSettingDetailsPresenterImpl) this.getPresenter()).getDataList();
            if (!localHandoffBaseSets.isEmpty()) {
                mAdapter.setItems(localHandoffBaseSets);
            }
        }
        // A toggled row sends its set to the presenter through onAppSetClicked. The position
        // argument is not used there.
        mAdapter.setEnableListener((position, handoffBaseSet) -> onAppSetClicked(position, handoffBaseSet));
        logDebug("resetAllStatistics of WLAN");
        // Statistics are reset every time the screen's data is initialised.
        StatisticsManager.getInstance().resetAll();
        Intent intent = getIntent();
        String launchFrom = TrackerKeyTools.getLaunchFrom(intent);
        launchedFromTrigger = TextUtils.equals(launchFrom, "10");

        // Read once here. finish() compares it with the share source and clears it.
        launchSource = LaunchSourceHelper.getLaunchSource(this);
    }


    /**
     * Uses openingStateBtn and mAdapter, so it must run after initView and initData have set them.
     */
    @Override
    protected void initListener() {
        super.initListener();
        ScreenChangeHelper.getInstance(getApplicationContext()).addScreenListener(this);
        HomeReceiver.register(this);
        openingStateBtn.setOnClickListener(v -> {
            onOpenButtonClicked(v);
        });
        // Routes row actions from the adapter to this activity: phone screens, other apps, NFC
        // settings, share tips, permission requests and tracking.
        mAdapter.setClickListener(new HandOffSettingDetailsAdapter.OnSettingClickListener() {

            @Override
            public void jumpToPhoneSetting(boolean isNewPhone) {
                logDebug("jumpToPhoneSetting PhoneSetting isNewPhone:%s", isNewPhone);
                toPhoneDialogActivity(isNewPhone);
            }

            @Override
            public void goOtherApp(String packageName, String className) {
                // Either name being empty or null stops the launch. openOtherApp needs both parts.
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                    logDebug(" goOtherApp() packageName is null");
                    return;
                }
                openOtherApp(packageName, className);
            }

            @Override
            public void onSwitchClicked(String key, boolean isOpen) {
                TrackerConfigHelper.getInstance().trackerOnClickHandOffSettingDetailsSwitch(key, isOpen, sourceId, getComponentName().getClassName());
            }

            @Override
            public boolean isAuthPass() {
                return isAuthenticationPass;
            }

            @Override
            public void goNfcSetting(View view) {
                goNfcSettings();
            }

            @Override
            public void showCommShareTips(HandoffBaseSet handoffSet, View view) {
                showCommShareTipsPopup(view);
            }

            @Override
            public void requestPermission(@Nullable HandoffBaseSet handoffBaseSet, @HandoffSetType int setType) {
                showConnectBasePermissionDialog(handoffBaseSet, setType);
            }


            // Resumes only a view that is not already animating. The view must be a
            // LottieAnimationView, or the cast throws.
            @Override
            public void resumeLottie(View view) {
                LottieAnimationView lav = (LottieAnimationView) view;
                if (!lav.isAnimating()) {
                    lav.resumeAnimation();
                }
            }

        });

        // Registers for account changes. onDestroy removes this listener and clears the field.
        mAccountManager = BleManager.getInstance().getHandOffAccountManager();
        this.mAccountManager.addAccountChangeListener(this);
    }

    @Override
    public void onLoginStatusChanged(Boolean loginStatus) {
        mLoginStatus = loginStatus;
        refreshBottomView();
    }

    /**
     * The whole label becomes one underlined link spanning 0 to its length. The space appended
     * after it lies outside the span. A tap on the link or on the surrounding row opens the
     * supported device list.
     */
    @Override
    public void showNfcSupportDevices() {
        nfcSupportText.setVisibility(View.VISIBLE);
        CharSequence nfcSupport = getString(R.string.handoff_support_one_touch_pass_device_list);
        int size = nfcSupport.length();
        SpannableStringBuilder spString = new SpannableStringBuilder(nfcSupport);
        spString.setSpan(new UnderlineTextClickableSpan(false, mThemeProvider.getPrimaryColor()) {
            @Override
            public void onClick(View widget) {
                goNfcSupportDevices();
            }
        }, 0, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.append(" ");
        nfcSupportText.setClickable(true);
        nfcSupportText.setFocusable(true);
        nfcSupportText.setMovementMethod(new LinkMovementHandler());
        nfcSupportText.setText(new SpannedString(spString));
        VViewUtils.setClickAnimByTouchListener(nfcSupportLl);
        nfcSupportLl.setOnClickListener(v -> onNfcSupportClicked(v));
    }


    /**
     * Any result that carries data sets isAuthenticationPass from the is_pass extra, defaulting to
     * false. A result without data resets it to false. Only the two phone request codes push the
     * value to the adapter's feature switch.
     */
    @SuppressLint({"SecDev_Intent_02_2", "NotifyDataSetChanged"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取 是否通过 Auth 的信息
        if(data != null){
            try {
                isAuthenticationPass = data.getBooleanExtra(EXTRA_IS_PASS, false);
            }catch (Exception e){
                logDebug("onActivityResult IS_PASS e:%s", e.getMessage());
            }
        }else {
            isAuthenticationPass = false;
        }

        logDebug("onActivityResult: PhoneSetting resultCode %s  isPass %s", requestCode, isAuthenticationPass);
        if (requestCode == REQUEST_PHONE_SETTING || requestCode == REQUEST_AUTH) {
            logDebug("onActivityResult: PhoneSetting isPass %s", isAuthenticationPass);
            mAdapter.updateFeatureSwitch(true, isAuthenticationPass);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Re-applies the pad portrait or landscape sizes, passes the configuration to the adapter, and
     * re-adapts the detail layout's width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logDebug(" onConfigurationChanged is %s", newConfig.smallestScreenWidthDp);
        applyOrientationLayout(newConfig);
        if (mAdapter != null) {
            mAdapter.setConfiguration(newConfig);
        }
        adaptContentView(detailLl);
    }

    /**
     * The layout is chosen by style checks in the order OS5, OS4, OS1, otherwise the shared
     * OS2/OS3 layout. The first check that is true wins.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isOs5Style()) {
            setContentView(R.layout.activity_hand_off_setting_details_os5);
        } else if (DeviceUtils.isOs4Style()) {
            setContentView(R.layout.activity_hand_off_setting_details_os4);
        } else if (DeviceUtils.isOs1Style()) {
            setContentView(R.layout.activity_hand_off_setting_details_os1);
        } else {
            setContentView(R.layout.activity_hand_off_setting_details_os2_os3);
        }
    }

    /**
     * Tears down in this order: dialogs, banner animations, scroll and menu listeners, highlight
     * tasks, list animation views, theme, screen, home, auth and account listeners, adapter,
     * handler, and finally the height listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
        // Cancelling here stops a banner animation that TipsBannerAnimator started from touching
        // views after destroy.
        if (mTipsAnimationSet != null) {
            mTipsAnimationSet.cancel();
            mTipsAnimationSet = null;
        }
        if (mTipsHeightAnimator != null) {
            mTipsHeightAnimator.cancel();
            mTipsHeightAnimator.removeAllUpdateListeners();
            mTipsHeightAnimator.removeAllListeners();
            mTipsHeightAnimator = null;
        }
        // Clearing these listeners means the scroll view and the toolbar no longer call back into
        // this activity.
        mScrollView.setOnScrollChangeListener((View.OnScrollChangeListener) null);
        mTitleBarView.setMenuItemClickListener(null);
        mNetErrorDialog = null;

        if (mHighlightTask != null) {
            huoNengRecycler.removeCallbacks(mHighlightTask);
            mHighlightTask = null;
        }

        if (mClearHighlightTask != null) {
            huoNengRecycler.removeCallbacks(mClearHighlightTask);
            mClearHighlightTask = null;
        }
        // Each of the three animation views is stopped and its composition released before the
        // adapter reference is dropped.
        if (mAdapter != null) {
            getLifecycle().removeObserver(mAdapter);
            if (mAdapter.getTopLottieView() != null) {
                RecyclerLottieAnimationView animationView = mAdapter.getTopLottieView();
                animationView.cancelAnimation();
                animationView.clearCompositionAndCancelTask();
            }
            if (mAdapter.getCenterLottieView() != null) {
                RecyclerLottieAnimationView animationView = mAdapter.getCenterLottieView();
                animationView.cancelAnimation();
                animationView.clearCompositionAndCancelTask();
            }
            if (mAdapter.getTopCustomLottieView() != null) {
                RecyclerLottieAnimationView animationView = mAdapter.getTopCustomLottieView();
                animationView.cancelAnimation();
                animationView.clearCompositionAndCancelTask();
            }
            mAdapter = null;
        }
        mThemeProvider.release();
        mHighlightController = null;
        ScreenChangeHelper.getInstance(getApplicationContext()).removeScreenListener(this);
        HomeReceiver.unregister(this);

        mHandOffStateHelper = null;
        // Must match the addAuthListener call in initView. Afterwards the holder no longer calls
        // this activity.
        mAuthManagerHolder.removeAuthListener(this);
        mAuthManagerHolder = null;
        if (mAccountManager != null) {
            mAccountManager.removeAccountChangeListener(this);
            mAccountManager = null;
        }
        // Detaching the adapter lets the recycler release its row views.
        huoNengRecycler.setAdapter(null);

        // Clears all posted tasks, then nulls the handler, so later screen callbacks post nothing.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }

        detachHeightListener();
    }

    /**
     * A new launch intent is parsed again by the presenter, which may then update the list and
     * title through the view methods.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug(" onNewIntent  ");
        if (getPresenter() != null) {
            getPresenter().parseIntent(intent);
        }
    }

    /**
     * Cancels any toast still pending from this screen when it leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.mToast.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logDebug("onResume");
    }

    /**
     * Set in onStart. onStop reports the time since then; for example, a start at 1000 ms and a
     * stop at 4500 ms report 3500.
     */
    private Long mVisibleStartTime;

    @Override
    public void onStart() {
        super.onStart();
        mVisibleStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackerConfigHelper.getInstance().trackerOnShowHandOffSettingDuration(sourceId, System.currentTimeMillis() - mVisibleStartTime);
    }

    /**
     * Main accounts open the help page, but only once the connect-base permission is granted;
     * otherwise the permission is requested with type 2. Other accounts get a not-supported toast.
     */
    public void openHelpPage() {
        if (AccountSession.getInstance().isMainAccount()) {
            if (getPresenter() != null) {
                if (getPresenter().isConnectBasePermissionGranted()) {
                    final Intent intent = new Intent(this, HandOffSettingHelpActivity.class);
                    startActivity(intent);
                    resetAdapterState();
                } else {
                    showConnectBasePermissionDialog(null, 2);
                }
            }
        } else {
            mToast.show(this, ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Shows the new list, re-reads app name, source id and all radio states, and recomputes
     * mHasCallBack from the adapter's new items. A null list is logged as "null" before it reaches
     * the adapter.
     */
    @Override
    public void updateAppDataList(List<HandoffBaseSet> dataList) {
        logDebug("updateAppDataList dataList:%s", dataList == null ? "null" : Arrays.toString(dataList.toArray()));

        if (mAdapter != null) {
            mAdapter.setItems(dataList);
        }
        if (getPresenter() != null) {
            appName = getPresenter().getAppName();
            sourceId = TrackerKeyTools.getLaunchFrom(getIntent());
            mBluetoothStatus = getPresenter().getModel().isBluetoothOpen();
            mWlanStatus = getPresenter().adjustNetworkAvailable(getPresenter().getModel().isWlanOpen());
            mNfcReadCardStatus = getPresenter().getModel().isNfcReadCardOpen();
            if (mAdapter != null) {
                mHasCallBack = ((HandOffSettingDetailsPresenterImpl) this.getPresenter()).isAllSwitchesOn(mAdapter.getItems());
            }
        }
        if (mTitleBarView != null) {
            mTitleBarView.setTitle(appName);
        }
    }

    /**
     * While the NFC flag is set, only a true status clears it and refreshes; false is ignored, so
     * the area waits for NFC to come on. The huoNeng and login flags block this refresh entirely
     * and leave it to onBleChanged.
     */
    @Override
    public void onNfcReaderChanged(boolean status) {
        mNfcReadCardStatus = status;
        logDebug(" mBtnState onNfcReader is %s ", mBtnState);
        if (!sIsNeedCheckHuoNengStatus && !sIsNeedCheckLogin) {
            if (sIsNeedCheckNfcStatus) {
                if (!status) {
                    return;
                }
                sIsNeedCheckNfcStatus = false;
            }
            refreshBottomView();
        }
    }


    /**
     * A comm-share list marks its rows with the comm-share tips badge.
     */
    @Override
    public void setCommShareViewState(boolean show) {
        if (mAdapter != null) {
            mAdapter.setBadgeVisible(show);
        }
    }

    @Override
    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.refreshAutoConnectState();
        }
    }

    /**
     * Replaces any showing popup with a new one. The arrow points down from above the anchor when
     * the anchor sits in the lower half of the root view.
     */
    @Override
    public void showCommShareTipsPopup(View anchorView) {
        final boolean showing = mTipsPopupWindow != null && mTipsPopupWindow.isShowing();
        if (showing) {
            mTipsPopupWindow.dismiss();
        }
        final String toolTips = getString(R.string.handoff_comm_share_open_switch);
        mTipsPopupWindow = new VTipsPopupWindow(this);
        mTipsPopupWindow.setToolTips(toolTips);
        mTipsPopupWindow.setArrowGravity(Gravity.TOP);

        // Zero offsets keep the popup positioned by the adaptive placement call alone.
        final int offsetX = 0;
        final int offsetY = 0;
        final int rootWidth = anchorView.getRootView().getWidth();
        final int rootHeight = anchorView.getRootView().getHeight();

        final int[] pos = new int[2];
        anchorView.getLocationInWindow(pos);
        anchorView.getMeasuredWidth();

        // Example: with a root height of 2000 and an anchor at y 1200, 1200 > 1000, so the arrow
        // uses BOTTOM|START; at y 800 it uses TOP|START.
        if (pos[1] > rootHeight / 2) {
            mTipsPopupWindow.setArrowGravity(Gravity.BOTTOM | Gravity.START);
        } else {
            mTipsPopupWindow.setArrowGravity(Gravity.TOP | Gravity.START);

        }
        mTipsPopupWindow.setRefreshPopupWidth(true);
        mTipsPopupWindow.showPointToAdaptive(anchorView, offsetX, offsetY);
    }


    /**
     * Dismisses other dialogs, then shows the first-run dialog unless its stored flag is set. The
     * flag is stored by the negative button, by button value 4, and by onHomePressed. Other
     * buttons only refresh the model, so the dialog can show again on a later call.
     */
    @Override
    public void showNewGuidCommShareDialog() {
        dismissAllDialogs();
        // 判断新手引导互传弹窗是否弹过
        if (!ComponentChecker.isShowedNewGuidCommShareDialog(getApplicationContext())) {
            if (mNewGuidCommShareDialog == null) {
                mNewGuidCommShareDialog = mCommShareDialogFactory.createNewGuidDialog(HandOffSettingDetailsActivity.this, mThemeProvider, new CommShareDialogFactory.DialogButtonListener() {
                    @Override
                    public void onViewClicked(View view, @CommShareDialogFactory.DialogButtonType int buttonId) {
                        if (buttonId == -4) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(1);
                            goCommShareSupportDeviceList();
                        }
                    }

                    @Override
                    public void onButtonClicked(DialogInterface dialog, @CommShareDialogFactory.DialogButtonType int button) {
                        if (button == DialogInterface.BUTTON_NEGATIVE) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(2);
                        }
                        if (button == DialogInterface.BUTTON_NEGATIVE || button == 4) {
                            ComponentChecker.setShowedNewGuidCommShareDialog(getApplicationContext(), true);
                        }
                        if (getPresenter() != null) {
                            getPresenter().refreshModel();
                        }
                    }
                });
            }
            TrackerConfigHelper.getInstance().trackerOnShowCommShareDialog();
            mNewGuidCommShareDialog.show();
        } else {
            logDebug("showNewGuidCommShareDialog isShowedNewGuidCommShareDialog");
        }
    }

    /**
     * Screen callbacks may arrive off the main thread, so the lock change is posted to the main
     * handler. After onDestroy the handler is null and nothing is posted.
     */
    @Override
    public void onScreenChanged(Context context, boolean isScreenOn) {
        logDebug("onScreenChanged isScreenOn:%s", isScreenOn);
        Handler handler = mUIHandler;
        if (handler != null) {
            handler.post(() -> applyScreenState(isScreenOn));
        }
    }

    /**
     * Dialogs still showing when Home is pressed are marked as shown, so they do not appear again,
     * and then dismissed.
     */
    @Override
    public void onHomePressed() {
        if (mNewGuidCommShareDialog != null && mNewGuidCommShareDialog.isShowing()) {
            ComponentChecker.setShowedNewGuidCommShareDialog(getApplicationContext(), true);
        }
        if (mOldUpdateShareDialog != null && mOldUpdateShareDialog.isShowing()) {
            ComponentChecker.setShowedOldUpdateCommShareDialog(getApplicationContext(), true);
        }
        if (mAnySwitchOpenOfCommShareDialog != null && mAnySwitchOpenOfCommShareDialog.isShowing()) {
            ComponentChecker.setShowedAnySwitchOpenOfCommShareDialog(getApplicationContext(), true);
        }
        dismissAllDialogs();
    }

    /**
     * Suppressed only by its not-remind flag, which follows the checkbox reported with value -5. A
     * button press refreshes the model but never sets this flag.
     */
    @Override
    public void showCompatibleCommShareDialog() {
        dismissAllDialogs();
        if (!ComponentChecker.isNotRemindCompatibleCommShareDialog(getApplicationContext())) {
            if (mCompatibleShareDialog == null) {
                mCompatibleShareDialog = mCommShareDialogFactory.createCompatibleDialog(HandOffSettingDetailsActivity.this, mThemeProvider, new CommShareDialogFactory.DialogButtonListener() {
                    @Override
                    public void onViewClicked(View view, @CommShareDialogFactory.DialogButtonType int buttonId) {
                        if (buttonId == -5 && view instanceof CheckBox) {
                            final Context context = view.getContext();
                            final boolean notify = ((CheckBox) view).isChecked();
                            ComponentChecker.setNotRemindCompatibleCommShareDialog(context.getApplicationContext(), notify);
                        } else if (buttonId == -4) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(1);
                            goCommShareSupportDeviceList();
                        }
                    }

                    @Override
                    public void onButtonClicked(DialogInterface dialog, int button) {
                        if (getPresenter() != null) {
                            getPresenter().refreshModel();
                        }
                        if (button == DialogInterface.BUTTON_NEGATIVE) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(2);
                        }
                    }
                });
            }
            TrackerConfigHelper.getInstance().trackerOnShowCommShareDialog();
            mCompatibleShareDialog.show();
        } else {
            logDebug("showCompatibleCommShareDialog isNotRemindCompatibleCommShareDialog");
        }
    }

    /**
     * Opens the help activity with load type 1 once the connect-base permission is granted;
     * otherwise the permission is requested with type 6.
     */
    @Override
    public void goCommShareSupportDeviceList() {
        if (getPresenter() != null) {
            if (getPresenter().isConnectBasePermissionGranted()) {
                final Intent intent = new Intent(this, HandOffSettingHelpActivity.class);
                intent.putExtra("extra_load_url_type", 1);
                startActivity(intent);
            } else {
                showConnectBasePermissionDialog(null, 6);
            }
        } else {
            logDebug("goCommShareSupportDeviceList failed; getPresenter is null");
        }
    }

    /**
     * Follows the same pattern as the first-run dialog, with its own stored flag. The negative
     * button, button value 4 and Home store the flag; the -4 view click opens the supported device
     * list.
     */
    @Override
    public void showOldUpdateCommShareDialog() {
        dismissAllDialogs();

        if (!ComponentChecker.isShowedOldUpdateCommShareDialog(getApplicationContext())) {
            if (mOldUpdateShareDialog == null) {
                mOldUpdateShareDialog = mCommShareDialogFactory.createOldUpdateDialog(HandOffSettingDetailsActivity.this, mThemeProvider, new CommShareDialogFactory.DialogButtonListener() {
                    @Override
                    public void onViewClicked(View view, @CommShareDialogFactory.DialogButtonType int buttonId) {
                        if (buttonId == -4) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(1);
                            goCommShareSupportDeviceList();
                        }
                    }

                    @Override
                    public void onButtonClicked(DialogInterface dialog, @CommShareDialogFactory.DialogButtonType int button) {
                        if (button == DialogInterface.BUTTON_NEGATIVE) {
                            TrackerConfigHelper.getInstance().trackerOnCommShareDialogClick(2);
                        }
                        if (button == DialogInterface.BUTTON_NEGATIVE || button == 4) {
                            ComponentChecker.setShowedOldUpdateCommShareDialog(getApplicationContext(), true);
                        }
                        if (getPresenter() != null) {
                            getPresenter().refreshModel();
                        }
                    }
                });
            }
            TrackerConfigHelper.getInstance().trackerOnShowCommShareDialog();
            mOldUpdateShareDialog.show();
        } else {
            logDebug("showOldUpdateCommShareDialog isShowedOldUpdateCommShareDialog");
        }
    }

    /**
     * 展示互传提示横幅文案
     *
     * @param bindDevice 已绑定设备
     * @param objects    待格式化的参数列表
     */
    @Override
    public void initTipsBanner(@Nullable BindDevice bindDevice, Object... objects) {
        // The arrow is shown even when the banner ends up hidden, because it is set before the
        // content choice is made.
        arrowImage.setVisibility(View.VISIBLE);
        final boolean iSConnect = bindDevice != null;
        // The index is the argument count minus one, capped at the last entry: two arguments pick
        // the second array's string, and five pick the fourth. When connected with null objects,
        // contentId becomes -1 and the banner is animated out.
        final List<Integer> tipsContentID = Arrays.asList(
                ResourceProvider.getInstance().getStringId(R.array.handoff_comm_share_connect_content_array),
                ResourceProvider.getInstance().getStringId(R.array.handoff_comm_share_connect_content1_array),
                ResourceProvider.getInstance().getStringId(R.array.handoff_comm_share_connect_content2_array),
                ResourceProvider.getInstance().getStringId(R.array.handoff_comm_share_connect_content3_array));
        // 已连接时按参数个数选择文案
        final int contentId = (iSConnect && objects != null)
                ? tipsContentID.get(Math.min(objects.length, tipsContentID.size()) - 1)
                : !iSConnect ? ResourceProvider.getInstance().getStringId(R.array.handoff_comm_share_not_connect_content_array) : -1;
        if (contentId >= 0) {
            TrackerConfigHelper.getInstance().tracOnShowCommShareTipsBanner(iSConnect);
            final CharSequence rawText = getResources().getText(contentId);
            SpannedString formattedText = new SpannedString(rawText);
            // The first "click" annotation splits the raw text. The part before it is used as a
            // format string filled from objects, and the annotated tail is appended unchanged with
            // its spans. Example: "Sent to %s. View" with the click on "View" and objects {"Pad"}
            // becomes "Sent to Pad. View".
            final Annotation[] annotations = formattedText.getSpans(0, formattedText.length(), Annotation.class);
            final SpannableStringBuilder spBuilder = new SpannableStringBuilder(formattedText);
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    if (TextUtils.equals(annotation.getKey(), "click")) {
                        final CharSequence format = rawText.subSequence(0, formattedText.getSpanStart(annotation));
                        final CharSequence last = rawText.subSequence(formattedText.getSpanStart(annotation), formattedText.getSpanEnd(annotation));
                        spBuilder.clear();
                        spBuilder.append(String.format(format.toString(), objects));
                        spBuilder.append(last);
                        formattedText = new SpannedString(spBuilder);
                        break;
                    }
                }
            }
            // Annotations are read again because formatting changed the prefix length and so
            // shifted the click range. The link span is placed at the new offsets in spBuilder,
            // which holds the same text as formattedText.
            final Annotation[] newAnnotations = formattedText.getSpans(0, formattedText.length(), Annotation.class);
            if (newAnnotations != null) {
                for (Annotation annotation : newAnnotations) {
                    if (TextUtils.equals(annotation.getKey(), "click")) {
                        final String tag = annotation.getValue();
                        if (!TextUtils.isEmpty(tag)) {
                            // The annotation value is stored as the view's tag and read back in
                            // onClick, where it is only logged.
                            mTipsBannerCstv.setTag(tag);
                            spBuilder.setSpan(new UnderlineTextClickableSpan(false, mThemeProvider.getPrimaryColor()) {
                                @Override
                                public void onClick(View widget) {
                                    final String clickTag = (String) widget.getTag();
                                    final String goDeviceVaid = bindDevice == null ? null : bindDevice.getDeviceId();
                                    logDebug("initTipsBanner clickTag:%s goDeviceVaid:%s", clickTag, goDeviceVaid);
                                    goMultiDeviceHome(goDeviceVaid);
                                    TrackerConfigHelper.getInstance().trackOnClickCommShareTipsBanner(iSConnect);
                                }
                            }, formattedText.getSpanStart(annotation), formattedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            mTipsBannerCstv.setClickable(true);
            mTipsBannerCstv.setFocusable(true);
            mTipsBannerCstv.setMovementMethod(new LinkMovementHandler());
            mTipsBannerCstv.setText(new SpannedString(spBuilder));
            VViewUtils.setClickAnimByTouchListener(mTipsBannerRl);
            // The whole row and the link both open the multi-device home, with the bound device's
            // id or with no id when unbound.
            mTipsBannerRl.setOnClickListener(v -> onTipsBannerClicked(bindDevice, iSConnect, v));
            animateViewVisibility(true, mTipsBannerRl);
        } else {
            animateViewVisibility(false, mTipsBannerRl);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mCommShareDialogFactory = new CommShareDialogFactory();
        mTipsBannerRl = findViewById(R.id.tips_banner_rl);
        // Must run before applyStyle(nfcSupportText) below, because it binds nfcSupportText.
        switchNfcSupportView(false);
        mTipsBannerCstv = findViewById(R.id.tips_banner_content_cstv);
        detailLl = findViewById(R.id.detail_ll);
        CommonViewUtils.adaptContentView(true, detailLl);
        adaptContentView(detailLl);
        arrowImage = findViewById(R.id.arrow_iv);
        ViewUtils.applyStyle(mTipsBannerRl, 0);
        ViewUtils.applyStyle(mTipsBannerCstv, 0);
        ViewUtils.applyStyle(nfcSupportText, 0);
        huoNengRecycler = findViewById(R.id.handoff_details_rv);
        CommonViewUtils.adaptContentView(true, detailLl);
        huoNengRecycler.setVerticalScrollBarEnabled(false);
        huoNengRecycler.setNestedScrollingEnabled(false);

        mScrollRoot = findViewById(R.id.scroll_root);
        mScrollView = findViewById(R.id.set_detail_scrollview);
        mScrollView.setShowScrollBar(true);

        // openingStateBtn is null unless showFloatingPreconditions has already bound a copy.
        // Otherwise it defaults to the inline button and text.
        if (openingStateBtn == null) {
            openingStateBtn = findViewById(R.id.btn_opening_state_tv);
            openingPreconditionsTv = findViewById(R.id.tv_opening_conditions);

        }
        mHandOffStateHelper = HandOffStateHelper.getInstance();

        mAuthManagerHolder = AuthManagerHolder.getInstance();
        mAuthManagerHolder.addAuthListener(this);
        // The OS1 layout keeps its own button text style.
        if (!DeviceUtils.isOs1Style()) {
            mHandOffStateHelper.applyButtonStyle(openingStateBtn.getButtonTextView());
        }
        mNfcControl = VivoNfcAdapter.getInstance();
        // Non-main accounts see the button and the conditions text dimmed to 0.3 alpha. Taps still
        // reach onOpenButtonClicked, which shows a toast.
        if (!AccountSession.getInstance().isMainAccount()) { //子账号置灰控制
            openingStateBtn.setAlpha(FLOAT_ALPHA);
            openingPreconditionsTv.setAlpha(FLOAT_ALPHA);
        }
        if (DeviceUtils.isOs4Style()) {
            openingStateBtn.setMinWidth(getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_btn_min_width_os4));
        }

        // 初始化主题和模式
        mThemeProvider = new ThemeConfigProvider(this);
        primaryColor = mThemeProvider.getPrimaryColor();
        mColorMode = mThemeProvider.getColorMode();
        colorVariant = mThemeProvider.getColorVariant();
        mThemeProvider.addThemeChangeListener(this);
        mThemeProvider.addDisplayStateListener(this);

        // Parsed before initToolbar, so the presenter can supply the app name for the title.
        if (getPresenter() != null) {
            getPresenter().parseIntent(getIntent());
        }

        initToolbar();
        Configuration newConfig = getResources().getConfiguration();
        applyOrientationLayout(newConfig);
    }

    /**
     * Builds the toolbar title, navigation and the help menu item, then ties the toolbar to
     * scrolling. When the preconditions layout is a blur layout, a blur scroll effect is bound
     * instead.
     */
    private void initToolbar() {
        mTitleBarView = findViewById(R.id.bbk_titleview);
        CommonViewUtils.initToolbarStyle(mTitleBarView, false);
        if (getPresenter() != null) {
            appName = getPresenter().getAppName();
            sourceId = TrackerKeyTools.getLaunchFrom(getIntent());
        }
        mTitleBarView.setTitle(appName);
        mTitleBarView.setNavigationContentDescription(getString(R.string.back));
        mTitleBarView.setNavigationOnClickListener(v -> onNavigationClicked(v));
        mTitleBarView.startAddMenu();

        // OS1 uses its own help icon with a tint list. The other styles pass a fixed value to
        // addMenuItem.
        if (DeviceUtils.isOs1Style()) {
            helpMenuId = mTitleBarView.addMenuItem(R.drawable.ic_help_os1);
            mTitleBarView.setMenuItemTint(helpMenuId, getResources().getColorStateList(R.color.torviria_vtoolbar_menu_icon_color_rom13_5, null), PorterDuff.Mode.SRC_IN);
        } else {
            helpMenuId = mTitleBarView.addMenuItem(3892);
        }
        mTitleBarView.setMenuItemContentDescription(helpMenuId, getString(R.string.handoff_setting_help_and_feedback));
        // Non-main accounts get a disabled help item. Main accounts have any greyed state reset
        // and the item enabled.
        if (AccountSession.getInstance().isMainAccount()) { //子账号置灰控制
            mTitleBarView.resetMenuItemGrayed(helpMenuId);
            mTitleBarView.setMenuItemEnable(helpMenuId, true);
        } else {
            mTitleBarView.setMenuItemEnable(helpMenuId, false);
        }

        mTitleBarView.endAddMenu();
        mTitleBarView.setMenuItemClickListener(v -> onMenuItemClicked(v));
        CommonViewUtils.adaptWindow(getWindow(), mTitleBarView, findViewById(R.id.tips_banner_ll));

        if (mPreconditionsLayout instanceof VBlurLinearLayout) {
            CommonViewUtils.bindBlurScrollEffect(mTitleBarView, (VBlurLinearLayout) mPreconditionsLayout, mScrollRoot, mScrollView);
        } else {
            CommonViewUtils.bindScrollViews(mTitleBarView, mScrollRoot, mScrollView);
        }

        setTitle(",");
        mTitleBarView.setOnTitleClickListener(v -> onTitleClicked(v));
    }

    /**
     * Shows one of two NFC-support rows and hides the other. false shows the ids ending in 2 and
     * binds nfcSupportLl and nfcSupportText to them; true does the reverse.
     */
    private void switchNfcSupportView(boolean type2) {
        findViewById(type2 ? R.id.support_nfc_devices2_ll : R.id.support_nfc_devices_ll).setVisibility(View.GONE);
        findViewById(type2 ? R.id.support_nfc_devices_ll : R.id.support_nfc_devices2_ll).setVisibility(View.VISIBLE);
        nfcSupportLl = findViewById(type2 ? R.id.support_nfc_devices_ll : R.id.support_nfc_devices2_ll);
        nfcSupportText = findViewById(type2 ? R.id.support_nfc_devices_cstv : R.id.support_nfc_devices2_cstv);
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    /**
     * Returns true for every item, so each menu click counts as handled even when it is not the
     * help item.
     */
    private boolean onMenuItemClicked(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == helpMenuId) {
            openHelpPage();
        }
        return true;
    }

    private void onTitleClicked(View view) {
        mScrollView.scrollToTop();
    }

    @Override
    public void onBackToTop() {
        CoreActivityCallbacks.super.onBackToTop();
        if (mScrollView != null) {
            mScrollView.scrollToTop();
        }
    }

    /**
     * Package-private and final, so TipsBannerAnimator can log under this activity's TAG.
     */
    final void logDebug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    /**
     * Any orientation other than portrait, including undefined, takes the landscape sizes.
     */
    private void applyOrientationLayout(@NonNull Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPadPortraitLayout();
        } else {
            applyPadLandscapeLayout();
        }
    }

    /**
     * Only pads in floating mode change here. The floating bar height and the detail layout's
     * bottom padding are set to the same portrait dimension.
     */
    private void applyPadPortraitLayout() {
        if (SystemProperties.IS_PAD && isFloating) {
            final LinearLayout floatingLayout = findViewById(R.id.ll_preconditions2);
            final ViewGroup.LayoutParams layoutParams = floatingLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_pre_height_ver_pad);
            floatingLayout.setLayoutParams(layoutParams);
            detailLl.setPadding(detailLl.getPaddingStart(), detailLl.getPaddingTop(), detailLl.getPaddingEnd(), getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_pre_height_ver_pad));
            logDebug("updateSwitchScreen onScreenOrientationPortrait ---->");
        }
    }

    private void applyPadLandscapeLayout() {
        if (SystemProperties.IS_PAD && isFloating) {
            final LinearLayout floatingLayout = findViewById(R.id.ll_preconditions2);
            final ViewGroup.LayoutParams layoutParams = floatingLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_pre_height_hor_pad);
            floatingLayout.setLayoutParams(layoutParams);
            detailLl.setPadding(detailLl.getPaddingStart(), detailLl.getPaddingTop(), detailLl.getPaddingEnd(), getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_pre_height_hor_pad));
            logDebug("updateSwitchScreen onScreenOrientationLandScape ---->");
        }
    }

    /**
     * Recomputes the state code, then opens what it asks for: 1 Bluetooth; 2 Bluetooth and WLAN; 3
     * Bluetooth, WLAN and NFC; 4 or 9 WLAN; 5 WLAN and NFC; 6 NFC; 7 Bluetooth and NFC; 8 account
     * login. The click guard stays set until a state callback leads to showStateToast or to a
     * hidden area.
     */
    private void onOpenButtonClicked(View v) {
        if (isOpenBtnClicked) {
            return;
        }
        if (getPresenter() != null) {
            mWifiManager = getPresenter().getWifiManager();
            mBtnState = getPresenter().computeSwitchStateCode(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, mLoginStatus);
        }
        logDebug("  mBtnState is %s", mBtnState);
        isOpenBtnClicked = true;
        // Non-main accounts get a toast and no radio change, and the guard is released at once.
        if (AccountSession.getInstance().isMainAccount()) { //子账号可点击状态
            if (mBtnState == 1) {
                if (getPresenter() != null) {
                    getPresenter().getModel().openBluetooth();
                }
            } else if (mBtnState == 2) {
                sIsNeedCheckWLANStatus = true;
                if (getPresenter() != null) {
                    // When the authorization holder says a request is needed, it requests and
                    // openWlan is not called here. Bluetooth is opened either way.
                    if (mAuthManagerHolder.shouldRequest(HandOffSettingDetailsActivity.this, mWifiManager)) {
                        mAuthManagerHolder.request(HandOffSettingDetailsActivity.this, mWifiManager);
                        getPresenter().getModel().openBluetooth();
                    } else {
                        getPresenter().getModel().openBluetooth();
                        getPresenter().getModel().openWlan();
                    }
                }
            } else if (mBtnState == 3) {
                sIsNeedCheckHuoNengStatus = true;
                if (getPresenter() != null) {
                    if (mAuthManagerHolder.shouldRequest(this, mWifiManager)) {
                        mAuthManagerHolder.request(this, mWifiManager);
                        getPresenter().getModel().openBluetooth();
                        getPresenter().getModel().openNfc();
                    } else {
                        getPresenter().getModel().openBluetooth();
                        getPresenter().getModel().openWlan();
                        getPresenter().getModel().openNfc();
                    }
                }
            } else if (mBtnState == 4 || mBtnState == 9) {
                // Codes 4 and 9 share this branch. If the button currently shows the WLAN label,
                // the WLAN settings page opens instead and the guard is released, since this path
                // changes no radio state.
                if (TextUtils.equals(getString(R.string.handoff_setting_wlan), openingStateBtn.getButtonTextView().getText().toString())) {
                    isOpenBtnClicked = false;
                    openOtherApp("com.android.settings", Settings.ACTION_WIFI_SETTINGS);
                } else if (getPresenter() != null) {
                    if (mAuthManagerHolder.shouldRequest(this, mWifiManager)) {
                        mAuthManagerHolder.request(this, mWifiManager);
                    } else {
                        getPresenter().getModel().openWlan();
                    }
                }
            } else if (mBtnState == 5) {
                sIsNeedCheckNfcStatus = true;
                if (getPresenter() != null) {
                    if (mAuthManagerHolder.shouldRequest(this, mWifiManager)) {
                        mAuthManagerHolder.request(this, mWifiManager);
                        getPresenter().getModel().openNfc();
                    } else {
                        getPresenter().getModel().openWlan();
                        getPresenter().getModel().openNfc();
                    }
                }
            } else if (mBtnState == 6) {
                if (getPresenter() != null) {
                    getPresenter().getModel().openNfc();
                }
            } else if (mBtnState == 7) {
                sIsNeedCheckLogin = true;
                if (getPresenter() != null) {
                    getPresenter().getModel().openBluetooth();
                    getPresenter().getModel().openNfc();
                }
            } else if (mBtnState == 8) {
                // Login happens in another activity, so the guard is released immediately;
                // onLoginChanged refreshes later.
                isOpenBtnClicked = false;
                goAccountLogin();
            } else {
                // Codes outside 1 to 9, including -1, start nothing and release the guard.
                isOpenBtnClicked = false;
            }
        } else {
            isOpenBtnClicked = false;
            mToast.show(this, ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Picks a toast for the code that was just acted on. Code 2 picks by which radios are now on:
     * both, Bluetooth only, or WLAN only, and none shows no toast. Codes 8 and 9 show no toast.
     * The click guard is always released.
     */
    private void showStateToast(boolean bluetoothStatus, boolean wlanState, boolean nfcState, int btnState) {
        String toastStr;
        int toastStrIndex = -1;
        logDebug("showToastString, btnState:%s", mBtnState);
        switch (btnState) {
            case 1:
                toastStrIndex = R.string.handoff_setting_toast_message_BLE;
                break;
            case 2:
                if (bluetoothStatus && wlanState) {
                    toastStrIndex = R.string.handoff_setting_toast_message_BLE_AND_WLAN;
                } else if (bluetoothStatus && !wlanState) {
                    toastStrIndex = R.string.handoff_setting_toast_message_BLE;
                } else if (!bluetoothStatus && wlanState) {
                    toastStrIndex = R.string.handoff_setting_toast_message_WLAN;
                }

                break;
            case 3:
                toastStrIndex = ResourceProvider.getInstance().getStringId(R.array.handoff_open_ble_wlan_nfc_message1_array);
                break;
            case 4:
                toastStrIndex = R.string.handoff_setting_toast_message_WLAN;
                break;
            case 5:
                toastStrIndex = ResourceProvider.getInstance().getStringId(R.array.handoff_open_wlan_nfc_message1_array);
                break;
            case 6:
                toastStrIndex = ResourceProvider.getInstance().getStringId(R.array.handoff_open_nfc_array);
                break;
            case 7:
                toastStrIndex = ResourceProvider.getInstance().getStringId(R.array.handoff_open_ble_nfc_message1_array);
                break;
            default:
                break;
        }
        // Resource ids are positive, so -1 here means no text was chosen and no toast is shown.
        if (toastStrIndex > 0) {
            toastStr = getResources().getString(toastStrIndex);
            if (!TextUtils.isEmpty(toastStr)) {
                mToast.show(this, toastStr);
            }
        } else {
            toastStr = "";
        }
        isOpenBtnClicked = false;
    }


    /**
     * Hides the area while mHasCallBack is false. Otherwise it recomputes the code and either
     * hides the area, when the prerequisites hold, or shows the presenter's condition text and
     * button label.
     */
    private void refreshBottomView() {
        logDebug("setBottomView mCheckOpen:%s", mHasCallBack);
        if (!mHasCallBack) {
            openingPreconditionsTv.setVisibility(View.GONE);
            openingStateBtn.setVisibility(View.GONE);
            mPreconditionsLayout.setVisibility(View.GONE);
            isOpenBtnClicked = false;
            return;
        }
        // Login is re-read from the state helper, overriding the value that login callbacks
        // cached.
        mLoginStatus = mHandOffStateHelper.isLoggedIn(this);
        int oldBtnState = mBtnState;
        if (getPresenter() != null) {
            mBtnState = getPresenter().computeSwitchStateCode(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, mLoginStatus);
        }
        logDebug("setBottomView mBleStatus:%s mWlanStatus:%s mLoginState:%s mNfcReadCardStatus:%s " + "mBtnState:%s mOpenBtnClicked:%s", mBluetoothStatus, mWlanStatus, mLoginStatus, mNfcReadCardStatus, mBtnState, isOpenBtnClicked);

        // Prerequisites hold when Bluetooth and WLAN are on and either login is on with a code
        // other than 6, or NFC read-card is on with a code other than 8. For example, logged in
        // with code 6 still needs NFC read-card on.
        if (mBluetoothStatus && mWlanStatus && ((mLoginStatus && mBtnState != 6) || (mNfcReadCardStatus && mBtnState != 8))) {
            // oldBtnState is the code from before this refresh, so the toast names what was just
            // turned on. A previous code of 6 toasts even without a click.
            if (isOpenBtnClicked || oldBtnState == 6) {
                showStateToast(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, oldBtnState);
            }
            openingPreconditionsTv.setVisibility(View.GONE);
            openingStateBtn.setVisibility(View.GONE);
            mPreconditionsLayout.setVisibility(View.GONE);
        } else if (getPresenter() != null) {
            String openingStateBtnStr = getPresenter().getErrorText(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, mLoginStatus);
            openingPreconditionsTv.setText(getPresenter().getConditionText(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, mLoginStatus));

            // An empty button label from the presenter hides the whole area even though the
            // prerequisites do not hold.
            if (!TextUtils.isEmpty(openingStateBtnStr)) {
                mPreconditionsLayout.setVisibility(View.VISIBLE);
                openingPreconditionsTv.setVisibility(View.VISIBLE);
                openingStateBtn.setVisibility(View.VISIBLE);
                openingStateBtn.setText(openingStateBtnStr);

            } else {
                mPreconditionsLayout.setVisibility(View.GONE);
                openingPreconditionsTv.setVisibility(View.GONE);
                openingStateBtn.setVisibility(View.GONE);

            }
            if (isOpenBtnClicked) {
                showStateToast(mBluetoothStatus, mWlanStatus, mNfcReadCardStatus, oldBtnState);
            }
            logDebug("  btnStr   == %s ", openingStateBtnStr);
        }
        ViewUtils.applyStyle(openingStateBtn, 0);
    }


    /**
     * Opens the multi-device home for the bound device, or with no device id when none is bound,
     * and tracks the tap with the connection state.
     */
    private void onTipsBannerClicked(BindDevice bindDevice, boolean iSConnect, View v) {
        final String goDeviceVaid = bindDevice == null ? null : bindDevice.getDeviceId();
        logDebug("initTipsBanner mTipsBannerRl goDeviceVaid:%s", goDeviceVaid);
        goMultiDeviceHome(goDeviceVaid);
        TrackerConfigHelper.getInstance().trackOnClickCommShareTipsBanner(iSConnect);
    }

    private void onNfcSupportClicked(View v) {
        goNfcSupportDevices();
    }

    /**
     * Opens the storage cleanup screen from the low-memory dialog, then closes the dialog.
     */
    private void onManageSpaceClicked(View v) {
        mHelpMenuClicked = false;
        goManagerMemory();
        dismissAllDialogs();
    }

    /**
     * Asks the presenter to check login again before closing the low-memory dialog.
     */
    private void onNetErrorCancelClicked(View v) {
        mHelpMenuClicked = false;
        if (getPresenter() != null) {
            getPresenter().checkLogin();
        }
        dismissAllDialogs();
    }


    /**
     * The list's animations are locked while the screen is off and unlocked when it comes on.
     */
    private void applyScreenState(boolean isScreenOn) {
        final boolean state = !isScreenOn;
        if (mAdapter != null) {
            mAdapter.setLottieLockState(state);
        }
    }

    /**
     * Called after launching another screen. It locks the list's animations while this screen is
     * covered.
     */
    private void resetAdapterState() {
        final boolean state = true;
        if (mAdapter != null) {
            mAdapter.setLottieLockState(state);
        }
    }

    /**
     * Sets the final visibility at once. Only when visibility actually changes is the running
     * animation cleared and a TipsBannerAnimator posted to play the height, alpha and scale
     * change.
     */
    private void animateViewVisibility(boolean isShow, View view) {
        boolean curVisible = view.getVisibility() == View.VISIBLE;
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (curVisible != isShow) {
            view.clearAnimation();
            view.post(new TipsBannerAnimator(this, isShow, view));
        }
    }

    /**
     * Starts the cleanup screen only when some app declares the action. Nothing happens otherwise.
     */
    @SuppressLint("SecDev_Intent_01")
    private void goManagerMemory() {
        logDebug(String.format("goManagerMemory isActionSupport:%s", ComponentChecker.isActionSupport(this, PACKAGE_CLEAN_ACTION)));
        if (ComponentChecker.isActionSupport(this, PACKAGE_CLEAN_ACTION)) {
            final Intent intent = new Intent();
            intent.setAction(PACKAGE_CLEAN_ACTION);
            intent.setPackage("com.iqoo.secure");
            intent.putExtra("extra_back_function", 1);
            intent.putExtra("from", "com.vivo.obvezo");
            intent.putExtra("package", "com.iqoo.secure_soft_cache");
            startActivity(intent);
            resetAdapterState();
        }
    }


    /**
     * Adds device_id only when non-empty and always sends from=6. Launch failures are only logged.
     */
    private void goMultiDeviceHome(@Nullable String deviceId) {
        try {
            final Intent intent = new Intent();
            if (!TextUtils.isEmpty(deviceId)) {
                intent.putExtra("device_id", deviceId);
            }
            intent.putExtra("from", 6);
            intent.setClassName("com.vivo.obvezo.connectcenter", "com.vivo.connect.center.MainActivity");
            CommonViewUtils.startActivitySafely(this, intent);
            resetAdapterState();
        } catch (Exception exception) {
            logDebug("goMultiDeviceHome failed; e:%s", exception.getMessage());
        }
    }

    /**
     * Opens the help activity with load type 2 once the connect-base permission is granted;
     * otherwise the permission is requested with type 7.
     */
    private void goNfcSupportDevices() {
        if (getPresenter() != null) {
            if (getPresenter().isConnectBasePermissionGranted()) {
                Intent intent = new Intent(HandOffSettingDetailsActivity.this, HandOffSettingHelpActivity.class);
                intent.putExtra("extra_load_url_type", 2);
                HandOffSettingDetailsActivity.this.startActivity(intent);
                logDebug("goNFCSupportDevices success");
            } else {
                logDebug("goNFCSupportDevices showConnectBaseRequestPermission");
                showConnectBasePermissionDialog(null, 7);
            }
        } else {
            logDebug("goNFCSupportDevices failed; getPresenter is null");
        }
    }

    /**
     * Opens the system NFC settings within the settings package. If no activity matches, the
     * exception is caught and logged.
     */
    private void goNfcSettings() {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.android.settings");
            intent.setAction(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
            resetAdapterState();
            logDebug("goNfcSetting complete");
        } catch (Exception e) {
            logDebug("goNfcSetting failed; e:%s", e.getMessage());
        }
    }

    private void onAppSetClicked(int position, HandoffBaseSet set) {
        if (getPresenter() != null) {
            getPresenter().setHandOffSet(set);
        }
    }

    private void onFloatingHeightChanged(int height) {
        postBottomMargin(height);
    }

    /**
     * Only a ViewHeightLinearLayout reports height changes. The current height is applied at once
     * and may be 0 before the first layout.
     */
    private void attachHeightListener() {
        if (mPreconditionsLayout instanceof ViewHeightLinearLayout) {
            ViewHeightLinearLayout floatingLayout = (ViewHeightLinearLayout) mPreconditionsLayout;
            floatingLayout.setOnHeightChangedListener(this::onFloatingHeightChanged);
            postBottomMargin(floatingLayout.getHeight());
        }
    }

    private void detachHeightListener() {
        if (mPreconditionsLayout instanceof ViewHeightLinearLayout) {
            ((ViewHeightLinearLayout) mPreconditionsLayout).setOnHeightChangedListener(null);
        }
    }

    /**
     * Keeps the list's left, top and right margins and sets only the bottom one to the given
     * height. The recycler's layout params must be MarginLayoutParams.
     */
    private void applyBottomMargin(int height) {
        final RecyclerView rv = huoNengRecycler;
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rv.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, height);
        rv.setLayoutParams(layoutParams);
    }

    private void highlightView(View targetView) {
        mHighlightController.addHighlightBackground(targetView, true);
        mHighlightController.requestRemoveHighlightDelayed(targetView);
    }

    /**
     * Runs the margin change later on the main thread, not inside the height callback. It needs
     * mUIHandler to be non-null.
     */
    private void postBottomMargin(final int height) {
        mUIHandler.post(() -> applyBottomMargin(height));
    }

    /**
     * Pads highlight a row for 200 ms, other devices for 600 ms.
     */
    private long getHighlightDuration() {
        return SystemProperties.IS_PAD ? 200L : 600L;
    }

    /**
     * Matches app sets by app id and setting rows by key, returning the first match. Returns -1
     * when nothing matches or mAdapter is null.
     */
    private int findItemIndex(String key) {
        if (mAdapter != null) {
            final List<HandoffBaseSet> items = mAdapter.getItems();
            for (int index = 0; index < items.size(); index++) {
                final HandoffBaseSet set = items.get(index);
                if (set instanceof HandOffAppSet) {
                    if (TextUtils.equals(key, ((HandOffAppSet) set).getAppId())) {
                        return index;
                    }
                } else if (set instanceof HandOffSetting) {
                    if (TextUtils.equals(key, ((HandOffSetting) set).getKey())) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Remembers the key even when no row matches it, so only a different key triggers another
     * search.
     */
    @Override
    public void highlightSetting(String key) {
        if (!TextUtils.equals(key, highlightedKey)) {
            highlightedKey = key;
            final int index = findItemIndex(key);
            if (index >= 0) {
                final long duration = getHighlightDuration();
                huoNengRecycler.highlightBackground(index, duration);
            }
        }
    }

    /**
     * Reuses an existing dialog by showing it again. Otherwise it builds one unless the low-memory
     * message is empty, in which case nothing shows.
     */
    @Override
    public void showSystemLowAvailMemoryDialog() {
        dismissAllDialogs();
        if (mNetErrorDialog != null) {
            mNetErrorDialog.show();
            return;
        }
        final Resources resources = getResources();
        final SpannableStringBuilder spString = new SpannableStringBuilder();
        final String message = CommonViewUtils.getLowMemoryMessage(getApplicationContext());
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The link covers only the help text. Example: a 20-character message and 4-character help
        // text give a span from 20 to 24.
        spString.append(message).append(resources.getString(R.string.user_help));
        // 末尾的帮助文字可点击，跳转帮助页
        spString.setSpan(new UnderlineTextClickableSpan(false, mThemeProvider.getPrimaryColor()) {
            @Override
            public void onClick(View widget) {
                mHelpMenuClicked = true;
                dismissAllDialogs();
                openHelpPage();
            }
        }, message.length(), message.length() + resources.getString(R.string.user_help).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final boolean isOs1Style = DeviceUtils.isOs1Style();
        final View dialogView = View.inflate(this, isOs1Style ? R.layout.dialog_net_error_layout_os1 : R.layout.dialog_net_error_layout, null);
        mNetErrorDialog = new VigourDialogBuilder(this, -2).setView(dialogView).create();
        final TextView titleTv = dialogView.findViewById(R.id.dialog_title);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_centent);
        final VButton cancelBtn = dialogView.findViewById(R.id.btn_cancel_tv);
        final VButton manageSpaceBtn = dialogView.findViewById(R.id.btn_handoff_wlan_tv);
        titleTv.setText(DeviceNameHelper.getDialogTitle(getApplicationContext()));
        contentTv.setText(spString);
        cancelBtn.setText(getString(R.string.cancel));
        manageSpaceBtn.setText(getString(R.string.manage_space));
        if (!isOs1Style) {
            titleTv.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(75, 0));
            contentTv.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(55, 0));
        }
        try {
            contentTv.setMovementMethod(new LinkMovementHandler());
            contentTv.setHighlightColor(resources.getColor(android.R.color.transparent));
            contentTv.setTextSize(13.0F);
        } catch (Exception e) {
            logDebug("showSystemLowAvailMemoryDialog e: %s ", e);
        }
        cancelBtn.setOnClickListener(v -> onNetErrorCancelClicked(v));
        manageSpaceBtn.setOnClickListener(v -> onManageSpaceClicked(v));
        // An overlay window type lets the dialog show above other windows. Outside touches do not
        // cancel it.
        mNetErrorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mNetErrorDialog.setCanceledOnTouchOutside(false);
        mNetErrorDialog.show();
    }

    /**
     * Recomputes mHasCallBack from the current items after a switch succeeds, so the preconditions
     * area can appear or hide.
     */
    @Override
    public void showHandOffSetSuccess(HandoffBaseSet handoffBaseSet) {
        logDebug("showHandOffSetSuccess handoffBaseSet:%s", handoffBaseSet);
        if (getPresenter() != null && mAdapter != null) {
            mHasCallBack = ((HandOffSettingDetailsPresenterImpl) this.getPresenter()).isAllSwitchesOn(mAdapter.getItems());
        }
        refreshBottomView();
    }

    @Override
    public void onLoginChanged(boolean isLogin) {
        mLoginStatus = isLogin;
        logDebug(" onAccountsUpdated mLoginState is %s", isLogin);
        refreshBottomView();
    }

    /**
     * Dismisses only dialogs that exist and are showing. The dialog objects are kept for reuse.
     */
    private void dismissAllDialogs() {
        if (mNetErrorDialog != null && mNetErrorDialog.isShowing()) {
            mNetErrorDialog.dismiss();
        }
        if (mNewGuidCommShareDialog != null && mNewGuidCommShareDialog.isShowing()) {
            mNewGuidCommShareDialog.dismiss();
        }
        if (mCompatibleShareDialog != null && mCompatibleShareDialog.isShowing()) {
            mCompatibleShareDialog.dismiss();
        }
        if (mOldUpdateShareDialog != null && mOldUpdateShareDialog.isShowing()) {
            mOldUpdateShareDialog.dismiss();
        }
        if (mAnySwitchOpenOfCommShareDialog != null && mAnySwitchOpenOfCommShareDialog.isShowing()) {
            mAnySwitchOpenOfCommShareDialog.dismiss();
        }
    }

    /**
     * Starts the account login activity in a new task through the safe-start helper, then locks
     * the list's animations.
     */
    private void goAccountLogin() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.AccountLoginLaunchActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("startType", 0);
        CommonViewUtils.startActivitySafely(this, intent);
        resetAdapterState();
    }

    /**
     * Adds NEW_TASK for every target except two. The gallery and file manager activity names are
     * launched by explicit component; all other targets are resolved by package and action.
     * Failures are printed and logged.
     */
    private void openOtherApp(String targetApp, String targetActivity) {
        try {
            Intent intent = new Intent();
            if (!TextUtils.equals("com.vivo.anywherecontrol.launcher", targetActivity) && !TextUtils.equals(Settings.ACTION_WIFI_SETTINGS, targetActivity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (TextUtils.equals(targetActivity, "com.android.gallery3d.vivo.GalleryTabActivity") || TextUtils.equals(targetActivity, "com.android.filemanager.SideViewActivity")) {
                ComponentName componentName = new ComponentName(targetApp, targetActivity);
                intent.setComponent(componentName);
            } else {
                intent.setPackage(targetApp);
                intent.setAction(targetActivity);
            }
            startActivity(intent);
            resetAdapterState();
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" toOtherAppActivity is error %s:", e.getMessage());
        }
    }
}

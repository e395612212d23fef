/*
 * Base activity that, in onCreate, makes the status bar transparent, sets the light status-bar
 * flag from the night-mode state and picks the navigation-bar style. It also caches the device
 * mode, UI mode and initial device type, then registers one settings observer on the application
 * context. That observer reacts to task-bar visibility and gesture-navigation changes. onDestroy
 * unregisters the observer and clears the status-bar helper. onConfigurationChanged reapplies the
 * light flag and, for initial device type 2, refreshes the cached values. Subclasses can override
 * isSupportedDevice and isTransparentEnabled to change behaviour, and can call
 * applyHorizontalPadding on their content container.
 */
package com.vivo.handoff.setting.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.responsive.ResponsiveCalculate;
import com.torviria.widget.responsive.ResponsiveState;
import com.vivo.core.SystemProperties;
import com.vivo.handoff.core.util.DeviceQuery;
import com.vivo.handoff.core.util.DeviceUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.ScreenUtils;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.core.ui.CommonViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.core.observer.GestureObserverHost;
import com.vivo.widget.hover.app.HoverFragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基础 OS5 风格状态栏 Activity，用于统一设置透明状态栏、导航栏行为，以及内容区域的横向 padding 适配。
 *
 * <p>核心职责：</p>
 * <ul>
 *     <li>为受支持的设备启用透明状态栏和导航栏样式。</li>
 *     <li>在配置变化时更新状态栏浅色标志，并刷新缓存的设备模式与 UI 模式。</li>
 *     <li>观察任务栏可见性与手势导航设置的变化。</li>
 * </ul>
 */
public class BaseOs5StatusBarActivity extends HoverFragmentActivity
        implements StatusBarHost, BaseActivityCallbacks, GestureObserverHost {

    /** 缓存的设备模式。 */
    private int cachedDeviceMode;
    /** 最近一次记录的 UI 模式。 */
    private int lastUiMode;
    /** 启动时采集的设备类型，配置变化后保持复用。 */
    private int initialDeviceType;

    /**
     * Owned by this activity and exposed through getStatusBarHelper; onDestroy clears it after the
     * observers are removed.
     */
    private final StatusBarHelper statusBarHelper = new StatusBarHelper();

    /** 标记是否已注册监听系统设置变化的 ContentObserver。 */
    private final AtomicBoolean observerRegistered = new AtomicBoolean(false);

    /**
     * 监听关键系统设置的变化，以便在任务栏或手势导航配置变更时更新 UI。
     */
    private final ContentObserver settingsObserver = new ContentObserver(AppContext.getInstance().getHandler()) {
        // Runs on the handler obtained from AppContext. The URI is compared by its string form, so
        // only exact matches with the two setting URIs trigger work, and a null URI is ignored.
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            if (uri != null) {
                if (TextUtils.equals(uri.toString(), Settings.System.getUriFor("pref_task_bar_visible_for_others").toString())) {
                    updateTaskBarInsets(getWindow().getDecorView());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TextUtils.equals(uri.toString(), Settings.Secure.getUriFor("navigation_gesture_on").toString())) {
                    CommonViewUtils.refreshNavigationBar(BaseOs5StatusBarActivity.this);
                }
            }
        }
    };

    /**
     * 初始化透明状态栏，确保内容延伸到系统栏区域。
     */
    private void setupTransparentStatusBar() {
        if (!isSupportedDevice()) {
            return;
        }
        Window window = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        View decorView = window.getDecorView();
        // Assigns the visibility flags rather than OR-ing them, which replaces any earlier flags.
        // onCreate therefore runs this before updateNightModeUiFlags, so the light status-bar bit
        // is not wiped out.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Clearing the translucent flag and enabling system-bar background drawing are both needed
        // for the transparent colour set on the next line to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // setNavigationBarContrastEnforced exists only from API 29 (Q), hence the version guard.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
    }

    @Override
    public int getCachedDeviceMode() {
        return cachedDeviceMode;
    }

    @BaseActivityCallbacks.DeviceType
    @Override
    public int getInitialDeviceType(@NonNull Activity activity) {
        // 返回启动时检测到的设备类型。
        return initialDeviceType;
    }

    @Override
    public int getLastUiMode() {
        return lastUiMode;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 先将按键事件交给 handleKeyEvent 处理，再继续默认分发。
        handleKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void unregisterObserverIfRegistered(@NonNull Context context, @NonNull ContentObserver observer) {
        // Only a true-to-false transition calls the default unregister; a call when nothing is
        // registered does nothing.
        if (observerRegistered.compareAndSet(true, false)) {
            GestureObserverHost.super.unregisterObserverIfRegistered(context, observer);
        }
    }

    @NonNull
    @Override
    public StatusBarHelper getStatusBarHelper() {
        return statusBarHelper;
    }

    /**
     * 注册手势设置监听器，便于在导航模式变化时回调。
     */
    private void registerGestureObserver(@NonNull Context context, @NonNull ContentObserver observer) {
        // The second argument (true) also reports changes to descendant URIs of the gesture
        // setting.
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, observer);
    }

    /**
     * 取消注册设置监听器。
     */
    private void unregisterGestureObserver(@NonNull Context context, @NonNull ContentObserver observer) {
        // Removes the observer from the content resolver entirely, including every URI it was
        // registered for.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied on each configuration change because a day/night switch changes which light
        // flag is required.
        updateNightModeUiFlags();
        // 设备类型为 2 且配置发生变化时刷新缓存，确保后续布局使用最新状态。
        if (getInitialDeviceType(this) == 2 && hasConfigurationChanged(getApplicationContext(), newConfig)) {
            this.cachedDeviceMode = CommonViewUtils.getDeviceMode(getApplicationContext());
            this.lastUiMode = newConfig.uiMode;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set up first so that the transparent-bar flags set on the following lines
        // are applied on top of it.
        CommonViewUtils.setupWindow(this);
        setupTransparentStatusBar();
        updateNightModeUiFlags();
        updateNavBarStyle();
        cachedDeviceMode = CommonViewUtils.getDeviceMode(getApplicationContext());
        lastUiMode = getResources().getConfiguration().uiMode;
        // Calls the interface default explicitly, because this class overrides
        // getInitialDeviceType to return the cached field. Capturing it here fixes the type for
        // later configuration changes.
        initialDeviceType = BaseActivityCallbacks.super.getInitialDeviceType(this);
        updateTaskBarInsets(getWindow().getDecorView());
        // 注册对导航手势和任务栏可见性设置变化的监听。
        registerGestureObserver(getApplication(), settingsObserver);
        // The same observer is passed to both registration paths; onDestroy undoes them in the
        // same order.
        registerObserverIfNeeded(getApplication(), settingsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterGestureObserver(getApplication(), settingsObserver);
        unregisterObserverIfRegistered(getApplication(), settingsObserver);
        // Cleared last, after both unregister calls, so a late onChange cannot act on a helper
        // that has already been cleared.
        getStatusBarHelper().clear();
    }

    @Override
    public void registerObserverIfNeeded(@NonNull Context context, @NonNull ContentObserver observer) {
        if (observerRegistered.compareAndSet(false, true)) {
            GestureObserverHost.super.registerObserverIfNeeded(context, observer);
        }
    }

    /**
     * 清除隐藏导航栏的布局标志。
     */
    private void clearNavBarLightFlag() {
        Window window = getWindow();
        // Removes only SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION and keeps every other visibility bit,
        // including the light status-bar flag.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * 应用透明导航栏风格，设置浅色导航栏标志，并按配置选择白色或透明背景。
     */
    private void applyTransparentNavBar() {
        if (CommonViewUtils.isTransparentNavSupported()) {
            Window window = getWindow();
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.R) {
                // Removing navigationBars from the fit-insets types lets the window content extend
                // beneath the navigation bar on Android R and above.
                getWindow().getAttributes().setFitInsetsTypes(window.getAttributes().getFitInsetsTypes() & ~WindowInsets.Type.navigationBars());
            }
            int systemUiVis = getWindow().getDecorView().getSystemUiVisibility();
            // Flags are OR-ed into the current visibility, so the status-bar flags set earlier in
            // onCreate are kept.
            getWindow().getDecorView().setSystemUiVisibility(systemUiVis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            // The colour choice is made once, when the style is applied; this method does not
            // re-evaluate it later.
            if (CommonViewUtils.useWhiteNavigationBar(getApplicationContext())) {
                window.setNavigationBarColor(Color.WHITE);
            } else {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            if (sdkInt >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
        }
    }

    /**
     * 根据当前导航模式决定是否应用透明导航栏风格。
     */
    private void updateNavBarStyle() {
        if (isTransparentEnabled()) {
            // A navigation mode of 0 clears the hide-navigation layout flag; any other value
            // applies the transparent style. Nothing happens when isTransparentEnabled returns
            // false.
            if (CommonViewUtils.getNavigationMode(getApplicationContext()) == 0) {
                clearNavBarLightFlag();
            } else {
                applyTransparentNavBar();
            }
        }
    }

    /**
     * 依据设备类型、显示屏、多窗口状态和横竖屏朝向为内容区域添加水平方向的 padding。
     *
     * @param container 需要应用 padding 的容器。
     */
    protected void applyHorizontalPadding(@NonNull View container) {
        // Each branch replaces only the left and right padding, and keeps the container's current
        // top and bottom values.
        if (DeviceUtils.isOs5Supported()) {
            if (DeviceQuery.isPhoneOrFoldable()) {
                // The cast requires the container's context to be an Activity; another context
                // type would make it throw ClassCastException.
                ResponsiveState state = ResponsiveCalculate.getResponsiveState((Activity) container.getContext());
                int deviceType = state.getDeviceType();
                // Device type 16 on display id 1 uses the flip full-screen dimension, or the phone
                // dimension in multi-window. Device type 8 always uses the phone dimension. Any
                // other phone or foldable type leaves the padding unchanged.
                if (deviceType == 16 && state.mDisplay.getDisplayId() == 1) {
                    if (!ScreenUtils.isMultiWindow(this)) {
                        int horizontal = getResources().getDimensionPixelSize(R.dimen.flip_os5_full_screen_horizontal);
                        container.setPadding(horizontal, container.getPaddingTop(), horizontal, container.getPaddingBottom());
                    } else {
                        int horizontal = getResources().getDimensionPixelSize(R.dimen.phone_os5_horizontal);
                        container.setPadding(horizontal, container.getPaddingTop(), horizontal, container.getPaddingBottom());
                    }
                } else if (deviceType == 8) {
                    int horizontal = getResources().getDimensionPixelSize(R.dimen.phone_os5_horizontal);
                    container.setPadding(horizontal, container.getPaddingTop(), horizontal, container.getPaddingBottom());
                }
            } else if (SystemProperties.IS_PAD) {
                // 根据横竖屏朝向选择左右留白。
                if (!ScreenUtils.isMultiWindow(this)) {
                    int resId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? R.dimen.pad_os5_land_full_screen_horizontal
                            : R.dimen.pad_os5_full_screen_horizontal;
                    int horizontal = getResources().getDimensionPixelSize(resId);
                    container.setPadding(horizontal, container.getPaddingTop(), horizontal, container.getPaddingBottom());
                }
            }
        }
    }

    /**
     * 根据系统主题状态更新状态栏的浅色标志。
     */
    protected void updateNightModeUiFlags() {
        if (!isSupportedDevice()) {
            return;
        }
        // Starts from the current flags so only the light status-bar bit is toggled. For example,
        // in light mode the flags from setupTransparentStatusBar are kept and the light bit is
        // added.
        int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // 当处于浅色模式时添加浅色状态栏标志；深色模式则移除该标志。
        if (!VThemeIconUtils.isNightMode(this)) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * 子类可覆写，以决定是否启用透明导航栏样式。
     *
     * @return 是否启用透明导航栏。
     */
    protected boolean isTransparentEnabled() {
        // By default this matches the check in applyTransparentNavBar, so overriding it to return
        // true does not bypass that inner check.
        return CommonViewUtils.isTransparentNavSupported();
    }

    /**
     * 子类可覆写，以声明当前设备是否受支持。
     *
     * @return 是否为受支持的设备。
     */
    protected boolean isSupportedDevice() {
        // Also gates setupTransparentStatusBar and updateNightModeUiFlags, so returning false
        // leaves the status bar untouched.
        return DeviceUtils.isOs5Supported();
    }
}

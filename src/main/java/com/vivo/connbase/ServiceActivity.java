/*
 * Shows the app's bundled privacy page in a full-screen WebView. When opened from the permission
 * flow, it tells that flow the user left. onCreate first calls hookWebView, which uses reflection
 * to create and store the system WebView provider if none exists. It then styles the system bars
 * for light or dark mode and fixes the orientation. The intent extra permission_dialog_status is
 * read once; when it is 1, leaving by the title's back button or the Back key posts PayloadEvent 1
 * on EventBus before finishing.
 */
package com.vivo.connbase;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import app.obvezo.ConnLog;
import com.vivo.connbase.event.IntStringEvent;
import com.vivo.connbase.event.PayloadEvent;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.utils.AssetFileUtils;
import com.vivo.utils.NightModeHelper;
import com.vivo.vivotitleview.BbkTitleView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceActivity extends FragmentActivity {

    private static String LOG_TAG = "hookWebView";
    private String tag = "ServiceActivity";
    /**
     * Asset file name that AssetFileUtils turns into the URL loaded in onCreate.
     */
    private static final String PRIVACY_PAGE = "privacy.html";
    private static final String PRIVACY_ICON = "img/icon_privacy.png";
    private WebView webView;
    /**
     * Read from the intent in onCreate with default 0; only the value 1 changes what leaving the
     * screen does.
     */
    int permissionDialogStatus;
    private String permissionStatusKey = "permission_dialog_status";


    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds positive values
     * to the nearest pixel. Example: 16 dp at density 2.75 gives 44.0 + 0.5 = 44.5, truncated to
     * 44.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scal = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scal + 0.5f);
    }

    /**
     * Only the night-yes value counts as dark; an undefined night mode returns false.
     */
    public static Boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 通过反射提前创建 WebViewFactory 的 Provider 实例
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {

            // WebViewFactory keeps its provider in the static field sProviderInstance; if it is
            // already set, nothing is changed.
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                ConnLog.debug(LOG_TAG, "sProviderInstance isn't null");
                return;
            }
            Method getProviderClassMethod = null;
            // The provider class comes from getProviderClass above API 22 and getFactoryClass on
            // API 22; below that nothing is created.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                ConnLog.debug(LOG_TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its constructor taking a WebViewDelegate.
            // From 26 on it comes from a static factory method named by
            // CHROMIUM_WEBVIEW_FACTORY_METHOD, or create when that field is null.
            if (sdkInt < 26) {
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // The first argument is ignored because the field is static; this writes the new
                // provider into WebViewFactory.
                field.set("sProviderInstance", sProviderInstance);
                ConnLog.debug(LOG_TAG, "Hook success!");
            } else {
                ConnLog.debug(LOG_TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntStringEvent event) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the provider is set before the layout's WebView is
        // created.
        hookWebView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the status and navigation bars; in light mode the status bar
            // icons turn dark, and the navigation bar icons too from API 26.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!isDarkMode(this)) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            window.getDecorView().setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(R.color.white));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Pads leave orientation to the system; other devices are locked to portrait.
        if (PhoneUtils.isVivoPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        setContentView(R.layout.activity_privacy);
        permissionDialogStatus = getIntent().getIntExtra(permissionStatusKey, 0);
        ConnLog.info(tag, "permissionDialogStatus =" + permissionDialogStatus);
        BbkTitleView titleView = (BbkTitleView) findViewById(R.id.bbk_title_view);
        titleView.setCenterText("");
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(2);


        // Acts like the Back key below: posts PayloadEvent 1 only when permissionDialogStatus is
        // 1, then finishes.
        titleView.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (permissionDialogStatus == 1) {
                    EventBus.getDefault().post(new PayloadEvent(1, null));

                }
                finish();
            }
        });
        webView = findViewById(R.id.web_content);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Forced dark rendering is turned on only from API 29 and only when NightModeHelper
        // reports 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && NightModeHelper.getNightMode() == 1) {
            webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
        }
        String url = AssetFileUtils.getAssetPath(this, PRIVACY_PAGE);
        // File access, including from file URLs, is switched off before the asset URL is loaded.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (permissionDialogStatus == 1) {
                EventBus.getDefault().post(new PayloadEvent(1, null));
            }
            ServiceActivity.this.finish();
            // Back finishes the activity but returns false, so the key is not reported as handled;
            // every other key gets the default handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Abstract web view client that sits between a CommonWebView and its JsBridge: it routes bridge
 * messages found in URL loads to the bridge, hands other non-web schemes to Android activities,
 * and can serve a locally supplied image or font file in place of a network response. On each
 * navigation it first checks for a bridge message, then writes report parameters as cookies for
 * the target's scheme and host, then lets the PageListener claim the URL before trying an implicit
 * intent. Page start applies font scaling read from the URL on top of the config built by
 * initFontScale, and page finish pushes the light or dark theme to the page through callJs.
 * Subclasses supply device identifiers, the signature and platform values for the report cookies
 * through the abstract getters, and may override hooks that default to empty or fixed values.
 * Until initFontScale runs, font scaling and the font report fields are skipped.
 */
package com.vivo.ic.multiwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.handoff.core.bridge.BridgeUtils;
import com.vivo.handoff.core.bridge.JsBridge;
import com.vivo.handoff.core.bridge.JsCallback;
import com.vivo.handoff.core.bridge.LogUtils;
import com.vivo.handoff.core.bridge.PageListener;
import com.vivo.handoff.core.font.FontScaleConfig;
import com.vivo.handoff.core.util.CommonUtils;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.IntentUtils;
import com.vivo.handoff.core.v5.V5CoreManager;
import com.vivo.handoff.core.web.BaseWebViewClient;
import com.vivo.handoff.core.web.WebCookieManager;
import com.vivo.handoff.core.web.WebCookieSyncManager;
import com.vivo.handoff.core.web.WebRequest;
import com.vivo.handoff.core.web.WebResponse;
import com.vivo.v5.BuildInfo;
import com.vivo.v5.webkit.V5Loader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 一个WebViewClient，能打开intents，拦截url加载，监听页面加载等。
 */
public abstract class HtmlWebViewClient extends BaseWebViewClient {
    private static final String TAG = "HtmlWebViewClient";
    /**
     * Lowest base web core version code accepted by isV5Available when the V5 core is disabled or
     * failed to load.
     */
    private static final int MIN_CORE_VERSION_CODE = 83;

    /**
     * Maps a URL scheme to the package name that getPackageForUrl pins an intent to; it is static
     * and mutable, so changes are seen by every instance unless getSchemeMap is overridden.
     */
    protected static HashMap<String, String> PACKAGE_ALIASES = new HashMap<String, String>() {
        {
            put("space", "com.vivo.space");
            put("vivospace", "com.vivo.space");
            put("vivomarket", "com.evmerel.appstore");
            put("vivogame", "com.vivo.game");
        }
    };

    // This matches URLs which look like "about:" or "javascript:"
    public static Pattern URL_SCHEME_PATTERN = Pattern
        .compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * Set together through setFilterConfig; font interception in shouldInterceptRequest runs only
     * when both are non-null.
     */
    public String filterPath = null;
    public String filterKey = null;

    protected Context context;

    protected JsBridge bridge;
    protected PageListener pageListener;
    /**
     * Receives the bridge and font scale config and is the target of invokeHandlerMethod's
     * reflective calls; it stays null with the Context-only constructor.
     */
    protected WebCallHandler webViewHandler;
    protected CommonWebView commonWebView;
    /**
     * Cached by getPackageInfo2 after its first successful lookup.
     */
    private PackageInfo packageInfo;
    /**
     * Null until initFontScale runs; applyFontScale and the report builder treat null as scaling
     * disabled.
     */
    private FontScaleConfig fontScaleConfig;

    /**
     * 自定义构造函数
     *
     * @param context
     * @param bridge
     */
    public HtmlWebViewClient(
        Context context, JsBridge bridge, CommonWebView commonWebView) {
        this.context = context;
        this.bridge = bridge;
        // createDefaultHandler is a virtual call made from the constructor, so a subclass override
        // runs before the subclass's own fields are initialised.
        webViewHandler = createDefaultHandler();
        webViewHandler.init(context, commonWebView);
        webViewHandler.setBridge(this.bridge);
        this.commonWebView = commonWebView;
    }

    /**
     * 自定义构造函数
     *
     * @param context
     * @param bridge
     * @param handler
     */
    public HtmlWebViewClient(
        Context context, JsBridge bridge, CommonWebView commonWebView,
        WebCallHandler handler) {
        this.context = context;
        this.bridge = bridge;
        // The supplied handler replaces the default one and is initialised with the same context,
        // web view and bridge.
        webViewHandler = handler;
        webViewHandler.init(context, commonWebView);
        webViewHandler.setBridge(this.bridge);
        this.commonWebView = commonWebView;
    }

    /**
     * 默认构造函数
     *
     * @param commonWebView
     */
    public HtmlWebViewClient(CommonWebView commonWebView) {
        // Takes the context and bridge from the web view itself, then builds the default handler
        // through the three-argument constructor.
        this(commonWebView.getActivity(), commonWebView.getBridge(),
            commonWebView);
    }

    /**
     * Leaves bridge, handler and web view null, so hasHandler returns false and the bridge branch
     * of shouldOverrideUrlLoading is skipped.
     */
    public HtmlWebViewClient(Context context) {
        this.context = context;
    }

    public static String urlEncode(String text) {
        // Null and empty input both give an empty string, so callers can put the result into a map
        // or cookie without null checks.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the raw text if UTF-8 encoding throws.
            return text;
        }
    }

    private void sendThemeData(String themeMode, final int themeCode) {

        // Calls the page's JS function named by themeMode with the code as a string argument; the
        // callback only logs the reply.
        commonWebView.callJs(
            themeMode, new JsCallback() {

                @Override
                public void
                onCallBack(final String callbackId, final String status, final String data) {
                    LogUtils.i(
                        "themeCallBack",
                        "data：" + callbackId + " " + status + " " + data);
                }

                @Override
                public void onCallBack(final String callbackId, final String status) {
                    LogUtils.i(
                        "themeCallBack",
                        "data：" + callbackId + " " + status + " ");

                }
            }, "" + themeCode);
    }

    private void applyThemeMode(int currentNightMode) {
        // Night mode off sends "0" and on sends "1"; an undefined night mode sends nothing,
        // leaving the page's theme unchanged.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                sendThemeData("themeMode", 0);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                sendThemeData("themeMode", 1);
                break;
        }
    }

    protected boolean hasHandler() {
        // Requires both a handler and that handler reporting itself available.
        return null == webViewHandler ? false : webViewHandler.isAvailable();
    }

    /**
     * 压缩图片，并转成InputStream
     *
     * @param bitmap
     * @param quality
     * @param url
     * @return
     */
    protected InputStream
    compressBitmap(Bitmap bitmap, int quality, final String url) {
        // The whole compressed image is buffered in memory and served from a byte array stream;
        // closing the output stream is done only to satisfy the IOException signature.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(getCompressFormat(url), quality, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bais;
    }

    /**
     * Default format for locally served images; overriding per URL lets PNG or WEBP be served
     * instead.
     */
    protected Bitmap.CompressFormat getCompressFormat(String url) {
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 创建默认的Handler
     */
    protected WebCallHandler createDefaultHandler() {
        // Default handler used when none is passed in: exit keeps the base behaviour, while login
        // and share only log an error.
        return new WebCallHandler() {

            @Override
            public void exit(String reqId, String msg) throws Exception {
                super.exit(reqId, msg);
            }

            @Override
            public void login(String reqId, String uuid) {
                LogUtils.e(TAG, "login not impl");
            }

            @Override
            public void share(String reqId, String msg) {
                LogUtils.e(TAG, "share not impl");
            }
        };
    }

    /**
     * Gate for bridge messages in shouldOverrideUrlLoading; returning false makes bridge URLs fall
     * through to reporting and normal URL handling.
     */
    public boolean isNavigationAllowed(com.vivo.ic.webkit.BaseWebView view) {
        return true;
    }

    /**
     * 加载本地图片
     *
     * @param url     图片url
     * @param method  get/post/put/...
     * @param headers 网络请求头信息
     * @return 返回为空，则继续加载webView
     */
    protected Bitmap loadLocalImage(
        String url, String method, Map<String, String> headers) {
        // Returning a bitmap makes shouldInterceptRequest answer the request from memory; null
        // lets the request continue normally.
        return null;
    }

    /**
     * 在请求开始之前拦截未加载url
     *
     * @param webView
     * @param url
     * @return true 拦截url，false 不拦截
     */
    protected boolean interceptUrl(CommonWebView webView, String url) {
        // In the shown code this hook is consulted only by reportUrl, where true skips reporting
        // for that URL.
        return false;
    }

    /**
     * 调用mWebViewHandler方法，方法需接收两个String参数
     *
     * @param methodName 方法名
     * @param reqId      请求id
     * @param arg        json格式的数据参数，如“{'name':'张三','age':'18'}”
     * @return
     */
    protected Object
    invokeHandlerMethod(String methodName, String reqId, String arg) {
        // Returns null when there is no handler, when the method returns nothing, and on any
        // failure, so callers cannot tell these apart from the return value.
        if (webViewHandler == null) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(arg)) {
                // Null args become an empty string, so the invoked method never receives null for
                // arg.
                arg = "";
            }
            // getMethod finds only public methods, inherited ones included, with exactly two
            // String parameters; any other signature throws NoSuchMethodException and lands in the
            // catch.
            Method method =
                webViewHandler.getClass()
                    .getMethod(methodName, String.class, String.class);
            return method.invoke(webViewHandler, reqId, arg);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, including an exception thrown inside the invoked method, are reported back
            // through the handler as an unsuccessful result carrying the exception message.
            webViewHandler.notifyResult(false, e.getMessage(), null);
        }
        return null;
    }

    /**
     * 应用字体大小缩放配置<br>
     * 先读取url中的配置，赋于config<br>
     * 并应用到CommonWebView
     *
     * @param url
     */
    protected void applyFontScale(String url) {
        if (fontScaleConfig == null || !fontScaleConfig.isEnabled()) {
            return;
        }
        // Values in the URL take precedence; -1 from the parser means absent or unreadable, so the
        // stored config value is used instead.
        float maxFontScale = parseMaxFontScale(url);
        if (maxFontScale <= 0) {
            maxFontScale = fontScaleConfig.getMaxFontScale();
        }
        float appFontScale = parseAppFontScale(url);
        if (appFontScale <= 0) {
            appFontScale = fontScaleConfig.getAppFontScale();
        }
        // Example: appFontScaleRatio=1.30 with maxFontScaleRatio=1.25 gives min 1.25, so the text
        // zoom becomes 125.
        float fontScale = Math.min(appFontScale, maxFontScale);
        // Both checks are needed because a non-positive stored maximum would otherwise pass
        // through min unchanged.
        if (fontScale <= 0 || maxFontScale <= 0) {
            // 配置错误，不应用fontScale
            LogUtils.e(TAG, "extractFontMultipleInfoFromUrl error!");
            return;
        }
        // Writing the resolved values back makes later pages without URL parameters inherit them,
        // and the report cookies carry the same values.
        fontScaleConfig.setMaxFontScale(maxFontScale);
        fontScaleConfig.setAppFontScale(fontScale);
        fontScaleConfig.setSysFontScale(CommonUtils.getSystemFontScale());
        // setTextZoom takes a percentage, so the float scale is multiplied by 100 and truncated,
        // e.g. 1.15 gives 114 or 115 depending on float rounding.
        commonWebView.getSettings().setTextZoom(
            (int) (fontScaleConfig.getAppFontScale() * 100));
    }

    // appFontScaleRatio=1.25
    protected float parseAppFontScale(String url) {
        String target = "appFontScaleRatio=";
        int index = url.indexOf(target);
        if (index >= 0) {
            index += target.length();
            try {
                // Exactly four characters are read after the key, matching values like "1.25" or
                // "auto"; for "appFontScaleRatio=1.5&x" the text "1.5&" fails to parse and -1 is
                // returned, and a URL ending less than four characters after the key also throws
                // and returns -1.
                String appFontScale = url.substring(index, index + 4);
                if (!TextUtils.isEmpty(appFontScale)) {
                    // "auto" means follow the system font scale.
                    if (appFontScale.equalsIgnoreCase("auto")) {
                        return CommonUtils.getSystemFontScale();
                    }
                    return Float.parseFloat(appFontScale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 构建上报参数
     *
     * @return
     */
    protected HashMap<String, String> buildReportParams() {
        // Values are URL-encoded because each entry is later written as a single cookie
        // "key=value" in reportUrl.
        HashMap<String, String> params = new HashMap<>();
        String imei = getImei();
        String model = getModel();
        PackageInfo pkgInfo = getPackageInfo2();
        String elapsedTime = getElapsedTime();
        // The default getElapsedTime is never empty; this covers subclass overrides that return an
        // empty string.
        if (TextUtils.isEmpty(elapsedTime)) {
            elapsedTime = String.valueOf(SystemClock.elapsedRealtime());
        }
        params.put("vvc_model", urlEncode(model));
        params.put("vvc_elapsedtime", urlEncode(elapsedTime));
        params.put("vvc_imei", urlEncode(imei));
        params.put("vvc_u", getUserId());
        params.put("vvc_openid", urlEncode(getOpenId()));
        params.put("vvc_r", urlEncode(getRequestId()));
        // The three advertising-style identifiers are added only on API 29 and above.
        if (Build.VERSION.SDK_INT > 28) {
            params.put("vvc_oaid", getOaid());
            params.put("vvc_aaid", getAaid());
            params.put("vvc_vaid", getVaid());
        }
        // getSign receives the map as it stands here, holding the device and identity entries but
        // none of those added below.
        params.put("vvc_s", getSign(params));
        params.put(
            "vvc_app_version",
            pkgInfo == null ? "" : String.valueOf(pkgInfo.versionCode));
        params.put(
            "vvc_pn", context == null ? "" : urlEncode(
                context.getPackageName()));
        params.put("vvc_an", urlEncode(Build.VERSION.RELEASE));
        params.put(
            "vvc_ac",
            pkgInfo == null ? "" : String.valueOf(pkgInfo.versionCode));
        params.put(
            "vvc_app_name",
            pkgInfo == null ? "" : String.valueOf(pkgInfo.versionName));
        params.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("vvc_p", urlEncode(getPlatform()));
        params.put("vvc_status", isStatusEnabled() ? "1" : "0");
        params.put("vvc_cc", urlEncode(getCc()));
        params.put("vvc_has", hasFeature() ? "1" : "0");
        params.put("vvc_q", urlEncode(getQuery()));
        params.put("vvc_n", urlEncode(getNetworkType()));
        params.put("vvc_encode", getEncode());
        params.put("vvc_locale", getLocale());
        // 已启用字体缩放时，增加字体缩放相关字段
        if (fontScaleConfig != null && fontScaleConfig.isEnabled()) {
            // These three entries appear only when font scaling was enabled by initFontScale.
            params.put(
                "vvc_sysFontScaleRatio", String.valueOf(CommonUtils.getSystemFontScale()));
            params.put(
                "vvc_appFontScaleRatio",
                String.valueOf(fontScaleConfig.getAppFontScale()));
            params.put(
                "vvc_maxFontScaleRatio", String.valueOf(fontScaleConfig.getMaxFontScale()));
        }
        // Added last, so extra parameters overwrite any built-in entry with the same key.
        params.putAll(getExtraParams());
        return params;
    }

    public String getEncode() {
        return "";
    }

    public String getCc() {
        return "";
    }

    /**
     * 获取手机网络类型
     *
     * @return
     */
    public String getNetworkType() {
        return "";
    }

    public String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Despite the name, the result is used as the encoding argument of the WebResponse built for
     * local images.
     */
    protected String
    getMimeTypeOrEncoding(String url, String method, Map<String, String> headers) {
        return "utf-8";
    }

    protected Map<String, String> getExtraParams() {
        return Collections.emptyMap();
    }

    /**
     * 获取字体缩放配置对象
     *
     * @return
     */
    public FontScaleConfig getFontScaleInfo() {
        return fontScaleConfig;
    }

    /**
     * 获取设备IMEI，用于埋点上报，由子类实现
     *
     * @return
     */
    public abstract String getImei();

    public String getLocale() {
        return "";
    }

    protected float parseMaxFontScale(String url) {
        // maxFontScaleRatio=1.25
        String target = "maxFontScaleRatio=";
        int index = url.indexOf(target);
        if (index >= 0) {
            index += target.length();
            try {
                // Same four-character read as parseAppFontScale; an absent key, short tail or
                // unparsable text returns -1.
                String maxFontScale = url.substring(index, index + 4);
                if (!TextUtils.isEmpty(maxFontScale)) {
                    // For the maximum, "auto" means the fixed default of 1.25 rather than the
                    // system scale.
                    if (maxFontScale.equalsIgnoreCase("auto")) {
                        return 1.25f;
                    }
                    return Float.parseFloat(maxFontScale);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return -1;
    }

    /** 获取本地图片的MimeType */
    protected String
    getMimeType(String url, String method, Map<String, String> headers) {
        return "image/*";
    }

    /**
     * 获取设备型号，用于埋点上报
     *
     * @return
     */
    public String getModel() {
        return DeviceUtils.getModel();
    }

    /**
     * 获取设备OAID，用于埋点上报，由子类实现
     *
     * @return
     */
    public abstract String getOaid();

    public abstract String getAaid();

    /**
     * 获取OPENID，用于埋点上报，由子类实现
     *
     * @return
     */
    public abstract String getOpenId();

    /**
     * 获取当前应用的PackageInfo，用于埋点上报
     *
     * @return
     */
    public PackageInfo getPackageInfo2() {
        // A failed lookup leaves the field null, so the lookup is retried on the next call.
        if (packageInfo == null && context != null) {
            try {
                packageInfo =
                    context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Overridable source of the scheme-to-package table used by getPackageForUrl.
     */
    protected HashMap<String, String> getSchemeMap() {
        return PACKAGE_ALIASES;
    }

    /**
     * 获取请求ID，用于埋点上报，由子类实现<br/>
     * 可以用UUID替代
     *
     * @return
     */
    public abstract String getRequestId();

    @Override
    public void onPageFinished(com.vivo.ic.webkit.BaseWebView view, String url) {
        // The listener hears about the page before the theme is pushed to it.
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(url);
        }
        // 更新页面亮暗主题
        updateThemeMode();
    }

    public String getQuery() {
        return "";
    }

    @Override
    public void onPageStarted(com.vivo.ic.webkit.BaseWebView view, String url, Bitmap favicon) {
        // The listener is notified before font scaling is applied for the new URL.
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onPageStarted(url);
        }
        // 应用字体放大或缩小配置
        applyFontScale(url);
    }

    public abstract String getUserId();

    /**
     * 获取平台信息
     *
     * @return
     */
    public abstract String getPlatform();

    @Override
    public void onReceivedError(com.vivo.ic.webkit.BaseWebView view, int errorCode, String description, String failingUrl) {
        // The listener is told about the failing URL before the base class handles the error.
        LogUtils.e(TAG, "onReceivedError, errorCode = " + errorCode);
        if (pageListener != null) {
            pageListener.onReceiverdError(failingUrl);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * 获取设备VAID，用于埋点上报，由子类实现
     *
     * @return
     */
    public abstract String getVaid();

    /**
     * 获取签名，用于埋点上报，由子类实现
     *
     * @return
     */
    public abstract String getSign(HashMap<String, String> params);

    /**
     * 是否有特征，用于埋点上报
     *
     * @return
     */
    public boolean hasFeature() {
        return false;
    }

    public abstract boolean isStatusEnabled();

    protected boolean canResolveIntent(Intent intent) {
        if (context == null) {
            return false;
        }
        // GET_RESOLVED_FILTER is what makes ri.filter available for the check below.
        final List<ResolveInfo> resolveInfo =
            context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfo != null && resolveInfo.size() != 0) {
            for (ResolveInfo ri : resolveInfo) {
                IntentFilter filter = ri.filter;
                // True only when some matching activity declares an intent filter with at least
                // one data authority and at least one data path, i.e. it claims specific URLs
                // rather than a whole scheme.
                if (filter != null && filter.countDataAuthorities() != 0
                    && filter.countDataPaths() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isV5Available() {
        // If the V5 core is disabled, or enabled but its loader reported an error, the base core
        // version is checked; otherwise the V5 core's own version is checked against its
        // threshold.
        if ((V5CoreManager.isV5CoreEnabled() && V5Loader.getErrorCode() != 0)
            || !V5CoreManager.isV5CoreEnabled()) {
            // V5内核不可用时，检查基础内核版本
            if (DeviceUtils.getCoreVersionCode(context) < MIN_CORE_VERSION_CODE) {
                return false;
            }
            return true;
        } else {
            // V5内核可用时，检查其内核版本
            int IC_MIN_VAILBLE_CORE_CODE = 20000;
            // Versions below this threshold disable font scaling in initFontScale.
            if (BuildInfo.getCoreVerCode() < IC_MIN_VAILBLE_CORE_CODE) {
                return false;
            }
            return true;
        }
    }

    /**
     * 更新页面亮暗模式<br>
     * 内置的WebView都适用，用户自定义WebView请在onPageFinished()自己写个类似的方法
     */
    public void updateThemeMode() {
        // Masking uiMode keeps only the night bits, yielding UI_MODE_NIGHT_NO, UI_MODE_NIGHT_YES
        // or an undefined value that applyThemeMode ignores.
        int currentNightMode =
            commonWebView.getResources()
                .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        applyThemeMode(currentNightMode);
    }

    protected String getPackageForUrl(String url) {
        try {
            Uri parsedUri = Uri.parse(url);
            String scheme = parsedUri.getScheme();
            HashMap<String, String> schemeMap = getSchemeMap();
            if (schemeMap.containsKey(scheme)) {
                return schemeMap.get(scheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查是否需要埋点，需要，则进行埋点<br>
     *
     * @param url 用户启动页url
     */
    public void reportUrl(String url) {
        // Reporting is skipped without a web view, when interceptUrl claims the URL, or when the
        // web view has reporting turned off.
        if (commonWebView == null) {
            return;
        }
        if (interceptUrl(commonWebView, url)) {
            return;
        }
        if (!commonWebView.isReportEnabled()) {
            return;
        }
        // 构建上报参数
        if (context != null) {
            // 只提取URL中的scheme://host部分
            String urlsh = url;
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (!TextUtils.isEmpty(scheme)
                    && !TextUtils.isEmpty(host)) {
                    urlsh = scheme + "://" + Uri.parse(url).getHost();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(urlsh)) {
                return;
            }

            // 以cookie形式写入上报参数
            WebCookieSyncManager.createInstance(context);
            // Each parameter is written as its own cookie on the reduced URL, so the page receives
            // all report values on its next requests to that host.
            WebCookieManager reporter = WebCookieManager.getInstance();
            HashMap<String, String> params = buildReportParams();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                reporter.setCookie(
                    urlsh, entry.getKey() + "=" + entry.getValue());
            }
            // Flushing persists the cookies so they are visible to the loads that follow.
            reporter.flush();
        }
    }

    /**
     * 设置本地过滤参数
     */
    public void setFilterConfig(String filterKey2, String filterPath2) {
        filterKey = filterKey2;
        filterPath = filterPath2;
    }

    /**
     * 初始化字体放大或缩小配置
     *
     * @param enable       是否启用字体缩放
     * @param appFontScale 当前默认放大倍数
     * @param maxFontScale 最大放大倍数
     */
    public void initFontScale(
        boolean enable, float appFontScale, float maxFontScale) {
        // A fresh config replaces any earlier one on every call.
        fontScaleConfig = new FontScaleConfig();
        // Scaling is enabled only if requested and the web core version passes isV5Available.
        boolean mFontEnable = enable && isV5Available();
        fontScaleConfig.setEnabled(mFontEnable);
        if (mFontEnable) {
            float sysFontScale = CommonUtils.getSystemFontScale();
            // Non-positive arguments mean "use the default": the maximum falls back to 1.25 and
            // the app scale to the system font scale.
            if (maxFontScale <= 0) {
                maxFontScale = 1.25F;
            }
            if (appFontScale <= 0) {
                appFontScale = sysFontScale;
            }
            // Example: system scale 1.1 with both arguments 0 gives max 1.25 and app scale 1.1, so
            // the text zoom is 110.
            float scale = Math.min(appFontScale, maxFontScale);
            fontScaleConfig.setSysFontScale(sysFontScale);
            fontScaleConfig.setAppFontScale(scale);
            fontScaleConfig.setMaxFontScale(maxFontScale);
            // Text zoom is applied at once so the first page already uses the scale, before any
            // URL parameters are read.
            if (fontScaleConfig.getAppFontScale() > 0) {
                commonWebView.getSettings()
                    .setTextZoom(
                        (int) (fontScaleConfig.getAppFontScale() * 100));
            }
        }
        // 设置给handler，允许页面自定义配置缩放大小
        webViewHandler.setFontScaleConfig(fontScaleConfig);
    }

    /**
     * 设置加载过程监听器
     *
     * @param l
     */
    public void setPageListener(PageListener l) {
        pageListener = l;
    }

    /**
     * Hook after onBeforeStartActivity; returning false leaves the URL to the web view instead of
     * launching the intent.
     */
    protected boolean shouldStartActivity(Intent intent) {
        return true;
    }

    /** 拦截url加载请求，获取用户自定义图片或本地字体文件 */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResponse
    shouldInterceptRequest(com.vivo.ic.webkit.BaseWebView view, WebRequest request) {
        /*
         * 需要拦截请求的场景：
         * 1.loadLocalImage返回了本地图片
         * 2.本地设置了filterKey，filterPath
         */
        if (request == null || request.getUrl() == null) {
            return super.shouldInterceptRequest(view, request);
        }
        // 看是否有本地图片，非空表示有本地图片可使用
        Bitmap bitmap =
            loadLocalImage(
                request.getUrl().toString(), request.getMethod(),
                request.getRequestHeaders());
        // A local image takes precedence over font interception.
        if (bitmap != null) {
            String mimeType =
                getMimeType(
                    request.getUrl().toString(), request.getMethod(),
                    request.getRequestHeaders());
            String encoding =
                getMimeTypeOrEncoding(
                    request.getUrl().toString(), request.getMethod(),
                    request.getRequestHeaders());
            // Quality 100 is passed to the compressor; the format comes from getCompressFormat.
            InputStream is = compressBitmap(bitmap, 100, request.getUrl().toString());
            WebResponse result =
                new WebResponse(
                    mimeType, encoding, is);
            return result;
        }
        // 再判断本次加载的是否是本地过滤字体拦截方式
        if (filterKey != null && filterPath != null) {
            String url = request.getUrl().toString();
            // A request matches if its URL contains the filter key, or if the key is the literal
            // "os_font_param", which matches every request.
            final boolean needReplaceFont =
                url.contains(filterKey)
                    || filterKey.equals("os_font_param");
            if (needReplaceFont) {

                // 判断本地目标文件是否存在，不存在则交由父类处理
                boolean isPathExist = CommonUtils.fileExists(filterPath);
                if (isPathExist) {
                    try {
                        final File fontFile = new File(filterPath);
                        try {
                            // The stream is handed to the WebResponse, which the web view reads as
                            // the response body.
                            final FileInputStream is = new FileInputStream(fontFile);
                            // The posted runnable is empty, so it has no effect on the response.
                            commonWebView.post(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            // The font is served as a generic binary stream; if the file is
                            // missing or cannot be opened, the request falls through to the base
                            // class.
                            WebResponse webResourceResponse =
                                new WebResponse(
                                    "application/octet-stream", "UTF8", is);
                            return webResourceResponse;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 交由父类处理
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean
    shouldOverrideUrlLoading(com.vivo.ic.webkit.BaseWebView view, final String url) {
        LogUtils.d(
            TAG, "commonWebView shouldOverrideUrlLoading " + url);
        // Bridge messages are handled only when a bridge exists and isNavigationAllowed permits
        // it; a handled message returns true so the web view never loads that URL.
        if (bridge != null) {
            if (BridgeUtils.isBridgeMessage(url) && isNavigationAllowed(view)) {
                String message = null;
                try {
                    // A malformed percent escape throws IllegalArgumentException, in which case
                    // the raw URL is used as the message; any other failure leaves the message
                    // null and the URL falls through to normal handling.
                    message = URLDecoder.decode(url, "utf-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    message = url;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(message)) {
                    bridge.execute(message);
                    // After executing the message, the bridge fetches the page's queued JS
                    // messages.
                    bridge.fetchJsMsgQueue();
                    return true;
                }
            }
        }
        // 对页面加载进行上报
        reportUrl(url);

        // Either listener method can claim the URL by returning true, which stops the web view
        // from loading it and skips intent handling.
        if (pageListener != null && pageListener.shouldHandleUrl(url)) {
            return true;
        }

        if (pageListener != null && pageListener.handleUrlLoading(view, url)) {
            return true;
        }

        // Normalize the URL.
        final Intent intent;
        try {
            // A URL that cannot be parsed into an intent returns false, so the web view tries to
            // load it itself.
            intent = IntentUtils.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            LogUtils.e(TAG, "Bad URI " + url + ": " + e.getMessage());
            return false;
        }
        // 网页发起的跳转仅允许可浏览的隐式Intent
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector removes any explicit target an intent: URI may
        // carry, so the launch goes through normal implicit resolution.
        intent.setComponent(null);
        intent.setSelector(null);
        // Web, file, data, inline, about and javascript URLs return false so the web view loads
        // them itself.
        if (URL_SCHEME_PATTERN.matcher(url).matches()) {
            return false;
        }

        if (context == null) {
            return false;
        }

        ResolveInfo info =
            context.getPackageManager().resolveActivity(
                intent, 0);
        // Returning true here consumes the URL without any launch, so the web view does not try to
        // load a scheme it cannot display.
        if (info == null) {
            // The Intent could not be resolved to an activity; consume the url.
            return true;
        }

        try {
            // scheme在映射表中时，跳转到对应的应用
            String newPackage = getPackageForUrl(url);
            // A scheme in the alias table pins the intent to that package; otherwise the resolved
            // activity's package decides the task flag.
            if (!TextUtils.isEmpty(newPackage)) {
                // if scheme could be matched,then use the intent with this
                // scheme directly
                if (!newPackage.equals(context.getPackageName())) {
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // FLAG_ACTIVITY_NEW_TASK is added only when the target package differs from this
                // app's, keeping in-app launches in the current task.
                intent.setPackage(newPackage);
            } else {
                if (!context.getPackageName()
                    .equals(info.activityInfo.packageName)) {
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            // Subclasses can still change the intent here before the launch decision.
            onBeforeStartActivity(url, intent);

            if (shouldStartActivity(intent)) {
                Activity activity = null;
                if (commonWebView != null) {
                    activity = commonWebView.getActivity();
                }
                // The URL is consumed and true returned even when no activity is available, so
                // nothing is launched and the web view loads nothing.
                if (activity != null) {
                    activity.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure during the launch, including a failed startActivity, falls through to
            // return false and lets the web view load the URL.
            LogUtils.i(TAG, "cannot start activity");
        }

        return false;
    }

    /**
     * No-op hook called with the final intent just before shouldStartActivity.
     */
    protected void onBeforeStartActivity(String url, Intent intent) {
    }
}

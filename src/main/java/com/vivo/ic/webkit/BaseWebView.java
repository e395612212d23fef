/*
 * Wraps a pluggable web view implementation in an AbsoluteLayout, so callers deal with one
 * container type whichever engine backs it. The constructor gets an AbsWebView from
 * createAbsWebView, registers eventForwarder on it, and adds the delegate's view as a full-size
 * child. Nearly every AbsWebView method is forwarded to webViewDelegate after an isWebViewNull()
 * check. Once destroy() has cleared the delegate, these methods return null, false, 0, an empty
 * string or an empty array. Events raised by the delegate come back through eventForwarder into
 * the dispatch methods, which pass them on to eventForwarder.getDelegate() when it is set. The
 * static helpers pick VivoWebView or the platform WebView on each call, based on
 * CoreUtils.isVivoCore().
 */
package com.vivo.ic.webkit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.vivo.handoff.core.cb.AbsWebViewFactory;
import com.vivo.handoff.core.cb.CoreUtils;
import com.vivo.handoff.core.db.VivoWebView;
import com.vivo.handoff.core.mb.BaseWebChromeClient;
import com.vivo.handoff.core.mb.BaseWebViewClient;
import com.vivo.handoff.core.mb.DownloadListener;
import com.vivo.handoff.core.mb.EventInterceptor;
import com.vivo.handoff.core.mb.WebBackForwardList;

import java.util.Map;

public class BaseWebView extends AbsoluteLayout implements AbsWebView {


    /** 具体的WebView对象 */
    protected AbsWebView webViewDelegate;

    /** webView事件转发对象 */
    protected EventInterceptor eventForwarder = new EventInterceptor() {
        @Override
        public void onAttach() {
            dispatchAttachEvent();
        }

        @Override
        public void onDetach() {
            dispatchDetachEvent();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            dispatchConfigurationChange(newConfig);
        }

        @Override
        public InputConnection createInputConnection(EditorInfo outAttrs) {
            return dispatchCreateInputConnection(outAttrs);
        }

        @Override
        public boolean onDrag(DragEvent event) {
            return dispatchDrag(event);
        }

        @Override
        public void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
            dispatchFocusChanged(focus, direction, previouslyFocusedRect);
        }

        @Override
        public void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            dispatchOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void onWindowChange() {
            dispatchWindowChange();
        }

        @Override
        public void preDraw(Canvas canvas) {
            dispatchPreDraw(canvas);
        }

        @Override
        public void postDraw(Canvas canvas) {
            dispatchPostDraw(canvas);
        }

        @Override
        public boolean interceptKeyEvent(KeyEvent event) {
            // Qualified with BaseWebView.this because the anonymous class declares its own
            // interceptKeyEvent; an unqualified call would call itself without end.
            return BaseWebView.this.interceptKeyEvent(event);
        }

        @Override
        public boolean onTouch(MotionEvent event) {
            return dispatchTouch(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return dispatchKeyDownEvent(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return dispatchKeyUpEvent(keyCode, event);
        }

        @Override
        public void onScrollChange(int l, int t, int oldl, int oldt) {
            dispatchScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public void onSizeChange(int w, int h, int ow, int oh) {
            dispatchSizeChanged(w, h, ow, oh);
        }

        @Override
        public boolean onGenericMotion(MotionEvent event) {
            return dispatchGenericMotion(event);
        }

        @Override
        public void onVisibilityChange(View changedView, int visibility) {
            dispatchVisibilityChange(changedView, visibility);
        }

        @Override
        public boolean onNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int cur_x, int cur_y, int direction, int mode, boolean allowOverScroll) {
            return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, cur_x, cur_y, direction, mode, allowOverScroll);
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public BaseWebView(Context context) {
        // Passes null attributes; the two-argument constructor then supplies the default style.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        // Uses the platform webViewStyle theme attribute as the default style. The same value
        // reaches the engine factory through createAbsWebView.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // createAbsWebView is overridable and runs here, before a subclass's own field
        // initializers have run, so an override must not rely on subclass fields. The constructor
        // calls methods on the result at once, so it must not be null.
        webViewDelegate = createAbsWebView(context, attrs, defStyleAttr);
        // This registration is what links the delegate's events to eventForwarder and, through it,
        // to the dispatch methods below.
        webViewDelegate.setEventInterceptor(eventForwarder);

        // The delegate's getView() supplies the child to embed, and MATCH_PARENT in both
        // dimensions makes it fill this container. BaseWebView.getView() itself returns the
        // container, not this child.
        View webView = webViewDelegate.getView();
        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 创建WebView代理对象
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    protected AbsWebView createAbsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Default factory hook; a subclass overrides it to supply a different AbsWebView
        // implementation.
        return AbsWebViewFactory.create(context, attrs, defStyleAttr);
    }

    /**
     * WebView是否被销毁的标志
     *
     * @return
     */
    public boolean isWebViewNull() {
        // True after destroy(); this is the guard used by the forwarding methods before they touch
        // webViewDelegate.
        return webViewDelegate == null;
    }

    /**
     * 获得webview
     *
     * @return
     */
    protected AbsWebView getAbsWebView() {
        // Returns null after destroy(), so subclass callers should check isWebViewNull() first.
        return webViewDelegate;
    }

    /*
     * WebView公共方法
     * */
    @Override
    public void setFocusable(boolean focusable) {
        // Focusability is applied to both the container and the inner web view so they agree.
        // After destroy() only the container changes.
        super.setFocusable(focusable);
        if (!isWebViewNull())
            webViewDelegate.getWebView().setFocusable(focusable);
    }

    @Override
    public void setFocusable(int focusable) {
        // The int overload takes View's focusable constants, such as View.FOCUSABLE_AUTO, and
        // mirrors them onto the inner view in the same way.
        super.setFocusable(focusable);
        if (!isWebViewNull())
            webViewDelegate.getWebView().setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        // Touch-mode focusability is mirrored the same way. After destroy() only the container is
        // updated.
        super.setFocusableInTouchMode(focusable);
        if (!isWebViewNull())
            webViewDelegate.getWebView().setFocusableInTouchMode(focusable);
    }

    /**
     * Static helpers have no instance to ask, so they choose the engine on every call: VivoWebView
     * when CoreUtils.isVivoCore() is true, otherwise android.webkit.WebView.
     */
    public static void clearClientCertPreferences(Runnable onCleared) {
        if (CoreUtils.isVivoCore())
            VivoWebView.clearClientCertPreferences(onCleared);
        else
            WebView.clearClientCertPreferences(onCleared);
    }

    /**
     * Same engine choice. With the platform WebView this has effect only if called before any
     * WebView is created.
     */
    public static void enableSlowWholeDocumentDraw() {
        if (CoreUtils.isVivoCore())
            VivoWebView.enableSlowWholeDocumentDraw();
        else
            WebView.enableSlowWholeDocumentDraw();
    }

    /**
     * Returns whatever the chosen engine returns. With the platform WebView that is null when no
     * address is found.
     */
    public static String findAddress(String addr) {
        if (CoreUtils.isVivoCore())
            return VivoWebView.findAddress(addr);
        else
            return WebView.findAddress(addr);
    }

    /**
     * Same engine choice; the setting is global rather than tied to this instance.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (CoreUtils.isVivoCore())
            VivoWebView.setWebContentsDebuggingEnabled(enabled);
        else
            WebView.setWebContentsDebuggingEnabled(enabled);
    }


    /**
     * Returns null once destroyed, so a caller passing the adapter to the print framework must
     * check it first.
     */
    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter() {
        if (!isWebViewNull()) {
            return webViewDelegate.createPrintDocumentAdapter();
        }

        return null;
    }

    @Override
    public void clearFormData() {
        if (!isWebViewNull()) {
            webViewDelegate.clearFormData();
        }
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        // Returns null after destroy() rather than an empty list.
        if (!isWebViewNull()) {
            return webViewDelegate.copyBackForwardList();
        }

        return null;
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        // After destroy() the answer is false for any step count, including 0.
        if (!isWebViewNull()) {
            return webViewDelegate.canGoBackOrForward(steps);
        }

        return false;
    }

    @Override
    public boolean canGoBack() {
        if (!isWebViewNull()) {
            return webViewDelegate.canGoBack();
        }

        return false;
    }


    @Override
    public void goBack() {
        if (!isWebViewNull()) {
            webViewDelegate.goBack();
        }
    }

    @Override
    public void onPause() {
        if (!isWebViewNull()) {
            // Lifecycle calls are dropped silently after destroy(), so an activity may keep
            // calling onPause() and onResume() without checking.
            webViewDelegate.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!isWebViewNull()) {
            webViewDelegate.onResume();
        }
    }

    @Override
    public void goForward() {
        if (!isWebViewNull()) {
            webViewDelegate.goForward();
        }
    }

    @Override
    public boolean canGoForward() {
        if (!isWebViewNull()) {
            return webViewDelegate.canGoForward();
        }

        return false;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (!isWebViewNull()) {
            // After destroy() the script does not run and resultCallback is never invoked. Code
            // waiting on the callback must not assume it will fire.
            webViewDelegate.evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (!isWebViewNull()) {
            // A registration made after destroy() is dropped without any report to the caller.
            webViewDelegate.addJavascriptInterface(object, name);
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (!isWebViewNull()) {
            webViewDelegate.removeJavascriptInterface(name);
        }
    }

    @Override
    public BaseWebChromeClient getWebChromeClient() {
        // Returns null after destroy(), even if a client was set earlier.
        if (!isWebViewNull()) {
            return webViewDelegate.getWebChromeClient();
        }

        return null;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (!isWebViewNull()) {
            webViewDelegate.setDownloadListener(listener);
        }
    }

    @Override
    public void setWebChromeClient(BaseWebChromeClient client) {
        if (!isWebViewNull()) {
            webViewDelegate.setWebChromeClient(client);
        }
    }

    @Override
    public BaseWebViewClient getWebViewClient() {
        if (!isWebViewNull()) {
            return webViewDelegate.getWebViewClient();
        }

        return null;
    }

    @Override
    public void setWebViewClient(BaseWebViewClient client) {
        if (!isWebViewNull()) {
            webViewDelegate.setWebViewClient(client);
        }
    }

    @Override
    public void setEventInterceptor(EventInterceptor interceptor) {
        // Unlike the other forwarding methods this has no isWebViewNull() guard, so it may only be
        // called while the delegate exists, before destroy().
        webViewDelegate.setEventInterceptor(interceptor);
    }

    @Override
    public WebSettings getSettings() {
        if (!isWebViewNull()) {
            // Returns null after destroy(), so a chained call such as getSettings().setX() would
            // throw a NullPointerException at that point.
            return webViewDelegate.getSettings();
        }

        return null;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (!isWebViewNull()) {
            webViewDelegate.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        if (!isWebViewNull()) {
            webViewDelegate.loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void saveWebArchive(String filename) {
        if (!isWebViewNull()) {
            webViewDelegate.saveWebArchive(filename);
        }
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        if (!isWebViewNull()) {
            webViewDelegate.saveWebArchive(basename, autoname, callback);
        }
    }

    @Override
    public void stopLoading() {
        if (!isWebViewNull()) {
            webViewDelegate.stopLoading();
        }
    }

    @Override
    public void reload() {
        if (!isWebViewNull()) {
            webViewDelegate.reload();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!isWebViewNull()) {
            // The header map is handed to the delegate as given. After destroy() neither the URL
            // nor the headers are used.
            webViewDelegate.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!isWebViewNull()) {
            webViewDelegate.loadUrl(url);
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (!isWebViewNull()) {
            // postData goes to the delegate as given; after destroy() no request is made.
            webViewDelegate.postUrl(url, postData);
        }
    }

    @Override
    public void loadDataWithHeaders(final String data, final String mimeType, final String encoding) {
        if (!isWebViewNull()) {
            webViewDelegate.loadDataWithHeaders(data, mimeType, encoding);
        }
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        if (!isWebViewNull()) {
            // After destroy() this returns null and leaves outState unchanged, so a null result
            // means nothing was saved.
            return webViewDelegate.saveState(outState);
        }

        return null;
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        if (!isWebViewNull()) {
            // Returns null after destroy(), and inState is not read.
            return webViewDelegate.restoreState(inState);
        }

        return null;
    }

    @Override
    public boolean pageUp(boolean top) {
        if (!isWebViewNull()) {
            // false after destroy(), the same answer as when no scroll took place.
            return webViewDelegate.pageUp(top);
        }

        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        if (!isWebViewNull()) {
            return webViewDelegate.pageDown(bottom);
        }

        return false;
    }

    @Override
    public void clearView() {
        if (!isWebViewNull()) {
            webViewDelegate.clearView();
        }
    }

    @Override
    public Picture capturePicture() {
        if (!isWebViewNull()) {
            // Returns null after destroy(), so callers drawing the Picture must check it first.
            return webViewDelegate.capturePicture();
        }

        return null;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        if (!isWebViewNull()) {
            return webViewDelegate.createPrintDocumentAdapter(documentName);
        }

        return null;
    }

    @Override
    public void flingScroll(int vx, int vy) {
        if (!isWebViewNull()) {
            webViewDelegate.flingScroll(vx, vy);
        }
    }

    @Override
    public boolean zoomIn() {
        if (!isWebViewNull()) {
            // false after destroy(), which callers cannot tell apart from a zoom that was refused.
            return webViewDelegate.zoomIn();
        }

        return false;
    }

    @Override
    public boolean zoomOut() {
        if (!isWebViewNull()) {
            return webViewDelegate.zoomOut();
        }

        return false;
    }

    @Override
    public void zoomBy(float cumulativeScale) {
        if (!isWebViewNull()) {
            webViewDelegate.zoomBy(cumulativeScale);
        }
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        if (!isWebViewNull()) {
            // scaleInPercent is a percentage, so 100 means unscaled. The value is passed on
            // unchanged.
            webViewDelegate.setInitialScale(scaleInPercent);
        }
    }

    @Override
    public void setWebViewMode(int mode) {
        if (!isWebViewNull()) {
            webViewDelegate.setWebViewMode(mode);
        }
    }

    @Override
    public void freeMemory() {
        if (!isWebViewNull()) {
            webViewDelegate.freeMemory();
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (!isWebViewNull()) {
            webViewDelegate.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearHistory() {
        if (!isWebViewNull()) {
            webViewDelegate.clearHistory();
        }
    }

    @Override
    public void clearSslPreferences() {
        if (!isWebViewNull()) {
            webViewDelegate.clearSslPreferences();
        }
    }

    @Override
    public SslCertificate getCertificate() {
        if (!isWebViewNull()) {
            return webViewDelegate.getCertificate();
        }

        return null;
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        if (!isWebViewNull()) {
            webViewDelegate.setCertificate(certificate);
        }
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username,
                                            String password) {
        if (!isWebViewNull()) {
            webViewDelegate.setHttpAuthUsernamePassword(host, realm, username, password);
        }
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        // Returns an empty array rather than null after destroy(), so callers that read [0] and
        // [1] must check the length first.
        if (!isWebViewNull()) {
            return webViewDelegate.getHttpAuthUsernamePassword(host, realm);
        }

        return new String[0];
    }

    @Override
    public void destroy() {
        // The delegate is destroyed before the reference is cleared. Clearing it sends every later
        // call to its fallback branch, and a second destroy() call does nothing.
        if (!isWebViewNull()) {
            webViewDelegate.destroy();
            webViewDelegate = null;
        }
    }

    @Override
    public boolean isPaused() {
        if (!isWebViewNull()) {
            // false after destroy(), the same as an instance that was never paused.
            return webViewDelegate.isPaused();
        }

        return false;
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        if (!isWebViewNull()) {
            webViewDelegate.setNetworkAvailable(networkUp);
        }
    }

    @Override
    public boolean isPrivateBrowsing() {
        if (!isWebViewNull()) {
            return webViewDelegate.isPrivateBrowsing();
        }

        return false;
    }

    @Override
    public void invokeZoomPicker() {
        if (!isWebViewNull()) {
            webViewDelegate.invokeZoomPicker();
        }
    }

    @Override
    public BoundResultCallback getHitTestResult() {
        if (!isWebViewNull()) {
            // Returns null after destroy(); callers must check before reading the result.
            return webViewDelegate.getHitTestResult();
        }

        return null;
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        if (!isWebViewNull()) {
            // After destroy() hrefMsg is never sent, so a handler waiting on it gets nothing.
            webViewDelegate.requestFocusNodeHref(hrefMsg);
        }
    }

    @Override
    public void requestImageRef(Message msg) {
        if (!isWebViewNull()) {
            // As with requestFocusNodeHref, msg is never sent once destroyed.
            webViewDelegate.requestImageRef(msg);
        }
    }

    @Override
    public String getUrl() {
        // Returns an empty string, not null, after destroy(). While the delegate exists, its own
        // value is passed through unchanged.
        if (!isWebViewNull()) {
            return webViewDelegate.getUrl();
        }

        return "";
    }

    @Override
    public String getOriginalUrl() {
        if (!isWebViewNull()) {
            // Same empty-string fallback as getUrl.
            return webViewDelegate.getOriginalUrl();
        }

        return "";
    }

    @Override
    public String getTitle() {
        if (!isWebViewNull()) {
            // Same empty-string fallback as getUrl.
            return webViewDelegate.getTitle();
        }

        return "";
    }

    @Override
    public Bitmap getFavicon() {
        if (!isWebViewNull()) {
            return webViewDelegate.getFavicon();
        }

        return null;
    }

    @Override
    public int getProgress() {
        if (!isWebViewNull()) {
            // 0 after destroy(), the same value reported for a load that has not started.
            return webViewDelegate.getProgress();
        }

        return 0;
    }

    @Override
    public int getContentHeight() {
        if (!isWebViewNull()) {
            // 0 after destroy(), which layout code cannot tell apart from empty content.
            return webViewDelegate.getContentHeight();
        }

        return 0;
    }

    @Override
    public void pauseTimers() {
        if (!isWebViewNull()) {
            webViewDelegate.pauseTimers();
        }
    }

    @Override
    public void resumeTimers() {
        if (!isWebViewNull()) {
            webViewDelegate.resumeTimers();
        }
    }

    @Override
    public void requestHitTestNode(Message node) {
        if (!isWebViewNull()) {
            webViewDelegate.requestHitTestNode(node);
        }
    }

    @Override
    public int findAll(String find) {
        if (!isWebViewNull()) {
            // 0 after destroy(), the same result as a search with no matches.
            return webViewDelegate.findAll(find);
        }

        return 0;
    }

    @Override
    public void findAllAsync(String find) {
        if (!isWebViewNull()) {
            // After destroy() no search starts, so no listener set through setFindListener hears
            // about this call.
            webViewDelegate.findAllAsync(find);
        }
    }

    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        if (!isWebViewNull()) {
            // false after destroy(); no dialog is shown.
            return webViewDelegate.showFindDialog(text, showIme);
        }

        return false;
    }

    @Override
    public boolean hasFocusNode() {
        if (!isWebViewNull()) {
            return webViewDelegate.hasFocusNode();
        }

        return false;
    }

    @Override
    public void setFindListener(FindListener listener) {
        if (!isWebViewNull()) {
            webViewDelegate.setFindListener(listener);
        }
    }

    @Override
    public void clearMatches() {
        if (!isWebViewNull()) {
            webViewDelegate.clearMatches();
        }
    }

    @Override
    public boolean canZoomIn() {
        if (!isWebViewNull()) {
            return webViewDelegate.canZoomIn();
        }

        return false;
    }

    @Override
    public boolean canZoomOut() {
        if (!isWebViewNull()) {
            return webViewDelegate.canZoomOut();
        }

        return false;
    }

    @Override
    public float getScale() {
        if (!isWebViewNull()) {
            // 0 after destroy(), so callers dividing by the scale must guard against zero.
            return webViewDelegate.getScale();
        }

        return 0;
    }

    @Override
    public void setPictureListener(CenterBoundDeviceListener listener) {
        // The listener is passed on as given; after destroy() it is dropped.
        if (!isWebViewNull()) {
            webViewDelegate.setPictureListener(listener);
        }
    }

    @Override
    public void updateQuota(long requiredStorage, QuotaUpdater quotaUpdater) {
        if (!isWebViewNull()) {
            // After destroy() quotaUpdater is never passed on, so nothing calls it back.
            webViewDelegate.updateQuota(requiredStorage, quotaUpdater);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        if (!isWebViewNull()) {
            // These compute methods override View's protected versions as public and answer from
            // the delegate, not from this container. View's scrollbar drawing for the container
            // therefore uses the delegate's values, and each method returns 0 after destroy().
            return webViewDelegate.computeVerticalScrollRange();
        }

        return 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        if (!isWebViewNull()) {
            return webViewDelegate.computeVerticalScrollExtent();
        }

        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        if (!isWebViewNull()) {
            return webViewDelegate.computeVerticalScrollOffset();
        }

        return 0;
    }

    @Override
    public int computeHorizontalScrollRange() {
        if (!isWebViewNull()) {
            return webViewDelegate.computeHorizontalScrollRange();
        }

        return 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        if (!isWebViewNull()) {
            return webViewDelegate.computeHorizontalScrollOffset();
        }

        return 0;
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        if (!isWebViewNull()) {
            // The scrollbar overlay setting affects the delegate only; the container's own setting
            // stays as it was.
            webViewDelegate.setHorizontalScrollbarOverlay(overlay);
        }
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        if (!isWebViewNull()) {
            webViewDelegate.setVerticalScrollbarOverlay(overlay);
        }
    }

    @Override
    public void setSelectionAllowed(boolean isAllowed) {
        if (!isWebViewNull()) {
            // Forwarded only while the delegate exists.
            webViewDelegate.setSelectionAllowed(isAllowed);
        }
    }

    @Override
    public View getView() {
        // Returns this container, not the engine view. Anything the caller adds to a layout is
        // this wrapper around the child added in the constructor.
        return this;
    }

    @Override
    public View getWebView() {
        // Returns the inner engine view, or null after destroy(). setFocusable and its variants
        // use this same view.
        if (!isWebViewNull()) {
            return webViewDelegate.getWebView();
        }

        return null;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Final, and only calls super, so the drawing of children, including the embedded web
        // view, is left to ViewGroup.
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Final, and only calls super, so key events reach the child through normal ViewGroup
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // This final override only calls super; dispatchCreateInputConnection below uses the same
        // inherited result when no delegate is set.
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onDragEvent(DragEvent event) {
        // This final override only calls super; dispatchDrag below uses the same inherited
        // handling when no delegate is set.
        return super.onDragEvent(event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected final void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focus, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches on the container use plain View handling; the engine's touch events come in
        // through dispatchTouch instead.
        return super.onTouchEvent(event);
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    /****** 以下方法将事件转发给拦截器的代理对象 **********************************/

    public void dispatchAttachEvent() {
        // Each dispatch method calls eventForwarder.getDelegate() only when it returns non-null.
        // Events with no return value are then dropped, and those that return a result fall back
        // to a default.
        if (eventForwarder.getDelegate() != null) {
            eventForwarder.getDelegate().onAttach();
        }
    }

    protected void dispatchDetachEvent() {
        if (eventForwarder.getDelegate() != null) {
            // Dropped silently when no delegate is set, like the other void dispatch methods.
            eventForwarder.getDelegate().onDetach();
        }
    }

    protected void dispatchFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
        if (eventForwarder.getDelegate() != null) {
            // The focus arguments pass through unchanged; previouslyFocusedRect may be null, as in
            // View.onFocusChanged.
            eventForwarder.getDelegate().onFocusChanged(focus, direction, previouslyFocusedRect);
        }
    }

    protected void dispatchWindowChange() {
        if (eventForwarder.getDelegate() != null) {
            eventForwarder.getDelegate().onWindowChange();
        }
    }

    protected void dispatchConfigurationChange(Configuration newConfig) {
        if (eventForwarder.getDelegate() != null) {
            // newConfig is forwarded as received.
            eventForwarder.getDelegate().onConfigurationChanged(newConfig);
        }
    }

    protected void dispatchOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (eventForwarder.getDelegate() != null) {
            // The clamp flags pass through unchanged; nothing here changes the scroll position.
            eventForwarder.getDelegate().onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }

    protected void dispatchVisibilityChange(View changedView, int visibility) {
        if (eventForwarder.getDelegate() != null) {
            eventForwarder.getDelegate().onVisibilityChange(changedView, visibility);
        }
    }

    protected void dispatchScrollChanged(int l, int t, int oldl, int oldt) {
        if (eventForwarder.getDelegate() != null) {
            // l and t are the new scroll offsets and oldl and oldt the previous ones, forwarded as
            // given.
            eventForwarder.getDelegate().onScrollChange(l, t, oldl, oldt);
        }
    }

    protected void dispatchSizeChanged(int w, int h, int oldw, int oldh) {
        if (eventForwarder.getDelegate() != null) {
            // The old width and height are 0 on the first layout, as in View.onSizeChanged, and
            // are forwarded as they are.
            eventForwarder.getDelegate().onSizeChange(w, h, oldw, oldh);
        }
    }

    public boolean dispatchDrag(DragEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // Without a delegate this falls back to the inherited View.onDragEvent, which returns
            // false by default, so the drag is not accepted.
            return eventForwarder.getDelegate().onDrag(event);
        }
        return super.onDragEvent(event);
    }

    protected void dispatchPreDraw(Canvas canvas) {
        if (eventForwarder.getDelegate() != null) {
            // Called by the engine before it draws, through eventForwarder.preDraw. Nothing is
            // drawn here when no delegate is set.
            eventForwarder.getDelegate().preDraw(canvas);
        }
    }

    public void dispatchPostDraw(Canvas canvas) {
        if (eventForwarder.getDelegate() != null) {
            // The postDraw counterpart of dispatchPreDraw, forwarded in the same way.
            eventForwarder.getDelegate().postDraw(canvas);
        }
    }

    public InputConnection dispatchCreateInputConnection(EditorInfo outAttrs) {
        if (eventForwarder.getDelegate() != null) {
            // Without a delegate this falls back to the inherited onCreateInputConnection, which
            // for a plain View returns null.
            return eventForwarder.getDelegate().createInputConnection(outAttrs);
        }
        return super.onCreateInputConnection(outAttrs);
    }


    public boolean interceptKeyEvent(KeyEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // Returns false when no delegate is set; eventForwarder.interceptKeyEvent then reports
            // that value back to the engine.
            return eventForwarder.getDelegate().interceptKeyEvent(event);
        }
        return false;
    }

    public boolean dispatchGenericMotion(MotionEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // false without a delegate; the return value reaches the engine through
            // eventForwarder.onGenericMotion.
            return eventForwarder.getDelegate().onGenericMotion(event);
        }
        return false;
    }

    public boolean dispatchKeyDownEvent(int keyCode, KeyEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // false without a delegate, in the same way as dispatchKeyUpEvent.
            return eventForwarder.getDelegate().onKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean dispatchKeyUpEvent(int keyCode, KeyEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // false without a delegate; keyCode and event pass through unchanged.
            return eventForwarder.getDelegate().onKeyUp(keyCode, event);
        }
        return false;
    }

    public boolean dispatchTouch(MotionEvent event) {
        if (eventForwarder.getDelegate() != null) {
            // false without a delegate. The engine gets this value back through
            // eventForwarder.onTouch.
            return eventForwarder.getDelegate().onTouch(event);
        }
        return false;
    }


    protected boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int cur_x, int cur_y, int direction, int mode, boolean allowOverScroll) {
        // All nine arguments are forwarded unchanged, including cur_x, cur_y, direction and mode.
        // Without a delegate the result is false.
        if (eventForwarder.getDelegate() != null) {
            return eventForwarder.getDelegate().onNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, cur_x, cur_y, direction, mode, allowOverScroll);
        }
        return false;
    }
}

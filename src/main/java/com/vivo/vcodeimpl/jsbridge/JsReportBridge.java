/*
 * Lets a WebView's JavaScript hand in a JSON event string plus a JSON array of parameter strings,
 * and get back a packet ready to post. initWebView exposes this object to scripts under the name
 * "report". Its packPostString method calls buildEncryptedPacket, which parses the array and has
 * addCommonParams merge a "vcodesdk" object of common parameters into the event JSON. It then
 * gzips the UTF-8 bytes, encrypts them with SecUtils and returns JSON with a Base64 "data" field
 * and a URL-encoded "key" field. Whenever that yields null, packPostString falls back to
 * wrapPostData, which sends the original data as-is with "ver" set to "1".
 */
package com.vivo.vcodeimpl.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.GzipUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.bean.CryptoResult;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.security.SecUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//这个类的作用是给网页js提供压缩以及加密的服务，js传进来后直接回调获得已经压缩加密了的json字符串。
public class JsReportBridge {
    private static final String TAG = TagUtil.getTag(JsReportBridge.class);

    /**
     * Returns null rather than throwing in these cases: context is null, data is empty, args does
     * not parse as a JSON array or parses as an empty one, compression gives null, or encryption
     * gives no data. Any of these nulls makes packPostString fall back to the plain wrapper.
     */
    public static String buildEncryptedPacket(Context context, String data, String args) {
        if (context != null && !TextUtils.isEmpty(data)) {
            ArrayList<String> paramsList;
            try {
                JSONArray jsTokens = new JSONArray(args);
                if (jsTokens.length() == 0) {
                    LogUtil.logDebug(TAG, "js args is null, return!");
                    return null;
                }

                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.logDebug(TAG, "js args:" + jsTokens.toString());
                }

                paramsList = new ArrayList();

                for (int i = 0; i < jsTokens.length(); ++i) {
                    // Each element is taken in its string form and in array order, so paramsList
                    // keeps the order the script sent.
                    String payload = jsTokens.optString(i);
                    if (payload != null) {
                        paramsList.add(payload);
                    }
                }
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(TAG, "add common params exception!", e);
                return null;
            }

            try {
                // Because data is non-empty here, addCommonParams returns either the enriched JSON
                // or data unchanged. When data is not a JSON object, text is simply the original
                // string, and that still gets compressed and encrypted.
                String text = addCommonParams(data, paramsList);
                if (text == null) {
                    return null;
                } else {
                    byte[] originBytes = text.getBytes("UTF-8");
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.logDebug(TAG, "js after add params:" + text);
                    }

                    LogUtil.logDebug(TAG, "origin event size: " + originBytes.length);
                    byte[] gzipBytes = GzipUtils.compress(originBytes);
                    if (gzipBytes != null) {
                        // The result carries the encrypted payload bytes and a separate encrypted
                        // key. Both must reach the receiver: the payload goes in "data" and the
                        // key in "key".
                        CryptoResult encryptResult = SecUtils.encryptData(null, gzipBytes);
                        if (encryptResult != null && encryptResult.getEncryptedData() != null) {
                            byte[] aesEncryptBytes = encryptResult.getEncryptedData();
                            byte[] encryptKey = encryptResult.getEncryptedKey();
                            // Base64 flag 0 is DEFAULT, which wraps output with line breaks. The
                            // newlines are therefore stripped before the key is URL-encoded, and
                            // that encoding turns '+', '/' and '=' into percent escapes. The
                            // "data" field only has its newlines stripped.
                            byte[] urlKeyBytes = Base64.encode(encryptKey, 0);
                            String encryptKeyString = new String(urlKeyBytes, "UTF-8");
                            encryptKeyString = encryptKeyString.replaceAll("\n", "");
                            encryptKeyString = URLEncoder.encode(encryptKeyString, "UTF-8");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data", Base64.encodeToString(aesEncryptBytes, 0).replaceAll("\n", ""));
                            jsonObject.put("key", encryptKeyString);
                            return jsonObject.toString();
                        } else {
                            LogUtil.logError(TAG, "encrypt error!!!");
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(TAG, "js handle data error", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the fallback packet {"data": data, "ver": "1"} and returns null only if a put throws.
     */
    public static String wrapPostData(String data) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("data", data);
            obj.put("ver", "1");
            return obj.toString();
        } catch (JSONException e) {
            LogUtil.logError(TAG, "pack post string error." + e.getMessage());
            return null;
        }
    }

    /**
     * Empty input, and input that does not parse as a JSON object, comes back unchanged. So does
     * the original data when building the common parameters fails, so null comes back only when
     * data itself is null. Otherwise the JSON gains a "vcodesdk" key holding the common parameters
     * filled for this app's own module id and version. Any existing "vcodesdk" key is overwritten.
     */
    public static String addCommonParams(String data, ArrayList<String> params) {
        if (TextUtils.isEmpty(data)) {
            return data;
        } else {
            JSONObject json = null;

            try {
                json = new JSONObject(data);
            } catch (Exception ex) {
                //不是json对象，原样返回
            }

            if (json == null) {
                return data;
            }

            try {
                PostEventDataDto postEventDataDto = new PostEventDataDto();
                String moduleId = PackageUtil.getOwnModuleId(TrackerConfigImpl.getInstance().getContext());
                VersionInfo version = CommonParams.getVersionInfo(moduleId);
                CommonParams.fillParams(postEventDataDto, ModuleIdManager.getModule(moduleId), version, params);
                // These run after fillParams, so whatever it put in these six fields is cleared
                // before the object is serialised into "vcodesdk".
                postEventDataDto.setMvn(null);
                postEventDataDto.setMvc(null);
                postEventDataDto.setMid(null);
                postEventDataDto.setTr(null);
                postEventDataDto.setCm(null);
                postEventDataDto.setAdro(null);
                json.put("vcodesdk", new JSONObject(JsonUtils.toJson(postEventDataDto)));
                return json.toString();
            } catch (Exception ex) {
                LogUtil.logErrorWithThrowable(TAG, "add common params exception.", ex);
                return data;
            }
        }
    }

    /**
     * Pages loaded after this call see the instance as window.report, so call it before loading
     * the page. JavaScript must be enabled for the bridge to be reachable, and DOM storage is
     * switched on as well.
     */
    public void initWebView(WebView webView) {
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "report");
    }

    /**
     * Entry point for scripts. It returns the encrypted packet, or the plain wrapper from
     * wrapPostData when encryption fails, and null only for null data. Like any
     * JavascriptInterface method, it runs on a WebView background thread, not the UI thread.
     */
    @android.webkit.JavascriptInterface
    public String packPostString(String data, String inputParams) {
        if (data == null) {
            return null;
        } else {
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.logDebug(TAG, "js origin args:" + inputParams);
            }

            String encrypted = buildEncryptedPacket(TrackerConfigImpl.getInstance().getContext(), data, inputParams);
            if (encrypted == null) {
                encrypted = wrapPostData(data);
            }

            return encrypted;
        }
    }
}

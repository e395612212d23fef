/*
 * Keeps six named on/off switches, one per cipher step, as booleans in the "app" shared
 * preferences file, and exposes them through one process-wide instance. updateExceptionSwitch
 * writes any key, and each is...Enabled method reads one switch with false as the default.
 * getAllExceptionStates gathers all six into a JSON string. Each reset method turns its switch off
 * first and then posts a log line with that step's fixed message to the main thread. Every public
 * method takes its Context from App.getInstance(), so the application object must exist before any
 * call.
 */
package com.vivo.obvezo.cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.obvezo.ConnLog;
import com.vivo.connbase.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cipher exception manager
 */
public class CipherExceptionManager {
    private static final String tag = "CipherExceptionManagerTAG";

    /**
     * Same file name as the one SharedPrefsUtils uses, so these switch keys share a preferences
     * file with its device id and dialog time keys.
     */
    private static final String appPrefs = "app";
    private static final String geneCsrKey = "gene_csr";
    private static final String csrHttpRequestKey = "csr_http_request";
    private static final String importCertKey = "import_cert";
    private static final String getDevSessionKey = "get_dev_session";
    private static final String doAgreementKey = "do_agreement";
    private static final String decryptKey = "decrypt";

    /**
     * Bound to the main looper, so work posted by showExceptionToast runs on the main thread after
     * the caller returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once, without explicit locking.
     */
    private static class InstanceHolder {
        static CipherExceptionManager instance = new CipherExceptionManager();
    }

    private CipherExceptionManager() {
    }

    /**
     * To set exception flag.
     */
    private void setExceptionFlag(Context context, String exceptionKey, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.putBoolean(exceptionKey, flag);
        editor.apply();
    }

    /**
     * To get exception flag.
     */
    private boolean getExceptionFlag(Context context, String exceptionKey) {
        SharedPreferences prefs = context.getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        // A key never written reads as false, so every switch starts off.
        return prefs.getBoolean(exceptionKey, false);
    }

    private void showExceptionToast(String exceptionKey) {
        String msg = null;
        // Only the six known keys map to a message; any other key leaves msg null, and the method
        // returns without posting.
        if (TextUtils.equals(geneCsrKey, exceptionKey)) {
            msg = "生成证书请求元信息失败";
        } else if (TextUtils.equals(csrHttpRequestKey, exceptionKey)) {
            msg = "网络请求获取证书失败";
        } else if (TextUtils.equals(importCertKey, exceptionKey)) {
            msg = "签发证书失败";
        } else if (TextUtils.equals(getDevSessionKey, exceptionKey)) {
            msg = "生成session失败";
        } else if (TextUtils.equals(doAgreementKey, exceptionKey)) {
            msg = "秘钥协商失败";
        } else if (TextUtils.equals(decryptKey, exceptionKey)) {
            msg = "数据解密失败";
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A fresh local is needed because msg is reassigned above, and the lambda can capture only
        // effectively final variables.
        String toastMsg = msg;
        handler.post(()-> ConnLog.info(tag, "showToast:" + toastMsg));

    }

    public static CipherExceptionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * To get all exception states.
     */
    public String getAllExceptionStates() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(geneCsrKey, isGeneCsrEnabled());
            obj.put(csrHttpRequestKey, isCsrHttpRequestEnabled());
            obj.put(importCertKey, isImportCertEnabled());
            obj.put(getDevSessionKey, isGetDevSessionEnabled());
            obj.put(doAgreementKey, isDoAgreementEnabled());
            obj.put(decryptKey, isDecryptEnabled());
        } catch (JSONException e) {
            ConnLog.error(tag, "getAllExceptionStates error:" + e.toString());
        }
        ConnLog.info(tag, "getAllExceptionStates, obj:" + obj);
        return obj.toString();
    }

    /**
     * To update exception switch state.
     */
    public void updateExceptionSwitch(String exceptionKey, boolean open) {
        // The key is not checked against the six known ones, so an unknown key is stored too, but
        // no is...Enabled method or getAllExceptionStates ever reads it back.
        ConnLog.info(tag, "updateExceptionSwitch, exceptionKey:" + exceptionKey + ", open:" + open);
        setExceptionFlag(App.getInstance(), exceptionKey, open);
    }

    /**
     * Return true if the csr http request exception switch is on.
     */
    public boolean isCsrHttpRequestEnabled() {
        return getExceptionFlag(App.getInstance(), csrHttpRequestKey);
    }

    /**
     * Return true if the decrypt exception switch is on.
     */
    public boolean isDecryptEnabled() {
        return getExceptionFlag(App.getInstance(), decryptKey);
    }

    /**
     * Return true if the key agreement exception switch is on.
     */
    public boolean isDoAgreementEnabled() {
        return getExceptionFlag(App.getInstance(), doAgreementKey);
    }

    /**
     * Return true if the csr generation exception switch is on.
     */
    public boolean isGeneCsrEnabled() {
        return getExceptionFlag(App.getInstance(), geneCsrKey);
    }

    /**
     * Return true if the device session exception switch is on.
     */
    public boolean isGetDevSessionEnabled() {
        return getExceptionFlag(App.getInstance(), getDevSessionKey);
    }

    /**
     * Return true if the certificate import exception switch is on.
     */
    public boolean isImportCertEnabled() {
        return getExceptionFlag(App.getInstance(), importCertKey);
    }

    /**
     * Clears the switch before posting the message; every reset method below keeps the same order.
     */
    public void resetCsrHttpRequestException() {
        setExceptionFlag(App.getInstance(), csrHttpRequestKey, false);
        showExceptionToast(csrHttpRequestKey);
    }

    public void resetDecryptException() {
        setExceptionFlag(App.getInstance(), decryptKey, false);
        showExceptionToast(decryptKey);
    }

    public void resetDoAgreementException() {
        setExceptionFlag(App.getInstance(), doAgreementKey, false);
        showExceptionToast(doAgreementKey);
    }

    public void resetGeneCsrException() {
        setExceptionFlag(App.getInstance(), geneCsrKey, false);
        showExceptionToast(geneCsrKey);
    }

    public void resetGetDevSessionException() {
        setExceptionFlag(App.getInstance(), getDevSessionKey, false);
        showExceptionToast(getDevSessionKey);
    }

    public void resetImportCertException() {
        setExceptionFlag(App.getInstance(), importCertKey, false);
        showExceptionToast(importCertKey);
    }

}

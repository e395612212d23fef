/*
 * Static helpers around the shared cipher node. checkCipherNodeReady blocks the caller until the
 * node is ready or 5 seconds pass, starting the certificate flow when needed. It subscribes to
 * CipherNode.getNodeReadyObservable on the io scheduler and waits on a latch that either callback
 * releases. isLegacyRequest classifies a request message by which JSON keys it carries. The
 * remaining two methods read the stored account dialog time from shared preferences.
 */
package com.vivo.connbase.cipher;

import com.vivo.obvezo.cipher.ObveZoCipherManager;

import android.os.Messenger;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.util.CipherDateFormatter;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加密工具类
 * 1. 检查密钥是否准备好了；
 */

public class CipherUtils {
    private final static String LOG_TAG = "ObveZoCipherUtilsTAG";

    /**
     * Kept for compatibility; each check now holds its own result, so a callback arriving after
     * the timeout cannot affect a later check.
     */
    private static boolean nodeReady;

    public static synchronized boolean checkCipherNodeReady() {
        // Runs the same check with a null Messenger. The overload below never reads its Messenger
        // argument.
        return checkCipherNodeReady((Messenger) null);
    }

    public static boolean isNearExpiry(long now) {
        // True when now is at most 5 days (5*24*60*60*1000 = 432,000,000 ms, which fits in an int)
        // after the stored time. A stored time later than now also gives true, because the
        // difference is negative.
        long accountDialogShowTime = SharedPrefsUtils.getAccountDialogShowTime(App.getInstance());
        return now - accountDialogShowTime <= 5 * 24 * 60 * 60 * 1000;
    }

    /**
     * Synchronized on the class, so only one check waits at a time. A concurrent caller blocks
     * until the current check returns, which can take up to the 5 s latch timeout.
     */
    public static synchronized boolean checkCipherNodeReady(Messenger messenger) {
        ConnLog.info(LOG_TAG, "checkCipherNodeReady");
        boolean isCipherNodeReady = ObveZoCipherManager.getInstance().isNodeReady();
        ConnLog.info(LOG_TAG, "isCipherNodeReady:" + isCipherNodeReady
                + ", cipherNodeState:" + ObveZoCipherManager.getInstance().getNodeState());

        if (!isCipherNodeReady) {
            // Both login values are only logged. The decision below depends on the open id alone,
            // which is read again there.
            boolean userAccountNull = TextUtils.isEmpty(OpenIdUtils.getOpenId());
            ConnLog.info(LOG_TAG, "user account is null:" + userAccountNull);
            boolean accountLogin = BBKAccountManager.getInstance(App.getInstance()).isLogin();
            ConnLog.info(LOG_TAG, "isLogin:" + accountLogin);
            if (TextUtils.isEmpty(OpenIdUtils.getOpenId())) {
                ConnLog.info(LOG_TAG, "cipher node is empty, is account not login?");
                return false;
            }
            // The manager returns its existing node or creates one.
            CipherNode cipherNode = ObveZoCipherManager.getInstance().getOrCreateNode();
            ConnLog.info(LOG_TAG, "cipherNode:" + cipherNode);
            final CountDownLatch cipherLatch = new CountDownLatch(1);
            // Per-call result so a value from an earlier check's callback is not returned.
            final AtomicBoolean callReady = new AtomicBoolean(false);
            // The Completable runs on an io thread, so the certificate flow does not block on this
            // thread's wait. Each callback writes callReady before counting the latch down, so a
            // released wait always sees the final value.
            cipherNode.getNodeReadyObservable()
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(() -> {
                        ConnLog.info(LOG_TAG, "getNodeReady completed.");
                        callReady.set(true);
                        ConnLog.info(LOG_TAG, "cipherLatch count:" + cipherLatch.getCount());
                        if (cipherLatch.getCount() > 0) {
                            cipherLatch.countDown();
                            ConnLog.info(LOG_TAG, "cipherLatch countdown end, count:"
                                    + cipherLatch.getCount());
                        }
                    }, error -> {
                        ConnLog.error(LOG_TAG, "getNodeReady failed:" + error.toString());
                        callReady.set(false);
                        ConnLog.info(LOG_TAG, "cipherLatch count:" + cipherLatch.getCount());
                        if (cipherLatch.getCount() > 0) {
                            cipherLatch.countDown();
                            ConnLog.info(LOG_TAG, "cipherLatch countdown end, count:"
                                    + cipherLatch.getCount());
                        }
                    });
            try {
                ConnLog.info(LOG_TAG, "cipherLatch await start...");
                // On timeout the request keeps running. The method returns whatever callReady
                // holds at that moment, usually false.
                boolean ret = cipherLatch.await(5000, TimeUnit.MILLISECONDS);
                if (ret) {
                    ConnLog.info(LOG_TAG, "cipherLatch await end");
                } else {
                    ConnLog.warn(LOG_TAG, "cipherLatch await timeout");
                }
            } catch (InterruptedException e) {
                // Interruption is treated as not ready.
                ConnLog.warn(LOG_TAG, "cipherLatch await error:" + e.toString());
                callReady.set(false);
            }

            return callReady.get();
        } else {
            return true;
        }
    }

    /**
     * A key counts as present only if it reads as the expected type. The result is false only when
     * request_time is present and either seckey_session_exist is absent or version is present;
     * anything else is true, including unparsable text. Example:
     * {"request_time":1,"seckey_session_exist":true} gives true, and adding "version":2 gives
     * false.
     */
    public static boolean isLegacyRequest(String request) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(request);
        } catch (JSONException e) {
            ConnLog.info(LOG_TAG, "parse request message failed:" + e.toString());
            jsonObj = null;
        }

        boolean hasSessionExistKey = false;
        boolean hasRequestTimeKey = false;
        boolean hasVersion = false;
        if (jsonObj != null) {
            try {
                jsonObj.getBoolean("seckey_session_exist");
                hasSessionExistKey = true;
            } catch (Exception e) {
                hasSessionExistKey = false;
                ConnLog.info(LOG_TAG, "parse seckey_session_exist failed:" + e.toString());
            }

            try {
                jsonObj.getLong("request_time");
                hasRequestTimeKey = true;
            } catch (Exception e) {
                hasRequestTimeKey = false;
                ConnLog.info(LOG_TAG, "parse request_time failed:" + e.toString());
            }

            try {
                jsonObj.getInt("version");
                hasVersion = true;
            } catch (Exception e) {
                hasVersion = false;
                ConnLog.info(LOG_TAG, "parse request_time failed:" + e.toString());
            }
        }
        ConnLog.info(LOG_TAG, "hasRequestTimeKey:" + hasRequestTimeKey
                + ", hasSessionExistKey:" + hasSessionExistKey
                + ", hasVersion:" + hasVersion);
        return hasRequestTimeKey && (!hasSessionExistKey || hasVersion) ? false : true;
    }

    public static String getCipherSignature() {
        // Formats the same stored account dialog time that isNearExpiry reads, using
        // CipherDateFormatter.
        return CipherDateFormatter.format((SharedPrefsUtils.getAccountDialogShowTime(App.getInstance())));
    }
}

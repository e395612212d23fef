/*
 * Holds one SecurityKeyCipher built from a fixed configuration string, plus the CipherNode that
 * wraps the secure node for the current open id. getOrCreateNode builds the node lazily, while
 * updateDeviceNode clears any old node and rebuilds it for the current account; both are
 * synchronized on the instance. getNodeState reports 1 with no node, 0 when the node is ready and
 * 2 otherwise.
 */
package com.vivo.obvezo.cipher;

import com.vivo.connbase.cipher.CipherNode;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.obvezo.crypto.utils.ObveZoCipherNodeState;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.node.SecureNode;

/**
 * ObveZo cipher manager
 */
public class ObveZoCipherManager {

    /**
     * Passed unchanged to SecurityKeyCipher.getInstance in the constructor.
     */
    private static final String cipherConfig = "AAAAfQAAAABBULPdAAEAAAAEDmZvckNvbnN0cnVjdG9yEWNvbS52aXZvLmNvbm5iYXNlEE52cmlQZ3loQVdaY1ZEZHkJRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MTMxfQA";

    private static final String tag = "ObveZoCipherTAG";

    private SecurityKeyCipher cipher;

    /**
     * Return the cipher node, creating it when an open id is available; otherwise null.
     */
    public synchronized CipherNode getOrCreateNode() {
        // The assignment inside the condition overwrites deviceId on every call while node is
        // null, even when the open id is empty and no node is made.
        if (node == null && !TextUtils.isEmpty(deviceId = OpenIdUtils.getOpenId())) {
            SecureNode deviceNode = cipher.getDeviceNode(deviceId);
            ConnLog.info(tag, "deviceNode:" + deviceNode);
            node = new CipherNode(deviceId, deviceNode);
        }
        return node;
    }

    private Context context;
    private String deviceName;
    private String deviceId;
    private CipherNode node;

    private static class InstanceHolder {
        static final ObveZoCipherManager instance = new ObveZoCipherManager();
    }

    private ObveZoCipherManager() {
        // cipher is created once here, so every node this instance builds comes from the same
        // SecurityKeyCipher.
        context = App.getInstance();
        cipher = SecurityKeyCipher.getInstance(context, cipherConfig);
    }

    public static ObveZoCipherManager getInstance() {
        return InstanceHolder.instance;
    }

    public void clearDeviceNode() {
        if (node != null) {
            ConnLog.info(tag, "clear deviceNode start");
            node.clear();
        }
    }

    @ObveZoCipherNodeState
    public int getNodeState() {
        if (node == null) {
            return 1;
        }
        // For example, a node that is built but not yet ready gives 2, so isNodeReady returns
        // false.
        return node.isReady() ? 0 : 2;
    }

    public boolean isNodeReady() {
        return getNodeState() == 0;
    }

    /**
     * Rebuild the device node for the current account.
     */
    public synchronized void updateDeviceNode() {
        ConnLog.info(tag, "updateDeviceNode");
        String oldName = this.deviceName;
        String oldId = this.deviceId;
        this.deviceName = BBKAccountManager.getInstance(context).getUserName();
        this.deviceId = OpenIdUtils.getOpenId();
        ConnLog.info(tag, "old name:" + oldName
                + ", old iD:" + oldId
                + ", new name:" + this.deviceName
                + "， new id:" + this.deviceId);

        // Clear old cipher.
        if (node != null) {
            ConnLog.info(tag, "mCipherNode is not null");
            node.clear();
        }
        // An empty open id leaves no node, so getNodeState returns 1 until a later update finds
        // one.
        if (TextUtils.isEmpty(deviceId)) {
            node = null;
        } else {
            SecureNode deviceNode = cipher.getDeviceNode(deviceId);
            ConnLog.info(tag, "deviceNode:" + deviceNode);
            node = new CipherNode(deviceId, deviceNode);
            // Readiness is observed only for logging: the work is subscribed on the io scheduler
            // and its result is logged on the main thread, and this method returns without
            // waiting.
            node.getNodeReadyObservable()
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                                ConnLog.info(tag, "getNodeReady completed. deviceNode:" + deviceNode);
                            },
                            e -> ConnLog.error(tag, "getNodeReady error:" + e.toString()));
        }
    }
}

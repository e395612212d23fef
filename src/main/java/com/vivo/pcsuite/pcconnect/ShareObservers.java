/*
 * Fans connection events out to every registered ShareLinkObserver on a dedicated handler thread.
 * Each notify method logs, returns early if clear() has already shut the looper down, and
 * otherwise posts a runnable. That runnable walks a snapshot of the observer list and calls one
 * observer method per entry. Observers come and go through add() and remove(), while the list
 * itself watches for observer deaths and tells the IObserverStateListener when the last one dies.
 * clear() ends the instance: after it no further event is posted and the list accepts no new
 * observers.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteCallbackList;

import com.vivo.easy.logger.EasyLog;

public class ShareObservers {
    private static final String TAG = "pcsuite_ShareObservers";
    /**
     * Told when the observer list empties through observer deaths; may be null, in which case
     * deaths only shrink the list.
     */
    private IObserverStateListener mObserverStateListener;
    /**
     * Looper of the callback thread; clear() sets it to null, and checkObserverQuit() reads that
     * as the signal to stop posting.
     */
    private Looper mObserverLooper;
    /**
     * Bound to mObserverLooper, so every posted broadcast runs on that one thread, one after
     * another. This finishes each beginBroadcast()/finishBroadcast() pair before the next begins,
     * which RemoteCallbackList requires because it allows only one broadcast at a time.
     */
    private final Handler mObserverHandler;
    /**
     * RemoteCallbackList drops an observer whose process has died and then calls onCallbackDied
     * for it.
     */
    private final RemoteCallbackList<ShareLinkObserver> mObservers = new RemoteCallbackList<ShareLinkObserver>() {
        @Override
        public void onCallbackDied(ShareLinkObserver shareLinkObserver) {
            // The dead observer has already been removed at this point, so a count of zero means
            // the last registered observer was the one that died.
            if (getRegisteredCallbackCount() == 0 && ShareObservers.this.mObserverStateListener != null) {
                ShareObservers.this.mObserverStateListener.onObserversEmpty();
            }
        }
    };

    public interface IObserverStateListener {
        void onObserversEmpty();
    }

    /**
     * Starts the callback thread at once; getLooper() blocks until that thread has its looper
     * ready, so mObserverHandler can be used as soon as the constructor returns.
     */
    public ShareObservers(IObserverStateListener observerStateListener) {
        HandlerThread handlerThread = new HandlerThread("pcConnectCb");
        handlerThread.start();
        this.mObserverLooper = handlerThread.getLooper();
        this.mObserverHandler = new Handler(this.mObserverLooper);
        this.mObserverStateListener = observerStateListener;
    }

    /**
     * Returns true once clear() has run. Every notify method checks this before posting, because a
     * handler whose looper has quit does not deliver new messages.
     */
    private boolean checkObserverQuit() {
        if (this.mObserverLooper != null) {
            return false;
        }
        EasyLog.e(TAG, "Looper is null, already quit!");
        return true;
    }

    /**
     * The logged count is read before registering, so the first observer logs 0. After clear() has
     * killed the list, register refuses the observer.
     */
    void add(ShareLinkObserver shareLinkObserver) {
        EasyLog.i(TAG, "add observer:" + this.mObservers.getRegisteredCallbackCount());
        this.mObservers.register(shareLinkObserver);
    }

    /**
     * Unregisters every observer and disables the list, then quits the looper. Runnables still
     * queued on that looper are discarded, so events notified just before clear() may never reach
     * observers. Nulling the looper makes later notify calls return early. Call this once: a
     * second call would find mObserverLooper already null.
     */
    void clear() {
        this.mObservers.kill();
        this.mObserverLooper.quit();
        this.mObserverLooper = null;
        EasyLog.i(TAG, "observers cleared");
    }

    /**
     * The arguments are final so the runnable can read them on the callback thread after this
     * method has returned.
     */
    void notifyAutoStatus(final boolean isShow, final boolean isConnect, final boolean isAuto, final ConnectInfo device) {
        EasyLog.i(TAG, "notifyAutoStatus = isConnect" + isConnect + " isAuto\uff1a" + isAuto);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                // beginBroadcast() snapshots the current observers and returns their count, so
                // observers added or removed during the walk do not change it. The loop counts
                // down: with three observers it calls indices 2, 1 and 0 in that order.
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onIsAutoStatus(isShow, isConnect, isAuto, device);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyAutoStatus Error: " + e.getCause());
                    }
                }
                // Runs after the loop even when the count was 0, releasing the snapshot so the
                // next broadcast can begin.
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyConnectFailed(final int reason) {
        EasyLog.i(TAG, "notifyConnectFailed: " + reason);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onConnectFailed(reason);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyConnectFailed Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyConnectStateChanged() {
        EasyLog.i(TAG, "notifyConnectStateChanged");
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onConnectStateChanged();
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyConnectStateChanged Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyConnected(final String remoteAddress, final boolean isOwner, final boolean cause, final int networkType) {
        // The remote address is masked before logging, and networkType is not logged at all.
        EasyLog.i(TAG, "notifyConnected: " + BleUtils.mask(remoteAddress) + ", " + isOwner + ", " + cause);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onConnected(remoteAddress, isOwner, cause, networkType);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyConnected Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    /**
     * Unlike most notify methods, this one logs nothing on the caller's thread.
     */
    void notifyDeviceLost(final ConnectInfo device) {
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        // A lost device reaches observers as a discover event with the flag false.
                        // They receive a new ConnectInfo that carries only the lost device's id, with
                        // fixed values for the other fields.
                        shareLinkObserver.onDeviceDiscover(false, new ConnectInfo(device.getDeviceId(), null, -127, 0));
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyDeviceLost Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyDeviceMatch(final ConnectInfo device) {
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        EasyLog.i(ShareObservers.TAG, " type :" + device.getDeviceType());
                        // Devices whose type is 6 are only logged, with the address passed through
                        // PhoneUtils.ipEncrypt, and observers are not told about them. Every other
                        // type goes to onDeviceDiscover(true, device). The check sits inside the
                        // loop, so the logs repeat once per observer.
                        if (device.getDeviceType() == 6) {
                            EasyLog.i(ShareObservers.TAG, "notifyDeviceMatch device: " + device.getDeviceName() + "add = " + PhoneUtils.ipEncrypt(device.getAddress()));
                        } else {
                            EasyLog.i(ShareObservers.TAG, "notifyDeviceMatch1 device: " + device.getDeviceName());
                            shareLinkObserver.onDeviceDiscover(true, device);
                        }
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyDeviceMatch Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyDisconnected() {
        EasyLog.i(TAG, "notifyDisconnected");
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onDisconnected();
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyDisconnected Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyOpenResult(final boolean isSuccess) {
        EasyLog.i(TAG, "notifyOpenResult: " + isSuccess);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onOpenResult(isSuccess);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyOpenResult Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyOpenWifi() {
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                // Logged on the callback thread, so this entry appears when the broadcast runs
                // rather than when it was requested.
                EasyLog.i(ShareObservers.TAG, "notifyOpenWifi");
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onOpenWifi();
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyOpenWifi Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyReceiverSendInfo(final String value) {
        EasyLog.i(TAG, "notifyReceiverSendInfo value = " + value);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.receiverSendInfo(value);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyReceiverSendInfo Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyRequest(final String hostname, final String hostId, final String userName, final int openidVerify, final int version, final String extra) {
        // This count is read on the caller's thread before posting, so it can differ from the
        // count the broadcast sees later.
        EasyLog.i(TAG, "notifyRequest hostname = " + hostname + ", mObservers size: " + this.mObservers.getRegisteredCallbackCount());
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        EasyLog.e(ShareObservers.TAG, "Observer.notifyRequest hostname:" + hostname);
                        // version chooses the observer method and so how much is sent. For
                        // example, version 6 or more adds extra and openidVerify, 2 to 5 adds
                        // openidVerify only, and 1 or less sends hostname, hostId and userName
                        // alone.
                        if (version >= 6) {
                            shareLinkObserver.requestWithExtra(hostname, hostId, userName, openidVerify, extra);
                        } else if (version > 1) {
                            shareLinkObserver.requestWithOpenId(hostname, hostId, userName, openidVerify);
                        } else {
                            shareLinkObserver.request(hostname, hostId, userName);
                        }
                    } catch (Exception e) {
                        // Unlike the other notify methods, this one logs the whole exception with
                        // its stack trace rather than only its cause.
                        EasyLog.e(ShareObservers.TAG, "notifyRequest Error: " + e, e);
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    /** A connect request from a PC, as the observers' request(hostname, hostId, userName). */
    void notifyRequestResult(final String hostname, final String hostId, final String userName) {
        // Version 1 takes the lowest branch in notifyRequest, so the 0 and null passed here are
        // never read.
        notifyRequest(hostname, hostId, userName, 0, 1, null);
    }

    void notifyScanResult(final boolean isSuccess) {
        EasyLog.i(TAG, "notifyScanResult: " + isSuccess);
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onScanResult(isSuccess);
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyScanResult Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyShareStateChanged() {
        EasyLog.i(TAG, "notifyShareStateChanged");
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onShareStateChanged();
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyShareStateChanged Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    void notifyWifiEnabled() {
        EasyLog.i(TAG, "notifyWifiEnabled");
        if (checkObserverQuit()) {
            return;
        }
        this.mObserverHandler.post(new Runnable() {
            @Override
            public void run() {
                int beginBroadcast = ShareObservers.this.mObservers.beginBroadcast();
                while (beginBroadcast > 0) {
                    beginBroadcast--;
                    try {
                        ShareLinkObserver shareLinkObserver = (ShareLinkObserver) ShareObservers.this.mObservers.getBroadcastItem(beginBroadcast);
                        shareLinkObserver.onWifiEnabled();
                    } catch (Exception e) {
                        EasyLog.e(ShareObservers.TAG, "notifyWifiEnabled Error: " + e.getCause());
                    }
                }
                ShareObservers.this.mObservers.finishBroadcast();
            }
        });
    }

    /**
     * Unregistering does not call onObserversEmpty, even when it removes the last observer; only
     * observer deaths do.
     */
    void remove(ShareLinkObserver shareLinkObserver) {
        EasyLog.i(TAG, "remove observer");
        this.mObservers.unregister(shareLinkObserver);
    }
}

/*
 * Manages WLAN discovery, connection and message exchange with handoff peers through one shared
 * instance. A pad scans and other devices broadcast; each found peer gets a device control, which
 * is accepted for connection unless the optional filter rejects it. On connection this object
 * registers as reader and reports the peer online; disconnects and failures restart discovery
 * unless release was called. Outgoing messages are packed into a parcel and wrapped in a TLV tag
 * before writing, and incoming bytes are unwrapped the same way and passed to the message
 * listener.
 */
package com.vivo.handoff.service.agreement.wlan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.connectbase.connect.WlanManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.tcpudp.TLVUtils;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

import java.util.List;

/**
 *@class : com.vivo.handoff.service.agreement.wlan.WlanHelper
 */
public final class WlanHelper implements ScanListener, IWlanConnect.WlanConnectCallBack, IWlanIoControl.WriteCallBack, IWlanIoControl.ReadCallBack {
    private static final String TAG = "Wlan_Helper";
    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    private static class StaticSingletonHolder {
        private static final WlanHelper instance = new WlanHelper();
    }
    private ConnectManagerUtil.onDeviceOnlineListener mOnDeviceOnlineListener;
    private FilterDeviceConnect mFilterDeviceConnect;
    private Context mContext;
    private ConnectManagerUtil.onMsgRcvListener mOnMsgRcvListener;
    /**
     * Set by release and cleared by startBroadCastOrScan. The disconnect and failure callbacks
     * check it, so a released helper does not restart discovery. Volatile makes a change made on
     * one thread visible to callbacks running on another.
     */
    private volatile boolean mReleased;
    /**
     * Returns true to reject a found device; false lets the connection be accepted.
     */
    public interface FilterDeviceConnect {
        boolean filterDeviceConnect(@NonNull ConnectBaseDeviceControl connectBaseDeviceControl);
    }
    private void debug(String s, Object... objects) {
        LogHelper.debug(TAG, String.format(s, objects));
    }



    /**
     * Initializes the WLAN manager with the application instance before any scan or broadcast can
     * be started through it.
     */
    private WlanHelper() {
        mContext = HandoffApplication.getInstance();
        WlanManager.init(mContext);
    }

    public static WlanHelper getInstance() {
        return WlanHelper.StaticSingletonHolder.instance;
    }

    public void setOnDeviceOnlineListener(ConnectManagerUtil.onDeviceOnlineListener onDeviceOnlineListener) {
        mOnDeviceOnlineListener = onDeviceOnlineListener;
    }

    public void setFilterDeviceConnect(FilterDeviceConnect filterDeviceConnect) {
        mFilterDeviceConnect = filterDeviceConnect;
    }

    public void setOnMsgRcvListener(ConnectManagerUtil.onMsgRcvListener onMsgRcvListener) {
        mOnMsgRcvListener = onMsgRcvListener;
    }

    /**
     * Mirrors startBroadCastOrScan: a pad cancels its scan, and any other device cancels its
     * broadcast.
     */
    public void cancelBroadCastOrScan() {
        if (SystemProps.isPad) {
            debug("cancelBroadCastOrScan is PAD cancelScan");
            WlanManager.getInstance().cancelScan();
        } else {
            debug("cancelBroadCastOrScan not is PAD cancelBroadcast");
            WlanManager.getInstance().cancelBroadcast();
        }
    }

    /**
     * Only WLAN connections are looked up, so a device reached over another link stays connected,
     * and an unknown id does nothing.
     */
    public void disconnectDevice(String deviceId){
        debug("disconnectDevice dd:%s", deviceId);
        ConnectBaseDeviceControl bleDeviceControl = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(deviceId);
        if (null != bleDeviceControl){
            if (null != bleDeviceControl.getWlanConnect()) {
                bleDeviceControl.getWlanConnect().disConnect();
            }
        }
    }
    /**
     * The read callback is registered before the online notification, so a listener reacting to it
     * finds incoming data already routed here. The device is reported online even when no IO
     * control was found.
     */
    @Override
    public void onConnected(HandOffConnectInfo handOffConnectInfo, boolean promotedToLeader) {
        if (null != handOffConnectInfo){
            ConnectBaseDeviceControl control = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(handOffConnectInfo.getDeviceId());
            if (null != control && null != control.getWlanIoControl()) {
                debug("onConnected addReadCallBack control.getConnectedDevice:%s", control.getConnectedDevice());
                control.getWlanIoControl().addReadCallBack(this);
            }else {
                debug("onConnected ConnectBaseDeviceControl or WlanIoControl is null");
            }
            dispatchOnDeviceOnLine(handOffConnectInfo.getDeviceId(), true);
        }else {
            debug("onConnected HandOffConnectInfo is null");
        }
    }

    @Override
    public void onConnectedFailed(HandOffConnectInfo handOffConnectInfo) {
        debug("onConnectedFailed dd:%s statusCode:%s", handOffConnectInfo.getDeviceId(), handOffConnectInfo.getConnectStatusCode());
        // A failed connection restarts discovery, unless released, so the device can be found again.
        if (!mReleased) {
            startBroadCastOrScan();
        }
    }

    @Override
    public void onDisconnected(HandOffConnectInfo handOffConnectInfo) {
        debug("onDisconnected dd:%s statusCode:%s", handOffConnectInfo.getDeviceId(), handOffConnectInfo.getConnectStatusCode());
        // The offline report goes out before discovery restarts, so listeners see the loss before
        // any new connection to the same peer.
        dispatchOnDeviceOnLine(handOffConnectInfo.getDeviceId(), false);
        if (!mReleased) {
            startBroadCastOrScan();
        }
    }

    @Override
    public void onFound(String targetId, ScanInfo scanInfo) {
        // Every found peer gets a control built with these two service names. The connection is
        // accepted, with this object as callback, only when the filter does not reject it.
        ConnectBaseDeviceControl bleDeviceControl = ConnectBaseDeviceManager.getInstance().providerWlanDeviceControl(mContext, scanInfo, "com.vivo.handoff.SERVICE", "com.vivo.handoff.SERVICE_WLAN");
        if (!filterDeviceConnect(bleDeviceControl)){
            debug("onFound targetId:%s info.dd:%s acceptWlanConnect", targetId, scanInfo.getDeviceId());
            WlanManager.getInstance().acceptWlanConnect(bleDeviceControl, this);
        }else {
            debug("onFound targetId:%s info.dd:%s filterDeviceConnect", targetId, scanInfo.getDeviceId());
        }
    }

    @Override
    public void onLost(String targetId) {
        debug("onLost targetId:%s", targetId);
    }

    /**
     * Having no filter, or a filter that throws, counts as not rejected, so the device is
     * accepted.
     */
    private boolean filterDeviceConnect(ConnectBaseDeviceControl connectBaseDeviceControl){
        boolean result = false;
        try {
            if (null != mFilterDeviceConnect){
                result = mFilterDeviceConnect.filterDeviceConnect(connectBaseDeviceControl);
            }
        }catch (Exception e){
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes in two steps: the message bean, stamped with this device's id, is packed into a
     * parcel, and the bytes are then wrapped in a TLV section tagged with msgType. Returns null if
     * packing yields nothing.
     */
    @Nullable
    private byte[] transferHandOffMsg2Bytes(int msgType, String ddk, String appid, HandoffMsg handoffMsg){
        byte[] bytes;
        MsgBeanBytes msgBeanBytes = new MsgBeanBytes(msgType, DeviceManager.deviceId, appid, ddk, handoffMsg);
        bytes = ParcelUtil.pack(msgBeanBytes);
        if (null != bytes){
            bytes = TLVUtils.codeTagBytes(msgType, bytes);

        }
        return bytes;
    }

    /**
     * Returns null when there is no control or no IO control, when encoding fails, or when the
     * write itself returns null. Callers treat null as the failure signal.
     */
    @Nullable
    private PayloadWrapper writeMsg2Device(int msgType, String ddk, String appid, HandoffMsg handoffMsg, ConnectBaseDeviceControl connectBaseDeviceControl){
        PayloadWrapper payloadWrapper = null;
        if (null != connectBaseDeviceControl && null != connectBaseDeviceControl.getWlanIoControl()) {
            byte[] sendBytes = transferHandOffMsg2Bytes(msgType, ddk, appid, handoffMsg);
            if (null != sendBytes) {
                payloadWrapper = connectBaseDeviceControl.getWlanIoControl().writeBytes(sendBytes, appid, this);
                debug("writeMsg2Device writeBytes result PayloadWrapper.payloadId:%s", null == payloadWrapper ? "null" : payloadWrapper.getPayloadId());
            } else {
                debug("writeMsg2Device transferHandOffMsg2Bytes result sendBytes is null");
            }
        }else {
            debug("writeMsg2Device ConnectBaseDeviceControl or WlanIoControl is null");
        }
        return payloadWrapper;
    }

    @Override
    public void onWriteCancel(String deviceId, long payloadId) {
        debug("onWriteCancel dd:%s payloadId:%s", deviceId, payloadId);
    }

    @Override
    public void onWriteComplete(String deviceId, long payloadId) {
        debug("onWriteComplete dd:%s payloadId:%s", deviceId, payloadId);
    }

    @Override
    public void onWriteFailed(String deviceId, long payloadId) {
        debug("onWriteFailed dd:%s payloadId:%s", deviceId, payloadId);
    }

    @Override
    public void onWriting(String deviceId, long payloadId, long payloadTotal, long bytesTransferred) {
        debug("onWriting dd:%s payloadId:%s totalBytes:%s bytesTransferred:%s", deviceId, payloadId, payloadTotal, bytesTransferred);
    }

    /**
     * Reverses the encoding in transferHandOffMsg2Bytes by taking the value of the TLV section and
     * unpacking it. Malformed bytes are logged and give null.
     */
    @Nullable
    private MsgBeanBytes transferBytes2MsgBeanBytes(byte[] bytes) {
        MsgBeanBytes msgBeanBytes = null;
        if (null != bytes) {
            try {
                msgBeanBytes = ParcelUtil.unpackMsg(TLVUtils.getTVLSection(bytes).valueBytes);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return msgBeanBytes;
    }
    /**
     * Only a successfully decoded message reaches the listener. The app id and device id passed on
     * come from the decoded bean, not from the transport's arguments.
     */
    @Override
    public void onReadBytes(byte[] bytes, String deviceId, String appId, long payloadId) {
        debug("onReadBytes bs.length:%s dd:%s appId:%s payloadId:%s", null == bytes ? "null" : bytes.length, deviceId, appId, payloadId);
        MsgBeanBytes msgBeanBytes = transferBytes2MsgBeanBytes(bytes);
        if (null != msgBeanBytes) {
            dispatchOnMsgRcvListener(msgBeanBytes.appid, msgBeanBytes.deviceid, msgBeanBytes.msgType, msgBeanBytes.message, msgBeanBytes.handoffMsg);
        }else {
            debug("onReadBytes transferBytes2HandOffMsg result MsgBeanBytes is null");
        }
    }

    /**
     * Listener exceptions are caught here so that a faulty listener cannot break the connection
     * callback that called it.
     */
    private void dispatchOnDeviceOnLine(String dd, boolean online){
        if (null != mOnDeviceOnlineListener){
            try {
                mOnDeviceOnlineListener.onDeviceOnline(dd, online);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnMsgRcvListener(String appid, String deviceId, int msgType, String msgData, HandoffMsg handoffMsg){
        if (null != mOnMsgRcvListener){
            try {
                mOnMsgRcvListener.onMsgReceive(appid, deviceId, msgType, msgData, handoffMsg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 批量发送消息到全部设备，某台设备发送失败后不再继续发送
     * @param msgType 消息类型
     * @param ddk 具体传输的内容
     * @param appId 应用ID
     * @param handoffMsg 二次解析
     * @return 是否全部发送成功
     */
    public boolean sendMsg2AllDevice(int msgType, String ddk, String appId, HandoffMsg handoffMsg) {
        boolean sendResult;
        List<ConnectBaseDeviceControl> list = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevices();
        // An empty device list gives false. Because && short-circuits, once one write fails the
        // remaining devices are not written: with three devices where the second write returns
        // null, the third is skipped and the result is false.
        sendResult = !list.isEmpty();
        for (ConnectBaseDeviceControl control : list) {
            sendResult = sendResult && writeMsg2Device(msgType, ddk, appId, handoffMsg, control) != null;
        }
        debug("sendMsg2AllDevice msgType:%s appId:%s sendSuccess:%s", msgType, appId, sendResult);
        return sendResult;
    }
    /**
     * 发送消息 到指定设备
     * @param msgType 消息类型
     * @param ddk 具体传输的内容
     * @param appId 应用ID
     * @param handoffMsg 二次解析
     * @return PayloadWrapper
     */
    public @Nullable
    PayloadWrapper sendMsg2Device(int msgType, String ddk, String appId, HandoffMsg handoffMsg, String deviceId) {
        // An unknown or non-WLAN device id gives a null control, which writeMsg2Device turns into
        // a null result.
        ConnectBaseDeviceControl control = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(deviceId);
        PayloadWrapper payloadWrapper = writeMsg2Device(msgType, ddk, appId, handoffMsg, control);
        debug("sendMsg2Device msgType:%s appId:%s dd:%s PayloadWrapper.payloadId:%s", msgType, appId, deviceId, null == payloadWrapper ? "null" : payloadWrapper.getPayloadId());
        return payloadWrapper;
    }

    public void startBroadCastOrScan() {
        // Clearing the flag first re-enables automatic restarts, and the context is restored
        // because release sets it to null.
        mReleased = false;
        if (null == mContext) {
            mContext = HandoffApplication.getInstance();
        }
        if (SystemProps.isPad) {
            debug("startBroadCastOrScan is PAD startScan");
            WlanManager.getInstance().startScan(this);
        }else {
            debug("startBroadCastOrScan not is PAD startBroadcast");
            RequestHandOffParams requestHandOffParams = new RequestHandOffParams();
            // The broadcast parameters are fixed values, so a non-pad device always advertises
            // with the same request.
            requestHandOffParams.setActivityId(100);
            requestHandOffParams.setAppId(1001);
            requestHandOffParams.setDeviceType(0);
            requestHandOffParams.setVersion(1);
            requestHandOffParams.setType(1);
            WlanManager.getInstance().startBroadcast(requestHandOffParams, this);
        }
    }

    /**
     * Sets the released flag before cancelling discovery, so a disconnect callback arriving in the
     * meantime does not restart it. The message listener is not cleared here.
     */
    public void release(){
        debug("release---->");
        mReleased = true;
        cancelBroadCastOrScan();
        mOnDeviceOnlineListener = null;
        mFilterDeviceConnect = null;
        mContext = null;
    }
}

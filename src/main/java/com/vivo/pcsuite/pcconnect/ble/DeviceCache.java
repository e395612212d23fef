/*
 * Keeps a cache of nearby devices found by BLE scanning and reports each arrival and loss through
 * OnDeviceChangeCallback. A scan result passes isValid, match keeps only manufacturer data whose
 * first byte is 32 and third byte is 1, analysisData decodes the fixed byte layout into a
 * BtDevice, and matchInternal stores it in mCache by device id and notifies the callback.
 * matchInternal also starts a cleanup chain on a main-looper Handler that drops devices not
 * refreshed within 30 seconds. matchMacData is a second path: it reads an IP and open id from a
 * "v@a" device name, opens a TCP connection on pooled threads, and feeds the received device into
 * the same matchInternal. setOnDeviceChangeCallback must be called before any match, because the
 * callback is invoked without a null check.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.easy.logger.EasyLog;
import androidx.annotation.Nullable;
import com.vivo.pcsuite.pcconnect.ConnectInfo;
import com.vivo.pcsuite.pcconnect.ble.Constants.VivoShare;
import com.vivo.pcsuite.pcconnect.PhoneUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

class DeviceCache {
    private static final String TAG = "pcsuite_DeviceCache";
    /**
     * Validity window in milliseconds (30 s): a device whose last sighting is older than this is
     * removed by cleanup.
     */
    private static final long DEFAULT_DEVICE_VALID_CHECK_DURATION = 30000;
    private static final int CLEAN_UP = 4;
    private final Handler mHandler;
    /**
     * Keyed by device id: the colon-formatted address from the payload on the BLE path, or the
     * lowercase address with colons removed on the TCP path.
     */
    private final Map<String, BtDevice> mCache;
    private final long mDeviceValidCheckDuration;
    /**
     * True while a CLEAN_UP message is pending or being handled, so matchInternal never starts a
     * second cleanup chain.
     */
    private final AtomicBoolean mCleanUpRunning;
    private OnDeviceChangeCallback mCallback;
    /**
     * First eight characters of the caller's open id, compared with the open id parsed from a
     * "v@a" device name.
     */
    private String realOpenId;
    /**
     * Compared with the spaced hex string of the four open-id bytes, so it must use that same
     * form.
     */
    private String bleOpenId;
    private ExecutorService receiveThreadPool = Executors.newFixedThreadPool(8);
    private ExecutorService sendThreadPool = Executors.newFixedThreadPool(4);
    private ExecutorService connectThreadPool = Executors.newFixedThreadPool(4);

    private Queue<BtDevice> BtDeviceConnectTcpQueue = new ConcurrentLinkedDeque<BtDevice>();   //等待TCP连接
    private Queue<BtDevice> BtDeviceTcpErrorQueue = new ConcurrentLinkedDeque<BtDevice>();  //TCP接收失败后添加，等待连接
    private Map<String, String> tcpWorking = Collections.synchronizedMap(new HashMap<String, String>()); //TCP 连接哪些IP正在执行 IP-true
    /**
     * Lets a device already fetched over TCP be matched again from its advertisement without a new
     * connection, as long as the advertised name has not changed.
     */
    private Map<String,BtDevice> BtDeviceTcp = Collections.synchronizedMap(new HashMap<String, BtDevice>()); //TCP 连接已经拿到数据的设备 macInfo-BtDevice

    DeviceCache() {
        mDeviceValidCheckDuration = DEFAULT_DEVICE_VALID_CHECK_DURATION;
        mCleanUpRunning = new AtomicBoolean(false);
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) { // 在Handler的handleMessage方法中处理某个消息
                // Runs on the main looper. A positive return reschedules after exactly the time
                // left for the oldest surviving device; -1 ends the chain.
                if (msg.what == CLEAN_UP) {
                    long delay = cleanup(SystemClock.elapsedRealtime());
                    if (delay > 0) { // 递归检查失效设备，直到所有设备都被清理
                        sendEmptyMessageDelayed(CLEAN_UP, delay); //  在指定的毫秒数delay过去后，将一个空消息发送给目标。
                    }
                }
            }
        };
        mCache = new ConcurrentHashMap<>();
    }

    /**
     * Decodes the manufacturer payload at fixed offsets: byte 0 app id, byte 1 version and flags,
     * byte 2 mask, bytes 3 to 8 address, 9 to 14 name, 15 to 18 open id, 19 to 24 user name. A
     * payload shorter than 25 bytes makes arraycopy throw, and match catches and logs that.
     */
    private BtDevice analysisData(final ScanResult result) {
        byte[] data = result.getScanRecord().getManufacturerSpecificData(VivoShare.VIVO_COMPANY_ID);
        final String mac = result.getDevice().getAddress();

        byte[] versionArray = new byte[1];
        versionArray[0] = data[1];
        String versionString = ByteUtils.toHexLower(versionArray);  // data[1] 转16进制字符串
        String version2String = ByteUtils.hexToBinary(versionString); // 转2进制字符串

        EasyLog.d(TAG, "analysisData versionString: " + versionString + ", version2String: " + version2String);

        // Only a version whose binary form starts with 1 is decoded; any other version returns
        // null. For a binary string such as "10110011", linkVersion is parseInt("0011", 2) = 3,
        // and the characters at index 2 and 3 ("1" and "1") are the flags passed to maskSegment
        // for the name and the user name.
        if (version2String.startsWith("1")) {
            int linkVersion = Integer.parseInt(version2String.substring(4, version2String.length()), 2);
            byte[] verifyArray = new byte[1];
            System.arraycopy(data, 0, verifyArray, 0, 1);
            byte[] maskArray = new byte[1];
            System.arraycopy(data, 2, maskArray, 0, 1);
            byte[] macArray = new byte[6];
            System.arraycopy(data, 3, macArray, 0, 6);
            byte[] bleNameArray = new byte[6];
            System.arraycopy(data, 9, bleNameArray, 0, 6);
            byte[] opdArray = new byte[4];
            System.arraycopy(data, 15, opdArray, 0, 4);
            byte[] userNameArray = new byte[6];
            System.arraycopy(data, 19, userNameArray, 0, 6);
            String bleMac = ByteUtils.toHexColon(macArray).trim();
            String deviceName = ByteUtils.bytesToUtf8String(bleNameArray).trim();
            String userNameString = ByteUtils.bytesToUtf8String(userNameArray).trim();
            String opdString = ByteUtils.toHexSpaced(opdArray).trim();
            String maskString = ByteUtils.toHexLower(maskArray).trim();

            String notify_device_name = version2String.substring(2, 3);
            String hive_nickname = version2String.substring(3, 4);
            String ddn = ByteUtils.maskSegment(notify_device_name, deviceName);
            String userNameString2 = ByteUtils.maskSegment(hive_nickname, userNameString);

            boolean isowner = false;
            // Ownership is decided only when neither the advertised nor the local open id is the
            // all-zero string; if setbleOpenId was never called, equals(null) leaves isowner
            // false.
            if (!"00 00 00 00".equals(opdString) && !"00 00 00 00".equals(bleOpenId))//0000000做了空的判断
                isowner = opdString.equals(bleOpenId);//判断是否是同一个openid

            BtDevice device = null;
            // The check uses the unmasked, trimmed name, but the masked ddn is what gets stored.
            if (!TextUtils.isEmpty(bleMac) && !TextUtils.isEmpty(deviceName)) {
                device = new BtDevice();
                device.setDeviceId(bleMac);
                device.setDeviceName(ddn);
                device.setSignal(result.getRssi());  // 设备信号
                device.setBand(1);
                device.setVersion(linkVersion);
                device.setMac(bleMac);
                device.setBleAddr(mac);
                // cleanup measures each device's age from this elapsedRealtime timestamp, so every
                // new sighting restarts the 30 s window.
                device.setFoundTimeMs(SystemClock.elapsedRealtime()); // 开机后经过的毫秒数
                device.setUserName(userNameString2);
                device.setOwnerId(isowner);
            } else {
                EasyLog.w(TAG, "Package data missing, illegal content:\n"
                        + ByteUtils.toHexSpaced(result.getScanRecord().getBytes()));
            }
            EasyLog.w(TAG," opdString:"+opdString+" userOd:"+bleOpenId+" version2String:"+ version2String + " ,maskString:" + maskString + " ,bleMac: " + bleMac + ", deviceName: " + deviceName + ", userNameString: " + userNameString);
            return device;
        }
        return null;
    }

    /**
     * @param snapshot: 当前时间
     * @desc: 根据有效期检查设备是否还存在,如果有效期内没有解析到设备，则认为丢失设备，通过{@link OnDeviceChangeCallback#onDeviceLost(BtDevice)}
     * 传递设备通知上层
     */
    private long cleanup(long snapshot) {
        // Holds the largest age among devices still within the window, despite its name.
        long earliest = 0;
        for (BtDevice device : mCache.values()) {
            // Example: snapshot 100000 with devices found at 75000 and 90000 gives ages 25000 and
            // 10000. Both survive, earliest becomes 25000, and the method returns 30000 - 25000 =
            // 5000 ms.
            long health = snapshot - device.getFoundTimeMs();  //健康状态 = 当前 - 发现的时间
            if (health >= mDeviceValidCheckDuration) { // 这里就是已经超过了检测时间的 设备(多久没回复了)
                // Removing while iterating is allowed, because ConcurrentHashMap views are weakly
                // consistent. An expired device is removed even when no callback is set.
                mCache.remove(device.getDeviceId());
                EasyLog.e(TAG, "Found " + device.getDeviceName() + " has exceeded the idle limit!");
                if (mCallback != null) {
                    mCallback.onDeviceLost(device);//移除
                } else {
                    EasyLog.e(TAG, "devices lost: Not found callback!");
                }
            } else { // 这里是正常的时间，代表没有出现问题
                earliest = Math.max(health, earliest);
            }
        }
        if (mCache.isEmpty()) { // 当前没有设备
            EasyLog.e(TAG, "No device around here, clean up action stop!");
            // Clearing the flag lets the next matchInternal start a new chain.
            mCleanUpRunning.set(false);
            return -1;
        } else {
            // 有效期减去最后设备活跃最大值：为了得到最后一个设备如果要无效还有多久时间
            return mDeviceValidCheckDuration - earliest;
        }
    }

    /**
     * Compares the device's mac field, the payload address, which can differ from the scan address
     * that getByMac uses. An empty or null mac always gives false.
     */
    private boolean containsMac(String mac) {
        for (BtDevice device : mCache.values()) {
            if (!TextUtils.isEmpty(mac) && TextUtils.equals(mac, device.mac)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private BtDevice getByMac(final String mac) {
        BtDevice device = null;
        for (BtDevice d : mCache.values()) {
            if (!TextUtils.isEmpty(mac) && TextUtils.equals(mac, d.bleAddr)) {
                device = d;
                break;
            }
        }
        return device;
    }

    /**
     * 1.scanRecord 是不是为空 2.device 是不是为空 3.data 是不是为空
     */
    private boolean isValid(ScanResult result) { //scanResult --> 广播的负载包
        ScanRecord scanRecord = result.getScanRecord(); // 从ScanResult获取广播负载包
        if (scanRecord == null) {
            EasyLog.e(TAG, "ScanRecord is null.");
            return false;
        }
        BluetoothDevice device = result.getDevice(); // 从ScanResult获取BluetoothDevice对象
        if (device == null) {
            EasyLog.e(TAG, "BluetoothDevice is null.");
            return false;
        }
        byte[] data = scanRecord.getManufacturerSpecificData(VivoShare.VIVO_COMPANY_ID); // 获取广播数据包中指定manufacturerId的数据
        if (data == null) {
            EasyLog.e(TAG, "data  is null , it shouldn't happen.");
            return false;
        } else if (data.length < VivoShare.FIXED_PRE_LEN) {
            EasyLog.e(TAG, "data  len less " + VivoShare.FIXED_PRE_LEN + " , it shouldn't happen.");
            return false;
        }
        return true;
    }

    /**
     * Repeats until no cached device has this scan address, so every id sharing it is removed and reported.
     * mCallback must already be set.
     */
    private void lostInternal(final String mac) {
        BtDevice device;
        do {
            device = getByMac(mac);
            if (device != null) {
                mCache.remove(device.getDeviceId());
                mCallback.onDeviceLost(device);
            }
        } while (getByMac(mac) != null);
    }

    /**
     * Decides whether a parsed device is added or replaces an entry. A known id is replaced when
     * its mac is anywhere in the cache, or when the mac is not cached but the name changed. A
     * known id with an uncached mac and the same name is left alone and its found time is not
     * refreshed. A new id is added. An empty mac never changes the cache.
     */
    private void matchInternal(BtDevice newDevice) {
        final String mac = newDevice.mac;
        final String newDeviceId = newDevice.getDeviceId();
        final String newDeviceName = newDevice.getDeviceName();
        final int newSignal = newDevice.getSignal();
        boolean hasDeviceId = containsId(newDeviceId);
        boolean hasDeviceMac = containsMac(mac);
        // getAndSet starts the chain only on the false-to-true transition. The first check waits
        // the full 30 s.
        if (!mCleanUpRunning.getAndSet(true)) { // 清理任务未运行时才启动
            mHandler.sendEmptyMessageDelayed(CLEAN_UP, mDeviceValidCheckDuration);
        }
        if (hasDeviceId) {
            BtDevice oldDevice = mCache.get(newDeviceId);
            String oldDeviceName = (oldDevice == null) ? null : oldDevice.getDeviceName();
            if (!TextUtils.isEmpty(mac)) {
                if (hasDeviceMac) { // 又重新进行匹配
                    EasyLog.i(TAG, "matchInternal needUpdateSignal device mac: " + mac);
                    mCache.put(newDeviceId, newDevice);
                    // Replacing the entry also refreshes foundTimeMs and the signal, which keeps
                    // the device alive in cleanup.
                    mCallback.onDeviceMatch(newDevice);
                }else if (!TextUtils.equals(oldDeviceName, newDeviceName) && !TextUtils.isEmpty(mac)) { // mac 不在缓存中，再判断名字有没有变
                    EasyLog.i(TAG, "matchInternal 11 device mac: " + mac);
                    mCache.put(newDeviceId, newDevice); //更新添加
                    mCallback.onDeviceMatch(newDevice); //加载设备
                }

            }
        } else {
            if (!TextUtils.isEmpty(mac)) {
                EasyLog.i(TAG, "matchInternal 22 device mac: " + mac);
                mCache.put(newDeviceId, newDevice);
                mCallback.onDeviceMatch(newDevice); // 通知
            }
        }
    }

    /**
     * Synchronized so the TCP bookkeeping checks and queue updates run one scan result at a time.
     */
    private synchronized void matchMacData(ScanResult result) {
        final ScanRecord record = result.getScanRecord(); // 从ScanResult获取广播负载包
        String address = result.getDevice().getAddress().replace(":", "").toLowerCase();
        String ddn = record.getDeviceName();
        EasyLog.i(TAG, "match ddn: " + ddn + " ad:"+ address);
        if (TextUtils.isEmpty(ddn)) return;

        if (ddn.startsWith("v@a")) {
            // Drops the first four characters of the name. The next eight are hex for the IP, and
            // the rest is the open id.
            String getMacInfo = ddn.substring(4, ddn.length());  //去掉前4位

            if (getMacInfo.length() >= 8) {
                String getipHex = getMacInfo.substring(0, 8);
                final String ip = ByteUtils.HexStringToString(getipHex, ".");
                String getOpenId = getMacInfo.substring(8, getMacInfo.length());

                final BtDevice mbtDevice = new BtDevice();
                boolean isowner = false;
                if (!TextUtils.isEmpty(getOpenId)&&!TextUtils.isEmpty(realOpenId))
                    isowner = getOpenId.equals(realOpenId);
                mbtDevice.setOwnerId(isowner);
                mbtDevice.setOpenId(getOpenId);
                mbtDevice.setAddress(ip);

                mbtDevice.setSignal(result.getRssi());

                mbtDevice.setMacDeviceName(ddn);
                mbtDevice.setMacInfo(getMacInfo);
                mbtDevice.setMac(address);
                mbtDevice.setDeviceId(address);
                mbtDevice.setDeviceType(6);
                if (BtDeviceTcp.containsKey(getMacInfo)) {
                    EasyLog.i(TAG, "BtDeviceTcp.add isOwner="+isowner);
                    // The full advertised name must equal the stored one to reuse the TCP result.
                    // A different name discards the old entry so a fresh connection is made below.
                    if (ddn.equals(BtDeviceTcp.get(getMacInfo).getMacDeviceName())) {
                        EasyLog.i(TAG, "matchInternal = same searchInfo : true");
                        BtDeviceTcp.get(getMacInfo).setOwnerId(isowner);
                        BtDeviceTcp.get(getMacInfo).setDeviceType(6);
                        BtDeviceTcp.get(getMacInfo).setOpenId(getOpenId);
                        matchInternal(BtDeviceTcp.get(getMacInfo));
                        return;
                    } else {
                        BtDeviceTcp.remove(getMacInfo);
                    }
                }
                // Skips an IP with a connection in progress; tcpWorking is cleared on data
                // receipt, on thread stop, or on a connect error.
                if (tcpWorking.containsKey(ip)) {
                    EasyLog.e(TAG, "ddn = " + ddn + "  is tcpworking.");
                    return;
                }
                // A device already in the error queue is not queued again, so a failed IP gets no
                // new connection here until clearAllTcpInfo empties that queue.
                if (!BtDeviceConnectTcpQueue.contains(mbtDevice) && !BtDeviceTcpErrorQueue.contains(mbtDevice)) {
                    BtDeviceConnectTcpQueue.add(mbtDevice);
                    EasyLog.e(TAG, "BtDeviceConnectTcpQueue.add ="+BtDeviceConnectTcpQueue.size());
                }
                if (BtDeviceConnectTcpQueue.size() == 0) {
                    EasyLog.e(TAG, "Queue size is zero and return");
                    return;
                }
                // Each task polls the head of the queue, which is not necessarily the device
                // queued by this call.
                connectThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Socket socket = new Socket();
                        BtDevice btPoll = BtDeviceConnectTcpQueue.poll();
                        tcpWorking.put(btPoll.getAddress(), "true");
                        try {
                            EasyLog.i(TAG, "beginConnect.i:" + PhoneUtils.ipEncrypt(btPoll.getAddress()));
                            // Binding to null picks an ephemeral local port before connecting to
                            // port 10191 with a 2000 ms timeout.
                            socket.bind(null);
                            socket.connect(new InetSocketAddress(btPoll.getAddress(), 10191), 2000);
                             EasyLog.i(TAG, "connect sucess.");
                            // The receive runnable reports back through this listener: received
                            // data is cached under macInfo, the IP is released, and the device
                            // goes through matchInternal like a BLE sighting.
                            Runnable receiveDataRunnable = new ReceiveDataRunnable(socket, btPoll, new ReceiveDataLister() {
                                @Override
                                public void onReceiveData(BtDevice btDevice) {
                                    EasyLog.i(TAG, "match mac device: " + btDevice.getDeviceName());
                                    BtDeviceTcp.put( btDevice.getMacInfo(), btDevice);
                                    tcpWorking.remove(btDevice.getAddress());
                                    matchInternal(btDevice);
                                }

                                @Override
                                public void onThreadStop(BtDevice btDevice) {
                                    tcpWorking.remove(btDevice.getAddress());
                                }
                            });
                            receiveThreadPool.execute(receiveDataRunnable);
                            EasyLog.e(TAG, "begin sendmsg.");
                            byte b = (byte) 0x0C;
                            // Sends a one-byte request on its own pool while the receive runnable
                            // waits for the reply on the same socket.
                            sendThreadPool.execute(new SendDataRunnable(socket, new byte[]{b}));
                        } catch (Exception e) {
                            // Any failure in connect or setup releases the IP and parks the device
                            // in the error queue.
                            tcpWorking.remove(btPoll.getAddress());
                            BtDeviceTcpErrorQueue.add(btPoll);
                            EasyLog.e(TAG, "send or receive btPoll ="+btPoll.toString());
                            EasyLog.e(TAG, "send or receive error ="+e.getMessage());
                        }

                    }
                });
            } else {
                EasyLog.i(TAG, "get mac ip error,length =" + getMacInfo.length());
            }
        }
    }

    /**
     * 仅在 data[2] 为 1 时解析设备
     */
    @Nullable
    private BtDevice parseVivoShareDevice(ScanResult result) {
        byte[] data = result.getScanRecord().getManufacturerSpecificData(VivoShare.VIVO_COMPANY_ID);
        byte stateBle = data[2];
        // Masking with 0xff reads the byte as unsigned, so the comparison with 1 is on the range 0
        // to 255.
        int state_ble_i = (stateBle & 0xff);
        EasyLog.d(TAG, "parseVivoShareDevice mask: " + state_ble_i);
        BtDevice newDevice = null;
        if (state_ble_i == 1) {
            newDevice = analysisData(result);
        }
        return newDevice;
    }

    /**
     * Empties the cache without firing onDeviceLost, and removes all pending handler messages so
     * the cleanup chain stops. Resetting the flag lets the next match start it again.
     */
    public void clear() {
        if (mCache.size() > 0) {
            mCache.clear();
        }
        mCleanUpRunning.set(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets only the TCP path state; cached devices in mCache are kept.
     */
    public void clearAllTcpInfo(){
        BtDeviceConnectTcpQueue.clear();
        BtDeviceTcp.clear();
        BtDeviceTcpErrorQueue.clear();
        tcpWorking.clear();
    }

    boolean containsId(String id) {
        return mCache.containsKey(id);
    }

    int getBandById(String id) {
        BtDevice device = mCache.get(id);
        if (device != null) {
            return device.band;
        } else {
            EasyLog.w(TAG, "Try to get band with an id which is not exist.");
            // -1 signals an unknown id, the same value as an unset band.
            return -1;
        }
    }

    int getMainVersionById(String id) {
        BtDevice device = mCache.get(id);
        if (device != null) {
            EasyLog.i(TAG,"Try to get main version");
            return device.getVersion();
        } else {
            EasyLog.i(TAG,"Try to get main version with an id which is not exist.");
            // An unknown id yields version 1 rather than an error value.
            return 1;
        }
    }

    /**
     * Builds a new snapshot of id to RSSI on each call; later cache changes do not affect it.
     */
    ArrayMap<String, Integer> getSignalMap() {
        ArrayMap<String, Integer> signalMap = new ArrayMap<>();
        for (BtDevice device : mCache.values()) {
            signalMap.put(device.getDeviceId(), device.getSignal());
        }
        return signalMap;
    }

    void lost(final ScanResult result) {
        if (isValid(result)) {
            // Uses the scan address, which getByMac matches against bleAddr.
            String mac = result.getDevice().getAddress();
            lostInternal(mac);
        }
    }

    void match(ScanResult result) {
        if (isValid(result)) {
            try {
                byte[] data = result.getScanRecord().getManufacturerSpecificData(Constants.VivoShare.VIVO_COMPANY_ID);
                if (data != null) {
                    byte appID = data[0];
                    // 32 is the same value as VivoShare.VIVO_BLE_PCSUITE; other app ids are
                    // ignored.
                    if (appID == 32) {
                        BtDevice device = parseVivoShareDevice(result);
                        if (device != null) {
                                EasyLog.i(TAG, "match device: " + device);
                            matchInternal(device);
                        }
                    }
                }
            } catch (Exception e) {
                EasyLog.e(TAG, "Parse data error: " + e.getMessage() + ", ignored.");
            }
        }
    }

    void setOnDeviceChangeCallback(OnDeviceChangeCallback callback) {
        mCallback = callback;
    }

    public void setRealOpenId(String openId) {
        // Keeps only the first eight characters; a non-null id shorter than eight characters makes
        // substring throw. Null becomes the empty string, which then never counts as an owner
        // match.
        realOpenId = (openId == null)? "": openId.substring(0,8);
    }

    /**
     * Null becomes the empty string, which never equals a parsed open id.
     */
    public void setbleOpenId(String bleOpenId) {this.bleOpenId = (bleOpenId == null)? "": bleOpenId;
    }

    /**
     * Both methods are called from whatever thread calls match or cleanup, or from the receive
     * thread on the TCP path.
     */
    public interface OnDeviceChangeCallback {

        /**
         * @param device: 设备
         * @desc: 匹配到设备
         */
        void onDeviceMatch(BtDevice device);

        /**
         * @param device: 设备
         * @desc: 设备丢失
         */
        void onDeviceLost(BtDevice device);
    }


    public static final class BtDevice extends ConnectInfo {
        /**
         * -1 until set; analysisData sets 1 for devices found by BLE.
         */
        int band = -1;

        String mac;
        String macDeviceName;
        String macInfo;

        /**
         * Scan address of the advertiser, the key that lost and lostInternal use to find the
         * device.
         */
        String bleAddr;

        int linkVersion;

        /**
         * elapsedRealtime milliseconds of the last sighting; cleanup compares it with the current
         * time.
         */
        long foundTimeMs;

        @Override
        public void setBand(int band) {
            this.band = band;
        }

        @Override
        public int getBand() {
            return band;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMacDeviceName() {
            return macDeviceName;
        }

        public void setMacDeviceName(String macDeviceName) {
            this.macDeviceName = macDeviceName;
        }

        public String getMacInfo() {
            return macInfo;
        }

        public void setMacInfo(String macInfo) {
            this.macInfo = macInfo;
        }

        public String getBleAddr() {
            return bleAddr;
        }

        public void setBleAddr(String bleAddr) {
            this.bleAddr = bleAddr;
        }

        public int getLinkVersion() {
            return linkVersion;
        }

        public void setLinkVersion(int linkVersion) {
            this.linkVersion = linkVersion;
        }

        public long getFoundTimeMs() {
            return foundTimeMs;
        }

        public void setFoundTimeMs(long foundTimeMs) {
            this.foundTimeMs = foundTimeMs;
        }

    }

     /**
      * Called by ReceiveDataRunnable: onReceiveData once device data has been read from the
      * socket, onThreadStop when the receive thread ends, so the IP can be released from
      * tcpWorking.
      */
     public interface ReceiveDataLister {
         void onReceiveData(BtDevice btDevice);
         void onThreadStop(BtDevice btDevice);
     }

}

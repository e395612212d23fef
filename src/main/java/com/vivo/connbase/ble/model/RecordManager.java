/*
 * Keeps, per peer device id, the service records last seen from that peer and reports records
 * unseen for more than 15 seconds. addRecord inserts or refreshes entries. findLost updates
 * last-scan times from a fresh scan, then sweeps every device for expired records, posting a
 * ResultEvent for each and removing it. A HandlerThread started by the first findLost call reruns
 * the sweep every 20 seconds, and onScreenEvent can cancel the pending run.
 */
package com.vivo.connbase.ble.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.event.ResultEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordManager {
    private static final String TAG = "RecordManager";

    /**
     * Maps device id to that device's records; the map is concurrent but each list is a plain
     * ArrayList, and only addRecord and findLost are synchronized.
     */
    Map<String, List<ServiceRecord>> records = new ConcurrentHashMap<>();
    Handler handler;
    /**
     * Started only once, by findLost, while handler is still null and under the object lock.
     */
    HandlerThread handlerThread = new HandlerThread("findLostRecord");
    /**
     * Calls findLost with no device or scan, which skips the refresh step and only runs the expiry
     * sweep.
     */
    Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            ConnLog.verbose(TAG, "runnable run");
            findLost(null,null);
        }
    };

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearDeviceRecord(String dd){
        ConnLog.verbose(TAG, "clearDeviceRecord");
        if(TextUtils.isEmpty(dd) || !records.containsKey(dd)) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd);
            return;
        }
        records.remove(dd);
    }

    /**
     * Ignores a blank device id or a record without a hash.
     */
    public synchronized void addRecord(String dd,ServiceRecord serviceRecord){
        ConnLog.verbose(TAG, "addRecord");
        if(TextUtils.isEmpty(dd) || serviceRecord==null || serviceRecord.getServiceHash() == null
                || serviceRecord.getServiceHash().length == 0) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd + ",serviceRecord =" );
            return;
        }
        try {
            // If a record with the same hash is already stored, that stored object is moved to the
            // end of the list and the passed one is not stored, so the stored object keeps its own
            // fields.
            if(records.containsKey(dd)){
                List<ServiceRecord> copiedValues = copyRecords(dd);
                for(ServiceRecord record : copiedValues){
                    if(BytesUtils.bytesEqual(record.getServiceHash(),serviceRecord.getServiceHash())){
                        records.get(dd).remove(record);
                        records.get(dd).add(record);
                        return;
                    }
                }
                records.get(dd).add(serviceRecord);
            } else{
                List<ServiceRecord> newRecords =  new ArrayList<>();
                newRecords.add(serviceRecord);
                records.put(dd,newRecords);
            }
            ConnLog.verbose(TAG, "added " + records.size());
        }catch(Exception e){
            ConnLog.error(TAG, "addRecord e："+e.getMessage());
        }
    }

    /**
     * The opening check only logs; a null or unknown dd still reaches the sweep, because
     * copyRecords then returns an empty list and the refresh step is skipped.
     */
    public synchronized void findLost(String dd, List<ServiceRecord> scanRecords) {
        if(TextUtils.isEmpty(dd) || !records.containsKey(dd)) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd);
        }

        //启动定时器
        if(handler == null) {
            ConnLog.verbose(TAG, "create handler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(cleanupRunnable, 20000L);
        }

        List<ServiceRecord> copiedValues = copyRecords(dd);
        if(copiedValues!=null && copiedValues.size()>0 && scanRecords!=null && scanRecords.size()>0){
            ConnLog.verbose(TAG, "findLost start: new " + scanRecords.size());
            // A stored record is refreshed only when both its hash and its service name match a
            // scanned one.
            for (ServiceRecord record : scanRecords) {
                for(ServiceRecord exist: copiedValues) {
                    if(record !=null && exist!=null
                        && BytesUtils.bytesEqual(record.getServiceHash(),exist.getServiceHash())
                        && TextUtils.equals(record.getServiceName(),exist.getServiceName())){
                        exist.setLastScanTime(SystemClock.elapsedRealtime());
                        ConnLog.verbose(TAG, "updateTime:"+exist);
                    }
                }
            }
        }
        ConnLog.verbose(TAG, "findLost start: local " + records.size());
        List<String> copiedKeys = copyKeys();
        if(copiedKeys != null && copiedKeys.size() > 0){
            ConnLog.verbose(TAG, "keySet != null && keySet.size() > 0");
            for(String key: copiedKeys) {
                List<ServiceRecord> values = copyRecords(key);
                if (values != null && values.size() > 0) {
                    for (ServiceRecord record : values) {
                        if (record != null) {
                            long currentTimeMillis = SystemClock.elapsedRealtime();
                            // An elapsed-realtime age over 15000 ms marks a record lost; e.g. last
                            // seen at 100000 and checked at 116000 gives 16000, so it is reported.
                            // With only the 20-second timer driving sweeps, a loss is reported
                            // roughly 15 to 35 seconds after the last sighting.
                            if(currentTimeMillis - record.getLastScanTime()>15000L){
                                ConnLog.verbose(TAG, "find lost:" + record);
                                ResultEvent resultEvent = new ResultEvent(record);
                                resultEvent.post2();
                                List<ServiceRecord> stored = records.get(key);
                                if (stored != null) {
                                    stored.remove(record);

                                    //删除空的record列表
                                    if(stored.size()==0){
                                        // The two-argument remove drops the key only if it still
                                        // maps to this same list, so a list put there meanwhile by
                                        // addRecord survives.
                                        records.remove(key, stored);
                                    }
                                }
                            }
                        } else{
                            ConnLog.error(TAG, "record is null");
                        }
                    }
                }
            }
        }
        // Rescheduling here keeps the sweep repeating every 20 seconds and also restarts it after
        // onScreenEvent cancelled it.
        handler.removeCallbacks(cleanupRunnable);
        handler.postDelayed(cleanupRunnable, 20000L);

        ConnLog.verbose(TAG, "findLost end");
    }

    /**
     * Screen-off removes the pending sweep; screen-on reschedules nothing, so sweeps resume at the
     * next findLost call.
     */
    public void onScreenEvent(boolean isScreenOn) {
        ConnLog.verbose(TAG, "onScreenEvent " + isScreenOn + " handler: " + handler);
        if (handler != null) {
            if (!isScreenOn) {
                handler.removeCallbacks(cleanupRunnable);
                ConnLog.verbose(TAG, "onScreenEvent stop ");
            }
        }
    }


    /**
     * Compares hashes with Arrays.equals on a copy of the device's list.
     */
    public boolean containsRecord(String dd, byte[] sh) {
        boolean isContain = false;
        ConnLog.verbose(TAG, "containsRecord");
        if(TextUtils.isEmpty(dd) || !records.containsKey(dd)
            || sh == null || sh.length == 0) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd +
                ",serviceHash =" + sh+",recordMap = "+records.size());
            return isContain;
        }
        List<ServiceRecord> copiedValues = copyRecords(dd);
        for (ServiceRecord exist: copiedValues) {
            if(exist!=null && Arrays.equals(sh, exist.getServiceHash())){
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public List<ServiceRecord> getRecordsById(String dd) {
        ConnLog.verbose(TAG, "getRecordsById");
        if(TextUtils.isEmpty(dd) || !records.containsKey(dd)) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd);
            return null;
        }
        // Returns the live list, not a copy, so changes by the caller alter the stored records.
        return records.get(dd);
    }

    /**
     * Removes only the first record whose hash equals sh, and drops the device entry once its list
     * becomes empty.
     */
    public void removeRecord(String dd, byte[] sh) {
        ConnLog.verbose(TAG, "removeRecord serviceHash:" + sh);
        if(TextUtils.isEmpty(dd) || !records.containsKey(dd)
            || sh == null || sh.length == 0) {
            ConnLog.verbose(TAG, "findLost null, dd = " + dd +
                ",serviceHash =" + sh+",recordMap = "+records.size());
            return;
        }

        List<ServiceRecord> copiedValues = copyRecords(dd);
        Iterator<ServiceRecord> iterator = copiedValues.iterator();
        while (iterator.hasNext()) {
            ServiceRecord record = iterator.next();
            // 移除匹配的记录
            if(Arrays.equals(sh, record.getServiceHash())){
                List<ServiceRecord> stored = records.get(dd);
                if (stored != null) {
                    stored.remove(record);
                    if(stored.size() == 0){
                        records.remove(dd);
                    }
                }

                break;
            }

        }
    }

    /**
     * Returns a snapshot so callers can iterate while the stored list changes; an empty or unknown
     * id yields an empty list, never null.
     */
    private List<ServiceRecord> copyRecords(String dd) {
        List<ServiceRecord> copiedValues = new ArrayList<>();

        if(TextUtils.isEmpty(dd)) return copiedValues;
        try {
            if(records.containsKey(dd)){
                copiedValues.addAll(records.get(dd));
            }
        } catch (NegativeArraySizeException e){
            ConnLog.error(TAG, "copyRecord err:" + e.getMessage());
        }
        return copiedValues;
    }

    private List<String> copyKeys(){
        List<String> copiedKeys = new ArrayList<>();
        try {
            if(records.size()>0) {
                copiedKeys.addAll(records.keySet());
            }
        } catch(NegativeArraySizeException e){
            ConnLog.error(TAG, "copyKey err:" + e.getMessage());
        }
        return copiedKeys;
    }

    /**
     * The holder class defers creating the singleton until getInstance is first called.
     */
    private static class InstanceHolder {
        private static RecordManager INSTANCE = new RecordManager();
    }
}

/*
 * Keeps retrying a Bluetooth connection to remembered device addresses, but only when the pad
 * check from PhoneUtils passes, Bluetooth is on and the screen is on. AddressCache holds the
 * addresses, saved as JSON in shared preferences along with their order, and hands them out
 * round-robin. startAutoConnect gives a single loop to a one-thread executor. The loop calls
 * connectDevice on the next address every five seconds until stopAutoConnect clears the running
 * flag or the cache is empty. AddressCache also keeps a saved flag that markSupported sets.
 */
package com.vivo.connbase.nfc;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vivo.connbase.App;
import com.vivo.connbase.bluetooth.BluetoothManager2;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.obvezo.ConnLog;

public class BtAutoConnectManager {
    private static final String LOG_TAG = "BtAutoConnectManager";

    private volatile static BtAutoConnectManager instance = new BtAutoConnectManager();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written by the threads that call start and stop, and read by the executor thread on each
     * pass, so it is volatile.
     */
    private volatile boolean running = false;
    private AddressCache cache = AddressCache.getInstance();

    private BluetoothAdapter bluetoothAdapter;
    private PowerManager powerManager;
    private boolean isVivoPad;

    /**
     * Each pass takes the next address, asks for a connection with 0 as the second argument, then
     * sleeps 5 s. The running and cache checks happen only between passes, so a stop takes effect
     * up to 5 s later. Any exception, including an interrupted sleep, is logged and the loop
     * carries on.
     */
    private Runnable autoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            while (running && cache.hasCachedAddresses()) {
                try {
                    String top = cache.getNextRetryAddress();
                    BluetoothManager2.getInstance().connectDevice(top, 0);
                    Thread.sleep(5 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    ConnLog.info(LOG_TAG, "autoConnectRunnable:" + e.toString());
                }
            }
        }
    };

    /**
     * Reads the pad check, the default adapter and PowerManager once. The static instance is built
     * when the class loads, so App.getInstance() must already be usable at that point.
     */
    private BtAutoConnectManager() {
        isVivoPad = PhoneUtils.isVivoPad();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
    }

    public static BtAutoConnectManager getInstance() {
        return instance;
    }

    public boolean isRunning(){
        return running;
    }

    public void startAutoConnect() {
        ConnLog.info(LOG_TAG, "startAutoConnect.. ");
        // All three conditions must hold. The log prints the negated values, so true marks the
        // check that failed.
        if (!isVivoPad || !bluetoothAdapter.isEnabled() || !powerManager.isScreenOn()) {
            ConnLog.info(LOG_TAG, "startAutoConnect.. "
                    + !isVivoPad + " " + !bluetoothAdapter.isEnabled() + !powerManager.isScreenOn());
            return;
        }
        boolean disconnected =
                BluetoothManager2.getInstance().getStatus()
                        != BluetoothManager2.ConnectionStatus.CONNECTED;
        // Starts at most one loop here: running is set before the task is submitted and the
        // executor has one thread, so a repeat call while the loop runs does nothing.
        if (!running && disconnected && cache.hasCachedAddresses()) {
            running = true;
            executor.execute(autoConnectRunnable);
        }
    }

    public void stopAutoConnect() {
        ConnLog.info(LOG_TAG, "stopAutoConnect.. ");
        // Off the pad path startAutoConnect never starts the loop, so there is nothing to stop.
        if (!isVivoPad) {
            return;
        }

        running = false;
    }

    /**
     * One remembered address with its position. refreshCounts rewrites count as the list index, so
     * ascending order by count puts the most recent address first.
     */
    public static class CachedAddress implements Comparable {
        @SerializedName("address")
        public String address;
        @SerializedName("count")
        public int count;

        @Override
        public int compareTo(Object o) {
            // Difference of the counts: counts 0 and 2 give -2, so the entry with 0 sorts first.
            return count - ((CachedAddress) o).count;
        }
    }

    public static class AddressCache {
        /**
         * A new address is inserted at the front; if the list then has more than one entry, only
         * the last is removed. Entries loaded from preferences are not trimmed here.
         */
        private static final int MAX_SIZE = 1;

        private volatile static AddressCache instance = new AddressCache();

        private List<CachedAddress> addresses;
        /**
         * Position of the next address to hand out. It wraps back to 0 at the end of the list.
         */
        private int index;
        private Gson gson;
        private boolean supported;

        /**
         * Restores the list from the saved JSON; a null parse result leaves it empty. The sort
         * puts the lowest count first, which is the most recently cached address.
         */
        private AddressCache() {
            addresses = new ArrayList<>();
            index = 0;
            gson = new Gson();
            supported = SharedPrefsUtils.isEverTouched(App.getInstance());
            String json = SharedPrefsUtils.getRetryMacList(App.getInstance());
            List<CachedAddress> cachedAddresses = gson.fromJson(json,
                    new TypeToken<List<CachedAddress>>() {
            }.getType());
            if (cachedAddresses != null) {
                addresses.addAll(cachedAddresses);
            }
            Collections.sort(addresses);
        }

        /**
         * Linear search by exact string match. address must be non-null, which cacheAddress
         * ensures by rejecting empty input first.
         */
        private CachedAddress findRecord(String address) {
            for (CachedAddress record : addresses) {
                if (address.equals(record.address)) {
                    return record;
                }
            }
            return null;
        }

        public static AddressCache getInstance() {
            return instance;
        }

        /**
         * CachedAddress does not override equals, so indexOf finds each record by identity. For
         * example, list [B, A] gives B count 0 and A count 1.
         */
        private void refreshCounts() {
            for (CachedAddress record : addresses) {
                record.count = addresses.indexOf(record);
            }
        }

        /**
         * Returns addresses in order and wraps: with three entries and index 2 it returns the
         * third and sets index to 3 % 3 = 0. The list must not be empty, which the loop checks
         * with hasCachedAddresses before calling.
         */
        public synchronized String getNextRetryAddress() {
            CachedAddress res = addresses.get(index++);
            if (index >= addresses.size()) {
                index = index % addresses.size();
            }
            ConnLog.info(LOG_TAG, "getNextRetryAddress:" + AddressMasker.maskMacAddress(res.address));
            return res.address;
        }

        /**
         * Moves a known address to the front or inserts a new one there, then trims, renumbers and
         * saves the whole list, so the most recently cached address is retried first. For example,
         * cache [A] plus new B gives [B, A], trimmed to [B].
         */
        public synchronized void cacheAddress(String address) {
            ConnLog.info(LOG_TAG, "cache:" + AddressMasker.maskMacAddress(address));
            if (TextUtils.isEmpty(address)) {
                return;
            }

            CachedAddress record = findRecord(address);
            if (record != null) {
                addresses.remove(record);
                addresses.add(0, record);
            } else {
                CachedAddress newRecord = new CachedAddress();
                newRecord.address = address;
                addresses.add(0, newRecord);
                if (addresses.size() > MAX_SIZE) {
                    addresses.remove(addresses.size() - 1);
                }
            }
            refreshCounts();
            SharedPrefsUtils.saveRetryMacList(App.getInstance(), gson.toJson(addresses));
        }

        public boolean isSupported() {
            return supported;
        }

        public synchronized boolean hasCachedAddresses() {
            return addresses.size() > 0;
        }

        /**
         * Sets the flag in memory and saves it through SharedPrefsUtils.
         */
        public void markSupported() {
            supported = true;
            SharedPrefsUtils.saveEverTouchedFlag(App.getInstance());
        }
    }
}

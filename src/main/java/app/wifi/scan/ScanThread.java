/*
 * Background thread that asks WifiManager for a scan and then sleeps scanIntervalMs, repeating
 * until its running flag is cleared; an interval of 5000 gives about one request every five
 * seconds.
 */
package app.wifi.scan;

import android.net.wifi.WifiManager;
import android.util.Log;

public class ScanThread extends Thread {

    private static final String TAG = "ScanThread";
    private WifiManager wifiManager;
    private int        scanIntervalMs;
    private boolean running = false;

    ScanThread(WifiManager wifiManager, int scanIntervalMs) {
        super("EasyConnect-WifiScanner");
        this.wifiManager = wifiManager;
        this.scanIntervalMs = scanIntervalMs;
    }

    void startScanning() {
        running = true;
        super.start();
    }

    /**
     * Clearing the flag alone ends the loop after the current sleep; an interrupt cuts the sleep
     * short, and the caught exception is logged before the loop re-checks the flag.
     */
    void stopScanning() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            // start the WiFi-scan and sleep until the next scan
            try {
                if (!wifiManager.startScan()) {
                    Log.w(TAG, "run: startScan() return false.");
                }
                sleep(scanIntervalMs);
            } catch (Exception err) {
                Log.e(TAG, "run: Caught exception.", err);
            }
        }
    }

    /**
     * Starting through here leaves running false, so run returns at once without scanning;
     * startScanning sets the flag before it starts the thread.
     */
    @Override
    @Deprecated
    public synchronized void start() {
        super.start();
    }
}

/*
 * Int constants 0 to 2 for the scan mode; ScanOptions keeps 0, SCAN_MODE_LOW_POWER, unless a mode
 * is set.
 */
package app.device.model;

public @interface ScanMode {

    int SCAN_MODE_LOW_POWER = 0;

    int SCAN_MODE_BALANCED = 1;

    int SCAN_MODE_LOW_LATENCY = 2;

}

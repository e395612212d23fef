/*
 * Callback pair for scan results: onFound delivers a service id together with its ScanInfo, and
 * onLost delivers only the service id.
 */
package app.device.model;

public interface ScanListener {

    void onFound(String serviceId, ScanInfo info);

    void onLost(String serviceId);

}

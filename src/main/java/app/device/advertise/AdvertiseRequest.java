/*
 * Bundles what an advertising call needs: a device name, a service id and AdvertiseOptions, on top
 * of a ScanConfig built with fixed arguments. The short constructor hands off to the long one with
 * DEFAULT_FLAG, and the getters return the stored values unchanged.
 */
package app.device.advertise;

import app.device.model.AdvertiseOptions;

import com.vivo.aiengine.find.device.sdk.config.ScanConfig;

public class AdvertiseRequest extends ScanConfig {

    public static final int DEFAULT_FLAG = 1;

    private String deviceName;

    private String serviceId;

    private AdvertiseOptions options;

    private int flags;

    public AdvertiseRequest(String deviceName, String serviceId, AdvertiseOptions options,
            String connectingId) {
        // Callers that omit flags get DEFAULT_FLAG, which is 1.
        this(deviceName, serviceId, options, connectingId, DEFAULT_FLAG);
    }

    public AdvertiseRequest(String deviceName, String serviceId, AdvertiseOptions options,
            String connectingId, int flags) {
        // Every argument to super is fixed except connectingId, which is passed up and then also
        // assigned to the inherited name field.
        super(true, true, connectingId, true, -80, 1L);
        this.deviceName = deviceName;
        this.serviceId = serviceId;
        this.options = options;
        this.name = connectingId;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public AdvertiseOptions getOptions() {
        return options;
    }

    public String getServiceId() {
        return serviceId;
    }
}

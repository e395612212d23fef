package com.vivo.pcsuite.pcconnect.ble;

public class DeviceInfo {
    public String brand;
    public String fileName;
    public String name;
    public int weight;

    /**
     * Values are inserted as they are; a null String field appears as "null" inside quotes.
     */
    public String toJson() {
        return "{\"n\":\"" + this.name + "\",\"f\":\"" + this.fileName + "\",\"w\":" + this.weight + ",\"b\":\"" + this.brand + "\"}";
    }
}

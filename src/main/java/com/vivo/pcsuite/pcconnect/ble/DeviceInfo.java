package com.vivo.pcsuite.pcconnect.ble;

public class DeviceInfo {
    public String brand;
    public String fileName;
    public String name;
    public int weight;

    /**
     * Quotes and backslashes in values are escaped; a null String field appears as "null" inside quotes.
     */
    public String toJson() {
        return "{\"n\":\"" + esc(this.name) + "\",\"f\":\"" + esc(this.fileName) + "\",\"w\":" + this.weight + ",\"b\":\"" + esc(this.brand) + "\"}";
    }

    private static String esc(String s) {
        return s == null ? "null" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

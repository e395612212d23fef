/*
 * Packages one payload with its peer name, options and callbacks. Exactly one of text, bytes or
 * chars is filled by the chosen constructor, and dataType records which one, so a consumer should
 * switch on dataType to pick the payload field; the other two stay null. The String constructors
 * may also set flags, resultCallback, or the name and ConnectOptions pair, while the byte and char
 * forms always take a name and options.
 */
package com.vivo.obvezo.bluetooth;

import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.obvezo.connect.ConnectOptions;

public class TransferData2 {
    public String text;
    public byte[] bytes;
    public char[] chars;
    public String name;
    public ConnectOptions connectOptions;
    /**
     * Stays 0 unless the (String, int) constructor supplies a value.
     */
    public int flags = 0;
    public DiscoveryEngine.ResultCallback resultCallback;

    public enum DataType {
        STRING, CHAR, BYTE
    }

    public DataType dataType;

    public TransferData2(String text) {
        this.text = text;
        this.dataType = DataType.STRING;
    }

    public TransferData2(String text, int flags) {
        this.text = text;
        this.flags = flags;
        this.dataType = DataType.STRING;
    }

    public TransferData2(String text, DiscoveryEngine.ResultCallback resultCallback) {
        this.text = text;
        this.resultCallback = resultCallback;
        this.dataType = DataType.STRING;
    }

    public TransferData2(String text, String name, ConnectOptions connectOptions) {
        this.text = text;
        this.name = name;
        this.connectOptions = connectOptions;
        this.dataType = DataType.STRING;
    }

    public TransferData2(byte[] bytes, String name, ConnectOptions connectOptions) {
        this.bytes = bytes;
        this.name = name;
        this.connectOptions = connectOptions;
        this.dataType = DataType.BYTE;
    }

    public TransferData2(char[] chars, String name, ConnectOptions connectOptions) {
        this.chars = chars;
        this.name = name;
        this.connectOptions = connectOptions;
        this.dataType = DataType.CHAR;
    }
}

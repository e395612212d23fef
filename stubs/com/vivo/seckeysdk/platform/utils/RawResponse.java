/* Stand-in for the vendor SecurityKey SDK (not served): a reply of the key service. */
package com.vivo.seckeysdk.platform.utils;

public class RawResponse {
    public int status;
    public byte[] data;

    public RawResponse(int status, byte[] data) {
        this.status = status;
        this.data = data;
    }
}

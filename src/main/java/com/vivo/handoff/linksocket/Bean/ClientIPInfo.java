/*
 * Plain Gson-mapped record of a device id, its TCP server port, an id hash and a random int, sent
 * as UDP broadcast JSON and as TCP handshake payload.
 */
package com.vivo.handoff.linksocket.Bean;

import com.google.gson.annotations.SerializedName;

public class ClientIPInfo {
    @SerializedName("deviceid")
    public String deviceid; //设备名字
    @SerializedName("ipPort")
    public int ipPort;  //端口号
    @SerializedName("idhash")
    public String idhash; //id　hash
    @SerializedName("random")
    public int random; //随机数

    public ClientIPInfo(String deviceid, int ipPort, String idhash, int random) {
        this.deviceid = deviceid;
        this.ipPort = ipPort;
        this.idhash = idhash;
        this.random = random;
    }

}

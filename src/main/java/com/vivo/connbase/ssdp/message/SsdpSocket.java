package com.vivo.connbase.ssdp.message;

import static com.vivo.connbase.ssdp.message.SsdpConstants.MULTICAST_ADDRESS;
import static com.vivo.connbase.ssdp.message.SsdpConstants.MULTICAST_PORT;

import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * SSDP Socket: 对 MulticastSocket 的 SSDP 协议层面封装。
 * <p>
 * 提供 UDP 多播通信能力，包括：
 * <ul>
 *   <li>加入/离开组播组（基于 {@link SsdpConstants} 中的组播地址和端口）</li>
 *   <li>发送 SSDP 消息包</li>
 *   <li>接收 SSDP 消息包</li>
 *   <li>关闭 Socket 并释放资源</li>
 * </ul>
 *
 * @see SsdpConstants SSDP 常量定义（组播地址、端口等）
 */
public class SsdpSocket {
    /** Settings.Global key naming the host SSDP messages for the group go to instead of the group. */
    public static final String GROUP_HOST_SETTING = "ssdp_group_host";
    /** 底层多播 Socket 实例 */
    private MulticastSocket socket;
    /** 组播组的 IP 地址（{@link SsdpConstants#MULTICAST_ADDRESS}） */
    private InetAddress group;

    /**
     * 构造 SSDP Socket，初始化 MulticastSocket 并加入组播组
     *
     * @throws IOException 无法创建 Socket 或加入组播组
     */
    public SsdpSocket() throws IOException {
        // Binding to MULTICAST_PORT lets this socket receive what peers send to that port.
        // joinGroup is what admits datagrams addressed to the group.
        socket = new MulticastSocket(MULTICAST_PORT);
        try {
            // A host without a multicast network points the group at itself (127.0.0.1) through this
            // setting; only a multicast group is joined.
            String groupHost = Settings.Global.getString(App.getInstance().getContentResolver(), GROUP_HOST_SETTING);
            group = InetAddress.getByName(TextUtils.isEmpty(groupHost) ? MULTICAST_ADDRESS : groupHost);
            if (group.isMulticastAddress()) {
                socket.joinGroup(group);
            }
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * 停止搜索：离开组播组并关闭 Socket
     */
    public void stopSearch() {
        // close runs even when leaveGroup fails, so the port is released either way.
        if (null != socket) {
            try {
                socket.leaveGroup(group);
            } catch (IOException e) {
                ConnLog.error("SSDPSocket", "stopWlanSearch err:" + e.getMessage());
            }
            socket.close();
        }
    }

    /**
     * 发送 SSDP 消息到组播组或指定地址
     * <p>
     * 当 address 为空或 null 时发送到组播组地址，否则发送到指定地址，端口均为
     * {@link SsdpConstants#MULTICAST_PORT}。
     *
     * @param msg SSDP 消息内容
     * @param address 目标地址（可选，为空表示组播）
     * @throws IOException 发送过程中发生网络异常
     */
    public void send(String msg, @Nullable String address) throws IOException {
        DatagramPacket packet;
        byte[] data = msg.getBytes();
        // A null or empty address sends to the group. Unicast sends also go to MULTICAST_PORT, so
        // the peer must be listening on that port.
        if (TextUtils.isEmpty(address)) {
            packet = new DatagramPacket(data, data.length, group, MULTICAST_PORT);
        } else {
            // A literal IP is parsed without a lookup; a host name may trigger a DNS query that
            // blocks.
            InetAddress inetAddress = InetAddress.getByName(address);
            packet = new DatagramPacket(data, data.length, inetAddress, MULTICAST_PORT);
        }
        socket.send(packet);
    }

    /**
     * 阻塞等待接收 SSDP 消息包
     * <p>
     * 使用 4KB 缓冲区接收。
     *
     * @return 包含 SSDP 消息的 DatagramPacket
     * @throws IOException 接收过程中发生网络异常
     */
    public DatagramPacket receive() throws IOException {
        // A datagram longer than 4096 bytes is cut to the buffer size. Callers should read only
        // getLength() bytes. A fresh buffer per call means returned packets never share data.
        byte[] buffer = new byte[4 * 1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        // This blocks until a datagram arrives or the socket is closed, in which case it throws.
        socket.receive(packet);
        return packet;
    }
}

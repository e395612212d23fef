/*
 * Logs an account in, starts the host, then sends two LAN connection offers that point at a
 * loopback server socket. connectDevice must not connect for an offer whose hash differs from the
 * SHA-256 of this account's openid, and must connect back for one that matches.
 */
package com.vivo.handoff.linksocket;

import static org.junit.Assert.assertThrows;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.handoff.FakeConnectEngine;
import com.vivo.handoff.HandoffTestHost;
import com.vivo.handoff.linksocket.Bean.ClientIPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/** A LAN peer's connection offer: only a device of the same account is connected to. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.linksocket.DeviceManagerTest")
public class DeviceManagerTest {

    /**
     * Serializes a ClientIPInfo with the given device id, port and hash as JSON bytes, the form
     * connectDevice receives; the trailing 7 is passed unchanged.
     */
    private static byte[] offer(String deviceId, int port, String idHash) {
        return GsonUtil.gson.toJson(new ClientIPInfo(deviceId, port, idHash, 7)).getBytes();
    }

    @Test
    public void onlyAnOfferOfTheSameAccountIsConnected() throws Exception {
        BBKAccountManager account = BBKAccountManager.getInstance(RuntimeEnvironment.getApplication());
        account.accountLogin("alice", "secret", null, null);
        HandoffTestHost.start(new FakeConnectEngine());
        String sameAccount = Util.getSHA256(account.getOpenid());

        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(1000);
            // The hash that every install used to send, whatever its account.
            ConnectManagerUtil.connectDevice(offer("dev_aaaa", peer.getLocalPort(), Util.getSHA256("idhash001")),
                    "127.0.0.1");
            // Refusal shows as no connection arriving within the 1 s timeout, so accept throws
            // SocketTimeoutException.
            assertThrows(SocketTimeoutException.class, peer::accept);

            // The timeout rises to 5 s for the matching offer; accept returning proves
            // connectDevice opened a connection to the peer's port.
            peer.setSoTimeout(5000);
            ConnectManagerUtil.connectDevice(offer("dev_bbbb", peer.getLocalPort(), sameAccount), "127.0.0.1");
            peer.accept().close();
        }
    }
}

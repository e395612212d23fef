/*
 * Exercises a node-and-session API end to end. Each node is made per account, sends CSR parameters
 * and must accept an imported certificate before it can open sessions. Two sessions, one per side
 * and keyed by the peer's node id, swap agreement info in both directions before they encrypt. The
 * tests then check round trips in both directions, that damaged or short frames and closed
 * sessions are refused with specific error codes, and that a node without a certificate or an
 * agreement with a swapped key is refused.
 */
package com.vivo.seckeysdk.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vivo.seckeysdk.node.command.NativeCommander;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureNodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a certified node for the account. The CSR JSON must carry the account name back under
     * accountInfo.name, and a certificate reply with code 0 must be accepted. Later tests depend
     * on the node being past that step.
     */
    private SecureNode certifiedNode(String account) throws Exception {
        SecureNode node = SecureNode.getInstance(context, account);
        String csr = node.getCsrParams("{\"name\":\"" + account + "\"}");
        assertEquals(account, new JSONObject(csr).getJSONObject("accountInfo").getString("name"));
        assertTrue(node.importCert("{\"code\":0}"));
        return node;
    }

    @Test
    public void twoNodesAgreeAKeyAndRoundTripAMessage() throws Exception {
        SecureNode alice = certifiedNode("alice");
        SecureNode bob = certifiedNode("bob");
        assertTrue(alice.isReady());
        assertNotEquals(alice.getNodeId(), bob.getNodeId());

        // Each side opens its own session by the other node's id. Agreement is then run in both
        // directions, since one exchange leaves the first sender's session without the peer's
        // info.
        SecureSession toBob = alice.getSession(bob.getNodeId());
        SecureSession toAlice = bob.getSession(alice.getNodeId());
        assertFalse(toBob.isReady());
        assertTrue(toAlice.doKeyAgreement(toBob.queryAgreement()));
        assertTrue(toBob.doKeyAgreement(toAlice.queryAgreement()));
        // Both sides must derive the same session id from the two exchanges.
        assertEquals(toBob.getSessionId(), toAlice.getSessionId());

        String sealed = toBob.encryptToBase64("hello bob");
        // The decoded frame must differ from the plaintext, so the message is not carried in
        // clear.
        assertNotEquals("hello bob", new String(NativeCommander.base64Decode(sealed)));
        assertEquals("hello bob", toAlice.decryptFromBase64(sealed));
        assertEquals("hi alice", toBob.decryptFromBase64(toAlice.encryptToBase64("hi alice")));

        // A flipped byte fails the CRC of the frame.
        byte[] frame = NativeCommander.base64Decode(sealed);
        // Flips the lowest bit of the last byte, leaving the frame's length unchanged.
        frame[frame.length - 1] ^= 1;
        try {
            toAlice.decrypt(frame);
            fail();
        } catch (SecurityKeyException e) {
            assertEquals(181, e.getErrorCode());
        }

        // A frame cut short is refused as a bad frame.
        try {
            // Drops the final byte of the already-damaged frame; the expected code is the same 181
            // as for the flipped byte.
            toAlice.decrypt(java.util.Arrays.copyOf(frame, frame.length - 1));
            fail();
        } catch (SecurityKeyException e) {
            assertEquals(181, e.getErrorCode());
        }

        // After closing, the session no longer encrypts.
        toBob.closeSession();
        assertFalse(toBob.isReady());
        try {
            toBob.encrypt("x".getBytes());
            fail();
        } catch (SecurityKeyException e) {
            // Once closed, encrypting fails with -353 rather than producing a frame.
            assertEquals(-353, e.getErrorCode());
        }
    }

    @Test
    public void accountsNamedBeyondAsciiRoundTripAMessage() throws Exception {
        // Names outside ASCII go through the CSR JSON, which the helper builds by string
        // concatenation and reads back, before the message round trip.
        SecureNode zoe = certifiedNode("zoë");
        SecureNode li = certifiedNode("李雷");
        SecureSession toLi = zoe.getSession(li.getNodeId());
        SecureSession toZoe = li.getSession(zoe.getNodeId());
        assertTrue(toZoe.doKeyAgreement(toLi.queryAgreement()));
        assertTrue(toLi.doKeyAgreement(toZoe.queryAgreement()));
        assertEquals("hello", toZoe.decryptFromBase64(toLi.encryptToBase64("hello")));
    }

    @Test
    public void nodeWithoutCertificateRefusesSessions() throws Exception {
        SecureNode carol = SecureNode.getInstance(context, "carol");
        carol.getCsrParams("{\"name\":\"carol\"}");
        // A certificate reply with a nonzero code is refused and leaves the node in STATE_PENDING.
        assertFalse(carol.importCert("{\"code\":7}"));
        assertEquals(SecureNode.STATE_PENDING, carol.getState());
        try {
            // Without a certificate any getSession call throws; only the exception type is
            // checked.
            carol.getSession("peer");
            fail();
        } catch (SecurityKeyException expected) {
        }
        try {
            // CSR parameters that are not JSON fail with code 103.
            carol.getCsrParams("not json");
            fail();
        } catch (SecurityKeyException e) {
            assertEquals(103, e.getErrorCode());
        }
    }

    @Test
    public void agreementFromAForgedSignatureFails() throws Exception {
        SecureNode dave = certifiedNode("dave");
        SecureNode erin = certifiedNode("erin");
        // Takes the info dave's session to erin would send, then swaps in the ephemeral key from a
        // session erin opened to another id. The rest of the info no longer matches that key.
        JSONObject info = new JSONObject(dave.getSession(erin.getNodeId()).queryAgreement());
        info.put("ephemeralKey", new JSONObject(erin.getSession("other").queryAgreement()).getString("ephemeralKey"));
        SecureSession session = erin.getSession(dave.getNodeId());
        try {
            session.doKeyAgreement(info.toString());
            fail();
        } catch (SecurityKeyException e) {
            // The mismatch is reported as -354.
            assertEquals(-354, e.getErrorCode());
        }
        // A failed agreement must leave the session not ready.
        assertFalse(session.isReady());
    }
}

/*
 * Checks AESUtils round trips with a fixed 16-byte key. Sealing the same 36-byte message twice
 * must give different bytes, so encryption is not deterministic for a given key and input, yet
 * each result must decrypt back to the original.
 */
package com.vivo.obvezo.crypto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Messages sealed with a shared key for a peer, and read back with it. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {
    /**
     * Sixteen ASCII characters, so 16 bytes in UTF-8.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sameMessageSealedTwiceDiffersAndReadsBack() throws Exception {
        byte[] message = "state:on;state:on;state:on;state:on;".getBytes(StandardCharsets.UTF_8);

        byte[] first = AESUtils.encrypt(message, KEY);
        byte[] second = AESUtils.encrypt(message, KEY);

        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(message, AESUtils.decrypt(first, KEY));
        assertArrayEquals(message, AESUtils.decrypt(second, KEY));
    }
}

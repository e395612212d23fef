/*
 * Reads a whole stream as UTF-8 text, unzipping it when it starts with the GZIP header, and
 * returns null if any step throws.
 */
package com.vivo.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class InputStreamUtils {
    public static String readTextMaybeGzip(InputStream in) {
        String result = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(in);
            // Marking before the two-byte peek and resetting after it leaves the header in the
            // stream for GZIPInputStream or the reader.
            bin.mark(2);
            byte[] header = new byte[2];
            int read = bin.read(header);
            bin.reset();
            int headerInt = toUnsignedShort(header);
            InputStream inStream = bin;
            // 8075 == 0x1F8B, the GZIP magic header
            if (read != -1 && headerInt == 8075) {
                inStream = new GZIPInputStream(bin);
            }
            InputStreamReader reader = new InputStreamReader(inStream, "utf-8");
            char[] buffer = new char[100];
            StringBuffer sb = new StringBuffer();
            while (true) {
                int num = reader.read(buffer);
                // read returns -1 at end of stream, which ends the loop; all wrappers are then
                // closed, and this also closes the caller's stream.
                if (num <= 0) {
                    result = sb.toString();
                    bin.close();
                    reader.close();
                    inStream.close();
                    return result;
                }
                sb.append(buffer, 0, num);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }

    /**
     * Combines the two bytes big-endian, so 0x1F and 0x8B give 0x1F8B; the low byte is masked so
     * its sign is not extended.
     */
    private static int toUnsignedShort(byte[] bytes) {
        return (bytes[0] << 8) | (bytes[1] & 255);
    }
}

/*
 * Encodes and decodes type-length-value frames: a 4-byte little-endian type, a 4-byte
 * little-endian length, then that many value bytes. codeTagBytes builds a frame for writing to a
 * socket. getTLVSection reads one from a stream through readInputStream and bytesToInt, and
 * getTVLSection parses one from a byte array. The rest are byte and hex helpers.
 */
package com.vivo.handoff.linksocket.tcpudp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class TLVUtils {
    private static final String TAG = "TLVUtils";

    /**
     * getTLVSection rejects a larger declared length before allocating its value buffer.
     */
    public static final int TLVMAXLENGTH = 100000;

    public static final int TAG_LOGIN_REQUEST =1; //登录关联
    public static final int TAG_LOGIN_RESPONSE =2; /** 关联 回执*/
    public static final int TAG_SEND_APP_MSG =3;  /** 发送App消息*/
    public static final int TAG_SEND_DOCKER_MSG =4; /** 发送硬件方案消息*/
    /** 取消 App消息*/
    public static final int  TAG_CANCEL_APP_MSG=5;
    /**  取消 硬件方案消息 */
    public static final int  TAG_CANCEL_DOCKER_MSG=6;
    /** 发送 App消息*/
    public static final int TAG_SEND_APP_LIST=7;



    /**
     * Every method here that fills a section sets length to valueBytes.length.
     */
    public static class TLVSection {
        public int type;
        public int length;
        public byte[] valueBytes ;
    }
    //将int型变量转换成4个字节的byte数组
    public static byte[] intToBytes( int n) {
        byte[] b = new byte[ 4];
        // Little-endian: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }
    public static byte[] readInputStream(InputStream inputStream, int length)throws IOException {
        byte[] messageByte = new byte[length];

        int rangeLen = 0;

        // read may return fewer bytes than requested, so this loops until length bytes are filled;
        // a negative result means end of stream and throws; a length of 0 returns an empty array
        // at once.
        while (rangeLen < length) {
            int len = inputStream.read(messageByte, rangeLen, length - rangeLen);
            if (len < 0)
                throw new NumberFormatException("readInputStream exception: len:" + len);
            rangeLen += len;
        }
        return messageByte;
    }

    /**  二进制转４个字节的整型 */
    public static int bytesToInt(byte[] src) {
        int value = 0;
        // 由低位到高位
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            // Inverse of intToBytes: {0x04,0x03,0x02,0x01} rebuilds 0x01020304; masking stops sign
            // extension, and the top byte lands in the sign bit, so a last byte of 0x80 or more
            // gives a negative int.
            value += (src[i] & 0xFF) << shift; // 往高位游
        }
        return value;
    }


    public static TLVSection getTLVSection(InputStream inputStream) throws IOException {
        TLVSection section = new TLVSection();
        // The type and length are read first, so the value can be read in full by its exact size.
        section.type = bytesToInt(readInputStream(inputStream,4));
        section.length = bytesToInt(readInputStream(inputStream,4));

        // A negative length passes this check and makes the array allocation in readInputStream
        // throw instead.
        if(section.length>TLVMAXLENGTH){
            throw new NumberFormatException("section.length too long exception: len:" + section.length);
        }
        section.valueBytes = readInputStream(inputStream,section.length);
        return section;
    }

    //mac为16进制
    public static byte[] getMacAddrByteArray(String btAddr) throws NumberFormatException {

        String[] btAddrParts = btAddr.split(":");
        // Needs exactly six colon-separated groups; "0A:1B:2C:3D:4E:5F" becomes
        // {0x0A,0x1B,0x2C,0x3D,0x4E,0x5F}, and a non-hex group throws from parseInt.
        if ((btAddrParts == null) || (btAddrParts.length != 6)) {
            throw new NumberFormatException("get BT addr error" + btAddr);
        }

        byte[] byteArray = new byte[6];
        for (int i = 0; i < 6; i++) {
            byteArray[i] = Integer.valueOf(Integer.parseInt(btAddrParts[i], 16))
                    .byteValue();
        }
        return byteArray;
    }

    public static byte[] getStringByteArray(String strValue, int lenSize) {
        // Encodes with the platform default charset.
        return strValue.getBytes();
    }


    public byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        // Null arrays in rest are skipped: first {1,2} with rest {3}, null, {4,5} gives
        // {1,2,3,4,5}.
        for (byte[] array : rest) {
            if (array != null) {
                totalLength += array.length;
            }
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            if (array != null) {
                System.arraycopy(array, 0, result, offset, array.length);
                offset += array.length;
            }
        }

        return result;
    }

    // 去除连续出现的0x00字节，单个0x00保留
    private byte[] trim(byte[] bs) {
        byte[] results = new byte[bs.length];
        byte count = 0;
        byte index = 0;
        while (index < bs.length) {
            if (bs[index] != 0x00) {
                results[count++] = bs[index++];
            } else {
                byte zeroCount = 0;
                while (index < bs.length && bs[index] == 0x00) {
                    index++;
                    zeroCount++;
                }

                // A lone zero is kept and a run of two or more is dropped whole: {1,0,2,0,0,3}
                // becomes {1,0,2,3}.
                if (zeroCount < 2) {
                    results[count++] = bs[index - 1];

                }
            }

        }
        byte[] nBs = new byte[count];
        for (byte i = 0; i < count; i++) {
            nBs[i] = results[i];
        }

        return nBs;
    }

    private String bytesToHexString(byte[] bs) {
        StringBuilder result = new StringBuilder("0x");
        if (bs == null || bs.length <= 0)// 如果传入的字节数组为空，则返回null
            return null;

        char[] buf = new char[2];// 字节用16进制表示的话，使用两个字符，所以准备一个2位的char数组

        for (int i = 0; i < bs.length; i++) {
            // The high nibble is taken after the shift and the mask, so {0x1F, (byte)0xA0} gives
            // "0x1fa0" in lowercase.
            buf[0] = Character.forDigit((bs[i] >>> 4) & 0xF, 16);// 将字节高4位的整数值转换成16进制的char
            buf[1] = Character.forDigit(bs[i] & 0xF, 16);// 将字节低4位的整数值转换成16进制的char

            result.append(buf);// 拼接字符
        }

        return result.toString();
    }

    /** 打包消息 */
    public static byte[] codeTagBytes(int type,byte[] valueBytes){
        //type 4 length 4
        byte[] nBs = new byte[valueBytes.length+8];
        // Header uses the same little-endian order as intToBytes: type 100 with 3 value bytes
        // gives {0x64,0,0,0,3,0,0,0}.
        nBs[0] = (byte) (type & 0xff);
        nBs[1] = (byte) (type >> 8 & 0xff);
        nBs[2] = (byte) (type >> 16 & 0xff);
        nBs[3] = (byte) (type >> 24 & 0xff);

        int vLength = valueBytes.length;
        nBs[4] = (byte) (vLength & 0xff);
        nBs[5] = (byte) (vLength >> 8 & 0xff);
        nBs[6] = (byte) (vLength >> 16 & 0xff);
        nBs[7] = (byte) (vLength >> 24 & 0xff);

        // An empty value yields an 8-byte header-only frame; a null value throws when its length
        // is read.
        System.arraycopy(valueBytes, 0, nBs, 8, vLength);
        return nBs;
    }

    /** 解析消息*/
    public static TLVSection getTVLSection(byte[] tagBytes) throws NumberFormatException {

        TLVSection tlvSection = new TLVSection();
        int t = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            t += (tagBytes[i] & 0xFF) << shift;
        }
        tlvSection.type = t;

// 由低位到高位
        int l = 0;
        for (int i = 4; i < 8; i++) {
            int shift = (i - 4) * 8;
            l += (tagBytes[i] & 0xFF) << shift;
        }
        tlvSection.length = l;
        // A zero or negative length, or one longer than the bytes after the header, throws; bytes
        // past the value are ignored, and input shorter than 8 bytes fails on indexing before this
        // check.
        if (tlvSection.length > tagBytes.length - 8 || tlvSection.length <= 0) {
            throw new NumberFormatException("TagBytes length exception: L:" + tlvSection.length + " tagByteL:" + tagBytes.length);
        }

        byte[] valueBs = new byte[tlvSection.length];
        System.arraycopy(tagBytes, 8, valueBs, 0, tlvSection.length);
        tlvSection.valueBytes = valueBs;
        return tlvSection;
    }

    /** 打包消息 */
    public static TLVSection buildTLVSection(int type,byte[] valueBytes){
        //type 4 length 4
        TLVSection tlvSection = new TLVSection();
        // Only wraps the arguments; nothing is encoded, and the value array is held by reference.
        tlvSection.type = type; //4
        tlvSection.length = valueBytes.length;//4
        tlvSection.valueBytes = valueBytes;//length
        return tlvSection;
    }

    private static String ByteArrayToHexString(byte[] inBytArr) {
        String strOut = "";
        String strHex = "00";
        String strDigit = "0123456789ABCDEF";
        String strTmp = "";
        String strSep = "";

        for (int iLen = 0; iLen < inBytArr.length; iLen++) {
            // Maps a signed byte to 0..255: -1 becomes 255, giving high 15 and low 15, so "FF";
            // output is two uppercase characters per byte.
            int iInByte = (inBytArr[iLen] >= 0) ? inBytArr[iLen]
                    : (256 + inBytArr[iLen]);
            int iHigh = (iInByte) / 16;
            int iLow = (iInByte) % 16;
            strTmp = "";
            strTmp += strDigit.substring(iHigh, iHigh + 1).toString()
                    .toUpperCase();
            strTmp += strDigit.substring(iLow, iLow + 1).toString()
                    .toUpperCase();
            strOut += strTmp + strSep;
        }
        return strOut;
    }

}

/*
 * Compresses byte arrays to gzip and decompresses gzip data carried in a String back to bytes;
 * each method returns null for null or empty input.
 */
package com.vivo.vcodecommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {

    private static final int BUFFER_SIZE = 256;

    private GzipUtils() {
    }

    public static byte[] decompressToBytes(String compToStr) throws IOException {
        if (compToStr == null || compToStr.length() == 0) {
            return null;//假如参数为空，返回null
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();//创建字节输出流
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so gzip bytes turned into a
        // String the same way come back unchanged.
        ByteArrayInputStream in = new ByteArrayInputStream(compToStr.getBytes("ISO-8859-1"));//创建字节输入流
        GZIPInputStream ungzip = new GZIPInputStream(in);//创建gzip解压输入流
        byte[] buffer = new byte[BUFFER_SIZE];//创建缓冲区
        int n;
        try {
            // Reads 256 bytes at a time until read returns -1 at the end of the gzip stream.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);//通过循环不断读取输入流并写入到输出流
            }
        } finally {
            ungzip.close();
        }
        return out.toByteArray();//返回字节数组
    }

    public static byte[] compress(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return null;//假如参数为空，返回null
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();//内存输出流
        GZIPOutputStream gzip = new GZIPOutputStream(out);//在内存输出流中构建gzip压缩输出流
        gzip.write(bytes);//将字节序列压缩
        // Closing writes the gzip trailer into out, which must happen before toByteArray or the
        // returned data would be incomplete.
        gzip.close();//刷新并关闭输出流
        gzip.finish();
        return out.toByteArray();//返回字节数组
    }
}

/*
 * Converts between bytes and Base64 text, and gzip-compresses or expands data, using the platform
 * Base64 and java.util.zip streams. Compression takes a string, encodes it as UTF-8 and returns
 * the gzip bytes; decompression returns raw bytes without decoding them to text.
 */
package com.dataeye.cache;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipBase64Util {
    /**
     * Base64.DEFAULT wraps the output with line breaks, and decodeBase64 with the same flag
     * accepts that form.
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }


    // 将字符串转换成gzip字节数组
    public static byte[] gzipCompress(String data) throws IOException {

        // The character count only sets the buffer's starting capacity; the stream grows as
        // needed.
        int capacity = data.length();
        // 字节输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream(capacity);
        GZIPOutputStream gout = new GZIPOutputStream(bos);
        // 从bos可以读去gzip压缩后的字节数组
        gout.write(data.getBytes("UTF-8"));
        // Closing the gzip stream writes the remaining compressed data and the trailer into bos,
        // so it must happen before toByteArray.
        gout.close();
        byte[] buff = bos.toByteArray();
        bos.close();
        return buff;
    }

    // 解压缩gzip字节数组
    public static byte[] gzipDecompress(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // 用来解压缩的数组缓冲区大小
        int buffer_size = 32;
        // Input that is not valid gzip makes the constructor or a read throw IOException.
        GZIPInputStream gzin = new GZIPInputStream(bais, buffer_size);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 每次读取的缓冲区
        byte[] b = new byte[buffer_size];
        int read;
        // Copies until read returns -1 at the end of the stream, writing only the count actually
        // read each time.
        while ((read = gzin.read(b)) != -1) {
            bos.write(b, 0, read);
        }
        gzin.close();
        bais.close();
        return bos.toByteArray();
    }

}

/*
 * Formats the first length bytes as two-digit uppercase hex. For example, {0x0A, (byte) 0xFF} with
 * length 2 gives "0AFF".
 */
package com.tz.iotseal.nfc.utils;

public class Converter {
    // 前 length 个字节的十六进制大写字符串
    public static String getHexString(byte[] data, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02X", data[i]));
        }
        return builder.toString();
    }
}

/*
 * Holds a six-byte MIFARE Classic key; any other length is rejected, and the given bytes are
 * copied into an array of its own.
 */
package com.tz.iotseal.nfc.mifare;

import android.nfc.tech.MifareClassic;

/**
 * Mifare密钥
 */
public class MifareKey {
    private byte[] key;

    public MifareKey(byte[] key) {
        if (key == null || key.length != 6) {
            throw new IllegalArgumentException("Invaid key");
        }
        this.key = new byte[6];
        System.arraycopy(key, 0, this.key, 0, this.key.length);
    }

    // 默认密钥
    public MifareKey() {
        // Shares the platform's KEY_DEFAULT array instead of copying it.
        this.key = MifareClassic.KEY_DEFAULT;
    }

    public byte[] getKey() {
        // Returns the stored array itself, so a caller that changes it also changes this key.
        return key;
    }

    public void setKey(byte[] key) {
        if (key == null || key.length != 6) {
            throw new IllegalArgumentException("Invaid key");
        }
        this.key = new byte[6];
        System.arraycopy(key, 0, this.key, 0, this.key.length);
    }
}

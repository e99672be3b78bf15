package com.tz.iotseal.nfc.mifare;

/**
 * Mifare块（只作为类型使用）
 */
public class MifareBlock {
}

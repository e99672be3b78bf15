package com.tz.iotseal.nfc.mifare;

/**
 * Mifare卡（只作为类型使用）
 */
public class MifareClassCard {
}

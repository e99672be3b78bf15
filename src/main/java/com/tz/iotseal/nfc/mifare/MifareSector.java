/*
 * Plain data holder for one sector: its index, authorization flag, two keys and four block slots.
 */
package com.tz.iotseal.nfc.mifare;

/**
 * Mifare扇区
 */
public class MifareSector {
    public static final int BLOCKCOUNT = 4;//每个扇区包含4个块
    public boolean authorized;//校验是否通过
    public int sectorIndex;
    /**
     * Holds only nulls until blocks are assigned.
     */
    public MifareBlock[] blocks = new MifareBlock[MifareSector.BLOCKCOUNT];
    public MifareKey keyA;
    public MifareKey keyB;

}

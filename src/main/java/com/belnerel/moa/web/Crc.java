package com.belnerel.moa.web;

import java.util.zip.CRC32;

/**
 * The CRC-32 of PNG and zlib (reflected polynomial 0xEDB88320, initial value and final xor
 * 0xFFFFFFFF). Requests and upload blocks carry it so the server can check what it received.
 */
public class Crc {

    /** CRC-32 of buf[off..off+len) as an unsigned value. */
    public static long calculatePngChecksum(byte[] buf, int off, int len) {
        CRC32 crc = new CRC32();
        crc.update(buf, off, len);
        return crc.getValue();
    }

}

package me.teldedor.utils;

public class CRC32 {

    public int checksum(byte[] data) {
        java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
        crc32.update(data);
        return (int) crc32.getValue();
    }
}

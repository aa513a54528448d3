package app.cgm.ble.task;

/**
 * Lookup table of the reflected CRC-16 (polynomial 0x8408) that CgmBleManager.applyCrc logs for
 * comparison with the library's CRC.
 */
public final class CrcTable {
    public static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    private CrcTable() {
    }
}

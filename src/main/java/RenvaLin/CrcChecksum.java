package RenvaLin;

import java.util.zip.CRC32;

/**
 * Running CRC-32 of the bytes written. The checksum is given as a signed 32-bit value, so that it
 * compares equal to a CRC kept in an int.
 */
class CrcChecksum implements ChecksumOutput {
    private final CRC32 crc = new CRC32();

    @Override
    public void write(byte[] buffer, int offset, int length) {
        if (length > 0)
            crc.update(buffer, offset, length);
    }

    @Override
    public long getChecksum() {
        return (int) crc.getValue();
    }

    public void reset() {
        crc.reset();
    }
}

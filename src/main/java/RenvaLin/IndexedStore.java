package RenvaLin;

import java.io.OutputStream;

/**
 * The target of an extraction: told, entry by entry (by index), whether the entry is wanted, where
 * its data goes, each block of its data and its end with the CRC of the data read.
 */
interface IndexedStore {
    boolean isSelected(int index);

    /** The stream receiving the data of the entry, null when the data goes elsewhere or is skipped. */
    OutputStream openOutputStream(int index, boolean isDirectory);

    void writeData(int index, byte[] buffer, int offset, int numBytes);

    void closeEntry(int index, int sourceCRC);

    String getDescription(int index);

    void putData(String name, byte[] data);

    byte[] getData(String name);
}

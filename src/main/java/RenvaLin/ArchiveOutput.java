package RenvaLin;

import java.io.IOException;

/**
 * Where an archive writer sends the entries it writes: entry data, the end of an entry and the
 * end of the archive. Wrappers such as ZipAesOutputStream encrypt the data of one entry on its
 * way to another ArchiveOutput.
 */
interface ArchiveOutput {
    void write(byte[] buffer, int offset, int length) throws IOException;

    void write(int value) throws IOException;

    /** Ends the data of the current entry (writing what a wrapper adds at its end). */
    void finish() throws IOException;

    void closeEntry() throws IOException;

    void putEntry(String path) throws IOException;

    boolean hasEntry(String path) throws IOException;

    void finishArchive() throws IOException;

    boolean isRandomAccess();

    void setOption(boolean value);
}

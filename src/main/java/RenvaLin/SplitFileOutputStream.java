/*
 * Writes one byte stream across numbered files of at most maxBytes each. When the path contains
 * '?', the run of '?' starting at the first one is replaced by the zero-padded file index, and a
 * new file is opened whenever the current one fills. Without '?', maxBytes is 0 and everything
 * goes to the single path. The constructor opens the first file, the write methods roll over
 * through openNextFile, and getFileCount reports how many numbered files were opened.
 */
package RenvaLin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SplitFileOutputStream extends OutputStream {
    /**
     * Stream to the current file; replaced on each rollover.
     */
    OutputStream out = null;
    private boolean overwrite = false;
    private String pathTemplate = "";
    /**
     * Split size in bytes; 0 or less means no splitting, and a '?' then stays in the file name as
     * written.
     */
    private long maxBytes = 0;
    private long bytesWritten = 0;
    /**
     * Number for the next file, starting at 0; it doubles as the count of numbered files opened.
     */
    private int fileIndex = 0;

    public SplitFileOutputStream(String path, long chunkSize, boolean override) throws CompressionException {
        super();

        this.maxBytes = path.indexOf("?") >= 0 ? chunkSize : 0;
        this.pathTemplate = path;
        this.overwrite = override;

        this.openNextFile(path);
    }

    /**
     * Closes the current file first, and a close failure is reported as code 304. An existing file
     * is replaced only when overwrite is set; otherwise code 8 is thrown after the previous file
     * has already been closed.
     */
    private void openNextFile(String path) throws CompressionException {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            throw new CompressionException(304, "Error closing file \"" + path + "\".");
        }
        bytesWritten = 0;
        if (maxBytes > 0) {
            if (path.indexOf("?") >= 0) {
                // replace the run of '?' with the zero-padded file index
                int startQuestionMarks = path.indexOf("?");
                int countQuestionMarks = 0;
                int j = startQuestionMarks;
                while (j < path.length() && path.charAt(j) == '?') {
                    countQuestionMarks++;
                    j++;
                }

                String fi = "" + fileIndex;
                // Pads only up to the number of '?', never truncates: with 'out??.bin', index 3
                // gives 'out03.bin' and index 123 gives 'out123.bin'.
                while (countQuestionMarks > fi.length())
                    fi = "0" + fi;

                String newPath = path.substring(0, startQuestionMarks) + fi + path.substring(startQuestionMarks + countQuestionMarks);

                path = newPath;
                fileIndex++;
            }
        }

        boolean fileExists = new File(path).exists();
        if (overwrite || !fileExists) {
            try {
                out = new BufferedOutputStream(new FileOutputStream(path));
            } catch (IOException e) {
                throw new CompressionException(3, "Cannot create file \"" + path + "\".");
            }
        } else {
            throw new CompressionException(8, "File \"" + path + "\" exists and Overwrite is set to false.");
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || off > b.length || len < 0 ||
            off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        // Each pass writes at most the room left in the current file. With maxBytes 100, 70 bytes
        // written and len 50, it writes 30, rolls over, then writes 20 into the next file.
        while (len > 0) {
            int len1 = len;
            if (maxBytes > 0) {
                len1 = (int) Math.min(len, maxBytes - bytesWritten);
            }
            out.write(b, off, len1);
            off += len1;
            len -= len1;
            bytesWritten += len1;

            // A file that fills exactly is followed at once by the next one, which stays empty if
            // no more data comes.
            if (maxBytes > 0 && bytesWritten >= maxBytes) {
                openNextFile(pathTemplate);
            }
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    /**
     * Single-byte writes roll over before writing, when the file is already full, and an
     * IOException is reported as code 3.
     */
    @Override
    public void write(int b) throws CompressionException {
        if (maxBytes > 0 && bytesWritten >= maxBytes) {
            openNextFile(pathTemplate);
        }

        try {
            out.write(b);
        } catch (IOException e) {
            throw new CompressionException(3, "Cannot create file \"" + pathTemplate + "\".");
        }
        bytesWritten++;
    }

    /**
     * With splitting off this stays 0 even though one file is open.
     */
    public int getFileCount() {
        return this.fileIndex;
    }
}

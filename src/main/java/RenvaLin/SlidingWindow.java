package RenvaLin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An sliding window that handles pending match copy operations.
 */
public final class SlidingWindow {
    /** Indicates the writing position. */
    private int pos;
    /** Allocated buffer for this byte array output stream. */
    private final byte[] window;
    /** Highest position written so far. */
    private int filled;
    /** Indicates the current position of reading. */
    private int readStart;
    /** Indicates the number of bytes which are allowed to write. */
    private int limit;
    /** Indicates the length of pending bytes. */
    private int pendingLength;
    /** Indicates the distance of pending bytes. */
    private int pendingDistance;

    /**
     * Creates an instance of SlidingWindow.
     *
     * @param size Window size.
     * @param dict Initial dictionary.
     */
    public SlidingWindow(int size, byte[] dict) {
        // Only the last size bytes of dict are kept. For example, size 4 with a 10-byte dict
        // copies bytes 6..9 and sets pos to 4.
        window = new byte[size];
        readStart = 0;
        pos = 0;
        filled = 0;
        limit = 0;
        pendingLength = 0;
        pendingDistance = 0;
        if (dict != null) {
            pos = Math.min(dict.length, size);
            filled = pos;
            // readStart equals pos, so dictionary bytes serve as back-references but are never
            // drained as output.
            readStart = pos;
            System.arraycopy(dict, dict.length - pos, window, 0, pos);
        }
    }

    /**
     * Resets this window, so that can be used to decode new file.
     */
    public void reset() {
        readStart = 0;
        pos = 0;
        filled = 0;
        limit = 0;
        // The last byte of this window is cleared.
        window[window.length - 1] = 0;
    }

    /**
     * Sets the number of bytes which will be written into this window.
     *
     * @param size Number of bytes which will be written into this window.
     */
    public void setLimit(int size) {
        // The limit never passes the array end. With length 8 and pos 6, size 5 gives 8 and size 1
        // gives 7.
        if ((window.length - pos) <= size) {
            limit = window.length;
        } else {
            limit = pos + size;
        }
    }

    /**
     * If the window can still store more bytes before the limit.
     *
     * @return If more space is available for coping, returns true.
     */
    public boolean hasMore() {
        return pos < limit;
    }

    /**
     * If the window contains pending copy.
     *
     * @return If the window contains pending copy data, returns true.
     */
    public boolean hasPendingCopy() {
        return pendingLength > 0;
    }

    /**
     * Returns the value of the <code>pos</code> field of this byte array output
     * stream.
     *
     * @return value of the <code>pos</code> field of this byte array output
     *         stream.
     */
    public int position() {
        return pos;
    }

    /**
     * Gets the byte previously written to the window at the specified distance
     * backward offset.
     *
     * @param distance Backward offset denoting the previous element.
     * @return Byte previously written to the window at the specified distance
     *         backward offset.
     */
    public int byteAtDistance(int distance) {
        // Distance 0 is the last byte written. It wraps when distance >= pos: length 8, pos 2,
        // distance 3 gives index 6.
        int startAt = pos - distance - 1;
        if (distance >= pos) {
            startAt += window.length;
        }
        return (0xff & window[startAt]);
    }

    /**
     * Puts the given byte to the window.
     *
     * @param b Byte that needs to be writen in the window.
     */
    public void putByte(byte b) {
        window[pos++] = b;
        if (filled < pos) {
            filled = pos;
        }
    }

    /**
     * Writes len bytes from the backward offset to this window starting at the
     * specified position of the internal array.
     *
     * @param distance Backward offset denoting the previous element.
     * @param length number of bytes to write.
     */
    public void copyMatch(int distance, int length) throws IOException {
        // Only bytes already written can be referenced. After a wrap, filled stays at
        // window.length.
        if (distance < 0 || distance >= filled) {
            throw new InvalidDistanceException();
        }

        // Bytes past the limit are kept as pending. flushPending resumes them with the same
        // distance after the next setLimit.
        int remaining = Math.min(limit - pos, length);
        // Retain the pending copy length so that copy length can go over
        // the limit.
        pendingLength = (length - remaining);
        pendingDistance = distance;

        int start = pos - distance - 1;
        if (distance >= pos) {
            start += window.length;
        }
        // Copying byte by byte lets overlapping matches repeat fresh output. For example, distance
        // 0 with length 4 repeats the last byte four times.
        do {
            window[pos++] = window[start++];
            if (start == window.length) {
                start = 0;
            }
        } while (--remaining > 0);

        if (filled < pos) {
            filled = pos;
        }
    }

    /**
     * Copies the pending bytes.
     *
     * @throws IOException When the pending distance is invalid.
     */
    public void flushPending() throws IOException {
        if (pendingLength > 0) {
            // copyMatch re-pends whatever still exceeds the new limit.
            copyMatch(pendingDistance, pendingLength);
        }
    }

    /**
     * Reads available bytes from the specified input stream to the internal
     * buffer of this byte array output stream.
     *
     * @param input InputStream to be read.
     * @param length Size of bytes to be read.
     * @throws IOException When this stream has been closed or an I/O error has
     *             occurred.
     */
    public void readFrom(DataInputStream input, int length) throws IOException {
        // Reads stop at the window end, and any remainder is left in the stream. readFully throws
        // EOFException if the stream ends first.
        int minSize = Math.min(window.length - pos, length);
        input.readFully(window, pos, minSize);
        pos += minSize;
        if (filled < pos) {
            filled = pos;
        }
    }

    /**
     * Reads the remaining bytes in this window to the given array.
     *
     * @param dst An array of bytes to store the remaining bytes.
     * @param startIndex Start index.
     * @return Size of bytes which have read.
     */
    public int drainTo(byte[] dst, int startIndex) {
        // Returns the bytes written since the last drain. dst needs byteCount free slots from
        // startIndex.
        int byteCount = pos - readStart;

        if (pos == window.length) {
            // On a full window, writing restarts at 0 and overwrites the oldest bytes. filled
            // keeps back-references valid across the wrap.
            pos = 0;
        }

        System.arraycopy(window, readStart, dst, startIndex, byteCount);
        readStart = pos;
        return byteCount;
    }
}

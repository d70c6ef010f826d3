package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input window of the LZMA encoder's match finder: reads blocks from a stream and keeps
 * the bytes before the current position that matches may refer to and those after it that
 * matches may cover. (SlidingWindow is the decoder's output window.)
 */
public class SlidingWindow2 {
    public byte[] buffer;
    InputStream stream;
    int posLimit;
    boolean streamEndWasReached;
    int pointerToLastSafePosition;
    public int bufferOffset;
    public int blockSize;
    public int pos;
    int keepSizeBefore;
    int keepSizeAfter;
    public int streamPos;

    void moveBlock() {
        int offset = bufferOffset + pos - keepSizeBefore;
        // keep one byte before the current position
        if (offset > 0)
            offset--;
        int numBytes = bufferOffset + streamPos - offset;
        System.arraycopy(buffer, offset, buffer, 0, numBytes);
        bufferOffset -= offset;
    }

    void readBlock() throws IOException {
        if (streamEndWasReached)
            return;
        while (true) {
            int size = (0 - bufferOffset) + blockSize - streamPos;
            if (size == 0)
                return;
            int numReadBytes = stream.read(buffer, bufferOffset + streamPos, size);
            if (numReadBytes == -1) {
                posLimit = streamPos;
                int pointerToPosition = bufferOffset + posLimit;
                if (pointerToPosition > pointerToLastSafePosition)
                    posLimit = pointerToLastSafePosition - bufferOffset;
                streamEndWasReached = true;
                return;
            }
            streamPos += numReadBytes;
            if (streamPos >= pos + keepSizeAfter)
                posLimit = streamPos - keepSizeAfter;
        }
    }

    /** Allocates the buffer for keepSizeBefore bytes of history and keepSizeAfter bytes of lookahead. */
    public void createBuffer(int keepSizeBefore, int keepSizeAfter, int keepSizeReserv) {
        this.keepSizeBefore = keepSizeBefore;
        this.keepSizeAfter = keepSizeAfter;
        int size = keepSizeBefore + keepSizeAfter + keepSizeReserv;
        if (buffer == null || blockSize != size) {
            blockSize = size;
            buffer = new byte[blockSize];
        }
        pointerToLastSafePosition = blockSize - keepSizeAfter;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void releaseStream() {
        stream = null;
    }

    /** Starts reading the stream from its beginning. */
    public void reset() throws IOException {
        bufferOffset = 0;
        pos = 0;
        streamPos = 0;
        streamEndWasReached = false;
        readBlock();
    }

    public void moveForward() throws IOException {
        pos++;
        if (pos > posLimit) {
            int pointerToPosition = bufferOffset + pos;
            if (pointerToPosition > pointerToLastSafePosition)
                moveBlock();
            readBlock();
        }
    }

    public byte getIndexByte(int index) {
        return buffer[bufferOffset + pos + index];
    }

    /** The length of the match at index with the bytes distance + 1 before it, at most limit. */
    public int getMatchLen(int index, int distance, int limit) {
        if (streamEndWasReached && (pos + index) + limit > streamPos)
            limit = streamPos - (pos + index);
        distance++;
        int pby = bufferOffset + pos + index;
        int i;
        for (i = 0; i < limit && buffer[pby + i] == buffer[pby + i - distance]; i++)
            ;
        return i;
    }

    public int getAvailableBytes() {
        return streamPos - pos;
    }

    public void reduceOffsets(int subValue) {
        bufferOffset += subValue;
        posLimit -= subValue;
        pos -= subValue;
        streamPos -= subValue;
    }
}

package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * A StreamDecoder of BZip2 data (OpenPGP compression algorithm 3): it takes the compressed input
 * until finishInput and then gives the decompressed data.
 */
class BZip2StreamDecoder extends StreamDecoder {
    private ByteArrayOutputStream input = new ByteArrayOutputStream();
    private boolean inputFinished;
    private byte[] output;
    private int outputPos;

    @Override
    public void setInput(byte[] data, int offset, int length) {
        input.write(data, offset, length);
    }

    @Override
    public void finishInput() {
        inputFinished = true;
    }

    @Override
    public int decode(byte[] b, int off, int len) throws CompressionException {
        if (!inputFinished || len == 0)
            return 0;
        if (output == null) {
            try (BZip2CompressorInputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(input.toByteArray()), true)) {
                output = in.readAllBytes();
            } catch (IOException e) {
                throw new CompressionException(e, 104, "The compressed data is invalid: " + e.getMessage());
            }
            input = new ByteArrayOutputStream();
        }
        int n = Math.min(len, output.length - outputPos);
        System.arraycopy(output, outputPos, b, off, n);
        outputPos += n;
        return n;
    }

    @Override
    public boolean isFinished() {
        return output != null && outputPos >= output.length;
    }

    @Override
    public boolean needsInput() {
        return !inputFinished;
    }

    @Override
    public byte[] readTrailer(int length) {
        return new byte[0];
    }

    @Override
    public void reset() {
        input = new ByteArrayOutputStream();
        inputFinished = false;
        output = null;
        outputPos = 0;
    }
}

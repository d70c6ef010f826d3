/*
 * Decodes quoted-printable bytes that arrive in chunks which may split an escape sequence. Each
 * decode call puts the bytes left pending by the previous call in front of the new ones and
 * decodes as far as complete sequences allow. It then keeps the unfinished tail in pending, so the
 * object holds state across calls and chunks must be passed in order.
 */
package RenvaLin;

public class QuotedPrintableDecoder {
    /**
     * Undecoded tail of the previous chunk; empty before the first call.
     */
    byte[] pending = new byte[0];

    public byte[] decode(byte[] buf, int off, int len) {
        byte[] chars = new byte[1];

        byte[] fullBuf = new byte[pending.length + len];
        System.arraycopy(pending, 0, fullBuf, 0, pending.length);
        System.arraycopy(buf, off, fullBuf, pending.length, len);

        ByteBuffer2 decoded = new ByteBuffer2();
        byte[] bytes = new byte[2];

        int idx = 0;
        while (idx < fullBuf.length) {
            int ndx = idx;
            byte b = fullBuf[ndx++];
            // Each break below stops at an '=' sequence the buffer cannot complete yet; idx still
            // points at that '=', so the whole sequence goes into pending and is retried with the
            // next chunk.
            if (b == '=') {
                if (ndx >= fullBuf.length) break;
                b = fullBuf[ndx++];
                // A doubled '=' must be followed by CR LF, after which the hex digits are read;
                // any other bytes throw a protocol error.
                if (b == '=') {
                    if (ndx + 2 >= fullBuf.length) break;
                    if (fullBuf[ndx++] != '\r' || fullBuf[ndx++] != '\n')
                        throw new CompressionException(1, "Protocol error.");
                    b = fullBuf[ndx++];
                }
                bytes[0] = b;
                if (ndx >= fullBuf.length) break;
                bytes[1] = fullBuf[ndx++];

                // '=' followed by CR LF is a soft line break and produces no output.
                if (bytes[0] == '\r' && bytes[1] == '\n') {
                    // soft line break
                    idx = ndx;
                    continue;
                }
                if ((bytes[0] < '0' || bytes[0] > '9') && (bytes[0] < 'A' || bytes[0] > 'F') && (bytes[0] < 'a' || bytes[0] > 'f')
                        || (bytes[1] < '0' || bytes[1] > '9') && (bytes[1] < 'A' || bytes[1] > 'F') && (bytes[1] < 'a' || bytes[1] > 'f')) {
                    throw new CompressionException(1, "Protocol error.");
                }
                // =xx where xx are hexadecimal digits
                int valHigh = bytes[0] - (bytes[0] > '`' ? 'a' - 10 : bytes[0] > '@' ? 'A' - 10 : '0');
                int valLow = bytes[1] - (bytes[1] > '`' ? 'a' - 10 : bytes[1] > '@' ? 'A' - 10 : '0');

                chars[0] = (byte) (((byte) (valHigh << 4 & 0xf0) | (byte) (valLow & 0xf)) & 0xff);
                decoded.write(chars, 0, 1);
            } else {
                decoded.write(b);
            }
            idx = ndx;
        }
        pending = StringUtil2.subArray(fullBuf, idx, fullBuf.length - idx);
        return decoded.toByteArray();
    }
}

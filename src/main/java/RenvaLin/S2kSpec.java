/*
 * Describes how a passphrase becomes a key. The spec holds a type byte, a hash id, an 8-byte salt
 * and a one-byte coded iteration count; parse reads these, write emits them in the same order, and
 * generateKey uses them to hash salt and passphrase into key bytes. New instances default to type
 * 3, hash 2, count 96 and 8 random salt bytes.
 */
package RenvaLin;

public class S2kSpec extends BaseState
{
    private int s2kType;
    private int hashAlgorithm;
    private int iterationCount;
    private BufferList salt;
    private BufferList buffer;
    
    public S2kSpec() {
        this.salt = new BufferList();
        this.buffer = new BufferList();
        this.s2kType = 3;
        this.hashAlgorithm = 2;
        this.iterationCount = 96;
        this.salt.clear();
        ErrorMessages2.fillRandom(this.salt, 8);
    }
    
    public int parse(final byte[] bytes, int startPos) throws CompressionException {
        // Returns the number of bytes consumed: 2 for type 0, 11 for type 3 and 10 for other
        // types; input that is null or starts at or past its end fails with code 105.
        if (bytes == null || bytes.length <= startPos) {
            throw new CompressionException(105, ErrorMessages2.getMessage(105));
        }
        int length = 0;
        // The mask keeps the type within 0 to 255, so the hash byte is always read.
        this.s2kType = (bytes[startPos++] & 0xFF);
        ++length;
        if (this.s2kType >= 0) {
            this.hashAlgorithm = (bytes[startPos++] & 0xFF);
            ++length;
        }
        if (this.s2kType >= 1) {
            this.salt.setBytes(StringUtil2.subArray(bytes, startPos, 8), 8);
            startPos += 8;
            length += 8;
        }
        if (this.s2kType == 3) {
            this.iterationCount = (bytes[startPos] & 0xFF);
            ++length;
        }
        return length;
    }
    
    public void write(final BufferList dest) throws CompressionException {
        dest.append((byte)(this.s2kType & 0xFF));
        if (this.s2kType >= 0) {
            dest.append((byte)(this.hashAlgorithm & 0xFF));
        }
        if (this.s2kType >= 1) {
            dest.append(this.salt.getBytes(), this.salt.length());
        }
        if (this.s2kType == 3) {
            dest.append((byte)(this.iterationCount & 0xFF));
        }
    }
    
    public void setParameters(final int specType, final int hashPos, final int iterations, final byte[] saltBytes, final int startPos) {
        this.s2kType = specType;
        this.hashAlgorithm = hashPos;
        this.iterationCount = iterations;
        this.salt.setBytes(saltBytes, startPos);
    }
    
    public void generateKey(final KeyBuffer k, final String pass, final int keySize) throws KeyException {
        // Salted types hash the salt followed by the passphrase, and type 0 hashes the passphrase
        // alone.
        final BufferList startText = new BufferList();
        if (this.s2kType >= 1) {
            startText.assign(this.salt);
        }
        ErrorMessages2.appendText(startText, pass);
        final KeyBuffer v = new KeyBuffer();
        int hashLayers = 0;
        while (v.length() * 8 < keySize) {
            // Each round hashes one more leading zero byte than the last, giving distinct digests,
            // and rounds repeat until v holds at least keySize bits.
            final byte[] padding = new byte[hashLayers];
            final DigestEngine digestEngine = ErrorMessages2.createDigest(this.hashAlgorithm);
            ErrorMessages2.update(digestEngine, padding, padding.length);
            ErrorMessages2.update(digestEngine, startText.getBytes(), startText.length());
            if (this.s2kType == 3) {
                // Type 3 keeps feeding the salted text until decodeCount bytes in all are hashed:
                // 20 bytes of text against 65536 give 3276 whole copies and a final 16-byte piece.
                for (int remaining = this.decodeCount() - startText.length(); remaining > 0; remaining -= startText.length()) {
                    ErrorMessages2.update(digestEngine, startText.getBytes(), 0, (startText.length() > remaining) ? remaining : startText.length());
                }
            }
            ErrorMessages2.finish(digestEngine, EMPTY, 0);
            ErrorMessages2.readDigest(digestEngine, v);
            ++hashLayers;
        }
        // Rounds keySize up to whole bytes, so 256 bits take 32 bytes.
        k.set(v.getBytes(), (keySize + 7) / 8);
    }
    
    // expands the one-byte coded iteration count into a byte count
    private int decodeCount() {
        if (this.iterationCount >= 256) {
            return this.iterationCount;
        }
        // The low four bits are added to 16 and the high four bits plus 6 give the shift, so the
        // default 96 decodes to 16 << 12 = 65536; values of 256 or more, which a single parsed
        // byte cannot produce, are used as they are.
        return (16 + (this.iterationCount & 0xF)) << (this.iterationCount >> 4) + 6;
    }
    
    @Override
    public String toString() {
        this.buffer.clear();
        this.buffer.set("Type: ");
        if (this.s2kType == 0) {
            this.buffer.append("Simple S2K");
        }
        else if (this.s2kType == 1) {
            this.buffer.append("Salted S2K");
        }
        else {
            // Any type other than 0, 1 or 3 ends here without the hash or salt details.
            if (this.s2kType != 3) {
                return "Unknown S2K!!!";
            }
            this.buffer.append("Iterated and Salted S2K");
        }
        if (this.s2kType >= 0) {
            this.buffer.append(", Hash: ");
            this.buffer.append(ErrorMessages2.getHashName(this.hashAlgorithm));
        }
        if (this.s2kType >= 1) {
            this.buffer.append(", Salt: ");
            ErrorMessages2.appendHex(this.salt.getBytes(), this.salt.length(), this.buffer);
        }
        if (this.s2kType == 3) {
            this.buffer.append(", Count: ");
            this.buffer.append(this.iterationCount);
            this.buffer.append(", real is: ");
            this.buffer.append(this.decodeCount());
        }
        return this.buffer.get();
    }
    
    public void copyFrom(final S2kSpec other) {
        this.s2kType = other.s2kType;
        this.hashAlgorithm = other.hashAlgorithm;
        this.iterationCount = other.iterationCount;
        this.salt.assign(other.salt);
        this.buffer.assign(other.buffer);
    }
}

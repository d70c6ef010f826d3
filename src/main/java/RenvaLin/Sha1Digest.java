/*
 * Computes SHA-1 incrementally. hashCore copies input into a 64-byte buffer, counts the bits taken
 * in, and compresses each full block into the chaining state; hashFinal pads the last block with
 * the bit length and reads the 20-byte digest from that state. Both methods refuse to run, with
 * code 702, unless BaseWriter3.allowSha1 is set. After hashFinal, the finished flag keeps the
 * result fixed until initialize starts a new message.
 */
package RenvaLin;

public class Sha1Digest extends DigestEngine
{
    private static final int[] roundConstants;
    /**
     * Entries 0 to 4 hold the five chaining words; processBlock and hashFinal read no others.
     */
    private int[] state;
    private int bufferOffset;
    private byte[] buffer;
    /**
     * Together the two fields form a 64-bit bit count, with countHigh holding the upper word and
     * countLow treated as unsigned.
     */
    private int countHigh;
    private int countLow;
    private boolean finished;
    /**
     * Message schedule: 16 words taken from the block, expanded to 80 in processBlock.
     */
    private int[] words;
    
    public Sha1Digest() {
        this.state = new int[20];
        this.bufferOffset = 0;
        this.buffer = new byte[64];
        this.countHigh = 0;
        this.countLow = 0;
        this.finished = false;
        this.words = new int[80];
        this.hashSizeValue = 160;
        this.initialize();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Arrays are copied element by element, so the copy and the original can go on hashing
        // independently.
        final Sha1Digest copy = new Sha1Digest();
        for (int i = 0; i < 20; ++i) {
            copy.state[i] = this.state[i];
        }
        copy.bufferOffset = this.bufferOffset;
        for (int i = 0; i < this.buffer.length; ++i) {
            copy.buffer[i] = this.buffer[i];
        }
        copy.countHigh = this.countHigh;
        copy.countLow = this.countLow;
        copy.finished = this.finished;
        for (int i = 0; i < this.words.length; ++i) {
            copy.words[i] = this.words[i];
        }
        return copy;
    }
    
    @Override
    public void initialize() {
        this.countLow = 0;
        this.countHigh = 0;
        this.bufferOffset = 0;
        // The SHA-1 initial chaining values.
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
        this.state[4] = -1009589776;
        this.finished = false;
    }
    
    @Override
    protected byte[] hashFinal() {
        if (!BaseWriter3.allowSha1) {
            throw new CompressionException(702, "SHA1 is deprecated.");
        }
        if (!this.finished) {
            this.padBuffer();
            // Buffer and counts are wiped once the digest is in the state, so later calls only
            // reread the state.
            for (int bufferIndex = 0; bufferIndex < 64; ++bufferIndex) {
                this.buffer[bufferIndex] = 0;
            }
            this.countLow = 0;
            this.countHigh = 0;
            this.finished = true;
        }
        super.hashValue = new byte[20];
        for (int i = 0; i < 20; ++i) {
            // Word i >>> 2 supplies each byte, most significant first: i = 5 takes state[1]
            // shifted right by 16.
            super.hashValue[i] = (byte)(this.state[i >>> 2] >>> 8 * (3 - (i & 0x3)));
        }
        return super.hashValue;
    }
    
    @Override
    protected void hashCore(final byte[] inBuf, int inOffset, int inLength) {
        if (!BaseWriter3.allowSha1) {
            throw new CompressionException(702, "SHA1 is deprecated.");
        }
        if (inBuf == null) {
            throw new NullParameterException("data");
        }
        while (inLength > 0) {
            // Takes only what fills the current block, so 100 bytes into an empty buffer go in as
            // 64, which are compressed, and then 36.
            final int copyLength = Math.min(inLength, 64 - this.bufferOffset);
            SystemUtils.copyBytes(inBuf, inOffset, this.buffer, this.bufferOffset, copyLength);
            inOffset += copyLength;
            inLength -= copyLength;
            this.bufferOffset += copyLength;
            final int newLowCount = this.countLow + copyLength * 8;
            // A sign change from negative to non-negative marks an unsigned wrap of countLow: -8
            // plus 512 gives 504 and carries one into countHigh. If countHigh itself wraps to
            // zero, the method returns without taking the rest.
            if (this.countLow < 0 && newLowCount >= 0) {
                ++this.countHigh;
                if (this.countHigh == 0) {
                    return;
                }
            }
            this.countLow = newLowCount;
            if (this.bufferOffset == 64) {
                this.processBlock();
            }
        }
    }
    
    private void processBlock() {
        for (int wordIndex = 0; wordIndex < 16; ++wordIndex) {
            // Bytes are joined big-endian, and the masks drop the sign extension of each shifted
            // byte.
            this.words[wordIndex] = this.buffer[wordIndex * 4] << 24 & 0xFF000000;
            this.words[wordIndex] |= this.buffer[wordIndex * 4 + 1] << 16 & 0xFF0000;
            this.words[wordIndex] |= this.buffer[wordIndex * 4 + 2] << 8 & 0xFF00;
            this.words[wordIndex] |= (this.buffer[wordIndex * 4 + 3] & 0xFF);
        }
        for (int wordIndex = 16; wordIndex < 80; ++wordIndex) {
            // Each later word is the XOR of four earlier ones, rotated left by one bit.
            final int v = this.words[wordIndex - 3] ^ this.words[wordIndex - 8] ^ this.words[wordIndex - 14] ^ this.words[wordIndex - 16];
            this.words[wordIndex] = (v << 1 | v >>> 31);
        }
        int varA = this.state[0];
        int varB = this.state[1];
        int varC = this.state[2];
        int varD = this.state[3];
        int varE = this.state[4];
        for (int wordIndex = 0; wordIndex < 20; ++wordIndex) {
            // The four 20-step stages differ only in their bit function (choose, parity, majority,
            // parity) and in their round constant.
            final int temp = (varA << 5 | varA >>> 27) + (varB & varC | ~varB & varD) + varE + this.words[wordIndex] + Sha1Digest.roundConstants[0];
            varE = varD;
            varD = varC;
            varC = (varB << 30 | varB >>> 2);
            varB = varA;
            varA = temp;
        }
        for (int wordIndex = 20; wordIndex < 40; ++wordIndex) {
            final int temp = (varA << 5 | varA >>> 27) + (varB ^ varC ^ varD) + varE + this.words[wordIndex] + Sha1Digest.roundConstants[1];
            varE = varD;
            varD = varC;
            varC = (varB << 30 | varB >>> 2);
            varB = varA;
            varA = temp;
        }
        for (int wordIndex = 40; wordIndex < 60; ++wordIndex) {
            final int temp = (varA << 5 | varA >>> 27) + (varB & varC | varB & varD | varC & varD) + varE + this.words[wordIndex] + Sha1Digest.roundConstants[2];
            varE = varD;
            varD = varC;
            varC = (varB << 30 | varB >>> 2);
            varB = varA;
            varA = temp;
        }
        for (int wordIndex = 60; wordIndex < 80; ++wordIndex) {
            final int temp = (varA << 5 | varA >>> 27) + (varB ^ varC ^ varD) + varE + this.words[wordIndex] + Sha1Digest.roundConstants[3];
            varE = varD;
            varD = varC;
            varC = (varB << 30 | varB >>> 2);
            varB = varA;
            varA = temp;
        }
        // Adding the working values back makes the state the running result, and clearing
        // bufferOffset starts the next block, which padBuffer relies on.
        this.state[0] += varA;
        this.state[1] += varB;
        this.state[2] += varC;
        this.state[3] += varD;
        this.state[4] += varE;
        this.bufferOffset = 0;
    }
    
    private void padBuffer() {
        // Past offset 55 there is no room for the 0x80 marker plus 8 length bytes, so offset 60
        // gets the marker and zeros to 63, one compression runs, and zeros then fill 0 to 55;
        // offset 55 fits exactly in one block.
        if (this.bufferOffset > 55) {
            this.buffer[this.bufferOffset++] = Byte.MIN_VALUE;
            while (this.bufferOffset < 64) {
                this.buffer[this.bufferOffset++] = 0;
            }
            this.processBlock();
            while (this.bufferOffset < 56) {
                this.buffer[this.bufferOffset++] = 0;
            }
        }
        else {
            this.buffer[this.bufferOffset++] = Byte.MIN_VALUE;
            while (this.bufferOffset < 56) {
                this.buffer[this.bufferOffset++] = 0;
            }
        }
        // The 64-bit bit length goes big-endian into bytes 56 to 63.
        this.buffer[56] = (byte)(this.countHigh >>> 24);
        this.buffer[57] = (byte)(this.countHigh >>> 16);
        this.buffer[58] = (byte)(this.countHigh >>> 8);
        this.buffer[59] = (byte)this.countHigh;
        this.buffer[60] = (byte)(this.countLow >>> 24);
        this.buffer[61] = (byte)(this.countLow >>> 16);
        this.buffer[62] = (byte)(this.countLow >>> 8);
        this.buffer[63] = (byte)this.countLow;
        this.processBlock();
    }
    
    static {
        // One additive constant per 20-step stage.
        roundConstants = new int[] { 1518500249, 1859775393, -1894007588, -899497514 };
    }
}

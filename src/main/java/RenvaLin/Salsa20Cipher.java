/*
 * Implements the Salsa20 and XSalsa20 stream ciphers, XORing a keystream into caller buffers in
 * place, so encrypting and decrypting are the same call. init checks the key and nonce and lays
 * them into the 16-word state through setupState. encrypt, or processBytes, then runs crypt, which
 * takes 64-byte keystream blocks from salsaCore and advances the block counter in the state after
 * each one. blockOffset carries the position inside the current block between calls, so data can
 * be fed in pieces of any size.
 */
package RenvaLin;

public class Salsa20Cipher
{
    /**
     * ver 1 selects XSalsa20 (32-byte key, 24-byte nonce); any other value selects Salsa20 (16- or
     * 32-byte key, 8-byte nonce). counter sets the starting block number.
     */
    public void init(byte key[], byte nonce[], long counter, int rounds, int ver)
            throws KeyException
    {
        setupState(state, key, nonce, counter, ver);
        this.variant = ver;
        this.rounds = rounds;
    }

    public void encrypt(byte input[])
            throws Exception
    {
        // input is overwritten with the result. crypt makes a new keystream block whenever the
        // running position reaches a multiple of 64.
        crypt(input, state, workState, keystreamBlock, blockOffset, rounds);
        blockOffset += input.length;
        // Keeps the offset in 0..63: an offset of 60 followed by 10 more bytes gives 70 & 63 = 6.
        blockOffset &= 0x3f;
    }

    public void processBytes(byte input[])
            throws Exception
    {
        encrypt(input);
    }

    private static void salsaCore(int rounds, int state[], int workState[],
                                  byte output[])
    {
        System.arraycopy(state, 0, workState, 0, 16);
        // Each pass does a column round and then a row round, so rounds counts single rounds: 20
        // means ten passes.
        for (int stepcount = rounds; stepcount > 0; stepcount -= 2)
        {
            workState[4] ^= rotateLeft(workState[0] + workState[12], 7);
            workState[8] ^= rotateLeft(workState[4] + workState[0], 9);
            workState[12] ^= rotateLeft(workState[8] + workState[4], 13);
            workState[0] ^= rotateLeft(workState[12] + workState[8], 18);
            workState[9] ^= rotateLeft(workState[5] + workState[1], 7);
            workState[13] ^= rotateLeft(workState[9] + workState[5], 9);
            workState[1] ^= rotateLeft(workState[13] + workState[9], 13);
            workState[5] ^= rotateLeft(workState[1] + workState[13], 18);
            workState[14] ^= rotateLeft(workState[10] + workState[6], 7);
            workState[2] ^= rotateLeft(workState[14] + workState[10], 9);
            workState[6] ^= rotateLeft(workState[2] + workState[14], 13);
            workState[10] ^= rotateLeft(workState[6] + workState[2], 18);
            workState[3] ^= rotateLeft(workState[15] + workState[11], 7);
            workState[7] ^= rotateLeft(workState[3] + workState[15], 9);
            workState[11] ^= rotateLeft(workState[7] + workState[3], 13);
            workState[15] ^= rotateLeft(workState[11] + workState[7], 18);
            workState[1] ^= rotateLeft(workState[0] + workState[3], 7);
            workState[2] ^= rotateLeft(workState[1] + workState[0], 9);
            workState[3] ^= rotateLeft(workState[2] + workState[1], 13);
            workState[0] ^= rotateLeft(workState[3] + workState[2], 18);
            workState[6] ^= rotateLeft(workState[5] + workState[4], 7);
            workState[7] ^= rotateLeft(workState[6] + workState[5], 9);
            workState[4] ^= rotateLeft(workState[7] + workState[6], 13);
            workState[5] ^= rotateLeft(workState[4] + workState[7], 18);
            workState[11] ^= rotateLeft(workState[10] + workState[9], 7);
            workState[8] ^= rotateLeft(workState[11] + workState[10], 9);
            workState[9] ^= rotateLeft(workState[8] + workState[11], 13);
            workState[10] ^= rotateLeft(workState[9] + workState[8], 18);
            workState[12] ^= rotateLeft(workState[15] + workState[14], 7);
            workState[13] ^= rotateLeft(workState[12] + workState[15], 9);
            workState[14] ^= rotateLeft(workState[13] + workState[12], 13);
            workState[15] ^= rotateLeft(workState[14] + workState[13], 18);
        }

        // The input state is added back before the words are serialized; setupState undoes this
        // for XSalsa20 by subtracting state words.
        for (int i = 0; i < 16; i++)
        {
            workState[i] += state[i];
            encodeLEInt(workState[i], output, i * 4);
        }

    }

    private static void setupState(int state[], byte key[], byte nonce[],
                                   long streamPos, int ver)
            throws KeyException
    {
        // Key and nonce lengths are checked before any state word is written, so a KeyException
        // leaves the state unchanged.
        boolean xsalsa = ver == 1;
        if (!xsalsa && key.length != 32 && key.length != 16)
            throw new KeyException("salsa20 requires a 128 or 256 bit key");
        if (xsalsa && key.length != 32)
            throw new KeyException("xsalsa20 requires a 256 bit key");
        if (!xsalsa && nonce.length != 8)
            throw new KeyException("salsa20 requires exactly 64 bit iv");
        if (xsalsa && nonce.length != 24)
            throw new KeyException("xsalsa20 requires exactly 192 bit iv");
        boolean smallKey = key.length == 16;
        // The constant words go at positions 0, 5, 10 and 15, and the table is chosen by key size.
        for (int i = 0; i < 4; i++)
            state[i * 5] = smallKey ? sigma16[i] : sigma32[i];

        state[1] = decodeLEInt(key, 0);
        state[2] = decodeLEInt(key, 4);
        state[3] = decodeLEInt(key, 8);
        state[4] = decodeLEInt(key, 12);
        // A 16-byte key fills both key halves with the same four words. A 32-byte key puts bytes
        // 0..15 in words 1..4 and bytes 16..31 in words 11..14.
        state[11] = decodeLEInt(key, smallKey ? 0 : 16);
        state[12] = decodeLEInt(key, smallKey ? 4 : 20);
        state[13] = decodeLEInt(key, smallKey ? 8 : 24);
        state[14] = decodeLEInt(key, smallKey ? 12 : 28);
        state[6] = decodeLEInt(nonce, 0);
        state[7] = decodeLEInt(nonce, 4);
        // The block counter spans two words, low half in word 8 and high half in word 9;
        // incCounter depends on this layout.
        state[8] = (int)streamPos;
        state[9] = (int)(streamPos >>> 32);
        if (!xsalsa)
            return;
        // XSalsa20 first puts the first 16 nonce bytes in words 6..9 and runs a 20-round core to
        // derive a subkey.
        state[8] = decodeLEInt(nonce, 8);
        state[9] = decodeLEInt(nonce, 12);
        int initialState[] = new int[16];
        byte dummyOutput[] = new byte[64];
        salsaCore(20, state, initialState, dummyOutput);
        // salsaCore added state back into its output, so subtracting state[i] recovers the
        // permuted words that become the subkey.
        state[1] = initialState[0] - state[0];
        state[2] = initialState[5] - state[5];
        state[3] = initialState[10] - state[10];
        state[4] = initialState[15] - state[15];
        state[11] = initialState[6] - state[6];
        state[12] = initialState[7] - state[7];
        state[13] = initialState[8] - state[8];
        state[14] = initialState[9] - state[9];
        // The last 8 nonce bytes and the counter then fill words 6..9, as in plain Salsa20.
        state[6] = decodeLEInt(nonce, 16);
        state[7] = decodeLEInt(nonce, 20);
        state[8] = (int)streamPos;
        state[9] = (int)(streamPos >>> 32);
    }

    static void crypt(byte input[], int state[], int workState[],
                      byte keystreamBlock[], int blockOffset, int rounds)
            throws KeyException
    {
        for (int cp = 0; cp < input.length; cp++)
        {
            // Example: with blockOffset 60 and 10 input bytes, cp 0..3 use mp 60..63 from the
            // existing block; at cp 4, mp is 0, so a fresh block is made and the counter is bumped
            // before mp 0..5 are used.
            int mp = (cp + blockOffset) % 64;
            if (mp == 0)
            {
                salsaCore(rounds, state, workState, keystreamBlock);
                incCounter(state);
            }
            input[cp] = (byte)(keystreamBlock[mp] ^ input[cp]);
        }

    }

    private static int decodeLEInt(byte in[], int inOff)
    {
        // Masking after each shift stops the sign extension of Java bytes from spilling into
        // higher bytes, so bytes 01 02 03 04 decode to 0x04030201.
        return in[inOff] & 0xff | in[inOff + 1] << 8 & 0xff00 |
               in[inOff + 2] << 16 & 0xff0000 | in[inOff + 3] << 24 & 0xff000000;
    }

    private static void encodeLEInt(int x, byte out[], int outOff)
    {
        out[outOff++] = (byte)x;
        out[outOff++] = (byte)(x >>> 8);
        out[outOff++] = (byte)(x >>> 16);
        out[outOff] = (byte)(x >>> 24);
    }

    private static int rotateLeft(int d, int i)
    {
        // Java uses only the low five bits of an int shift count, so >>> -i shifts right by 32 -
        // i.
        return d << i | d >>> -i;
    }

    private static void incCounter(int state[])
    {
        // Carries into the high word when the low word wraps to zero, which makes the two words a
        // 64-bit counter.
        if (++state[8] == 0)
            state[9]++;
    }

    private static final int sigma16[] = {
        0x61707865, 0x3120646e, 0x79622d36, 0x6b206574
    };
    private static final int sigma32[] = {
        0x61707865, 0x3320646e, 0x79622d32, 0x6b206574
    };
    private int state[] = new int[16];
    private int workState[] = new int[16];
    private byte keystreamBlock[] = new byte[64];
    private int blockOffset = 0;
    /**
     * Holds 20 until init stores the caller's round count.
     */
    private int rounds = 20;
    private int variant = 1;

}

/*
 * Block cipher stream that plugs XXTEA into the shared block cipher base, passing the IV length
 * for both of the base's size parameters.
 */
package RenvaLin;

class XxteaCipherStream extends BlockCipherBase
{

    private int keySchedule[];

    XxteaCipherStream(byte key[], byte iv[], int mode, int padding, int feedbackSize)
    {
        super(iv, iv.length, iv.length, mode, padding, feedbackSize);
        keySchedule = new int[4];
        // The key is expanded into a four-word schedule once, and the stream is marked initialized
        // with its IV set at construction.
        XxteaCipher.expandKey(key, keySchedule);
        initialized = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        // Modes 3 and 4 encrypt the buffer; every other mode decrypts it.
        if(mode == 4 || mode == 3)
            XxteaCipher.encrypt(buffer, keySchedule);
        else
            XxteaCipher.decrypt(buffer, keySchedule);
    }
}

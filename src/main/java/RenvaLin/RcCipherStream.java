package RenvaLin;

class RcCipherStream extends BlockCipherBase
{

    private int keySchedule[];

    RcCipherStream(byte key[], byte output[], int start, int len, int blocks)
    {
        super(output, output.length, output.length, start, len, blocks);
        keySchedule = new int[4];
        RcCipher.expandKey(key, keySchedule);
        initialized = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if(mode == 4 || mode == 3)
            RcCipher.encrypt(buffer, keySchedule);
        else
            RcCipher.decrypt(buffer, keySchedule);
    }
}

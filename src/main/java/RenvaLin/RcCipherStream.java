package RenvaLin;

class RcCipherStream extends BlockCipherStream
{

    private int keySchedule[];

    RcCipherStream(byte key[], byte output[], int start, int len, int blocks)
    {
        super(output, output.length, output.length, start, len, blocks);
        keySchedule = new int[4];
        RcCipher.expandKey(key, keySchedule);
        keyInitialized = true;
        active = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if(mode == 4 || mode == 3)
            RcCipher.decrypt(buffer, keySchedule);
        else
            RcCipher.encrypt(buffer, keySchedule);
    }
}

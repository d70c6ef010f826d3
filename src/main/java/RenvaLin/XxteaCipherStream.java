package RenvaLin;

class XxteaCipherStream extends BlockCipherBase
{

    private int keySchedule[];

    XxteaCipherStream(byte key[], byte output[], int start, int len, int blocks)
    {
        super(output, output.length, output.length, start, len, blocks);
        keySchedule = new int[4];
        XxteaCipher.expandKey(key, keySchedule);
        initialized = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if(mode == 4 || mode == 3)
            XxteaCipher.encrypt(buffer, keySchedule);
        else
            XxteaCipher.decrypt(buffer, keySchedule);
    }
}

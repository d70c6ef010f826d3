/*
 * Runs triple DES on 8-byte blocks with three expanded key schedules.
 */
package RenvaLin;

class TripleDesCipher extends BaseBlockCipher
{
	private int key1[], key2[], key3[];

	TripleDesCipher(byte[] key, byte[] iv, int streamLen, int padMode, 
			int roundCount)
	{
		super(iv, 8, 8, streamLen, padMode, roundCount);
    	key1 = new int[32];
    	key2 = new int[32];
    	DesUtil.expandKey(key, 0, key1);
    	DesUtil.expandKey(key, 8, key2);
        // A 24-byte key gives a third schedule; any other length reuses the first for the third
        // pass, as in two-key triple DES.
        if (key.length == 24)
        {
        	key3 = new int[32];
        	DesUtil.expandKey(key, 16, key3);
        }
        else
        	key3 = key1;
        // Both flags are set here, so blocks can be processed without a separate setup call.
        initialized = true;
        ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
        DesCore.processTriple(buffer, key1, key2, key3);
	}
}

package RenvaLin;

/**
 * Block cipher transform working on 8-byte blocks.
 *
**/

class CipherBlockEngine extends BlockCipherBase
{
    private int[] state = new int[4]; //the key data in effect
    private int rounds = 32; //the number of rounds it uses
    private int variant = 0; //the variant of the cipher algorithm it uses

    /**
	 *
	 * @param key key
	 * @param iv initialization vector
	 * @param r passed to the base transform
	 * @param v passed to the base transform
	 * @param rounds number of rounds
	 * @param variant cipher variant
	 * @param padding padding
	 *
	 */
    CipherBlockEngine(byte key[], byte iv[], int r, int v, int rounds, int variant, int padding)
    {
    	// The IV and the two sizes of 8 go to the base transform and match the 8-byte block that
    	// processBlock works on; r, v and padding pass through unchanged.
    	super(iv, 8, 8, r, v, padding);

        // The key is loaded into the four-int state once, and every block reuses it.
        BlockCipherCore.loadKey(key, state);
        this.rounds = rounds;
        this.variant = variant;

		// Both flags are set here, so the engine can process blocks right after construction
		// without a separate init step.
		this.initialized = true;
		this.ivSet = true;
    }

    /**
	 * Method processBlock, transforms the current block in place.
	 *
	 */
    @Override
    protected void processBlock() throws Exception
    {
        // modes 3 and 4 run the forward transform, all others the reverse one
        if (mode != 4 && mode != 3)
        {
            BlockCipherCore.processReverse(buffer, state, rounds, variant);
        }
        else
        {
            BlockCipherCore.processForward(buffer, state, rounds, variant);
        }
    }
}

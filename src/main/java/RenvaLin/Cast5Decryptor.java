/*
 * Runs a block transform over the base class buffer, using round keys, an iv and a round count
 * that Cast5Engine.expandKey fills in at construction. Modes 3 and 4 take the encrypt path, and
 * every other mode decrypts.
 */
package RenvaLin;

class Cast5Decryptor extends BlockCipherBase {

	private int[] roundKeys = new int[16];
	private byte[] iv = new byte[16];
	private int rounds = 16;

	Cast5Decryptor(byte[] key, byte[] tweak, int tweakOffset, int length, int pos) {
		super(tweak, 8, 8, tweakOffset, length, pos);
		rounds = Cast5Engine.expandKey(key, roundKeys, iv);
		initialized = true;
		ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if (mode == 4 || mode == 3)
			Cast5Engine.encryptBlock(buffer, roundKeys, iv, rounds);
		else
			Cast5Engine.decryptBlock(buffer, roundKeys, iv, rounds);		
	}
}

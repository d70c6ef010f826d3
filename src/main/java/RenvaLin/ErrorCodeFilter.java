package RenvaLin;

/**
 * Ranks codes by their position in a fixed list.
 */
final class ErrorCodeFilter {
	private static final int[] errorValue = { 
		91,
		92,
		8,
		6,
		3,
		2,
		-5,
		4,
		5,
		-6,
		16,
		12,
		93,
		2004,
		-4,
		-3,
		-2,
		66647
         };

	/**
	 * Compares the positions of two codes in the list.
	 * @param errorCode The code to test.
	 * @param startErrorCode The code it is compared with.
	 * @return True if startErrorCode is found before errorCode, False otherwise.
	 */
	public static boolean isOutrankedBy(int errorCode, int startErrorCode) {
		// Whichever code appears first decides. isOutrankedBy(3, 8) is true because 8 comes before
		// 3. Equal codes, or a missing startErrorCode, give false.
		for (int i = 0; i < errorValue.length; i++) {
			if (errorValue[i] == errorCode) {
				return false;
			} else if (errorValue[i] == startErrorCode) {
				return true;
			}
		}
		return false;
	}
}

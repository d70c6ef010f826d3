/*
 * Holds a byte array together with a position that starts at zero.
 */
package RenvaLin;

class ByteCursor {
	byte[] data;
	int position = 0;		
}

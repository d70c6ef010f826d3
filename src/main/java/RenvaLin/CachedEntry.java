/*
 * Copies values from a SecureMessage into plain fields (offset, kind and two flags) next to a
 * caller-given length hint. It keeps the message so isExtended can test for ExtendedSecureMessage.
 */
package RenvaLin;

class CachedEntry {
	long offset, lengthHint;
	int kind;
	boolean compressed, encrypted;
	
	private SecureMessage source;
	
	public CachedEntry(SecureMessage ze, long hint) {
		source = ze;
		offset = ze.getPacketNumber();
		lengthHint = hint;
		kind = ze.getVersion();
		encrypted = ze.hasDataFrames();
		compressed = ze.hasAckFrame();
		
	}
	
	public boolean isExtended() {
		return (source instanceof ExtendedSecureMessage);
	}
	
	public SecureMessage getSource() {
		return source;
	}
}

package RenvaLin;

/** stream token type */
final class TypeTag {
	public int type;
	public String text = "";
	/**
	 * One shared instance whose fields are public and not final, so a change made through it is
	 * seen by every user.
	 */
	public static TypeTag EMPTY = new TypeTag(4,"");
	
	/**
	 * @param type The token type.
	 * @param text The token content.
	 */
	public TypeTag(int type, String text) {
		this.type = type;
		this.text = text;
	}
}

/*
 * Groups public, mutable parse fields: a handler, a byte buffer and four strings.
 */
package RenvaLin;

class ParseState2{
	public ParseHandler handler = null;
	public byte[] bytes = ByteArrays.EMPTY_BYTES;
    public String key = "";
    public String iv = "";
    public String tag = "";
    public String name = "";
}

/*
 * Encodes a tag-48 record holding two fields, writing them into a scratch writer that is then
 * wrapped and copied out. parse reads the fields back in the same order and stops at the first one
 * that is not decoded.
 */
package RenvaLin;

class SubjectPublicKeyInfo extends AbstractRecord {
	BaseAdapter headerCoder = new BaseAdapter();
	ContentField bodyCoder = new ContentField();
		
	public SubjectPublicKeyInfo() {
		tag = 48;
	}
	
	@Override
	public void encode(ByteWriter writer) throws CompressionException {
		ByteWriter w = new ByteWriter();
		headerCoder.encode(w);
		bodyCoder.encode(w);	
		w.wrap(tag);
		writer.write(w.toByteArray());
	}

	@Override
	protected int parse(byte[] buf, int offset) {
		int pos = offset;
		pos = headerCoder.decode(buf, pos);
		if (!headerCoder.decoded) return pos; 
		pos = bodyCoder.decode(buf, pos);
		if (!bodyCoder.decoded) return pos; 
		return finishDecode(buf, pos);		
	}

}

/*
 * Encodes and decodes a tagged record made of nine integer-model fields followed by an optional
 * trailing field. encode writes the nine models, then sinkFilter when present, into a scratch
 * writer that is wrapped with tag 48 (0x30) and copied out; parse reads them back in the same
 * order. Whether the trailing field is present is decided once per instance, by peeking at the
 * byte after the ninth model, and that decision is kept across later calls.
 */
package RenvaLin;

class BlockFilter extends AbstractRecord {

	SmallIntegerRecord headerModel = new SmallIntegerRecord();
	IntCodec literalModel = new IntCodec();
	IntCodec distanceModel = new IntCodec();
	IntCodec lengthModel = new IntCodec();
	IntCodec matchModel = new IntCodec();
	IntCodec shortModel = new IntCodec();
	IntCodec repModel = new IntCodec();
	IntCodec repLenModel = new IntCodec();
	IntCodec finalModel = new IntCodec();
	OptionalField sinkFilter = new OptionalField();
	/**
	 * Set once the byte after the models has been peeked; it is never cleared, so later parses
	 * reuse the first presence decision.
	 */
	private boolean checkedFlag = false;
	
	public BlockFilter() {
		tag = 48;
	}
	
	@Override
	public void encode(ByteWriter writer) throws CompressionException {
		ByteWriter w = new ByteWriter();
		headerModel.encode(w);
		literalModel.encode(w);
		distanceModel.encode(w);
		lengthModel.encode(w);
		matchModel.encode(w);
		shortModel.encode(w);
		repModel.encode(w);
		repLenModel.encode(w);
		finalModel.encode(w);	
		if (sinkFilter.isPresent()) {
			// Forces the byte value that checkFirstByte looks for, so an encoded record re-detects
			// the optional field when parsed.
			sinkFilter.setTag(0x30);
			sinkFilter.encode(w);
		}
		w.wrap(tag);
		writer.write(w.toByteArray());
	}

	@Override
	protected int parse(byte[] buf, int offset) {
		int pos = offset;
		pos = headerModel.decode(buf, pos);
		if (!headerModel.decoded) return pos; 
		pos = literalModel.decode(buf, pos);
		if (!literalModel.decoded) return pos; 
		pos = distanceModel.decode(buf, pos);
		if (!distanceModel.decoded) return pos; 
		pos = lengthModel.decode(buf, pos);
		if (!lengthModel.decoded) return pos; 
		pos = matchModel.decode(buf, pos);
		if (!matchModel.decoded) return pos; 
		pos = shortModel.decode(buf, pos);
		if (!shortModel.decoded) return pos; 
		pos = repModel.decode(buf, pos);
		if (!repModel.decoded) return pos; 	
		pos = repLenModel.decode(buf, pos);
		if (!repLenModel.decoded) return pos; 
		pos = finalModel.decode(buf, pos);
		if (!finalModel.decoded) return pos;
		if (!checkedFlag) {
			// At the end of the buffer there is nothing to peek, so decoding finishes here and
			// checkedFlag stays false.
			if (pos >= buf.length) return finishDecode(buf, pos);
			checkFirstByte(buf, pos);
		}
		if (sinkFilter.isPresent()) {
			pos = sinkFilter.decode(buf, pos);
		}
		return finishDecode(buf, pos);		
	}
	
	private void checkFirstByte(byte[] buf, int offset) {
		int val = peekByte(buf, offset);
		if (val == 0x30) {
			sinkFilter.setPresent(true);
		}
		checkedFlag = true;	
	}
}

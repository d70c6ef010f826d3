package RenvaLin;

/**
 * Encodes the identifier and then the parameters inside one element with tag 48. Parsing reads
 * them back in the same order.
 */
class CompositeElement extends AbstractRecord {
	IdentifierElement identifier = new IdentifierElement();
	ParameterElement parameters = new ParameterElement();
	
	public CompositeElement() {
		// SEQUENCE tag
		tag = 48;
	}
	
	@Override
	public void encode(ByteWriter out) throws CompressionException {
		// Encode the identifier
		ByteWriter encoded = new ByteWriter();
		identifier.encode(encoded);
		
		// Encode the parameters
		parameters.encode(encoded);
		
		// Wrap the encoded content with the element tag
		encoded.wrap(tag);
		
		// Add the encoded element
		out.write(encoded.toByteArray());
	}
	
	@Override
	protected int parse(byte[] out, int index) {
		// Read the identifier
		index = identifier.decode(out, index);
		// When a part fails to decode, parsing stops at the index reached and finishDecode is
		// skipped.
		if (!identifier.decoded) {
			return index;
		}
		
		// Read the parameters
		index = parameters.decode(out, index);
		if (!parameters.decoded) {
			return index;
		}
		
		// Calculate the final decoded size for the container element
		return finishDecode(out, index);
	}
}

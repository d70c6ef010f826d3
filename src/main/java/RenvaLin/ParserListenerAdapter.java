/*
 * Creates a DocumentParser that reports to this adapter, and forwards the parser's text,
 * document-type and element callbacks to an optional ParserListener; with no listener the
 * callbacks are dropped.
 */
package RenvaLin;

/* Runs a document parser and forwards its callbacks
   to an optional listener.
*/
public class ParserListenerAdapter implements ParserCallback {

	private ParserListener listener = null;
	private DocumentParser p = null;

	public ParserListenerAdapter() {
		this(null);
	}

	public ParserListenerAdapter(ParserListener listener) {
		this(listener, null);
	}

	public ParserListenerAdapter(ParserListener listener, Object listenerOwner) {
		this.listener = listener;

		// config parser
		try {
			// The owner passed to the parser defaults to this adapter when none is given.
			p = new DocumentParser(this, (listenerOwner == null ? this : listenerOwner));
			// The configuring flag stays set while the settings are applied and is cleared
			// afterwards.
			p.configuring = true;
			p.setStrict(false);
			p.setMode(0);
			p.setPrefix("");
			p.setLimit(0);
		} catch (CompressionException e) {
			// ignore
		}
		p.configuring = false;
	}

	public String process(String doc) {
		try {
			return p.parse(doc);
		} catch (CompressionException ex) {
			// The checked parser exception is rethrown unchecked, so callers need no throws
			// clause.
			throw new ParserRuntimeException(ex);
		}
	}

	@Override
	public void onText(int id, String text) {
		if (listener != null)
			listener.onText(id, text);
	}

	@Override
	public void onDocumentType(byte[] documentType) {
		if (listener != null)
			listener.onDocumentType(documentType);
	}

	@Override
	public void onElement(int id, String text, int scrollHeight, final String param1, 
			final String param2, final String param3, int signed) {
		if (listener != null)
			listener.onElement(id, text, scrollHeight, param1, param2, param3, signed);
	}
}

/*
 * An adapter that only passes its source context to the generic base, fixing the base's three type
 * arguments.
 */
package RenvaLin;

class QuerySourceAdapter extends AbstractSourceAdapter<OAuthCredentials, Token, DocumentProperties> implements SourceAdapter {
	public QuerySourceAdapter(SourceContext sourceContext) {
		super(sourceContext);
	}
}

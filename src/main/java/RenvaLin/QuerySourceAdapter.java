package RenvaLin;

class QuerySourceAdapter extends AbstractSourceAdapter<OAuthCredentials, Token, FormulaResult> implements SourceAdapter {
	public QuerySourceAdapter(SourceContext sourceContext) {
		super(sourceContext);
	}
}

/*
 * Formula string literal that evaluates to its text at any cell and renders itself in formula
 * syntax with surrounding quotes.
 */
package RenvaLin;

class StringPtg extends FormulaValue {
	private String text;

	public StringPtg(String text, SpreadSheet context) {
		super(context);
		this.text = text;
		this.context = context;
	}

	@Override
	protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
		return this.text;
	}

	@Override
	public String getText(int row, int col, int sheet) {
		// Wraps the text in double quotes and doubles any quote inside it, so say "hi" renders as
		// "say ""hi""".
		StringBuffer sb = new StringBuffer();
		sb.append("\"");
		sb.append(this.text.replaceAll("\"", "\"\""));
		sb.append("\"");
		return sb.toString();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The copy shares the same text and spreadsheet context.
		return new StringPtg(this.text, this.context);
	}
}

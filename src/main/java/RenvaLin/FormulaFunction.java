/*
 * Bridges a spreadsheet function call to a SheetListener. Each argument is rendered as formula
 * text, the name and these texts go to invoke, and the returned text is parsed back into an error
 * value, a number or a string. The name must be set through setName before evaluate runs, because
 * it fills slot 0 of the call array.
 */
package RenvaLin;

import java.util.Date;

class FormulaFunction extends ContextFreeFunction {
	private SheetListener evaluator = null;

	private String name = null;

	@Override
	public Object evaluate(Object[] args, boolean factory) {
		// Slot 0 holds the function name, so argument i lands at index i + 1.
		String[] s = new String[args.length + 1];
		s[0] = this.name;
		for (int i = 0; i < args.length; i++) {
			s[i + 1] = "";
			if (args[i] instanceof RangeReference) {
				s[i + 1] = String.valueOf(s[i + 1]) + '{';
				RangeReference result = (RangeReference) args[i];
				Object[] values = result.getValues(false);
				int col = result.getColumnCount();
				String separator = result.getCache().argSeparator;
				for (int j = 0; j < values.length; j++) {
					if (values[j] instanceof ErrorValues) {
						s[i + 1] = String.valueOf(s[i + 1])
								+ ((ErrorValues) values[j]).getErrorText();
					} else if (values[j] instanceof Double) {
						s[i + 1] = String.valueOf(s[i + 1]) + values[j] + "";
					} else if (values[j] == null) {
						s[i + 1] = String.valueOf(s[i + 1]) + "null";
					} else if (values[j] instanceof String) {
						s[i + 1] = String.valueOf(s[i + 1]) + '"' + values[j]
								+ '"';
					} else {
						s[i + 1] = String.valueOf(s[i + 1])
								+ SpreadsheetUtils.toText(values[j]);
					}
					// Values come row by row. After every col-th value except the last, the
					// cache's argSeparator is added, and a comma is added otherwise; a 2x2 range
					// of 1,2,3,4 gives {1.0,2.0S3.0,4.0}, where S is that separator.
					if ((j + 1) % col == 0 && j != values.length - 1) {
						s[i + 1] = String.valueOf(s[i + 1]) + separator;
					} else if (j != values.length - 1) {
						s[i + 1] = String.valueOf(s[i + 1]) + ',';
					}
				}
				s[i + 1] = String.valueOf(s[i + 1]) + '}';
			} else if (args[i] instanceof ErrorValues) {
				s[i + 1] = ((ErrorValues) args[i]).getErrorText();
			} else if (args[i] instanceof Date) {
				s[i + 1] = ((Date) args[i]).toString();
			} else if (args[i] instanceof String) {
				// String arguments are passed as double-quoted literals.
				s[i + 1] = '"' + (String) args[i] + '"';
			} else {
				s[i + 1] = SpreadsheetUtils.toText(args[i]);
			}
		}
		String resultText = (String) this.evaluator.invoke(s);
		ErrorValues error = ErrorValues.fromString(resultText);
		if (error != null) {
			return error;
		}
		double[] da = { 0.0D };
		Object result = null;
		// Numeric text is checked first, so a result that parses as a double comes back as a
		// Double before the string cases are tried.
		if (ExcelUtils.tryParseDouble(resultText, da)) {
			return Double.valueOf(da[0]);
		}
		result = resultText;
		// An empty result becomes Integer 0, and a result wrapped in double quotes loses them, so
		// "abc" comes back as abc.
		if (resultText.equals("")) {
			result = Integer.valueOf(0);
		} else if (resultText.length() >= 2 && resultText.charAt(0) == '"'
				&& resultText.charAt(resultText.length() - 1) == '"') {
			result = resultText.substring(1, resultText.length() - 1);
		}
		return result;
	}

	@Override
	public int getMinArgs() {
		return 0;
	}

	@Override
	public int getMaxArgs() {
		return 255;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String key) {
		this.name = key;
	}

	public FormulaFunction(SheetListener evaluator) {
		this.evaluator = evaluator;
	}
}

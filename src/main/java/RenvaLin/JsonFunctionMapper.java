/*
 * Translates parsed function calls into evaluable expressions, recognizing only the names listed
 * in CacheQueryStatement.specialFunctionNames and translating their arguments recursively.
 * Unlisted functions become a placeholder of unknown type, and range conditions return null.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class JsonFunctionMapper extends ExpressionTranslator {

	@Override
	protected Expression translateRange(BetweenExpr range) throws Exception {
		return null;
	}

	@Override
	protected Expression translateFunction(FunctionCall expr) throws Exception {
		String name = expr.getName();
		ColumnList args = expr.getArguments();

		// Names compare case-insensitively, so a call written json_count matches a list entry
		// spelled JSON_COUNT.
		for (int i = 0; i < CacheQueryStatement.specialFunctionNames.length; i++) {
			if (StringUtil.equalsIgnoreCase(CacheQueryStatement.specialFunctionNames[i], name)) {
				List<Expression> f_args = new ArrayList<Expression>(args.size());
				for (int j = 0; j < args.size(); ++j) {
					f_args.add(translate((Expression2) args.get(j)));
				}
				// The five JSON_ names build a JsonFunction that keeps the call's own spelling;
				// other matches use the list's spelling, so a lower-case call gets the list's
				// casing.
				if (StringUtil.equalsIgnoreCase("JSON_EXTRACT",name)) {
					return new JsonFunction(expr, name, f_args);
				} else if (StringUtil.equalsIgnoreCase("JSON_COUNT",name)) {
					return new JsonFunction(expr, name, f_args);
				}else if (StringUtil.equalsIgnoreCase("JSON_SUM",name)) {
					return new JsonFunction(expr, name, f_args);
				}else if (StringUtil.equalsIgnoreCase("JSON_MIN",name)) {
					return new JsonFunction(expr, name, f_args);
				}else if (StringUtil.equalsIgnoreCase("JSON_MAX",name)) {
					return new JsonFunction(expr, name, f_args);
				}
				return new FunctionCallExpression(expr, CacheQueryStatement.specialFunctionNames[i], f_args);


			}
		}
		// An unmatched name yields a DummyFunction, whose type resolves to UNKNOWN, rather than an
		// error.
		return new DummyFunction();
	}

	class DummyFunction extends FunctionCallExpression {
		public DummyFunction() {
			super(null, null, null);
		}

		@Override
		public TypeInfo resolveType(EvalContext container)
				throws Exception {
			return TypeInfo.UNKNOWN;
		}
	}
}

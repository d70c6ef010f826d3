package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class JsonFunctionMapper extends ExpressionTranslator {

	@Override
	protected TranslatedExpression translateRange(RangeExpression range) throws Exception {
		return null;
	}

	@Override
	protected TranslatedExpression translateFunction(QueryContext expr) throws Exception {
		String name = expr.getName();
		ColumnList args = expr.getArguments();

		for (int i = 0; i < CacheQueryStatement.specialFunctionNames.length; i++) {
			if (StringUtil.equalsIgnoreCase(CacheQueryStatement.specialFunctionNames[i], name)) {
				List<TranslatedExpression> f_args = new ArrayList<TranslatedExpression>(args.size());
				for (int j = 0; j < args.size(); ++j) {
					f_args.add(translate((Expression2) args.get(j)));
				}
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
				return new BaseAggregateFunction(expr, CacheQueryStatement.specialFunctionNames[i], f_args);


			}
		}
		return new DummyFunction();
	}

	class DummyFunction extends BaseAggregateFunction {
		public DummyFunction() {
			super(null, null, null);
		}

		@Override
		public ResultDescriptor evaluate(AttributeContainer container)
				throws Exception {
			return new ResultColumnInfo("Dummy", 0, 0, 0);
		}
	}
}

package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON function a CACHE statement computes on the rows it caches (JsonFunctionMapper):
 * JSON_EXTRACT(json, path) gives what the SQL function of that name gives; JSON_COUNT, JSON_SUM,
 * JSON_MIN and JSON_MAX (json, path) give the number, sum, least and greatest of the values the
 * path reaches: the elements of the array it reaches, or each value a path with [*] reaches. SUM,
 * MIN and MAX take the numbers among them (null when there is none); the path defaults to $.
 */
class JsonFunction extends FunctionCallExpression {
  public JsonFunction(FunctionCall call, String name, List<Expression> args) {
    super(call, name.toUpperCase(), args);
  }

  @Override
  public Object evaluate(EvalContext ctx, EvalRow row) throws Exception {
    if (getArgumentCount() < 1 || getArgumentCount() > 2) {
      throw Messages.create("Formula", "Wrong number of arguments for {0}.", new Object[] { getName() });
    }
    Object json = getArgument(0).evaluate(ctx, row);
    Object path = getArgumentCount() > 1 ? getArgument(1).evaluate(ctx, row) : "$";
    if (getName().equals("JSON_EXTRACT")) {
      return new JsonExtractFunction().evaluate(ctx, new Object[] { json, path });
    }
    if (json == null || path == null) {
      return null;
    }
    List<Object> found = JsonExtractFunction.select(JsonExtractFunction.parse(String.valueOf(json)), String.valueOf(path));
    if (found.size() == 1 && found.get(0) instanceof List) {
      found = new ArrayList<Object>((List<?>) found.get(0));
    }
    if (getName().equals("JSON_COUNT")) {
      return Integer.valueOf(found.size());
    }
    Double result = null;
    for (Object v : found) {
      if (!(v instanceof Number)) {
        continue;
      }
      double d = ((Number) v).doubleValue();
      if (result == null) {
        result = d;
      } else if (getName().equals("JSON_SUM")) {
        result = result + d;
      } else if (getName().equals("JSON_MIN")) {
        result = Math.min(result, d);
      } else if (getName().equals("JSON_MAX")) {
        result = Math.max(result, d);
      }
    }
    return result;
  }

  @Override
  public TypeInfo resolveType(EvalContext ctx) throws Exception {
    if (getName().equals("JSON_EXTRACT")) {
      return new TypeInfo(Types.VARCHAR, 0, 0, 0);
    }
    return getName().equals("JSON_COUNT") ? new TypeInfo(Types.INTEGER, 10, 0, 0) : new TypeInfo(Types.DOUBLE, 15, 0, 0);
  }

  @Override
  public boolean isConstant() {
    return false;
  }
}

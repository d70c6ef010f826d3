package RenvaLin;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An aggregate function of the engine (COUNT, SUM, AVG, MIN, MAX, MEDIAN, VAR, VARP, STDEV, STDEVP,
 * GROUP_CONCAT, FIRST, LAST): the engine adds the values of a group to its accumulator (NULLs are
 * skipped), and the call evaluates to the accumulated value (evaluate gives its one argument, the
 * value of the group).
 */
class AggregateFunction implements FunctionDefinition {
  private static final Set<String> NAMES = new HashSet<String>(Arrays.asList("COUNT", "COUNT_BIG", "SUM", "AVG",
      "MIN", "MAX", "MEDIAN", "VAR", "VARIANCE", "VAR_SAMP", "VARP", "VAR_POP", "STDEV", "STDDEV", "STDDEV_SAMP",
      "STDEVP", "STDDEV_POP", "GROUP_CONCAT", "STRING_AGG", "FIRST", "LAST"));

  private final String name;
  private final int dataType;
  private final boolean aggregate;

  /**
   * @param dataType the java.sql.Types code of the result, -99 when it is the type of the argument
   */
  public AggregateFunction(String name, int dataType, boolean isAggregate) {
    this.name = name;
    this.dataType = dataType;
    this.aggregate = isAggregate;
  }

  /** Whether the name (any case) is an aggregate function of the engine. */
  public static boolean isAggregate(String name) {
    return name != null && NAMES.contains(name.toUpperCase());
  }

  /** The aggregate function of the name. */
  public static AggregateFunction create(String name) {
    String n = name.toUpperCase();
    if (n.equals("SUM")) {
      return new SumFunction2(true);
    }
    return new AggregateFunction(n, resultType(n), true);
  }

  /** The type of the result of the aggregate over values of the given type. */
  public static int resultType(String name, int argumentType) {
    int t = resultType(name.toUpperCase());
    if (t != -99) {
      return t;
    }
    if (name.equalsIgnoreCase("SUM") && !ScalarExpression.isNumeric(argumentType)) {
      return Types.DOUBLE;
    }
    return argumentType;
  }

  private static int resultType(String n) {
    if (n.equals("COUNT")) {
      return Types.INTEGER;
    }
    if (n.equals("COUNT_BIG")) {
      return Types.BIGINT;
    }
    if (n.equals("GROUP_CONCAT") || n.equals("STRING_AGG")) {
      return Types.VARCHAR;
    }
    if (n.equals("SUM") || n.equals("MIN") || n.equals("MAX") || n.equals("FIRST") || n.equals("LAST")) {
      return -99;
    }
    return Types.DOUBLE;
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    return args == null || args.length == 0 ? null : args[0];
  }

  @Override
  public String getName() {
    return name;
  }

  public int getDataType() {
    return dataType;
  }

  @Override
  public int getMinArgs() {
    return name.equals("COUNT") ? 1 : 1;
  }

  @Override
  public int getMaxArgs() {
    return name.equals("GROUP_CONCAT") || name.equals("STRING_AGG") ? 2 : 1;
  }

  @Override
  public int getCategory() {
    return 1;
  }

  @Override
  public boolean isVolatile() {
    return false;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean isAggregate() {
    return aggregate;
  }

  /** A new accumulator of the function for one group; distinct adds each value once. */
  public Accumulator createAccumulator(boolean distinct, String separator, ValueComparer comparer) {
    return new Accumulator(name, distinct, separator, comparer);
  }

  /** The values of a group added so far, and the aggregate of them. */
  static final class Accumulator {
    private final String name;
    private final boolean distinct;
    private final String separator;
    private final ValueComparer comparer;
    private final List<Object> values = new ArrayList<Object>();
    private long count;
    private Object result;

    Accumulator(String name, boolean distinct, String separator, ValueComparer comparer) {
      this.name = name.toUpperCase();
      this.distinct = distinct;
      this.separator = separator == null ? "," : separator;
      this.comparer = comparer;
    }

    /** Counts a row (COUNT(*)). */
    public void addRow() {
      count++;
    }

    /** Adds a value of the group; NULL is skipped. */
    public void add(Object value) throws ProviderException {
      if (value == null) {
        return;
      }
      if (distinct) {
        for (Object v : values) {
          if (comparer.compare(v, value) == 0) {
            return;
          }
        }
      }
      count++;
      if (name.equals("MIN") || name.equals("MAX")) {
        if (result == null) {
          result = value;
        } else {
          int c = comparer.compare(value, result);
          if (name.equals("MIN") ? c < 0 : c > 0) {
            result = value;
          }
        }
        if (!distinct) {
          return;
        }
      } else if (name.equals("FIRST")) {
        if (count == 1) {
          result = value;
        }
        return;
      } else if (name.equals("LAST")) {
        result = value;
        return;
      } else if (name.equals("SUM") || name.equals("AVG")) {
        result = result == null ? number(value) : add(result, number(value));
      }
      values.add(value);
    }

    /** The aggregate of the values added. */
    public Object getResult() throws ProviderException {
      if (name.equals("COUNT") || name.equals("COUNT_BIG")) {
        return name.equals("COUNT") ? (Object) Integer.valueOf((int) count) : (Object) Long.valueOf(count);
      }
      if (name.equals("SUM") || name.equals("MIN") || name.equals("MAX") || name.equals("FIRST") || name.equals("LAST")) {
        return result;
      }
      if (values.isEmpty()) {
        return null;
      }
      if (name.equals("AVG")) {
        return Double.valueOf(((Number) result).doubleValue() / count);
      }
      if (name.equals("GROUP_CONCAT") || name.equals("STRING_AGG")) {
        StringBuilder sb = new StringBuilder();
        Converter converter = new Converter();
        for (Object v : values) {
          sb.append(sb.length() == 0 ? "" : separator).append(converter.asString(v, ""));
        }
        return sb.toString();
      }
      if (name.equals("MEDIAN")) {
        String[] texts = new String[values.size()];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = String.valueOf(number(values.get(i)));
        }
        return Double.valueOf(new MedianAggregate().evaluate(texts, null));
      }
      Object[] args = new Object[values.size()];
      for (int i = 0; i < args.length; i++) {
        args[i] = Double.valueOf(((Number) number(values.get(i))).doubleValue());
      }
      Object v;
      if (name.equals("STDEV") || name.equals("STDDEV") || name.equals("STDDEV_SAMP")) {
        v = new StdevFunction().evaluate(args, false);
      } else if (name.equals("STDEVP") || name.equals("STDDEV_POP")) {
        v = new StdevpFunction().evaluate(args, false);
      } else if (name.equals("VARP") || name.equals("VAR_POP")) {
        double[] d = new double[args.length];
        for (int i = 0; i < d.length; i++) {
          d[i] = ((Double) args[i]).doubleValue();
        }
        v = Double.valueOf(MathUtil.populationVariance(d));
      } else {
        v = new VarianceAggregate().evaluate(args, false);
      }
      return v instanceof Number ? (Object) Double.valueOf(((Number) v).doubleValue()) : null;
    }

    private static Object number(Object v) throws ProviderException {
      if (v instanceof Number) {
        return v;
      }
      if (v instanceof Boolean) {
        return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
      }
      Object n = TypedValueConverter.toNumber(String.valueOf(v).trim());
      if (!(n instanceof Number)) {
        throw ExceptionMessages.newException("Function", "The value {0} is not a numeric.", v);
      }
      return n;
    }

    private static Object add(Object a, Object b) {
      boolean wholeA = a instanceof Integer || a instanceof Long || a instanceof Short || a instanceof Byte;
      boolean wholeB = b instanceof Integer || b instanceof Long || b instanceof Short || b instanceof Byte;
      if (wholeA && wholeB) {
        return Long.valueOf(((Number) a).longValue() + ((Number) b).longValue());
      }
      if ((a instanceof BigDecimal || wholeA) && (b instanceof BigDecimal || wholeB)) {
        return decimal(a).add(decimal(b));
      }
      return Double.valueOf(((Number) a).doubleValue() + ((Number) b).doubleValue());
    }

    private static BigDecimal decimal(Object v) {
      return v instanceof BigDecimal ? (BigDecimal) v : BigDecimal.valueOf(((Number) v).longValue());
    }
  }
}

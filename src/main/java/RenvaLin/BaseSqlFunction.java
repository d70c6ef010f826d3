package RenvaLin;

/**
 * Base of the SQL scalar functions: the name, the SQL type of the result (-99 when it is the type
 * of the first argument) and the number of arguments it takes (-1 for any number).
 */
abstract class BaseSqlFunction implements FunctionDefinition {
  /** Converts argument values to the types a function needs. */
  protected static final Converter converter = new Converter();

  private final String name;
  private final int dataType;
  private final int minArgs;
  private final int maxArgs;

  protected BaseSqlFunction(String name, int dataType, int minArgs, int maxArgs) {
    this.name = name;
    this.dataType = dataType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  @Override
  public String getName() {
    return name;
  }

  /** The java.sql.Types code of the result, -99 when it follows the first argument. */
  public int getDataType() {
    return dataType;
  }

  @Override
  public int getMinArgs() {
    return minArgs;
  }

  @Override
  public int getMaxArgs() {
    return maxArgs;
  }

  /** Scalar functions are category 0. */
  @Override
  public int getCategory() {
    return 0;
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
    return false;
  }

  /** Whether the function can give null. */
  public boolean isNullable() {
    return true;
  }

  /** Throws when the number of arguments is outside what the function takes (ExceptionMessages' texts). */
  protected void checkArgs(Object[] args) throws ProviderException {
    int count = args == null ? 0 : args.length;
    if (count < minArgs || (maxArgs >= 0 && count > maxArgs)) {
      throw ExceptionMessages.newException("Function", argumentCountMessage(minArgs, maxArgs),
          Integer.valueOf(minArgs), Integer.valueOf(maxArgs));
    }
  }

  /** The message key of ExceptionMessages for a function that takes min to max arguments (max -1: any number). */
  static String argumentCountMessage(int min, int max) {
    if (max == 0) {
      return "No parameters are accepted.";
    }
    if (max < 0) {
      return min <= 1 ? "At least one parameter is required." : "You must set at least two parameters.";
    }
    if (min == max) {
      switch (min) {
        case 1: return "You must set one parameter.";
        case 2: return "Two parameters are required.";
        case 3: return "You must set three parameters.";
        case 4: return "You must set four parameters.";
        case 5: return "You must set five parameters.";
        case 7: return "You must set seven parameters.";
        case 8: return "Eight parameters are required.";
        default: break;
      }
    }
    return "You must set {0} to {1} parameters.";
  }

  /** Whether the connection runs this function (UnresolvedFunction stands for one it does not know). */
  public boolean isSupported() {
    return true;
  }

  /** Whether the function takes its first argument as expression text to evaluate (EXPR). */
  public boolean hasExpressionFlag() {
    return false;
  }

  /** The error of ExceptionMessages for the key, as functions give it. */
  protected static ProviderException error(String key, Object... args) {
    return ExceptionMessages.newException("Function", key, args);
  }

  /** A numeric argument; text that is not a number gives "The value {0} is not a numeric.". */
  protected double asNumber(Object value) throws ProviderException {
    double d = converter.toDouble(value, Double.NaN);
    if (Double.isNaN(d) && !(value instanceof Number)) {
      throw error("The value {0} is not a numeric.", value);
    }
    return d;
  }

  /** A whole-number argument; a value that is not a number gives the error of the message key. */
  protected int asInteger(Object value, String messageKey) throws ProviderException {
    double d = converter.toDouble(value, Double.NaN);
    if (Double.isNaN(d) || Double.isInfinite(d)) {
      throw error(messageKey, value);
    }
    return (int) d;
  }

  /** A date argument as a new CalendarDate (safe to change); a value that is not a date gives an error. */
  protected CalendarDate asDate(Object value) throws ProviderException {
    CalendarDate d = converter.toDate(value, null);
    if (d == null) {
      throw error("The value is not a valid datetime. Provided [{0}].", value);
    }
    return d;
  }

  /** Whether an argument is SQL NULL. */
  protected boolean isNull(Object value) {
    return value == null;
  }

  /** A numeric result: NaN and infinity (outside the function's domain) become NULL. */
  protected Object toResult(double value) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return null;
    }
    return Double.valueOf(value);
  }
}

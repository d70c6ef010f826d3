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

  /** Throws when the number of arguments is outside what the function takes. */
  protected void checkArgs(Object[] args) throws ProviderException {
    int count = args == null ? 0 : args.length;
    if (count < minArgs || (maxArgs >= 0 && count > maxArgs)) {
      String expected = minArgs == maxArgs ? String.valueOf(minArgs)
          : maxArgs < 0 ? "at least " + minArgs : minArgs + " to " + maxArgs;
      throw new ProviderException("Function", "The function " + name + " takes " + expected
          + " argument(s), but " + count + " were given.");
    }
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

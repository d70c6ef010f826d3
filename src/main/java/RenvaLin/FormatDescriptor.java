package RenvaLin;

/** An output format a provider adds to the engine: its name, the SQL type of its values and its argument counts. */
public class FormatDescriptor {
  private final String name;
  private final int sqlType;
  private final int minArguments;
  private final int maxArguments;

  public FormatDescriptor(String name, int sqlType, int minArguments, int maxArguments) {
    this.name = name;
    this.sqlType = sqlType;
    this.minArguments = minArguments;
    this.maxArguments = maxArguments;
  }

  public String getName() {
    return name;
  }

  public int getSqlType() {
    return sqlType;
  }

  public int getMinArguments() {
    return minArguments;
  }

  public int getMaxArguments() {
    return maxArguments;
  }
}

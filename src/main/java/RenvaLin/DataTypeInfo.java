package RenvaLin;

/** A data type of a database: its native name, java.sql.Types type and how a column of it is created. */
public class DataTypeInfo {
  public String nativeName;
  public int sqlType;
  /** The type the native type is read as when it is not sqlType (0: sqlType). */
  public int baseType;
  public int maxSize;
  public String createName;
  public String createParams;
  public String typeName;
  public boolean nullable;
  public boolean searchable;
  public String literalPrefix;
  public String literalSuffix;
}

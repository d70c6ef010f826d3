package RenvaLin;

/** Maps java.sql.Types codes to the column types a database's CREATE TABLE takes, and back. */
public interface TypeMapper {
  /** The type of a column of the given java.sql.Types type, size and scale (size and scale < 0: none). */
  String getTypeName(int sqlType, int size, int scale);

  /** The java.sql.Types type of a column type name of the database. */
  int getSqlType(String typeName);
}

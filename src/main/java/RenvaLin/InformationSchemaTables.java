package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of MySQL's INFORMATION_SCHEMA and mysql databases that the MySQL-protocol server
 * answers, with their columns: the schema of a table is its CREATE TABLE statement.
 */
final class InformationSchemaTables implements SchemaProvider {
  private static final Map<String, String> TABLES = new LinkedHashMap<String, String>();

  static {
    // name: columns, each NAME or NAME:type (i INTEGER, l BIGINT, d DATETIME, t TEXT)
    TABLES.put("SCHEMATA", "CATALOG_NAME SCHEMA_NAME DEFAULT_CHARACTER_SET_NAME DEFAULT_COLLATION_NAME SQL_PATH");
    TABLES.put("TABLES", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME TABLE_TYPE ENGINE VERSION:l ROW_FORMAT TABLE_ROWS:l"
        + " AVG_ROW_LENGTH:l DATA_LENGTH:l MAX_DATA_LENGTH:l INDEX_LENGTH:l DATA_FREE:l AUTO_INCREMENT:l CREATE_TIME:d"
        + " UPDATE_TIME:d CHECK_TIME:d TABLE_COLLATION CHECKSUM:l CREATE_OPTIONS TABLE_COMMENT");
    TABLES.put("VIEWS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME VIEW_DEFINITION:t CHECK_OPTION IS_UPDATABLE DEFINER"
        + " SECURITY_TYPE CHARACTER_SET_CLIENT COLLATION_CONNECTION");
    TABLES.put("COLUMNS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME COLUMN_NAME ORDINAL_POSITION:l COLUMN_DEFAULT:t"
        + " IS_NULLABLE DATA_TYPE CHARACTER_MAXIMUM_LENGTH:l CHARACTER_OCTET_LENGTH:l NUMERIC_PRECISION:l"
        + " NUMERIC_SCALE:l DATETIME_PRECISION:l CHARACTER_SET_NAME COLLATION_NAME COLUMN_TYPE:t COLUMN_KEY EXTRA"
        + " PRIVILEGES COLUMN_COMMENT");
    TABLES.put("TRIGGERS", "TRIGGER_CATALOG TRIGGER_SCHEMA TRIGGER_NAME EVENT_MANIPULATION EVENT_OBJECT_CATALOG"
        + " EVENT_OBJECT_SCHEMA EVENT_OBJECT_TABLE ACTION_ORDER:l ACTION_CONDITION:t ACTION_STATEMENT:t"
        + " ACTION_ORIENTATION ACTION_TIMING CREATED:d SQL_MODE DEFINER");
    TABLES.put("STATISTICS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME NON_UNIQUE:l INDEX_SCHEMA INDEX_NAME SEQ_IN_INDEX:l"
        + " COLUMN_NAME COLLATION CARDINALITY:l SUB_PART:l PACKED NULLABLE INDEX_TYPE COMMENT INDEX_COMMENT");
    TABLES.put("ROUTINES", "SPECIFIC_NAME ROUTINE_CATALOG ROUTINE_SCHEMA ROUTINE_NAME ROUTINE_TYPE DATA_TYPE"
        + " ROUTINE_BODY ROUTINE_DEFINITION:t EXTERNAL_NAME PARAMETER_STYLE IS_DETERMINISTIC SQL_DATA_ACCESS"
        + " SECURITY_TYPE CREATED:d LAST_ALTERED:d SQL_MODE ROUTINE_COMMENT:t DEFINER CHARACTER_SET_CLIENT"
        + " COLLATION_CONNECTION DATABASE_COLLATION");
    TABLES.put("PARAMETERS", "SPECIFIC_CATALOG SPECIFIC_SCHEMA SPECIFIC_NAME ORDINAL_POSITION:i PARAMETER_MODE"
        + " PARAMETER_NAME DATA_TYPE CHARACTER_MAXIMUM_LENGTH:i NUMERIC_PRECISION:l NUMERIC_SCALE:i DTD_IDENTIFIER:t"
        + " ROUTINE_TYPE");
    TABLES.put("REFERENTIAL_CONSTRAINTS", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME"
        + " UNIQUE_CONSTRAINT_CATALOG UNIQUE_CONSTRAINT_SCHEMA UNIQUE_CONSTRAINT_NAME MATCH_OPTION UPDATE_RULE"
        + " DELETE_RULE TABLE_NAME REFERENCED_TABLE_NAME");
    TABLES.put("KEY_COLUMN_USAGE", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME TABLE_CATALOG TABLE_SCHEMA"
        + " TABLE_NAME COLUMN_NAME ORDINAL_POSITION:l POSITION_IN_UNIQUE_CONSTRAINT:l REFERENCED_TABLE_SCHEMA"
        + " REFERENCED_TABLE_NAME REFERENCED_COLUMN_NAME");
    TABLES.put("TABLE_CONSTRAINTS", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME TABLE_SCHEMA TABLE_NAME"
        + " CONSTRAINT_TYPE");
    TABLES.put("CHARACTER_SETS", "CHARACTER_SET_NAME DEFAULT_COLLATE_NAME DESCRIPTION MAXLEN:l");
    TABLES.put("COLLATIONS", "COLLATION_NAME CHARACTER_SET_NAME ID:l IS_DEFAULT IS_COMPILED SORTLEN:l");
    TABLES.put("SESSION_VARIABLES", "VARIABLE_NAME VARIABLE_VALUE:t");
    TABLES.put("GLOBAL_VARIABLES", "VARIABLE_NAME VARIABLE_VALUE:t");
    TABLES.put("user", "Host User Select_priv Insert_priv Update_priv Delete_priv Create_priv Drop_priv Grant_priv"
        + " Alter_priv Show_db_priv Execute_priv Show_view_priv Create_user_priv authentication_string:t");
    TABLES.put("db", "Host Db User Select_priv Insert_priv Update_priv Delete_priv Create_priv Drop_priv Grant_priv"
        + " Show_db_priv Show_view_priv Alter_priv Lock_tables_priv");
    TABLES.put("tables_priv", "Host Db User Table_name Grantor Timestamp:d Table_priv Column_priv");
    TABLES.put("columns_priv", "Host Db User Table_name Column_name Timestamp:d Column_priv");
    TABLES.put("procs_priv", "Host Db User Routine_name Routine_type Grantor Proc_priv Timestamp:d");
    TABLES.put("proc", "db name type specific_name language sql_data_access is_deterministic security_type"
        + " param_list:t returns:t body:t definer created:d modified:d sql_mode comment:t character_set_client"
        + " collation_connection db_collation body_utf8:t");
  }

  @Override
  public List<String> listSchemas() {
    return new ArrayList<String>(TABLES.keySet());
  }

  /** The CREATE TABLE statement of the table, or null when it is not one of these. */
  @Override
  public String getSchema(String name) throws Exception {
    ColumnInfo[] columns = getTableInfo(null, "INFORMATION_SCHEMA", name, null);
    if (columns.length == 0) {
      return null;
    }
    StringBuilder sql = new StringBuilder("CREATE TABLE `").append(columns[0].getTableName()).append("` (");
    for (int i = 0; i < columns.length; i++) {
      sql.append(i > 0 ? ", " : "").append('`').append(columns[i].getName()).append("` ")
          .append(MysqlTypeCodec.toDdlType(columns[i].getType(), columns[i].getLength(), Boolean.TRUE));
    }
    return sql.append(")").toString();
  }

  @Override
  public ColumnInfo[] getTableInfo(String catalog, String schema, String table, String column) throws Exception {
    List<ColumnInfo> found = new ArrayList<ColumnInfo>();
    for (Map.Entry<String, String> e : TABLES.entrySet()) {
      if (!e.getKey().equalsIgnoreCase(table)) {
        continue;
      }
      String[] items = e.getValue().split(" ");
      for (String item : items) {
        String[] parts = item.split(":");
        if (column != null && !parts[0].equalsIgnoreCase(column)) {
          continue;
        }
        String type = parts.length > 1 ? parts[1] : "";
        int sqlType = type.equals("i") ? Types.INTEGER : type.equals("l") ? Types.BIGINT
            : type.equals("d") ? Types.TIMESTAMP : Types.VARCHAR;
        found.add(column(found.size(), e.getKey(), parts[0], sqlType, type.equals("t") ? 65535 : 64));
      }
    }
    return found.toArray(new ColumnInfo[0]);
  }

  /** A nullable column of the table, of the SQL type and length. */
  static ColumnInfo column(int index, String table, String name, int sqlType, int length) {
    int precision = sqlType == Types.BIGINT ? 19 : sqlType == Types.INTEGER ? 10 : length;
    return new ColumnInfo(index, "def", "INFORMATION_SCHEMA", table, name, sqlType, 0, length, precision, 0, false,
        false, false, true, true, false, false, name, null, null);
  }
}

package RenvaLin;

/**
 * Reads the parts of a SELECT that the Excel operations are given as
 * properties: the table key, the WHERE condition (criteria), ORDER BY and
 * LIMIT. Each is null when the statement has none. The operations do not
 * evaluate the criteria: the SQL engine filters the rows.
 */
public class CriteriaBuilder {
  /** The name the statement knows its table by: the alias when there is one, else the table name. */
  public String getTableKey(AbstractBlockState statement) {
    QualifiedName name = statement == null ? null : statement.getTableName();
    if (name == null) {
      return null;
    }
    return name.hasAlias() ? name.getAlias() : name.getTable();
  }

  /**
   * The WHERE condition as SQL text, or null without one. The table's columns and the
   * flag are the caller's; the condition is passed on as written, for the engine resolves it.
   */
  public String buildCriteria(AbstractBlockState statement, TableInfo2 table, boolean useInternalNames) {
    Object condition = statement == null ? null : statement.getCondition();
    if (condition == null) {
      return null;
    }
    String text = condition.toString();
    return StringUtil.isBlank(text) ? null : text;
  }

  /** The ORDER BY items as SQL text separated by commas, or null without ORDER BY. */
  public String buildOrderBy(AbstractBlockState statement, boolean quote) {
    ColumnList items = statement == null ? null : statement.getOrderBy();
    if (items == null || items.size() == 0) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(items.get(i));
    }
    return sb.toString();
  }

  /** The LIMIT of the statement as text, or null without LIMIT. */
  public String buildLimit(AbstractBlockState statement) {
    Object limit = statement == null ? null : statement.getLimit();
    if (limit == null || ((Integer) limit).intValue() < 0) {
      return null;
    }
    String text = limit.toString();
    return StringUtil.isBlank(text) ? null : text.trim();
  }
}

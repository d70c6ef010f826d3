/*
 * Lists SQL statement parts, from columns and table through limit and values, plus NONE.
 */
package RenvaLin;

public enum SqlClause {
   NONE,
   COLUMNS,
   TABLE,
   CRITERIA,
   GROUPBY,
   WITH,
   HAVING,
   ORDERBY,
   NESTED_QUERY,
   OFFSET,
   LIMIT,
   VALUES;
}

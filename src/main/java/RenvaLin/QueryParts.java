package RenvaLin;

/**
 * Intermediate container for data.
 */
class QueryParts
{
  SharedStringsHandler fromClause;
  WorkbookParser whereClause;
  StylesParser         groupClause;
  SheetRels       orderClause;
  TableIndex[]    columns;
}

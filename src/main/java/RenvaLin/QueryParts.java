/*
 * Groups the parsed workbook pieces and table indexes for passing together.
 */
package RenvaLin;

/**
 * Intermediate container for data.
 */
class QueryParts
{
  SharedStringsHandler sharedStrings;
  WorkbookParser workbook;
  StylesParser         styles;
  SheetRels       relations;
  TableIndex[]    tables;
}

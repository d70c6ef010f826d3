package RenvaLin;

/** Turns the columns of a result into the columns it is reported with (ColumnMapping in, out). */
interface ColumnProcessor {
  void transform(ColumnMapping mapping) throws Exception;
}

package RenvaLin;

/** A capture of the changes of a table from a database's log (Oracle LogMiner ...). */
public interface ChangeCapture {
  /** The changes for the prepared SELECT of the table (its condition giving the position to start at). */
  EvalRow openChangeStream(Row row, FieldSpec fieldSpec) throws Exception;

  /** Ends the capture session, so that the next stream starts a new one. */
  void reset();
}

package RenvaLin;

/** A query of the changes of a table (rows with _cdatasync_active, _cdatasync_start and perhaps _cdatasync_operation). */
public interface ChangeTrackingAware {
  EvalRow evaluate(Row row, FieldSpec spec) throws Exception;
}

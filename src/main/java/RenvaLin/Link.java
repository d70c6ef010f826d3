package RenvaLin;

/** A cursor that a result source links to a prepared row (ResultSource.getLink). */
public interface Link {
  EvalRow getCursor() throws Exception;
}

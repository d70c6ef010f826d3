package RenvaLin;

/**
 * A value as the engine's row lists hold it: the value, its SQL type (java.sql.Types), whether it
 * is NULL, and how it sorts against another value (NULL first, then by the context's comparer).
 */
public interface Evaluator {
  Object getValue();

  int getType();

  boolean isNull();

  /** Less than 0, 0 or more than 0 as this value sorts before, with or after the other. */
  int compare(Evaluator other, Context context);
}

package RenvaLin;

/** An object that hands calls on to the result source it holds. */
public interface ConnectionHolder {
  ResultSource getDelegate() throws Exception;
}

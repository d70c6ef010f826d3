package RenvaLin;

public interface ThrowingAction {
  /**
   * Like Runnable, but run may throw checked exceptions.
   */
  void run() throws Exception;
}

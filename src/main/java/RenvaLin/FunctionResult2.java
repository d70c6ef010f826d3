package RenvaLin;

/**
 * Something run on a workbook, as ExecutionContext2 records it: the session of the workbook it
 * runs in (the book's name) and the context it runs under (named by its key).
 */
public class FunctionResult2 {
  /** The context the run belongs to. */
  public final Context context;
  private final Session session;

  public FunctionResult2(String bookName, String key) {
    this.session = new Session(bookName);
    this.context = new Context(key);
  }

  public Session getSession() {
    return session;
  }

  /** The workbook a run takes place in. */
  public static class Session {
    private final String bookName;

    public Session(String bookName) {
      this.bookName = bookName;
    }

    public String getBookName() {
      return bookName;
    }
  }

  /** The context of a run, known by its key. */
  public static class Context {
    private final String key;

    public Context(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }
}

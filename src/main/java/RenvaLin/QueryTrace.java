package RenvaLin;

/**
 * The trace of the statements the engine runs, written to the log named by the system property
 * RenvaLin.querytrace (or to standard error when the property is "stderr"); off when unset.
 */
final class QueryTrace {
  static final boolean enabled = !StringUtil.isEmpty(System.getProperty("RenvaLin.querytrace"));

  private QueryTrace() {
  }

  static void log(String message) {
    if (!enabled) {
      return;
    }
    String target = System.getProperty("RenvaLin.querytrace");
    if ("stderr".equalsIgnoreCase(target)) {
      System.err.println(message);
    } else {
      LogWriter.getLogger(target).log(3, "querytrace", "{0}", message);
    }
  }

  /** Traces the end of a statement: its error, or the columns of its result. */
  static void finish(Exception error, EvalRow result) {
    if (!enabled) {
      return;
    }
    if (error != null) {
      log("*** Failed: " + StringUtil.getMessage(error));
      return;
    }
    try {
      StringBuilder sb = new StringBuilder("*** Result columns:");
      ColumnInfo[] columns = result == null ? null : result.getColumns();
      for (int i = 0; columns != null && i < columns.length; i++) {
        sb.append(' ').append(columns[i].getName()).append(':').append(columns[i].getTypeName());
      }
      log(sb.toString());
    } catch (Exception e) {
      log("*** Result columns not readable: " + StringUtil.getMessage(e));
    }
  }
}

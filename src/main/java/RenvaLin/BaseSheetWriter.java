package RenvaLin;

/** The base of the listeners that pass the records a sheet writer adds or skips on to its context. */
abstract class BaseSheetWriter {
  protected final WriterContext writer;

  protected BaseSheetWriter(WriterContext context) {
    this.writer = context;
  }

  /** Whether the writing this listener serves is still going on. */
  protected abstract boolean isActive();
}

package RenvaLin;

/**
 * A statement compiled for a result source (a prepared query): the selector it came from and its
 * parsed statement. It is parsed once and run as often as wanted with new parameter values.
 */
public class CompiledExpression implements Row {
  private final Selector selector;
  private final ArgumentList statement;
  private boolean closed;

  public CompiledExpression(Selector selector, ArgumentList statement) {
    this.selector = selector;
    this.statement = statement;
  }

  /** Compiles the statement of the selector: an ArgumentList as it is, SQL text parsed. */
  public static CompiledExpression compile(Selector selector) throws ProviderException {
    Object st = selector.getStatement();
    if (st instanceof ArgumentList) {
      return new CompiledExpression(selector, (ArgumentList) st);
    }
    if (st instanceof Node) {
      return new CompiledExpression(selector, new ArgumentList((Node) st));
    }
    if (st == null) {
      throw new ProviderException("ParseError", Messages.format("The statement is empty."));
    }
    return new CompiledExpression(selector, ArgumentList.parse(st.toString()));
  }

  @Override
  public Selector getSelector() {
    return selector;
  }

  @Override
  public ArgumentList getStatement() {
    return statement;
  }

  /** The options the statement is run with (the selector's arguments), or null. */
  public Options getOptions() {
    return selector != null && selector.getArguments() instanceof Options ? (Options) selector.getArguments() : null;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public void close() {
    closed = true;
  }

  @Override
  public String toString() {
    return String.valueOf(statement);
  }
}

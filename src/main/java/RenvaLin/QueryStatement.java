package RenvaLin;

/**
 * Statement holding a QUERY value.
 */
public class QueryStatement extends Node {
  private String queryValue;

  public QueryStatement(NodeContext info) {
    super(info);
  }

  public String getQueryValue() {
    return queryValue;
  }

  @Override
  public void accept(QueryVisitor v) throws Exception {
  }

  /**
   * Reads the statement from the token stream.
   * @throws Exception
   */
  public QueryStatement(SqlTokenizer v, NodeContext info) throws Exception {
    super(info);
    v.next(); // skip the first token
    SqlToken t = v.next();
    // The QUERY keyword is optional. With it, the value is the token after the keyword; without
    // it, the value is the token itself.
    if (t.equalsText("QUERY")) {
      t = v.next();
      queryValue = t.text;
    }
    else {
      queryValue = t.text;
    }
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    queryValue = ((QueryStatement) source).queryValue;
  }

  @Override
  public Object clone() {
    // Built with null info, then filled by copyFrom.
    QueryStatement result = new QueryStatement(null);
    result.copyFrom(this);
    return result;
  }
}

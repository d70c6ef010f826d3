/*
 * Parses a USE statement and keeps the database name, taken from the current token after
 * StatementResolver.resolve runs.
 */
package RenvaLin;

public class UseStatement
  extends Node
{
  private String databaseName;
  
  public UseStatement(SqlTokenizer parser, NodeContext context)
    throws Exception
  {
    super(context);
    
    parser.expectKeyword("USE");
    
    StatementResolver.resolve(this, parser);
    databaseName = parser.current().text;
    // Parsing succeeds only when the tokenizer is still valid and a name was read; otherwise a
    // syntax error carries the tokenizer position.
    if ((parser.isValid()) && (databaseName != null)) {
      return;
    }
    throw parser.error(Messages.format("Syntax error near [{0}]", 
      Integer.valueOf(parser.position())));
  }


  @Override
  public void accept(QueryVisitor visitor)
    throws Exception
  {}
  
  public String getDatabaseName()
  {
    return this.databaseName;
  }
  
  private UseStatement(NodeContext sqlContext)
  {
    super(sqlContext);
  }
  
  @Override
  public Object clone()
  {
    // The private constructor passes a null context; copyFrom then fills in the node state and the
    // name.
    UseStatement queryGroup = new UseStatement(
      null);
    queryGroup.copyFrom(this);
    return queryGroup;
  }
  
  @Override
  protected void copyFrom(Node source)
  {
    super.copyFrom(source);
    databaseName = ((UseStatement)source).databaseName;
  }
}

/*
 * Parses a transaction or lock statement: the leading keyword must be LOCK, UNLOCK, COMMIT,
 * ROLLBACK, BEGIN or END. Every following token up to a semicolon or the end of input is kept as
 * an argument.
 */
package RenvaLin;

final class MacroStatement extends Node
{

  @Override
  public void accept(QueryVisitor visitor)
    throws Exception
  {}

  private String name;
  private String[] arguments;

  public MacroStatement(SqlTokenizer parser, NodeContext context) throws Exception
  {
    super(context);

    SqlToken token = parser.next();
    if (token.equalsText("LOCK")||
        token.equalsText("COMMIT")||
        token.equalsText("ROLLBACK")||
        token.equalsText("UNLOCK")||
        token.equalsText("BEGIN")||
        token.equalsText("END")
        )
    {
      name = token.text.toUpperCase();
      // the words that may follow (BEGIN TRANSACTION, LOCK TABLES t WRITE ...)
      java.util.Vector<String> rest = new java.util.Vector<String>();
      // The semicolon is only peeked, not consumed, so the caller still sees it.
      while (!parser.isAtEnd() && !parser.peek().equalsText(";"))
        rest.add(parser.next().text);
      arguments = rest.toArray(new String[0]);
      return;
    }
    
    // Any other first token ends parsing with this error.
    throw Messages.create("Macro",
      "Unrecognized keyword: '{0}'.", new Object[]{token.text});
  }

  /** The keyword of the statement: LOCK, UNLOCK, COMMIT, ROLLBACK, BEGIN or END. */
  @Override
  public String getName()
  {
    return name;
  }

  /** The words that follow the keyword. */
  public String[] getArguments()
  {
    return arguments;
  }

  private MacroStatement() 
  {
    super(null);
  }
  
  @Override
  public Object clone()
  {
    MacroStatement queryGroup = new MacroStatement();
    queryGroup.copyFrom(this);
    return queryGroup;
  }

  @Override
  protected void copyFrom(Node source)
  {
    super.copyFrom(source);
    MacroStatement query = (MacroStatement)source;
    name = query.name;
    // The array reference is copied, so a clone and its source share one arguments array.
    arguments = query.arguments;
  }
}

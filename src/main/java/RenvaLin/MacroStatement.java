package RenvaLin;

final class MacroStatement extends Node
{

  @Override
  public void accept(QueryVisitor visitor)
    throws Exception
  {}

  private String name;
  private String[] arguments;

  public MacroStatement(ConnectionInfo parser, SqlContext context) throws Exception
  {
    super(context);

    SqlToken token = parser.nextToken();
    if (token.equalsText("LOCK")||
        token.equalsText("COMMIT")||
        token.equalsText("ROLLBACK")||
        token.equalsText("UNLOCK")||
        token.equalsText("BEGIN")||
        token.equalsText("END")
        )
    {
      return;
    }
    
    throw ParserErrors.syntaxError("Macro",
      "Unrecognized keyword: '{0}'.", new Object[]{token.text});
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
    arguments = query.arguments;
  }
}

package RenvaLin;

public abstract class SourcedObject
{
  SourceNode source;

  public SourcedObject( SourceNode source )
  {
    this.source = source;
  }

  public SourceNode getSource()
  {
    return source;
  }
}

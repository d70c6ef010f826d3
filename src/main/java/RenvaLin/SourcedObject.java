/*
 * Base class holding the node each object was created from.
 */
package RenvaLin;

public abstract class SourcedObject
{
  Node source;

  public SourcedObject( Node source )
  {
    this.source = source;
  }

  public Node getSource()
  {
    return source;
  }
}

/*
 * Syntax-tree node that carries only a name; accept is empty, so a visitor is never called for it.
 */
package RenvaLin;

public class NamedToken extends Node
{
	String name;

    public NamedToken(String name, NodeContext ctx)
    {
        super(ctx);
        this.name = name;
    }

    private NamedToken(NodeContext ctx)
    {
        super(ctx);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        // Uses the private constructor with a null context; copyFrom then fills in the base state
        // and name from this node.
        NamedToken n = new NamedToken(null);
        n.copyFrom(this);
        return n;
    }

    @Override
    protected void copyFrom(Node other)
    {
        super.copyFrom(other);
        // Assumes other is a NamedToken; any other Node type causes a ClassCastException.
        name = ((NamedToken) other).name;
    }
}

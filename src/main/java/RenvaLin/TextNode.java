/*
 * Syntax-tree node holding one trimmed piece of text. The tokenizer constructor takes the current
 * line from the tokenizer's offset onward, then advances the tokenizer to its end. accept does
 * nothing, and clone copies the text.
 */
package RenvaLin;

public class TextNode extends Node
{
	private String text;

    public TextNode(NodeContext ctx)
    {
        super(ctx);
    }

    public TextNode(SqlTokenizer block, NodeContext ctx) throws Exception
    {
    	super(ctx);

        // Example: the line "  abc def " with offset 2 gives "abc def".
        text = block.getLine().substring(block.getOffset()).trim();

        // Drains the tokenizer, so none of this text is left for the caller to read.
        while (!block.isAtEnd()) 
        	block.next();
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        TextNode n = new TextNode(null);
        n.copyFrom(this);
        return n;
    }

    @Override
    protected void copyFrom(Node other)
    {
        super.copyFrom(other);
        text = ((TextNode) other).text;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}

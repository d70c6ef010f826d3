/*
 * A template node for the break tag, accepted under any of four prefixed or plain names. It
 * rejects any attributes when built, and rendering it always throws BreakMisuseException.
 */
package RenvaLin;

public class BreakStatement implements RenderNode{
    static final NodeName NAME = new NodeName("break","rsb:break","api:break","arc:break");

    private String tagName = null;
    private XmlElement element = null;

    public BreakStatement(XmlElement element) throws TemplateException {
        this.element = element;
        tagName = NAME.resolve(element);
        if(element.attributes != null && element.attributes.size() != 0)
            throw new TemplateException(getTagName(), getTagName()+" should not have any attributes.", this.element);
    }

    @Override
    public void render( RenderContext visitor ) throws ProviderException {
        // The location is set before enter so that the exception thrown below is tied to this
        // element.
        visitor.setLocation(element.location);
        visitor.enter(this);
        try{
            throw new BreakMisuseException(element);
        }finally{
            visitor.exit(this);
        }
    }

    public String getTagName(){
        return tagName;
    }
}

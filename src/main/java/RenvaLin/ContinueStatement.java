/*
 * A template node for the continue tag, recognised under the plain name or one of three prefixed
 * forms. Building it fails if the element has any attribute, and render never returns normally
 * because it throws ContinueMisuseException.
 */
package RenvaLin;

public class ContinueStatement implements RenderNode {
    static final NodeName NAME = new NodeName("continue","rsb:continue","api:continue","arc:continue");

    private String tagName = null;

    private XmlElement element = null;


    public ContinueStatement(XmlElement element) throws TemplateException {
        this.element = element;
        tagName = NAME.resolve(element);
        if(element.attributes != null && element.attributes.size() != 0)
            throw new TemplateException(getTagName(), getTagName()+" should not have any attributes.", this.element);
    }

    @Override
    public void render(RenderContext visitor) throws ProviderException {
        // The element location is recorded first so that the thrown exception is reported at this
        // tag.
        visitor.setLocation(element.location);
        visitor.enter(this);
        try{
            throw new ContinueMisuseException(element);
        }finally{
            visitor.exit(this);
        }
    }

    public String getTagName(){
        return tagName;
    }
}

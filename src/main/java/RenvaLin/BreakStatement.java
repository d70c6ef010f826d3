package RenvaLin;

public class BreakStatement implements ScriptStatement{
    static final NodeName NAME = new NodeName("break","rsb:break","api:break","arc:break");

    private String tagName = null;
    private XmlElement element = null;

    public BreakStatement(XmlElement element) throws TemplateException {
        this.element = element;
        tagName = NAME.getName(element);
        if(element.attributes != null && element.attributes.size() != 0)
            throw new TemplateException(getTagName(), getTagName()+" should not have any attributes.", this.element);
    }

    @Override
    public void evaluate( TreeVisitor visitor ) throws ProviderException {
        visitor.setLine(element.line);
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

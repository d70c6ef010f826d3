package RenvaLin;

public class FormulaResult
    implements Cloneable
{

    private BufferList title = new BufferList();
    private BufferList author = new BufferList();
    private BufferList subject = new BufferList();
    private BufferList keywords = new BufferList();
    private BufferList comments = new BufferList();
    private int pageCount;
    private long charCount;

    public String getTitle()
    {
        return title.getValue();
    }

    public String getAuthor()
    {
        return author.getValue();
    }

    public String getSubject()
    {
        return subject.getValue();
    }

    public String getKeywords()
    {
        return keywords.getValue();
    }

    public String getComments()
    {
        return comments.getValue();
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public long getCharCount()
    {
        return charCount;
    }

    public void setTitle(String value)
    {
        title.setValue(value);
    }

    public void setAuthor(String value)
    {
        author.setValue(value);
    }

    public void setSubject(String value)
    {
        subject.setValue(value);
    }

    public void setKeywords(String value)
    {
        keywords.setValue(value);
    }

    public void setComments(String value)
    {
        comments.setValue(value);
    }

    public void setPageCount(int value)
    {
        pageCount = value;
    }

    public void setCharCount(long value)
    {
        charCount = value;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}

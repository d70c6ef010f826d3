/*
 * Stores a document's text properties (title, author, subject, keywords, comments) in BufferList
 * holders, plus a page count and a character count. Plain getters and setters read and write each
 * field. clone gives the copy its own holders, so later text changes on either object stay on that
 * object.
 */
package RenvaLin;

public class DocumentProperties
    implements Cloneable
{

    private BufferList title = new BufferList();
    private BufferList author = new BufferList();
    private BufferList subject = new BufferList();
    private BufferList keywords = new BufferList();
    private BufferList comments = new BufferList();
    /**
     * Not validated: any int or long is stored as given, including zero or negative values.
     */
    private int pageCount;
    private long charCount;

    public String getTitle()
    {
        return title.get();
    }

    public String getAuthor()
    {
        return author.get();
    }

    public String getSubject()
    {
        return subject.get();
    }

    public String getKeywords()
    {
        return keywords.get();
    }

    public String getComments()
    {
        return comments.get();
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
        title.set(value);
    }

    public void setAuthor(String value)
    {
        author.set(value);
    }

    public void setSubject(String value)
    {
        subject.set(value);
    }

    public void setKeywords(String value)
    {
        keywords.set(value);
    }

    public void setComments(String value)
    {
        comments.set(value);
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
        // super.clone copies pageCount and charCount and, at first, shares the original's
        // BufferList references. Each holder is then replaced with a new BufferList built from the
        // same text, so setTitle on the copy cannot change the original's title.
        DocumentProperties copy = (DocumentProperties) super.clone();
        copy.title = new BufferList(title.get());
        copy.author = new BufferList(author.get());
        copy.subject = new BufferList(subject.get());
        copy.keywords = new BufferList(keywords.get());
        copy.comments = new BufferList(comments.get());
        return copy;
    }
}

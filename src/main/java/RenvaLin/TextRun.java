package RenvaLin;

/**
 * A run of a comment's text: the text as written in the part and its run properties (&lt;rPr&gt; xml).
 */
public class TextRun {
    public String text = "";
    public String properties = "";

    public String toXml() {
        return "<r>" + (properties == null ? "" : properties) + "<t xml:space=\"preserve\">" + (text == null ? "" : text) + "</t></r>";
    }
}

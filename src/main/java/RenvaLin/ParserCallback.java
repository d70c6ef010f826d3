package RenvaLin;

/** The receiver a DocumentParser is made with: a listener of its tokens. */
public interface ParserCallback extends ParserListener {
}

package RenvaLin;

/** Takes text in pieces, as a response is decoded. */
public interface CharacterHandler {
    void characters(char[] chars, int offset, int length) throws Exception;
}

package RenvaLin;

/**
 * A producer of text that writes it to the sink it is given (StringWriterBuffer.acceptVisitor
 * sets itself as the sink and has it process). (SheetSource is the xml of a package part.)
 */
interface SheetSource3 {
    void setSink(TextSink sink);

    /** Writes the text to the sink. */
    void process();
}

package RenvaLin;

/** Receives text in pieces (StringWriterBuffer collects them). */
interface TextSink {
    void write(String text);
}

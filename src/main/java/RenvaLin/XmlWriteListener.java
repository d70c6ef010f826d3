package RenvaLin;

/** Follows an XmlWriter2: each piece of XML it writes, and the end of a document, with the writer's depth. */
interface XmlWriteListener {
    void onOutput(int depth, String data);

    void onComplete(int depth);
}

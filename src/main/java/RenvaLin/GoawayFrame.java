package RenvaLin;

/**
 * HTTP/3 GOAWAY frame (type 7): one variable-length integer, the stream or push ID from which requests are not processed.
 */
class GoawayFrame extends VarIntFrame {
    public GoawayFrame() {
        super(7, "Http3.GoawayFrame");
    }
}

package RenvaLin;

/**
 * HTTP/3 MAX_PUSH_ID frame (type 13): one variable-length integer, the largest push ID the client accepts.
 */
class MaxPushIdFrame extends VarIntFrame {
    public MaxPushIdFrame() {
        super(13, "Http3.MaxPushIdFrame");
    }
}

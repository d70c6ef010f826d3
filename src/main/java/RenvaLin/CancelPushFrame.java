package RenvaLin;

/**
 * HTTP/3 CANCEL_PUSH frame (type 3): one variable-length integer, the push ID of a server push to cancel.
 */
class CancelPushFrame extends VarIntFrame {
    public CancelPushFrame() {
        super(3, "Http3.CancelPushFrame");
    }
}

/*
 * A SessionRequest fixed to DEFAULT_MODE, with nothing else configured.
 */
package RenvaLin;

class DefaultSessionRequest extends SessionRequest {

    public DefaultSessionRequest() {
        super(DEFAULT_MODE);
    }
}

/*
 * Base for request filters, holding the current request and the names of sensitive parameters.
 */
package RenvaLin;

abstract class AbstractRequestFilter {

    public static final String[] SENSITIVE_PARAMS = new String[]{"password", "oauthverifier", "SecurityToken"};

    protected Node request;

    public void setRequest(Node request) {
        this.request = request;
    }
}

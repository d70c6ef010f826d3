/*
 * Answers a request with the connection's settings as JSON, labelled application/json and keyed by
 * the connection id.
 */
package RenvaLin;

public class JsonResponder extends ResponseHandler3 {

    @Override
	public void respond(Connection2 conn, ResponseCollector response) throws ProviderException {
		Response r = new Response(conn.getId(), ConfigValidator.toJson(conn));
		r.setContentType("application/json");
		response.setResponse(r);
	}
}

package RenvaLin;

/** A response to a request: the request's id, the body, its content type and the HTTP status code (200 unless set). */
public class Response {
  private final String id;
  private final String body;
  private String contentType = "text/plain";
  private int statusCode = 200;

  public Response(String id, String body) {
    this.id = id;
    this.body = body;
  }

  public String getId() {
    return id;
  }

  public String getBody() {
    return body;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
}

package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * An operation that sends one HTTP request (the input url, requesttype) and reads the response
 * into records with an exporter: XML or JSON by the defaultcontenttype input or the response's
 * content type, else the raw text. A subclass sets the request's content type and authentication
 * and may choose its own exporter. With __httptestfile in the input the content is read from that
 * file instead of the service. An exporter given this provider as its page handler reports the
 * token of the next page; the provider then requests that page (an absolute link, or the url with
 * the token as continuation-token) and reads it too.
 */
public abstract class HttpProviderBase implements LicenseTask {
  protected Connection2 context;
  protected AttributeReader params;
  protected HttpRequestConfig request;
  protected HttpTransfer response;
  protected AbstractExporter exporter;
  protected ProviderException pendingError;
  private String nextPage;

  @Override
  public String getName() {
    return "HTTP" + StringUtil.defaultIfEmpty(params == null ? null : params.get("requesttype"), "GET").toUpperCase();
  }

  @Override
  public void execute(Connection2 connection) throws ProviderException {
    context = connection;
    params = connection.getProperties();
    String url = params.get("url");
    String testFile = params.get("__httptestfile");
    if (StringUtil.isEmpty(url) && StringUtil.isEmpty(testFile)) {
      throw new ValidationException("The url of the request is required.");
    }
    while (url != null || !StringUtil.isEmpty(testFile)) {
      request = new HttpRequestConfig(params, connection.getLogger());
      request.setUrl(url);
      request.setMethod(StringUtil.defaultIfEmpty(params.get("requesttype"), "get").toUpperCase());
      pendingError = null;
      nextPage = null;
      exporter = createExporter();
      if (!StringUtil.isEmpty(testFile)) {
        try {
          exporter.writeText(new String(Files.readAllBytes(Paths.get(testFile)), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
          throw new ProviderException("500", "The test file could not be read: " + StringUtil.getMessage(e), e);
        }
        testFile = null;
      } else {
        setupContentType();
        setupAuthentication();
        response = new HttpTransfer(request);
        try {
          response.execute();
        } catch (ProviderException e) {
          handleError(e);
          return;
        }
        for (Map.Entry<String, List<String>> h : response.getResponseHeaders().entrySet()) {
          for (String value : h.getKey() == null ? List.<String>of() : h.getValue()) {
            onHeader(h.getKey(), value);
          }
        }
        if (pendingError != null) {
          throw pendingError;
        }
        exporter.writeText(response.getResponse());
      }
      exporter.finish();
      url = StringUtil.isEmpty(nextPage) || url == null ? null : nextPageUrl(url, nextPage);
    }
  }

  /** The exporter for the response, chosen by the defaultcontenttype input (raw text without one). */
  public AbstractExporter createExporter() throws ProviderException {
    return AbstractExporter.create(exportType(params.get("defaultcontenttype")), context);
  }

  /** A header of the response: a content type that names XML or JSON replaces a raw exporter. */
  public void onHeader(String name, String value) {
    if (StringUtil.equalsIgnoreCase(name, "content-type") && exporter != null && exporter.getType() == ExportType.RAW
        && exportType(value) != ExportType.RAW) {
      try {
        exporter = AbstractExporter.create(exportType(value), context);
      } catch (ProviderException e) {
        pendingError = e;
      }
    }
  }

  /** Sets the request's authentication; by default the input token is sent as bearer, when given. */
  public void setupAuthentication() throws ProviderException {
    if (!StringUtil.isEmpty(params.get("token"))) {
      request.setAuthorization("Bearer " + params.get("token"));
    }
  }

  /** Sets the content type of the request (that of the input contenttype by default). */
  public void setupContentType() throws ProviderException {
    if (!StringUtil.isEmpty(params.get("contenttype"))) {
      request.setContentType(params.get("contenttype"));
    }
  }

  /** A failed request: the error stands. */
  public void handleError(Exception e) throws ProviderException {
    if (e instanceof ProviderException) {
      throw (ProviderException) e;
    }
    throw new ProviderException("500", StringUtil.getMessage(e), e);
  }

  /** The token (or link) of the next page, reported by the exporter once a page is read. */
  public void setNextPage(String token) {
    nextPage = token;
  }

  private static String nextPageUrl(String url, String token) {
    if (token.contains("://")) {
      return token;
    }
    String base = url.replaceAll("([?&])continuation-token=[^&]*&?", "$1").replaceAll("[?&]$", "");
    return base + (base.contains("?") ? "&" : "?") + "continuation-token=" + StringUtil.urlEncode(token, true);
  }

  private static ExportType exportType(String contentType) {
    if (StringUtil.contains(contentType, "xml", true)) {
      return ExportType.XML;
    }
    return StringUtil.contains(contentType, "json", true) ? ExportType.JSON : ExportType.RAW;
  }
}

package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** SOAP requests posted to a service on loopback: the envelope, the records of the response, faults. */
class SoapRequestTest {
    private HttpServer server;
    private final Vector<String> requests = new Vector<String>();
    private volatile int status = 200;
    private volatile String response = "";

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/svc", x -> {
            requests.add(x.getRequestHeaders().getFirst("Content-Type") + "|" + x.getRequestHeaders().getFirst("SOAPAction") + "|"
                    + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = response.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            x.sendResponseHeaders(status, body.length);
            try (OutputStream o = x.getResponseBody()) { o.write(body); }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private SoapRequest request() throws Exception {
        return request(0);
    }

    private SoapRequest request(int version) throws Exception {
        SoapRequest soap = new SoapRequest(null);
        soap.setRequestContext(new Connection2());
        soap.setSoapVersion(version);
        soap.setMethodUri("http://example.org/books");
        soap.setMethodName("GetBooks");
        HttpSettings settings = soap.buildHttpSettings();
        settings.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/svc");
        soap.setHttpSettings(settings);
        soap.setSoapAction("http://example.org/books#GetBooks");
        return soap;
    }

    @Test
    void postsTheEnvelopeAndReadsTheRecords() throws Exception {
        response = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<m:GetBooksResponse xmlns:m=\"http://example.org/books\">"
                + "<m:Book id=\"1\"><m:Title>Dune</m:Title><m:Price currency=\"EUR\">9.50</m:Price></m:Book>"
                + "<m:Book id=\"2\"><m:Title><![CDATA[Tom & Jerry]]></m:Title></m:Book>"
                + "</m:GetBooksResponse></soap:Body></soap:Envelope>";
        SoapRequest soap = request();
        soap.addParameter("shelf", "A&amp;B");
        soap.addHeaderPath("/Envelope/Body/GetBooksResponse/Book");
        soap.setResultsEnabled(true);
        soap.invokePost();
        String[] sent = requests.get(0).split("\\|", 3);
        assertEquals("text/xml;charset=UTF-8", sent[0]);
        assertEquals("http://example.org/books#GetBooks", sent[1]);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                + "<m:GetBooks xmlns:m=\"http://example.org/books\"><shelf>A&amp;B</shelf></m:GetBooks></SOAP-ENV:Body></SOAP-ENV:Envelope>", sent[2]);
        assertEquals(2, soap.resultList.size());
        AttributeReader first = soap.resultList.get(0);
        assertEquals("1", first.get("id"));
        assertEquals("Dune", first.get("Title"));
        assertEquals("9.50", first.get("Price"));
        assertEquals("EUR", first.get("Price@currency"));
        assertEquals("Tom & Jerry", soap.resultList.get(1).get("Title"));
        assertTrue(soap.getResponse().contains("GetBooksResponse"));
    }

    @Test
    void soap12UsesItsNamespaceAndContentType() throws Exception {
        response = "<Envelope><Body><GetBooksResponse/></Body></Envelope>";
        SoapRequest soap = request(1);
        soap.invokePost();
        String[] sent = requests.get(0).split("\\|", 3);
        assertEquals("application/soap+xml; action=\"http://example.org/books#GetBooks\";charset=UTF-8", sent[0]);
        assertTrue(sent[2].contains("xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\""), sent[2]);
    }

    @Test
    void faultsBecomeErrors() throws Exception {
        status = 500;
        response = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>List does not exist.</faultstring>"
                + "<detail><errorstring>The list was deleted.</errorstring><errorcode>0x82000006</errorcode></detail>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        ProviderException e = assertThrows(ProviderException.class, () -> request().invokePost());
        assertEquals("soap:Server: List does not exist.: The list was deleted.", e.getMessage());
        // an error the service reports in a successful response
        status = 200;
        response = "<Envelope><Body><UpdateListItemsResponse><UpdateListItemsResult><Results><Result>"
                + "<ErrorCode>0x81020014</ErrorCode><ErrorText>Invalid data.</ErrorText></Result></Results>"
                + "</UpdateListItemsResult></UpdateListItemsResponse></Body></Envelope>";
        SoapRequest soap = request();
        HttpConnection connection = new HttpConnection(soap.httpSettings);
        e = assertThrows(ProviderException.class, () -> soap.executeWith("post", connection, soap.httpSettings));
        assertEquals("Invalid data.", e.getMessage());
        assertEquals("0x81020014", e.getName());
        // no method name, no request
        SoapRequest noMethod = new SoapRequest(null);
        noMethod.setHttpSettings(new HttpSettings());
        ServiceException se = assertThrows(ServiceException.class, noMethod::buildEnvelope);
        assertEquals(171, se.getCode());
    }
}

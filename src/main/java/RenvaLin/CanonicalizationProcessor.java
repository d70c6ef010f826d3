package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A canonicalization stage of a TransformPipe: writes the canonical form of its document (or of the
 * nodes an XPath expression selects) with one of the W3C methods: 0 C14N, 1 C14N with comments,
 * 2 exclusive C14N, 3 exclusive C14N with comments, 4 C14N 1.1, 5 C14N 1.1 with comments.
 * <p>
 * With an XPath, each selected element is canonicalized as a document subtree in its namespace
 * context (includeChildren false keeps the element and its attributes only); the results are joined.
 * inclusiveNamespaces is the InclusiveNamespaces PrefixList of the exclusive methods; postMD5 makes
 * the stage write the base64 MD5 digest of the canonical form instead of the form itself.
 */
class CanonicalizationProcessor extends PipeProcessor {
    private static final String[] METHODS = {
        CanonicalizationMethod.INCLUSIVE, CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
        CanonicalizationMethod.EXCLUSIVE, CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS,
        "http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/2006/12/xml-c14n11#WithComments"
    };

    private int method = 0;
    private String xpath = "";
    private boolean useStack = true;
    private boolean includeChildren = true;
    private String inclusiveNamespaces = "";
    private boolean postMD5 = false;

    public CanonicalizationProcessor(PipeCallback pipe, Object settings) {
        super(pipe);
        this.parseSettings = settings;
    }

    public void setMethod(int method) {
        if (method < 0 || method >= METHODS.length)
            throw new CompressionException(602, "The transform method " + method + " is not supported.");
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    public void setXPath(String xpath) {
        this.xpath = xpath == null ? "" : xpath;
    }

    /** Whether selected nodes keep the namespaces declared on their ancestors (their context). */
    public void setUseStack(boolean useStack) {
        this.useStack = useStack;
    }

    public void setIncludeChildren(boolean children) {
        this.includeChildren = children;
    }

    public void setInclusiveNamespaces(String prefixes) {
        this.inclusiveNamespaces = prefixes == null ? "" : prefixes;
    }

    public void setPostMD5(boolean postMD5) {
        this.postMD5 = postMD5;
    }

    @Override
    protected String transform(String xml) {
        try {
            byte[] canonical;
            if (xpath.length() == 0) {
                canonical = canonicalize(xml.getBytes(StandardCharsets.UTF_8));
            } else {
                Document doc = parse(xml);
                XPath xp = XPathFactory.newInstance().newXPath();
                xp.setNamespaceContext(new DocumentNamespaces(doc));
                NodeList nodes = (NodeList) xp.evaluate(xpath, doc, XPathConstants.NODESET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node n = nodes.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE)
                        out.write(canonicalize(subtree((Element) n)));
                    else if (n.getNodeType() == Node.DOCUMENT_NODE)
                        out.write(canonicalize(xml.getBytes(StandardCharsets.UTF_8)));
                    else
                        out.write(n.getTextContent().getBytes(StandardCharsets.UTF_8));
                }
                canonical = out.toByteArray();
            }
            if (postMD5)
                return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(canonical));
            return new String(canonical, StandardCharsets.UTF_8);
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 603, "Canonicalization failed: " + CompressionException.describe(e));
        }
    }

    // The canonical form of a whole document.
    private byte[] canonicalize(byte[] document) throws Exception {
        TransformService c14n = TransformService.getInstance(METHODS[method], "DOM");
        if (method == 2 || method == 3) {
            List<String> prefixes = new ArrayList<String>();
            for (String p : StringUtil2.split(inclusiveNamespaces, " ", true, true))
                prefixes.add(p.equals("#default") ? "#default" : p);
            c14n.init(new ExcC14NParameterSpec(prefixes));
        } else {
            c14n.init((C14NMethodParameterSpec) null);
        }
        OctetStreamData result = (OctetStreamData) c14n.transform(new OctetStreamData(new ByteArrayInputStream(document)),
                new DOMCryptoContext() {});
        try (InputStream in = result.getOctetStream()) {
            return in.readAllBytes();
        }
    }

    // The element as a document of its own, declaring the namespaces it inherits when useStack is set.
    private byte[] subtree(Element e) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setXmlStandalone(true);
        Element copy = (Element) doc.importNode(e, includeChildren);
        doc.appendChild(copy);
        if (useStack) {
            Map<String, String> inherited = new HashMap<String, String>();
            for (Node p = e.getParentNode(); p != null && p.getNodeType() == Node.ELEMENT_NODE; p = p.getParentNode()) {
                NamedNodeMap attrs = p.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Attr a = (Attr) attrs.item(i);
                    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && !inherited.containsKey(a.getName()))
                        inherited.put(a.getName(), a.getValue());
                }
            }
            for (Map.Entry<String, String> ns : inherited.entrySet())
                if (!copy.hasAttribute(ns.getKey()))
                    copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, ns.getKey(), ns.getValue());
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    // Resolves the prefixes of an XPath with the declarations found in the document.
    private static class DocumentNamespaces implements NamespaceContext {
        private final Map<String, String> prefixes = new HashMap<String, String>();

        DocumentNamespaces(Document doc) {
            collect(doc.getDocumentElement());
        }

        private void collect(Element e) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && a.getPrefix() != null
                        && !prefixes.containsKey(a.getLocalName()))
                    prefixes.put(a.getLocalName(), a.getValue());
            }
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE)
                    collect((Element) c);
        }

        @Override
        public String getNamespaceURI(String prefix) {
            String uri = prefixes.get(prefix);
            return uri == null ? XMLConstants.NULL_NS_URI : uri;
        }

        @Override
        public String getPrefix(String uri) {
            for (Map.Entry<String, String> e : prefixes.entrySet())
                if (e.getValue().equals(uri))
                    return e.getKey();
            return null;
        }

        @Override
        public Iterator<String> getPrefixes(String uri) {
            String p = getPrefix(uri);
            return p == null ? Collections.<String>emptyIterator() : Collections.singletonList(p).iterator();
        }
    }
}

package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML signatures with the canonicalization of TransformPipe checked against the JDK's XML DSig both
 * ways, CRLs parsed by ParsedSignature, certificate containers and the CMS settings.
 */
class XmlSignatureTest {
    static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    static final String DOC = "<order xmlns=\"urn:orders\" id=\"7\"><item qty=\"2\"   sku='A-1'>Widget &amp; bolt</item><!-- note --><total>9.50</total></order>";

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static String text(Node n) throws Exception {
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(n), new StreamResult(w));
        return w.toString();
    }

    static String canonical(String method, String xpath, String xml) {
        TransformPipe pipe = new TransformPipe();
        pipe.addTransform(method, xpath, true, true, "");
        pipe.setInputText(xml);
        return pipe.getOutput();
    }

    static String b64sha256(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
    }

    @Test
    void pipeCanonicalizesAsTheW3cMethodsSay() throws Exception {
        assertEquals("<order xmlns=\"urn:orders\" id=\"7\"><item qty=\"2\" sku=\"A-1\">Widget &amp; bolt</item><total>9.50</total></order>",
                canonical("C14N", "", DOC));
        assertTrue(canonical("C14N_COMMENTS", "", DOC).contains("<!-- note -->"));
        String nested = "<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:part b:x=\"1\">t</a:part><a:other/></a:root>";
        assertEquals("<a:part xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" b:x=\"1\">t</a:part>", canonical("C14N", "//a:part", nested));
        assertEquals("<a:part xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" b:x=\"1\">t</a:part>", canonical("EXC_C14N", "//a:part", nested));
        assertEquals("<a:other xmlns:a=\"urn:a\"></a:other>", canonical("EXC_C14N", "//a:other", nested));
        CompressionException e = assertThrows(CompressionException.class, () -> canonical("C14N_2000", "", DOC));
        assertEquals(602, e.getCode());
        assertThrows(CompressionException.class, () -> canonical("C14N", "", "<open>"));
        TransformPipe md5 = new TransformPipe();
        md5.addTransformOptions("C14N", "", true, true, "", true);
        md5.setInputText(DOC);
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(
                canonical("C14N", "", DOC).getBytes("UTF-8"))), md5.getOutput());
    }

    @Test
    void signaturesMadeWithThePipeValidateInTheJdkAndTheReverse() throws Exception {
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        XmlSignatureContext ctx = new XmlSignatureContext();
        assertEquals("C14N", ctx.canonicalizationMethod.get());
        ctx.signatureMethod.set("RSA-SHA256");

        // sign: digest of the canonical document, then the canonical SignedInfo signed
        String digest = b64sha256(canonical(ctx.canonicalizationMethod.get(), "", DOC));
        String signedInfo = "<ds:SignedInfo xmlns:ds=\"" + DS + "\">"
                + "<ds:CanonicalizationMethod Algorithm=\"" + CanonicalizationMethod.INCLUSIVE + "\"/>"
                + "<ds:SignatureMethod Algorithm=\"" + SignatureMethod.RSA_SHA256 + "\"/>"
                + "<ds:Reference URI=\"\"><ds:Transforms><ds:Transform Algorithm=\"" + Transform.ENVELOPED + "\"/></ds:Transforms>"
                + "<ds:DigestMethod Algorithm=\"" + DigestMethod.SHA256 + "\"/><ds:DigestValue>" + digest + "</ds:DigestValue></ds:Reference></ds:SignedInfo>";
        // SignedInfo is canonicalized where it stands: it inherits the document's default namespace
        String draft = DOC.replace("</order>", "<ds:Signature xmlns:ds=\"" + DS + "\">" + signedInfo
                + "<ds:SignatureValue></ds:SignatureValue></ds:Signature></order>");
        String canonicalInfo = canonical(ctx.canonicalizationMethod.get(), "//ds:SignedInfo", draft);
        assertTrue(canonicalInfo.startsWith("<ds:SignedInfo xmlns=\"urn:orders\" xmlns:ds=\"" + DS + "\">"), canonicalInfo);
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(kp.getPrivate());
        rsa.update(canonicalInfo.getBytes("UTF-8"));
        String signed = draft.replace("<ds:SignatureValue></ds:SignatureValue>",
                "<ds:SignatureValue>" + Base64.getEncoder().encodeToString(rsa.sign()) + "</ds:SignatureValue>");
        Document doc = parse(signed);
        Node sig = doc.getElementsByTagNameNS(DS, "Signature").item(0);
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        DOMValidateContext vc = new DOMValidateContext(kp.getPublic(), sig);
        assertTrue(fac.unmarshalXMLSignature(vc).validate(vc));
        Document changed = parse(signed.replace("9.50", "0.50"));
        DOMValidateContext vc2 = new DOMValidateContext(kp.getPublic(), changed.getElementsByTagNameNS(DS, "Signature").item(0));
        assertFalse(fac.unmarshalXMLSignature(vc2).validate(vc2));

        // verify: a JDK signature (exclusive C14N) checks out with the pipe's canonical forms
        Document jdkDoc = parse(DOC);
        Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
                List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(ref));
        DOMSignContext sc = new DOMSignContext(kp.getPrivate(), jdkDoc.getDocumentElement());
        sc.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(si, null).sign(sc);
        String jdkSigned = text(jdkDoc);
        Node jdkSig = jdkDoc.getElementsByTagNameNS(DS, "Signature").item(0);
        String value = jdkDoc.getElementsByTagNameNS(DS, "SignatureValue").item(0).getTextContent().replaceAll("\\s", "");
        String digestValue = jdkDoc.getElementsByTagNameNS(DS, "DigestValue").item(0).getTextContent();
        rsa.initVerify(kp.getPublic());
        rsa.update(canonical("EXC_C14N", "//ds:SignedInfo", jdkSigned).getBytes("UTF-8"));
        assertTrue(rsa.verify(Base64.getDecoder().decode(value)));
        jdkSig.getParentNode().removeChild(jdkSig);
        assertEquals(digestValue, b64sha256(canonical("EXC_C14N", "", text(jdkDoc))));
    }

    @Test
    void crlsParseIntoParsedSignatureAsTheJdkReadsThem() throws Exception {
        for (String name : new String[] { "ks.crl", "ossl.crl" }) {
            byte[] der;
            try (InputStream in = XmlSignatureTest.class.getResourceAsStream("/asn1/" + name)) {
                der = in.readAllBytes();
            }
            X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
            ParsedSignature p = new ParsedSignature();
            p.parse(der);
            assertEquals(crl.getVersion(), p.version + 1);
            assertEquals(crl.getSigAlgOID(), p.subject);
            assertEquals(Hex.encode(crl.getIssuerX500Principal().getEncoded()), p.issuer);
            assertEquals(crl.getRevokedCertificates().size(), p.certificates.size());
            assertArrayEquals(crl.getTBSCertList(), p.contentBytes);
            assertArrayEquals(crl.getSignature(), p.signatureBytes);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            assertEquals(f.format(crl.getThisUpdate()), p.digest);
            assertEquals(f.format(crl.getNextUpdate()), p.signer);
        }
        assertThrows(CompressionException.class, () -> new ParsedSignature().parse(new byte[] { 0x30, 0x05, 0x02 }));
    }

    @Test
    void containersLoadCertificatesAndKeysAndCmsSettingsApply() throws Exception {
        SignatureContainer p12 = new SignatureContainer();
        byte[] store;
        try (InputStream in = XmlSignatureTest.class.getResourceAsStream("/tls/client.p12")) {
            store = in.readAllBytes();
        }
        p12.loadWithPassword(store, "changeit");
        assertEquals(0, p12.getErrorCode());
        assertEquals("PKCS12", p12.getContextName());
        p12.selectSubject("Test Client");
        assertEquals("CN=Test Client,O=RenvaLin Test", p12.getSigner().subject);
        assertTrue(p12.hasPrivateKey());
        assertEquals(271, assertThrows(CompressionException.class, () -> p12.selectSubject("Nobody")).getCode());
        SignatureContainer wrong = new SignatureContainer();
        wrong.loadWithPassword(store, "nope");
        assertEquals(272, wrong.getErrorCode());

        SignatureContainer pem = new SignatureContainer();
        try (InputStream in = XmlSignatureTest.class.getResourceAsStream("/tls/certkey.pem")) {
            pem.load(in.readAllBytes());
        }
        assertTrue(pem.hasKeyPair());
        assertTrue(pem.hasPrivateKey());
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(pem.getPrivateKey().getPrivate());
        s.update(DOC.getBytes());
        byte[] sig = s.sign();
        s.initVerify(pem.getSigner().certificate.certificate);
        s.update(DOC.getBytes());
        assertTrue(s.verify(sig));

        CmsProperties cms = new CmsProperties(null, null);
        cms.config("IncludeCertificateFormat=2");
        assertEquals("2", cms.config("IncludeCertificateFormat"));
        cms.config("ValidateCertChain=false");
        assertEquals("false", cms.config("ValidateCertChain"));
        assertEquals("16", cms.config("SSLSecurityFlags"));
        assertThrows(CompressionException.class, () -> cms.config("IncludeCertificateFormat=5"));
        assertEquals(202, assertThrows(CompressionException.class, () -> cms.config("NoSuchSetting=1")).getCode());
        cms.reset();
        assertEquals("1", cms.config("IncludeCertificateFormat"));
    }
}

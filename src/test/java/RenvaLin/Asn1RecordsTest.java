package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The ASN.1 records against certificates, CRLs and CMS messages made with keytool and openssl
 * (src/test/resources/asn1), read back with java.security.cert.
 */
class Asn1RecordsTest {

    static byte[] read(String name) throws Exception {
        try (InputStream in = Asn1RecordsTest.class.getResourceAsStream("/asn1/" + name)) {
            return in.readAllBytes();
        }
    }

    static X509Certificate jdkCertificate(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    /** The content of a CMS ContentInfo: SEQUENCE { contentType, [0] EXPLICIT content }. */
    static byte[] cmsContent(byte[] contentInfo, String type) {
        AbstractRecord info = new AbstractRecord();
        info.decode(contentInfo);
        ObjectIdentifierRecord contentType = new ObjectIdentifierRecord();
        int pos = contentType.decode(info.content, 0);
        assertEquals(type, contentType.value);
        AbstractRecord explicit = new AbstractRecord();
        explicit.decode(info.content, pos);
        return explicit.content;
    }

    @Test
    void certificatesDecodeAndEncodeBackAsTheJdkReadsThem() throws Exception {
        for (String name : new String[] { "ec.der", "ca.der", "ossl-ca.der" }) {
            byte[] der = read(name);
            X509Certificate x = jdkCertificate(der);
            ExtendedCertificate cert = new ExtendedCertificate();
            cert.decode(der);
            assertArrayEquals(der, cert.toByteArray(), name);

            TbsCertificate tbs = cert.tbsCertificate;
            assertArrayEquals(x.getTBSCertificate(), tbs.toByteArray());
            assertEquals(x.getVersion(), tbs.version.value + 1);
            assertEquals(x.getSerialNumber(), tbs.serialNumber.number);
            assertEquals(x.getSigAlgOID(), cert.signatureAlgorithm.algorithm.value);
            assertEquals(x.getSigAlgOID(), tbs.signature.algorithm.value);
            assertArrayEquals(x.getIssuerX500Principal().getEncoded(), tbs.issuer.data);
            assertArrayEquals(x.getSubjectX500Principal().getEncoded(), tbs.subject.toByteArray());
            assertEquals(x.getNotBefore(), tbs.notBefore.getDate());
            assertEquals(x.getNotAfter(), tbs.notAfter.getDate());
            assertArrayEquals(x.getPublicKey().getEncoded(), tbs.subjectPublicKeyInfo.toByteArray());
            assertArrayEquals(x.getSignature(), cert.signature.data);
            for (String oid : x.getNonCriticalExtensionOIDs())
                assertFalse(tbs.getExtension(oid).body.isPresent(), oid);
            for (String oid : x.getCriticalExtensionOIDs())
                assertEquals((byte) 0xFF, tbs.getExtension(oid).body.content[0], oid);
            for (int i = 0; i < tbs.extensions.childCount(); i++) {
                CertificateExtension ext = (CertificateExtension) tbs.extensions.childAt(i);
                byte[] jdk = x.getExtensionValue(ext.header.value);
                assertArrayEquals(jdk, new OctetStringRecord(ext.trailer.data).toByteArray());
                ShortRecordDecoder wrapped = new ShortRecordDecoder();
                wrapped.decode(jdk);
                assertArrayEquals(ext.trailer.data, wrapped.reader.toByteArray());
            }
        }
        // the subject name, RDN by RDN, and the CRL distribution points extension
        ExtendedCertificate leaf = new ExtendedCertificate();
        leaf.decode(read("ec.der"));
        RdnSequenceType subject = leaf.tbsCertificate.subject.assembler;
        AttributeValue cn = (AttributeValue) ((RelativeDistinguishedName) subject.childAt(3)).childAt(0);
        assertEquals("2.5.4.3", cn.type.value);
        assertEquals("Büro Server", cn.getText());
        DistributionPointsExtension points = new DistributionPointsExtension();
        points.decode(leaf.tbsCertificate.getExtension("2.5.29.31").trailer.data);
        assertEquals("[http://crl.example/ca.crl]", ((DistributionPoint) points.childAt(0)).getUris().toString());
        ExtendedCertificate root = new ExtendedCertificate();
        root.decode(read("ossl-ca.der"));
        points = new DistributionPointsExtension();
        byte[] value = root.tbsCertificate.getExtension("2.5.29.31").trailer.data;
        points.decode(value);
        assertEquals(2, points.childCount());
        assertEquals("[ldap://ldap.example/cn=root]", ((DistributionPoint) points.childAt(1)).getUris().toString());
        assertArrayEquals(value, points.toByteArray());
    }

    @Test
    void signaturesAndKeysOfCertificatesDecodeIntoTheirRecords() throws Exception {
        ExtendedCertificate ca = new ExtendedCertificate();
        ca.decode(read("ca.der"));
        ExtendedCertificate leaf = new ExtendedCertificate();
        leaf.decode(read("ec.der"));
        RSAPublicKey caKey = (RSAPublicKey) jdkCertificate(read("ca.der")).getPublicKey();

        // RSAPublicKey in the CA's key BIT STRING; the algorithm's NULL parameters are kept
        CompositeCodec rsaKey = new CompositeCodec();
        rsaKey.decode(ca.tbsCertificate.subjectPublicKeyInfo.bodyCoder.data);
        assertEquals(caKey.getModulus(), rsaKey.lengthCodec.number);
        assertEquals(caKey.getPublicExponent(), rsaKey.valueCodec.number);
        assertEquals(5, ca.tbsCertificate.subjectPublicKeyInfo.headerCoder.parameters.flags);

        // the leaf's RSA signature opens to a DigestInfo of the SHA-256 of the re-encoded TBS
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, caKey);
        CompositeElement digestInfo = new CompositeElement();
        digestInfo.decode(rsa.doFinal(leaf.signature.data));
        assertEquals("2.16.840.1.101.3.4.2.1", digestInfo.identifier.algorithm.value);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(leaf.tbsCertificate.toByteArray());
        assertArrayEquals(digest, digestInfo.parameters.content);

        // ECDSA signature (r, s) of the openssl root; no parameters in its algorithm identifier
        ExtendedCertificate root = new ExtendedCertificate();
        root.decode(read("ossl-ca.der"));
        SequenceElement rs = new SequenceElement();
        rs.decode(root.signature.data);
        assertArrayEquals(root.signature.data, rs.toByteArray());
        assertFalse(root.signatureAlgorithm.parameters.isPresent());
        Signature ecdsa = Signature.getInstance("SHA256withECDSA");
        ecdsa.initVerify(jdkCertificate(read("ossl-ca.der")).getPublicKey());
        ecdsa.update(root.tbsCertificate.toByteArray());
        assertTrue(ecdsa.verify(rs.toByteArray()));

        // PKCS#1 RSAPrivateKey inside a PKCS#8 key
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        AbstractRecord pkcs8 = new AbstractRecord();
        pkcs8.decode(key.getEncoded());
        int pos = new SmallIntegerRecord().decode(pkcs8.content, 0);
        pos = new AlgorithmIdentifier().decode(pkcs8.content, pos);
        OctetStringRecord octets = new OctetStringRecord();
        octets.decode(pkcs8.content, pos);
        BlockFilter rsaPrivate = new BlockFilter();
        rsaPrivate.decode(octets.data);
        assertEquals(key.getModulus(), rsaPrivate.literalModel.number);
        assertEquals(key.getPrivateExponent(), rsaPrivate.lengthModel.number);
        assertEquals(key.getCrtCoefficient(), rsaPrivate.finalModel.number);
        assertArrayEquals(octets.data, rsaPrivate.toByteArray());
    }

    @Test
    void crlsDecodeAndEncodeBackAsTheJdkReadsThem() throws Exception {
        String[][] sets = { { "ks.crl", "ca.der" }, { "ossl.crl", "ossl-ca.der" } };
        for (String[] set : sets) {
            byte[] der = read(set[0]);
            PublicKey issuerKey = jdkCertificate(read(set[1])).getPublicKey();
            X509CRL x = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
            x.verify(issuerKey);
            RevocationList crl = new RevocationList();
            crl.decode(der);
            assertArrayEquals(der, crl.toByteArray(), set[0]);

            TbsCertList tbs = crl.tbsCertList;
            assertArrayEquals(x.getTBSCertList(), tbs.toByteArray());
            assertEquals(x.getVersion(), tbs.version.value + 1);
            assertArrayEquals(x.getIssuerX500Principal().getEncoded(), tbs.issuer.data);
            assertEquals(x.getThisUpdate(), tbs.thisUpdate.getDate());
            assertEquals(x.getNextUpdate(), tbs.nextUpdate.getDate());
            assertEquals(x.getRevokedCertificates().size(), tbs.revokedCertificates.records.size());
            for (Object o : tbs.revokedCertificates.records) {
                RevokedCertificate entry = (RevokedCertificate) o;
                java.security.cert.X509CRLEntry jdk = x.getRevokedCertificate(entry.headerPart.number);
                assertEquals(jdk.getRevocationDate(), entry.bodyPart.getDate());
                assertEquals(jdk.hasExtensions(), entry.trailerPart.isPresent());
                if (jdk.hasExtensions()) {
                    CertificateExtension reason = (CertificateExtension) entry.trailerPart.childAt(0);
                    assertEquals("2.5.29.21", reason.header.value);
                    assertArrayEquals(jdk.getExtensionValue("2.5.29.21"), new OctetStringRecord(reason.trailer.data).toByteArray());
                }
            }
            assertEquals(x.getNonCriticalExtensionOIDs() != null, tbs.extensionsField.isPresent());
            if (tbs.extensionsField.isPresent())
                for (String oid : x.getNonCriticalExtensionOIDs())
                    assertArrayEquals(x.getExtensionValue(oid), new OctetStringRecord(tbs.getExtension(oid).trailer.data).toByteArray());

            // the signature checks out over the re-encoded TBSCertList
            Signature check = Signature.getInstance(x.getSigAlgName());
            check.initVerify(issuerKey);
            check.update(tbs.toByteArray());
            assertTrue(check.verify(crl.signature.data));
        }
        RevocationList crl = new RevocationList();
        crl.decode(read("ks.crl"));
        assertEquals(new BigInteger("1234"), ((RevokedCertificate) crl.tbsCertList.revokedCertificates.records.get(0)).headerPart.number);
    }

    @Test
    void cmsSignedDataAndItsSignerInfoDecodeAndVerify() throws Exception {
        byte[] signedData = cmsContent(read("signed.p7"), "1.2.840.113549.1.7.2");
        AbstractRecord sequence = new AbstractRecord();
        sequence.decode(signedData);
        byte[] b = sequence.content;
        SmallIntegerRecord version = new SmallIntegerRecord();
        int pos = version.decode(b, 0);
        DigestAlgorithmIdentifiers digests = new DigestAlgorithmIdentifiers();
        pos = digests.decode(b, pos);
        pos = new AbstractRecord().decode(b, pos);
        ExtendedCertificatesList certificates = new ExtendedCertificatesList();
        certificates.tag = 0xA0;
        int start = pos;
        pos = certificates.decode(b, pos);
        AbstractRecord signerInfos = new AbstractRecord();
        signerInfos.decode(b, pos);
        assertEquals(1, version.value);
        assertEquals("2.16.840.1.101.3.4.2.1", ((DigestAlgorithmIdentifier) digests.childAt(0)).algorithm.value);
        assertArrayEquals(Arrays.copyOfRange(b, start, pos), certificates.toByteArray());

        byte[] certificate = ((ExtendedCertificate) certificates.childAt(0)).toByteArray();
        X509Certificate signer = jdkCertificate(certificate);
        SignerInfo signerInfo = new SignerInfo();
        signerInfo.tag0Part.retainHeader = true;
        signerInfo.decode(signerInfos.content);
        assertArrayEquals(signerInfos.content, signerInfo.toByteArray());
        assertEquals(1, signerInfo.version.value);
        assertEquals(signer.getSerialNumber(), signerInfo.v1Body.serialNumber.number);
        assertArrayEquals(signer.getIssuerX500Principal().getEncoded(), signerInfo.v1Body.issuer.data);
        assertEquals("1.2.840.10045.4.3.2", signerInfo.securityParams.algorithm.value);

        // the signature covers the signed attributes encoded as a SET (tag 0x31)
        byte[] attributes = signerInfo.tag0Part.toByteArray();
        attributes[0] = 0x31;
        Signature check = Signature.getInstance("SHA256withECDSA");
        check.initVerify(signer.getPublicKey());
        check.update(attributes);
        assertTrue(check.verify(signerInfo.pduData.data));
        assertEquals((byte) 0xA0, signerInfo.tag0Part.headerBytes[0]);
    }

    @Test
    void cmsEncryptedDataDecodesFromDerAndStreamedBer() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        for (String name : new String[] { "enc.p7", "enc-ber.p7" }) {
            byte[] encryptedData = cmsContent(read(name), "1.2.840.113549.1.7.6");
            ProtocolMessage message = new ProtocolMessage();
            message.decode(encryptedData);
            assertEquals(0, message.header.value);
            assertEquals("1.2.840.113549.1.7.1", message.body.header.value);
            assertEquals("2.16.840.1.101.3.4.1.2", message.body.trailer.algorithm.value);
            byte[] iv = message.body.trailer.parameters.content;
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            assertEquals("Hello, RenvaLin!", new String(aes.doFinal(message.body.tagged.data), "UTF-8").trim(), name);
        }
        // the streamed message encodes back with definite lengths, to the same fields
        ProtocolMessage streamed = new ProtocolMessage();
        streamed.decode(cmsContent(read("enc-ber.p7"), "1.2.840.113549.1.7.6"));
        byte[] definite = streamed.toByteArray();
        assertNotEquals((byte) 0x80, definite[1]);
        ProtocolMessage again = new ProtocolMessage();
        again.decode(definite);
        assertArrayEquals(streamed.body.tagged.data, again.body.tagged.data);
        assertArrayEquals(definite, again.toByteArray());
    }

    @Test
    void cmsCompressedDataStreamsItsSegmentsBetweenHeaderAndTrailer() throws Exception {
        CompressedDataInfo data = new CompressedDataInfo();
        data.compressionAlgorithm.algorithm.value = "1.2.840.113549.1.9.16.3.8";
        data.encapsulatedContent.content.value = new BlockDataReader();
        data.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
        ContentInfo info = new ContentInfo();
        info.content.value = data;
        info.contentType.value = "1.2.840.113549.1.9.16.1.9";
        ByteCursor cursor = info.encode();
        assertEquals("3080060b2a864886f70d0109100109a0803080020100300d060b2a864886f70d0109100308"
                + "308006092a864886f70d010701a0802480", HexFormat.of().formatHex(cursor.data, 0, cursor.position));
        assertEquals("000000000000000000000000", HexFormat.of().formatHex(cursor.data, cursor.position, cursor.data.length));

        // segments as CompressedDataInputStream writes them, read back whole and through a sink
        java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
        message.write(cursor.data, 0, cursor.position);
        message.write(hex("0403616263040164"));
        message.write(cursor.data, cursor.position, cursor.data.length - cursor.position);
        ContentInfo back = new ContentInfo();
        CompressedDataInfo compressed = new CompressedDataInfo();
        back.content.value = compressed;
        BlockDataReader octets = new BlockDataReader();
        compressed.encapsulatedContent.content.value = octets;
        back.decode(message.toByteArray());
        assertEquals("1.2.840.113549.1.9.16.3.8", compressed.compressionAlgorithm.algorithm.value);
        assertEquals("abcd", new String(octets.data, "US-ASCII"));

        java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
        BlockDataReader streamed = new BlockDataReader(new ByteSink() {
            public void flush() {
            }

            public void write(byte[] b, int offset, int length) {
                received.write(b, offset, length);
            }

            public void writeBlock(byte[] b, int offset, int length) {
                write(b, offset, length);
            }

            public void setHandler(ByteHandler handler) {
            }
        });
        streamed.decode(hex("24800403616263040164" + "0000"));
        assertEquals("abcd", received.toString("US-ASCII"));
        assertEquals(0, streamed.data.length);
    }

    @Test
    void primitiveRecordsFollowTheEncodingRules() throws Exception {
        assertArrayEquals(hex("06062a864886f70d"), new ObjectIdentifierRecord("1.2.840.113549").toByteArray());
        assertArrayEquals(hex("0603883703"), new ObjectIdentifierRecord("2.999.3").toByteArray());
        ObjectIdentifierRecord oid = new ObjectIdentifierRecord();
        oid.decode(hex("0603883703"));
        assertEquals("2.999.3", oid.value);

        IntCodec number = new IntCodec();
        number.number = BigInteger.valueOf(128);
        assertArrayEquals(hex("02020080"), number.toByteArray());
        number.number = BigInteger.valueOf(-129);
        assertArrayEquals(hex("0202ff7f"), number.toByteArray());
        SmallIntegerRecord small = new SmallIntegerRecord();
        small.decode(hex("0201ff"));
        assertEquals(-1, small.value);

        OctetStringRecord longer = new OctetStringRecord(new byte[300]);
        assertArrayEquals(hex("0482012c"), Arrays.copyOf(longer.toByteArray(), 4));
        OctetStringRecord segmented = new OctetStringRecord();
        segmented.decode(hex("2480040161040262630000"));
        assertEquals("abc", new String(segmented.data, "US-ASCII"));

        assertArrayEquals(hex("0500"), new NullEncoding().toByteArray());
        NullEncoding nothing = new NullEncoding();
        nothing.decode(hex("0500"));
        assertTrue(nothing.decoded);

        BitStringRecord bits = new BitStringRecord();
        bits.decode(hex("030206c0"));
        assertEquals(6, bits.unusedBits);
        assertArrayEquals(hex("030206c0"), bits.toByteArray());

        // BER indefinite lengths, alone or inside a definite length, encode back as DER
        for (String ber : new String[] { "31803080060960864801650304020100000000", "310f308006096086480165030402010000" }) {
            DigestAlgorithmIdentifiers digests = new DigestAlgorithmIdentifiers();
            digests.decode(hex(ber));
            assertEquals("2.16.840.1.101.3.4.2.1", ((DigestAlgorithmIdentifier) digests.childAt(0)).algorithm.value);
            assertArrayEquals(hex("310d300b0609608648016503040201"), digests.toByteArray());
        }

        // an empty octet string streams: constructed, indefinite length
        assertArrayEquals(hex("24800000"), new BlockDataReader().toByteArray());

        ByteWriter w = new ByteWriter();
        w.putOctetString(hex("01"));
        w.putBoolean(true, 0x81);
        w.wrapSequence();
        assertArrayEquals(hex("30060401018101ff"), w.toByteArray());
    }

    @Test
    void decodingWaitsForMissingBytesAndKeepsOptionalFieldsOut() throws Exception {
        byte[] der = read("ec.der");
        IntCodec serial = new IntCodec();
        assertEquals(0, serial.decode(hex("020300"), 0));
        assertFalse(serial.decoded);
        assertEquals(5, serial.decode(hex("0203010001"), 0));
        assertEquals(BigInteger.valueOf(65537), serial.number);

        ExtendedCertificate cert = new ExtendedCertificate();
        assertEquals(0, cert.decode(Arrays.copyOf(der, 1), 0));
        cert.decode(Arrays.copyOf(der, 200), 0);
        assertFalse(cert.decoded);

        // absent optional fields are neither decoded from the next field nor encoded
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
        algorithm.decode(hex("300a06082a8648ce3d040302"));
        assertFalse(algorithm.parameters.isPresent());
        assertArrayEquals(hex("300a06082a8648ce3d040302"), algorithm.toByteArray());
        DistributionPoint point = new DistributionPoint();
        point.decode(hex("3006a2043002a000"));
        assertFalse(point.distributionPoint.isPresent());
        assertTrue(point.crlIssuer.isPresent());
        assertArrayEquals(hex("3100"), new ExtendedCertificatesList().toByteArray());
        DigestAlgorithmIdentifiers none = new DigestAlgorithmIdentifiers();
        none.decode(hex("3100"));
        assertEquals(0, none.childCount());
    }

    @Test
    void signedRecordOfSequencesEncodesBackWithAndWithoutItsOptionalPart() throws Exception {
        String entry = "3012020107170d3236303130313030303030305a";
        String algorithm = "300a06082a8648ce3d040302";
        for (String optional : new String[] { "0401aa", "" }) {
            String body = "020101" + entry + optional;
            String tbs = "30" + String.format("%02x", body.length() / 2) + body;
            String all = tbs + algorithm + "030200ff";
            byte[] der = hex("30" + String.format("%02x", all.length() / 2) + all);
            SignedRecord block = new SignedRecord();
            block.decode(der);
            assertArrayEquals(der, block.toByteArray());
            assertEquals(1, block.sender.nameField.value);
            assertEquals(BigInteger.valueOf(7), block.sender.valueField.headerPart.number);
            assertFalse(block.sender.valueField.trailerPart.isPresent());
            assertEquals(optional.length() > 0, block.sender.tagField.isPresent());
            assertEquals("1.2.840.10045.4.3.2", block.receiver.algorithm.value);
        }
    }

    @Test
    void malformedInputGivesCompressionException() throws Exception {
        byte[] der = read("ec.der");
        CompressionException e = assertThrows(CompressionException.class, () -> new ExtendedCertificate().decode(Arrays.copyOf(der, der.length - 1)));
        assertEquals(446, e.getCode());
        byte[] longer = Arrays.copyOf(der, der.length + 2);
        e = assertThrows(CompressionException.class, () -> new ExtendedCertificate().decode(longer));
        assertTrue(e.getMessage().contains("after the record"), e.getMessage());
        // a certificate read as a CRL: the validity is no time
        e = assertThrows(CompressionException.class, () -> new RevocationList().decode(der));
        assertEquals(446, e.getCode());
        // the length of the serial number grows into the next field
        byte[] bent = der.clone();
        assertEquals(0x02, bent[13]);
        bent[14]++;
        e = assertThrows(CompressionException.class, () -> new ExtendedCertificate().decode(bent));
        assertEquals(446, e.getCode());

        // OID ending inside an arc, NULL with content, empty INTEGER, 8 unused bits, bad time, indefinite primitive
        String[] bad = { "060180", "050101", "0200", "030108", "1703313233", "04800000" };
        AbstractRecord[] records = { new ObjectIdentifierRecord(), new NullEncoding(), new IntCodec(), new BitStringRecord(), new Asn1Time(), new OctetStringRecord() };
        for (int i = 0; i < bad.length; i++) {
            AbstractRecord record = records[i];
            byte[] input = hex(bad[i]);
            assertEquals(446, assertThrows(CompressionException.class, () -> record.decode(input)).getCode(), bad[i]);
        }

        // a SET OF takes only its own type of records
        ExtensionsBlock extensions = new ExtensionsBlock();
        extensions.addChild(new NullEncoding());
        e = assertThrows(DecodeException.class, () -> extensions.toByteArray());
        assertEquals(222, e.getCode());
        RdnSequenceType name = new RdnSequenceType();
        name.addChild(new AttributeValue());
        assertEquals(222, assertThrows(CompressionException.class, () -> name.toByteArray()).getCode());
    }
}

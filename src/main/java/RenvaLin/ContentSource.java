package RenvaLin;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** The signer of content: its private key and certificate (e.g. of an OFTP end-to-end response). */
interface ContentSource {
    PrivateKey getPrivateKey();

    X509Certificate getCertificate();
}

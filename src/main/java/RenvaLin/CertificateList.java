package RenvaLin;

import java.util.Vector;

/** The certificates of a certificate list (a PKCS #7 certs-only message or several PEM blocks) and the one selected. */
class CertificateList {
    public Vector certificates = new Vector();
    public SignerCertificate selected;
}

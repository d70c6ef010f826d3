package RenvaLin;

import java.util.Vector;

/** Certificates with the names of their keys (keyNames, parallel) and the key of the selected one. */
class KeyedCertificateList extends CertificateList {
    public Vector keyNames = new Vector();
    public CryptoKey key;
}

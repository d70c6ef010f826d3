package RenvaLin;

import java.util.Vector;

/** The header settings of a CMS message: the fields written before its content. */
class CmsHeader {
    /** The header fields. */
    static class Fields {
        private String value = "";
        private int version;
        private int includeCertificateFormat = 1;
        private String issuerCerts = "";
        private final Vector rootCertificates = new Vector();

        /** The raw header text. */
        public void setValue(String value) {
            this.value = value == null ? "" : value;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        /** Which certificates the message carries: 0 none, 1 the signer's, 2 the signer's and its issuers'. */
        public void setIncludeCertificateFormat(int format) {
            if (format < 0 || format > 2)
                throw new CompressionException(202, "Invalid IncludeCertificateFormat " + format + " (0, 1 or 2).");
            includeCertificateFormat = format;
        }

        public int getIncludeCertificateFormat() {
            return includeCertificateFormat;
        }

        /** The PEM certificates of the signer's issuers. */
        public void setIssuerCerts(String certs) {
            issuerCerts = certs == null ? "" : certs;
        }

        public String getIssuerCerts() {
            return issuerCerts;
        }

        public void addRootCertificate(String cert) {
            rootCertificates.add(cert);
        }

        public Vector getRootCertificates() {
            return rootCertificates;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    final Fields fields = new Fields();

    public void reset() {
        fields.value = "";
        fields.version = 0;
        fields.includeCertificateFormat = 1;
        fields.issuerCerts = "";
        fields.rootCertificates.clear();
    }
}

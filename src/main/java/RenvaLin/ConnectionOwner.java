package RenvaLin;

/** The owner of a TLS connection: it decides on certificates and hears the connection's status and errors. */
interface ConnectionOwner {
    /** A certificate of the handshake (DER bytes, subject, issuer, status); accept[0] holds the verdict and may be changed. */
    void handleCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void handleStatus(String message);

    /** An error of the connection, with the two objects it concerns (either may be null). */
    void handleError(CompressionException error, Object first, Object second);
}

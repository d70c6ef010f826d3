package RenvaLin;

/** Events of OpenPGP operations. */
interface PgpEventListener {
    void onWarning(String code, String description, String[] values);

    /** A passphrase may be given as the first argument (PgpSecureMessage sets it on the secret key). */
    void onProgress(String m, String c);

    /** Before a signature is checked: its hash algorithm, the signer's key id and user id. */
    void onSignatureStep(String hashAlgorithm, String keyId, String userId);

    void onStatus(String message, int level);

    void onMessage(String messageType);

    void onDataProgress(long bytesProcessed, int bytesTotal, int percentComplete, boolean[] ab);
}

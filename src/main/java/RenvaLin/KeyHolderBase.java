package RenvaLin;

/** Something that holds a key: its id, its fingerprint and whether its secret part is there. */
interface KeyHolderBase {
    String getKeyId();

    String getFingerprint();

    boolean hasSecretKey();
}

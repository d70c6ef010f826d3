package RenvaLin;

/** Told when a key is selected from a key ring, and of errors loading keys. */
interface KeyCallback {
    void onKeySelected(String keyId);

    void onError(int code, String message);
}

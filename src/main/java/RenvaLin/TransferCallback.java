/*
 * Callback contract for the header, cookie, status, redirect, error, start and finish events of a
 * transfer.
 */
package RenvaLin;

/**
 * Receives callback events.
 */
public interface TransferCallback {
    void onHeader(String value);
    void onCookie(String value);
    void onStatus(int code, String text);
    void onRedirect(String url);
    void onError(String value);
    void onStart();
    void onFinish();
}

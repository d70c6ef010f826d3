package RenvaLin;

/** Receives the errors an event source reports (UrlEncoder passes its onError on to it). */
interface EventDelegate {
    void onError(int errorCode, String message);
}

/*
 * Callbacks a session invokes for each kind of event: open, close, cancel, reset, rejection,
 * headers, data, trailers, pings, flushes, notes and text.
 */
package RenvaLin;

interface SessionCallback {
    void onCancel(SessionEvent event);

    void onClose(SessionEvent event);

    void onData(SessionEvent event);

    void onFlush();

    void onHeader(SessionEvent event);

    void onNote(String message);

    void onOpen(SessionEvent event);

    void onPing(SessionEvent event);

    void onRejected(SessionStatus status, String message);

    void onReset(SessionEvent event);

    void onText(String text);

    void onTrailer(SessionEvent event);
}

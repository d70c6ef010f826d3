package RenvaLin;

/**
 * Receives trace lines: a level (1 errors ... 3 verbose), the text and its kind ("Info", "Frame"...).
 */
interface TraceLogger {
    void log(int level, String message, String messageType);
}

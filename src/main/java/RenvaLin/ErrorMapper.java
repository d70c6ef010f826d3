/*
 * Turns an exception raised during a provider request into the exception the caller gets.
 * mapAndThrow first lets translateException read the last response body through an ErrorParser
 * built from the connection settings and the client's provider name. A ValueMismatchException
 * result is thrown as is; anything else goes to throwHandshakeError, which reports it and then
 * throws an HTTP-status exception matched from the message, the ProviderException itself, or a
 * ValidationException wrapper. toApiException applies the same status matching but returns the
 * result instead of throwing. Every method is static and keeps no state.
 */
package RenvaLin;

public final class ErrorMapper {
    static void mapAndThrow(Exception ex, StorageConnection conn, RequestClient client) throws ProviderException {
        if (!(ex instanceof ValueMismatchException)) {
            // conn, client and the client's last response are dereferenced outside any try block,
            // so none of them may be null; an exception that already is a ValueMismatchException
            // skips translation.
            ex = translateException(ex, conn.getSettings(), client.getProviderName(), client.getLastResponse().getBody());
        }
        if (ex instanceof ValueMismatchException) {
            throw ((ValueMismatchException) ex);
        }
        // Every other result, including a ProviderException returned by translation, reaches
        // throwHandshakeError, which always ends by throwing.
        throwHandshakeError(ex);
    }

    static ValueMismatchException fetchErrorByCode(int errorCode) {
        try {
            // The parser has no loaded rules and an empty provider name; any failure, including
            // one from errorForCode, yields null.
            return buildParser(null, null).errorForCode(errorCode);
        } catch (Exception e) {
            return null;
        }
    }

    private static Exception translateException(Exception ex, AttributeReader settings, String provider, byte[] content) {
        try {
            String realError = StringUtil.getMessage(ex);
            ErrorParser checker = buildParser(settings, provider);
            ValueMismatchException errorFound = checker.parse(content);
            String bodyError = StringUtil.defaultIfEmpty(checker.getMessage(), "");
            String errCode = checker.getCode();
            // A rule match wins: it is returned as is when it has its own message, and otherwise
            // rewrapped with the body's code and message, keeping the match as the cause.
            if (errorFound != null) {
                if (!StringUtil.isEmpty(StringUtil.getMessage(errorFound))) {
                    return errorFound;
                }
                ValueMismatchException appError = new ValueMismatchException(errCode, bodyError);
                appError.initCause(errorFound);
                return appError;
            } else if (StringUtil.isEmpty(bodyError) || StringUtil.contains(realError, bodyError, true)) {
                return ex;
            } else {
                // Example: realError "Read failed" with bodyError "Quota exceeded" gives "Read
                // failed Quota exceeded"; when bodyError already contains realError, or realError
                // is empty, bodyError is used alone.
                String combined = StringUtil.contains(bodyError, realError, true) ? bodyError : (StringUtil.isEmpty(realError) ? "" : realError + " ") + bodyError;
                return new ProviderException(errCode, combined);
            }
        } catch (Exception e) {
            return ex;
        }
    }

    private static void throwHandshakeError(Exception ex) throws ProviderException {
        // Reporting comes before the exception is classified, so every exception that reaches this
        // method is reported.
        ErrorReporter.report(ex, null, 500, "ERROR", true, new String[]{"Cannot conclude ssl handshake", "Socket is closed"});
        // A status found in the message takes precedence even over an exception that already is a
        // ProviderException.
        ValueMismatchException httpError = matchHttpError(ex);
        if (httpError != null) {
            throw httpError;
        } else if (ex instanceof ProviderException) {
            throw ((ProviderException) ex);
        } else {
            throw new ValidationException(ex);
        }
    }

    /**
     * Only 429, 502, 503, 504 and 524 are recognised, checked in that order; the status becomes
     * the code and the full message is kept.
     */
    private static ValueMismatchException matchHttpError(Throwable ex) {
        String msg = StringUtil.getMessage(ex);
        if (StringUtil.contains(msg, "HTTP protocol error. 429", true)) {
            return new ValueMismatchException("429", msg);
        }
        if (StringUtil.contains(msg, "HTTP protocol error. 502", true)) {
            return new ValueMismatchException("502", msg);
        }
        if (StringUtil.contains(msg, "HTTP protocol error. 503", true)) {
            return new ValueMismatchException("503", msg);
        }
        if (StringUtil.contains(msg, "HTTP protocol error. 504", true)) {
            return new ValueMismatchException("504", msg);
        }
        if (StringUtil.contains(msg, "HTTP protocol error. 524", true)) {
            return new ValueMismatchException("524", msg);
        }
        return null;
    }

    private static ErrorParser buildParser(AttributeReader settings, String provider) throws ProviderException {
        ErrorRules checker = new ErrorRules();
        // Without settings no rules are loaded, and a null provider becomes the empty string.
        if (settings != null) {
            checker.load(settings);
        }
        return new ErrorParser(StringUtil.defaultIfEmpty(provider, ""), checker);
    }

    static boolean isInterrupted(Exception ex) {
        String msg = StringUtil.normalize(StringUtil.getMessage(ex));
        return msg.contains("interrupted") || msg.contains("aborted");
    }

    /**
     * Never throws and never returns null; an exception matching no status becomes code "500"
     * carrying its message.
     */
    static ProviderException toApiException(Throwable ex) {
        if (ex instanceof ProviderException) {
            return (ProviderException) ex;
        }
        ValueMismatchException httpErr = matchHttpError(ex);
        if (httpErr != null) {
            return httpErr;
        }
        return new ProviderException("500", StringUtil.getMessage(ex));
    }
}

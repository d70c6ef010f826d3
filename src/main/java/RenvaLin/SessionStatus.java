package RenvaLin;

/** Why a session or stream was refused or reset (the HTTP/2 error codes, RFC 9113 section 7). */
public enum SessionStatus {
    NO_ERROR(0x0), PROTOCOL_ERROR(0x1), INTERNAL_ERROR(0x2), FLOW_CONTROL_ERROR(0x3), SETTINGS_TIMEOUT(0x4),
    STREAM_CLOSED(0x5), FRAME_SIZE_ERROR(0x6), REFUSED_STREAM(0x7), CANCEL(0x8), COMPRESSION_ERROR(0x9),
    CONNECT_ERROR(0xa), ENHANCE_YOUR_CALM(0xb), INADEQUATE_SECURITY(0xc), HTTP_1_1_REQUIRED(0xd);

    private final int code;

    SessionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The status of a code; unknown codes are INTERNAL_ERROR, as the RFC asks. */
    public static SessionStatus fromCode(int code) {
        for (SessionStatus s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return INTERNAL_ERROR;
    }
}

package jaldalix.optional.cloudgame;

public class WsConstants {
    /**
     * Connection states numbered 0 to 6: new, connecting, connected, disconnecting, disconnected,
     * failed, closed.
     */
    public static final int STATE_CLOSED = 6;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 4;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_FAILED = 5;
    public static final int STATE_NEW = 0;

    public class CloseCode {
        /**
         * Standard WebSocket close codes: 1000 is normal closure, 1001 is going away.
         */
        public static final int GOING_AWAY = 1001;
        public static final int NORMAL_CLOSURE = 1000;

        CloseCode() {
        }
    }

    public class CloseReason {
        public static final String ABNORMAL_CLOSE_REASON = "abnormal close";
        public static final String NORMAL_CLOSE_REASON = "normal close";

        CloseReason() {
        }
    }

    /**
     * Zero means no error. Most values match HTTP status codes, but 512 to 514 are custom values
     * with no standard meaning.
     */
    public class WsErrorCode {
        public static final int CONFLICT = 409;
        public static final int CUSTOM_ERROR_512 = 512;
        public static final int CUSTOM_ERROR_513 = 513;
        public static final int CUSTOM_ERROR_514 = 514;
        public static final int EXPECTATION_FAILED = 417;
        public static final int GONE = 410;
        public static final int LENGTH_REQUIRED = 411;
        public static final int NETWORK_AUTH_REQUIRED = 511;
        public static final int NOT_EXTENDED = 510;
        public static final int NOT_FOUND = 404;
        public static final int NO_ERROR = 0;
        public static final int PAYLOAD_TOO_LARGE = 413;
        public static final int PRECONDITION_FAILED = 412;
        public static final int RANGE_NOT_SATISFIABLE = 416;
        public static final int URI_TOO_LONG = 414;
        public static final int UNSUPPORTED_MEDIA_TYPE = 415;

        public WsErrorCode() {
        }
    }
}

package app.result;

/**
 * Holds plain int constants for operation results, transfer events and commands. Some values are
 * shared across groups: EVENT_NONE and RESULT_INVALID_ARGUMENT are both -1, so a single switch
 * over codes from mixed groups cannot tell them apart.
 */
public final class ResultCodes {

    /**
     * Results 0 to 6 are non-negative; the negative results below run from -1 to -5, with
     * RESULT_FATAL far off at -100.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SUCCESS_ONE = 1;
    public static final int RESULT_RETRY = 2;
    public static final int RESULT_NO_SDCARD = 3;
    public static final int RESULT_SDCARD_FULL = 4;
    public static final int RESULT_SDCARD_PAGENUM_FULL = 5;
    public static final int RESULT_NO_COPY_FILE = 6;

    /**
     * These error codes follow directly after the COMMAND values 30100 to 30104, so the two groups
     * share one number range.
     */
    public static final int RESULT_ERROR_SOCKET = 30105;
    public static final int RESULT_ERROR_CONNECT = 30106;
    public static final int RESULT_ERROR_TRANSFER = 30107;

    public static final int RESULT_INVALID_ARGUMENT = -1;
    public static final int RESULT_NOT_FOUND = -2;
    public static final int RESULT_DENIED = -3;
    public static final int RESULT_BUSY = -4;
    public static final int RESULT_CANCELLED = -5;

    public static final int RESULT_FATAL = -100;

    public static final int RESULT_VERSION = 21;

    /**
     * Event codes start at 30000 and must stay distinct from the COMMAND and error codes in the
     * 30100 range.
     */
    public static final int EVENT_CONNECTED = 30000;
    public static final int EVENT_DISCONNECTED = 30001;
    public static final int EVENT_DATA_READY = 30002;
    public static final int EVENT_PAUSED = 30003;
    public static final int EVENT_RESUMED = 30004;
    public static final int EVENT_STOPPED = 30005;
    public static final int EVENT_PROGRESS = 30006;
    public static final int EVENT_COMPLETED = 30007;
    public static final int EVENT_ABORTED = 30008;

    public static final int EVENT_NONE = -1;

    public static final int EVENT_RECONNECTED = 30009;

    public static final int EVENT_TIMEOUT = 30010;

    public static final int EVENT_CHANNEL_OPENED = 30012;
    public static final int EVENT_CHANNEL_CLOSED = 30013;

    public static final int EVENT_FILE_LIST = 30014;
    public static final int EVENT_FILE_DONE = 30015;
    public static final int EVENT_FILE_FAILED = 30016;
    public static final int EVENT_SPEED = 30017;

    public static final int EVENT_HEARTBEAT = 30018;

    public static final int EVENT_ACK = 30019;

    public static final int COMMAND_START = 30100;
    public static final int COMMAND_PAUSE = 30101;
    public static final int COMMAND_RESUME = 30102;
    public static final int COMMAND_CANCEL = 30103;
    public static final int COMMAND_QUERY = 30104;
}

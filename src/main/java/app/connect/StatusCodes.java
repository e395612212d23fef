/*
 * Integer status codes grouped by hundreds, plus a lookup that turns a code into a readable name
 * for logging.
 */
package app.connect;

public class StatusCodes {
    public static final int SUCCESS = 0;

    /**
     * The 1xx range holds the advertising and scanning failures along with CODE_103 through
     * CODE_106.
     */
    public static final int ADVERTISING_FAILED = 101;
    public static final int SCANNING_FAILED = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;

    /**
     * The 2xx range: CONNECTION_REJECTED sits at 204 and CONNECT_ERROR at 233, and no constant in
     * this class takes the values 224 through 232.
     */
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CONNECTION_REJECTED = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_208 = 208;
    public static final int CODE_209 = 209;
    public static final int CODE_210 = 210;
    public static final int CODE_211 = 211;
    public static final int CODE_212 = 212;
    public static final int CODE_213 = 213;
    public static final int CODE_214 = 214;
    public static final int CODE_215 = 215;
    public static final int CODE_216 = 216;
    public static final int CODE_217 = 217;
    public static final int CODE_218 = 218;
    public static final int CODE_219 = 219;
    public static final int CODE_220 = 220;
    public static final int CODE_221 = 221;
    public static final int CODE_222 = 222;
    public static final int CODE_223 = 223;
    public static final int CONNECT_ERROR = 233;
    public static final int CODE_234 = 234;

    /**
     * The 3xx range starts with the three transfer states that toStatusString can name.
     */
    public static final int STATUS_TRANSFERRING = 301;
    public static final int STATUS_TRANSFER_FAILED = 302;
    public static final int STATUS_TRANSFER_CANCEL = 303;
    public static final int CODE_304 = 304;
    public static final int CODE_305 = 305;
    public static final int CODE_306 = 306;
    public static final int CODE_307 = 307;
    public static final int CODE_308 = 308;
    public static final int CODE_309 = 309;
    public static final int CODE_310 = 310;
    public static final int CODE_311 = 311;
    public static final int CODE_312 = 312;
    public static final int CODE_313 = 313;

    /**
     * None of the 4xx or 5xx constants has a name in toStatusString.
     */
    public static final int CODE_401 = 401;
    public static final int CODE_402 = 402;
    public static final int CODE_403 = 403;

    public static final int CODE_500 = 500;
    public static final int CODE_501 = 501;
    public static final int CODE_502 = 502;
    public static final int CODE_503 = 503;
    public static final int CODE_504 = 504;
    public static final int CODE_505 = 505;
    public static final int CODE_506 = 506;
    public static final int CODE_507 = 507;

    /**
     * Only SUCCESS, the two 1xx failures, CONNECTION_REJECTED, CONNECT_ERROR and the three
     * transfer states map to names; every CODE_ constant and any other int falls to the default.
     * Example: 204 gives STATUS_CONNECTION_REJECTED, while 211 gives UNKNOWN STATUS.
     */
    public static String toStatusString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "STATUS_SUCCESS";
            case ADVERTISING_FAILED:
                return "STATUS_ADVERTISING_FAILED";
            case SCANNING_FAILED:
                return "STATUS_SCANNING_FAILED";
            case CONNECTION_REJECTED:
                return "STATUS_CONNECTION_REJECTED";
            case CONNECT_ERROR:
                return "STATUS_CONNECT_ERROR";
            case STATUS_TRANSFERRING:
                return "STATUS_TRANSFERRING";
            case STATUS_TRANSFER_FAILED:
                return "STATUS_TRANSFER_FAILED";
            case STATUS_TRANSFER_CANCEL:
                return "STATUS_TRANSFER_CANCEL";
            // Negative or out-of-range values also land here, so the lookup returns a string for
            // any int.
            default:
                return "UNKNOWN STATUS";
        }
    }

}

/*
 * Defines the numeric result codes and maps a subset of them to readable names. The codes fall in
 * the groups 0, 101 to 107, 201 to 238 with 231 and 232 absent, 301 to 314, 401 to 408 and 500 to
 * 508, declared in interleaved order. describeStatus names eight of them and returns "UNKNOWN
 * STATUS" for any other value.
 */
package com.vivo.obvezo.constants;

/**
 * 结果码的定义
 */

public class ResultCodes {
    /**
     * Success is 0 here, as with ResponseMessageFactory.RESULT_OK. ResultCodeAnnotation uses 0 for
     * RESULT_FAILED, so a 0 must be read against the set it came from.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_308 = 308;
    public static final int CODE_ADVERTISING_FAILED = 101;
    public static final int CODE_309 = 309;
    public static final int CODE_SCANNING_FAILED = 102;
    public static final int CODE_310 = 310;
    public static final int CODE_103_ERROR = 103;
    public static final int CODE_311 = 311;
    public static final int CODE_104_ERROR = 104;
    public static final int CODE_312 = 312;
    public static final int CODE_105_ERROR = 105;
    public static final int CODE_313 = 313;
    public static final int CODE_106_ERROR = 106;
    public static final int CODE_314 = 314;
    public static final int CODE_107_ERROR = 107;
    public static final int CODE_201 = 201;
    public static final int CODE_402 = 402;
    public static final int CODE_202 = 202;
    public static final int CODE_403 = 403;
    public static final int CODE_203 = 203;
    public static final int CODE_404 = 404;
    public static final int CODE_204 = 204;
    public static final int CODE_405 = 405;
    public static final int CODE_205 = 205;
    public static final int CODE_406 = 406;
    public static final int CODE_206 = 206;
    public static final int CODE_407 = 407;
    public static final int CODE_207 = 207;
    public static final int CODE_408 = 408;
    public static final int CODE_208 = 208;
    public static final int CODE_500 = 500;
    public static final int CODE_209 = 209;
    public static final int CODE_501 = 501;
    public static final int CODE_210 = 210;
    public static final int CODE_502 = 502;
    public static final int CODE_211 = 211;
    public static final int CODE_503 = 503;
    public static final int CODE_212 = 212;
    public static final int CODE_504 = 504;
    public static final int CODE_213 = 213;
    public static final int CODE_505 = 505;
    public static final int CODE_214 = 214;
    public static final int CODE_506 = 506;
    public static final int CODE_215 = 215;
    public static final int CODE_507 = 507;
    public static final int CODE_216 = 216;
    public static final int CODE_508 = 508;
    public static final int CODE_217 = 217;
    public static final int CODE_218 = 218;
    public static final int CODE_219 = 219;
    public static final int CODE_220 = 220;
    public static final int CODE_221 = 221;
    public static final int CODE_222 = 222;
    public static final int CODE_223 = 223;
    public static final int CODE_224 = 224;
    public static final int CODE_225 = 225;
    public static final int CODE_226 = 226;
    public static final int CODE_227 = 227;
    public static final int CODE_228 = 228;
    public static final int CODE_229 = 229;
    public static final int CODE_230 = 230;
    /**
     * 233 sits between CODE_230 and CODE_234; no constants exist for 231 or 232.
     */
    public static final int CODE_STATUS_CONNECT_ERROR = 233;
    public static final int CODE_234 = 234;
    public static final int CODE_235 = 235;
    public static final int CODE_236 = 236;
    public static final int CODE_237 = 237;
    public static final int CODE_238 = 238;
    public static final int CODE_STATUS_TRANSFERRING = 301;
    public static final int CODE_STATUS_TRANSFER_FAILED = 302;
    public static final int CODE_STATUS_TRANSFER_CANCEL = 303;
    /**
     * Same value as CODE_204, so the two names are interchangeable and describeStatus(CODE_204)
     * returns "STATUS_CONNECTION_REJECTED".
     */
    public static final int CODE_STATUS_CONNECTION_REJECTED = 204;
    public static final int CODE_304 = 304;
    public static final int CODE_305 = 305;
    public static final int CODE_306 = 306;
    public static final int CODE_307 = 307;
    public static final int CODE_401 = 401;

    /**
     * Switch case labels must be distinct compile-time constants, so adding a case whose value
     * equals an existing one, such as CODE_204, does not compile. Example: 302 gives
     * "STATUS_TRANSFER_FAILED", while 304 falls to the default. Every path returns a literal, so
     * the result is never null.
     */
    public static String describeStatus(int status) {
        switch (status) {
            case ResultCodes.CODE_STATUS_TRANSFERRING:
                return "STATUS_TRANSFERRING";
            case ResultCodes.CODE_STATUS_TRANSFER_FAILED:
                return "STATUS_TRANSFER_FAILED";
            case ResultCodes.CODE_STATUS_TRANSFER_CANCEL:
                return "STATUS_TRANSFER_CANCEL";
            case ResultCodes.CODE_SUCCESS:
                return "STATUS_SUCCESS";
            case ResultCodes.CODE_STATUS_CONNECT_ERROR:
                return "STATUS_CONNECT_ERROR";
            case ResultCodes.CODE_STATUS_CONNECTION_REJECTED:
                return "STATUS_CONNECTION_REJECTED";
            case ResultCodes.CODE_ADVERTISING_FAILED:
                return "STATUS_ADVERTISING_FAILED";
            case ResultCodes.CODE_SCANNING_FAILED:
                return "STATUS_SCANNING_FAILED";
            // Reached for every code not listed above, including valid ones such as CODE_205 or
            // CODE_308.
            default:
                return "UNKNOWN STATUS";
        }
    }
}

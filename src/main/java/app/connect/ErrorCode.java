package app.connect;

/**
 * Annotation used only to hold integer constants: UNKNOWN -1, SUCCESS 0, and numbered errors 1
 * through 13.
 */
public @interface ErrorCode {
    int UNKNOWN = -1;
    int SUCCESS = 0;
    int ERROR_1 = 1;
    int ERROR_2 = 2;
    int ERROR_3 = 3;
    int ERROR_4 = 4;
    int ERROR_5 = 5;
    int ERROR_6 = 6;
    int ERROR_7 = 7;
    int ERROR_8 = 8;
    int ERROR_9 = 9;
    int ERROR_10 = 10;
    int ERROR_11 = 11;
    int ERROR_12 = 12;
    int ERROR_13 = 13;
}

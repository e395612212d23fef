package support.info;

import android.content.Context;
import android.util.Log;

/** Log of the support library; init notes the application it logs for. */
public class SupportLog {
    private static String sPackage = "";

    public static void init(Context context) {
        if (context != null) {
            sPackage = context.getPackageName();
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, sPackage + " " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, sPackage + " " + msg);
    }
}

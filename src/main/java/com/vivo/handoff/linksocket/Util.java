/*
 * Small helpers used by the link layer: a time-seeded random int, SHA-256 hashing to lowercase
 * hex, and launching a package's launcher activity.
 */
package com.vivo.handoff.linksocket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.log.LogHelper;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

public class Util {
    private static final String TAG = "Util";

    /**
     * A new generator seeded with the current millisecond, so calls in the same millisecond return
     * the same number.
     */
    public static int getRandomInt() {
        Random rand = new Random(System.currentTimeMillis());
        return rand.nextInt();
    }

    /**
     * Hashes the UTF-8 bytes of text; on any failure, including null text, it logs and returns ""
     * rather than null.
     */
    public static String getSHA256(String text) {
        MessageDigest messageDigest;
        String encodestr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(text.getBytes("UTF-8"));
            encodestr = byte2Hex(messageDigest.digest());
        } catch (Exception e) {
            LogHelper.debug(TAG, "getSHA256 exception", e);
        }
        return encodestr;
    }

    /**
     * Masks each byte with 0xff so negative bytes are not sign-extended, and pads single digits:
     * byte -1 becomes "ff", byte 10 becomes "0a"; a 32-byte SHA-256 digest yields 64 characters.
     */
    private static String byte2Hex(byte[] bytes) {
        StringBuilder stringBuffer = new StringBuilder();
        String temp;
        for (byte aByte : bytes) {
            temp = Integer.toHexString(aByte & 0xff);
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }


    /**
     * Queries every launcher activity and starts each one whose package matches, so nothing
     * happens for an uninstalled package. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
     * it.
     */
    public static void openApp(Context context,String packagename) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(launcherIntent, 0);
        for (ResolveInfo ri : apps) {
            ActivityInfo ai = ri.activityInfo;
            String packageName = ai.packageName;
            String activityName = ai.name;
            if(packageName.equals(packagename)){
                ComponentName cn = new ComponentName(packageName, activityName);
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}

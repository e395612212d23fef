/*
 * Formats a nullness phrase for log messages: " is not null" or " is null".
 */
package com.vivo.handoff.util;

public final class ObjectUtils  {
    private ObjectUtils(){
    }

    public static String judgeCurrentObject(Object object){
        return object != null ? " is not null" : " is null";
    }

    private static final boolean mIsDebug = false;

}

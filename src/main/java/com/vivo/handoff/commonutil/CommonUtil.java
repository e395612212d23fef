/*
 * Keeps the device's pad-or-phone flag in a private SharedPreferences file, where key and file are
 * both named "ispad". setPadtoSP writes "pad" or "phone", and getIsPadFromSP reads it back into
 * the global SystemProps.isPad.
 */
package com.vivo.handoff.commonutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import device.props.SystemProps;

import com.vivo.handoff.HandoffApplication;

/**
 * @description：判断手机是否是Pad的工具类
 */
public class CommonUtil {
    /**
     *@功能:通过sp缓存判断是否是Pad
     */
    public static void getIsPadFromSP(){
        Context context=HandoffApplication.getInstance();
        SharedPreferences sharedPreferences=context.getSharedPreferences("ispad",Context.MODE_PRIVATE);
        String ispad=sharedPreferences.getString("ispad","");
        // An empty value means nothing was ever saved, so SystemProps.isPad keeps whatever value
        // it already had.
        if(TextUtils.isEmpty(ispad)){
        }else {
            if(ispad.equals("pad")){
                SystemProps.isPad = true;
            }else {
                // Any other non-empty value, "phone" included, sets the flag to false.
                SystemProps.isPad = false;
            }
        }

    }

    /**
     *@功能:保存是否是Pad至sp缓存中
     */
    public static void setPadtoSP(boolean isPad){
        Context context=HandoffApplication.getInstance();
        SharedPreferences sharedPreferences=context.getSharedPreferences("ispad",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("ispad",(isPad?"pad":"phone"));
        // commit writes synchronously, so the next getIsPadFromSP call sees the new value.
        editor.commit();
    }
}

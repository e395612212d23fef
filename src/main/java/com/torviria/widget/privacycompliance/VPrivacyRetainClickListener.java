/*
 * Declares callbacks for the privacy retain dialog's two buttons, two radio choices, key presses,
 * showing and dismissal. Every method has an empty or false default, so implementers override only
 * the events they handle.
 */
package com.torviria.widget.privacycompliance;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * description:定义了挽留点击等事件
 */
public interface VPrivacyRetainClickListener {

    /**
     * 左侧按钮点击事件
     */
    default void onNegativeButtonClick(){

    }

    /**
     * 右侧按钮点击事件。
     */
    default void onPositiveButtonClick(){

    }

    /**
     * 基础功能点击事件。
     */
    default void onBaseFuncRadioButtonClick(){

    }

    /**
     * 全功能功能点击事件。
     */
    default void onFullFuncRadioButtonClick(){

    }

    /**
     * 返回键点击事件。
     */
    default boolean onKeyListener(DialogInterface dialogInterface, int keyCode, KeyEvent event){
        // Returning false reports the key event as not consumed, following the
        // DialogInterface.OnKeyListener convention.
        return false;
    }

    /**
     * 返回键点击事件。
     */
    default boolean onKeyListener(){
        // This overload also defaults to false but gives the implementer no key code or event to
        // inspect.
        return false;
    }

    /**
     * 显示时回调
     */
    default void onShow(){

    }

    /**
     * 消失时回调
     */
    default void onDismiss(){

    }

}

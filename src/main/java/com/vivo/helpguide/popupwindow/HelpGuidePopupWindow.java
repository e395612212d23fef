/*
 * Thin wrapper over VTipsPopupWindow that logs each show request, forwards it with its anchor or
 * parent, offsets and gravity, then calls reportEvent once the popup has been shown. The wrapped
 * window is fixed at construction, and the only constructor is private, so instances come only
 * from within this class.
 */
package com.vivo.helpguide.popupwindow;

import android.view.View;

import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.tipshelper.util.common.SLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助引导popupwindow类
 */
public class HelpGuidePopupWindow {
    private static final String TAG = "HelpGuidePopupWindow";
    /**
     * May be null; each show method then only logs and makes no reportEvent call.
     */
    private final VTipsPopupWindow mVTipsPopupWindow;

    private HelpGuidePopupWindow(VTipsPopupWindow tipsPopupWindow) {
        mVTipsPopupWindow = tipsPopupWindow;
    }

    private void reportEvent() {
        Map<String, String> map = new HashMap<>();
    }

    /**
     * 使用提示popupwindow内容作为自定义view
     *
     * @param anchor 参照物
     * @param xoff   x轴偏移量
     * @param yoff   y轴偏移量
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        SLog.d(TAG, "showAsDropDown anchor = " + anchor + ", xoff = " + xoff + ", yoff = " + yoff);
        if (mVTipsPopupWindow != null) {
            mVTipsPopupWindow.showAsDropDown(anchor, xoff, yoff);
            // Runs after the show call, so an event follows only a request that actually reached
            // the window.
            reportEvent();
        }
    }

    /**
     * 将自定义view显示在参考view底部或顶部
     *
     * @param anchor  参照物
     * @param xoff    x轴偏移量
     * @param yoff    y轴偏移量
     * @param gravity 弹窗展开方向  Gravity.TOP、Gravity.BOTTOM、Gravity.START、Gravity.END
     */
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        SLog.d(TAG, "showAsDropDown anchor = " + anchor + ", xoff = " + xoff + ", yoff = " + yoff + ", gravity = " + gravity);
        if (mVTipsPopupWindow != null) {
            // Gravity picks which side of the anchor the popup opens toward, e.g. Gravity.TOP
            // opens it above the anchor.
            mVTipsPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
            reportEvent();
        }
    }

    /**
     * 根据Gravity属性,将自定义view显示在parent内部相对位置
     *
     * @param parent  父view
     * @param gravity Gravity.TOP、Gravity.BOTTOM、Gravity.START、Gravity.END、Gravity.CENTER
     * @param xoff    x轴偏移量
     * @param yoff    y轴偏移量
     */
    public void showAtLocation(View parent, int gravity, int xoff, int yoff) {
        SLog.d(TAG, "showAsDropDown parent = " + parent + ", xoff = " + xoff + ", yoff = " + yoff);
        if (mVTipsPopupWindow != null) {
            // Positions relative to the parent's window rather than below an anchor; gravity here
            // also accepts CENTER.
            mVTipsPopupWindow.showAtLocation(parent, gravity, xoff, yoff);
            reportEvent();
        }
    }
}

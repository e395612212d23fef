/*
 * Turns mouse and stylus hover and touch events into calls on a HoverEventHelper, and passes
 * target registration and tuning calls on to it. Decor mode is built on a decor view, with the
 * helper set later through setHoverEventHelper; parent mode is built on any ViewGroup, with the
 * helper given up front. The enable switch and the pointer style are static, so all instances
 * share them. Depending on the API level, a hover exit may be deferred by a 16 ms runnable on the
 * host view, which a later hover enter or touch down cancels.
 */
package com.vivo.widget.hover;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.handoff.core.sf.HoverLog;
import com.vivo.handoff.core.sf.HoverSettings;
import com.vivo.handoff.core.sf.ViewGroupUtils;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.base.TargetAnimator;

import java.util.List;

public class HoverEffect {

    public static final int STYLE_ARROW_DARK = 3;
    public static final int STYLE_ARROW_LIGHT = 4;
    public static final int STYLE_CIRCLE_DARK = 1;
    public static final int STYLE_CIRCLE_LIGHT = 2;
    public static int mCurrentPointerStyle = STYLE_CIRCLE_DARK;
    /**
     * True from API 31 on; API 34 and up also sets OVER_14_VERSION, which dispatch tests first, so
     * this branch serves API 31 to 33.
     */
    private static final boolean OVER_R_VERSION = android.os.Build.VERSION.SDK_INT > 30;
    private static final boolean OVER_14_VERSION = Build.VERSION.SDK_INT >= 34;
    /**
     * Static, so the last call to updateEffectEnableState or updateEffectEnableStateByUser decides
     * for every instance; it starts false, and shouldDispatch rejects everything until one of them
     * sets it.
     */
    private static boolean mEffectEnable;
    /**
     * Down time of the last touch ACTION_DOWN, and below it the event time of the last API 34+
     * touch up; -1 means unknown. Together they filter the hover enter that follows a lift.
     */
    private long lastDownTime = -1;
    private long lastUpTime = -1;
    private HoverExitChecker mCheckHoverExit;
    //主要服务为GroupView
    private ViewGroup mDecor;
    private boolean mEnableTypeStylus = true;
    // 主要服务为非GroupView和不包含DecorView场景
    private ViewGroup mParent;
    private float mLastX;
    private float mLastY;
    private HoverEventHelper mHoverEventHelper;
    private Context mContext;
    private boolean isDecorStyle;
    /**
     * Event time of the last touch up or cancel below API 31; a hover enter carrying the same time
     * is treated as the end of that touch.
     */
    private long lastEventTime;
    /**
     * Owned copy of the last handled hover event; the old copy is recycled before each new one is
     * obtained.
     */
    private MotionEvent mMotionEvent;

    /**
     * The helper is still null here, so updateEffectState returns without reading settings. The
     * instance is stored as a tag on the decor view, keyed by a color resource id, and
     * destroyEffect clears that tag.
     */
    public HoverEffect(ViewGroup decorView) {
        mDecor = decorView;
        isDecorStyle = true;
        mContext = mDecor.getContext();
        updateEffectState();
        if (mDecor != null) {
            mDecor.setTag(R.color.vigour_shadow_light_background, this);
        }
    }

    public HoverEffect(ViewGroup parent, HoverEventHelper helper) {
        this(parent, helper, true);
    }

    public HoverEffect(ViewGroup parent, HoverEventHelper helper, boolean enableTypeStylus) {
        isDecorStyle = false;
        mParent = parent;
        mHoverEventHelper = helper;
        // Settings are read through the application context, or through the view's own context
        // when that is null.
        mContext = mParent.getContext().getApplicationContext();
        if (mContext == null) {
            mContext = mParent.getContext();
        }
        mEnableTypeStylus = enableTypeStylus;
        updateEffectState();
    }

    /**
     * Leaves both hosts and the helper null, so shouldDispatch returns false and the target
     * methods do nothing until a helper is set.
     */
    public HoverEffect() {
    }

    /**
     * Target add, remove and update calls pass only in decor mode with a helper; a parent-mode
     * instance ignores them even though it has one.
     */
    private boolean checkStyle() {
        return mHoverEventHelper != null && isDecorStyle;
    }

    public static void enableDebug(boolean debugEnable) {
        HoverLog.setDebugEnabled(debugEnable);
    }

    /**
     * Removing before posting keeps at most one pending check per instance, so a burst of exits or
     * ups yields one exit 16 ms after the last of them.
     */
    private void postHoverExitCheck() {
        if (mCheckHoverExit == null) {
            mCheckHoverExit = new HoverExitChecker();
        }
        HoverLog.logDebug("postHoverExitCheck");
        if (isDecorStyle) {
            mDecor.removeCallbacks(mCheckHoverExit);
            mDecor.postDelayed(mCheckHoverExit, 16);
        } else {
            mParent.removeCallbacks(mCheckHoverExit);
            mParent.postDelayed(mCheckHoverExit, 16);
        }
    }

    /**
     * Cancels a pending deferred exit so the helper never gets an exit for a hover that resumed or
     * turned into a touch.
     */
    private void removeHoverExitCheck() {
        HoverLog.logDebug("removeHoverExitCheck");
        if (mCheckHoverExit != null) {
            if (isDecorStyle) {
                mDecor.removeCallbacks(mCheckHoverExit);
            } else {
                mParent.removeCallbacks(mCheckHoverExit);
            }
        }
    }

    /**
     * Passes 1 as the fallback value, so the effect counts as on when the setting is missing; a
     * null context leaves the shared flag unchanged.
     */
    private void updateEffectEnableState() {
        if (mContext != null) {
            // 光标动画特效[ on = 1 | off =0] 开关设置
            mEffectEnable = HoverSettings.getInt(mContext, "cursor_adsorption_effect", 1) == 1;
        }
    }

    /**
     * Any value other than 1 turns the effect off for all instances; 0 and 2 both disable it.
     */
    public static void updateEffectEnableStateByUser(int enable) {
        // 光标动画特效[ on = 1 | off =0] 开关设置
        mEffectEnable = enable == 1;
    }

    /**
     * The value is stored unchecked, so a number outside 1 to 4 is kept as it is.
     */
    public static void updateEffectStyleByUser(int style) {

        // 光标动画特效类型现设置如下:
        // 圆点样式,灰色 - mCurrentPointerSTyle = 1
        // 圆点样式,白色 - mCurrentPointerStyle = 2
        // 箭头样式,灰色 - mCurrentPointerStyle = 3
        // 箭头样式,白色 - mCurrentPointerStyle = 4
        mCurrentPointerStyle = style;
    }

    /**
     * Runs inside updateEffectState and overwrites any style set by updateEffectStyleByUser, with
     * 1 as the fallback.
     */
    private void updateHoverStyle() {
        // 光标动画特效类型现设置如下:
        // 圆点样式,灰色 - mCurrentPointerSTyle = 1
        // 圆点样式,白色 - mCurrentPointerStyle = 2
        // 箭头样式,灰色 - mCurrentPointerStyle = 3
        // 箭头样式,白色 - mCurrentPointerStyle = 4
        mCurrentPointerStyle = HoverSettings.getInt(mContext, "cursor_effect", 1);
    }

    // 支持BbkTitleView
    public void addBbkTitleView(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.addBbkTitleView(target);
        }
    }

    // 支持NavigationTitle及其子类
    public void addNavigationTitle(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.addNavigationTitle(target);
        }
    }

    // 支持顶部和底部工具栏 vtoolbar
    public void addVToolbar(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.addVToolbar(target);
        }
    }

    // 支持VivoTitleView
    public void addVivoTitleView(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.addVivoTitleView(target);
        }
    }

    /**
     * The group is bound back to this effect through ViewGroupUtils only when the helper reports
     * that it accepted the group.
     */
    public void addVivoTitleViewByUser(ViewGroup group) {
        if (checkStyle() && this.mHoverEventHelper.addVivoTitleViewByUser(group)) {
            ViewGroupUtils.bindHoverEffect(group, this);
        }
    }

    /**
     * In parent mode mDecor is null, so only the helper is destroyed.
     */
    public void destroyEffect() {
        if (mHoverEventHelper != null) {
            mHoverEventHelper.destroy();
        }
        if (mDecor != null) {
            mDecor.setTag(R.color.vigour_shadow_light_background, null);
        }
    }

    /**
     * Every handled action stores its coordinates in mLastX and mLastY at the end, so move deltas
     * and deferred exits use the previous handled event, hover or touch.
     */
    public void dispatchHoverEvent(MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }
        // A copy is kept so enterPoint can replay the last hover position.
        if (mMotionEvent != null) {
            mMotionEvent.recycle();
        }
        mMotionEvent = MotionEvent.obtain(event);
        int action = event.getAction();
        long currTime = event.getEventTime();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                HoverLog.logDebug("dispatchHoverEvent : " + action + " , event : " + event);
                if (mHoverEventHelper != null) {
                    if (OVER_14_VERSION) {
                        // On API 34+ a hover enter is dropped when it shares the last touch's down
                        // time and comes within 16 ms of the recorded up. With down time 1000, up
                        // at 1200 and enter at 1210, the gap is 10 and the enter is dropped; an
                        // enter at 1220 gives 20 and is delivered.
                        if (event.getDownTime() == lastDownTime && lastUpTime != -1 && Math.abs(event.getEventTime() - lastUpTime) <= 16) {
                            // 抬起后紧随的 hover_enter,忽略
                            HoverLog.logDebug("dispatchHoverEvent ignore up enter ! , lastDownTime : " + lastDownTime + " , lastUpTime : " + lastUpTime);
                        } else {
                            // Cancelling first means an exit followed by an enter within 16 ms
                            // never reaches the helper.
                            removeHoverExitCheck();
                            mHoverEventHelper.onHoverEnter(x, y);
                        }
                    } else if (OVER_R_VERSION) {
                        mHoverEventHelper.onHoverEnter(x, y);
                    } else {
                        // Below API 31 the up handler records its time instead of calling
                        // onTouchUp, so an enter with that same time is reported as the touch up.
                        // Parent mode also treats an enter whose down time matches the last touch
                        // down as the up.
                        removeHoverExitCheck();
                        if (isDecorStyle) {
                            if (lastEventTime != currTime) {
                                mHoverEventHelper.onHoverEnter(x, y);
                            } else {
                                mHoverEventHelper.onTouchUp(x, y);
                            }
                        } else {
                            if (lastEventTime != currTime && (lastDownTime == -1 || lastDownTime != event.getDownTime())) {
                                mHoverEventHelper.onHoverEnter(x, y);
                            } else {
                                mHoverEventHelper.onTouchUp(x, y);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                // Delta is taken from the previous handled event, which may be a touch event and
                // not only the last hover move.
                float mLastMoveDx = x - mLastX;
                float mLastMoveDy = y - mLastY;
                if (mHoverEventHelper != null) {
                    mHoverEventHelper.onHoverMove(x, y, mLastMoveDx, mLastMoveDy);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                HoverLog.logDebug("dispatchHoverEvent : " + action + " , event : " + event);
                if (mHoverEventHelper != null) {
                    // On API 34+ every exit is deferred. The checker reports mLastX and mLastY as
                    // they stand when it runs.
                    if (OVER_14_VERSION) {
                        postHoverExitCheck();
                    } else if (OVER_R_VERSION) {
                        mHoverEventHelper.onHoverExit(x, y);
                    } else if (currTime == event.getDownTime()) {
                        // 延时处理 hover_exit
                        postHoverExitCheck();
                    } else {
                        // An exit whose event time differs from its down time is reported at once.
                        // Resetting lastDownTime stops the next parent-mode enter from matching
                        // the old touch.
                        mHoverEventHelper.onHoverExit(x, y);
                        lastDownTime = -1;
                    }
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    /**
     * The helper is used without a null check because shouldDispatch already required it.
     * getAction is not masked, so multi-pointer actions such as a second finger down match no case
     * and only update the stored position.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                HoverLog.logDebug("dispatchHoverEvent : " + action + " , event:" + event);
                // Recording the down time and clearing the up time arms the API 34+ lift filter;
                // cancelling a pending exit keeps a deferred exit from landing during the touch.
                lastDownTime = event.getDownTime();
                lastUpTime = -1;
                removeHoverExitCheck();
                mHoverEventHelper.onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float mLastMoveDx = x - mLastX;
                float mLastMoveDy = y - mLastY;
                mHoverEventHelper.onTouchMove(x, y, mLastMoveDx, mLastMoveDy);
                mLastX = x;
                mLastY = y;
                return;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                HoverLog.logDebug("dispatchHoverEvent : " + action + " , event:" + event);
                if (OVER_14_VERSION) {
                    // This up time is what the next hover enter is compared against.
                    lastUpTime = event.getEventTime();
                    mHoverEventHelper.onTouchUp(event.getX(), event.getY());
                } else if (OVER_R_VERSION) {
                    mHoverEventHelper.onTouchUp(event.getX(), event.getY());
                } else {
                    // Below API 31 no onTouchUp is sent here. The kept time lets a same-time hover
                    // enter act as the up, and the deferred exit covers the case where no such
                    // enter comes within 16 ms.
                    lastEventTime = event.getEventTime();
                    postHoverExitCheck();
                }
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    /**
     * Replays the stored hover event as a hover move without updating mLastX or mLastY. The delta
     * is zero unless a touch event has moved the stored position since that hover.
     */
    public void enterPoint() {
        HoverLog.logInfo("enterPoint mMotionEvent : " + mMotionEvent + " , mLastX : " + mLastX + " , mLastY : " + mLastY);
        if (mMotionEvent != null) {
            float x = mMotionEvent.getX();
            float y = mMotionEvent.getY();
            float mLastMoveDx = x - mLastX;
            float mLastMoveDy = y - mLastY;
            mHoverEventHelper.onHoverMove(x, y, mLastMoveDx, mLastMoveDy);
        }
    }

    public void forbidTargetAnim(View target, boolean forbidAnim) {
        if (checkStyle()) {
            mHoverEventHelper.forbidTargetAnim(target, forbidAnim);
        }
    }

    public boolean isEnableTypeStylus() {
        return mEnableTypeStylus;
    }

    public boolean isTypeStylus(MotionEvent event) {
        // Reads the tool type of the pointer at the action index, which is 0 for single-pointer
        // actions such as hover events.
        return event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    public void removeBbkTitleView(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.removeBbkTitleView(target);
        }
    }

    public void removeParentGroup(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.removeParentGroup(target);
        }
    }

    // 移除支持顶部和底部工具栏
    public void removeVToolBar(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.removeVToolBar(target);
        }
    }

    public void resetPointer(boolean fromDPI) {
        if (checkStyle()) {
            mHoverEventHelper.resetPointer(fromDPI);
        }
    }

    public void setBackgroundColor(int colorId) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setBackgroundColor(colorId);
    }

    public void setEffectDimension(int width, int height) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectDimension(width, height);
    }

    public void setEffectPadding(int padding) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPadding(padding);
    }

    public void setEffectPadding(int left, int top, int right, int bottom) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPaddings(left, top, right, bottom);
    }

    public void setEffectRadius(int radius) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectRadius(radius);
    }

    public void setEffectTargets(ViewGroup targets) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectTargetGroup(targets);
    }

    public void setEffectTargets(List<View> targets) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectTargetList(targets);
    }

    public void setEnableTypeStylus(boolean enableTypeStylus) {
        mEnableTypeStylus = enableTypeStylus;
    }

    /**
     * In parent mode mDecor is null, so the new helper receives a null decor view.
     */
    public void setHoverEventHelper(HoverEventHelper helper) {
        mHoverEventHelper = helper;
        if (mHoverEventHelper != null) {
            mHoverEventHelper.setDecorView(mDecor);
        }
    }

    public void setHoverViewAlpha(float targetPre, float targetNext, float hoverPre, float hoverNext) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setHoverViewAlpha(targetPre, targetNext, hoverPre, hoverNext);
    }

    public void setHoverViewAlpha(View view, float targetPre, float targetNext, float hoverPre, float hoverNext) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setViewHoverAlpha(view, targetPre, targetNext, hoverPre, hoverNext);
    }

    public void setMoveCoefficient(float coeLeft, float coeTop, float coeRight, float coeBottom) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveCoefficient(coeLeft, coeTop, coeRight, coeBottom);
    }

    public void setMoveDuration(long duration) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveDuration(duration);
    }

    public void setShadowDimension(int width, int height) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setShadowDimension(width, height);
    }

    public void setTargetMoveCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficient(coefficient);
    }

    public void setTargetMoveCoefficient(float[] coeArray) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficients(coeArray);
    }

    public void setTargetMoveCoefficientX(float coeX) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientX(coeX);
    }

    public void setTargetMoveCoefficientY(float coeY) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientY(coeY);
    }

    public void setTargetScaleCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficient(coefficient);
    }

    public void setTargetScaleCoefficient(float[] coeArray) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficients(coeArray);
    }

    public void setTargetView(TargetAnimator targetView) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetView(targetView);
    }

    public void setTargetsDimension(View view, int width, int height) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimension(view, width, height);
    }

    public void setTargetsDimension(View view, List<Integer> targetWidth, List<Integer> targetHeight) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimensions(view, targetWidth, targetHeight);
    }

    public void setUseDarkMode(boolean useDarkMode) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseDarkMode(useDarkMode);
    }

    public void setUseLightMode(boolean useLightMode) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseLightMode(useLightMode);
    }

    /**
     * The shared flag and the helper are checked before the source. A mouse event passes whatever
     * mEnableTypeStylus says; a stylus event needs it true.
     */
    public boolean shouldDispatch(MotionEvent event) {
        if (!mEffectEnable || mHoverEventHelper == null) {
            return false;
        }
        return event.isFromSource(InputDevice.SOURCE_MOUSE) || (isTypeStylus(event) && isEnableTypeStylus());
    }

    /**
     * Decor mode refreshes all targets, and parent mode with a helper refreshes only the parent's
     * targets; without a helper nothing happens.
     */
    public void updateAllTargetsPosition() {
        if (checkStyle()) {
            mHoverEventHelper.updateAllTargetsPosition();
        } else if (mHoverEventHelper != null) {
            mHoverEventHelper.updateParentTargetsPosition();
        }
    }

    /**
     * Both reads write static fields, so calling this on one instance changes the switch and style
     * for every instance.
     */
    public void updateEffectState() {
        if (mHoverEventHelper == null) {
            return;
        }
        // 动画特效开关
        updateEffectEnableState();
        // 动画类型(样式)
        updateHoverStyle();
        HoverLog.logInfo("updateEffectState mEffectEnable : " + mEffectEnable + " , mCurrentPointerStyle : " + mCurrentPointerStyle + "hovereffect_6.0.0.3");
    }

    public void updateNavigationTitle(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.updateNavigationTitle(target);
        }
    }

    public void updateTargetOriginTranslation(View view) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetOriginTranslation(view);
        }
    }

    public void updateHoverTargets(ViewGroup target, Scene type, int minHeight, int maxHeight, int index) {
        if (checkStyle()) {
            mHoverEventHelper.updateHoverTargets(target, type, minHeight, maxHeight, index);
        }
    }

    public void updateHoverTargets(ViewGroup target, Scene type, List<Integer> minWidth, List<Integer> maxWidth, int index) {
        if (checkStyle()) {
            mHoverEventHelper.updateHoverTargetsWithSizes(target, type, minWidth, maxWidth, index);
        }
    }

    public void updateTargetsPosition(View view) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPosition(view);
        }
    }

    public void updateTargetsPosition(View view, boolean withAnim) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPositionWithAnim(view, withAnim);
        }
    }

    public void updateVToolbar(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.updateVToolbar(target);
        }
    }

    public void updateVivoTitleView(ViewGroup target) {
        if (checkStyle()) {
            mHoverEventHelper.updateVivoTitleView(target);
        }
    }

    /**
     * Reports the exit at the stored position as it is when the check runs: the exit event's own
     * position unless a later handled event has moved it.
     */
    private final class HoverExitChecker implements Runnable {
        @Override
        public void run() {
            HoverLog.logDebug("CheckHoverExit");
            mHoverEventHelper.onHoverExit(mLastX, mLastY);
        }
    }

    public void addHoverTargets(List<View> targets, View container, Scene type, int minWidth, int maxWidth, int index) {
        if (checkStyle()) {
            mHoverEventHelper.addListHoverTargets(targets, container, type, minWidth, maxWidth, index);
        }
    }

    public void addHoverTargets(ViewGroup targets, Scene type, List<Integer> minWidth, List<Integer> maxWidth, int index) {
        if (checkStyle()) {
            mHoverEventHelper.addGroupHoverTargetsWithSizes(targets, type, minWidth, maxWidth, index);
        }
    }

    public void clearTargetsByParent(View parent) {
        // Uses true for alphaVisible, clearOnLayout and reset.
        clearTargetsByParent(parent, true, true, true);
    }

    public void clearTargetsByParent(View parent, boolean alphaVisible, boolean clearOnLayout, boolean reset) {
        if (checkStyle()) {
            mHoverEventHelper.clearTargetsByParent(parent, alphaVisible, clearOnLayout, reset);
        }
    }

    public void addHoverTarget(View target, Scene type, int minWidth, int maxWidth, int index) {
        if (checkStyle()) {
            mHoverEventHelper.addHoverTarget(target, type, minWidth, maxWidth, index);
        }
    }

    public void addHoverTarget(View target, Scene type, int minWidth, int maxWidth, int index, float saturateScale) {
        if (checkStyle()) {
            mHoverEventHelper.addHoverTargetWithScale(target, type, minWidth, maxWidth, index, saturateScale);
        }
    }

    public void addHoverTargets(ViewGroup targets, Scene type, int minHeight, int maxHeight, int index) {
        if (checkStyle()) {
            mHoverEventHelper.addGroupHoverTargets(targets, type, minHeight, maxHeight, index);
        }
    }

    public void addHoverTargets(List<View> targets, View container, Scene type, List<Integer> minWidth, List<Integer> maxWidth, int index) {
        if (checkStyle()) {
            mHoverEventHelper.addListHoverTargetsWithSizes(targets, container, type, minWidth, maxWidth, index);
        }
    }
}

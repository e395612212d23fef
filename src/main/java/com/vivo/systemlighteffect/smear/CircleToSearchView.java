/*
 * Stacks a full-size transition view, hidden at first, under a full-size smear view that is added
 * after it and so draws on top. Touch events are forwarded to the smear view. When the smear view
 * reports the end of a stroke, the smear view fades out over one second. It is then hidden while
 * the transition view is shown with the smear bounds and started. resetSmear returns both children
 * to that initial arrangement. Of the two states only LOADING triggers anything; CIRCLE is a
 * no-op.
 */
package com.vivo.systemlighteffect.smear;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

@Deprecated
public class CircleToSearchView extends FrameLayout {
    private static final String TAG = "CircleToSearchView";
    private SmearView smearView; //马良画笔触摸区域
    private CircleSearchTransitionView circleSearchView; //圆面搜索图形主体
    private OnCircleSearchStateListener circleSearchStateListener;
    private boolean initialized = false;

    public CircleToSearchView(Context context) {
        super(context);
        initViews(context);
    }

    public CircleToSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CircleToSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public CircleToSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);

    }

    private void initViews(Context context) {

        //加载圆圈搜索的结果视图
        circleSearchView = new CircleSearchTransitionView(context);
        circleSearchView.setVisibility(GONE);
        LayoutParams circleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        circleSearchView.setLayoutParams(circleParams);
        addView(circleSearchView);

        //加载圆圈画笔接触区域视图
        smearView = new SmearView(context);
        smearView.setSmearType(SmearView.SmearType.CIRCLE_SEARCH);
        LayoutParams smearParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        smearView.setLayoutParams(smearParams);
        addView(smearView);

        // 注册画笔状态监听
        smearView.setOnSmearStateListener(new SmearView.OnSmearStateListener() {
            @Override
            public void onSmearEnd(Path path, RectF pathRect) {
                // Stroke end moves to LOADING and starts the fade-out; the bounds are read back
                // from the smear view later, when the result is shown.
                setStatType(State.LOADING);
            }

            @Override
            public void onSmearStart() {

            }
        });
        setStatType(State.CIRCLE);
    }

    //显示圆圈搜索结果
    private void showCircleResult() {
        // The smear view is already fully transparent here; the region is set before
        // startAnimation so the shader has region uniforms when frames begin.
        smearView.setVisibility(GONE);
        circleSearchView.setVisibility(VISIBLE);
        circleSearchView.setCircleResultRect(smearView.getSmearRectF());
        circleSearchView.startAnimation();

        //模拟回调画笔搜索圈选结果区域
        if (circleSearchStateListener != null) {
            RectF resultRect = new RectF(200, 400, 900, 1300);
            circleSearchStateListener.onResult(resultRect);
        }
    }

    private void animateSmearOut() {
        // withEndAction runs only when the fade ends normally, so a resetSmear during the fade
        // cancels it and showCircleResult never runs.
        smearView.animate()
                .alpha(0.0f)
                .setDuration(1000)
                .withEndAction(() -> showCircleResult())
                .start();
    }

    private void setStatType(State statType) {
        switch (statType) {
            case CIRCLE:
                break;
            case LOADING:
                animateSmearOut();
                break;
        }
    }

    //画笔触摸事件
    public void handleTouchEvent(MotionEvent event) {
        // Passes the event to the smear view unchanged.
        smearView.handleTouchEvent(event);
    }

    //重置画笔接触区域和圆圈
    public void resetSmear() {
        // Cancelling first drops any pending end action; alpha is restored because a finished fade
        // leaves it at 0.
        smearView.animate().cancel();
        smearView.reset();
        smearView.setVisibility(VISIBLE);
        smearView.setAlpha(1.0f);
        circleSearchView.setVisibility(GONE);
    }

    public SmearView getmSmearView() {
        return smearView;
    }

    public void setOnCircleSearchStateListener(OnCircleSearchStateListener listener) {
        circleSearchStateListener = listener;
    }


    public interface OnCircleSearchStateListener {
        void onResult(RectF resultRect);
    }

    private enum State {
        CIRCLE,
        LOADING
    }


}

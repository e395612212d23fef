/*
 * Wraps the activity's screen in a title-bar layout and keeps later content inside it. When
 * isCustomTitleEnabled is true, onCreate drops the window title and inflates
 * R.layout.vigour_screen_title as the root. It then finds the frame with the framework content id
 * inside that root, and the setContentView overloads fill that frame instead of replacing the
 * root. Every TitleControl method is passed on to an AbsWebView helper, which initTitleViews binds
 * to the inflated root.
 */
package com.vivo.vivotitleview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.handoff.core.mf.TitleControl;

public class VivoBaseActivity extends AppCompatActivity implements TitleControl{
    private BbkTitleView titleView;
    private FrameLayout contentFrame;
    private LayoutInflater layoutInflater;
    /**
     * Built before onCreate, with only the activity; it is tied to the title layout later, in
     * initTitleViews.
     */
    private AbsWebView titleHelper = new AbsWebView(this);

    // hook setContentView
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // contentFrame is null until onCreate has inflated the title layout, or when that layout
        // has no android.R.id.content view; such calls fall through to the framework and replace
        // the whole window content, title bar included.
        if (isCustomTitleEnabled() && contentFrame != null) {
            contentFrame.addView(view, params);
            return;
        }
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        if (isCustomTitleEnabled() && contentFrame != null) {
            contentFrame.addView(view);
            return;
        }
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isCustomTitleEnabled() && contentFrame != null) {
            // Passing contentFrame as the root attaches the inflated views straight to the frame
            // and keeps their own layout params.
            layoutInflater.inflate(layoutResID, contentFrame);
            return;
        }
        super.setContentView(layoutResID);
    }
    private void initTitleViews(View view) {
        // Searching the inflated tree, not the window, finds the frame that lives under the title
        // bar.
        contentFrame = view.findViewById(android.R.id.content);
        titleHelper.bindTitleView(view);
        titleView = view.findViewById(R.id.bbk_titleview);
        // set title to title view
        CharSequence title = super.getTitle();
        // Copies any title the framework already holds into the bar; a null title leaves the bar
        // text unchanged.
        if (title != null) {
            titleHelper.setTitleText(title);
        }
    }

    /**
     * This and the TitleControl methods below pass their arguments unchanged to titleHelper.
     */
    @Override
    public void setTitleEnabled(boolean visible) {
        titleHelper.setTitleEnabled(visible);
    }

    @Override
    public void setLeftText(CharSequence title){
        titleHelper.setLeftText(title);
    }

    @Override
    public void setRightText(CharSequence title){
        titleHelper.setRightText(title);
    }

    @Override
    public void setLeftClickListener(View.OnClickListener listener){
        titleHelper.setLeftClickListener(listener);
    }

    @Override
    public void resetLeftButton(){
        titleHelper.resetLeftButton();
    }

    @Override
    public Button getLeftButton(){
        return titleHelper.getLeftButton();
    }

    /**
     * A subclass returning false makes onCreate skip the title layout, and every setContentView
     * overload then goes straight to the framework.
     */
    public boolean isCustomTitleEnabled() {
        return true;
    }

    @Override
    public void setTitleText(CharSequence text) {
        titleHelper.setTitleText(text);
    }

    @Override
    public void setLeftButton(CharSequence text, int icon, View.OnClickListener listener) {
        titleHelper.setLeftButton(text, icon,listener);
    }

    @Override
    public TextView getTitleTextView() {
        return titleHelper.getTitleTextView();
    }

    @Override
    public void setLeftIcon(int icon) {
        titleHelper.setLeftIcon(icon);
    }

    @Override
    public void setRightVisible(boolean visible) {
        titleHelper.setRightVisible(visible);
    }

    @Override
    public void setRightEnabled(boolean enable) {
        titleHelper.setRightEnabled(enable);
    }

    @Override
    public void resetRightButton() {
        titleHelper.resetRightButton();
    }

    @Override
    public void setSubtitleText(CharSequence text) {
        titleHelper.setSubtitleText(text);
    }

    @Override
    public void resetTitleState() {
        titleHelper.resetTitleState();
    }

    @Override
    public void hideTitle() {
        titleHelper.hideTitle();
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        titleHelper.setRightClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isCustomTitleEnabled()) {
            // The window accepts feature requests only before content is installed, so this must
            // come before the setContentView call below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // using the markup layout as the root view
            layoutInflater = LayoutInflater.from(this);
            ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.vigour_screen_title, null);
            // Calls the superclass directly, bypassing the hooked overloads while the title layout
            // becomes the root.
            super.setContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            initTitleViews(rootView);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRightIcon(int icon) {
        titleHelper.setRightIcon(icon);
    }

    @Override
    public Button getRightButton() {
        return titleHelper.getRightButton();
    }

    @Override
    public void setRightButton(CharSequence text, int icon, View.OnClickListener listener) {
        titleHelper.setRightButton(text, icon,listener);
    }

    @Override
    public void setTitle(CharSequence textRes){
        // The framework setTitle is not called, so this call only changes the bar.
        titleHelper.applyTitle(textRes);
    }

}

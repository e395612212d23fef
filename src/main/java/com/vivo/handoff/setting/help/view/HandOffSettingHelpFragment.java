/*
 * Displays the help content. onCreateView inflates the help layout, and onViewCreated hands the
 * root view to initView, which looks up the text views, applies night-mode styling and a custom
 * typeface, fills the about text, sets up the title bar and finally reads the launch intent. When
 * the launching intent carries the one_touch extra with value pass or throw, the scroll view moves
 * to the matching section once layout has run. The scroll view and the two section text views are
 * kept in fields because that deferred scroll reads them after initView has returned.
 */
package com.vivo.handoff.setting.help.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.set.tools.HanYiTypeTextViewTools;
import com.vivo.handoff.setting.set.tools.VivoNightModeUtils;
import com.vivo.vivotitleview.BbkTitleView;

public class HandOffSettingHelpFragment extends Fragment {

    private final String TAG = HandOffSettingHelpFragment.class.getName();
    private TextView oneTouchThrowTextView;
    private TextView oneTouchPassTextView;
    private NestedScrollView scrollView;

    /**
     * Intent extra name and its two recognised values; any other value, or no extra, leaves the
     * screen at the top.
     */
    private static final String ONE_TOUCH = "one_touch";
    private static final String THROW = "throw";
    private static final String PASS = "pass";
    /**
     * Passed unchanged to the typeface and night-mode helpers; zero is also the horizontal offset
     * of every scroll.
     */
    private static final int SEVENTY = 70;
    private static final int zero = 0;

    private void debug(String msg, Object... tags) {
        LogDelegate.debug(TAG, msg, tags);
    }

    /**
     * getActivity() returns null once the fragment is detached, so the check keeps a late
     * back-button tap from crashing.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The title bar shows the user help string, and its left button closes the hosting activity.
     */
    private void initTitleView(View view) {
        BbkTitleView mTitleView = view.findViewById(R.id.bbk_title_view);
        mTitleView.setCenterText(getResources().getString(R.string.user_help));
        mTitleView.showLeftButton();
        mTitleView.setLeftButtonIcon(2);
        mTitleView.setLeftButtonClickListener(view1 -> finishActivity());
    }

    private void initView(View view) {
        TextView handoffAboutTv = view.findViewById(R.id.handoff_about_tv);
        View leftTitleLine = view.findViewById(R.id.line);
        oneTouchThrowTextView = view.findViewById(R.id.one_touch_throw_textview);
        oneTouchPassTextView = view.findViewById(R.id.one_touch_pass_textview);
        TextView handoffUseTitle = view.findViewById(R.id.handoff_use_title);
        TextView handoffUseSysc = view.findViewById(R.id.handoff_use_sysc);
        TextView handoffUseVerification = view.findViewById(R.id.handoff_use_verification);
        TextView handoffUseHotspot = view.findViewById(R.id.handoff_use_hotspot);
        TextView handoffUseDevices = view.findViewById(R.id.handoff_use_devices);
        TextView handoffUseAlbum = view.findViewById(R.id.handoff_use_album);
        TextView handoffUseFile = view.findViewById(R.id.handoff_use_file);
        TextView handoffUseTouchFile = view.findViewById(R.id.handoff_use_touch_file);
        TextView handoffUseTouchInserting = view.findViewById(R.id.handoff_use_touch_inserting);
        TextView handoffUseTouchPass = view.findViewById(R.id.handoff_use_touch_pass);
        TextView handoffUseTouchThrow = view.findViewById(R.id.handoff_use_touch_throw);
        TextView handoffUseTouchScreen = view.findViewById(R.id.handoff_use_touch_screen);
        TextView handoffUseTouchUse = view.findViewById(R.id.handoff_use_touch_use);
        scrollView = view.findViewById(R.id.scrollview);
        VivoNightModeUtils.setNightMode(leftTitleLine, zero);
        // Every view listed here gets the same typeface from one helper call per view; all of them
        // must exist in the layout, or the loop will dereference null.
        TextView[] hanYiOptimizeTexViews = {
                oneTouchThrowTextView, oneTouchPassTextView,
                handoffUseTitle, handoffUseSysc, handoffUseVerification, handoffUseHotspot, handoffUseDevices, handoffUseAlbum, handoffUseFile,
                handoffUseTouchFile, handoffUseTouchInserting, handoffUseTouchPass, handoffUseTouchThrow, handoffUseTouchScreen,
                handoffUseTouchUse
        };
        for (TextView view1 : hanYiOptimizeTexViews) {
            view1.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(SEVENTY, zero));
        }
        // Builds the about text from three strings, one per line, in the order link detail, sync
        // implementation, condition detail.
        handoffAboutTv.setText(String.format("%1s\n%2s\n%3s", getResources().getString(R.string.multidevice_link_detail),
                getResources().getString(R.string.handoff_sync_implement),
                getResources().getString(R.string.handoff_condition_detail)));
        // intData must come last because its scroll callbacks read scrollView and the section text
        // views assigned above.
        initTitleView(view);
        intData();
    }

    private void intData() {
        //获取启动intent的值
        if (getActivity() == null || getActivity().getIntent() == null) {
            debug("get extra value failed; getActivity or getIntent is null");
            return;
        }
        String extraValue = getActivity().getIntent().getStringExtra(ONE_TOUCH);
        if (!TextUtils.isEmpty(extraValue)) {
            // The scroll is posted rather than run now: this code runs from onViewCreated before
            // layout, when getTop() would still report 0, and the posted runnable runs after the
            // pending layout pass. For example, the extra "pass" scrolls vertically to the pass
            // section's top offset.
            if (extraValue.equals(PASS)) {
                scrollView.post(() -> scrollView.scrollTo(zero, oneTouchPassTextView.getTop()));
            } else if (extraValue.equals(THROW)) {
                scrollView.post(() ->scrollView.scrollTo(zero, oneTouchThrowTextView.getTop()));
            }
        }
        debug("get extra value:%s", extraValue);
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hand_off_setting_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}

/*
 * Tips card that links a card button or a tail of its content text to a help guide page.
 * setTipsGuide builds an AbsWebView from the Guide and, when the guide is supported, wires a click
 * that opens the guide page and then calls the caller's listener. For HELP_TIPS_TEXT, the link
 * text is appended to the content text as a coloured ClickableSpan. Its start, text, colour and
 * listener are kept in fields so that onVisibilityChanged can rebuild the span each time the card
 * becomes visible.
 */
package com.vivo.helpguide.tipscard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.tipscard.TipsCard;
import com.vivo.handoff.core.guide.AbsWebView;
import com.vivo.handoff.core.helper.GuideHelper;
import com.vivo.helpguide.Guide;
import com.vivo.helpguide.R;
import com.vivo.helpguide.constants.TipsGuide;

/**
 * 帮助引导卡片类
 */
public class HelpGuideTipsCard extends TipsCard {
    /**
     * Guide page helper from the latest tipsGuide call, replaced on every call even when the guide
     * is unsupported.
     */
    private AbsWebView mHelper;
    private TipsGuide mButton;
    private String mClickText;
    /**
     * Offset in the content text where the clickable part begins, set by getSpannableString; stays
     * 0 if the link text was empty.
     */
    private int mClickStart;
    private View.OnClickListener mCallback;
    /**
     * Set only by the colour overload; 0 makes onVisibilityChanged fall back to the
     * help_guide_color resource.
     */
    private int mClickColor;

    public HelpGuideTipsCard(Context context) {
        super(context);
    }

    public HelpGuideTipsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpGuideTipsCard(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Opens the guide page first, then passes the same view to the caller's listener if there is
     * one.
     */
    private static void performHelperClick(AbsWebView helper, View.OnClickListener callback, View view) {
        helper.openGuidePage();
        if (callback != null) {
            callback.onClick(view);
        }
    }

    private SpannableString getSpannableString(String text, String targetText, int color, final View.OnClickListener listener) {
        // Empty link text: return the text unchanged and leave mClickStart as it was.
        if (TextUtils.isEmpty(targetText)) {
            return new SpannableString(text);
        }

        String resultText = text + targetText;
        SpannableString spannableString = new SpannableString(resultText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        // The span covers exactly the appended part, e.g. text "Tap " (4 chars) plus "here" (4)
        // spans 4 to 8, and 4 is kept for later rebuilds.
        mClickStart = text.length();
        int end = mClickStart + targetText.length();
        spannableString.setSpan(clickableSpan, mClickStart, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Wraps the listener so every guide click goes through performHelperClick.
     */
    private View.OnClickListener showGuidePage(final AbsWebView helper, final View.OnClickListener listener) {
        return view -> performHelperClick(helper, listener, view);
    }

    /**
     * 设置提示按钮的文案,位置,颜色,点击事件
     *
     * @param button   Button类型
     * @param text     String类型,文案内容
     * @param color    int类型,textView显示文本颜色的资源id,当TipsGuide.HELP_TIPS_TEXT生效
     * @param guide    引导数据类，主要包含GuideId
     * @param listener 设置底部按钮的点击事件
     */
    private void tipsGuide(TipsGuide button, String text, int color, Guide guide, final View.OnClickListener listener) {
        // mHelper and mClickColor are assigned before the support check, so an unsupported guide
        // still replaces them, while the button, text and listener fields keep their earlier
        // values.
        mHelper = new AbsWebView(getContext(), guide);
        mClickColor = color;

        if (!mHelper.isGuideSupported()) {
            return;
        }

        switch (button) {
            case MAIN_BUTTON:
                setMainButton(text, color, showGuidePage(mHelper, listener));
                break;
            case SECONDARY_BUTTON:
                setSecondaryButton(text, color, showGuidePage(mHelper, listener));
                break;
            // HELP_TIPS_TEXT and any other value set no button; the text case is handled below.
            default:
                break;
        }
        mButton = button;
        mClickText = text;
        mCallback = listener;

        TextView contentView = getContentView();
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the autolink mask is set
        // before setText so that it applies to the text set next.
        if (contentView != null && button == TipsGuide.HELP_TIPS_TEXT) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setAutoLinkMask(Linkify.ALL);
            CharSequence title = contentView.getText();
            int dpColor = GuideHelper.getDisplayColor(getContext(), color);
            // A null content text is treated as empty, so the result is just the link text,
            // starting at offset 0.
            contentView.setText(getSpannableString(title == null ? "" : title.toString(), text, dpColor, showGuidePage(mHelper, listener)));
        }
    }


    /**
     * 默认设置提示按钮的文案,位置,颜色,点击事件
     *
     * @param button   Button类型
     * @param text     String类型,文案内容
     * @param guide    引导数据类，主要包含GuideId
     * @param listener 设置底部按钮的点击事件
     */
    private void tipsGuide(TipsGuide button, String text, Guide guide, final View.OnClickListener listener) {
        mHelper = new AbsWebView(getContext(), guide);
        // Unsupported guide: leave the card as it was, and unlike the colour overload, leave
        // mClickColor untouched.
        if (!mHelper.isGuideSupported()) {
            return;
        }

        switch (button) {
            case MAIN_BUTTON:
                setMainButton(text, showGuidePage(mHelper, listener));
                break;
            case SECONDARY_BUTTON:
                setSecondaryButton(text, showGuidePage(mHelper, listener));
                break;
            default:
                break;
        }

        mButton = button;
        mClickText = text;
        mCallback = listener;

        TextView contentView = getContentView();
        if (contentView != null && button == TipsGuide.HELP_TIPS_TEXT) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setAutoLinkMask(Linkify.ALL);
            // No colour was given, so the help_guide_color resource is passed through
            // getDisplayColor.
            int color = GuideHelper.getDisplayColor(getContext(), getResources().getColor(R.color.help_guide_color));
            CharSequence title = contentView.getText();
            contentView.setText(getSpannableString(title == null ? "" : title.toString(), text, color, showGuidePage(mHelper, listener)));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Rebuilds the span on the current content text each time the card is shown, using the
        // stored start offset and the link text length.
        if (visibility == View.VISIBLE) {
            TextView contentView = getContentView();
            if (contentView != null && mButton == TipsGuide.HELP_TIPS_TEXT) {
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setAutoLinkMask(Linkify.ALL);
                int defColor = GuideHelper.getDisplayColor(getContext(), getResources().getColor(R.color.help_guide_color));
                // A colour stored by the colour overload takes priority; otherwise the resource
                // default is used.
                final int color = mClickColor != 0 ? mClickColor : defColor;
                CharSequence title = contentView.getText();
                SpannableString spannableString = new SpannableString(title);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (mCallback != null) {
                            mCallback.onClick(view);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };

                // setSpan throws if the current content text is shorter than mClickStart plus the
                // link length; e.g. start 4 and link "here" need at least 8 characters.
                spannableString.setSpan(clickableSpan, mClickStart, mClickStart + mClickText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(spannableString);
            }
        }
    }

    /**
     * 设置提示按钮的文案,位置,颜色,点击事件
     *
     * @param button   Button类型
     * @param resId    int类型,资源文案Id
     * @param guide    引导数据类，主要包含GuideId
     * @param listener 设置底部按钮的点击事件
     */
    public void setTipsGuide(TipsGuide button, int resId, Guide guide, final View.OnClickListener listener) {
        // Resolves the string resource, then takes the default-colour path.
        tipsGuide(button, getContext().getString(resId), guide, listener);
    }

    /**
     * 设置提示按钮的文案,位置,颜色,点击事件
     *
     * @param button   Button类型
     * @param text     String类型,文案内容
     * @param color    int类型,textView显示文本颜色的资源id,当TipsGuide.HELP_TIPS_TEXT生效
     * @param guide    引导数据类，主要包含GuideId
     * @param listener 设置底部按钮的点击事件
     */
    public void setTipsGuide(TipsGuide button, String text, int color, Guide guide, final View.OnClickListener listener) {
        // Colour overload; color goes through GuideHelper.getDisplayColor before it tints the link
        // text.
        tipsGuide(button, text, color, guide, listener);
    }

    /**
     * 默认设置提示按钮的文案,位置,颜色,点击事件
     *
     * @param button   Button类型
     * @param text     String类型,文案内容
     * @param guide    引导数据类，主要包含GuideId
     * @param listener 设置底部按钮的点击事件
     */
    public void setTipsGuide(TipsGuide button, String text, Guide guide, final View.OnClickListener listener) {
        // Default-colour path; for HELP_TIPS_TEXT the link is tinted with help_guide_color.
        tipsGuide(button, text, guide, listener);
    }
}

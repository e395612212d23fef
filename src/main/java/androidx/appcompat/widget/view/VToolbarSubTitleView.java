/*
 * A single-line, end-ellipsized subtitle view that takes part in toolbar collapsing. It owns one
 * VCollapseItem, with text size set from the toolbar, and its wrapper layout draws through that
 * item. On each collapse step, collapsingOthers does one of two things. When alpha collapsing is
 * off on the item, it shifts the subtitle vertically depending on the title's scale. Otherwise it
 * shows or hides the subtitle and sets its alpha from the collapse percent.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseCallback;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseItem;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseTextViewLayout;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseUtils;

/**
 * 这个是副标题新增的View
 *
 * @hide
 */
public class VToolbarSubTitleView extends VFontLimitedTextView implements VCollapseCallback {

    private VCollapseItem collapseItem = new VCollapseItem();//创建VToolbarSubTitleView的时候创建
    private boolean useLandStyle;
    private VToolbar toolbar;

    private final static String TAG = "VToolbarSubTitleView";
    @Override
    public VCollapseItem getCollapsingItem(float percent, int state) {
        collapseItem.setCollapseState(state);
        return collapseItem;
    }
    /**
     * Returns the item without touching its state, unlike the callback overload above.
     */
    public VCollapseItem getCollapsingItem(){
        return collapseItem;
    }
    public VToolbarSubTitleView(Context context, VToolbar toolbar) {
        super(context);

        setId(R.id.torviria_vtoolbar_normal_sub_title_rom14_0);

        this.toolbar = toolbar;

        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);

        setupCollapsing();
    }

    private void setupCollapsing() {
        collapseItem.setView(this);
        VToolbarUtils.romMergeExpandedCollapsed_subTitleView_textSize(this.toolbar ,collapseItem);
        collapseItem.setCollapsingEnable(true);
        // Text size does not collapse. Only alpha or the vertical offset change during collapse.
        collapseItem.setCollapseTextSizeEnable(false);
        collapseItem.setCollapseDirection(0);
    }

    @Override
    public void collapsingOthers(float percentValue,int state) {

        //判断子view是否需要动画
        if (!collapseItem.isCollapseTextAlphaEnable()){
            // The cast assumes the toolbar's title view is a VToolbarTitleView. Without a title,
            // no offset is applied.
            VToolbarTitleView titleTextView = (VToolbarTitleView) toolbar.getTitleTextView();
            if (titleTextView == null) {
                setTranslationY(0);
                return;
            }
            VCollapseItem titleCoItem = titleTextView.getCollapsingItem();

            // Translation is zero for a percent of -1, 0 or any positive value, and whenever the
            // title's scale ratio is at least 1. Only a negative percent combined with a title
            // scale below 1 moves the subtitle.
            if (percentValue == -1) {
                setTranslationY(0);
            }else if (percentValue == 0) {
                setTranslationY(0);
            }else if (titleCoItem.getLerpTextSizeScaleRadio() >= 1f) {
                setTranslationY(0);
            }else if (percentValue > 0) {
                setTranslationY(0);
            }else if (percentValue < 0) {
                // For example, an offset of 20 with a percent of -0.5 gives a translationY of -10.
                float translationY = collapseItem.getSubTitleTextOffsetY()*percentValue;
                setTranslationY(translationY);//按百分比移动副标题偏移量
                if (VCollapseUtils.DEBUG_LOG) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(("percentF  = " + percentValue + ";")).append(("getSubTitleTextOffsetY  = " + collapseItem.getSubTitleTextOffsetY() + ";"))
                            .append(("translationY  = " + translationY + ";")).append(("getTranslationY  = " + getTranslationY() + ";"));
                    VLogUtils.e(TAG, "collapsingOthers: "+ "sb = " +sb);
                }
            }

            return;
        }

        // At a percent of exactly -1 the subtitle is hidden, unless the landscape style keeps it
        // visible.
        if (percentValue > -1 || useLandStyle) {
            setVisibility(VISIBLE);
            setAlpha(1f);
        } else {
            setVisibility(GONE);
        }
        if (!useLandStyle){
            // Alpha follows percent + 1. For example, -0.25 gives 0.75 and -1 gives 0. In
            // landscape style the item's alpha is left alone.
            collapseItem.setCollapseTextAlpha(percentValue + 1);// 根据百分比计算此时的透明度。
        }
    }

    @Override
    protected VCollapseTextViewLayout createWrapperLayout(Layout layout) {

        // Text is drawn through the collapse item, so the item's alpha and offset reach the
        // rendered text.
        return new VCollapseTextViewLayout(layout, this, collapseItem);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // A resource id of 0 is ignored, so the current appearance is kept.
        if (resid == 0){
            return;
        }
        super.setTextAppearance(context, resid);
    }

    public void setUseLandStyle(boolean useLandStyle) {
        // The flag is only stored, and it takes effect on the next collapsingOthers call.
        this.useLandStyle = useLandStyle;
    }

}

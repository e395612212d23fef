/*
 * Chooses layout ids, colors, paddings and corner radii for the recommendation widget from the
 * merged ROM version and whether the device is a pad. The version thresholds are 14 and 15.
 * VRecommendView calls these static helpers while building its container, title and list, and its
 * adapter calls setRecommendItem for each new row. The ROM version is read again on every call
 * rather than cached, so results follow the version reported at that moment.
 */
package com.torviria.widget.recommend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

public class VRecommendResUtils {

    /**
     * Read as a pixel offset, so a fractional dimension is truncated; VRecommendView uses it as
     * the starting container radius before any system fillet level is applied.
     */
    public static int getCornerRadius(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.torviria_recommend_container_corner_radius_rom13_5);
    }

    /**
     * Inflated by the adapter for each row; the root of this layout must be a TextView because
     * onCreateViewHolder casts it to one.
     */
    public static int getRecommendItemLayoutId() {
        return R.layout.torviria_recommend_list_item_rom13_5;
    }

    /**
     * Inflated into VRecommendView itself, so it must contain the ids recommend_container,
     * recommend_title and recommend_content that initView looks up.
     */
    public static int getRecommendViewLayoutId() {
        return R.layout.torviria_recommend_view_layout_rom13_5;
    }

    public static void setRecommendContainer(Context context, View view, int backgroundColor) {
        float mMergedRomVersion = VRomVersionUtils.getMergedRomVersion(context);
        if (VDeviceUtils.isPad()) {
            if (mMergedRomVersion >= 15f) {
                view.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_recommend_background_color_pad_rom13_5));
            } else {
                view.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_recommend_background_color_pad_rom13_5));
            }
        } else {
            // Phone thresholds are checked from the highest down: 15.0 or above picks rom15_0,
            // 14.0 up to below 15 picks rom14_0, and a version such as 13.5 keeps the rom13_5
            // default.
            int resID = R.color.torviria_recommend_background_color_rom13_5;
            if (mMergedRomVersion >= 15f) {
                resID = R.color.torviria_recommend_background_color_rom15_0;
            } else if (mMergedRomVersion >= 14.0f) {
                resID = R.color.torviria_recommend_background_color_rom14_0;
            }
            view.setBackgroundColor(VResUtils.getColor(context, resID));
        }
    }

    public static void setRecommendItem(Context context, TextView view) {
        VTextWeightUtils.setTextWeight65(view);
        boolean isOverRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14;
        boolean isPad = VDeviceUtils.isPad();
        VListItemSelectorDrawable selectorDrawable = new VListItemSelectorDrawable(context);
        // On ROM 14 or later, or on any pad, the row's top and bottom padding become the rom14_0
        // dimension; start and end keep the layout's values unless the version reaches 15.
        if (isOverRom14 || isPad) {
            int mRecommendItemPaddingTopBottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_list_item_padding_top_bottom_rom14_0);
            int paddingStart = view.getPaddingStart();
            int paddingEnd = view.getPaddingEnd();
            if (VRomVersionUtils.getMergedRomVersion(context) >= 15) {
                paddingStart = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_list_item_padding_start_end_rom15_0);
                paddingEnd = paddingStart;
                // Only on ROM 15 or later does the selector get its own pressed color; below that
                // the drawable keeps its default color.
                selectorDrawable.setColor(VResUtils.getColorStateList(context, R.color.torviria_recommend_item_click_color_rom15_0));
            }
            view.setPaddingRelative(paddingStart, mRecommendItemPaddingTopBottom, paddingEnd, mRecommendItemPaddingTopBottom);
        } else {
            // Older phones (below 14 and not a pad) replace the weight set above with the lighter
            // 60 weight and keep the layout's paddings.
            VTextWeightUtils.setTextWeight60(view);
        }
        VViewUtils.setTextViewLineHeight(view, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_list_item_text_line_height_rom13_5));
        view.setBackground(selectorDrawable);
    }

    /**
     * Applied to the RecyclerView: on ROM 14+ or on pads only its top and bottom padding are
     * replaced with the rom14_0 content value; otherwise the view is left as inflated.
     */
    public static void setRecommendItemContainer(Context context, View view) {
        boolean isOverRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14;
        boolean isPad = VDeviceUtils.isPad();
        if (isOverRom14 || isPad) {
            int paddingStart = view.getPaddingStart();
            int paddingEnd = view.getPaddingEnd();
            int mRecommendItemContentTopBottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_content_padding_top_bottom_rom14_0);
            view.setPaddingRelative(paddingStart, mRecommendItemContentTopBottom, paddingEnd, mRecommendItemContentTopBottom);
        }
    }

    /**
     * The title always gets weight 65 and a resource color: rom14_0 on pads or ROM 14+, rom13_5
     * otherwise.
     */
    public static void setRecommendTitleStyle(Context context, TextView view, int titleTextColor) {
        VTextWeightUtils.setTextWeight65(view);
        boolean isOverRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14;
        if (VDeviceUtils.isPad() || isOverRom14) {
            view.setTextColor(VResUtils.getColor(context, R.color.torviria_recommend_title_text_color_rom14_0));
        } else {
            view.setTextColor(VResUtils.getColor(context, R.color.torviria_recommend_title_text_color_rom13_5));
        }
        // From ROM 15 the side padding is set to the rom15_0 dimension and top and bottom are
        // kept; setPadding is absolute, so these values mean left and right even in right-to-left
        // layouts.
        if (VRomVersionUtils.getMergedRomVersion(context) >= 15.0f) {
            int padding = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_title_padding_start_end_rom15_0);
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    public static void setRecommendView(Context context, View view) {
        int mContainerMarginStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_start_end_rom13_5);
        int mContainerMarginTop = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_top_rom13_5);
        int mContainerMarginBottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_bottom_rom13_5);
        // The pad check comes before the ROM check: a pad on ROM 15 still gets the pad start/end
        // value and keeps the rom13_5 top.
        if (VDeviceUtils.isPad()) {
            mContainerMarginStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_start_end_pad_rom13_5);
        } else if (VRomVersionUtils.getMergedRomVersion(context) >= 15) {
            mContainerMarginStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_start_end_rom15_0);
            mContainerMarginTop = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_margin_top_rom15_0);
            view.setPaddingRelative(mContainerMarginStartEnd, mContainerMarginTop, mContainerMarginStartEnd, view.getPaddingBottom());
        }
        // Net result: a ROM 15+ phone ends with rom15_0 start/end and top plus the rom13_5 bottom;
        // a pad changes only start/end; every other device keeps all rom13_5 values.
        view.setPaddingRelative(mContainerMarginStartEnd, mContainerMarginTop, mContainerMarginStartEnd, mContainerMarginBottom);
    }

    /**
     * VRecommendView calls this with its container view whenever its stored radius is set or
     * changes.
     */
    public static void updateFillet(View view, int fillet) {
        G2CornerUtil.setViewG2Corner(view, fillet);
    }
}

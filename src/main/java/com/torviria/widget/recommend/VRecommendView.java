/*
 * Shows a titled, rounded card that holds a vertical list of recommendation texts and reports taps
 * on them. Construction inflates the layout, styles the container, title and list through
 * VRecommendResUtils, and connects a RecyclerView to an inner adapter that owns the item list. The
 * public add, remove and title methods feed that adapter. Row text color lives in one field that
 * theme callbacks update each time the view becomes visible; the adapter then rebinds every row so
 * the new color is applied. Grid-layout calls are passed to the shared GridManager instance.
 */
package com.torviria.widget.recommend;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.grid.container.GridManager;
import com.torviria.widget.responsive.grid.container.IGridView;
import com.torviria.widget.responsive.grid.controller.GridRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 推荐项组件
 */
public class VRecommendView extends FrameLayout implements IGridView {
    private final static String TAG = "VRecommendView";
    /**
     * 当前推荐项容器圆角度数
     */
    private int mCurrentCornerRadius;
    private static final int CORNER_RADIUS_SMALL_LEVEL = 0;
    private static final int CORNER_RADIUS_DEFAULT = 12;
    private static final int CORNER_RADIUS_MEDIUM_LEVEL = 2;
    private static final int CORNER_RADIUS_MEDIUM = 17;
    private static final int CORNER_RADIUS_LARGE_LEVEL = 3;
    private static final int CORNER_RADIUS_LARGE = 24;
    private static final int CORNER_RADIUS_SMALL = 4;

    /**
     * 是否跟随系统圆角大小
     */
    private boolean mFollowSystemRadius = VThemeIconUtils.getFollowSystemFillet();
    /**
     * recyclerview
     */
    private RecyclerView mRecyclerView;
    /**
     * recommend adapter
     */
    private RecommendAdapter mRecommendAdapter;

    /**
     * 推荐标题
     */
    private TextView mRecommendTitle;

    /**
     * 默认颜色
     */
    private int mDefaultRecommendItemTextColor;
    /**
     * 推荐项字体色
     */
    private int mRecommendItemTextColor;

    /**
     * The recommend_container view inside the inflated layout; background color and corner radius
     * are applied to it, while padding is applied to this FrameLayout.
     */
    private View mContainerView;

    /**
     * 是否为pad
     */
    private static boolean sIsPad;

    /**
     * The context returned by ResMapManager.byRomVer; it is used for inflation and resource
     * lookups, while the RecyclerView's layout manager uses getContext().
     */
    private final Context mContext;

    public VRecommendView(Context context) {
        this(context, null);
    }

    public VRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here. mContext must be assigned before initView, which
     * inflates with it; grid attributes are parsed last, after the child views exist, with a
     * default style resource of 0.
     */
    public VRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context = ResMapManager.byRomVer(context);
        mContext = context;
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, BuildConfig.AAR_VERSION);
        initView();
        gridAttrParse(attrs, defStyleAttr, 0);
    }

    /**
     * 跟随系统圆角大小
     */
    private void followSystemRadius() {
        // Runs only when the flag read at construction says to follow the system fillet; otherwise
        // the radius set by initRecommendContainer stays in place.
        if (!mFollowSystemRadius) {
            return;
        }
        int cornerRadius;
        float mergedRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        // Unless the version counts as an overseas merged ROM, overseas builds and versions above
        // 14.0 take a style-based radius. For example, 14.5 takes that path, while 13.5 or exactly
        // 14.0 on a non-overseas build falls to the level-based dimension below.
        if (!VDeviceUtils.isAarOverSeasMergeRom(mergedRomVersion) && (VReflectionUtils.isOverSeas() || !(mergedRomVersion <= 14.0))) {
            cornerRadius = VThemeIconUtils.getFilletByStyle(mContext, 100, mFollowSystemRadius);
        } else {
            cornerRadius = VResUtils.getDimensionPixelSize(mContext, getSystemFilletRadiusResIdByLevel());
        }
        // The corner is redrawn only when the radius actually changes, so repeated visibility
        // events at the same level do no work.
        if (cornerRadius != mCurrentCornerRadius) {
            mCurrentCornerRadius = cornerRadius;
            updateFillet();
        }
    }

    // 根据系统圆角大小，获取对应资源id
    private int getSystemFilletRadiusResIdByLevel() {
        // Passes the four rom13_5 corner dimensions to VThemeIconUtils in small, default, medium,
        // large order; followSystemRadius reads the returned id as a pixel size.
        return VThemeIconUtils.getSystemFilletRadiusResIdByLevel(
                R.dimen.torviria_recommend_corner_radius_small_rom13_5,
                R.dimen.torviria_recommend_corner_radius_default_rom13_5,
                R.dimen.torviria_recommend_corner_radius_medium_rom13_5,
                R.dimen.torviria_recommend_corner_radius_large_rom13_5);
    }

    private void initRecommendContainer() {
        // Seeds mCurrentCornerRadius from resources so that followSystemRadius has a value to
        // compare against later; the corner is applied immediately, even when following the system
        // radius is off.
        mCurrentCornerRadius = VRecommendResUtils.getCornerRadius(mContext);
        VRecommendResUtils.setRecommendContainer(mContext, mContainerView, -1);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setRecommendContainer mCurrentCornerRadius:" + mCurrentCornerRadius);
        }
        updateFillet();
    }

    private void initView() {
        VLogUtils.d(TAG, BuildConfig.LOG_TAG);
        // Attaches the layout to this view, so the findViewById calls below only work after this
        // line.
        LayoutInflater.from(mContext).inflate(VRecommendResUtils.getRecommendViewLayoutId(), this, true);
        mContainerView = findViewById(R.id.recommend_container);
        initRecommendContainer();
        // Both fields start at the theme main color; setViewDefaultColor later restores the
        // default copy.
        mRecommendItemTextColor = mDefaultRecommendItemTextColor = VThemeIconUtils.getThemeMainColor(mContext);
        mRecommendTitle = findViewById(R.id.recommend_title);
        setRecommendTitleStyle(-1);
        mRecyclerView = findViewById(R.id.recommend_content);
        setRecommendItemContainer(mRecyclerView);
        mRecommendAdapter = new RecommendAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Disabling nested scrolling keeps the list from taking part in nested scrolling with a
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mRecommendAdapter);
        VReflectionUtils.setNightMode(this, 0);
        VRecommendResUtils.setRecommendView(mContext, this);
    }

    private void setRecommendItemContainer(View view) {
        VRecommendResUtils.setRecommendItemContainer(mContext, view);
    }

    /**
     * Overrides the start and end padding that setRecommendView applied at construction and keeps
     * the current top and bottom.
     */
    public void setPaddingStartEnd(int start, int end) {
        setPaddingRelative(start, getPaddingTop(), end, getPaddingBottom());
    }

    private void setRecommendTitleStyle(int systemColor) {
        VRecommendResUtils.setRecommendTitleStyle(mContext, mRecommendTitle, systemColor);
    }

    private void updateColorAndFillet() {
        // Hands VThemeIconUtils a callback whose methods each set the row color for one theme
        // mode. Each method calls updateTextColor only when the color differs from the current
        // one, so the list is rebound only when the color changes.
        VThemeIconUtils.setSystemColorOS4(mContext, VThemeIconUtils.getFollowSystemColor(), new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorNightModeRom14(int[] systemColorNightRom14List) {
                // Element 2 of the supplied array becomes the row text color, so the array must
                // hold at least three entries.
                int systemColorRom14 = systemColorNightRom14List[2];
                if (mRecommendItemTextColor != systemColorRom14) {
                    mRecommendItemTextColor = systemColorRom14;
                    // In night mode the color is passed through overlayColorWhite, and the rows
                    // show the result.
                    mRecommendItemTextColor = VThemeIconUtils.overlayColorWhite(mRecommendItemTextColor);
                    updateTextColor();
                }
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorDayRom14List) {
                int systemColorRom14 = systemColorDayRom14List[2];
                if (mRecommendItemTextColor != systemColorRom14) {
                    mRecommendItemTextColor = systemColorRom14;
                    updateTextColor();
                }
            }

            @Override
            public void setMyDynamicColor() {
                int dynamicPrimaryColor = VThemeIconUtils.getMyDynamicColorByType(mContext,
                        VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                if (mRecommendItemTextColor != dynamicPrimaryColor) {
                    mRecommendItemTextColor = dynamicPrimaryColor;

                    updateTextColor();
                }
                int dynamicNeutralColor = VThemeIconUtils.getMyDynamicColorByType(mContext,
                        VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
                // Dynamic day mode also tints the container with neutral index 10 at 3% alpha (3.0
                // / 100 = 0.03) and gives the title neutral index 70.
                VRecommendResUtils.setRecommendContainer(mContext, mContainerView, VViewUtils.colorReplaceAlpha(dynamicNeutralColor, (float) (3.0 / 100)));
                int titleColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70);
                setRecommendTitleStyle(titleColor);
            }

            @Override
            public void setMyDynamicColorNightMode() {
                int dynamicPrimaryColor = VThemeIconUtils.getMyDynamicColorByType(mContext,
                        VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
                if (mRecommendItemTextColor != dynamicPrimaryColor) {
                    mRecommendItemTextColor = dynamicPrimaryColor;
                    updateTextColor();
                }
                // Dynamic night mode resets the container with the same call
                // initRecommendContainer makes, and uses neutral index 50 for the title.
                VRecommendResUtils.setRecommendContainer(mContext, mContainerView, -1);
                int titleColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
                setRecommendTitleStyle(titleColor);
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                int systemColor = VThemeIconUtils.getSystemPrimaryColor();
                // A return of -1 from getSystemPrimaryColor is skipped, so the current text color
                // stays.
                if (systemColor != -1) {
                    if (mRecommendItemTextColor != systemColor) {
                        mRecommendItemTextColor = systemColor;
                        updateTextColor();
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                // Restores the theme main color captured in initView and returns the container and
                // title to their resource styling.
                if (mRecommendItemTextColor != mDefaultRecommendItemTextColor) {
                    mRecommendItemTextColor = mDefaultRecommendItemTextColor;
                    updateTextColor();
                }
                VRecommendResUtils.setRecommendContainer(mContext, mContainerView, -1);
                setRecommendTitleStyle(-1);
            }
        });
        // The radius is checked after the colors on every call, so a changed system fillet level
        // is also picked up when the view becomes visible.
        followSystemRadius();
    }

    private void updateFillet() {
        VRecommendResUtils.updateFillet(mContainerView, mCurrentCornerRadius);
    }

    private void updateTextColor() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "updateTextColor:" + Integer.toHexString(mRecommendItemTextColor));
        }
        // A full data-set change sends every visible row through onBindViewHolder again; without
        // it, rows already on screen would keep the old color.
        mRecommendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Color and radius are refreshed each time this view or one of its ancestors becomes
        // VISIBLE, not just once at creation; other visibility values do nothing.
        if (visibility == VISIBLE) {
            updateColorAndFillet();
        }
    }

    @Override
    public boolean filterBreakPoint(int breakPointState, Configuration configuration, ResponsiveState responsiveState, Object value) {
        // Forwards to the shared GridManager's container and always reports the breakpoint as
        // handled.
        GridManager gridManager = GridManager.getInstance();
        gridManager.getGridContainer().filterBreakPoint(breakPointState, configuration, responsiveState, value);
        return true;
    }

    @Override
    public boolean filterBreakPoint(int breakPoint) {
        // Builds the missing arguments from this view's current configuration and the grid
        // container's responsive state, and passes null as the value.
        Configuration configuration = getView().getContext().getResources().getConfiguration();
        ResponsiveState responsiveState = GridManager.getInstance().getGridContainer().getResponsiveState();
        filterBreakPoint(breakPoint, configuration, responsiveState, null);
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        GridManager gridManager = GridManager.getInstance();
        gridManager.bindGridRule(getView(), gridRule, true);
    }

    @Override
    public GridRule getGridRule() {
        // Rules are stored by the shared GridManager, not by this class; bindGridRule and
        // getGridRule both go through it for this view.
        GridManager gridManager = GridManager.getInstance();
        return gridManager.getGridRule(getView());
    }

    @Override
    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridManager gridManager = GridManager.getInstance();
        gridManager.gridAttrParse(getView(), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 释放推荐项
     */
    public void releaseView() {
        // Does nothing when the view has no parent; otherwise it removes the view and calls
        // onDetachedFromWindow directly.
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            onDetachedFromWindow();
        }
    }

    /**
     * 点击推荐项回调
     */
    public interface RecommendItemClickCallback {
        /**
         * 推荐项点击回调
         *
         * @param recommendItem 点击的推荐项
         */
        void recommendClickCallback(RecommendItem recommendItem);
    }

    /**
     * 清空数据并设置推荐项
     */
    @Deprecated
    public void addRecommendItem(RecommendItem... recommendItems) {
        // Behaves the same as addAllRecommendItem: it replaces the whole list instead of
        // appending.
        mRecommendAdapter.postData(recommendItems);
    }

    /**
     * 清空数据并设置推荐项
     */
    public void addAllRecommendItem(RecommendItem... recommendItems) {
        // Clears the current items first; passing null or no arguments leaves the list empty.
        mRecommendAdapter.postData(recommendItems);
    }

    /**
     * 逐条添加数据
     *
     * @param recommendItem recommendItem
     */
    public void addRecommendItem(RecommendItem recommendItem) {
        // Appends the item to the end and rebinds every row.
        mRecommendAdapter.addData(recommendItem);
    }

    /**
     * 删除部分数据
     *
     * @param position position
     */
    public void removeRecommendItem(int position) {
        // Positions outside 0 to size-1 are ignored without error; for example, removing 3 from a
        // 3-item list changes nothing.
        mRecommendAdapter.removeData(position);
    }

    public void setRecommendItemClickCallback(RecommendItemClickCallback callback) {
        // The callback is stored on the adapter and read when a row is clicked, so setting or
        // replacing it after rows are bound still takes effect; null turns clicks into no-ops.
        if ( mRecommendAdapter!=null){
            mRecommendAdapter.mRecommendItemClickCallback = callback;
        }else {
            VLogUtils.e(TAG, "mRecommendAdapter is null");
        }
    }

    /**
     * 设置推荐标题
     *
     * @param recommendTitle 推荐标题
     */
    public void setRecommendTitle(String recommendTitle) {
        mRecommendTitle.setText(recommendTitle);
    }

    private static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public RecommendViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }

    /**
     * Owns the item list; every change calls notifyDataSetChanged, so rows are fully rebound
     * rather than updated one by one.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

        private final List<RecommendItem> mRecommendList = new ArrayList<>();
        private RecommendItemClickCallback mRecommendItemClickCallback;

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast requires the row layout's root to be a TextView; attachToRoot is false
            // because RecyclerView adds the view itself.
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(VRecommendResUtils.getRecommendItemLayoutId(), parent, false);
            // Font padding is turned off before setRecommendItem applies paddings and line height,
            // so the font's extra space does not add to those values.
            textView.setIncludeFontPadding(false);
            setRecommendItem(parent.getContext(), textView);
            return new RecommendViewHolder(textView);
        }

        private void setRecommendItem(Context context, TextView textView) {
            VRecommendResUtils.setRecommendItem(context, textView);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            RecommendItem recommendItem = mRecommendList.get(position);
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "onBindViewHolder mRecommendItemTextColor:" + Integer.toHexString(mRecommendItemTextColor));
            }
            // This view's color is read here, so all rows use the latest value at bind time.
            holder.mTextView.setTextColor(mRecommendItemTextColor);
            holder.mTextView.setText(recommendItem.getRecommendText());
            // A new listener is set on each bind and captures the item for this position, so a
            // recycled view reports the item it currently shows.
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecommendItemClickCallback != null) {
                        mRecommendItemClickCallback.recommendClickCallback(recommendItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRecommendList.size();
        }

        public void postData(RecommendItem... newData) {
            mRecommendList.clear();
            // Arrays.asList wraps the array, and addAll copies its references into the list, so
            // later changes to the caller's array do not alter the rows.
            if (newData != null && newData.length > 0) {
                mRecommendList.addAll(Arrays.asList(newData));
            }
            notifyDataSetChanged();
        }

        public void addData(RecommendItem recommendItem) {
            mRecommendList.add(recommendItem);
            notifyDataSetChanged();
        }

        public void removeData(int position) {
            if (position >= 0 && position < mRecommendList.size()) {
                mRecommendList.remove(position);
                notifyDataSetChanged();
            }
        }
    }

}

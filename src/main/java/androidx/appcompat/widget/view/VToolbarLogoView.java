/*
 * An ImageView for the toolbar logo that scales its image as the toolbar collapses. One
 * VCollapseItem is set up at construction with icon size and width/height taken from the toolbar,
 * and getCollapsingItem hands it to the collapse system. On each collapsingOthers step, the view
 * reads the item's interpolated scale and pivot and applies them as the image matrix.
 * collapsingEnabled is kept in its own field and written to the item again on every
 * getCollapsingItem call.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseCallback;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseItem;

public class VToolbarLogoView extends ImageView implements VCollapseCallback {


    private VToolbar toolbar;
    private VCollapseItem collapseItem = new VCollapseItem();
    private Matrix matrix = null;
    /**
     * Collapse scaling is on by default. setLogoCollapsingScaleEnable changes it, and
     * getCollapsingItem reapplies it on every step.
     */
    private boolean collapsingEnabled = true;

    public VToolbarLogoView(Context context, VToolbar toolbar) {
        super(context);
        this.toolbar = toolbar;

        setupCollapsing();
    }

    private void setupCollapsing() {
        collapseItem.setView(this);

        // 设置logo图标尺寸
        VToolbarUtils.romMergeExpandedCollapsed_logoview_iconSize(this.toolbar, collapseItem);

        // 设置logo宽高
        VToolbarUtils.romMergeExpandedCollapsed_logoview_widthHeight(toolbar, collapseItem);

        // 设置开启折叠动画。
        collapseItem.setCollapsingEnable(collapsingEnabled);
        // 设置缩放的对齐方式。
        collapseItem.setCollapseDirection(0);
    }

    /**
     * 根据计算到的窗口百分比，动态更改矩阵。
     */
    private void updateLogoMatrix() {
        float[] scales = new float[2];
        scales[0] = 1f;
        scales[1] = 1f;
        if (collapseItem != null && collapseItem.getView() != null) {
            // One Matrix is created lazily and reused for every collapse frame.
            if (matrix == null) {
                matrix = new Matrix();
            }

            // 获取缩放比例进行设置
            scales[0] = scales[1] = collapseItem.getLerpIconSizeScaleRadio();


            // 获取缩放的中心坐标。
            float[] xy = collapseItem.getPivotXY();

            // 设置缩放矩阵。
            matrix.setScale(scales[0], scales[1], xy[0], xy[1]);

            // 设置当前的矩阵到ImageView中。
            setImageMatrix(matrix);
        }
    }

    @Override
    public void collapsingOthers(float percent, int state) {
        // percent and state are not used here. The item already holds the state from
        // getCollapsingItem and supplies the interpolated ratio.
        updateLogoMatrix();
    }

    @Override
    public VCollapseItem getCollapsingItem(float percent, int state) {
        collapseItem.setCollapseState(state);

        collapseItem.setCollapsingEnable(collapsingEnabled);

        return collapseItem;
    }

    /**
     * 开启或者关闭折叠缩放的功能
     * @param enabled 为true时，开启此功能
     */
    public void setLogoCollapsingScaleEnable(boolean enabled) {
        this.collapsingEnabled = enabled;
        if(collapseItem == null) {
            return;
        }
        collapseItem.setCollapsingEnable(enabled);
    }

}

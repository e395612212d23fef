/*
 * Lays out a toolbar's menu items in a vertically centered horizontal LinearLayout, kept sorted by
 * each item's order value. Items are either caller-supplied host views or text items built by
 * MenuItemImpl, and both go through insertMenuItemView, which picks the slot from the orders of
 * existing children. Clicks that reach onClick are mapped back to their MenuItemImpl and forwarded
 * to the OnMenuItemClickListener. animateMenuItem uses post to wait until an item has a measured
 * width. startMenuItemAnimation then scales and fades the item while sliding every item to its
 * left by that width, and resets their translation at the end.
 */
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewAnimationMode;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.toolbar.listener.onMenuAnimationListener;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.menu.MenuItemImpl;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VActionMenuViewInternal extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "VActionMenuViewInternal";

    // 上下文中Toolbar对象
    private final VToolbar mToolbar;
    // 与当前布局对应的Toolbar内部
    private final VToolbarInternal mToolbarInternal;
    /**
     * Null until setOnMenuItemClickListener is called; onClick ignores clicks while it is null.
     */
    private OnMenuItemClickListener mMenuItemClickListener;

    public VActionMenuViewInternal(Context context, VToolbar toolbar,
                                   VToolbarInternal internal) {
        // Passes null attributes and -1 for both style arguments. The fixed view id is set only
        // after the full constructor, including setupLayout, has run.
        this(context, null, -1, -1, toolbar, internal);
        //设置ViewId为当前的设置的ViewId
        setId(R.id.torviria_vtoolbar_vtoolbarinternal_menulayout_container_rom14_0);
    }

    public VActionMenuViewInternal(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes, VToolbar toolbar, VToolbarInternal internal) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Both references are stored before setupLayout runs. mToolbarInternal is handed to every
        // MenuItemImpl this view creates, and mToolbar is consulted in drawChild.
        mToolbarInternal = internal;
        mToolbar = toolbar;
        setupLayout();
        VViewUtils.setClipChildrenClipToPadding(this, false);
    }

    /**
     * 将菜单宿主控件插入到指定的位置
     *
     * @param menuItemHost
     * @param order
     * @param lp
     */
    private void insertMenuItemView(View menuItemHost, int order, LayoutParams lp) {
        // Scans children from last to first and places the new view right after the last child
        // whose order is not greater than the given one, so equal orders keep insertion order.
        // Children without a MenuItemImpl are skipped, and if none qualifies the view goes to
        // index 0. Example: with child orders 1, 3, 5 and order 4, the scan stops at the child
        // with 3 at i = 2, giving 1, 3, 4, 5.
        int insertIndex = 0;
        for (int i = getChildCount(); i >= 0; i--) {
            // The loop starts at getChildCount(), so i - 1 is the last child. At i = 0,
            // getChildAt(-1) returns null and ends the scan.
            View child = getChildAt(i - 1);
            if (child == null) {
                break;
            }
            final MenuItemImpl menuItemImp =
                    VToolbarUtils.getMenuItemImpl(child);
            if (menuItemImp == null) {
                continue;
            }
            if (menuItemImp.getOrder() <= order) {
                insertIndex = i;
                break;
            }
        }

        addView(menuItemHost, insertIndex, lp);
    }

    private void setupLayout() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 添加一个带icon的菜单项
     *
     * @param id - 菜单项id
     * @param order - 菜单项排序
     * @param menuItemHost - 菜单项宿主控件
     */
    public MenuItemImpl addMenuItemView(int id, int order, View menuItemHost) {
        // Unlike addMenuItemText, this view registers as the item's click listener only when the
        // host view has none, so a host with its own listener is never reported through onClick.
        // Host items get UI mode -1 and full height; text items get the caller's mode and wrapped
        // height.
        MenuItemImpl menuItem = new MenuItemImpl(getContext());
        menuItem.initWithView(id, order, menuItemHost, null, mToolbarInternal);
        menuItem.setGravity(Gravity.CENTER);
        menuItem.setItemUIMode(-1);
        if (!menuItemHost.hasOnClickListeners()) {
            menuItem.setOnClickListener(this);
        }
        VViewUtils.setClickAnimByTouchListener(menuItemHost);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        insertMenuItemView(menuItemHost, order, params);
        return menuItem;
    }

    /**
     * 添加一个带文本的菜单项
     *
     * @param id - 菜单项id
     * @param order - 菜单项排序
     * @param title - 菜单项文本
     * @param uiMode - 菜单项样式 定义于{@link MenuViewUIMode}
     */
    public MenuItemImpl addMenuItemText(int id, int order,
                                        CharSequence title,
                                        @MenuViewUIMode int uiMode) {
        // This view is always the click listener here. The touch click animation is added only in
        // domestic style and only for item ids other than 3873.
        MenuItemImpl menuItem = new MenuItemImpl(getContext());
        menuItem.initWithTitle(id, order, title, mToolbarInternal);
        menuItem.setGravity(Gravity.CENTER);
        menuItem.setItemUIMode(uiMode);
        //设置点击事件
        menuItem.setOnClickListener(this);
        if (VRomVersionUtils.isDomesticStyle(getContext()) && menuItem.getItemId() != 3873){
            VViewUtils.setClickAnimByTouchListener(menuItem.getMenuItemView());
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        insertMenuItemView(menuItem.getMenuItemView(), order, params);
        return menuItem;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // Invalidating each child after it draws requests another frame, so children keep
        // redrawing for as long as the toolbar flag stays true.
        if (mToolbar.isDrawableChildInvalidate()) {
            child.invalidate();
        }
        return more;
    }

    /**
     * 设置菜单的样式类型
     *
     * @param array
     * @param isMenu
     */
    public void setMenuItemStyle(TypedArray array, boolean isMenu) {
        // Only VMenuItemView children receive the attributes; other host views added through
        // addMenuItemView are left unchanged.
        for (int index = 0; index < getChildCount(); ++index) {
            final View menuItemView = getChildAt(index);
            if (menuItemView instanceof VMenuItemView) {
                ((VMenuItemView) menuItemView).applyStyleAttributes(array, isMenu);
            }
        }
    }

    public boolean removeMenuItemView(int id) {
        // Returns false and changes nothing when no child matches the id.
        View menuItemView = VToolbarUtils.getMenuItemView(this, id);
        if (menuItemView == null) {
            return false;
        }
        removeView(menuItemView);
        return true;
    }

    /**
     * A null host view or mode -256 ends at once with onAnimationEnd(null) and no Animator, so a
     * listener must accept a null argument.
     */
    public void animateMenuItem(final MenuItemImpl item, final boolean isIn, final @MenuViewAnimationMode int animationType,
                                final onMenuAnimationListener listener) {
        final View itemView = item.getHostView();
        // -256 表示不执行动画
        if (itemView == null || animationType == -256) {
            //若传入了动画监听器，需进行回调，表示视图动画的结束
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        //判断菜单项的宽度是否获取成功
        int[] widthHeight =
                VViewUtils.getViewMeasureWidthHeight(itemView, 0, 0);

        //若获取不到宽度，则当前视图还没有完成布局，需延后获取宽高再执行动画
        if (widthHeight[0] <= 0) {
            //实时获取当前视图的宽高，例如布局完成后或者视图的显示状态发生变化后
            post(new Runnable() {
                @Override
                public void run() {
                    // Reads the laid-out size rather than measuring again. If that width is still
                    // 0, the animation still runs, but the left items move by 0.
                    final int[] widthHeight1 =
                            VViewUtils.getViewWidthHeight(itemView);
                    startMenuItemAnimation(item, isIn, animationType, widthHeight1, listener);
                }
            });
        } else {
            startMenuItemAnimation(item, isIn, animationType, widthHeight, listener);
        }
    }

    private void startMenuItemAnimation(final MenuItemImpl item, final boolean isIn,
                                        final @MenuViewAnimationMode int animationType,
                                        int[] widthHeight,
                                        final onMenuAnimationListener listener) {
        // The host view is checked again because this method also runs from the posted runnable,
        // some time after animateMenuItem checked it.
        View itemView = item.getHostView();
        if (itemView == null){
            //若传入了动画监听器，需进行回调，表示视图动画的结束
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        switch (animationType) {
            // 1 表示展开动画
            case 1: {
                //首先获取菜单项对应的宿主控件的宽度，与动画的变换一致
                final int itemWidth = widthHeight[0];
                //定义左侧菜单项的平移数组
                float value[];
                // Example: showing a 120 px wide item starts the items to its left at translationX
                // 120 and slides them to 0; hiding runs from 0 to 120.
                value = new float[2];
                if (isIn) {
                    value[0] = itemWidth;
                    value[1] = 0;
                } else {
                    value[0] = 0;
                    value[1] = itemWidth;
                }

                //定义菜单项自身的透明度动画
                float[] alphaScale = new float[2];
                // The same 0-to-1 or 1-to-0 pair drives alpha, scaleX and scaleY, so a shown item
                // fades in while growing from zero size, and a hidden one does the reverse.
                if (isIn) {
                    alphaScale[0] = 0f;
                    alphaScale[1] = 1f;
                } else {
                    alphaScale[0] = 1f;
                    alphaScale[1] = 0f;
                }
                //当前菜单项与其左侧项目的动画同时结束
                ObjectAnimator menuAlpha = ObjectAnimator.ofFloat(itemView, "alpha", alphaScale);
                ObjectAnimator menuScaleX = ObjectAnimator.ofFloat(itemView, "scaleX", alphaScale);
                ObjectAnimator menuScaleY = ObjectAnimator.ofFloat(itemView, "scaleY", alphaScale);
                //将当前的菜单项添加到动画集合
                AnimatorSet animatorSet = new AnimatorSet();
                // This duration also applies to the translation animators added below.
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new PathInterpolator(0.25f,0.1f,0.25f,1f));
                animatorSet.playTogether(menuAlpha, menuScaleY, menuScaleX);
                //获取当前菜单项的左边所有菜单项的集合
                final List<MenuItemImpl> leftItems = VToolbarUtils.getLeftMenuList(this, item);
                //遍历所有的菜单项视图集合，分别添加平移动画，并最终完成动画的执行
                for (MenuItemImpl menu : leftItems) {
                    View view = menu.getHostView();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", value);
                    // Each playTogether call adds this translation to the set without ordering it
                    // after the others, so all animators start together and share the 300 ms
                    // duration.
                    animatorSet.playTogether(objectAnimator);
                }
                //对动画执行器添加监听
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                        if (listener != null) {
                            listener.onAnimationStart(animator);
                        }
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        //重置所有左侧菜单项的平移值
                        for (int i = 0; i < leftItems.size(); i++) {
                            // Items or host views that have become null are skipped, so the reset
                            // of the remaining items still completes.
                            MenuItemImpl menu = VCollectionUtils.getItem(leftItems, i);
                            if (menu == null){
                                continue;
                            }
                            View view = menu.getHostView();
                            if (view == null){
                                continue;
                            }
                            VViewUtils.setTranslationX(view, 0);
                        }
                        if (listener != null) {
                            listener.onAnimationEnd(animator);
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                        // Cancel is only forwarded. The translation reset happens in
                        // onAnimationEnd, which Android also calls after a cancel.
                        if (listener != null) {
                            listener.onAnimationCancel(animator);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animator);
                        }
                    }
                });
                animatorSet.start();
            }
            break;
            // Any mode other than 1 animates nothing and reports completion at once with a null
            // Animator.
            default: {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a MenuItemImpl, and clicks while no listener is set, do nothing.
        final MenuItemImpl itemImpl = VToolbarUtils.getMenuItemImpl(v);
        if (mMenuItemClickListener != null && itemImpl != null) {
            mMenuItemClickListener.onMenuItemClick(itemImpl);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

}

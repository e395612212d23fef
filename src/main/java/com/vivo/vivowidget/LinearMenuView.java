/*
 * Shows a horizontal bar of menu items and moves any overflow into a popup list. Items are
 * collected in allItems, and nothing changes on screen until rebuildMenu runs. rebuildMenu sorts
 * the items by order, inflates one child view per visible item using the layout chosen by mode,
 * and, when there are more than maxItemCount items, adds a "more" view that opens a
 * ListPopupWindow backed by MenuAdapter. Taps on bar items report the item's order to
 * OnItemClickListener. Taps in the popup report the row position plus maxItemCount - 1. setMode,
 * setMoreItem, setPopSize and setItemSpace only affect views built by a later rebuildMenu, and
 * setMaxItems rebuilds immediately.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import ui.widget.res.R2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LinearMenuView extends LinearLayout {
    private final String tag = "LinearMenuView";
    public final static int ITEM_ORDER_FIRST = 1;
    public final static int ITEM_ORDER_SECOND = 2;
    public final static int ITEM_ORDER_THIRD = 3;
    private final boolean isCompact = false;
    /**
     * Number of bar slots. When the menu overflows, the last slot goes to the "more" item: for
     * example, 7 gives six item slots plus "more".
     */
    private int maxItemCount = 7;

    protected Context context = null;
    /**
     * allItems is the master list. visibleItems and popupItems are refilled from it on every
     * rebuildMenu.
     */
    private List<MenuItem> allItems = new ArrayList<MenuItem>();
    private List<MenuItem> visibleItems = new ArrayList<MenuItem>();
    private List<MenuItem> popupItems = new ArrayList<MenuItem>();
    private ListPopupWindow popupWindow = null;
    private MenuAdapter popupAdapter;
    private OnItemClickListener listener = null;
    private int iconOnlyLayoutRes = 0;
    private int titleBottomLayoutRes = 0;
    private int titleRightLayoutRes = 0;
    private String moreTitle = null;
    private Drawable moreIcon = null;
    private int itemSpace = 0;
    private int paddingStart = 0;
    private int paddingEnd = 0;
    private boolean overflowed = false;
    private int popupAnimationStyle = 0;
    private int popTextAppearance;
    private int popMaxWidth;
    private int popMinWidth;
    private int popupWidth;
    private int popVerticalOffset;
    private int popHorizontalOffset;
    private boolean showPopItemIcon = true;
    private boolean popupOnLongClick = false;
    /**
     * Selects the item layout: 1 is icon only, 2 is title below and 3 is title to the right.
     * setMode accepts only these values.
     */
    private int mode = 1;
    public LinearMenuView(Context context) {
        this(context, null);
    }

    /**
     * Attributes fall back to the Widget_LinearMenuView style and then to dimension resources. The
     * orientation is always forced to horizontal, whatever the XML says.
     */
    public LinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R2.styleable.LinearMenuView, 0, R2.style.Widget_LinearMenuView);
        iconOnlyLayoutRes = ta.getResourceId(R2.styleable.LinearMenuView_icon_only_itemLayout, R2.layout.linearmenuview_icon_only_item);
        titleBottomLayoutRes = ta.getResourceId(R2.styleable.LinearMenuView_title_buttom_itemLayout, R2.layout.linearmenuview_title_buttom_item);
        titleRightLayoutRes = ta.getResourceId(R2.styleable.LinearMenuView_title_right_itemLayout, R2.layout.linearmenuview_title_right_item);
        itemSpace = (int) ta.getDimension(R2.styleable.LinearMenuView_itemSpace, getResources().getDimension(R2.dimen.linearmenuview_item_space));
        paddingStart = (int) ta.getDimension(R2.styleable.LinearMenuView_paddingStart, getResources().getDimension(R2.dimen.linearmenuview_padding_start));
        paddingEnd = (int) ta.getDimension(R2.styleable.LinearMenuView_paddingEnd, getResources().getDimension(R2.dimen.linearmenuview_padding_end));
        // TypedArray.getDrawable returns null when the attribute is absent, so the "more" icon
        // stays null unless it is set here or through setMoreItem.
        moreIcon = ta.getDrawable(R2.styleable.LinearMenuView_iconmore);
        popMaxWidth = (int) ta.getDimension(R2.styleable.LinearMenuView_pop_maxPopWidth, getResources().getDimension(R2.dimen.linearmenuview_pop_item_maxWidth));
        popMinWidth = (int) ta.getDimension(R2.styleable.LinearMenuView_pop_minPopWidth, getResources().getDimension(R2.dimen.linearmenuview_pop_item_minWidth));
        popVerticalOffset = (int) ta.getDimension(R2.styleable.LinearMenuView_pop_verticalOffset, getResources().getDimension(R2.dimen.linearmenuview_pop_verticalOffset));
        popHorizontalOffset = (int) ta.getDimension(R2.styleable.LinearMenuView_pop_horizontalOffset, getResources().getDimension(R2.dimen.linearmenuview_pop_horizontalOffset));
        popTextAppearance = ta.getResourceId(R2.styleable.LinearMenuView_pop_itemTextAppearance, R2.style.LinearMenuView_Pop_Title);
        ta.recycle();
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBaselineAligned(false);
    }


    /**
     * Stores the style for the popup that the next rebuildMenu creates, and also applies a nonzero
     * style to the current popupWindow straight away.
     */
    private LinearMenuView setPopupAnimationStyle(int animationStyle) {
        this.popupAnimationStyle = animationStyle;
        if (animationStyle != 0)
            popupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    private void setPopupOffsets(int popVerticalOffset, int popHorizontalOffset) {
        this.popVerticalOffset = popVerticalOffset;
        this.popHorizontalOffset = popHorizontalOffset;
    }

    /**
     * Adds a normal bar view with click reporting; the false argument keeps the popup handler off.
     */
    private void addPopupItem(MenuItem item) {
        addViewForItem(item, false);
    }

    /**
     * The "more" item uses order maxItemCount - 1, which is also its child index, so it follows
     * the visible items and takes the last slot.
     */
    private void addMoreItem() {
        MenuItem item = new MenuItem(moreIcon, moreTitle, maxItemCount - 1);
        addViewForItem(item, true);
    }

    private void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setSelected(false);
        }
    }

    /**
     * An item that equals one already present (same icon, title and order) is ignored. The new
     * item is only stored; it is not shown until rebuildMenu runs.
     */
    public LinearMenuView addItem(Drawable icon,
                                  String title, int order) {
        MenuItem item = new MenuItem(icon, title, order);
        if (this.allItems.contains(item)) {
            return this;
        }
        this.allItems.add(item);
        return this;
    }

    public LinearMenuView setOnItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
        return this;
    }

    public LinearMenuView addItem(MenuItem item) {
        if (this.allItems.contains(item)) {
            return this;
        }
        this.allItems.add(item);
        return this;
    }

    /**
     * The comparator sorts by ascending order. The overflow split tests each item's order value,
     * not its position. For example, with maxItemCount 7 and nine items ordered 0 to 8, the menu
     * overflows: orders 0 to 5 are shown, orders 6 to 8 go to the popup, and "more" takes index 6.
     */
    public void rebuildMenu() {
        allItems.sort(new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem o1, MenuItem o2) {
                if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        visibleItems.clear();
        popupItems.clear();
        // All bar views are removed and recreated, so selection state and per-view changes do not
        // survive a rebuild.
        removeAllViews();
        if (allItems.size() <= maxItemCount)
            overflowed = false;
        else
            overflowed = true;
        for (MenuItem item : allItems) {
            if (!overflowed) {
                visibleItems.add(item);
            } else {
                if (item.getOrder() < maxItemCount - 1) {
                    visibleItems.add(item);
                } else {
                    popupItems.add(item);
                }
            }
        }
        for (MenuItem item : visibleItems) {
            addPopupItem(item);
        }
        if (overflowed) {
            addMoreItem();
        }
        if (overflowed) {
            // One middle-row layout is reused as a probe. measure(0, 0) passes UNSPECIFIED specs,
            // so each row is measured at its natural width. Each width is capped at popMaxWidth,
            // the widest is kept, and the result is raised to popMinWidth. For example, widths 120
            // and 300 with max 250 and min 150 give 250.
            LinearLayout popMenu = (LinearLayout) LayoutInflater.from(context).inflate(R2.layout.linearmenuview_pop_menu_item_mid, null);
            TextView popupItemTitle = (TextView) popMenu.findViewById(R2.id.popMenuTitle);
            ImageView popupItemIcon = (ImageView) popMenu.findViewById(R2.id.popMenuIcon);
            popupWidth = 0;
            for (MenuItem item : popupItems) {
                popupItemTitle.setText(item.getTitle());
                popupItemIcon.setImageDrawable(item.getIcon());
                popMenu.measure(0, 0);
                popupWidth = Math.max(popupWidth, popMaxWidth > popMenu.getMeasuredWidth() ? popMenu.getMeasuredWidth() : popMaxWidth);
            }
            if (popupWidth < popMinWidth) {
                popupWidth = popMinWidth;
            }
            // A new modal popup is created on every overflowing rebuild, using the current offsets
            // and animation style.
            popupWindow = new ListPopupWindow(context);
            popupAdapter = new MenuAdapter(popupItems, context);
            popupWindow.setAdapter(popupAdapter);
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHorizontalOffset(popHorizontalOffset);
            popupWindow.setVerticalOffset(popVerticalOffset);
            if (popupAnimationStyle != 0)
                popupWindow.setAnimationStyle(popupAnimationStyle);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != listener) {
                        // Converts a row position back to an order. With maxItemCount 7, row 2
                        // reports 8, which matches the popup items' orders only when those orders
                        // run on without gaps from maxItemCount - 1.
                        listener.onItemSelected(position + maxItemCount - 1);
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            // Without overflow there is no "more" view, so the popup is dropped.
            popupWindow = null;
        }
    }

    /**
     * Only the width calculation in the next rebuildMenu reads these values.
     */
    public void setPopSize(int maxWidth, int minWidth) {
        this.popMaxWidth = maxWidth;
        this.popMinWidth = minWidth;
    }

    public void setMoreItem(Drawable icon, String title) {
        this.moreIcon = icon;
        this.moreTitle = title;
    }

    /**
     * In mode 1 the inflated root must be an ImageButton; modes 2 and 3 need children with the
     * icon and title ids. Mode 1 items wrap their content and get an itemSpace start margin,
     * except at order 0. Mode 2 and 3 items share the width equally through zero width and weight
     * 1. imageback is the view the popup anchors to. Any other mode adds nothing.
     */
    public void addViewForItem(final MenuItem item, boolean showPopup) {
        final int order = item.getOrder();
        LayoutParams param = null;
        final View view;
        View imageback = null;
        final View itemView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (mode == 1) {
            itemView = layoutInflater.inflate(iconOnlyLayoutRes, null);
            view = itemView;
            ImageButton icon = (ImageButton) itemView;
            icon.setImageDrawable(item.getIcon());
            icon.setContentDescription(item.getTitle());
            imageback = view;
            param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            if (order != 0) {
                param.setMarginStart(itemSpace);
            }
        } else if (mode == 2 || mode == 3) {
            itemView = (LinearLayout) layoutInflater.inflate(mode == 2 ? titleBottomLayoutRes : titleRightLayoutRes, null);
            view = itemView;
            ImageButton icon = (ImageButton) itemView.findViewById(R2.id.icon);
            TextView title = (TextView) itemView.findViewById(R2.id.title);
            imageback = icon;
            icon.setImageDrawable(item.getIcon());
            // The title is made visible only when it is non-null. Otherwise the layout's own
            // visibility is kept.
            if (null != item.getTitle()) {
                title.setVisibility(View.VISIBLE);
            }
            title.setText(item.getTitle());
            param = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 1.f;
            param.gravity = Gravity.CENTER;
        } else return;
        final View finalImageback = imageback;
        // Reports the item's order and leaves this view as the only selected child. Without a
        // listener, a tap does nothing.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener){
                    int itemNum = overflowed ? order - (maxItemCount - 1) : order;
                    listener.onItemSelected(order);
                    clearSelection();
                    itemView.setSelected(true);
                }
            }
        });
        // For the "more" item, this listener replaces the reporting one, so a tap opens the popup
        // instead.
        if (showPopup) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != popupWindow) {
                        popupWindow.setAnchorView(finalImageback);
                        popupWindow.show();
                    }
                }
            });
        }
        // The order doubles as the child index. ViewGroup rejects an index beyond the current
        // child count, so the visible items' orders must run 0, 1, 2 and so on.
        addView(view, order, param);
    }

    public void setPopupOnLongClick(boolean onLongClick) {
        this.popupOnLongClick = onLongClick;
    }

    /**
     * Empties the lists but leaves the existing child views and popup in place until the next
     * rebuildMenu.
     */
    public void clear() {
        allItems.clear();
        popupItems.clear();
        visibleItems.clear();
    }

    /**
     * Returns the live list itself, so changes made through it affect the next rebuildMenu.
     */
    public List<MenuItem> getListMenu() {
        return allItems;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public ListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Reapplies the start and end padding on every measure, overwriting any relative horizontal
     * padding set elsewhere. Top and bottom padding are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setPaddingRelative(paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The margin is applied only when views are created, so existing items keep their old spacing
     * until rebuildMenu runs.
     */
    public void setItemSpace(int size) {
        itemSpace = size;
        requestLayout();
    }

    public interface OnItemClickListener {
        void onItemSelected(int order);
    }

    /**
     * Serves the overflow items to the popup. It picks one of four row layouts by position so that
     * first, middle, last and lone rows can differ.
     */
    class MenuAdapter extends BaseAdapter {
        private final int TYPE_FIRST = 0;
        private final int TYPE_MIDDLE = 1;
        private final int TYPE_LAST = 2;
        private final int TYPE_SINGLE_PADDING = 3;

        private List<MenuItem> items;
        private Context context;

        public MenuAdapter(List<MenuItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * With one item, row 0 is TYPE_SINGLE_PADDING. With three items, rows 0, 1 and 2 are
         * FIRST, MIDDLE and LAST.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                if (getCount() == 1) {
                    return TYPE_SINGLE_PADDING;
                } else {
                    return TYPE_FIRST;
                }
            }
            if (position == getCount() - 1) {
                return TYPE_LAST;
            }
            return TYPE_MIDDLE;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * The single-argument setTextAppearance needs API 23, hence the annotation. Because
         * getViewTypeCount reports four types, ListView hands back a recycled convertView of the
         * same type, so the holder's views match the layout.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                switch (type) {
                    case TYPE_FIRST:
                        convertView = layoutInflater.inflate(R2.layout.linearmenuview_pop_menu_item_first, null, false);
                        break;
                    case TYPE_MIDDLE:
                        convertView = layoutInflater.inflate(R2.layout.linearmenuview_pop_menu_item_mid, null, false);
                        break;
                    case TYPE_LAST:
                        convertView = layoutInflater.inflate(R2.layout.linearmenuview_pop_menu_item_end, null, false);
                        break;
                    case TYPE_SINGLE_PADDING:
                        convertView = LayoutInflater.from(context).inflate(R2.layout.linearmenuview_pop_menu_item_padding, parent, false);
                        break;
                }
                holder.title = (TextView) convertView.findViewById(R2.id.popMenuTitle);
                // The text appearance and icon visibility are set only when a row is created, so
                // later calls to setShowPopItemIcon do not reach rows that are already built.
                holder.title.setTextAppearance(popTextAppearance);
                holder.icon = (ImageView) convertView.findViewById(R2.id.popMenuIcon);
                if (!showPopItemIcon)
                    holder.icon.setVisibility(GONE);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            String popuptitle = null;
            Drawable popupicon = null;
            if (null != items){
                popuptitle = items.get(position).getTitle();
                popupicon = items.get(position).getIcon();
                if (null != holder.title){
                    holder.title.setText(popuptitle);
                }
                if (null != holder.icon){
                    holder.icon.setImageDrawable(popupicon);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            ImageView icon;
        }
    }

    /**
     * Rebuilds immediately, so new overflow splits and indices take effect at once.
     */
    public void setMaxItems(int maxCount) {
        this.maxItemCount = maxCount;
        rebuildMenu();
    }

    /**
     * Out-of-range values are logged and ignored. A valid mode is used by the next rebuildMenu.
     */
    public void setMode(int mode) {
        if (mode >= 1 && mode <= 3) {
            this.mode = mode;
        } else {
            Log.e(tag, "set invalid mode!");
        }
    }

    public void setShowPopItemIcon(boolean show) {
        showPopItemIcon = show;
    }
}

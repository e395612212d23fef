/*
 * Drives a RecyclerView list of hand-off settings in which level-1 HandOffSetting entries are
 * group headers with their own switch, other settings and app entries are child rows, and
 * HandOffLine entries are separator rows. The view type comes from each entry's class and level,
 * and each bind copies the entry's enabled state onto a BbkMoveBoolButton whose tag holds the
 * bound position. Toggling a switch first writes the new state into the entry.
 * notifyChildOrParentItemEnable then carries it between a header and its children, the changed
 * rows are refreshed, and the registered listener is told last. A per-group map of header states,
 * rebuilt by setDatas, decides whether a child switch can be touched.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.set.model.entity.HandOffLine;
import com.vivo.handoff.setting.set.tools.VivoNightModeUtils;
import com.vivo.vivowidget.BbkMoveBoolButton;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HandOffSettingAdapter extends RecyclerView.Adapter {

    /**
     * The three codes only need to differ from each other and from 0, the default that
     * getItemViewType falls back to; onCreateViewHolder turns any code other than item or title
     * into a separator row.
     */
    private static final int VIEW_TYPE_TITLE = 241;
    private static final int VIEW_TYPE_ITEM = 242;
    private static final int VIEW_TYPE_LINE = 243;
    private final String TAG = HandOffSettingAdapter.class.getName();
    /**
     * Holds the adapter's own list, filled by addAll, so the entry objects are shared with the
     * caller and setEnable on a toggle changes the caller's objects too. getDatas returns this
     * same list, so edits made through it reach RecyclerView only when the caller notifies.
     */
    private final List<HandoffBaseSet> mDatas;
    /**
     * Maps a group id to its header's enabled state. A missing key reads as disabled when a child
     * row binds. The constructor does not fill it, so every child switch binds disabled until
     * setDatas runs or a header is toggled.
     */
    private final Map<Long, Boolean> mGroupEnable;
    private OnSettingEnableClickListener mEnableListener;

    /**
     * A null list gives an empty adapter.
     */
    public HandOffSettingAdapter(List<HandoffBaseSet> datas) {
        mGroupEnable = new ArrayMap<>();
        mDatas = new ArrayList<>();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    private void debug(String msg, Object... objects) {
        LogDelegate.debug(TAG, msg, objects);
    }

    /**
     * With no listener set, a toggle only updates the adapter's own state.
     */
    private void dispatchOnEnableClickListener(int position, HandoffBaseSet handoffBaseSet) {
        if (mEnableListener != null)
            mEnableListener.onSettingEnableClick(position, handoffBaseSet);
    }

    /**
     * For a header, it records the new state in mGroupEnable; switching it on also turns on every
     * level-2 entry of that group. Switching a header off leaves the children's own states but
     * rebinds everything, so each child switch reads the map again and becomes disabled. For a
     * child, switching it on turns on its header if that is off, and switching it off changes
     * nothing else. Other levels are only logged. Example: header of group 5 turned on, with
     * level-2 children of group 5 at positions 3 and 4: the map gets 5 to true, both children are
     * enabled and positions 3 and 4 are refreshed.
     */
    private void notifyChildOrParentItemEnable(HandoffBaseSet handoffBaseSet) {
        if (handoffBaseSet == null) {
            debug("checkChildOrParentItemEnable handoffBaseSet is null");
            return;
        }
        debug("checkChildOrParentItemEnable handoffBaseSet:%s", handoffBaseSet);
        if (handoffBaseSet.getLevel() == 1) {
            long id = handoffBaseSet.getGroupId();
            mGroupEnable.put(id, handoffBaseSet.isEnable());
            if (handoffBaseSet.isEnable()) {
                for (int index = 0; index < mDatas.size(); index++) {
                    HandoffBaseSet childItem = mDatas.get(index);
                    debug("parent changed pos:%s item:%s", index, childItem);
                    // Both the group id and level 2 must match, so the header itself, at level 1,
                    // is skipped.
                    if (id == childItem.getGroupId() && childItem.getLevel() == 2) {
                        debug("set child enable pos:%s item:%s", index, childItem);
                        childItem.setEnable(handoffBaseSet.isEnable());
                        notifyItemChanged(index);
                    }
                }
            } else {
                // A full refresh is needed because each child row's enabledness comes from
                // mGroupEnable, and no single child's state changed to target.
                notifyDataSetChanged();
            }
        } else if (handoffBaseSet.getLevel() == 2) {
            if (handoffBaseSet.isEnable()) {
                long id = handoffBaseSet.getGroupId();
                for (int index = 0; index < mDatas.size(); index++) {
                    HandoffBaseSet item = mDatas.get(index);
                    // The isEnable check means only headers that are off are changed and
                    // refreshed.
                    if (item.getLevel() == 1 && item.getGroupId() == id
                            && !item.isEnable()) {
                        item.setEnable(handoffBaseSet.isEnable());
                        notifyItemChanged(index);
                        debug("child item change , parent item:%s isEnable:%s", item, item.isEnable());
                    }
                }
            } else {
                debug("child item change isEnable:false, ignore");
            }
        }
    }

    /**
     * Binds a child row: the switch is enabled only when its group header is on, and it shows the
     * entry's own state. Text and icon come from AppTools by package name for app entries, or from
     * resource ids for settings; an entry of any other class keeps what the recycled holder last
     * showed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void onBindSettingItemViewHolder(@NonNull HandOffSettingItemViewHolder viewHolder, int position, @Nullable List payloads) {
        HandoffBaseSet item = mDatas.get(position);
        // The listener reads the bound position from the tag, so it is attached only once per holder
        if (viewHolder.checkBox.getTag() == null) {
            viewHolder.checkBox.setOnBBKCheckedChangeListener((bbkMoveBoolButton, b) -> {
                int pos = (int) bbkMoveBoolButton.getTag();
                HandoffBaseSet handoffBaseSet = mDatas.get(pos);
                // The state is written before propagation so notifyChildOrParentItemEnable reads
                // the new value. The listener is called last, so it sees the header or children
                // already updated.
                handoffBaseSet.setEnable(b);
                notifyChildOrParentItemEnable(handoffBaseSet);
                notifyItemChanged(pos);
                dispatchOnEnableClickListener(pos, handoffBaseSet);
            });
        }
        // The tag is set on every bind, after the null check, so the first bind of a holder
        // attaches the listener and later binds only move the position.
        viewHolder.checkBox.setTag(position);
        Boolean groupEnableObj = mGroupEnable.get(item.getGroupId());
        // A group with no recorded header, such as group 7 when no level-1 entry has id 7, gives
        // false, so the switch is shown but cannot be toggled.
        boolean groupEnable = groupEnableObj == null ? false : groupEnableObj;
        viewHolder.checkBox.setEnabled(groupEnable);
        viewHolder.checkBox.setChecked(item.isEnable());

        if (item instanceof HandOffAppSet) {
            HandOffAppSet appSet = (HandOffAppSet) item;
            viewHolder.appNameTv.setText(AppTools.getAppName(viewHolder.appNameTv.getContext(), appSet.getAppPackage()));
            viewHolder.iconIv.setImageDrawable(AppTools.getAppIcon(viewHolder.iconIv.getContext(), appSet.getAppPackage()));
        } else if (item instanceof HandOffSetting) {
            HandOffSetting setting = (HandOffSetting) item;
            viewHolder.appNameTv.setText(viewHolder.appNameTv.getResources().getString(setting.getTitleResNameRes()));
            viewHolder.iconIv.setImageDrawable(viewHolder.iconIv.getResources().getDrawable(setting.getIconDrawableNameRes()));
        }
    }

    /**
     * The cast holds because getItemViewType returns the title type only for level-1
     * HandOffSetting entries. The divider is hidden at position 0, so the first header has no line
     * above it.
     */
    private void onBindSettingTitleViewHolder(@NonNull HandOffSettingTitleViewHolder viewHolder, int position, @Nullable List payloads) {
        HandOffSetting item = (HandOffSetting) mDatas.get(position);
        viewHolder.checkBox.setChecked(item.isEnable());
        viewHolder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String title = viewHolder.titleView.getResources().getString(item.getTitleResNameRes());
        viewHolder.titleView.setText(title);
        title = viewHolder.subTitleView.getResources().getString(item.getSubTitleResNameRes());
        viewHolder.subTitleView.setText(title);

        if (viewHolder.checkBox.getTag() == null) {
            viewHolder.checkBox.setOnBBKCheckedChangeListener((bbkMoveBoolButton, b) -> {
                // The switch goes inert as soon as it is toggled; notifyItemChanged(pos) below
                // rebinds this row, and the setEnabled(true) at the end of the bind turns it back
                // on.
                bbkMoveBoolButton.setEnabled(false);
                int pos = (int) bbkMoveBoolButton.getTag();
                HandoffBaseSet handoffBaseSet = mDatas.get(pos);
                handoffBaseSet.setEnable(b);
                notifyChildOrParentItemEnable(handoffBaseSet);
                notifyItemChanged(pos);
                dispatchOnEnableClickListener(pos, handoffBaseSet);
            });
        }
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setEnabled(true);
    }

    /**
     * Rebuilds the header map from level-1 HandOffSetting entries only; if two headers share a
     * group id, the later one in the list wins.
     */
    private void setGroupEnable() {
        mGroupEnable.clear();
        for (HandoffBaseSet item : mDatas) {
            if (item instanceof HandOffSetting) {
                HandOffSetting setting = (HandOffSetting) item;
                if (setting.getLevel() == 1) {
                    mGroupEnable.put(item.getGroupId(), item.isEnable());
                }
            }
        }
    }

    public List<HandoffBaseSet> getDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // HandOffLine is tested first, so it wins for an entry that also matches a later class.
        // Unknown classes get the superclass value 0, which builds a separator holder.
        HandoffBaseSet item = mDatas.get(position);
        if (item instanceof HandOffLine) {
            return VIEW_TYPE_LINE;
        } else if (item instanceof HandOffSetting) {
            if (((HandOffSetting) item).getLevel() == 1) {
                return VIEW_TYPE_TITLE;
            } else {
                return VIEW_TYPE_ITEM;
            }
        } else if (item instanceof HandOffAppSet) {
            return VIEW_TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Separator rows have nothing to bind, so other types fall through.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_ITEM)
            onBindSettingItemViewHolder((HandOffSettingItemViewHolder) holder, position, null);
        else if (type == VIEW_TYPE_TITLE)
            onBindSettingTitleViewHolder((HandOffSettingTitleViewHolder) holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An update without payloads goes through the two-argument overload, the same path as a
        // full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_ITEM)
                onBindSettingItemViewHolder((HandOffSettingItemViewHolder) holder, position, payloads);
            else if (type == VIEW_TYPE_TITLE)
                onBindSettingTitleViewHolder((HandOffSettingTitleViewHolder) holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than item or title inflates the separator layout.
        if (viewType == VIEW_TYPE_ITEM) {
            return new HandOffSettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_item, parent, false));
        } else if (viewType == VIEW_TYPE_TITLE) {
            return new HandOffSettingTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_title, parent, false));
        } else {
            return new HandOffSettingLineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
        }
    }

    /**
     * Replaces the content and rebuilds the header map but calls no notify method, so the caller
     * must refresh the list. With null, the list is emptied while mGroupEnable keeps its earlier
     * entries.
     */
    public void setDatas(List<HandoffBaseSet> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
            setGroupEnable();
        }
    }

    public void setEnableListener(OnSettingEnableClickListener enableListener) {
        mEnableListener = enableListener;
    }

    /**
     * Called after a toggle, with the adapter position and the entry, once the new state and its
     * spread to header or children are already applied.
     */
    public interface OnSettingEnableClickListener {
        void onSettingEnableClick(int position, HandoffBaseSet handoffBaseSet);
    }

    /**
     * Child row holder; the switch colours are set once when the holder is created, not on each
     * bind.
     */
    private static class HandOffSettingItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconIv;
        private TextView appNameTv;
        private BbkMoveBoolButton checkBox;

        public HandOffSettingItemViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            iconIv = itemView.findViewById(R.id.icon_iv);
            appNameTv = itemView.findViewById(R.id.app_name_tv);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Six colour lists are loaded for the switch's ring, background and thumb;
            // setColorStates takes them as background, ring, thumb begin/end pairs.
            ColorStateList ringBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_ring_begin_color);
            ColorStateList ringEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_ring_end_color);
            ColorStateList bgBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_bg_begin_color);
            ColorStateList bgEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_bg_end_color);
            ColorStateList thumbBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color);
            ColorStateList thumbEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_thumb_end_color);

            checkBox.setColorStates(bgBeginColor, bgEndColor, ringBeginColor, ringEndColor, thumbBeginColor, thumbEndColor);
        }
    }

    /**
     * Header row holder with title, subtitle, switch and a divider shown above every header but
     * the first. The divider is passed once to VivoNightModeUtils.setNightMode at creation.
     */
    private static class HandOffSettingTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subTitleView;
        private BbkMoveBoolButton checkBox;
        private View lineView;

        public HandOffSettingTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            titleView = itemView.findViewById(R.id.title_tv);
            subTitleView = itemView.findViewById(R.id.sub_title_tv);
            checkBox = itemView.findViewById(R.id.checkbox);
            lineView = itemView.findViewById(R.id.line);
            VivoNightModeUtils.setNightMode(lineView, 0);

            ColorStateList ringBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_ring_begin_color);
            ColorStateList ringEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_ring_end_color);
            ColorStateList bgBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_bg_begin_color);
            ColorStateList bgEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_bg_end_color);
            ColorStateList thumbBeginColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color);
            ColorStateList thumbEndColor = checkBox.getResources().getColorStateList(R.color.vigour_switch_thumb_end_color);

            checkBox.setColorStates(bgBeginColor, bgEndColor, ringBeginColor, ringEndColor, thumbBeginColor, thumbEndColor);
        }
    }

    /**
     * Separator rows only show the inflated layout, so the holder keeps no views.
     */
    private static class HandOffSettingLineViewHolder extends RecyclerView.ViewHolder {

        public HandOffSettingLineViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}

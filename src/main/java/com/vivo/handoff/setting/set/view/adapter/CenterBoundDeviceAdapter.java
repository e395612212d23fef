/*
 * Drives the list of bound devices in a RecyclerView, one row per device, each showing an icon, a
 * title, a delete button, a deleting spinner, a detail arrow and an info badge. Data enters
 * through the constructor, setDevices, replaceDevices, updateDevice and removeDevice, all of which
 * edit deviceList and send RecyclerView notifications. Later changes reach rows as ChangePayload
 * or RoundUpdatePayload partial binds handled by applyPayloads. Each row view stores its adapter
 * position as a view tag, which click, long-click and accessibility handlers read back, so any
 * change that shifts positions must also refresh those tags. Drag sorting runs through
 * ItemDragHelper, which reads and moves the same list.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.callback.HandOffCallback;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.FeatureUtils;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.util.SortSupportUtils;
import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.core.anim.SectionedAdapter;
import com.vivo.handoff.core.recycler.BoundDeviceViewHolder;
import com.vivo.handoff.core.recycler.CustomItemAnimator;
import com.vivo.handoff.core.recycler.ItemTouchCallback;
import com.vivo.handoff.core.drawable.DrawableUtils;
import com.vivo.handoff.core.payload.ChangePayload;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.center.device.BoundDeviceTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * desc   : 绑定设备列表
 */
public class CenterBoundDeviceAdapter extends RecyclerView.Adapter<BoundDeviceViewHolder>
        implements IHandOffAccountManager.AccountChangeListener, HandOffCallback,
        ItemDragHelper.DragDataSource<BoundDeviceInfo>, ItemDragHelper.DragStateListener, SectionedAdapter<BoundDeviceViewHolder> {

    /**
     * Log tag passed to every log call made through log().
     */
    private final String tag = "CenterBoundDeviceAdapter";

    /**
     * Keys for ChangePayload entries. applyPayloads checks each one to decide which part of a row
     * to refresh without a full bind.
     */
    private final String keyAlpha = "vp_key_alpha";
    private final String keyLongClickEnableSelect = "vp_key_long_click_enable_select";
    private final String keyDeleteChanged = "vp_key_delete_changed";
    private final String keyMoveComplete = "vp_key_move_complete";
    private final String keyUpdateItemTag = "vp_key_update_item_tag";

    /**
     * Row alpha levels: dimmed when the account is not the main account, fully shown, and fully
     * hidden at the end of a fade-out.
     */
    private static final Float ALPHA_DIM = 0.3f;
    private static final Float ALPHA_VISIBLE = 1.0f;
    private static final Float ALPHA_HIDDEN = 0.0f;
    /**
     * Alpha applied on every full bind. While a fade runs it holds the animation's latest value,
     * so rows bound mid-fade match the others.
     */
    private float currentAlpha;

    /**
     * Backing list for all rows. It is copy-on-write, so loops over it work on a snapshot even if
     * it changes during the loop.
     */
    private final List<BoundDeviceInfo> deviceList = new CopyOnWriteArrayList<>();

    private Handler handler;

    private ItemDragHelper itemDragHelper;

    private ItemTouchHelper itemTouchHelper;

    private RecyclerView recyclerView;

    private OnItemClickListener onItemClickListener;

    /**
     * 选中的设备
     */
    private BoundDeviceInfo selectedDevice;

    private ValueAnimator alphaAnimator;

    /**
     * Holds the list last passed to setDevices when the adapter was empty. It refers to the
     * caller's list; it is not a copy.
     */
    private List<BoundDeviceInfo> newDevices;

    /**
     * Section layout used for corner rounding. refreshSectionItems keeps it at one section that
     * spans every row.
     */
    private List<SectionedAdapter.SectionItem> sectionItems = new ArrayList<>();

    /**
     * Devices currently being deleted. A device in this list shows the spinner instead of the
     * delete button, arrow and badge.
     */
    private List<BoundDeviceInfo> deleteSelectedDevices = new Vector<>();

    /**
     * Stays true until a non-empty device list has been seen. Until then updateItemAnimator leaves
     * the RecyclerView's animator alone.
     */
    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);

    /**
     * 可长按拖动排序标识
     */
    private boolean longClickEnabled = true;

    /**
     * Shows the toasts for blocked sorting and for sub-accounts. onPause cancels them.
     */
    private ToastHelper toastHelper = new ToastHelper();

    /**
     * Index of the last row removed by setDevices. removeDevice does not update it. It stays -1
     * until setDevices removes a row.
     */
    private int removedPosition = -1;

    public CenterBoundDeviceAdapter(List<BoundDeviceInfo> boundDevices) {
        // Non-main accounts start dimmed at 0.3, main accounts fully visible.
        // setMultiDeviceEnabled may later fade to 1 or 0.
        currentAlpha = AccountSession.getInstance().isMainAccount() ? ALPHA_VISIBLE : ALPHA_DIM;

        // A null list leaves the adapter empty. Sections and the animator flag are then set by the
        // first later update.
        if (boundDevices != null) {
            deviceList.addAll(boundDevices);
            refreshSectionItems();
            // With a non-empty initial list this only clears isFirstLoad. No RecyclerView is
            // attached yet, so no animator is installed here.
            updateItemAnimator(boundDevices);
        }

        // The drag helper is built with this adapter as both data source and state listener. Its
        // touch callback wraps the ItemTouchHelper, so the two refer to each other.
        // onDetachedFromRecyclerView releases all three, and onAttachedToRecyclerView rebuilds
        // them if they are null.
        handler = new Handler(Looper.getMainLooper());
        itemDragHelper = new ItemDragHelper(this, this);
        itemTouchHelper = new ItemTouchHelper(itemDragHelper);
        itemDragHelper.setItemTouchCallback(new ItemTouchCallback(itemTouchHelper));
        itemDragHelper.addDragStateListener(this);
    }

    /**
     * 获取最近一次移除的位置
     *
     * @return 移除的位置
     */
    public int getRemovedPosition() {
        return removedPosition;
    }

    /**
     * Forwards the listener to the current drag helper. After a detach has cleared the helper,
     * this throws until a re-attach rebuilds it.
     */
    public void addDragStateListener(ItemDragHelper.DragStateListener listener) {
        itemDragHelper.addDragStateListener(listener);
    }

    /**
     * 获取设备数据相关的索引
     *
     * @param data 需要查找的data
     * @return data 对应的索引
     */
    public int indexOfDevice(BoundDeviceInfo data) {
        // Linear scan using equals. Returns -1 for null or for a device not in the list, so
        // callers check for a negative result before indexing.
        if (data == null) {
            return -1;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            if (data.equals(deviceList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取 ItemView
     *
     * @param holder 需要获取 ViewLayout 对应的 ViewHolder
     * @return 提取出来的 ItemView
     */
    @NonNull
    @Override
    public VListContent getListContent(BoundDeviceViewHolder holder) {
        // Gives the section-styling code the row's content view so it can round corners and draw
        // dividers.
        return holder.listContent;
    }

    /**
     * 返回选中的设备信息
     *
     * @return 选中的设备
     */
    public BoundDeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * 每项点击时进行回调
     */
    public interface OnItemClickListener {

        /**
         * 每个选项的回调方法
         *
         * @param position     选项的位置
         * @param view         相关的视图
         * @param deviceInfo   相关的 Data 数据
         */
        void onItemClick(int position, View view, BoundDeviceInfo deviceInfo);
    }

    /**
     * The device is found with equals. A device not in the list is ignored and does not enter the
     * deleting set. A match refreshes only that row's delete-state views through the
     * keyDeleteChanged payload, not the whole row.
     */
    public void setDeleteSelected(@NonNull BoundDeviceInfo info, boolean isDeleteSelected) {
        int position = deviceList.indexOf(info);
        if (position >= 0) {
            if (isDeleteSelected) {
                deleteSelectedDevices.add(info);
            } else {
                deleteSelectedDevices.remove(info);
            }
            notifyItemChanged(position, ChangePayload.builder().put(keyDeleteChanged, isDeleteSelected).build());
        }
    }

    /**
     * 刷新 Item
     *
     * @param device 设备信息
     */
    public void updateDevice(BoundDeviceInfo device) {
        // Replaces the stored device at its equal-matching index and fully rebinds that row. A
        // device that is not present is only logged, never added.
        int changePosition = indexOfDevice(device);
        log("notifyDeviceItemChanged changePosition:%s info:%s", changePosition, device);
        if (changePosition >= 0) {
            deviceList.set(changePosition, device);
            updateItemAnimator(deviceList);
            notifyItemChanged(changePosition);
        }
    }

    /**
     * Removes the row matched by equals. Dragging stays enabled only while at least two rows
     * remain.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeDevice(BoundDeviceInfo device) {
        int removePosition = indexOfDevice(device);
        log("notifyDeviceItemRemove removePosition:%s", removePosition);
        if (removePosition >= 0) {
            deviceList.remove(removePosition);
            setLongClickEnabled(deviceList.size() > 1);
            updateItemAnimator(deviceList);
            notifyItemRemoved(removePosition);

            // The rows after the removed one have moved up one slot, so their stored position tags
            // must be rewritten. Example: with 4 rows, removing index 1 leaves 3 rows, and the
            // range (1, 2) refreshes the tags of rows 1 and 2. When one row is left it is fully
            // rebound instead.
            ChangePayload payload = ChangePayload.builder().put(keyUpdateItemTag, true).build();
            if (deviceList.size() == 1) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(removePosition, Math.max(0, deviceList.size() - removePosition), payload);
            }
        }
    }

    /**
     * 多设备功能开关
     *
     * @param isEnable 是否开启
     */
    public void setMultiDeviceEnabled(boolean isEnable) {
        // Without the permission the alpha stays unchanged. Otherwise the rows fade in only when
        // the feature is on and the account is the main one, and fade out in every other case. A
        // fade-out ends at 0, not at the 0.3 dim level.
        boolean hasBleConnectPermission = AccountSession.getInstance().getHandOffConfig().hasPermission();
        log("notifyMultiDeviceEnable hasPermission:%s multiDeviceHandOffEnable:%s", hasBleConnectPermission, isEnable);
        if (hasBleConnectPermission) {
            boolean isAlready = isEnable && AccountSession.getInstance().isMainAccount();
            if (isAlready) {
                animateAlpha(ALPHA_HIDDEN, ALPHA_VISIBLE);
            } else {
                animateAlpha(ALPHA_VISIBLE, ALPHA_HIDDEN);
            }
        }
    }

    /**
     * Cancels any running fade first, so two animators never write currentAlpha at the same time.
     * The animator itself always runs 0 to 1 over 300 ms, and onAlphaAnimationUpdate maps that
     * fraction onto start to end.
     */
    private void animateAlpha(final Float start, final Float end) {
        cancelAlphaAnimator();
        alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0f, 1f);
        alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        alphaAnimator.setDuration(300);
        alphaAnimator.addUpdateListener(animation -> onAlphaAnimationUpdate(start, end, animation));
        alphaAnimator.start();
    }

    /**
     * Cancels the animator and removes its listeners so a cancelled animation sends no more alpha
     * payloads.
     */
    private void cancelAlphaAnimator() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator = null;
        }
    }

    @NonNull
    @Override
    public BoundDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BoundDeviceViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BoundDeviceViewHolder holder, int position) {
        // A full bind is the payload bind with an empty payload list, so all binding logic lives
        // in the three-argument overload.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public int getItemCount() {
        // The list field is final and initialised, so this returns the list size.
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BoundDeviceViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // Partial bind: each payload is applied on its own, and a partial bind never falls through
        // to the full bind below.
        if (!payloads.isEmpty()) {
            for (Object payload : payloads) {
                applyPayloads(holder, position, Collections.singletonList(payload));
            }
            return;
        }

        // Uses the application context for resource lookups and icon creation, not the row's own
        // context.
        final Context context = holder.listContent.getContext().getApplicationContext();

        // A tag is set at the end of the first bind, so this block runs once per holder. The
        // listeners installed here read the position from the tag when they fire, so they are not
        // set again on rebinds.
        if (holder.listContent.getTag() == null) {
            // 1. 拖动 List item
            if (FeatureUtils.isDragSortEnabled()) {
                // A long press first refreshes the row with keyLongClickEnableSelect, which clears
                // its pressed background state. If sorting is not allowed it shows a toast and
                // returns false. Otherwise the base listener handles the drag.
                holder.listContent.setOnLongClickListener(new ItemDragHelper.LongClickListener(itemTouchHelper, recyclerView) {
                    @Override
                    public boolean onLongClick(View v) {
                        int clickPosition = (int) v.getTag();
                        ChangePayload payload = ChangePayload.builder().put(keyLongClickEnableSelect, true).build();
                        notifyItemChanged(clickPosition, payload);

                        Context context = v.getContext();
                        if (!SortSupportUtils.canSort(context)) {
                            toastHelper.show(context, context.getString(R.string.handoff_unable_sort_device));
                            return false;
                        }
                        return super.onLongClick(v);
                    }
                });
            }

            // 2. List item click
            holder.listContent.setOnClickListener(this::onContentClick);
        }
        // Stores the position that the click, long-click and accessibility handlers read back.
        // Payloads that shift rows must rewrite this tag.
        holder.listContent.setTag(position);

        // Devices are looked up by adapter position, so the position must be within deviceList at
        // bind time.
        BoundDeviceInfo info = deviceList.get(position);

        // -. 设置是否长按
        holder.listContent.setLongClickable(longClickEnabled);

        // The device's presence in the deleting set decides between the spinner layout and the
        // normal delete, arrow and badge layout.
        final boolean showDelete = deleteSelectedDevices.contains(info);
        log("showDelete:%s position %s", showDelete, position);

        String deviceType = info.getDeviceType();
        BoundDeviceTypeEnum boundDeviceTypeEnum = BoundDeviceTypeEnum.getBoundDeviceType(info);

        // -. 设置 Item 透明度
        holder.itemView.setAlpha(currentAlpha);

        // -. 设置 Icon
        String[] icons = context.getResources().getStringArray(R.array.bound_device_icon_unicode_array);
        // The device type's icon level picks a glyph from the icon string array. A level past the
        // end of the array falls back to the plain bound-device drawable. The image level is set
        // in both cases.
        if (boundDeviceTypeEnum.boundDeviceIconLevel < icons.length) {
            Drawable iconDrawable = IconUtils.createIcon(R.drawable.bound_device_icon,
                    icons[boundDeviceTypeEnum.boundDeviceIconLevel]);
            holder.listContent.setIcon(iconDrawable);
        } else {
            Drawable iconDrawable = ProgressDrawableUtils.getDrawable(context, R.drawable.bound_device_icon);
            holder.listContent.setIcon(iconDrawable);
        }
        holder.listContent.getIconView().setImageLevel(boundDeviceTypeEnum.boundDeviceIconLevel);

        String title = info.getDeviceName();

        // -. 删除中的进度条
        holder.progressBar.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        // The indeterminate drawable is set only the first time the holder's progress bar is
        // bound. After that the tag is non-null and only changes with position.
        if (holder.progressBar.getTag() == null) {
            Drawable progressDrawable = DrawableUtils.getDrawable(holder.progressBar.getResources(), R.drawable.vigour_progress_light, null);
            holder.progressBar.setIndeterminateDrawable(progressDrawable);
        }
        holder.progressBar.setTag(position);

        // -. 设置 Item 是否可点
        holder.listContent.setClickable(boundDeviceTypeEnum.supportGoDetail);

        // The delete click listener is set once per holder, as with the content listeners.
        // onDeleteClick reads the row index from this button's tag.
        if (holder.deleteButton.getTag() == null) {
            holder.deleteButton.setOnClickListener(this::onDeleteClick);
        }
        holder.deleteButton.setTag(position);

        CommonViewUtils.applyProgressStyle(holder.progressBar);
        // While deleting, the spinner replaces the delete button, arrow and badge, so the row
        // offers no other action.
        if (showDelete) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.listContent.getArrowView().setVisibility(View.GONE);
            holder.listContent.getBadgeView().setVisibility(View.GONE);
        } else {
            // -. Delete Button
            boolean supportRemove = BoundDeviceTypeEnum.isSupportRemove(deviceType);
            holder.deleteButton.setVisibility(supportRemove ? View.VISIBLE : View.GONE);

            // -. 设置 Item 右边的箭头
            int arrowVisibility = boundDeviceTypeEnum.supportGoDetail ? View.VISIBLE : View.GONE;
            holder.listContent.getArrowView().setVisibility(arrowVisibility);

            // The badge click also goes to the item click listener. The device captured here is
            // refreshed only by a later full bind, not by payload binds.
            if (BoundDeviceTypeEnum.isSupportRightInfo(deviceType)) {
                holder.listContent.setBadgeVisible(true);
                // Info is captured at full bind time. The position is read from the holder when
                // the badge is clicked.
                holder.listContent.getBadgeView().setOnClickListener(view -> onBadgeClick(holder.getAdapterPosition(), info, view));
            } else {
                holder.listContent.setBadgeVisible(false);
            }
        }

        // The title view's content description combines the spoken device name with the device
        // type's spoken label.
        holder.listContent.setTitle(title);
        holder.listContent.getTitleView().setContentDescription(buildTalkbackDescription(info, boundDeviceTypeEnum, context));

        // -. 设置无障碍信息
        ViewCompat.setAccessibilityDelegate(holder.listContent, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The tag may hold an index left over from before rows were removed, so the device
                // is read only when the index is still within the list. Rows whose type has no
                // detail page lose their click action for accessibility services.
                int pos = (int) host.getTag();

                // 不支持进入详情时移除点击操作
                if (pos < deviceList.size()) {
                    if (!BoundDeviceTypeEnum.isSupportRightArrow(deviceList.get(pos).getDeviceType())) {
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityAction.ACTION_CLICK);
                    }
                }

                // 可长按排序时添加长按操作说明
                if (longClickEnabled) {
                    // When dragging is allowed, an action with id 32 labelled with the long-click
                    // sort string is added, so accessibility users hear that a long press sorts.
                    CharSequence actionLabel = host.getResources().getText(R.string.handoff_long_click_sort);
                    AccessibilityNodeInfoCompat.AccessibilityAction action = new AccessibilityNodeInfoCompat.AccessibilityAction(32, actionLabel);
                    info.addAction(action);
                }
            }
        });

        // The section style (corner rounding) is applied last, with the same payload list that the
        // bind received.
        log("onBindViewHolder boundDeviceInfo.getdeviceName :%s ", info.getDeviceName());

        // 设置圆角
        bindSectionStyle(holder, position, payloads);
    }

    /**
     * Dispatches on the payload type. A ChangePayload may carry several keys, and each present key
     * refreshes its own part of the row. A RoundUpdatePayload rewrites the position tags and
     * redraws corners and dividers.
     */
    private void applyPayloads(@NonNull BoundDeviceViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Each call receives one payload. Merged payloads are passed in one at a time by the
        // caller.
        Object object = payloads.get(0);
        if (object instanceof ChangePayload) {
            ChangePayload payload = (ChangePayload) object;

            // Part of a fade. Only the item view alpha changes, so the rows can be updated on
            // every animation frame without a full rebind.
            if (payload.contains(keyAlpha)) {
                float alpha = (float) payload.get(keyAlpha);
                holder.itemView.setAlpha(alpha);
                log("onBindViewHolderOnPayload position:%s alpha:%s", position, alpha);
            }

            // Keeps only the enabled state on the row background. This drops pressed or similar
            // states when a long press starts a drag.
            if (payload.contains(keyLongClickEnableSelect) && Boolean.TRUE.equals(payload.get(keyLongClickEnableSelect))) {
                Drawable background = holder.listContent.getBackground();
                if (background != null) {
                    // The filter keeps only entries equal to android.R.attr.state_enabled.
                    // Example: a state array holding pressed and enabled becomes an array holding
                    // only enabled.
                    background.setState(Arrays.stream(background.getState()).filter(CenterBoundDeviceAdapter::isEnabledState).toArray());
                }
            }

            // After a drag ends, the row's click tags are set to the final position carried in the
            // payload. The spinner's tag is left unchanged.
            if (payload.contains(keyMoveComplete)) {
                int moveCompletePosition = (int) payload.get(keyMoveComplete);
                holder.listContent.setTag(moveCompletePosition);
                holder.deleteButton.setTag(moveCompletePosition);
            }

            // Sent by removeDevice to rows that moved up. All three tags take the position this
            // bind supplies.
            if (payload.contains(keyUpdateItemTag)) {
                holder.deleteButton.setTag(position);
                holder.listContent.setTag(position);
                holder.progressBar.setTag(position);
            }

            // Mirrors the delete-state part of the full bind. The arrow visibility here comes from
            // isSupportRightArrow, whereas the full bind uses the type's supportGoDetail flag.
            if (payload.contains(keyDeleteChanged)) {
                holder.listContent.setTag(position);
                holder.deleteButton.setTag(position);

                // Only a stored Boolean true counts as deleting. A missing or non-Boolean value
                // shows the normal controls.
                final boolean showDelete = Boolean.TRUE.equals(payload.get(keyDeleteChanged));
                BoundDeviceInfo info = deviceList.get(position);
                log("onBindViewHolderOnPayload showDelete:%s position %s", showDelete, position);
                String deviceType = info.getDeviceType();

                // -. 是否显示删除中的进度条
                holder.progressBar.setVisibility(showDelete ? View.VISIBLE : View.GONE);

                // Leaving the deleting state restores the delete button, arrow and badge according
                // to the device type.
                if (!showDelete) {
                    boolean isSupportRemove = BoundDeviceTypeEnum.isSupportRemove(deviceType);
                    holder.deleteButton.setVisibility(isSupportRemove ? View.VISIBLE : View.GONE);

                    int arrowVisible = BoundDeviceTypeEnum.isSupportRightArrow(deviceType) ? View.VISIBLE : View.GONE;
                    holder.listContent.getArrowView().setVisibility(arrowVisible);

                    // -. 设置 badge 是否可见
                    holder.listContent.setBadgeVisible(BoundDeviceTypeEnum.isSupportRightInfo(deviceType));
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.listContent.getArrowView().setVisibility(View.GONE);
                    holder.listContent.getBadgeView().setVisibility(View.GONE);
                }
            }
        } else if (object instanceof RoundUpdatePayload) {
            // 更新 tag
            holder.listContent.setTag(position);
            // The row may have moved during a drag, so every tag is rewritten from the bind
            // position before the corners are redrawn.
            holder.deleteButton.setTag(position);
            holder.progressBar.setTag(position);

            // On OS 5 the divider shows only for rounded-corner types 1 and 2. invalidate forces a
            // redraw so the divider change appears at once.
            if (DeviceUtils.isOs5()) {
                int roundCornerType = getRoundedCornerType(position);
                boolean needDivider = roundCornerType == 1
                        || roundCornerType == 2;

                holder.listContent.showDividerLine(needDivider, true);
                holder.listContent.invalidate();
                log("onBindViewHolderOnPayload position:%s roundedCornerType:%s showDividerLine:%s", position, roundCornerType, needDivider);
            }

            // Reapplies corner rounding for the row's place in its section after a move or after a
            // neighbour changed.
            bindSectionStyle(holder, position, payloads);
        }
    }

    private static boolean isEnabledState(int state) {
        return state == android.R.attr.state_enabled;
    }

    /**
     * 动画状态更新
     *
     * @param start     开始透明度
     * @param end       结束透明度
     * @param animation 实际封装的属性动画实体类
     */
    private void onAlphaAnimationUpdate(Float start, Float end, ValueAnimator animation) {
        // Maps the animator fraction onto start to end. Example: start 0, end 1 and fraction 0.25
        // give currentAlpha 0.25. Start 1, end 0 and the same fraction give 0.75.
        currentAlpha = start + (end - start) * (float) animation.getAnimatedValue();
        log("notifyMultiDeviceEnable onBindViewHolder animAlpha:%s", currentAlpha);
        // Sends an alpha payload to every row on each frame. Rows not on screen get the same value
        // from currentAlpha when next bound.
        for (int idx = 0; idx < getItemCount(); ++idx) {
            notifyItemChanged(idx, new ChangePayload.ChangePayloadBuilder().put(keyAlpha, currentAlpha).build());
        }
    }

    /**
     * “V列表”内容区域点击
     *
     * @param view View
     */
    private void onContentClick(View view) {
        // The tag may be past the end of the list after a removal, so that case is only logged.
        int clickPosition = (int) view.getTag();
        if (clickPosition < deviceList.size()) {
            BoundDeviceInfo boundDeviceInfo = deviceList.get(clickPosition);
            String deviceType = boundDeviceInfo.getDeviceType();
            // 不支持子账号，此处给出提示
            if (!AccountSession.getInstance().isMainAccount()) {
                // Sub-accounts get a toast and no navigation, even for rows that support a detail
                // page.
                toastHelper.show(view.getContext(), ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
                return;
            }

            log("onBindViewHolder clickPosition:%s deviceInfo:%s", clickPosition, boundDeviceInfo);
            // Only device types that show the detail arrow are passed to the item click listener.
            // Other rows ignore the click.
            if (BoundDeviceTypeEnum.isSupportRightArrow(deviceType)) {
                dispatchItemClick(clickPosition, view, boundDeviceInfo);
            }
        } else {
            log("mVListContent click delete item; position:%s", clickPosition);
        }
    }

    /**
     * Click paths for content, delete button and badge all end here, then go to the registered
     * listener if there is one.
     */
    private void dispatchItemClick(int position, View view, BoundDeviceInfo boundDeviceInfo) {
        notifyItemClick(position, view, boundDeviceInfo);
    }

    /**
     * “删除按钮”点击
     *
     * @param view View
     */
    private void onDeleteClick(View view) {
        // Passes the delete button as the view to the same item click listener used for content
        // clicks. The tag decides which device is reported.
        int clickPosition = (int) view.getTag();
        if (clickPosition < deviceList.size()) {
            BoundDeviceInfo boundDeviceInfo = deviceList.get(clickPosition);
            log("deleteItem pos:%s deleteBoundDeviceInfo:%s", clickPosition, boundDeviceInfo);
            dispatchItemClick(clickPosition, view, boundDeviceInfo);
        } else {
            log("mVButton click delete item; position:%s", clickPosition);
        }
    }

    /**
     * The position comes from the holder when the badge is clicked. The device is the one captured
     * at the last full bind.
     */
    private void onBadgeClick(int position, BoundDeviceInfo info, View view) {
        dispatchItemClick(position, view, info);
    }

    private String buildTalkbackDescription(BoundDeviceInfo info, BoundDeviceTypeEnum typeEnum, Context context) {
        // Builds the title's content description: the device name with its symbols converted, a
        // space, then the type's talkback string.
        return new StringBuffer().append(convertSymbols(info.getDeviceName())).append(" ").append(context.getString(typeEnum.deviceTypeTalkbackRes)).toString();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does nothing when no listener is set, which is the case after a detach clears it.
     */
    void notifyItemClick(int position, View view, BoundDeviceInfo boundDeviceInfo) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, view, boundDeviceInfo);
        }
    }

    /**
     * 刷新设备列表数据
     *
     * @param foundDevices 要设置的最新的设备列表数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public synchronized void setDevices(List<BoundDeviceInfo> foundDevices) {
        log("setDatas newFoundDevices.size:%s",
                (foundDevices == null ? "null" : foundDevices.size()));

        // Runs before the list changes. An empty or null list never clears isFirstLoad.
        updateItemAnimator(foundDevices);

        // A null or empty list clears all rows with one full refresh. The deleting set and
        // selected device are left unchanged.
        if (foundDevices == null || foundDevices.isEmpty()) {
            log("setDatas clear");
            deviceList.clear();
            notifyDataSetChanged();
        } else {
            // When the adapter is empty, the whole new list is copied in, in its given order, with
            // one full refresh.
            if (deviceList.isEmpty()) {
                newDevices = foundDevices;
                log("setDatas mDatas.isEmpty");
                deviceList.addAll(newDevices);
                notifyDataSetChanged();
                log("notifyItemRangeInserted end");
            } else {
                // Merge pass. Rows are matched by equals, null entries are skipped, and a device
                // already shown replaces the stored one at the same index.
                for (BoundDeviceInfo itemData : foundDevices) {
                    log("setDatas find change or lose itemData:%s", itemData);

                    if (itemData == null) {
                        continue;
                    }
                    int itemPosition = deviceList.indexOf(itemData);

                    // Each new device goes to the top, so several new devices end up in reverse
                    // order. Example: new A then B leaves B at 0 and A at 1, above the existing
                    // rows.
                    if (itemPosition < 0) {
                        log("notifyItemInserted itemPosition:%s", 0);
                        deviceList.add(0, itemData);
                        notifyItemInserted(0);
                    } else {
                        log("item update index:%s", itemPosition);
                        deviceList.set(itemPosition, itemData);
                        notifyItemChanged(itemPosition);
                    }
                }

                // remove lose found device
                List<BoundDeviceInfo> idleDevices = new ArrayList<>();
                // Removals are collected first. Each one then looks up its current index, so every
                // notifyItemRemoved uses the index as it stands after the earlier removals.
                for (BoundDeviceInfo oldDevice : deviceList) {
                    log("notifyItemRemoved loseFoundDevice:%s", foundDevices.contains(oldDevice));
                    if (!foundDevices.contains(oldDevice)) {
                        idleDevices.add(oldDevice);
                    }
                }

                for (BoundDeviceInfo idleDevice : idleDevices) {
                    int itemRemovePosition = deviceList.indexOf(idleDevice);
                    log("notifyItemRemoved itemPosition:%s", itemRemovePosition);
                    if (itemRemovePosition >= 0) {
                        // Records the index each row had when it was removed, so
                        // getRemovedPosition returns the index of the last row removed in this
                        // pass.
                        removedPosition = itemRemovePosition;
                        deviceList.remove(itemRemovePosition);
                        notifyItemRemoved(itemRemovePosition);
                    }
                }
            }
        }

        // Sections are rebuilt for the final row count. On OS 5 the data observer also rebuilds
        // them on each insert or remove.
        refreshSectionItems();
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    /**
     * The install check runs before the flag is cleared, so the call that brings the first
     * non-empty list leaves the animator unchanged and later calls install CustomItemAnimator.
     * With no RecyclerView attached nothing is installed.
     */
    private void updateItemAnimator(List<BoundDeviceInfo> usableDevices) {
        if (!isFirstLoad.get()) {
            if (recyclerView != null) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                if (animator != null) {
                    if (animator instanceof CustomItemAnimator) {
                        // 初始化本来就已经有了
                    } else {
                        // 原始动画
                        recyclerView.setItemAnimator(new CustomItemAnimator());
                    }
                } else {
                    recyclerView.setItemAnimator(new CustomItemAnimator());
                }
            }
        }

        // The flag only moves from true to false, so once real data has been seen, later empty
        // lists do not reset it.
        if (usableDevices != null && !usableDevices.isEmpty()) {
            isFirstLoad.compareAndSet(true, false);
        }
    }

    @Override
    public void onLoginChanged(boolean isLogin) {
        log("onLoginChanged clear myDevice cache; isLogin:%s", isLogin);
    }

    /**
     * 记录选择的设备
     *
     * @param device The selected device
     */
    public void setSelectedDevice(BoundDeviceInfo device) {
        selectedDevice = device;
    }

    /**
     * Keeps the RecyclerView for drag and animator use and starts listening for account changes.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        BleManager.getInstance().getHandOffAccountManager().addAccountChangeListener(this);

        // Rebuilds the handler and drag helpers if an earlier detach released them, so the adapter
        // can be attached again.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (itemDragHelper == null) {
            itemDragHelper = new ItemDragHelper(this, this);
            itemTouchHelper = new ItemTouchHelper(itemDragHelper);
            itemDragHelper.setItemTouchCallback(new ItemTouchCallback(itemTouchHelper));
            itemDragHelper.addDragStateListener(this);
        }

        // On OS 5 the data observer is registered so inserts and removals refresh section corners.
        // A detach clears the observer, so it is recreated here when null.
        if (DeviceUtils.isOs5()) {
            if (dataObserver == null) {
                dataObserver = createDataObserver();
            }
            registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Releases holder resources for this RecyclerView before the base detach.
        BoundDeviceViewHolder.release(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        // The click listener is cleared, so a caller must set it again after re-attaching.
        this.onItemClickListener = null;
        BleManager.getInstance().getHandOffAccountManager().removeAccountChangeListener(this);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // The drag helper and touch helper are released together. getItemTouchHelper then returns
        // null until the next attach.
        if (itemDragHelper != null) {
            itemDragHelper.release();
            itemDragHelper = null;
            itemTouchHelper = null;
        }

        // Mirrors the OS 5 registration in onAttachedToRecyclerView and drops the observer so the
        // next attach builds a new one.
        if (DeviceUtils.isOs5()) {
            unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
    }

    /**
     * Bound to the ON_PAUSE lifecycle event. It cancels any toast this adapter's helper is
     * showing.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        toastHelper.cancel();
    }

    /**
     * 简体中文下将符号转换为中文读音
     *
     * @param deviceName 设备名
     * @return 符号转换结果
     */
    private String convertSymbols(String deviceName) {
        // English or english system or traditionalChine no need convert
        if (!SystemProperties.isSimpleChinese() || TextUtils.isEmpty(deviceName)) {
            // A name is converted only when the system language is Simplified Chinese and the name
            // is not empty. Otherwise it is returned as is.
            return deviceName;
        }
        // Each symbol is regex-escaped, so it matches literally, and every occurrence is replaced
        // with the given text in turn.
        deviceName = deviceName.replaceAll("\\*", "\u661f\u53f7");
        deviceName = deviceName.replaceAll("\\#", "\u4e95\u53f7");
        deviceName = deviceName.replaceAll("\\,", "\u9017\u53f7");
        deviceName = deviceName.replaceAll("\\.", "\u53e5\u53f7");
        deviceName = deviceName.replaceAll("\\?", "\u95ee\u53f7");
        deviceName = deviceName.replaceAll("\\:", "\u5192\u53f7");
        return deviceName;
    }

    /**
     * Copies the given list in place of all rows with a full refresh. Unlike setDevices it does
     * not touch isFirstLoad or the animator.
     */
    @SuppressLint("NotifyDataSetChanged")
    public synchronized void replaceDevices(List<BoundDeviceInfo> devices) {
        deviceList.clear();
        deviceList.addAll(devices);
        refreshSectionItems();
        notifyDataSetChanged();
    }

    /**
     * Always a single section whose size is the current row count. Callers must run this after the
     * row count changes.
     */
    private void refreshSectionItems() {
        sectionItems.clear();
        sectionItems.add(new SectionedAdapter.SectionItem(deviceList.size(), 1));
    }

    @Override
    public List<SectionedAdapter.SectionItem> getSectionItems() {
        return sectionItems;
    }

    @Override
    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    @Override
    public void onMoving(int fromPosition, int toPosition) {
        log("onMoving fromPosition:%s toPosition:%s", fromPosition, toPosition);
        // The source and target rows get new positions, so both redraw their tags and corners.
        notifyItemChanged(fromPosition, new SectionedAdapter.RoundUpdatePayload());
        notifyItemChanged(toPosition, new SectionedAdapter.RoundUpdatePayload());
        // 移动到首尾且跨度大于 1 时，额外刷新相邻项
        if ((toPosition == 0 || toPosition == deviceList.size() - 1) && (Math.abs(toPosition - fromPosition) > 1)) {
            // A move to the first or last row that spans more than one slot also refreshes the row
            // next to the target, since its corner or divider may change. Example: with 5 rows, a
            // move from 1 to 4 also refreshes 3, and a move from 4 to 0 also refreshes 1.
            if (toPosition > 0) {
                notifyItemChanged(toPosition - 1, new SectionedAdapter.RoundUpdatePayload());
            } else {
                notifyItemChanged(toPosition + 1, new SectionedAdapter.RoundUpdatePayload());
            }
        }
    }

    @Override
    public void onMoveComplete(int position) {
        // After a drag, the row's click tags are set to its final position through the
        // keyMoveComplete payload.
        notifyItemChanged(
                position,
                ChangePayload.builder()
                        .put(keyMoveComplete, position)
                        .build()
        );
    }

    @NonNull
    @Override
    public List<BoundDeviceInfo> getDataList() {
        // Returns the backing list itself, so the drag helper reads and changes the same list the
        // rows are bound from.
        return deviceList;
    }

    private void log(String s, Object... objects) {
        L.d(tag, s, objects);
    }

    /**
     * On OS 5, refreshes the row whose rounding an insert affects. Corner type 1 refreshes the row
     * at the insert position, and type 3 refreshes the row just before it. Other types, or an
     * empty list, do nothing.
     */
    private void tryNotifyOnInsertNearItem(int insertPosition, @SectionedAdapter.RoundedCornerType int roundedCornerType) {
        if (!DeviceUtils.isOs5() || deviceList.isEmpty()) {
            return;
        }

        if (roundedCornerType == 1) {
            log("tryNotifyOnInsertNearItemOfOs5 insertPosition:%s notifyNexItemRoundPosition:%s",
                    insertPosition, insertPosition);
            notifyItemChanged(insertPosition, new SectionedAdapter.RoundUpdatePayload());
        } else if (roundedCornerType == 3) {
            int notifyNexItemRoundPosition = insertPosition - 1;
            log("tryNotifyOnInsertNearItemOfOs5 insertPosition:%s notifyNexItemRoundPosition:%s",
                    insertPosition, notifyNexItemRoundPosition);
            notifyItemChanged(notifyNexItemRoundPosition, new SectionedAdapter.RoundUpdatePayload());
        }
    }

    /**
     * On OS 5, refreshes a neighbour after a removal. Corner type 1 refreshes the row after the
     * removal position, and type 3 refreshes the current last row. Other types do nothing.
     */
    private void tryNotifyOnRemoveNearItem(int removePosition, @SectionedAdapter.RoundedCornerType int roundedCornerType) {
        if (!DeviceUtils.isOs5() || deviceList.isEmpty()) {
            return;
        }

        if (roundedCornerType == 1) {
            int notifyNexItemRoundPosition = removePosition + 1;
            log("tryNotifyOnRemoveNearItemOfOs5 removePosition:%s notifyNexItemRoundPosition:%s",
                    removePosition, notifyNexItemRoundPosition);
            notifyItemChanged(notifyNexItemRoundPosition, new SectionedAdapter.RoundUpdatePayload());
        } else if (roundedCornerType == 3) {
            int notifyNexItemRoundPosition = deviceList.size() - 1;
            log("tryNotifyOnRemoveNearItemOfOs5 removePosition:%s notifyNexItemRoundPosition:%s",
                    removePosition, notifyNexItemRoundPosition);
            notifyItemChanged(notifyNexItemRoundPosition, new SectionedAdapter.RoundUpdatePayload());
        }
    }

    /**
     * Built when the adapter is created and registered only on OS 5 in onAttachedToRecyclerView.
     * onDetachedFromRecyclerView sets it to null.
     */
    private RecyclerView.AdapterDataObserver dataObserver = createDataObserver();

    /**
     * Overrides only the insert and remove callbacks. The notifyItemChanged calls it makes arrive
     * as change events and so do not trigger it again.
     */
    private RecyclerView.AdapterDataObserver createDataObserver() {
        return new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Sections are rebuilt before corner types are read, so the types reflect the list
            // after the insert.
            refreshSectionItems();

            // The corner types of the first inserted row and of the row just past the inserted
            // range decide which neighbours need a round update.
            final int insertStartRoundedCornerType = getRoundedCornerType(positionStart);
            final int insertEndRoundedCornerType = getRoundedCornerType(positionStart + itemCount);
            tryNotifyOnInsertNearItem(positionStart, insertStartRoundedCornerType);
            if (itemCount > 1) {
                tryNotifyOnInsertNearItem(positionStart + itemCount, insertEndRoundedCornerType);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Corner types are read before the sections are rebuilt, so they reflect the list
            // before the removal. The rebuild then matches the new size.
            final int startRoundedCornerType = getRoundedCornerType(positionStart);
            final int endRoundedCornerType = getRoundedCornerType(positionStart + itemCount);
            refreshSectionItems();
            tryNotifyOnRemoveNearItem(positionStart, startRoundedCornerType);
            if (itemCount > 1) {
                tryNotifyOnRemoveNearItem(positionStart + itemCount, endRoundedCornerType);
            }
        }
        };
    }
}

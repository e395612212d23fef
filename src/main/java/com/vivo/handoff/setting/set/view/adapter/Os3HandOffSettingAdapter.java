/*
 * Drives a RecyclerView list of hand-off settings by mapping each entry of an internal list to one
 * of four row kinds: section title, setting row, separator line or "more" row. Each kind gets a
 * layout chosen by OS generation and foldable state, and binding fills in names, icons, on/off
 * status text and click handling. A setting row's status combines the item's own flag, its group's
 * flag (kept in a map filled from level-1 items) and network availability. Public update methods
 * change the list or the shared flags, then call notifyItemChanged, often with a ViewPayLoads so
 * that a partial bind touches only alpha, progress or red-dot views. A change in multi-device
 * enable state animates a shared alpha across setting rows, and a sub-account gets greyed rows
 * whose setting and title clicks only show a toast.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListHeading;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.callback.HandOffCallback;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.core.config.DeviceTypeChecker;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.drawable.DrawableUtils;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.util.DeviceQuery;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.util.ViewUtils;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;
import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;
import com.vivo.handoff.setting.set.model.entity.HandOffLine;
import com.vivo.handoff.setting.set.model.entity.HandOffMoreSettingItem;
import com.vivo.handoff.setting.set.tools.HanYiTypeTextViewTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OS 3.0 风格的设置列表适配器。
 *
 * 该类负责管理和展示 HandOff 设置列表的 UI 元素，
 * 支持设置项、更多项、标题和分隔线等多种类型的列表项。
 */
public class Os3HandOffSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HandOffCallback {

    private static final String TAG = "Os3HandOffSettingAdapter";

    /**
     * The four view-type codes only need to differ from each other and from the default 0 that
     * getItemViewType falls back to; onCreateViewHolder and both onBindViewHolder overloads branch
     * on them.
     */
    private static final int VIEW_TYPE_TITLE = 241;

    private static final int VIEW_TYPE_SETTING = 242;

    private static final int VIEW_TYPE_LINE = 243;

    private static final int VIEW_TYPE_MORE = 244;

    /**
     * Group id used by removeTargetItem: the first level-1 entry with this id is dropped from
     * incoming data, so no title row is shown for it.
     */
    private static final long GROUP_ID_MAIN = 2L;

    /**
     * Setting key whose icon is not taken from the item's icon resource but chosen by device type
     * in bindSettingItem.
     */
    private static final String KEY_MOVIE = "handoff_movie";

    /**
     * Package whose launcher icon stands in for the movie setting's icon on pads.
     */
    private static final String PAD_VIDEO_PACKAGE = "com.vivo.videowidgetmix";

    /**
     * Alpha used for greyed rows; it is the start or end point of the animation in
     * notifyMultiDeviceEnable and the initial itemAlpha when the account or network check fails.
     */
    private static final Float ALPHA_DISABLED = 0.3f;

    private static final Float ALPHA_ENABLED = 1f;

    /**
     * Backing list whose indices are the adapter positions; it is only replaced through setData
     * and edited in place by updateSetting and updateAppEnabled.
     */
    private final List<HandoffBaseSet> dataList = new ArrayList<>();
    /**
     * Set by setData to the last valid index, so it is -1 for an empty list.
     */
    private int lastItemIndex;

    private OnItemClickListener itemClickListener;

    private OnMoreItemClickListener moreItemClickListener;

    /**
     * Computed lazily, once, the first time the app row with id "90001" is bound; null until then.
     */
    private Boolean multiDeviceEnabled;
    /**
     * Shows the sub-account toast in handleItemClick and is cancelled in onPause.
     */
    private ToastHelper toastHelper = new ToastHelper();

    /**
     * Keys are a resource id as a string, a package name or a view's toString. Values are weak, so
     * a cleared entry is simply reloaded on the next lookup.
     */
    private final Map<String, WeakReference<Drawable>> drawableCache = new ConcurrentHashMap<>();
    /**
     * Group id to the enable flag of that group's level-1 item. A group that is missing here
     * counts as disabled, because readers use Boolean.TRUE.equals.
     */
    private final Map<Long, Boolean> groupEnabledMap = new ConcurrentHashMap<>();

    /**
     * 创建新的 ViewHolder。
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 新的 ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Setting rows choose among five layouts. OS1 has one layout for every device, and the
        // other generations split by OS4 and by foldable state.
        if (viewType == VIEW_TYPE_SETTING) {
            int settingResId;
            if (DeviceUtils.isOs1()) {
                settingResId = R.layout.item_setting_item_os1_layout;
            } else if (!DeviceUtils.isOs4()) {
                if (DeviceQuery.isFoldable()) {
                    settingResId = R.layout.item_setting_item_foldable_os2_os4;
                } else {
                    settingResId = R.layout.item_setting_item_os2_os4;
                }
            } else {
                if (DeviceQuery.isFoldable()) {
                    settingResId = R.layout.item_setting_item_foldable_os4;
                } else {
                    settingResId = R.layout.item_setting_item_os4;
                }
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(settingResId, parent, false);
            return new SettingViewHolder(view);
        } else if (viewType == VIEW_TYPE_TITLE) {
            int titleResId;
            if (DeviceUtils.isOs1()) {
                titleResId = R.layout.item_setting_title_os1_layout;
            } else if (DeviceQuery.isFoldable()) {
                titleResId = R.layout.item_setting_title_foldable_os2_os4;
            } else {
                titleResId = R.layout.item_setting_title_os2_os4;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(titleResId, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == VIEW_TYPE_MORE){
            int moreResId;
            if (DeviceUtils.isOs1()) {
                moreResId = DeviceQuery.isFoldable() ? R.layout.item_more_layout_foldable_os1 : R.layout.item_more_layout_os1;
            } else if (!DeviceUtils.isOs4()) {
                moreResId = DeviceQuery.isFoldable() ? R.layout.item_more_layout_foldable_os2_os4 : R.layout.item_more_layout_os2_os4;
            } else {
                moreResId = DeviceQuery.isFoldable() ? R.layout.item_more_layout_foldable_os4 : R.layout.item_more_layout_os4;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(moreResId, parent, false);
            return new MoreItemViewHolder(view);
        } else {
            View view;
            if (DeviceUtils.isOs1()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_os1_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_os2_os4, parent, false);
            }
            return new LineViewHolder(view);
        }
    }

    /**
     * 绑定完整数据到ViewHolder。
     *
     * @param holder ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Separator rows carry no data, so neither the line type nor the default type is bound.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_SETTING) {
            bindSettingViewHolder((SettingViewHolder)holder, position, null);
        } else if (viewType == VIEW_TYPE_TITLE) {
            bindTitleItem((TitleViewHolder) holder, position, null);
        } else if (viewType == VIEW_TYPE_MORE) {
            bindMoreItem((MoreItemViewHolder) holder, position,null);
        }
    }

    /**
     * 绑定局部刷新数据到ViewHolder。
     *
     * @param holder ViewHolder
     * @param position 位置
     * @param payloads 局部刷新数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind, for example after notifyItemChanged(i) with
        // no payload from refreshGroupItems or updateSetting.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payload binds go to the same helpers, and each helper applies only the keys found in
            // the ViewPayLoads.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_SETTING) {
                bindSettingViewHolder((SettingViewHolder)holder, position, payloads);
            } else if (viewType == VIEW_TYPE_TITLE) {
                bindTitleItem((TitleViewHolder)holder, position, payloads);
            }else if (viewType == VIEW_TYPE_MORE) {
                bindMoreItem((MoreItemViewHolder) holder, position,payloads);
            }
        }
    }

    /**
     * 构造函数，初始化适配器。
     *
     * @param dataList 数据列表
     * @param context 上下文
     */
    public Os3HandOffSettingAdapter(List<HandoffBaseSet> dataList, Context context) {
            // Starting alpha: rows are fully opaque only for the main account with a network
            // available, and are at 0.3 otherwise.
            if (AccountSession.getInstance().isMainAccount() && NetworkUtils2.isAvailable(context)) {
                itemAlpha = ALPHA_ENABLED;
            } else {
                itemAlpha = ALPHA_DISABLED;
            }
        // setData does not read appContext, so setting it afterwards is enough for bindMoreItem,
        // which only needs it at bind time.
        setData(dataList);
        appContext = context.getApplicationContext();
    }

    /**
     * Alpha applied to every setting row on a full bind. Animation frames move it between
     * ALPHA_DISABLED and ALPHA_ENABLED.
     */
    private float itemAlpha;
    /**
     * Holds the running animation so that cancelAnimator can stop it before a new one starts.
     */
    private ValueAnimator alphaAnimator;

    /**
     * 执行透明度动画，用于多设备接力设置的启用/禁用状态变化。
     *
     * @param start 动画开始时的透明度
     * @param end 动画结束时的透明度
     */
    private void animateAlpha(Float start, Float end){
        // 取消 已创建的 动画
        cancelAnimator();
        // 当前透明度 和 需要的透明度不相同时
        if (itemAlpha != end) {
            // The animator runs a plain 0 to 1 fraction, and updateAlphaAndNotify maps it onto
            // start..end. A new run always begins at start, not at the current itemAlpha, and when
            // itemAlpha already equals end any running animation is just cancelled.
            alphaAnimator = new ValueAnimator();
            alphaAnimator.setFloatValues(0f, 1f);
            // Cubic ease-in-out curve over 250 ms. Example: a fraction of 0.5 from 0.3 to 1 gives
            // itemAlpha 0.65.
            alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
            alphaAnimator.setDuration(250L);
            // The lambda captures start and end, so every frame interpolates the same range even
            // if the fields change.
            alphaAnimator.addUpdateListener(animation -> updateAlphaAndNotify(start, end, animation));
            alphaAnimator.start();
        }
    }

    private Context appContext;

    /**
     * Clearing the listeners after cancel stops any further frame from posting notifies, and the
     * null marks that no animation is active.
     */
    private void cancelAnimator(){
        if (alphaAnimator != null) {
            // Cancelling leaves itemAlpha at the last frame's value.
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator = null;
        }
    }

    /**
     * 记录调试日志。
     *
     * @param message 日志消息模板
     * @param args 日志参数
     */
    private void logDebug(String message, Object... args) {
        L.d(TAG, message, args);
    }

    /**
     * 更新透明度值并通知数据变化。
     *
     * @param start 开始透明度
     * @param end 结束透明度
     * @param animation 值动画对象
     */
    private void updateAlphaAndNotify(Float start, Float end, ValueAnimator animation){
        // Each frame computes itemAlpha = start + (end - start) * fraction, for example 1 + (0.3 -
        // 1) * 0.25 = 0.825 when greying.
        float value = (float) animation.getAnimatedValue();
        itemAlpha = start + (end - start) * value;
        // 更新指定索引的列表项数据
        for (int i = 0; i < getItemCount(); i++) {
            // Every position is scanned on every frame, and only setting rows receive the alpha
            // payload; title and more rows keep their own alpha.
            int viewType = getItemViewType(i);
            logDebug("notifyMultiDeviceEnable onBindViewHolder position:%s viewType:%s",i,viewType);
            // The payload path of bindSettingViewHolder sets only the layout alpha, so no row is
            // fully rebound on an animation frame.
            if (viewType == VIEW_TYPE_SETTING) {
                // 设置新的透明度值
                notifyItemChanged(i, ViewPayLoads.create().alpha(itemAlpha));
            }
        }
    }

    /**
     * 通知项点击事件。
     *
     * @param pos 位置
     * @param baseSet 基础设置对象
     */
    private void notifyItemClick(int pos, HandoffBaseSet baseSet){
        // With no listener registered, clicks are ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(pos, baseSet);
        }
    }

    /**
     * 通知更多项点击事件。
     *
     * @param key 项的键值
     * @param view 被点击的视图
     */
    private void onMoreItemClick(String key, View view) {
        // Only the string reaches the listener. bindMoreItem passes the row's name here, not its
        // key, and the view is not forwarded.
        if (moreItemClickListener != null) {
            moreItemClickListener.onMoreItemClick(key);
        }
    }

    /**
     * 处理图标点击事件。
     *
     * @param v 被点击的视图
     */
    private void onIconClick(View v) {
        // This handler sits on the row layout but reads the position from the icon view's tag,
        // which is written on each full bind, so it follows recycling.
        int pos = (int) v.findViewById(R.id.icon_iv).getTag();
        handleItemClick(v, pos);
    }

    /**
     * 处理列表项点击事件。
     *
     * @param v 被点击的视图
     */
    private void onItemViewClick(View v) {
        // The title view's tag is its position, written by bindTitleItem.
        handleItemClick(v, (int) v.getTag());
    }

    /**
     * 从列表中移除指定的目标项。
     *
     * @param baseSetList 基础设置列表
     */
    private void removeTargetItem(List<HandoffBaseSet> baseSetList) {
        // Modifies the list passed in, and it runs before setData copies the entries, so the
        // caller's list also loses the item.
        Iterator<HandoffBaseSet> iterator = baseSetList.iterator();
        while (iterator.hasNext()) {
            HandoffBaseSet baseSet = iterator.next();
            // Stops after the first match, so any further level-1 items of group 2 stay in the
            // list.
            if (baseSet.getLevel() == 1 && baseSet.getGroupId() == GROUP_ID_MAIN) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Resource drawables are cached by id string. loadResDrawable uses the same keys, so whichever
     * loader runs first for an id supplies the drawable for both.
     */
    private Drawable loadIconDrawable(Context context, @DrawableRes int resId) {
        String resKey = String.valueOf(resId);
        WeakReference<Drawable> reference = drawableCache.get(resKey);
        // A missing entry and a cleared weak reference are treated the same: the drawable is
        // loaded again and the cache entry replaced.
        if (reference == null || reference.get() == null) {
            reference = new WeakReference<>(DrawableUtils.getDrawable(context.getResources(), resId, null));
            drawableCache.put(resKey, reference);
        }
        return reference.get();
    }

    /**
     * Fully rebinds the level-2 rows of a group so their status text picks up the new group flag
     * from groupEnabledMap.
     */
    private void refreshGroupItems(HandoffBaseSet baseSet) {
        long groupId = baseSet.getGroupId();
        for (int i = 0; i < dataList.size(); i++) {
            HandoffBaseSet item = dataList.get(i);
            // Level-1 rows, which are the group title, are not refreshed here; updateSetting
            // handles them through its own key match.
            if (item.getGroupId() == groupId && item.getLevel() == 2) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Last requested red-dot and progress states of the check-update row. Full binds read them,
     * and the notify methods compare against them to send only real changes.
     */
    private AtomicBoolean showRedPoint = new AtomicBoolean();
    private AtomicBoolean showProgress = new AtomicBoolean();

    /**
     * App icons are cached by package name, and a cleared reference triggers a fresh lookup.
     */
    private Drawable loadAppIcon(Context context, @NonNull String packageName) {
        WeakReference<Drawable> reference = drawableCache.get(packageName);
        if (reference == null || reference.get() == null) {
            reference = new WeakReference<>(AppTools.getAppIcon(context, packageName));
            drawableCache.put(packageName, reference);
        }
        return reference.get();
    }

    /**
     * Loads the drawable through ProgressDrawableUtils but shares key space with loadIconDrawable.
     */
    private Drawable loadResDrawable(Context context, @DrawableRes int resId) {
        String resKey = String.valueOf(resId);
        WeakReference<Drawable> reference = drawableCache.get(resKey);
        if (reference == null || reference.get() == null) {
            reference = new WeakReference<>(ProgressDrawableUtils.getDrawable(context, resId));
            drawableCache.put(resKey, reference);
        }
        return reference.get();
    }

    /**
     * Keyed by the view's toString, so each row view gets its own background object instead of one
     * instance shared across several views.
     */
    private Drawable loadDefaultDrawable(@NonNull View v) {
        String resKey = v.toString();
        WeakReference<Drawable> reference = drawableCache.get(resKey);
        if (reference == null || reference.get() == null) {
            reference = new WeakReference<>(IconUtils.createItemBackground());
            drawableCache.put(resKey, reference);
        }
        return reference.get();
    }

    /**
     * 绑定自定义项数据到ViewHolder。
     *
     * @param settingViewHolder ViewHolder
     * @param pos 位置
     * @param item 自定义项数据
     */
    private void bindCustomItem(@NonNull SettingViewHolder settingViewHolder, int pos, CustomHandOffItem item) {
        // Custom rows show only a name, without icon or status text.
        settingViewHolder.iconView.setVisibility(View.GONE);
        settingViewHolder.statusText.setVisibility(View.GONE);
        settingViewHolder.nameText.setText(item.getName());
        // The tag holds the item's key; the click path reads its position from the icon tag
        // instead.
        settingViewHolder.itemLayout.setTag(item.getKey());
        // Clickability depends only on network here, so a sub-account row is not clickable while
        // offline.
        boolean clickable = NetworkUtils2.isAvailable(settingViewHolder.statusText.getContext());
        settingViewHolder.itemLayout.setClickable(clickable);
    }

    /**
     * 绑定应用项数据到ViewHolder。
     *
     * @param settingViewHolder ViewHolder
     * @param pos 位置
     * @param appSet 应用设置数据
     */
    private void bindAppItem(@NonNull SettingViewHolder settingViewHolder, int pos, HandOffAppSet appSet) {
        // The tag is written again at the end of the method with the same id.
        settingViewHolder.itemLayout.setTag(appSet.getAppId());
        // The label is looked up from both the package and the app id, and it is set as the row
        // text.
        CharSequence contentDescription = IconUtils.getAppLabel(settingViewHolder.nameText.getContext(), appSet.getAppPackage(), appSet.getAppId());
        settingViewHolder.nameText.setText(contentDescription);
        settingViewHolder.iconView.setVisibility(View.VISIBLE);
        settingViewHolder.iconView.setImageDrawable(loadAppIcon(settingViewHolder.iconView.getContext(), appSet.getAppPackage()));
        settingViewHolder.statusText.setVisibility(View.VISIBLE);
        // A missing or false group flag turns the row's status off, whatever the item's own flag
        // says.
        boolean enableGroup = Boolean.TRUE.equals(groupEnabledMap.get(appSet.getGroupId()));
        boolean isEnable;
        // The app with id "90001" has its own status rule, which depends on the device type.
        if (TextUtils.equals(appSet.getAppId(), "90001")) {
            Context applicationContext = settingViewHolder.statusText.getContext().getApplicationContext();
            // The device check runs only once per adapter; later binds reuse the cached result.
            if (multiDeviceEnabled == null) {
                multiDeviceEnabled = DeviceTypeChecker.isNewPhone(applicationContext);
            }

            // On devices where the check returned true, the normal item-and-group rule applies.
            if (multiDeviceEnabled) {
                isEnable = appSet.isEnable() && enableGroup;
            } else {
                // On other devices the status comes from the device setting plus the hand-off
                // permission, and the item and group flags are ignored.
                isEnable = DeviceTypeChecker.isEnabled(applicationContext) && AccountSession.getInstance().getHandOffConfig().hasPermission();
            }
        } else {
            isEnable = appSet.isEnable() && enableGroup;
        }
        // With no network the status always reads closed. Example: item on, group on, offline
        // gives "closed".
        boolean clickable = NetworkUtils2.isAvailable(settingViewHolder.statusText.getContext());
        // The network result only forces the status off; clickability is set separately by
        // updateClickable.
        isEnable = isEnable && clickable;
        settingViewHolder.statusText.setText(isEnable ? R.string.item_text_phone_opened : R.string.handoff_set_closed);
        settingViewHolder.itemLayout.setTag(appSet.getAppId());
        updateClickable(settingViewHolder.itemLayout);
    }

    /**
     * 绑定各类设置项数据到ViewHolder。
     *
     * @param settingViewHolder ViewHolder
     * @param pos 位置
     * @param setting 设置数据
     */
    @SuppressLint("ResourceType")
    private void bindSettingItem(@NonNull SettingViewHolder settingViewHolder, int pos, HandOffSetting setting) {
        // The tag is the setting key, and it is written again after the icon is set.
        settingViewHolder.itemLayout.setTag(setting.getKey());
        settingViewHolder.statusText.setVisibility(View.VISIBLE);
        // As for app rows, a group missing from the map counts as disabled.
        boolean enableGroup = Boolean.TRUE.equals(groupEnabledMap.get(setting.getGroupId()));
        // Example: network up, item enabled, group flag false gives "closed".
        boolean isEnable = NetworkUtils2.isAvailable(settingViewHolder.statusText.getContext()) && setting.isEnable() && enableGroup;
        settingViewHolder.statusText.setText(isEnable ? R.string.item_text_phone_opened : R.string.handoff_set_closed);
        // getTitleResNameRes is a string resource id, resolved against the view's own resources.
        settingViewHolder.nameText.setText(settingViewHolder.nameText.getResources().getString(setting.getTitleResNameRes()));
        updateClickable(settingViewHolder.itemLayout);

        // The movie setting ignores its icon resource field.
        if (TextUtils.equals(setting.getKey(), KEY_MOVIE)) {
            // Pads show the launcher icon of PAD_VIDEO_PACKAGE; other devices show a bundled phone
            // video drawable.
            if (SystemProperties.IS_PAD) {
                settingViewHolder.iconView.setImageDrawable(loadAppIcon(settingViewHolder.iconView.getContext(), PAD_VIDEO_PACKAGE));
            } else {
                settingViewHolder.iconView.setImageDrawable(loadResDrawable(settingViewHolder.iconView.getContext(), R.drawable.ic_phone_video));
            }
        } else {
            // A positive id means an icon is configured.
            if (setting.getIconDrawableNameRes() > 0) {
                settingViewHolder.iconView.setImageDrawable(loadIconDrawable(settingViewHolder.iconView.getContext(), setting.getIconDrawableNameRes()));
            } else {
                // Clearing the icon stops a recycled holder from showing the icon of the row it
                // held before.
                settingViewHolder.iconView.setImageDrawable(null);
            }
        }
        settingViewHolder.iconView.setVisibility(View.VISIBLE);
        settingViewHolder.itemLayout.setTag(setting.getKey());
    }

    /**
     * 绑定更多项数据到ViewHolder。
     *
     * @param settingViewHolder ViewHolder
     * @param pos 位置
     * @param payloads 局部刷新数据
     */
    private void bindMoreItem(MoreItemViewHolder settingViewHolder, int pos, List payloads) {
        // The entry is read before the branch, but only the full-bind path uses it.
        HandoffBaseSet handoffSettingItem = dataList.get(pos);
        // Only the first payload is read, and any later payloads merged into the same bind are
        // ignored.
        if (payloads != null && !payloads.isEmpty()) {
            // Only ViewPayLoads payloads are applied; any other payload object leaves the row
            // unchanged.
            Object payload = payloads.get(0);
            if (payload instanceof ViewPayLoads) {
                ViewPayLoads viewPayLoads = (ViewPayLoads) payload;
                Object alphaValue = viewPayLoads.get(ViewPayLoads.KEY_ALPHA);
                // Only keys that are present are applied. Example: notifyUpdateState(true) sends
                // only the progress key, so alpha and the red dot are left as they are.
                if (alphaValue != null) {
                    float alpha = (float) alphaValue;
                    settingViewHolder.itemLayout.setAlpha(alpha);
                }
                // While progress is shown the version block goes INVISIBLE, keeping its space, and
                // the bar appears; when hidden the bar is GONE.
                Object showProgressValue = viewPayLoads.get(ViewPayLoads.KEY_SHOW_PROGRESS);
                if (showProgressValue != null) {
                    boolean isShowProgress = (boolean) showProgressValue;
                    // Hiding the version with INVISIBLE rather than GONE keeps the row width from
                    // jumping while the progress bar shows.
                    settingViewHolder.versionLayout.setVisibility(isShowProgress ? View.INVISIBLE : View.VISIBLE);
                    settingViewHolder.progressBar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
                }
                // The red dot follows only this key and is otherwise left alone.
                Object showRedPointValue = viewPayLoads.get(ViewPayLoads.KEY_SHOW_RED_POINT);
                if (showRedPointValue != null) {
                    boolean isShowRedPoint = (boolean) showRedPointValue;
                    settingViewHolder.checkUpdateRedDot.setVisibility(isShowRedPoint ? View.VISIBLE : View.GONE);
                }
                logDebug("onBindMoreSettingItemViewHolder position:%s alphaResult:%s showProgressResult:%s showRedPointResult:%s",
                        pos, alphaValue, showProgressValue, showRedPointValue);
            }
        } else if (handoffSettingItem instanceof HandOffMoreSettingItem) {
            HandOffMoreSettingItem setItem = (HandOffMoreSettingItem) handoffSettingItem;
            String label = setItem.getName();
            settingViewHolder.checkUpdateText.setText(label);
            settingViewHolder.itemLayout.setTag(setItem.getKey());
            settingViewHolder.itemView.setBackground(DeviceUtils.isOs1() ? settingViewHolder.itemView.getContext().
                    getDrawable(R.drawable.list_item_selector_os1) : IconUtils.createItemBackground());
            // 检查更新项显示版本号、红点和进度条
            if (this.appContext != null && TextUtils.equals(label, this.appContext.getString(R.string.handoff_check_update))) {
                // The check-update row is recognised by comparing its displayed name with the
                // localized string, so renaming the item or its string resource changes which row
                // gets this treatment.
                settingViewHolder.checkUpdateVersion.setText(HandoffAppTools.getPackageVersionName(this.appContext));
                settingViewHolder.checkUpdateRedDot.setVisibility(showRedPoint.get() ? View.VISIBLE : View.GONE);
                settingViewHolder.versionLayout.setVisibility(showProgress.get() ? View.INVISIBLE : View.VISIBLE);
                settingViewHolder.progressBar.setVisibility(showProgress.get() ? View.VISIBLE : View.GONE);
                // A null progress tag marks a holder whose indeterminate drawable is not yet
                // installed. Writing the position into the tag afterwards makes the setup run only
                // once per holder.
                if (settingViewHolder.progressBar.getTag() == null) {
                    int progressResId = DeviceUtils.isOs1() ? R.drawable.vigour_progress_light_1_0 : R.drawable.vigour_progress_light;
                    Drawable drawable = ProgressDrawableUtils.getDrawable(settingViewHolder.progressBar.getContext().getApplicationContext(), progressResId);
                    settingViewHolder.progressBar.setIndeterminateDrawable(drawable);
                    CommonViewUtils.applyProgressStyle(settingViewHolder.progressBar);
                }
                // After this the tag is only a non-null marker for the block above.
                settingViewHolder.progressBar.setTag(pos);
            } else {
                // Other "more" rows scale their text width by 270/220 of the width read from the
                // layout. Example: 220 px becomes 220 * 270 / 220 = 270 px, with integer division.
                int maxWidth = (settingViewHolder.textMaxWidth * settingViewHolder.MAX_WIDTH_SMALL) / settingViewHolder.MAX_WIDTH_LARGE;
                settingViewHolder.checkUpdateText.setMaxWidth(maxWidth);
                // Resetting every check-update view keeps a recycled holder from showing a
                // version, red dot or progress bar left over from the check-update row.
                settingViewHolder.checkUpdateVersion.setText("");
                settingViewHolder.checkUpdateRedDot.setVisibility(View.GONE);
                settingViewHolder.versionLayout.setVisibility(View.VISIBLE);
                settingViewHolder.progressBar.setVisibility(View.GONE);
            }
            // Set again on every full bind so the closure holds this row's label. Unlike setting
            // rows, this click path does not check the account type.
            settingViewHolder.itemView.setOnClickListener(view -> onMoreItemClick(label, view));
        }
    }

    /**
     * 绑定设置项数据到ViewHolder。
     *
     * @param viewHolder ViewHolder
     * @param pos 位置
     * @param payloads 局部刷新数据
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindSettingViewHolder(@NonNull SettingViewHolder viewHolder, int pos, @Nullable List payloads) {
        // The payload path applies only alpha and takes the last payload, unlike bindMoreItem,
        // which reads the first.
        if (payloads != null && !payloads.isEmpty()) {
            // With several frame notifies merged into one bind, the last payload carries the most
            // recent alpha.
            Object payload = payloads.get(payloads.size() - 1);
            if (payload instanceof ViewPayLoads) {
                ViewPayLoads viewPayLoads = (ViewPayLoads) payload;
                // 条目统一置灰时只需处理背景 item 的透明度
                Object alphaObj = viewPayLoads.get(ViewPayLoads.KEY_ALPHA);
                // A payload without an alpha key leaves the row untouched.
                if (alphaObj != null) {
                    float alpha = (float) alphaObj;
                    viewHolder.itemLayout.setAlpha(alpha);
                }
            }
        } else {
            // The full bind reads the entry and dispatches by its class. An entry of any other
            // class gets only listener, background, alpha and tag.
            HandoffBaseSet handoffSettingItem = dataList.get(pos);
            // A null icon tag marks a freshly created holder. Listener and background are attached
            // once, and the tag written below blocks the next pass.
            if (viewHolder.iconView.getTag() == null) {
                // Clicks anywhere on the row go to onIconClick, which reads the position from the
                // icon tag.
                viewHolder.itemLayout.setOnClickListener(this::onIconClick);
                // OS1 uses a selector resource, and other versions use a per-view generated
                // background from loadDefaultDrawable.
                viewHolder.itemLayout.setBackground(DeviceUtils.isOs1() ? viewHolder.itemLayout.getContext()
                        .getDrawable(R.drawable.list_item_selector_os1) : loadDefaultDrawable(viewHolder.itemLayout));
            }
            // 条目统一置灰时只需处理背景 item 的透明度
            viewHolder.itemLayout.setAlpha(itemAlpha);
            // The position lives in the icon tag so that onIconClick resolves the right entry
            // after recycling.
            viewHolder.iconView.setTag(pos);
            // The checks run in order, and the three branches cover every class that
            // getItemViewType maps to the setting type.
            if (handoffSettingItem instanceof HandOffAppSet) {
                bindAppItem(viewHolder, pos, (HandOffAppSet) handoffSettingItem);
            } else if (handoffSettingItem instanceof HandOffSetting) {
                bindSettingItem(viewHolder, pos, (HandOffSetting) handoffSettingItem);
            } else if (handoffSettingItem instanceof CustomHandOffItem) {
                bindCustomItem(viewHolder, pos, (CustomHandOffItem) handoffSettingItem);
            }
            // For a sub-account, accessibility services report the row as disabled even though it
            // stays clickable to show the toast. The delegate is not removed if the account later
            // changes.
            if (!AccountSession.getInstance().isMainAccount()) {
                ViewCompat.setAccessibilityDelegate(viewHolder.itemView, new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setEnabled(false);
                    }
                });
            }
        }

    }

    /**
     * 绑定标题项数据到ViewHolder。
     *
     * @param itemViewHolder ViewHolder
     * @param pos 位置
     * @param payloads 局部刷新数据
     */
    private void bindTitleItem(@NonNull TitleViewHolder itemViewHolder,int pos , @Nullable List payloads) {
        // The application context is used only to resolve the title string.
        Context context = itemViewHolder.titleView.getContext().getApplicationContext();
        // The cast holds because getItemViewType returns the title type only for level-1
        // HandOffSetting entries.
        HandOffSetting setting = (HandOffSetting) dataList.get(pos);
        String title = context.getString(setting.getTitleResNameRes());
        itemViewHolder.titleView.setTitle(title);
        // Marks the row as a heading for accessibility navigation.
        itemViewHolder.itemView.setAccessibilityHeading(true);
        // A new delegate is installed on every bind, replacing the one from earlier binds.
        ViewCompat.setAccessibilityDelegate(itemViewHolder.itemView, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The account is checked when accessibility info is built, not at bind time, so
                // this follows the current account.
                if (!AccountSession.getInstance().isMainAccount()) {
                    info.setEnabled(false);
                }

                // Both the clickable flag and the click action are stripped, so accessibility
                // services do not offer a click on a heading.
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityAction.ACTION_CLICK);
            }
        });

        // A null tag means the listener is not yet attached. handleItemClick ignores level-1
        // entries, so a title click only has an effect for a sub-account, where it shows the
        // toast.
        if (itemViewHolder.titleView.getTag() == null) {
            itemViewHolder.titleView.setOnClickListener(v -> onItemViewClick(v));
        }
        // Clicks read the position back from this tag through onItemViewClick.
        itemViewHolder.titleView.setTag(pos);
        // 按标题的 key 去掉顶部间距
        boolean isAppTitle = "hoffsetting_app".equals(setting.getKey());
        boolean isOneTouchTitle = "SEARCH_KEY_ONE_TOUCH".equals(setting.getKey());

        // The margin is reset in both branches because holders are recycled: a holder that once
        // showed an app or one-touch title would otherwise keep a zero margin.
        if (isAppTitle || isOneTouchTitle){
            ((ViewGroup.MarginLayoutParams) itemViewHolder.titleView.getLayoutParams()).topMargin = 0;
        } else {
            ((ViewGroup.MarginLayoutParams) itemViewHolder.titleView.getLayoutParams()).topMargin = itemViewHolder.defaultTopMargin;
        }
    }

    /**
     * 处理项的点击事件。
     *
     * @param v 被点击的视图
     * @param pos 位置
     */
    private void handleItemClick(View v, int pos) {
        // The context is taken from the clicked view and is used for the toast.
        Context context = v.getContext();
        // Sub-account clicks show the toast and stop here, so the listener is never called for
        // them.
        if (!AccountSession.getInstance().isMainAccount()) {
            toastHelper.show(context, ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
            return;
        }
        HandoffBaseSet baseSet = dataList.get(pos);
        // Level-1 entries (titles) are never passed to the listener.
        if (baseSet.getLevel() == 1) {
            return;
        }
        notifyItemClick(pos, baseSet);
    }

    /**
     * 更新视图的可点击性。
     *
     * @param view 要更新的视图
     */
    private void updateClickable(@NonNull View view) {
        // For the main account, clickability follows network availability.
        if (AccountSession.getInstance().isMainAccount()) {
            view.setClickable(NetworkUtils2.isAvailable(view.getContext()));
        } else {
            // Sub-account rows stay clickable so that the click reaches handleItemClick and shows
            // the not-supported toast.
            view.setClickable(true);
        }
    }

    /**
     * 更新应用 ID 为 50002 的项的启用状态并刷新该项。
     */
    public void updateAppEnabled(boolean isEnable) {
        // Only the first app entry with id "50002" is changed, and when none exists nothing is
        // notified.
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            HandoffBaseSet handoffSettingItem = dataList.get(i);
            // The entry is changed in place, so anything else holding a reference to that object
            // sees the new flag too.
            if (handoffSettingItem instanceof HandOffAppSet && TextUtils.equals(((HandOffAppSet) handoffSettingItem).getAppId(), "50002")) {
                handoffSettingItem.setEnable(isEnable);
                index = i;
                break;
            }
        }
        // The rebind is a full one, without payload, so the status text is recomputed.
        if (index >= 0) {

            notifyItemChanged(index);
        }
    }

    /**
     * 通知多设备接力启用状态变化。
     */
    public void notifyMultiDeviceEnable(boolean multiDeviceHandOffEnable) {
        // Without hand-off permission the call does nothing, and itemAlpha stays where it is.
        boolean hasPermission = AccountSession.getInstance().getHandOffConfig().hasPermission();
        logDebug("notifyMultiDeviceEnable hasPermission:%s multiDeviceHandOffEnable:%s", hasPermission, multiDeviceHandOffEnable);
        // Example: permission granted and multi-device on for the main account animates from 0.3
        // to 1; every other case animates toward 0.3.
        if (hasPermission) {
            // A sub-account is always greyed here, even when multi-device hand-off is on.
            if (multiDeviceHandOffEnable && AccountSession.getInstance().isMainAccount()) {
                // 多设备接力开启时，条目恢复为不透明
                animateAlpha(ALPHA_DISABLED, ALPHA_ENABLED);
            } else {
                // 否则条目变为置灰状态
                animateAlpha(ALPHA_ENABLED, ALPHA_DISABLED);
            }
        }
    }

    /**
     * 更新特定设置项的数据。
     *
     * @param baseSet 要更新的设置对象
     */
    public void updateSetting(HandoffBaseSet baseSet) {
        // Two steps run in order: a level-1 input first updates its group flag and rebinds the
        // group's level-2 rows, then the matching entry in the list is replaced.
        int index = -1;
        // 如果是group变化更新，
        if (baseSet != null) {
            // The group flag is written before the search, so the rebinds pick up the new value.
            if (baseSet.getLevel() == 1) {
                // Example: a level-1 setting for group 5 with enable false sets map[5] = false,
                // and every level-2 row of group 5 then shows "closed".
                groupEnabledMap.put(baseSet.getGroupId(), baseSet.isEnable());
                refreshGroupItems(baseSet);
            }
            // The first entry of exactly the same class with an equal identity wins; subclasses do
            // not match.
            for (int i = 0; i < dataList.size(); i++) {
                HandoffBaseSet handoffSettingItem = dataList.get(i);
                // Comparing exact classes also makes the casts below safe.
                if (handoffSettingItem.getClass() != baseSet.getClass()) {
                    continue;
                }
                // App entries match by app id and setting entries by key; CustomHandOffItem and
                // other classes never match, so they are not replaced.
                if ((handoffSettingItem instanceof HandOffAppSet && TextUtils.equals(((HandOffAppSet) handoffSettingItem).getAppId(), ((HandOffAppSet) baseSet).getAppId())) || (handoffSettingItem instanceof HandOffSetting && TextUtils.equals(((HandOffSetting) handoffSettingItem).getKey(), ((HandOffSetting) baseSet).getKey()))) {
                    index = i;
                    break;
                }
            }

        }
        // The new object replaces the old one in dataList, so later binds read the caller's
        // object.
        if (index >= 0) {
            dataList.set(index, baseSet);
            notifyItemChanged(index);
        }
    }

    /**
     * 通知红点和进度条显示状态变化。
     *
     * @param reqShowRedPoint 是否需要显示红点
     * @param reqShowProgress 是否需要显示进度条
     */
    public void notifyShowRedPointAndProgress(boolean reqShowRedPoint, boolean reqShowProgress) {
        // Only flags that actually change go into the payload. Example: red dot false to true with
        // progress unchanged sends only the red-dot key.
        ViewPayLoads viewPayLoads = ViewPayLoads.create();
        // The stored flag is updated before the notify, so a full bind that runs instead of the
        // payload bind shows the same state.
        if (showRedPoint.get() != reqShowRedPoint) {
            showRedPoint.set(reqShowRedPoint);
            viewPayLoads.showRedPoint(reqShowRedPoint);
        }
        if (showProgress.get() != reqShowProgress) {
            showProgress.set(reqShowProgress);
            viewPayLoads.showProgress(reqShowProgress);
        }
        // When neither flag changed, no notify is sent at all.
        if (!viewPayLoads.isEmpty()) {
            // 检查更新
            for (int i = 0; i < dataList.size(); i++) {
                HandoffBaseSet handoffBaseSet = dataList.get(i);
                // Only the first "more" item with this key is notified.
                if (handoffBaseSet instanceof HandOffMoreSettingItem) {
                    HandOffMoreSettingItem moreItem = (HandOffMoreSettingItem) handoffBaseSet;
                    // The check-update row is found here by its key, while the full bind in
                    // bindMoreItem recognises it by its name.
                    if (TextUtils.equals("SETTING_SEARCH_RESOURCE_1010", moreItem.getKey())) {
                        logDebug("notifyShowRedPointAndProgress position:%s showRedPoint:%s showProgress:%s",
                                i, showRedPoint.get(), showProgress.get());
                        notifyItemChanged(i, viewPayLoads);
                        break;
                    }
                }
            }
        } else {
            logDebug("notifyShowRedPointAndProgress not changed");
        }
    }

    /**
     * 通知进度条显示状态变化，状态未变化时不处理。
     *
     * @param isUpdating 是否显示进度条
     */
    public void notifyUpdateState(boolean isUpdating) {
        // The stored flag changes even if no matching row exists, so a later full bind still shows
        // the new state.
        if (showProgress.get() != isUpdating) {
            // Example: false to true sends a payload with only the progress key to the
            // check-update row.
            showProgress.set(isUpdating);
            // 检查更新
            for (int i = 0; i < dataList.size(); i++) {
                HandoffBaseSet handoffBaseSet = dataList.get(i);
                if (handoffBaseSet instanceof HandOffMoreSettingItem) {
                    HandOffMoreSettingItem moreItem = (HandOffMoreSettingItem) handoffBaseSet;
                    if (TextUtils.equals("SETTING_SEARCH_RESOURCE_1010", moreItem.getKey())) {
                        logDebug("notifyUpdateState find position:%s isShowProgressBar:%s", i, showProgress.get());
                        // The payload reads the flag just stored, so it matches isUpdating.
                        notifyItemChanged(i, ViewPayLoads.create().showProgress(showProgress.get()));
                        break;
                    }
                }
            }
            logDebug("notifyUpdateState not find position");
        } else {
            logDebug("notifyUpdateState not changed");
        }
    }

    /**
     * 设置数据列表。
     *
     * @param newDataList 新的数据列表
     */
    public void setData(List<HandoffBaseSet> newDataList) {
        // Both the list and the group map are rebuilt from scratch, and no notify call is made
        // here.
        dataList.clear();
        // Groups from the previous data are dropped, so their rows read as disabled until the new
        // data supplies a level-1 entry.
        groupEnabledMap.clear();
        // A null list leaves the adapter empty and lastItemIndex unchanged.
        if (newDataList != null) {
            for (HandoffBaseSet baseSet : newDataList) {
                // Group flags are recorded before removeTargetItem runs, so the group whose title
                // is removed still keeps its flag for its child rows.
                if (baseSet.getLevel() == 1) {
                    groupEnabledMap.put(baseSet.getGroupId(), baseSet.isEnable());
                }
            }
            // This removal also changes the caller's list.
            removeTargetItem(newDataList);
            dataList.addAll(newDataList);
            // Example: 12 entries after removal give lastItemIndex 11.
            lastItemIndex = dataList.size() - 1;
        }
    }

    /**
     * 获取列表项数量。
     *
     * @return 列表项数量
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 获取指定位置的视图类型。
     *
     * @param position 位置
     * @return 视图类型
     */
    @Override
    public int getItemViewType(int position) {
        // HandOffLine is checked first, so a separator is never treated as a setting.
        HandoffBaseSet item = dataList.get(position);
        // The level decides the kind only for HandOffSetting: level 1 is a title, and any other
        // level is a setting row.
        if (item instanceof HandOffLine) {
            return VIEW_TYPE_LINE;
        } else if (item instanceof HandOffSetting) {
            // Only HandOffSetting entries can become title rows; app and custom entries are always
            // setting rows.
            if (((HandOffSetting) item).getLevel() == 1) {
                return VIEW_TYPE_TITLE;
            } else {
                return VIEW_TYPE_SETTING;
            }
        } else if (item instanceof HandOffAppSet || item instanceof CustomHandOffItem) {
            return VIEW_TYPE_SETTING;
        } else if (item instanceof HandOffMoreSettingItem) {
            return VIEW_TYPE_MORE;
        }
        // Unknown classes get RecyclerView's default 0, which onCreateViewHolder inflates as a
        // line and onBindViewHolder leaves unbound.
        return super.getItemViewType(position);
    }

    /**
     * 设置列表项点击监听器。
     *
     * @param listener 监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener receives only non-title positions, and only for the main account.
        itemClickListener = listener;
    }

    /**
     * 设置更多项点击监听器。
     *
     * @param listener 监听器
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        // The listener receives the label passed by bindMoreItem.
        this.moreItemClickListener = listener;
    }

    /**
     * 页面暂停时取消 toast。
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Registered as a lifecycle observer method, so the toast goes away when the page pauses.
        toastHelper.cancel();
    }

    /**
     * 获取当前数据列表。
     *
     * @return 数据列表
     */
    public List<HandoffBaseSet> getData() {
        // Returns the live internal list, so changes made through it bypass the adapter's notify
        // calls and group map.
        return dataList;
    }

    /**
     * 列表项点击事件接口。
     */
    public interface OnItemClickListener {
        /**
         * 列表项点击回调。
         *
         * @param pos 项位置
         * @param setting 设置数据
         */
        void onItemClick(int pos, HandoffBaseSet setting);
    }

    /**
     * 更多项点击事件接口。
     */
    public interface OnMoreItemClickListener {
        /**
         * 更多项点击回调。
         *
         * @param key 项的键值
         */
        void onMoreItemClick(String key);
    }

    /**
     * 设置项的 ViewHolder。
     */
    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder, and the icon view's tag doubles as the bound
         * position and the "already set up" marker.
         */
        private ImageView iconView;
        private TextView nameText;
        private LinearLayout itemLayout;
        private TextView statusText;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            initViews(itemView);
        }

        /**
         * 初始化视图组件。
         *
         * @param view 父视图
         */
        private void initViews(View view) {
            // The casts assume each setting layout variant provides these ids with these view
            // types.
            iconView = (ImageView) view.findViewById(R.id.icon_iv);
            nameText = (TextView) view.findViewById(R.id.app_name_tv);
            itemLayout = (LinearLayout) view.findViewById(R.id.rl_item_setting_item);
            // Sub-account rows start greyed, but the first full bind replaces this with itemAlpha.
            if (!AccountSession.getInstance().isMainAccount()) {
                itemLayout.setAlpha(ALPHA_DISABLED);
            }
            // Non-OS1 layouts get a custom typeface for the name text.
            if (!DeviceUtils.isOs1()) {
                // 设置字体
                nameText.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(60, 0));
            }
            if (DeviceUtils.isOs1()) {
                ViewUtils.setNightMode(itemLayout, 0);
            }
            statusText = (TextView) view.findViewById(R.id.item_status_tv);
            // Status text, icon and arrow get the same night-mode call on every OS version; the
            // row layout gets it only on OS1.
            ViewUtils.setNightMode(statusText, 0);
            ViewUtils.setNightMode(iconView, 0);
            ViewUtils.setNightMode(view.findViewById(R.id.arrow_iv), 0);
        }
    }

    /**
     * 更多项的 ViewHolder。
     */
    public static class MoreItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are the numerator and denominator for scaling non-check-update text width: width *
         * 270 / 220.
         */
        private int MAX_WIDTH_LARGE = 220;
        private int MAX_WIDTH_SMALL = 270;

        private TextView checkUpdateText;
        private TextView checkUpdateVersion;
        private ImageView checkUpdateRedDot;
        private ProgressBar progressBar;
        private RelativeLayout versionLayout;
        private RelativeLayout itemLayout;
        private ImageView checkUpdateIcon;

        /**
         * Max width read from the inflated layout before any change, so repeated binds always
         * scale from the original and not from an already widened value.
         */
        private int textMaxWidth;

        /**
         * 构造函数，初始化ViewHolder。
         *
         * @param itemView 父视图
         */
        public MoreItemViewHolder(@NonNull View itemView) {
            // Every "more" layout variant must contain all of these ids.
            super(itemView);
            checkUpdateText = itemView.findViewById(R.id.more_check_update_tv);
            checkUpdateVersion = itemView.findViewById(R.id.more_check_update_version);
            checkUpdateRedDot = itemView.findViewById(R.id.more_check_update_reddot);
            progressBar = itemView.findViewById(R.id.more_progress);
            versionLayout = itemView.findViewById(R.id.more_check_update_version_layout);
            itemLayout=itemView.findViewById(R.id.item_setting_more_item);
            checkUpdateIcon = itemView.findViewById(R.id.check_update_iv);
            // Captured in the constructor, before bindMoreItem can call setMaxWidth.
            textMaxWidth = checkUpdateText.getMaxWidth();
            if (!DeviceUtils.isOs1()) {
                // 设置字体
                checkUpdateText.setTypeface(HanYiTypeTextViewTools.setHanYiTypeface(60, 0));
            }
            if (DeviceUtils.isOs1()) {
                ViewUtils.setNightMode(itemView, 0);
            }
            ViewUtils.setNightMode(checkUpdateIcon,0);
            // Sub-accounts get a greyed row; no alpha payload is ever sent to "more" rows, so this
            // stays.
            if (!AccountSession.getInstance().isMainAccount()){
                // 置灰状态下设置 item 背景透明度
                itemLayout.setAlpha(ALPHA_DISABLED);
            }
        }
    }

    /**
     * 列表项局部刷新使用的数据。
     * **/
    private static class ViewPayLoads {
        /**
         * Payload keys, with value types noted; bind code casts the values to those types, so a
         * value of another type would fail the cast.
         */
        public final static String KEY_ALPHA = "key_alpha";// Float
        public final static String KEY_SHOW_PROGRESS = "key_show_progress";// boolean
        public final static String KEY_SHOW_RED_POINT = "key_show_red_point";// boolean

        /**
         * One map per notify. Absent keys mean "leave that view unchanged" for the receiving bind.
         */
        private Map<String, Object> payloads = new HashMap<>();

        public static ViewPayLoads create() {
            return new ViewPayLoads();
        }

        public ViewPayLoads alpha(float alpha) {
            // The typed setters store values as given, while put below skips empty keys and null
            // values.
            payloads.put(KEY_ALPHA, alpha);
            return this;
        }

        public ViewPayLoads showProgress(boolean showProgress) {
            payloads.put(KEY_SHOW_PROGRESS, showProgress);
            return this;
        }

        public ViewPayLoads showRedPoint(boolean showRedPoint) {
            payloads.put(KEY_SHOW_RED_POINT, showRedPoint);
            return this;
        }

        public ViewPayLoads put(String key, Object value) {
            // Invalid input is dropped silently, and the builder is returned so chaining
            // continues.
            if (TextUtils.isEmpty(key) || value == null)
                return this;

            payloads.put(key, value);
            return this;
        }

        @Nullable
        public Object get(String key) {
            // An empty key or an absent key returns null, which the bind methods treat as "not
            // sent".
            if (TextUtils.isEmpty(key))
                return null;

            return payloads.get(key);
        }

        /**
         * notifyShowRedPointAndProgress uses this to skip sending a notify when nothing changed.
         */
        public boolean isEmpty() {
            return payloads.isEmpty();
        }

        public boolean containsKey(String key) {
            if (TextUtils.isEmpty(key))
                return false;

            return payloads.containsKey(key);
        }

        @Override
        public String toString() {
            return "ViewPayLoads{" +
                    "payloads=" + payloads +
                    '}';
        }
    }

    /**
     * 分隔线的 ViewHolder (直接继承自 ViewHolder，仅用于类型区分)。
     */
    private static class LineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Separator rows need no view lookups or binding.
         */
        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 标题项的 ViewHolder。
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Heading widget that shows the title text and carries the position tag used by clicks.
         */
        private VListHeading titleView;
        /**
         * Top margin as inflated, used to restore the gap on titles that are not exempt from it.
         */
        private int defaultTopMargin;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * 初始化视图组件。
         *
         * @param view 父视图
         */
        private void initView(View view) {
            // Every title layout variant must have this id with MarginLayoutParams.
            titleView = view.findViewById(R.id.title_tv);
            // Read before bindTitleItem can zero the margin, so it stays the layout's own value.
            defaultTopMargin = ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).topMargin;
            // A sub-account greys the title text once, at creation; binds do not change it.
            if (!AccountSession.getInstance().isMainAccount()) {
                titleView.setAlpha(ALPHA_DISABLED);
            }
        }
    }

}

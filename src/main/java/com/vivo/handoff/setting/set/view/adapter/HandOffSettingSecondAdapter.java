/*
 * Backs a RecyclerView list of second-level handoff entries. setDatas records each level-one
 * entry's enable state by group id in groupEnableMap, drops those entries, and keeps the rest as
 * rows. Binding combines that map with account state and network availability to pick each row's
 * summary, clickability and alpha, and loads icons through one weak-reference cache. updateItem
 * and setSpecialItemEnable change a row and call notifyItemChanged, and a changed group switch
 * also rebinds that group's level-two rows. Taps go through the position stored in the view tag,
 * then an account and level check, then the registered listener.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;
import com.vivo.handoff.core.anim.SectionedAdapter;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.callback.HandOffCallback;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.core.config.DeviceTypeChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.drawable.DrawableUtils;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.network.NetworkUtils2;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.viewholder.HandOffListViewHolder;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;
import com.vivo.handoff.setting.set.model.entity.HandOffLine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every view type uses the same holder from HandOffListViewHolder.create, so the type returned by
 * getItemViewType does not change what is inflated here.
 */
public class HandOffSettingSecondAdapter extends RecyclerView.Adapter<HandOffListViewHolder>
        implements HandOffCallback, SectionedAdapter<HandOffListViewHolder> {
    private final static String TAG = "HandOffSettingSecondAdapter";
    private static final int TYPE_SETTING_TOP = 241;
    private static final int TYPE_SETTING = 242;
    private static final int TYPE_LINE = 243;
    private final static long LEVEL_SECOND = 2;
    private final static String KEY_MOVIE = "handoff_movie";
    private final static String PACKAGE_VIDEO_WIDGET = "com.vivo.videowidgetmix";
    /**
     * Row opacity is 1.0 only when the account is main and the network was available when the
     * adapter was built; otherwise it is 0.3.
     */
    private final static Float ALPHA_DISABLED = 0.3F;
    private final static Float ALPHA_ENABLED = 1.0F;
    private final List<HandoffBaseSet> items = new ArrayList<>();
    private Os3HandOffSettingAdapter.OnItemClickListener itemClickListener;
    private ToastHelper toastHelper = new ToastHelper();
    /**
     * One cache holds every drawable, keyed by a resource id as text, a package name or a view's
     * string form. Weak values let the garbage collector clear entries, after which the loaders
     * rebuild them.
     */
    private final Map<String, WeakReference<Drawable>> drawableCache = new ConcurrentHashMap<>();
    /**
     * Enable state of each level-one entry by group id. A row whose group is absent reads as
     * disabled, because Boolean.TRUE.equals(null) is false.
     */
    private final Map<Long, Boolean> groupEnableMap = new ConcurrentHashMap<>();
    private List<SectionedAdapter.SectionItem> itemRanges = new ArrayList<>();
    private int lastIndex;
    private Context context;
    private float itemAlpha;
    /**
     * Filled from DeviceTypeChecker.isNewPhone on the first bind of app "90001" and reused by
     * every later bind of this adapter.
     */
    private Boolean cachedEnabled;

    /**
     * itemAlpha is written only here, so the row opacity reflects the account and network state at
     * construction.
     */
    public HandOffSettingSecondAdapter(List<HandoffBaseSet> list, Context context) {
        if (AccountSession.getInstance().isMainAccount() && NetworkUtils2.isAvailable(context)) {
            itemAlpha = ALPHA_ENABLED;
        } else {
            itemAlpha = ALPHA_DISABLED;
        }
        setDatas(list);
        this.context = context.getApplicationContext();
    }

    public void setOnItemClickListener(Os3HandOffSettingAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public HandOffListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return HandOffListViewHolder.create(parent);
    }

    /**
     * Level-one HandOffSetting rows give TYPE_SETTING_TOP; other settings, app sets and
     * CustomHandOffItem give TYPE_SETTING; HandOffLine gives TYPE_LINE; anything else falls back
     * to RecyclerView's default of 0.
     */
    @Override
    public int getItemViewType(int position) {
        HandoffBaseSet baseSet = items.get(position);
        if (baseSet instanceof HandOffLine) {
            return TYPE_LINE;
        } else if (baseSet instanceof HandOffSetting) {
            if (((HandOffSetting) baseSet).getLevel() == 1) {
                return TYPE_SETTING_TOP;
            } else {
                return TYPE_SETTING;
            }
        } else if (baseSet instanceof HandOffAppSet || baseSet instanceof CustomHandOffItem) {
            return TYPE_SETTING;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public VListContent getListContent(HandOffListViewHolder handOffListViewHolder) {
        return handOffListViewHolder.listContent;
    }

    private void logD(String msg, Object... params) {
        L.d(TAG, msg, params);
    }

    /**
     * Only the first HandOffAppSet with app id "50002" is changed, in place; if there is none,
     * nothing is notified.
     */
    public void setSpecialItemEnable(boolean enabled) {
        int targetIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            HandoffBaseSet item = items.get(i);
            if (item instanceof HandOffAppSet &&
                    TextUtils.equals(((HandOffAppSet) item).getAppId(), "50002")) {
                item.setEnable(enabled);
                targetIndex = i;
                break;
            }
        }

        if (targetIndex >= 0) {
            notifyItemChanged(targetIndex);
        }
    }

    /**
     * A level-one entry first stores its group's state and rebinds that group's level-two rows.
     * The entry then replaces the first row of the same runtime class whose key (HandOffSetting)
     * or app id (HandOffAppSet) matches. Rows of other classes never match, and with no match or a
     * null argument no row changes.
     */
    public void updateItem(HandoffBaseSet baseSet) {
        int targetIndex = -1;
        if (baseSet != null) {
            if (baseSet.getLevel() == 1) {
                groupEnableMap.put(baseSet.getGroupId(), baseSet.isEnable());
                refreshGroupChildren(baseSet);
            }

            for (int i = 0; i < items.size(); i++) {
                HandoffBaseSet item = items.get(i);

                // Comparing exact classes guarantees the casts below succeed and stops a subclass
                // instance from matching one of its parent class.
                if (item.getClass() != baseSet.getClass()) {
                    continue;
                }
                if (!(item instanceof HandOffAppSet)) {
                    if (item instanceof HandOffSetting) {
                        if (TextUtils.equals(((HandOffSetting) item).getKey(), ((HandOffSetting) baseSet).getKey())) {
                            targetIndex = i;
                            break;
                        }
                    }
                } else {
                    if (TextUtils.equals(((HandOffAppSet) item).getAppId(), ((HandOffAppSet) baseSet).getAppId())) {
                        targetIndex = i;
                        break;
                    }
                }
            }
        }

        if (targetIndex >= 0) {
            items.set(targetIndex, baseSet);
            notifyItemChanged(targetIndex);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HandOffListViewHolder holder, int position) {
        bindItem(holder, position, (List) null);
    }

    /**
     * Empty payloads mean a full rebind; otherwise bindItem takes the partial path, which reads
     * only the first payload.
     */
    @Override
    public void onBindViewHolder(@NonNull HandOffListViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindItem(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Group states are captured before level-one entries are removed. For input [group 7 level 1
     * enabled, group 7 level 2 app], the map holds 7→true and only the app becomes a row. A null
     * list leaves no rows.
     */
    public void setDatas(List<HandoffBaseSet> baseSets) {
        items.clear();
        itemRanges.clear();
        groupEnableMap.clear();
        if (baseSets != null) {
            for (HandoffBaseSet baseSet : baseSets) {
                if (baseSet.getLevel() == 1) {
                    groupEnableMap.put(baseSet.getGroupId(), baseSet.isEnable());
                }
            }
            // Removal happens on the passed list itself, so the caller's list also loses its
            // level-one entries.
            removeLevelOneItems(baseSets);
            items.addAll(baseSets);
            lastIndex = items.size() - 1;
        }
        itemRanges.add(new SectionedAdapter.SectionItem(items.size(), 1));
        logD("setDatas %s", items);
    }

    private void removeLevelOneItems(List<HandoffBaseSet> baseSets) {
        Iterator<HandoffBaseSet> iterator = baseSets.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getLevel() == 1) {
                iterator.remove();
            }
        }
    }

    @Override
    public List<SectionedAdapter.SectionItem> getSectionItems() {
        return itemRanges;
    }

    /**
     * Uses the same resource-id key format as getDrawableById, so whichever loader fills a key
     * first supplies that id's drawable to both until the reference is cleared.
     */
    private Drawable getCachedDrawableById(Context context, @DrawableRes int gzType) {
        String cacheKey = String.valueOf(gzType);
        WeakReference<Drawable> weak = drawableCache.get(cacheKey);
        if (weak == null || weak.get() == null) {
            weak = new WeakReference<>(DrawableUtils.getDrawable(context.getResources(), gzType, null));
            drawableCache.put(cacheKey, weak);
        }
        return weak.get();
    }

    /**
     * Keyed by the view's toString value, so the same background is returned while that string
     * stays the same and the reference lasts.
     */
    private Drawable getDefaultBackground(@NonNull final View view) {
        String cacheKey = view.toString();
        WeakReference<Drawable> weak = drawableCache.get(cacheKey);
        if (weak != null) {
            Drawable cached = weak.get();
            if (cached != null) {
                return cached;
            }
        }
        weak = new WeakReference<>(IconUtils.createItemBackground());
        drawableCache.put(cacheKey, weak);
        return weak.get();
    }

    private Drawable getDrawableById(Context context, @DrawableRes int gzType) {
        String cacheKey = String.valueOf(gzType);
        WeakReference<Drawable> weak = drawableCache.get(cacheKey);
        if (weak != null) {
            Drawable cached = weak.get();
            if (cached != null) {
                return cached;
            }
        }
        weak = new WeakReference<>(ProgressDrawableUtils.getDrawable(context, gzType));
        drawableCache.put(cacheKey, weak);
        return weak.get();
    }

    /**
     * App icons are cached under the package name; a cleared reference triggers a new
     * AppTools.getAppIcon load.
     */
    private Drawable getDrawableByName(Context context, @NonNull String pkgName) {
        WeakReference<Drawable> weak = drawableCache.get(pkgName);
        if (weak != null) {
            Drawable cached = weak.get();
            if (cached != null) {
                return cached;
            }
        }
        weak = new WeakReference<>(AppTools.getAppIcon(context, pkgName));
        drawableCache.put(pkgName, weak);
        return weak.get();
    }

    private static class AlphaHolder {
        private float alpha;

        public AlphaHolder(float alpha) {
            this.alpha = alpha;
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindItem(HandOffListViewHolder holder, int position, @Nullable List payloads) {
        Context context = holder.listContent.getContext().getApplicationContext();
        if (payloads != null && !payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if ((payload instanceof AlphaHolder)) {
                AlphaHolder alphaHolder = (AlphaHolder) payload;
                holder.listContent.setAlpha(alphaHolder.alpha);
            }
        } else {
            HandoffBaseSet baseSet = items.get(position);
            // The tag is null only before a view's first full bind, so the click listener and
            // background are attached once per view rather than on every rebind.
            if (holder.listContent.getTag() == null) {
                holder.listContent.setOnClickListener(v -> onItemViewClicked(v));
                holder.listContent.setBackground(
                        DeviceUtils.isOs1Style() ? context.getDrawable(R.drawable.list_item_selector_os1)
                                : getDefaultBackground(holder.listContent));
            }
            // The tag holds the bound position, which onItemViewClicked reads back; each rebind
            // overwrites it.
            holder.listContent.setTag(position);
            holder.listContent.setAlpha(itemAlpha);
            if (baseSet instanceof HandOffAppSet) {
                bindAppSet(holder, position, (HandOffAppSet) baseSet);
            } else if (baseSet instanceof HandOffSetting) {
                bindSetting(holder, position, (HandOffSetting) baseSet);
            }

            // For non-main accounts the view stays clickable (see updateClickable) so a tap can
            // reach the toast in handleItemClick, while accessibility services are told the row is
            // not clickable.
            if (!AccountSession.getInstance().isMainAccount()) {
                ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host,
                                                                  AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(false);
                    }
                });
            }
        }

        bindSectionStyle(holder, position, payloads);
    }

    /**
     * The summary reads opened only when the child rule and the network both pass. For example, an
     * enabled app in an enabled group with no network shows closed.
     */
    private void bindAppSet(HandOffListViewHolder holder, int position, HandOffAppSet appSet) {
        Context context = holder.listContent.getContext().getApplicationContext();
        CharSequence appName =
                IconUtils.getAppLabel(context, appSet.getAppPackage(), appSet.getAppId());
        holder.listContent.setTitle(appName);
        holder.listContent.setIcon(getDrawableByName(context, appSet.getAppPackage()));
        holder.listContent.getIconView().setVisibility(View.VISIBLE);
        boolean parentEnabled = Boolean.TRUE.equals(groupEnableMap.get(appSet.getGroupId()));
        boolean childEnabled;

        // App "90001" depends on the device type instead of the group switch when not on a fold
        if (TextUtils.equals(appSet.getAppId(), "90001")) {
            if (cachedEnabled == null) {
                cachedEnabled = DeviceTypeChecker.isNewPhone(context);
            }
            boolean isFold = cachedEnabled;

            if (isFold) {
                childEnabled = appSet.isEnable() && parentEnabled;
            } else {
                childEnabled = DeviceTypeChecker.isEnabled(context)
                        && AccountSession.getInstance().getHandOffConfig().hasPermission();
            }
        } else {
            childEnabled = appSet.isEnable() && parentEnabled;
        }

        boolean networkEnabled = NetworkUtils2.isAvailable(context);
        boolean enabled = childEnabled && networkEnabled;

        String opened = context.getString(enabled ? R.string.item_text_phone_opened
                : R.string.handoff_set_closed);
        holder.listContent.setSummary(opened);
        updateClickable(holder.listContent);
    }

    /**
     * A setting reads opened only when the network is up, its own flag is set and its group's flag
     * is true. The title comes from the setting's string resource.
     */
    private void bindSetting(HandOffListViewHolder holder, int position, HandOffSetting handOffSetting) {
        Context context = holder.listContent.getContext().getApplicationContext();
        boolean parentEnabled = Boolean.TRUE.equals(groupEnableMap.get(handOffSetting.getGroupId()));
        boolean networkEnabled = NetworkUtils2.isAvailable(context);
        boolean enabled =
                networkEnabled && handOffSetting.isEnable() && parentEnabled;
        String opened =
                context.getString(enabled ? R.string.item_text_phone_opened : R.string.handoff_set_closed);
        holder.listContent.setSummary(opened);
        holder.listContent.setTitle(context.getString(handOffSetting.getTitleResNameRes()));
        updateClickable(holder.listContent);
        // The movie entry shows the video widget's app icon on a pad and a bundled drawable
        // elsewhere; every other setting uses its own icon resource.
        if (TextUtils.equals(KEY_MOVIE, handOffSetting.getKey())) {
            if (SystemProperties.IS_PAD) {
                holder.listContent.setIcon(getDrawableByName(context, PACKAGE_VIDEO_WIDGET));
            } else {
                holder.listContent.setIcon(getDrawableById(context, R.drawable.ic_phone_video));
            }
        } else {
            logD("getIconDrawableNameRes%s", handOffSetting);
            holder.listContent.setIcon(
                    getCachedDrawableById(context, handOffSetting.getIconDrawableNameRes()));
        }
    }

    /**
     * The tag is cast directly to Integer, so this depends on bindItem having tagged the view
     * first.
     */
    private void onItemViewClicked(View v) {
        final int position = (Integer) v.getTag();
        handleItemClick(v, position);
    }

    /**
     * Only level-two rows of the same group are rebound, without a payload, so their summaries are
     * recomputed from the updated groupEnableMap.
     */
    private void refreshGroupChildren(HandoffBaseSet baseSet) {
        long groupId = baseSet.getGroupId();
        for (int i = 0; i < items.size(); i++) {
            HandoffBaseSet item = items.get(i);
            if (item.getGroupId() == groupId && item.getLevel() == 2) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Non-main accounts only get a toast. Level-one rows are ignored. Any other row goes to the
     * listener, and the click is dropped if no listener is set.
     */
    private void handleItemClick(View v, int position) {
        Context context = v.getContext();
        if (!AccountSession.getInstance().isMainAccount()) {
            toastHelper.show(context, (ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array)));
            return;
        }
        final int loc = position;
        HandoffBaseSet handoffSet = items.get(loc);
        if (handoffSet.getLevel() == 1) {
            return;
        }
        notifyItemClick(loc, handoffSet);
    }

    /**
     * Main accounts can click only while the network is available; other accounts can always
     * click, so the refusal toast can appear.
     */
    private void updateClickable(@NonNull View view) {
        if (AccountSession.getInstance().isMainAccount()) {
            view.setClickable(NetworkUtils2.isAvailable(view.getContext()));
        } else {
            view.setClickable(true);
        }
    }

    private void notifyItemClick(int position, HandoffBaseSet item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, item);
        }
    }
}

/*
 * Drives a settings list for the hand-off feature. It has one header row with a Lottie demo
 * animation, custom rows with one or two demo animations, and switch rows for apps and named
 * settings, and each item class maps to its own view type and holder. Callers fill the list
 * through setItems, which also counts rows into the section list, and push changes through
 * updateSet, showSetFailed, updateFeatureSwitch, refreshAutoConnectState and the style, badge and
 * configuration setters, which rebind the rows they change. Switch taps flow from
 * onSwitchCheckedChange or onSwitchWait into handleSwitchChange, which either stores the new
 * enable flag and informs the enable and click listeners, or asks the click listener to request
 * permission when no phone is connected. Three AtomicBoolean flags chain the animations: the end
 * of the header animation calls tryPlayCenterLottie, which marks the row keyed
 * CUSTOM_SETTING_SEARCH_RESOURCE_1008 for playback and rebinds it.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.core.anim.SectionedAdapter;
import com.vivo.handoff.core.anim.SectionedAdapter.SectionItem;
import com.vivo.handoff.core.annotation.ColorValue;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.callback.HandOffCallback;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.DeviceTypeChecker;
import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.holder.ListContentViewHolder;
import com.vivo.handoff.core.holder.SettingItemViewHolder;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.netshare.NetShareManager;
import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;
import com.vivo.handoff.core.constant.HandoffSetType;
import com.vivo.handoff.core.theme.ThemeConfig.ColorMode;
import com.vivo.handoff.core.theme.ThemeConfig.ColorModeType;
import com.vivo.handoff.core.toast.ToastHelper;
import com.vivo.handoff.core.util.AccessibilityUtils;
import com.vivo.handoff.core.util.CommShareDialogFactory;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.util.IconUtils;
import com.vivo.handoff.core.util.LinkMovementHandler;
import com.vivo.handoff.core.util.PhoneToPhoneChecker;
import com.vivo.handoff.core.util.ViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandOffTopInfo;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.help.view.RecyclerLottieAnimationView;
import com.vivo.handoff.setting.set.model.entity.CustomHandOffItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements SectionedAdapter through getSectionItems and getListContent, which hand the section
 * list built in setItems and each setting row's list content to the section styling applied during
 * binding.
 */
public class HandOffSettingDetailsAdapter extends RecyclerView.Adapter implements HandOffCallback,
        SectionedAdapter<SettingItemViewHolder> {
    private static final String TAG = "HandOffSettingDetailsAdapter";
    /**
     * Drawable alpha on the 0 to 255 scale, about 10 percent, applied to the status label
     * background after it has been tinted, so the tint shows only faintly.
     */
    private static final int ALPHA_LOW = 26;
    /**
     * Distinct view type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the three values must stay different from each other.
     */
    private static final int VIEW_TYPE_TOP = 241;
    private static final int VIEW_TYPE_SETTING = 242;
    private static final int VIEW_TYPE_CUSTOM = 243;
    private static final String MOVIE_KEY = "handoff_movie";
    private static final String VIDEO_WIDGET_PACKAGE = "com.vivo.videowidgetmix";
    /**
     * With restart mode set, each animation runs once and then four more times before
     * onAnimationEnd fires and the play icon comes back.
     */
    private static final int LOTTIE_REPEAT_COUNT = 4;
    /**
     * Frame that every holder sets on its animation views at construction, so a still frame is
     * shown before any playback.
     */
    private static final int LOTTIE_FRAME = 30;
    /**
     * View alpha given to the animation areas in both holders when the session is not the main
     * account.
     */
    private static final Float DISABLED_ALPHA = 0.3F;
    private final int defaultSpanSize = 1;
    private final int minSpanSize = 0;
    private final String IMG_ANNOTATION_KEY = "img";
    /**
     * Set by tryPlayCenterLottie; read when the row keyed CUSTOM_SETTING_SEARCH_RESOURCE_1008
     * binds to decide whether its centre animation resumes; cleared when that animation ends.
     */
    private final AtomicBoolean isPlayCenterLottie = new AtomicBoolean(false);
    /**
     * Turns true on the first tryPlayCenterLottie call and stays true, so only that first call
     * gets past the gate without isPlayTopLottie being set.
     */
    private final AtomicBoolean isFirstPlay = new AtomicBoolean(false);
    /**
     * Set by the first tryPlayCenterLottie pass when phone-to-phone is supported, so the custom
     * row's top animation resumes on rebind; cleared after that animation ends.
     */
    private final AtomicBoolean isPlayTopLottie = new AtomicBoolean(false);
    private final ToastHelper lottieHelper = new ToastHelper();
    /**
     * One-shot flag: updateFeatureSwitch sets it, and the next bind of the phone app row through
     * bindPhoneAppViewHolder consumes it with compareAndSet.
     */
    private AtomicBoolean isAuthorized = new AtomicBoolean(false);
    private OnSettingEnableListener enableListener;
    private OnSettingClickListener clickListener;
    private Context context;
    /**
     * Rows in display order; binding, view types, lookups and section counts all read this list.
     */
    private List<HandoffBaseSet> items = new ArrayList<>();
    private List<SectionItem> sectionInfos = new ArrayList<>();
    /**
     * Result of refreshAutoConnectState; when the main account binds the auto-connect row, its
     * switch is enabled or disabled from this value.
     */
    private boolean autoConnectEnabled = true;
    @ColorValue
    private int themeColor;
    @ColorMode
    private int styleType;
    private boolean badgeVisible = false;
    /**
     * Row titles by adapter position, written at bind time; a toggle on a position that has no
     * entry skips onSwitchClicked.
     */
    private Map<Integer, String> itemTitles = new HashMap<>();
    private CharSequence imeAppName;
    // 系统大圆角档位
    @ColorModeType
    int cornerLevel;
    /**
     * Set on attach; setLottieLockState reads the first two attached children from it.
     */
    private RecyclerView recyclerView;
    /**
     * Configuration captured in the constructor and replaced by setConfiguration, which also
     * rebinds every row.
     */
    private Configuration configuration;
    /**
     * Read once in the constructor; configureAccessibility installs its click-handling delegate
     * only when this was true then.
     */
    private boolean accessibilityEnabled;
    /**
     * The last bound view of each of the three animation kinds, kept so onDetachedFromRecyclerView
     * can release them and exposed through the getters.
     */
    private RecyclerLottieAnimationView topLottieView;
    private RecyclerLottieAnimationView centerLottieView;
    private RecyclerLottieAnimationView topCustomLottieView;
    /**
     * Monthly data usage text, formatted on the first bind of the WLAN content row and reused on
     * every later bind.
     */
    private String dataUsageText;

    /**
     * Dispatches by view type to the matching bind method, then applies section styling to every
     * SettingItemViewHolder whatever its view type. Payloads are only passed on, so even a partial
     * update rebinds the row's full content.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_TOP) {
            bindTopViewHolder((TopViewHolder) holder, position, payloads);
        } else if (viewType == VIEW_TYPE_SETTING) {
            bindSettingViewHolder((SettingItemViewHolder) holder, position, payloads);
        } else if (viewType == VIEW_TYPE_CUSTOM) {
            bindCustomViewHolder((CustomViewHolder) holder, position, payloads);
        }
        if (holder instanceof SettingItemViewHolder) {
            bindSectionStyle((SettingItemViewHolder) holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A bind without payloads takes the same path with an empty payload list.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * Stores the theme colour and style used by the phone status label and the corner level used
     * by applyCornerRadius. It also snapshots the configuration and the accessibility state; later
     * changes reach the adapter only through setConfiguration, and the accessibility state is
     * never read again.
     */
    public HandOffSettingDetailsAdapter(Context context, @ColorValue int themeColor, @ColorMode int styleType
            , @ColorModeType int cornerLevel) {
        this.context = context;
        this.themeColor = themeColor;
        this.styleType = styleType;
        this.cornerLevel = cornerLevel;
        configuration = context.getResources().getConfiguration();
        accessibilityEnabled = AccessibilityUtils.isEnabled(context.getApplicationContext());
    }

    /**
     * Binds a named setting row: title from its string resource, icon and subtitle chosen by key,
     * and the switch's enabled state. bindSettingViewHolder calls it after the shared switch and
     * badge setup.
     */
    private void bindHandOffSettingViewHolder(SettingItemViewHolder holder, int position,
                                              HandOffSetting handOffSetting) {
        log("onBindHandOffSettingViewHolder:%s", handOffSetting);
        Context context = holder.listContent.getContext().getApplicationContext();
        VLoadingMoveBoolButton vListSubHeaderSwitch = (VLoadingMoveBoolButton) holder.listContent.getSwitchView();
        String title = context.getString(handOffSetting.getTitleResNameRes());
        //设置标题
        holder.listContent.setTitle(title);
        // Recorded so that a later toggle of this position can pass the title to onSwitchClicked.
        itemTitles.put(position, title);
        // 设置icon
        holder.listContent.getIconView().setVisibility(View.VISIBLE);
        // The movie key uses the video widget app's icon on pads and a bundled drawable on phones.
        // Other keys use their icon resource when it is non-zero; with none, the icon view is
        // hidden.
        if (TextUtils.equals(handOffSetting.getKey(), MOVIE_KEY)) {
            if (SystemProperties.IS_PAD) {
                //pad独有设置
                holder.listContent.setIcon(AppTools.getAppIcon(context, VIDEO_WIDGET_PACKAGE));
            } else {
                //手机设置
                holder.listContent.setIcon(ProgressDrawableUtils.getDrawable(context, R.drawable.ic_phone_video));
            }
        } else if (handOffSetting.getIconDrawableNameRes() != 0) {
            //默认设置
            holder.listContent.setIcon(
                    ProgressDrawableUtils.getDrawable(context, handOffSetting.getIconDrawableNameRes()));
        } else {
            holder.listContent.getIconView().setVisibility(View.GONE);
        }
        // On phones the switch is shown and the custom widget hidden; on pads both keep whatever
        // state the layout or an earlier bind left.
        if (!SystemProperties.IS_PAD) {
            vListSubHeaderSwitch.setVisibility(View.VISIBLE);
            holder.listContent.getCustomWidget().setVisibility(View.GONE);
        }
        // 设置副标题
        if ("hoffsetting_wlan_content_syn".equals(handOffSetting.getKey()) && !SystemProperties.IS_PAD) {
            if (!SystemProperties.IS_PAD) {
                //pad无该流量消耗设置
                if (TextUtils.isEmpty(dataUsageText)) {
                    dataUsageText = IconUtils.formatDataUsage(context,
                            NetShareManager.getInstance(context).getMonthlyUsage());
                }
                String string = String.format(
                        this.context.getString(R.string.handoff_net_share_data_consumption_this_month),
                        dataUsageText);
                holder.listContent.setSubtitle(string);
            }
        } else if (!TextUtils.isEmpty(handOffSetting.getSubTitleResName())) {
            holder.listContent.setSubtitle(context.getString(handOffSetting.getSubTitleResNameRes()));
        } else {
            holder.listContent.setSubtitle(null);
        }
        // Only the main account re-enables switches here; for a sub-account, bindSettingViewHolder
        // has already disabled the switch and nothing here changes that.
        if (AccountSession.getInstance().isMainAccount()) {
            // The auto-connect switch follows autoConnectEnabled from refreshAutoConnectState, and
            // its badge is always hidden, overriding the setBadgeVisible state applied earlier.
            if (TextUtils.equals("vdfs_comm_auto_connect", handOffSetting.getKey())) {
                vListSubHeaderSwitch.setEnabled(autoConnectEnabled);
                holder.listContent.setBadgeVisible(false);
            } else {
                vListSubHeaderSwitch.setEnabled(true);
            }
        }
        // The switch's wait flag follows the phone connection at bind time and is written again on
        // every bind.
        vListSubHeaderSwitch.setNotWait(AccountSession.getInstance().getPhoneConnection().isConnected());
    }

    /**
     * Binds a switch row for an app or a named setting. Shared setup comes first: margin,
     * foreground, switch listeners, checked state, sub-account lock and badge. Then the
     * type-specific binder sets title, icon and subtitle. configureAccessibility reads that title
     * and the switch state, so it must stay after the type-specific call.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindSettingViewHolder(SettingItemViewHolder holder, int position, List<Object> payloads) {
        HandoffBaseSet handoffBaseSet = items.get(position);
        // On OS5 the auto-connect row takes its top margin from a dedicated dimension; only the
        // top margin is replaced and the other three are kept.
        if (DeviceUtils.isOs5() && handoffBaseSet instanceof HandOffSetting && TextUtils.equals(
                ((HandOffSetting) handoffBaseSet).getKey(), "vdfs_comm_auto_connect")) {
            ViewGroup.LayoutParams viewParams = holder.listContent.getLayoutParams();
            if (viewParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewParams;
                int marginTop =
                        holder.listContent.getResources().getDimensionPixelSize(R.dimen.pad_os5_auto_connect_top);
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginTop, marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin);
            }
        }
        //去除蒙层
        holder.listContent.setForeground(null);
        holder.listContent.setWidgetType(3);
        VLoadingMoveBoolButton switchView = (VLoadingMoveBoolButton) holder.listContent.getSwitchView();
        // Listeners are added only while the switch view has no tag. The position is written on
        // the inner compatible button, which is the view both listeners read their position from.
        if (switchView.getTag() == null) {
            // The checked callback is turned off here; configureAccessibility turns it on only
            // around its own toggle.
            switchView.setCallbackType(1);
            switchView.setCheckedCallBack(false);
            switchView.setComptCheckedChangedListener(
                    (buttonView, isChecked) -> onSwitchCheckedChange(switchView, buttonView, isChecked));
            switchView.setOnWaitListener((VMoveBoolButton.OnWaitListener) button -> onSwitchWait(button));
        }
        // The position tag is rewritten on each bind, so a recycled holder always reports the row
        // it currently shows.
        switchView.getCompatibleMoveBoolButton().setTag(position);
        // The checked state comes from the item's enable flag; for a sub-account the block below
        // forces it off.
        switchView.setChecked(handoffBaseSet.isEnable());
        log("onBindSettingItemViewHolder handoffBaseSet:%s", handoffBaseSet);
        // 子账号状态的处理
        if (!AccountSession.getInstance().isMainAccount()) {
            switchView.setChecked(false);
            switchView.setEnabled(false);
            holder.listContent.setOnClickListener(v -> {
                showNotSupportToast(v);
            });
        }
        // Badge visibility comes from setBadgeVisible. The badge listener is added only while the
        // badge has no tag, and the tag written after it holds the position that onBadgeClick uses
        // to find the item.
        holder.listContent.setBadgeVisible(badgeVisible);
        if (holder.listContent.getBadgeView().getTag() == null) {
            holder.listContent.getBadgeView().setOnClickListener(v -> {
                onBadgeClick(v);
            });
        }
        holder.listContent.getBadgeView().setTag(position);
        // 设置标题、副标题、icon
        if (handoffBaseSet instanceof HandOffAppSet) {
            bindAppViewHolder(holder, position, (HandOffAppSet) handoffBaseSet);
        } else if (handoffBaseSet instanceof HandOffSetting) {
            bindHandOffSettingViewHolder(holder, position, (HandOffSetting) handoffBaseSet);
        }
        configureAccessibility(holder);
        bindSectionStyle(holder, position, payloads);
    }

    /**
     * Binds the header row. It sizes and rounds the animation area, picks a day or night
     * animation, autoplays it for the main account, wires the play icon and the end-of-animation
     * chain, and sets the description text.
     */
    private void bindTopViewHolder(TopViewHolder holder, int position, List<Object> payloads) {
        HandOffTopInfo info = (HandOffTopInfo) items.get(position);
        log(" getConfiguration().smallestScreenWidthDp  %s",
                Resources.getSystem().getConfiguration().smallestScreenWidthDp);
        initTopViewParams(holder.topLottieView, configuration);
        applyCornerRadius(holder.topLottieLayout, cornerLevel);
        boolean isDarkMode = ViewUtils.isNightMode(context);
        if (!TextUtils.isEmpty(info.getLottieResId())) {
            int lottieResId;
            // Keys CUSTOM_SETTING_SEARCH_RESOURCE_1008 and _1009 use the plain resources on pad
            // OS1 and the two-pad resources elsewhere; any other key uses the plain day or night
            // resource.
            if (!TextUtils.isEmpty(info.getCustomKey()) && (TextUtils.equals(
                    "CUSTOM_SETTING_SEARCH_RESOURCE_1008", info.getCustomKey()) || TextUtils.equals(
                    "CUSTOM_SETTING_SEARCH_RESOURCE_1009", info.getCustomKey()))) {
                if (SystemProperties.IS_PAD && SystemProperties.isPadOS1()) {
                    lottieResId = ResourceProvider.getInstance().getRawId(
                            isDarkMode ? info.getNightLottieResId() : info.getLottieResId());
                } else {
                    lottieResId = ResourceProvider.getInstance().getRawId(
                            isDarkMode ? info.getNightLottieForTwoPadResId() : info.getLottieForTwoPadResId());
                }
                // 自定义一键传手机设备需要特殊处理
                if (TextUtils.equals("CUSTOM_SETTING_SEARCH_RESOURCE_1008", info.getCustomKey())
                        && DeviceUtils.isOs5() && PhoneToPhoneChecker.getInstance().isSupported()) {
                    // On OS5 with phone-to-phone supported, key _1008 replaces whatever was
                    // resolved above with the bundled phone-to-phone animation.
                    lottieResId = isDarkMode ? R.raw.lottie_ont_touch_pass_phone_to_phone_night
                            : R.raw.lottie_ont_touch_pass_phone_to_phone;
                }
            } else {
                lottieResId = ResourceProvider.getInstance()
                        .getRawId(isDarkMode ? info.getNightLottieResId() : info.getLottieResId());
            }
            // A non-positive id means the name did not resolve; the view then keeps its previous
            // animation and nothing autoplays. Sub-accounts get no autoplay either, and their play
            // icon stays as the holder constructor set it.
            if (lottieResId > 0) {
                holder.topLottieView.setAnimation(lottieResId);
                if (AccountSession.getInstance().isMainAccount()) {
                    holder.topLottieView.playAnimation();
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            // Remembered for cleanup in onDetachedFromRecyclerView and returned by
            // getTopLottieView.
            topLottieView = holder.topLottieView;
            // The enter animation plays on the icon as it is tapped away, and the show animation
            // plays when the icon returns after playback; both last 150 ms and keep no fill.
            Animation enterAnim =
                    AnimationUtils.loadAnimation(holder.playIcon.getContext(), R.anim.handoff_play_enter);
            enterAnim.setFillAfter(false);
            enterAnim.setDuration(150);
            holder.playIcon.setOnClickListener(v -> onTopPlayClick(holder, enterAnim, v));
            Animation showAnim =
                    AnimationUtils.loadAnimation(holder.playIcon.getContext(), R.anim.handoff_play_show);
            showAnim.setFillAfter(false);
            showAnim.setDuration(150);
            // The animator listener is added once per view, while the tag is still null; the
            // position tag set below marks the view. Without the guard, each rebind would add
            // another listener to the same view.
            if (holder.topLottieView.getTag() == null) {
                holder.topLottieView.setRepeatMode(1);
                holder.topLottieView.setRepeatCount(LOTTIE_REPEAT_COUNT);
                // After the last repeat: stop the animation, bring back the play icon with its
                // show animation, and let tryPlayCenterLottie start the custom row's animations.
                holder.topLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        log("mTopLottieAnimationView onAnimationEnd--->");
                        holder.topLottieView.cancelAnimation();
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.playIcon.startAnimation(showAnim);
                        tryPlayCenterLottie();
                    }
                });
            }
            holder.topLottieView.setTag(position);
        }
        // When the built text equals the plain open string, the details view is hidden.
        CharSequence text = buildTopDetailsText(info, holder.detailsText.getContext());
        if (TextUtils.equals(text, context.getString(R.string.handoff_open))) {
            holder.detailsText.setVisibility(View.GONE);
        }
        holder.detailsText.setText(text);
        holder.detailsText.setMovementMethod(new LinkMovementHandler());
    }

    /**
     * On new phones, applies a pending authorisation result to the phone app row. compareAndSet
     * consumes the flag set by updateFeatureSwitch, so each true setting is applied on one bind
     * only, and later binds just log. The new state is clickListener.isAuthPass(), or false
     * without a listener; it is stored on the item, shown on the switch and reported to the enable
     * listener. onSwitchClicked fires only when the state is on and a title is known for the
     * position.
     */
    private void bindPhoneAppViewHolder(ListContentViewHolder holder, int position, HandOffAppSet handOffAppSet) {
        if (isAuthorized.compareAndSet(true, false)) {
            // 获取当前一碰传能力开关状态
            boolean isFeatureSwitchOn = clickListener != null && clickListener.isAuthPass();
            handOffAppSet.setEnable(isFeatureSwitchOn);
            // 更新开关的状态
            ((VLoadingMoveBoolButton) holder.listContent.getSwitchView()).setChecked(isFeatureSwitchOn);
            log("isFeatureSwitchOn:%s", isFeatureSwitchOn);
            notifyEnableListener(position, handOffAppSet);
            if (clickListener != null && isFeatureSwitchOn && itemTitles.containsKey(position)) {
                clickListener.onSwitchClicked(itemTitles.get(position), true);
            }
        } else {
            log("isPhoneHandOffApp mIsAuthor:%s", isAuthorized.get());
        }
    }

    /**
     * On phones that are not new, the phone app row shows an opened or closed label. It reads
     * opened only when the feature switch is on and a phone is connected at bind time.
     */
    private void bindPhoneOpenedState(SettingItemViewHolder holder, int position, HandOffAppSet app) {
        Context context = holder.listContent.getContext().getApplicationContext();
        boolean isPhoneConnected = AccountSession.getInstance().getPhoneConnection().isConnected();
        boolean isFeatureSwitchOn = DeviceTypeChecker.isFeatureSwitchOn(context) && isPhoneConnected;
        String text = isFeatureSwitchOn ? context.getString(
                R.string.item_text_phone_opened) : context.getString(R.string.item_text_phone_closed);
        // With a positive style type, text and background both take the theme colour, and the
        // alpha below keeps the background faint; otherwise only the text colour is set from a
        // resource. The background must be a GradientDrawable for this cast to succeed.
        if (styleType > 0) {
            holder.statusText.setTextColor(themeColor);
            GradientDrawable bgDrawable = (GradientDrawable) holder.statusText.getBackground();
            bgDrawable.setColor(themeColor);
            holder.statusText.setBackground(bgDrawable);
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.dialog_complete_text));
        }
        holder.statusText.getBackground().setAlpha(ALPHA_LOW);
        holder.statusText.setText(text);
        // The click listener is attached only on the first bind; the tag then holds the position.
        // With a phone connected at the tap, a tap opens the feature switch. Without one, it asks
        // for a state change with type 1.
        if (holder.listContent.getTag() == null) {
            holder.listContent.setOnClickListener(v -> onPhoneStateClick(
                    AccountSession.getInstance().getPhoneConnection().isConnected(), v));
        }
        holder.listContent.setTag(position);
    }

    /**
     * Used by bindAppViewHolder for the phone app row on phones without call share support: new
     * phones take the authorisation path, and other phones get the status label.
     */
    private void bindPhoneAppSwitch(SettingItemViewHolder holder, int position, HandOffAppSet app) {
        if (DeviceTypeChecker.isNewPhone(context)) {
            bindPhoneAppViewHolder(holder, position, app);
        } else {
            bindPhoneOpenedState(holder, position, app);
        }
    }

    /**
     * Reached from the link in the custom row's top message. The main account is sent to NFC
     * settings through the click listener; a sub-account gets the not-supported toast.
     */
    private void onWhereNfcClick(Context context, View v) {
        if (AccountSession.getInstance().isMainAccount()) {
            if (clickListener != null) {
                log("onWhereNfcClick onWhereNfcClick ");
                clickListener.goNfcSetting(v);
            } else {
                log("onWhereNfcClick mClickListener is null ");
            }
        } else {
            lottieHelper.show(context,
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Builds spoken text for a switch row from its title and switch state. The status is empty
     * while the switch is hidden, so the title description then ends in a bare comma. For example,
     * a title of Wi-Fi with the switch on becomes Wi-Fi, a comma and the opened string.
     */
    private void configureAccessibility(@NonNull ListContentViewHolder holder) {
        Context context = holder.listContent.getContext().getApplicationContext();
        VLoadingMoveBoolButton vmb = (VLoadingMoveBoolButton) holder.listContent.getSwitchView();
        String status = "";
        if (vmb.getVisibility() == View.VISIBLE) {
            status = context.getString(
                    vmb.isChecked() ? R.string.item_text_phone_opened : R.string.handoff_set_closed);
        }
        vmb.setContentDescription(status);
        String accessTitle = holder.listContent.getTitleView().getText() + "," + status;
        holder.listContent.getTitleView().setContentDescription(accessTitle);
        if (accessibilityEnabled) {
            // A new delegate is set on every bind. It reads the switch from the host view at event
            // time, so it acts on whatever row the holder shows then.
            ViewCompat.setAccessibilityDelegate(holder.listContent, new AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(@NonNull View host, int eventType) {
                    super.sendAccessibilityEvent(host, eventType);
                    if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        VListContent vListContent = (VListContent) host;
                        VLoadingMoveBoolButton vmb =
                                (VLoadingMoveBoolButton) vListContent.getSwitchView();
                        if (vmb.getVisibility() == View.VISIBLE) {
                            // The checked callback is on only for this toggle, matching the off
                            // state set in bindSettingViewHolder.
                            vmb.setCheckedCallBack(true);
                            vmb.toggle();
                            vmb.setCheckedCallBack(false);
                            String status = host.getResources().getString(
                                    vmb.isChecked() ? R.string.item_text_phone_opened
                                            : R.string.handoff_set_closed);
                            String accessTitle = vListContent.getTitleView().getText() + "," + status;
                            vListContent.getTitleView().setContentDescription(accessTitle);
                        }
                    }
                }
            });
        }
        // The switch and its inner button are kept out of accessibility, so the row is announced
        // as one element whose title description carries the state.
        View compatibleBoolBtn = vmb.getCompatibleMoveBoolButton();
        vmb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        compatibleBoolBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Starts the animation chain for the row keyed CUSTOM_SETTING_SEARCH_RESOURCE_1008. The first
     * call always passes the gate; later calls pass only while isPlayTopLottie is true, and
     * nothing happens once isPlayCenterLottie is set. With phone-to-phone support, the header
     * ending makes call one, which sets isPlayTopLottie and rebinds so the row's top animation
     * resumes. When that ends, call two still sees isPlayTopLottie, sets isPlayCenterLottie and
     * rebinds so the centre animation resumes. Without support, call one sets isPlayCenterLottie
     * directly.
     */
    private void tryPlayCenterLottie() {
        log("tryPlayCenterLottieView isFirstPlay:%s isPlayCenterLottie:%s", isFirstPlay.get(),
                isPlayCenterLottie.get());
        if (isFirstPlay.compareAndSet(false, true) || isPlayTopLottie.get()) {
            if (!isPlayCenterLottie.get()) {
                // Scans every item and rebinds each matching row; the actual resume happens in
                // bindCustomViewHolder and bindCustomTopView when they read the flags.
                for (int i = 0; i < items.size(); i++) {
                    HandoffBaseSet handoffBaseSet = items.get(i);
                    if (handoffBaseSet instanceof CustomHandOffItem && TextUtils.equals(
                            ((CustomHandOffItem) handoffBaseSet).getKey(),
                            "CUSTOM_SETTING_SEARCH_RESOURCE_1008")) {
                        log("tryPlayCenterLottieView position:%s", i);
                        if (PhoneToPhoneChecker.getInstance().isSupported()) {
                            // 自定义一键传设备需要上层播放完成后再播
                            if (!isPlayTopLottie.get()) {
                                isPlayTopLottie.set(true);
                            } else {
                                isPlayCenterLottie.set(true);
                            }
                            notifyItemChanged(i);
                        } else {
                            isPlayCenterLottie.set(true);
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a switch change to the item at a position. The stored enable flag becomes the
     * opposite of isChecked, so callers pass the inverse of the state they want. The phone app row
     * without call share support follows its own rules; every other item goes to
     * dispatchItemEnable.
     */
    private void handleSwitchChange(int position, boolean isChecked) {
        HandoffBaseSet handoffBaseSet = items.get(position);
        boolean isPhoneConnected = AccountSession.getInstance().getPhoneConnection().isConnected();
        if (handoffBaseSet instanceof HandOffAppSet) {
            String appId = ((HandOffAppSet) handoffBaseSet).getAppId();
            // This branch covers the app with id "90001" when call share is not supported.
            if (TextUtils.equals(appId, "90001")
                    && !PhoneCallSupport.isCallShareSupported(context)) {
                if (isPhoneConnected) {
                    // For example, on a new phone that is not a pad, isChecked false asks to
                    // enable; instead of changing the item, the user is sent to phone settings.
                    // Disabling, or any change on a pad or an older phone, is applied directly.
                    if (isChecked || SystemProperties.IS_PAD || !DeviceTypeChecker.isNewPhone(context)) {
                        handoffBaseSet.setEnable(!isChecked);
                        notifyItemChanged(position);
                        notifyEnableListener(position, handoffBaseSet);
                        if (clickListener != null && itemTitles.containsKey(position)) {
                            clickListener.onSwitchClicked(itemTitles.get(position), !isChecked);
                        }
                    } else {
                        notifyFeatureSwitch(context);
                    }
                } else {
                    // With no phone connected, the item is left unchanged and permission is
                    // requested with type 1.
                    if (clickListener != null) {
                        clickListener.requestPermission(handoffBaseSet, 1);
                    }
                }
            } else {
                dispatchItemEnable(isPhoneConnected, isChecked, position, handoffBaseSet);
            }
        } else {
            dispatchItemEnable(isPhoneConnected, isChecked, position, handoffBaseSet);
        }
    }


    /**
     * Debug logging under this class's tag, with format arguments.
     */
    private static void log(String message, Object... args) {
        L.d(TAG, message, args);
    }

    /**
     * With a phone connected, stores !isChecked, rebinds the row, and tells the enable listener
     * and, when a title is known, the click listener. Without a connection the item is unchanged
     * and permission is requested with type -1.
     */
    private void dispatchItemEnable(boolean isPhoneConnected, boolean isChecked, int position,
                                    HandoffBaseSet handoffBaseSet) {
        if (isPhoneConnected) {
            handoffBaseSet.setEnable(!isChecked);
            // notifyItemChanged throws while RecyclerView is computing a layout or scrolling; the
            // failure is only logged, so the listeners below still hear of the change.
            try {
                notifyItemChanged(position);
            } catch (Exception e) {
                log("dispatchItemEnable notifyItemChanged pos:%s failed; e:%s", position, e.getMessage());
            }
            notifyEnableListener(position, handoffBaseSet);
            if (clickListener != null && itemTitles.containsKey(position)) {
                clickListener.onSwitchClicked(itemTitles.get(position), !isChecked);
            }
        } else {
            if (clickListener != null) {
                clickListener.requestPermission(handoffBaseSet, -1);
            }
        }
    }

    /**
     * Forwards to the enable listener when one is set; without one, changes are stored but not
     * reported.
     */
    private void notifyEnableListener(int position, HandoffBaseSet handoffBaseSet) {
        if (enableListener != null) {
            enableListener.onItemEnableChanged(position, handoffBaseSet);
        }
    }

    /**
     * Forwards a badge tap to the click listener, which shows the share tips for the item anchored
     * at the tapped view.
     */
    private void notifyBadgeClick(HandoffBaseSet item, View view) {
        if (clickListener != null) {
            clickListener.showCommShareTips(item, view);
        }
    }

    /**
     * 大圆角适配
     */
    private void applyCornerRadius(View view, @ColorModeType int cornerLevel) {
        // Only OS4 rounds corners. Levels 0, 2 and 3 pick the first, third and fourth radius
        // dimensions, and any other level, including 1, uses the default. On other OS versions the
        // view's background is left as it is.
        log("doOnSystemFilletChanged level:%s bgDrawable:%s", cornerLevel, view.getBackground());
        if (DeviceUtils.isOs4()) {
            if (cornerLevel == 0) {
                CommonViewUtils.setCornerRadius(view,
                        context.getResources().getDimension(R.dimen.tips_corner_radius_first));
            } else if (cornerLevel == 2) {
                CommonViewUtils.setCornerRadius(view,
                        context.getResources().getDimension(R.dimen.tips_corner_radius_third));
            } else if (cornerLevel == 3) {
                CommonViewUtils.setCornerRadius(view,
                        context.getResources().getDimension(R.dimen.tips_corner_radius_forth));
            } else {
                CommonViewUtils.setCornerRadius(view,
                        context.getResources().getDimension(R.dimen.tips_corner_radius_default));
            }
        }
    }

    private CharSequence getImeAppName(@NonNull Context context) {
        List<String> imePackage = Arrays.asList("com.vivo.ai.ime", "com.vivo.ai.ime.nex", "com.vivo.ai.ime.pad");
        if (TextUtils.isEmpty(imeAppName)) {
            for (String string : imePackage) {
                if (AppTools.isAppInstall(context, string)) {
                    imeAppName = AppTools.getAppName(context, string);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(imeAppName)) {
            imeAppName = context.getString(R.string.handoff_ime_app_name);
        }
        return imeAppName;
    }

    /**
     * Builds the header description. On pads a set pad text wins; otherwise the general text is
     * used, and with neither the result is empty. The content sync key turns annotations into
     * inline images, and the verification code key formats its string with an app name.
     */
    private CharSequence buildTopDetailsText(HandOffTopInfo info, Context context) {
        SpannedString ss = new SpannedString("");
        if (SystemProperties.IS_PAD && !TextUtils.isEmpty(info.getPadDetails())) {
            int resId = ResourceProvider.getInstance().getStringId(info.getPadDetails());
            ss = new SpannedString(context.getText(resId));
        } else if (!TextUtils.isEmpty(info.getDetails())) {
            int resId = ResourceProvider.getInstance().getStringId(info.getDetails());
            ss = new SpannedString(context.getText(resId));
        }
        // Each annotation keyed "img" names a drawable; an ImageSpan covering the annotation's
        // range draws it, and names that do not resolve leave the text unchanged.
        if (TextUtils.equals(info.getAppKey(), "hoffsetting_content_syn")) {
            // 处理文案，配置drawable的各种属性
            Annotation[] spans = ss.getSpans(0, ss.length(), Annotation.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
            if (spans != null) {
                for (Annotation tempSpan : spans) {
                    String key = tempSpan.getKey();
                    if (TextUtils.equals(key, IMG_ANNOTATION_KEY)) {
                        String drawableName = tempSpan.getValue();
                        if (!TextUtils.isEmpty(drawableName)) {
                            int resId = ResourceProvider.getInstance().getDrawableId(drawableName);
                            if (resId > 0) {
                                // ImageSpan.ALIGN_CENTER exists only from API 29 (Android Q), so
                                // older releases align the image to the bottom.
                                int align = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_CENTER;
                                ssb.setSpan(new ImageSpan(context, resId, align), ss.getSpanStart(tempSpan),
                                        ss.getSpanEnd(tempSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            ss = new SpannedString(ssb);
        } else if (TextUtils.equals(info.getAppKey(), "hoffsetting_verification_code_content_syn")) {
            // String.format returns plain text, so any styling in this resource is lost; this
            // branch always uses the general details name, also on pads.
            int resId = ResourceProvider.getInstance().getStringId(info.getDetails());
            ss = new SpannedString(
                    String.format(context.getString(resId), context.getString(R.string.handoff_ime_app_name)));
        }
        return ss;
    }

    /**
     * Sets a fixed height from the pad or phone dimension and a width of -1, which is
     * ViewGroup.LayoutParams.MATCH_PARENT. The view must already have layout params, which
     * inflated rows do.
     */
    private void initTopViewParams(View topLottieLayout, Configuration configuration) {
        int width = 0;
        int height;
        if (SystemProperties.IS_PAD) {
            height =
                    (int) this.context.getResources().getDimension(R.dimen.handoff_setting_details_item_bg_height_pad_os2);
        } else {
            height =
                    (int) this.context.getResources().getDimension(R.dimen.handoff_setting_details_item_bg_height_phone_os2);
        }
        log(" initTopViewParams width is %s and height is %s", width, height);
        ViewGroup.LayoutParams layoutParams = topLottieLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = -1;
        topLottieLayout.setLayoutParams(layoutParams);
    }

    /**
     * The main account asks the click listener to open phone settings, passing whether this is a
     * new phone; a sub-account gets the not-supported toast using the given context.
     */
    private void notifyFeatureSwitch(Context context) {
        if (AccountSession.getInstance().isMainAccount()) {
            if (clickListener != null) {
                clickListener.jumpToPhoneSetting(DeviceTypeChecker.isNewPhone(this.context));
            } else {
                log(TAG, " mClickListener is null ");
            }
        } else {
            lottieHelper.show(context,
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Resumes rather than restarts, then hides the play icon. bindCustomViewHolder posts it so it
     * runs after the current bind.
     */
    private static void resumeCenterLottie(CustomViewHolder holder) {
        holder.centerLottieView.resumeAnimation();
        holder.centerPlayIcon.setVisibility(View.GONE);
    }

    /**
     * For the main account, plays the exit animation on the icon, resumes the centre animation if
     * it has stopped, and hides the icon; a sub-account gets only the toast.
     */
    private void onCenterPlayClick(CustomViewHolder holder, Animation enterAnim, View v) {
        if (AccountSession.getInstance().isMainAccount()) {
            holder.centerPlayIcon.startAnimation(enterAnim);
            if (!holder.centerLottieView.isAnimating()) {
                holder.centerLottieView.resumeAnimation();
            }
            holder.centerPlayIcon.setVisibility(View.GONE);
        } else {
            lottieHelper.show(holder.centerPlayIcon.getContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Uses the application context, so the toast does not depend on the tapped view's context.
     */
    private void onWhereNfcViewClick(View v) {
        Context context = v.getContext().getApplicationContext();
        onWhereNfcClick(context, v);
    }

    /**
     * Same handling as the centre icon, for the custom row's top animation; the tapped view is the
     * icon itself.
     */
    private void onCustomTopPlayClick(Animation anim, CustomViewHolder holder, View v) {
        if (AccountSession.getInstance().isMainAccount()) {
            v.startAnimation(anim);
            if (!holder.topLottieView.isAnimating()) {
                holder.topLottieView.resumeAnimation();
            }
            v.setVisibility(View.GONE);
        } else {
            lottieHelper.show(v.getContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Counterpart of resumeCenterLottie for the custom row's top animation, posted from
     * bindCustomTopView.
     */
    private static void resumeTopLottie(CustomViewHolder holder) {
        holder.topLottieView.resumeAnimation();
        holder.topPlayIcon.setVisibility(View.GONE);
    }

    /**
     * Sends accessibility event type 128 from the switch; onSwitchCheckedChange posts it 100 ms
     * after each change on API 30 and lower.
     */
    private static void sendAccessibilityClick(VLoadingMoveBoolButton vmb) {
        vmb.sendAccessibilityEvent(128);
    }

    /**
     * Checked-change listener. The position comes from the tag on the view that changed, written
     * in bindSettingViewHolder, and the inversion makes handleSwitchChange store isChecked itself.
     * For example, switching on gives isChecked true, handleSwitchChange receives false and stores
     * enable true.
     */
    private void onSwitchCheckedChange(VLoadingMoveBoolButton switchView, View v, boolean isChecked) {
        int position = (Integer) v.getTag();
        handleSwitchChange(position, !isChecked);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            switchView.postDelayed(() -> sendAccessibilityClick(switchView), 100);
        }
    }

    /**
     * Wait listener. It passes the button's current checked state, so handleSwitchChange stores
     * the opposite; for example, a button reading on leads to enable false.
     */
    private void onSwitchWait(VMoveBoolButton button) {
        boolean isChecked = button.isChecked();
        int position = (Integer) button.getTag();
        handleSwitchChange(position, isChecked);
    }

    /**
     * Shown for taps on rows whose switch is locked for a sub-account.
     */
    private void showNotSupportToast(View view) {
        this.lottieHelper.show(view.getContext(),
                ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
    }

    /**
     * The position comes from the badge tag written in bindSettingViewHolder and is looked up in
     * the current list.
     */
    private void onBadgeClick(View v) {
        int position = (Integer) v.getTag();
        notifyBadgeClick(getItems().get(position), v);
    }

    /**
     * Header play icon: the main account plays the exit animation, resumes playback if stopped and
     * hides the icon; a sub-account gets only the toast.
     */
    private void onTopPlayClick(TopViewHolder holder, Animation enterAnim, View view) {
        if (AccountSession.getInstance().isMainAccount()) {
            holder.playIcon.startAnimation(enterAnim);
            if (!holder.topLottieView.isAnimating()) {
                holder.topLottieView.resumeAnimation();
            }
            holder.playIcon.setVisibility(View.GONE);
        } else {
            lottieHelper.show(holder.playIcon.getContext(),
                    ResourceProvider.getInstance().getArrayString(R.array.sub_account_not_support_toast_array));
        }
    }

    /**
     * Only the path without a connection uses the position, taking it from the row tag to look up
     * the item passed to requestPermission.
     */
    private void onPhoneStateClick(boolean isPhoneConnected, View view) {
        int position = (Integer) view.getTag();
        if (isPhoneConnected) {
            notifyFeatureSwitch(context);
        } else {
            if (clickListener != null) {
                HandoffBaseSet app = items.get(position);
                clickListener.requestPermission(app, 1);
            }
        }
    }

    /**
     * Binds a custom row by key. Key _1008 shows the top animation plus the centre phone section;
     * _1009 shows only the top animation with throw texts and hides the phone parts. The top text
     * block is hidden first, and bindCustomTopView shows it again only for _1008 with
     * phone-to-phone support; rows with other keys just keep it hidden.
     */
    private void bindCustomViewHolder(CustomViewHolder holder, int position, List<Object> payloads) {
        CustomHandOffItem customHandOffItem = (CustomHandOffItem) items.get(position);
        View topTextView = holder.itemView.findViewById(R.id.custom_top_ll);
        topTextView.setVisibility(View.GONE);
        if (TextUtils.equals(customHandOffItem.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1008")) {
            boolean isOS5TwoPadWithOS1 = PhoneToPhoneChecker.getInstance().isSupported();
            bindCustomTopView(holder, position, isOS5TwoPadWithOS1);
            holder.titleToPhone.setVisibility(View.VISIBLE);
            holder.messageToPhone.setVisibility(View.VISIBLE);
            holder.titleToPhoneLayout.setVisibility(View.VISIBLE);
            holder.centerLottieLayout.setVisibility(View.VISIBLE);
            // 设置文本
            holder.titleToPad.setText(context.getResources().getString(R.string.handoff_one_touch_pass_to_pad));
            holder.titleToPhone.setText(
                    context.getResources().getString(R.string.handoff_one_touch_pass_to_phone));
            String padMessage2 = context.getResources().getString(
                    R.string.handoff_one_touch_pass_to_pad_message2);
            String phoneMessage2 = context.getResources().getString(
                    R.string.handoff_one_touch_pass_to_phone_message2);
            holder.messageToPad.setText(padMessage2);
            holder.messageToPhone.setText(phoneMessage2);
            // The centre area gets the same height and corner rules as the header.
            initTopViewParams(holder.centerLottieView, configuration);
            applyCornerRadius(holder.centerLottieLayout, cornerLevel);
            // Remembered for cleanup in onDetachedFromRecyclerView and returned by
            // getCenterLottieView.
            centerLottieView = holder.centerLottieView;
            boolean isDarkMode = ViewUtils.isNightMode(holder.centerLottieView.getContext());
            int lottieResId = 0;
            if (SystemProperties.IS_PAD && SystemProperties.isPadOS1()) {
                lottieResId = isDarkMode ? R.raw.lottie_one_touch_pass_to_phone_night
                        : R.raw.lottie_one_touch_pass_to_phone;
            } else {
                lottieResId = isDarkMode ? R.raw.lottie_one_touch_pass_to_phone_night_for_two_pad
                        : R.raw.lottie_one_touch_pass_to_phone_for_two_pad;
            }
            if (lottieResId > 0) {
                holder.centerLottieView.setAnimation(lottieResId);
            }
            if (AccountSession.getInstance().isMainAccount()) {
                log("customLottieView isAnimating:%s isPlayCenterLottie:%s",
                        holder.centerLottieView.isAnimating(), isPlayCenterLottie.get());
                // Resumes only after tryPlayCenterLottie has set isPlayCenterLottie and while
                // nothing is playing; posting defers the resume until after this bind.
                if (!holder.centerLottieView.isAnimating() && isPlayCenterLottie.get()) {
                    // 过渡动画结束播放自定义lottie动画
                    holder.centerLottieView.post(() -> resumeCenterLottie(holder));
                }
            }
            Animation enterAnim =
                    AnimationUtils.loadAnimation(holder.centerPlayIcon.getContext(), R.anim.handoff_play_enter);
            enterAnim.setFillAfter(false);
            enterAnim.setDuration(150);
            holder.centerPlayIcon.setOnClickListener(v -> onCenterPlayClick(holder, enterAnim, v));
            Animation showAnim =
                    AnimationUtils.loadAnimation(holder.centerPlayIcon.getContext(), R.anim.handoff_play_show);
            showAnim.setFillAfter(false);
            showAnim.setDuration(150);
            // Same one-time listener guard as the header: the position tag marks a view that
            // already has its listener.
            if (holder.centerLottieView.getTag() == null) {
                holder.centerLottieView.setRepeatMode(1);
                holder.centerLottieView.setRepeatCount(LOTTIE_REPEAT_COUNT);
                // At the end it clears isPlayCenterLottie first, so later rebinds of this row do
                // not resume the animation again.
                holder.centerLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        log("mCenterLottieAnimationView onAnimationEnd--->");
                        isPlayCenterLottie.set(false);
                        holder.centerLottieView.cancelAnimation();
                        holder.centerPlayIcon.setVisibility(View.VISIBLE);
                        holder.centerPlayIcon.startAnimation(showAnim);
                    }
                });
            }
            holder.centerLottieView.setTag(position);
        } else if (TextUtils.equals(customHandOffItem.getKey(), "CUSTOM_SETTING_SEARCH_RESOURCE_1009")) {
            bindCustomTopView(holder, position, false);
            holder.titleToPhone.setVisibility(View.GONE);
            holder.messageToPhone.setVisibility(View.GONE);
            holder.titleToPhoneLayout.setVisibility(View.GONE);
            holder.centerLottieLayout.setVisibility(View.GONE);
            // 设置文本
            String throwToPad = context.getResources().getString(
                    R.string.handoff_one_touch_throw_to_pad);
            holder.titleToPad.setText(throwToPad);
            String padMessage2 = context.getResources().getString(
                    R.string.handoff_one_touch_throw_to_pad_del_message2);
            holder.messageToPad.setText(padMessage2);
        }
    }

    /**
     * Binds the top animation area used by both custom keys and its linked message. The flag
     * decides whether the top text block is shown. The animation resumes here only for the main
     * account, while isPlayTopLottie is set and nothing is playing.
     */
    private void bindCustomTopView(CustomViewHolder holder, int position, boolean isOS5TwoPadWithOS1) {
        initTopViewParams(holder.topLottieView, configuration);
        applyCornerRadius(holder.topLottieLayout, cornerLevel);
        View topTextView = holder.itemView.findViewById(R.id.custom_top_ll);
        topTextView.setVisibility(isOS5TwoPadWithOS1 ? View.VISIBLE : View.GONE);
        Context context = topTextView.getContext().getApplicationContext();
        // Remembered for cleanup in onDetachedFromRecyclerView and returned by
        // getTopCustomLottieView.
        topCustomLottieView = holder.topLottieView;
        boolean isDarkMode = ViewUtils.isNightMode(context);
        int lottieResId = 0;
        if (SystemProperties.IS_PAD && SystemProperties.isPadOS1()) {
            lottieResId =
                    isDarkMode ? R.raw.lottie_one_touch_pass_to_pad_night : R.raw.lottie_one_touch_pass_to_pad;
        } else {
            lottieResId = isDarkMode ? R.raw.lottie_one_touch_pass_to_pad_night_for_two_pad
                    : R.raw.lottie_one_touch_pass_to_pad_for_two_pad;
        }
        if (lottieResId > 0) {
            holder.topLottieView.setAnimation(lottieResId);
        }
        if (AccountSession.getInstance().isMainAccount()) {
            log("customTopLottieView isAnimating:%s isPlayTopLottie:%s", holder.topLottieView.isAnimating(),
                    isPlayTopLottie.get());
            if (!holder.topLottieView.isAnimating() && isPlayTopLottie.get()) {
                // 过渡动画结束播放自定义lottie动画
                holder.topLottieView.post(() -> resumeTopLottie(holder));
            }
        }
        TextView customTopMessage = holder.itemView.findViewById(R.id.messagetop_tv);
        // The NFC tip link calls onWhereNfcViewClick when tapped.
        CharSequence text =
                CommShareDialogFactory.buildLinkText(customTopMessage.getContext(), SectionedAdapter.WHERE_NFC_TIP,
                        v -> onWhereNfcViewClick(v));
        customTopMessage.setText(text);
        customTopMessage.setMovementMethod(new LinkMovementHandler());
        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.handoff_play_enter);
        enterAnim.setFillAfter(false);
        enterAnim.setDuration(150);
        holder.topPlayIcon.setOnClickListener(v -> onCustomTopPlayClick(enterAnim, holder, v));
        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.handoff_play_show);
        showAnim.setFillAfter(false);
        showAnim.setDuration(150);
        if (holder.topLottieView.getTag() == null) {
            holder.topLottieView.setRepeatMode(1);
            holder.topLottieView.setRepeatCount(LOTTIE_REPEAT_COUNT);
            // Order matters at the end: tryPlayCenterLottie runs while isPlayTopLottie is still
            // true, which lets its second pass start the centre animation; only after that is the
            // flag cleared.
            holder.topLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    log("mCenterLottieAnimationView onAnimationEnd--->");
                    holder.topLottieView.cancelAnimation();
                    holder.topPlayIcon.setVisibility(View.VISIBLE);
                    holder.topPlayIcon.startAnimation(showAnim);
                    tryPlayCenterLottie();
                    isPlayTopLottie.set(false);
                }
            });
        }
        holder.topLottieView.setTag(position);
    }

    /**
     * Binds an app row: title from the app label lookup, icon, and on phones the phone app row's
     * status label and authorisation handling. The wait flag ends true when no phone is connected,
     * and also for the phone app row on phones without call share support.
     */
    private void bindAppViewHolder(SettingItemViewHolder holder, int position, HandOffAppSet handOffAppSet) {
        Context context = holder.listContent.getContext().getApplicationContext();
        //设置标题
        CharSequence title;
        title = IconUtils.getAppLabel(context, handOffAppSet.getAppPackage(), handOffAppSet.getAppId());
        holder.listContent.setTitle(title);
        itemTitles.put(position, String.valueOf(title));
        //设置icon
        boolean isPhoneHandoff = TextUtils.equals(handOffAppSet.getAppId(), "90001");
        if (isPhoneHandoff && PhoneCallSupport.isCallShareSupported(this.context)) {
            holder.listContent.setIcon(ProgressDrawableUtils.getDrawable(context, R.drawable.ic_call_share));
        } else {
            holder.listContent.setIcon(AppTools.getAppIcon(this.context, handOffAppSet.getAppPackage()));
        }
        boolean enableWait = !AccountSession.getInstance().getPhoneConnection().isConnected();
        // On phones, the status label shows only for the phone app row on phones that are not new;
        // it is hidden on every other row.
        if (!SystemProperties.IS_PAD) {
            //处理应用打开状态
            holder.statusText.setVisibility(
                    !DeviceTypeChecker.isNewPhone(this.context) && isPhoneHandoff ? View.VISIBLE
                            : View.GONE);
            log("onBindSettingItemViewHolder isFeatureSwitchOn:%s", DeviceTypeChecker.isFeatureSwitchOn(context));
            //处理一碰传特征开关状态
            if (isPhoneHandoff && !PhoneCallSupport.isCallShareSupported(context)) {
                bindPhoneAppSwitch(holder, position, handOffAppSet);
                enableWait = true;
            }
        }
        // 应用开关
        VLoadingMoveBoolButton switchButton = (VLoadingMoveBoolButton) holder.listContent.getSwitchView();
        switchButton.setNotWait(!enableWait);
    }

    /**
     * Stores the colours used by the phone status label; only position 0 is rebound.
     */
    public void setStyle(@ColorValue int themeColor, @ColorMode int styleType) {
        this.themeColor = themeColor;
        this.styleType = styleType;
        notifyItemChanged(0);
    }

    /**
     * Replaces the list and rebuilds the section list from counts. A null list clears everything
     * and leaves no sections. For example, a header row, a custom row, two apps, one setting and
     * the auto-connect setting give sections of 2, 3 and 1 items; without auto-connect only the
     * first two sections are added.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<HandoffBaseSet> items) {
        this.items.clear();
        this.sectionInfos.clear();
        if (items != null) {
            this.items.addAll(items);
            int headerSize = 0;
            int settingSize = 0;
            int connectSize = 0;
            for (HandoffBaseSet item : this.items) {
                if (item instanceof HandOffAppSet) {
                    // 应用配置
                    settingSize += 1;
                } else if (item instanceof HandOffSetting) {
                    if (TextUtils.equals(((HandOffSetting) item).getKey(), "vdfs_comm_auto_connect")) {
                        // 自动连接
                        connectSize += 1;
                    } else {
                        settingSize += 1;
                    }

                } else {
                    // 顶部布局与自定义内容
                    headerSize += 1;
                }
            }
            sectionInfos.add(new SectionItem(headerSize, 0));
            sectionInfos.add(new SectionItem(settingSize, 1));
            //当配置自动连接功能时，单独成一组
            if (connectSize > 0) {
                sectionInfos.add(new SectionItem(connectSize, 1));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the enable listener; null stops change reports.
     */
    public void setEnableListener(OnSettingEnableListener enableListener) {
        this.enableListener = enableListener;
    }

    public void setClickListener(OnSettingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the flag and rebinds every setting row, since each bind reads it.
     */
    public void setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        for (int i = 0; i < items.size(); i++) {
            if (getItemViewType(i) == VIEW_TYPE_SETTING) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Copies the enable flag of the given item onto the list entry with the same class and app id
     * or key, then rebinds that one row. Only app and setting items can match, the first match
     * wins, and with no match nothing is rebound. The argument must be non-null, since its class
     * is read first.
     */
    public void showSetFailed(HandoffBaseSet handoffBaseSet) {
        // 找到异常位置
        int notifyPosition = -1;
        int i;
        for (i = 0; i < items.size(); i++) {
            HandoffBaseSet p = items.get(i);
            if (handoffBaseSet.getClass() == p.getClass()) {
                if (p instanceof HandOffAppSet) {
                    if (TextUtils.equals(((HandOffAppSet) p).getAppId(),
                            ((HandOffAppSet) handoffBaseSet).getAppId())) {
                        // 更新数据
                        p.setEnable(handoffBaseSet.isEnable());
                        notifyPosition = i;
                        break;
                    }
                } else if (p instanceof HandOffSetting) {
                    if (TextUtils.equals(((HandOffSetting) p).getKey(),
                            ((HandOffSetting) handoffBaseSet).getKey())) {
                        // 更新数据
                        p.setEnable(handoffBaseSet.isEnable());
                        notifyPosition = i;
                        break;
                    }
                }
            }
        }
        if (notifyPosition >= 0) {
            log("showHandOffSetFailed notifyPosition:%s handoffBaseSet:%s", notifyPosition,
                    handoffBaseSet);
            notifyItemChanged(notifyPosition);
        }
    }

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter
     * themselves.
     */
    public List<HandoffBaseSet> getItems() {
        return items;
    }

    /**
     * Gives the section styling the list content view of a setting row.
     */
    @NonNull
    @Override
    public VListContent getListContent(SettingItemViewHolder holder) {
        return holder.listContent;
    }


    public RecyclerLottieAnimationView getTopCustomLottieView() {
        return topCustomLottieView;
    }

    public RecyclerLottieAnimationView getCenterLottieView() {
        return centerLottieView;
    }

    public RecyclerLottieAnimationView getTopLottieView() {
        return topLottieView;
    }

    /**
     * The count is the list size; the list field is initialised and never reassigned here.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Every HandoffBaseSet that is not a header or custom item is a setting row. Only a null entry
     * reaches the super call, which returns 0, and onCreateViewHolder then builds a setting holder
     * for it.
     */
    @Override
    public int getItemViewType(int position) {
        HandoffBaseSet handoffBaseSet = items.get(position);
        if (handoffBaseSet instanceof HandOffTopInfo) {
            return VIEW_TYPE_TOP;
        } else if (handoffBaseSet instanceof CustomHandOffItem) {
            return VIEW_TYPE_CUSTOM;
        } else if (handoffBaseSet instanceof HandoffBaseSet) {
            return VIEW_TYPE_SETTING;
        }
        return super.getItemViewType(position);
    }

    @Override
    public List<SectionItem> getSectionItems() {
        return sectionInfos;
    }

    /**
     * The stored view is what setLottieLockState inspects.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Switches the switch widget into compatible mode before any holder is built. Header and
     * custom rows pick their layout by OS: OS1 first, then the OS2 to OS4 layout for anything not
     * OS5, then OS5. All other view types get a setting holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VLoadingMoveBoolButton.setCompatible(true);
        if (viewType == VIEW_TYPE_TOP) {
            int layoutId;
            if (DeviceUtils.isOs1()) {
                layoutId = R.layout.item_details_top_layout_os1;
            } else if (!DeviceUtils.isOs5()) {
                layoutId = R.layout.item_details_top_layout_os2_os4;
            } else {
                // os5
                layoutId = R.layout.item_details_top_layout_os5;
            }
            return new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                    false));
        } else if (viewType == VIEW_TYPE_CUSTOM) {
            int layoutId;
            if (DeviceUtils.isOs1()) {
                layoutId = R.layout.item_details_custom_layout_os1;
            } else if (!DeviceUtils.isOs5()) {
                layoutId = R.layout.item_details_custom_layout_os2_os4;
            } else {
                // os5
                layoutId = R.layout.item_details_custom_layout_os5;
            }
            return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                    false));
        }
        return SettingItemViewHolder.create(parent);
    }

    /**
     * Releases the last remembered animation of each kind: listeners removed, playback cancelled
     * and composition cleared. Only these three views are released, not every holder's views.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (centerLottieView != null) {
            centerLottieView.removeAllAnimatorListeners();
            centerLottieView.cancelAnimation();
            centerLottieView.clearCompositionAndCancelTask();
        }
        if (topCustomLottieView != null) {
            topCustomLottieView.removeAllAnimatorListeners();
            topCustomLottieView.cancelAnimation();
            topCustomLottieView.clearCompositionAndCancelTask();
        }
        if (topLottieView != null) {
            topLottieView.removeAllAnimatorListeners();
            topLottieView.cancelAnimation();
            topLottieView.clearCompositionAndCancelTask();
        }
    }

    /**
     * Cancels any toast shown through the toast helper when the lifecycle pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        lottieHelper.cancel();
    }

    /**
     * Decides whether auto-connect may be switched. enableCount stays 0 until some other setting
     * or app item is enabled, and after that every such item adds one, so the result is true when
     * at least one is enabled. For example, a disabled app, an enabled setting and a disabled app
     * give 0, 1, 2, so it is enabled; all disabled gives 0. The row is rebound only when the value
     * changes, and nothing happens without an auto-connect row.
     */
    public void refreshAutoConnectState() {
        int autoConnectPos = -1;
        int enableCount = 0;
        for (int i = 0; i < items.size(); i++) {
            HandoffBaseSet item = items.get(i);
            if (item instanceof HandOffSetting) {
                HandOffSetting setting = (HandOffSetting) item;
                if (TextUtils.equals(setting.getKey(), "vdfs_comm_auto_connect")) {
                    autoConnectPos = i;
                } else if (enableCount == 0 && !setting.isEnable()) {
                    enableCount = 0;
                } else {
                    enableCount++;
                }
            } else if (item instanceof HandOffAppSet) {
                HandOffAppSet appSet = (HandOffAppSet) item;
                if (enableCount == 0 && !appSet.isEnable()) {
                    enableCount = 0;
                } else {
                    enableCount++;
                }
            }
        }
        if (autoConnectPos >= 0) {
            boolean enable = enableCount > 0;
            if (autoConnectEnabled != enable) {
                autoConnectEnabled = enable;
                notifyItemChanged(autoConnectPos);
            }
        }
    }

    public void setLottieLockState(boolean isLock) {
        // Nothing happens before onAttachedToRecyclerView has run or when the list has no parent.
        if (recyclerView == null || recyclerView.getParent() == null) {
            log("  notifyLottieViewForLockStatus mRecyclerView is null");
            return;
        }
        // This uses the first two attached children, not adapter positions. Nothing changes
        // unless child 0 holds the top row, and child 1 is used only if it holds the custom row.
        // Locking pauses every lottie and shows its play icon. Unlocking replays only the top
        // lottie and hides its icon.
        View topView = recyclerView.getChildAt(0);
        View customTopView = recyclerView.getChildAt(1);
        if (topView != null && customTopView != null
                && recyclerView.getChildViewHolder(topView) instanceof TopViewHolder) {
            TopViewHolder topHolder =
                    (TopViewHolder) recyclerView.getChildViewHolder(topView);
            // 刷新上层lottie状态
            LottieAnimationView topLottieView =
                    topHolder.itemView.findViewById(R.id.item_top_lottieview);
            ImageView playIcon = topHolder.itemView.findViewById(R.id.item_play_iv);
            playIcon.setVisibility(isLock ? View.VISIBLE : View.GONE);
            if (topLottieView != null) {
                if (isLock) {
                    topLottieView.pauseAnimation();
                } else {
                    topLottieView.playAnimation();
                }
            }
            if (recyclerView.getChildViewHolder(customTopView) instanceof CustomViewHolder) {
                CustomViewHolder customHolder =
                        (CustomViewHolder) recyclerView.getChildViewHolder(customTopView);
                // 刷新中间lottie状态
                LottieAnimationView customLottieView =
                        customHolder.itemView.findViewById(R.id.item_custom_lottieview);
                ImageView customPlayIcon = customHolder.itemView.findViewById(R.id.item_custom_play_iv);
                if (customLottieView != null) {
                    if (isLock) {
                        customLottieView.pauseAnimation();
                        customPlayIcon.setVisibility(View.VISIBLE);
                    }
                }
                View customTopLayout = customHolder.itemView.findViewById(R.id.item_custom_lottie_top_layout);
                // 刷新自定义上层lottie
                if (customTopLayout.getVisibility() == View.VISIBLE) {
                    LottieAnimationView customTopLottie =
                            customHolder.itemView.findViewById(R.id.item_custom_top_lottieview);
                    ImageView customTopPlayIcon =
                            customHolder.itemView.findViewById(R.id.item_custom_play_top_iv);
                    if (customTopLottie != null) {
                        if (isLock) {
                            customTopLottie.pauseAnimation();
                            customTopPlayIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps in the given object for the list entry with the same class and key or app id, then
     * rebinds that row and stops. Null does nothing, and header or custom items never match.
     */
    public void updateSet(HandoffBaseSet handoffBaseSet) {
        if (handoffBaseSet == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HandoffBaseSet handoffBaseSet1 = items.get(i);
            if (handoffBaseSet.getClass() == handoffBaseSet1.getClass()) {
                if (handoffBaseSet instanceof HandOffSetting) {
                    HandOffSetting setting = (HandOffSetting) handoffBaseSet;
                    HandOffSetting appSet = (HandOffSetting) handoffBaseSet1;
                    if (TextUtils.equals(setting.getKey(), appSet.getKey())) {
                        items.set(i, handoffBaseSet);
                        notifyItemChanged(i);
                        return;
                    }
                } else if (handoffBaseSet instanceof HandOffAppSet) {
                    HandOffAppSet setting = (HandOffAppSet) handoffBaseSet;
                    HandOffAppSet appSet = (HandOffAppSet) handoffBaseSet1;
                    if (TextUtils.equals(setting.getAppId(), appSet.getAppId())) {
                        items.set(i, handoffBaseSet);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Stores the authorisation result for the next phone app bind, then updates the first app with
     * id "90001": featureOn false forces it off, and true keeps its current flag. For example,
     * enabled with featureOn false becomes disabled; disabled with featureOn true stays disabled.
     * That row is then rebound, where bindPhoneAppViewHolder can consume the stored flag.
     */
    public void updateFeatureSwitch(boolean authorized, boolean featureOn) {
        isAuthorized.set(authorized);
        int notifyPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            HandoffBaseSet p = items.get(i);
            if (p instanceof HandOffAppSet) {
                HandOffAppSet app = (HandOffAppSet) p;
                if (TextUtils.equals(app.getAppId(), "90001")) {
                    app.setEnable(app.isEnable() && featureOn);
                    notifyPosition = i;
                    break;
                }
            }
        }
        if (notifyPosition >= 0) {
            notifyItemChanged(notifyPosition);
        }
    }

    /**
     * Stores the new configuration and rebinds every row.
     */
    public void setConfiguration(Configuration newConfig) {
        this.configuration = newConfig;
        notifyDataSetChanged();
    }

    /**
     * Told after an item's enable flag changes, with its position.
     */
    public interface OnSettingEnableListener {
        void onItemEnableChanged(int position, HandoffBaseSet item);
    }

    /**
     * Host callbacks for navigation and permission. isAuthPass gives the switch state when an
     * authorisation is applied; requestPermission gets type 1 from the phone app row and -1 from
     * other rows; onSwitchClicked gets the row title and the new state.
     */
    public interface OnSettingClickListener {
        boolean isAuthPass();

        void goNfcSetting(View v);

        void showCommShareTips(HandoffBaseSet item, View v);

        void jumpToPhoneSetting(boolean isNewPhone);

        void resumeLottie(View v);

        void onSwitchClicked(String appName, boolean isEnable);

        void goOtherApp(String packageName, String className);

        void requestPermission(@Nullable HandoffBaseSet handoffBaseSet, @HandoffSetType int type);
    }

    /**
     * Holder for the header row. Lookups and fixed styling happen once here: OS4 swaps the play
     * icon's size and image, sub-accounts dim the animation area and hide the play icon, and the
     * animation is set to frame 30.
     */
    public static class TopViewHolder extends RecyclerView.ViewHolder {
        private RecyclerLottieAnimationView topLottieView;
        private ImageView playIcon;
        private TextView detailsText;
        private RelativeLayout topLottieLayout;

        public TopViewHolder(@NonNull View itemView) {
            super(itemView);
            topLottieLayout = itemView.findViewById(R.id.item_top_lottie_layout);
            topLottieLayout.setFocusable(false);
            detailsText = itemView.findViewById(R.id.item_top_details_tv);
            detailsText.setFocusable(true);
            topLottieView = itemView.findViewById(R.id.item_top_lottieview);
            topLottieView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            playIcon = itemView.findViewById(R.id.item_play_iv);
            playIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (DeviceUtils.isOs4()) {
                ViewGroup.LayoutParams viewParams = playIcon.getLayoutParams();
                viewParams.width =
                        playIcon.getResources().getDimensionPixelSize(R.dimen.handoff_setting_play_icon_width_os4);
                viewParams.height =
                        playIcon.getResources().getDimensionPixelSize(R.dimen.handoff_setting_play_icon_height_os4);
                playIcon.setLayoutParams(viewParams);
                playIcon.setImageResource(R.drawable.ic_play_os4);
            }
            // 处理灰色不可用
            if (!AccountSession.getInstance().isMainAccount()) {
                topLottieLayout.setAlpha(DISABLED_ALPHA);
                playIcon.setVisibility(View.GONE);
            }
            ViewUtils.setNightMode(topLottieLayout, 0);
            ViewUtils.setNightMode(playIcon, 0);
            topLottieView.setFrame(LOTTIE_FRAME);
            ViewUtils.setNightMode(topLottieView, 0);
        }
    }

    /**
     * Holder for custom rows with a top and a centre animation area. Sub-accounts dim both areas,
     * but the play icons are not hidden here.
     */
    private static class CustomViewHolder extends RecyclerView.ViewHolder {
        private RecyclerLottieAnimationView centerLottieView;
        private RecyclerLottieAnimationView topLottieView;
        private TextView titleToPad;
        private TextView titleToPhone;
        private LinearLayout titleToPhoneLayout;
        private TextView messageToPhone;
        private TextView messageToPad;
        private RelativeLayout centerLottieLayout;
        private RelativeLayout topLottieLayout;
        private ImageView centerPlayIcon;
        private ImageView topPlayIcon;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            titleToPad = itemView.findViewById(R.id.title_to_pad);
            titleToPhone = itemView.findViewById(R.id.title_to_phone);
            messageToPhone = itemView.findViewById(R.id.message_to_phone);
            messageToPad = itemView.findViewById(R.id.message_to_pad);
            titleToPhoneLayout = itemView.findViewById(R.id.title_to_phone_layout);
            centerLottieView = itemView.findViewById(R.id.item_custom_lottieview);
            topLottieView = itemView.findViewById(R.id.item_custom_top_lottieview);
            centerLottieLayout = itemView.findViewById(R.id.item_custom_lottie_layout);
            topLottieLayout = itemView.findViewById(R.id.item_custom_lottie_top_layout);
            centerPlayIcon = itemView.findViewById(R.id.item_custom_play_iv);
            topPlayIcon = itemView.findViewById(R.id.item_custom_play_top_iv);
            centerPlayIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (DeviceUtils.isOs4()) {
                ViewGroup.LayoutParams viewParams = centerPlayIcon.getLayoutParams();
                viewParams.width =
                        centerPlayIcon.getResources().getDimensionPixelSize(R.dimen.handoff_setting_play_icon_width_os4);
                viewParams.height =
                        centerPlayIcon.getResources().getDimensionPixelSize(R.dimen.handoff_setting_play_icon_height_os4);
                centerPlayIcon.setLayoutParams(viewParams);
                centerPlayIcon.setImageResource(R.drawable.ic_play_os4);
                // The top icon receives the same layout params object as the centre icon, so on
                // OS4 both share one size.
                topPlayIcon.setLayoutParams(viewParams);
                topPlayIcon.setImageResource(R.drawable.ic_play_os4);
            }
            // 处理灰色不可用
            if (!AccountSession.getInstance().isMainAccount()) {
                centerLottieLayout.setAlpha(DISABLED_ALPHA);
                topLottieLayout.setAlpha(DISABLED_ALPHA);
            }
            ViewUtils.setNightMode(centerLottieLayout, 0);
            ViewUtils.setNightMode(topLottieLayout, 0);
            ViewUtils.setNightMode(centerPlayIcon, 0);
            ViewUtils.setNightMode(topPlayIcon, 0);
            centerLottieView.setFrame(LOTTIE_FRAME);
            topLottieView.setFrame(LOTTIE_FRAME);
            ViewUtils.setNightMode(centerLottieView, 0);
            ViewUtils.setNightMode(topLottieView, 0);
        }
    }
}

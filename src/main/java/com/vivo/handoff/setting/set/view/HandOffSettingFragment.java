/*
 * Fragment for the multi-device link settings screen. It lists toggleable setting items in a
 * RecyclerView, shows a tip with a help link, and has rows for help, privacy policy and update
 * checks. A presenter loads and saves the settings and answers through the showXxx callbacks.
 * Those callbacks fill the list, reload it after a failed save, show the update red dot, ask for
 * permission or login, and show a low-memory dialog. That dialog is built once and reused; the
 * autoShowLowMemoryDialog flag brings it back after the user visits help from inside it. initView
 * must run before initListener and before any showHandOffSets call, because it creates mAdapter.
 */
package com.vivo.handoff.setting.set.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.connect.AccountLoginListener;
import app.connect.ConnectResultCallback;
import device.props.SystemProps;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.tools.DeviceTools;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.base.BaseFragment;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.set.contact.HandOffSettingContact;
import com.vivo.handoff.setting.set.presenter.HandOffSettingPresenterImpl;
import com.vivo.handoff.setting.set.tools.SpanUtils;
import com.vivo.handoff.setting.set.tools.UnderlineTextClickableSpan;
import com.vivo.handoff.setting.set.tools.VivoNightModeUtils;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingAdapter;
import com.vivo.handoff.setting.update.VivoBaseUpgrageModleHelper;
import com.vivo.vivotitleview.BbkTitleView;
import com.vivo.vivotitleview.FtDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class HandOffSettingFragment extends BaseFragment<HandOffSettingPresenterImpl>
        implements HandOffSettingContact.IHandOffSettingView {
    /**
     * Log tag that debug passes to LogDelegate.
     */
    private static final String TAG = "HandOffSettingFragment";

    private static final int REQUEST_PERMISSION_CODE = 161;
    /**
     * PASS and THROW are sent under the ONE_TOUCH extra key by intentData, so the help screen
     * knows which one-touch row was tapped.
     */
    private static final String PASS = "pass";
    private static final String THROW = "throw";
    private static final String ONE_TOUCH = "one_touch";

    private static final String ACTION_PRIVACY_POLICY = "com.vivo.obvezo.ServiceActivity";//隐私政策界面action
    /**
     * Cleanup screen action. goManagerMemory starts it only when AppTools reports the action as
     * supported.
     */
    private static final String ACTION_PACKAGE_CLEAN = "com.iqoo.secure.action.PACKAGE_CLEAN";
    /**
     * Created in initView with an empty list and filled later by showHandOffSets.
     */
    private HandOffSettingAdapter mAdapter;
    /**
     * Update red dot, shown or hidden only through showCheckUpdateRedDot.
     */
    private ImageView mRedDodIv;

    /**
     * Low-memory dialog, built lazily on the first showSystemLowAvailMemoryDialog call and reused
     * after that; dismissDialog hides it but keeps the instance.
     */
    private AlertDialog mLowMemoryDialog;
    /**
     * Set true only when the help link inside the low-memory dialog is tapped. onResume consumes
     * it to reopen the dialog, and either dialog button clears it.
     */
    private boolean autoShowLowMemoryDialog;
    private RelativeLayout oneTouchPassRl;
    private RelativeLayout oneTouchThrowRl;

    /**
     * Without a context there is no presenter, which is why every presenter call in this class is
     * guarded by a null check.
     */
    @Override
    protected HandOffSettingPresenterImpl createPresenter() {
        if (getContext() != null) {
            return new HandOffSettingPresenterImpl(getContext());
        } else {
            return null;
        }
    }

    /**
     * Asks the presenter for all setting items; the answer arrives in showHandOffSets.
     */
    @Override
    protected void initData() {
        super.initData();
        if (getPresenter() != null) {
            getPresenter().getAllHandOffSet();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Each toggle in the list goes to the presenter as the changed item. The outcome comes
        // back through showHandOffSetSuccess, showHandOffSetFailed or
        // showConnectBaseRequestPermission.
        mAdapter.setEnableListener((position, handoffBaseSet) -> {
            if (getPresenter() != null) {
                getPresenter().setHandOffSet(handoffBaseSet);
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        oneTouchPassRl = view.findViewById(R.id.one_touch_pass_rl);
        oneTouchThrowRl = view.findViewById(R.id.one_touch_throw_rl);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //禁用嵌套滑动
        mRecyclerView.setNestedScrollingEnabled(false);
        // An empty list lets the adapter exist and be attached before the presenter delivers any
        // data.
        mAdapter = new HandOffSettingAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        setTipsCharSequence(view.findViewById(R.id.tips_tv));
        TextView checkUpdateVersion = view.findViewById(R.id.check_update_version);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.iv_one_touch_pass), 0);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.iv_one_touch), 0);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.check_update_divider_line), 0);
        VivoNightModeUtils.setNightMode(checkUpdateVersion, 0);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.check_update_iv), 0);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.iv_privacy_policy), 0);
        VivoNightModeUtils.setNightMode(view.findViewById(R.id.tv_company_information), 0);
        // The version label stays as laid out when there is no context.
        if (getContext() != null) {
            checkUpdateVersion.setText(HandoffAppTools.getPackageVersionName(getContext()));
        }
        view.findViewById(R.id.privacy_policy_rl).setOnClickListener(v -> goPrivacyPolicy());
        view.findViewById(R.id.check_update_rl).setOnClickListener(v -> checkUpdate());
        mRedDodIv = view.findViewById(R.id.check_update_reddot);
        initTitleView(view);
        // On startup the presenter checks free memory, which may lead to
        // showSystemLowAvailMemoryDialog. It also checks for updates with the DEFAULT flag,
        // whereas checkUpdate passes FLAG_CHECK_BY_USER for a tap on the update row.
        if (getPresenter() != null) {
            getPresenter().checkSystemAvailMemory();
            getPresenter().checkConnectInfor(VivoBaseUpgrageModleHelper.DEFAULT);
        }
        // Both one-touch rows open the help screen, each with its own type extra.
        oneTouchPassRl.setOnClickListener(v -> intentData(PASS));
        oneTouchThrowRl.setOnClickListener(v -> intentData(THROW));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment's view is added to the
        // container by the fragment system.
        return inflater.inflate(R.layout.fragment_hand_off_setting, container, false);
    }

    /**
     * 初始化设置界面标题
     */
    private void initTitleView(View rootView) {
        BbkTitleView titleView = rootView.findViewById(R.id.bbk_title_view);
        titleView.setCenterText(getResources().getString(R.string.multidevice_link));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(2);
        // The back button in the title closes the whole host activity, not just this fragment.
        titleView.setLeftButtonClickListener(v -> finishActivity());
    }


    /**
     * Builds the tip text from a message followed by the help label. The click span, chained after
     * the help-label append, calls goHelp. A device type of 242 picks the phone variant of the
     * message string; any other type uses the general one.
     */
    private void setTipsCharSequence(@NonNull TextView textView) {
        SpanUtils.with(textView)
                .append(getResources().getString(DeviceTools.getDeviceType() == 242
                                ? R.string.multidevice_link_message_phone
                                : R.string.multidevice_link_message)
                )
                .append(getResources()
                        .getString(R.string.user_help))
                .setClickSpan(new UnderlineTextClickableSpan(false,
                        getResources().getColor(R.color.go_hep_color)) {
                    @Override
                    public void onClick(View widget) {
                        goHelp();
                    }
                })
                .setBackgroundColor(Color.TRANSPARENT).create();
    }

    /**
     * Formats the message with String.format before handing it to LogDelegate with this class's
     * tag.
     */
    private void debug(String format, Object... argArray) {
        LogDelegate.debug(TAG, String.format(format, argArray));
    }


    @Override
    public void showHandOffSets(List<HandoffBaseSet> handoffBaseSets) {
        // Replaces the whole data set and redraws every row, so it costs the same for one changed
        // item as for a full reload.
        mAdapter.setDatas(handoffBaseSets);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showHandOffIsConnectedToast() {
        Toast.makeText(getContext(), R.string.handoff_check_update_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showHandOffSetSuccess(HandoffBaseSet handoffBaseSet) {
        debug("showHandOffSetSuccess handoffBaseSet:%s", handoffBaseSet);
    }

    @Override
    public void showHandOffSetFailed(HandoffBaseSet handoffBaseSet) {
        // After a failed save the full list is fetched again, so each switch shows the state the
        // presenter reports instead of the user's unsaved change.
        debug("showHandOffSetFailed handoffBaseSet:%s", handoffBaseSet);
        if (getPresenter() != null) {
            getPresenter().getAllHandOffSet();
        }
    }

    @Override
    public void showConnectBaseRequestPermission(HandoffBaseSet handoffBaseSet) {
        // The callback subclass carries the setting item, so the permission result can be sent
        // back to the presenter together with the item that asked for it.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().showRequestPermission(new HandOffCheckAuthorizationCallback(handoffBaseSet) {
            @Override
            public void onResult(boolean grantedPermission) {
                debug("ConnectBasePermissionHelper showConnectBasePermissionDialog onResult grantedPermission:%s", grantedPermission);
                if (getPresenter() != null) {
                    getPresenter().connectBaseRequestPermissionResult(grantedPermission, mHandoffBaseSet);
                }
            }
        });
    }

    /**
     * The host activity was started again: this home reads nothing from its intent, it keeps the
     * new one for whatever reads the activity's intent later.
     */
    public void handleNewIntent(Intent intent) {
        if (getActivity() != null) {
            getActivity().setIntent(intent);
        }
    }

    @Override
    public void showCheckUpdateRedDot(boolean isShow) {
        mRedDodIv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSystemLowAvailMemoryDialog() {
        // Hides any showing instance first, so repeated calls never stack two dialogs.
        dismissDialog();
        if (mLowMemoryDialog == null) {
            Resources resources = getContext().getResources();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(resources.getString(R.string.handoff_not_avail_content)).append(resources.getString(R.string.user_help));
            // The clickable span covers only the help label. It starts at the length of the
            // content string and ends at that length plus the help label's length; for example, a
            // 20-character message and a 4-character label give the range 20 to 24. Tapping it
            // marks the dialog for reopening, closes it and opens help.
            spannableStringBuilder.setSpan(new UnderlineTextClickableSpan(false, resources.getColor
                            (R.color.dialog_complete_text)) {
                        @Override
                        public void onClick(View view) {
                            autoShowLowMemoryDialog = true;
                            dismissDialog();
                            goHelp();
                        }
                    }, resources.getString(R.string.handoff_not_avail_content).length(),
                    resources.getString(R.string.handoff_not_avail_content).length() + resources.getString(R.string.user_help).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The positive button clears the reopen flag and opens the cleanup screen. The
            // negative button clears it and makes the presenter check login.
            mLowMemoryDialog = new AlertDialog.Builder(getContext(), 51314792)
                    .setTitle(resources.getString(R.string.multidevice_link))
                    .setMessage(spannableStringBuilder)
                    .setPositiveButton(resources.getString(R.string.manage_space), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autoShowLowMemoryDialog = false;
                            goManagerMemory();
                        }
                    }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autoShowLowMemoryDialog = false;
                            if (getPresenter() != null) {
                                getPresenter().checkLogin();
                            }
                        }
                    }).create();
            // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
            // use TYPE_SYSTEM_ALERT.
            mLowMemoryDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mLowMemoryDialog.setCanceledOnTouchOutside(true);
            // Shown before the message view and buttons are touched, because an AlertDialog
            // creates those views when it is shown and getButton returns null before then.
            mLowMemoryDialog.show();
            // LinkMovementMethod is what lets the help span receive taps. Any failure while
            // finding or styling the message view is only logged, and the dialog stays up.
            try {
                TextView messageTv = mLowMemoryDialog.getWindow().getDecorView().findViewById(android.R.id.message);
                messageTv.setMovementMethod(LinkMovementMethod.getInstance());
                //统一弹窗字号
                if (SystemProps.isPad) {
                    messageTv.setTextSize(13);
                } else {
                    messageTv.setTextSize(14);
                }
            } catch (Exception e) {
                debug("showSystemLowAvailMemoryDialog e: %s ", e);
            }
            // Button styling is applied after show for the same reason; the background drawable is
            // applied only on ROM version 13 and later.
            if (FtDeviceUtils.isRomVersionAtLeast13()) {
                mLowMemoryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getResources().getDrawable
                        (R.drawable.vigour_alert_dialog_btn_background_ok, null));
            }
            mLowMemoryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources()
                    .getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
            mLowMemoryDialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings
                    ("'wght' 700");

            mLowMemoryDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources()
                    .getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
            mLowMemoryDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings
                    ("'wght' 600");
            mLowMemoryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } else {
            // Reuses the instance built earlier, with its original listeners and styling.
            mLowMemoryDialog.show();
        }
    }


    /**
     * 管理内存
     */
    private void goManagerMemory() {
        // When the cleanup action is not supported, tapping the button only closes the dialog.
        debug(String.format("goManagerMemory isActionSupport:%s", AppTools.isActionSupport(getContext(), ACTION_PACKAGE_CLEAN)));
        if (AppTools.isActionSupport(getContext(), ACTION_PACKAGE_CLEAN)) {
            Intent cleanIntent = new Intent();
            cleanIntent.setAction(ACTION_PACKAGE_CLEAN);
            cleanIntent.putExtra("extra_back_function", 1);
            cleanIntent.putExtra("from", "com.vivo.obvezo");
            cleanIntent.putExtra("package", "com.iqoo.secure_soft_cache");
            startActivity(cleanIntent);
        }
    }

    /**
     * 跳转隐私政策
     */
    private void goPrivacyPolicy() {
        debug(String.format("goPrivacyPolicy isActionSupport:%s", AppTools.isActionSupport(getContext(), ACTION_PRIVACY_POLICY)));
        // When the privacy policy action cannot be resolved, the tap does nothing.
        if (AppTools.isActionSupport(getContext(), ACTION_PRIVACY_POLICY)) {
            Intent intent = new Intent(ACTION_PRIVACY_POLICY);
            startActivity(intent);
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        debug("checkUpdate");
        if (getPresenter() != null) {
            // Uses the user flag, unlike the DEFAULT check made in initView.
            getPresenter().checkConnectInfor(VivoBaseUpgrageModleHelper.FLAG_CHECK_BY_USER);
        }
    }

    /**
     * 跳转至帮助界面
     */
    private void goHelp() {
        FragmentActivity activity = getActivity();
        // A detached fragment skips the navigation, because there is no activity to build the
        // intent from.
        if (activity != null) {
            startActivity(new Intent(activity, HandOffSettingHelpActivity.class));
        }
    }


    @Override
    public void showLoginDialog(@Nullable AccountLoginListener listener) {
        // Records when the login dialog was shown, through AppTools, right after asking the helper
        // to show it.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().showLoginDialog(listener);
        AppTools.putLastShowLoginDialogTime(getContext());
    }

    /**
     * 关闭内存不足弹框
     */
    private void dismissDialog() {
        // Dismisses only a dialog that is showing and keeps the instance for later reuse.
        if (mLowMemoryDialog != null && mLowMemoryDialog.isShowing()) {
            mLowMemoryDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the low-memory dialog along with the fragment's views, so it does not outlive the
        // screen.
        dismissDialog();
    }

    /**
     * 结束当前界面
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    /**
     * 跳转帮助界面
     *
     * @param type 被点击条目的类型（pass 或 throw）
     */
    private void intentData(String type) {
        // The help activity receives the tapped row type under the ONE_TOUCH key.
        Intent intent = new Intent(getContext(), HandOffSettingHelpActivity.class);
        intent.putExtra(ONE_TOUCH, type);
        startActivity(intent);
    }

    /**
     * 权限请求回调，携带对应的设置项
     */
    private abstract static class HandOffCheckAuthorizationCallback implements ConnectResultCallback {
        /**
         * The setting item that started the permission request, read back in onResult.
         */
        protected HandoffBaseSet mHandoffBaseSet;

        public HandOffCheckAuthorizationCallback(HandoffBaseSet handoffBaseSet) {
            mHandoffBaseSet = handoffBaseSet;
        }
    }

    /**
     * 从帮助界面返回后重新显示内存不足弹框
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoShowLowMemoryDialog) {
            // The flag is cleared before showing, so each trip to help from the dialog reopens it
            // only once.
            autoShowLowMemoryDialog = false;
            showSystemLowAvailMemoryDialog();
        }
    }
}

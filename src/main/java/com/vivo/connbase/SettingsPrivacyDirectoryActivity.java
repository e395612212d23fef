/*
 * Shows a two-entry privacy directory screen, but only for callers whose referrer package passes a
 * PackageManager flag check; for any other caller onCreate finishes at once. The referrer is read
 * by reflection from Activity's private mReferrer field, so below API 29 the result is null and
 * the screen always closes. initView picks an OS5 or default layout with matching title and policy
 * strings. It then fills a MoreItemAdapter list whose clicks dispatch by item key, ties the
 * toolbar height to the scroll layout's top padding, and ties the scroll percent to the title
 * divider and blur. The permission detail dialog is held in a field so repeated taps do not stack
 * copies and onDestroy can dismiss it.
 */
package com.vivo.connbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.connbase.dialog.ObvezoDialogHelper;
import com.vivo.connbase.view.EsToolbar;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.util.DeviceUtils;
import com.vivo.handoff.core.adapter.MoreItemAdapter;
import com.vivo.handoff.core.blur.ScrollBlurHelper;
import com.vivo.handoff.core.scroll.NestedScrollListener;
import com.vivo.handoff.core.toolbar.TitleCallback;
import com.vivo.handoff.core.window.WindowUtils;
import com.vivo.handoff.core.style.ListStyleHelper;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.vivotitleview.BbkTitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置-权限合规管理目录二级页面
 *
 */
public class SettingsPrivacyDirectoryActivity extends BaseFragmentActivity {
    private static final String TAG = "SettingsPrivacyDirectoryActivity";
    private SettingsPrivacyDirectoryFragment fragment;
    private RelativeLayout head;
    private EsToolbar privacy_directory_vtoolbar;
    private BbkTitleView privacy_directory_bbktitle;
    private VRecyclerView rl_more;
    private MoreItemAdapter adapter;
    private Dialog mPermissionDetailDialog;

    /**
     * Must run after the referrer check in onCreate; every view lookup below depends on the layout
     * chosen first.
     */
    @SuppressLint("ResourceAsColor")
    private void initView() {
        final String title;
        final String key1;
        // Layout, toolbar title and first entry label are chosen together, so each layout gets its
        // own pair of strings.
        if (DeviceUtils.isOs5()) {
            setContentView(R.layout.activity_privacy_directoryos5);
            title = App.getInstance().getResources().getString(R.string.agreement_name_rom15);
            key1 = App.getInstance().getResources().getString(R.string.handoff_cc_privacy_policy);
        } else {
            setContentView(R.layout.activity_privacy_directory);
            title = App.getInstance().getResources().getString(R.string.agreement_name);
            key1 = App.getInstance().getResources().getString(R.string.handoff_privacy_policy);
        }
        WindowUtils.setupWindow(getWindow(), this.getApplicationContext());
        WindowUtils.setupActivity(this);
        head = findViewById(R.id.rl_setting_head);
        rl_more = findViewById(R.id.rl_more);
        adapter = new MoreItemAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rl_more.setLayoutManager(layoutManager);
        rl_more.setAdapter(adapter);
        List<MoreItemAdapter.MoreItem> items = new ArrayList<>();
        // Item keys, not labels, choose the action in toMoreItemActivity. This key, labelled with
        // the privacy-policy string, opens ServiceActivity; the next one, labelled with the
        // permission instructions, shows the dialog.
        items.add(new MoreItemAdapter.MoreItem("permission_use_instructions", key1));
        items.add(new MoreItemAdapter.MoreItem("privacy_policy",
                getString(R.string.permission_use_instructions)));
        adapter.setItems(items);
        adapter.setOnItemClickListener(item -> toMoreItemActivity(item));
        ListStyleHelper.apply();
        // Pads get the grid indent on the list; other devices keep the default.
        if (PhoneUtils.isVivoPad()) {
            rl_more.setGridIndent(true);
        }

        // 导航栏加入标题
        privacy_directory_vtoolbar = findViewById(R.id.privacy_directory_vtoolbar);
        privacy_directory_vtoolbar.setTitle(title);
        privacy_directory_vtoolbar.initToolbarStyle();
        privacy_directory_vtoolbar.setNavigationIcon(3859);
        // A navigation tap just finishes this activity.
        privacy_directory_vtoolbar.setNavigationOnClickListener(v -> finish());
        privacy_directory_vtoolbar.setHoverEffectEnable(true);

        fragment = new SettingsPrivacyDirectoryFragment();
        final NestedScrollLayout nestedScrollLayout = findViewById(R.id.nsl_privacy);
        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        // Clipping to padding and clipping of children are both turned off when the system
        // supports blur, and on otherwise.
        nestedScrollView.setClipToPadding(!VBlurUtils.isSystemSupportBlur(App.getInstance().getApplicationContext()));
        nestedScrollView.setClipChildren(!VBlurUtils.isSystemSupportBlur(App.getInstance().getApplicationContext()));

        privacy_directory_vtoolbar.addTitleCallBack(new TitleCallback() {
            @Override
            public void callbackVToolbarHeightChange(int height, int currentHeight) {
                EasyLog.i(TAG, "callbackVToolbarHeightChange finish");
                // Top padding follows the toolbar's current height, so list content starts beneath
                // it as the toolbar resizes.
                nestedScrollLayout.setPadding(0, currentHeight, 0, 0);
            }
        }, true);
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            // One blur helper per listener, reused on every content-translation callback.
            final ScrollBlurHelper mVNestScrollViewScrollBlur = new ScrollBlurHelper();

            @Override
            public void OnFlingOverScrollStart() {

            }

            @Override
            public void OnFlingOverScrollEnd() {

            }

            @Override
            public void OnTransContent(float percent) {
                if (privacy_directory_vtoolbar != null) {
                    // The divider shows only while the percent is negative; the blur is then
                    // updated from the same percent.
                    privacy_directory_vtoolbar.setTitleDividerVisibility(percent < 0);
                }
                privacy_directory_vtoolbar.updateScrollBlur(
                        nestedScrollView, privacy_directory_vtoolbar, null, percent, mVNestScrollViewScrollBlur);
            }

            @Override
            public void OnUserInterruptScroll() {

            }

            @Override
            public void OnScrollChange(View targetView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });
        checkAndPaddingBotton();
    }

    /**
     * Reads Activity's private mReferrer by reflection on API 29 and up. It returns null below 29,
     * or when the field is missing or inaccessible, and the check in onCreate treats null as a
     * rejection.
     */
    private String reflectGetReferrer() {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Field field = Activity.class.getDeclaredField("mReferrer");
                field.setAccessible(true);
                return (String) field.get(this);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                EasyLog.i(TAG, "reflectGetReferrer err: " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true only for a non-empty name of an installed package with either of the two tested
     * bits set in ApplicationInfo.flags. For example, flags 129 passes, flags 0 fails, and an
     * unknown package hits NameNotFoundException and fails.
     */
    private boolean securityCheckPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            try {
                ApplicationInfo info = this.getApplicationContext()
                        .getPackageManager().getApplicationInfo(packageName, 0);
                if ((info.flags & 1) != 0 || (info.flags & 128) != 0) {
                    EasyLog.i(TAG, "securityCheckPackage : " + info.packageName);
                    return true;
                }

                return false;
            } catch (PackageManager.NameNotFoundException e) {
                EasyLog.i(TAG, "securityCheckPackage  err: " + e.getMessage());
                return false;
            }
        }
    }

    private void toMoreItemActivity(MoreItemAdapter.MoreItem item) {
        switch (item.getKey()) {
            case "privacy_policy":
                EasyLog.i(TAG, "permission use instructions click");
                // Creates a dialog only when none exists or the last one is no longer showing, so
                // repeated taps do not stack dialogs.
                if (mPermissionDetailDialog == null || !mPermissionDetailDialog.isShowing()) {
                    // Built on the application context from App rather than on this activity; the
                    // button handler only cancels it.
                    mPermissionDetailDialog = ObvezoDialogHelper.showPermissionDetailDialog(App.getInstance(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EasyLog.d(TAG, "click got it");
                                    dialog.cancel();
                                    EasyLog.d(TAG, "permissionListDialog cancel success ,mUsePcSharePromptDialog show success");
                                }
                            });
                } else {
                    EasyLog.i(TAG, "mPermissionDetailDialog isShowing");
                }
                break;
            case "permission_use_instructions":
                EasyLog.i(TAG, "privacy policy click");
                Intent intent = new Intent();
                // Explicit intent to ServiceActivity in this app.
                intent.setClass(SettingsPrivacyDirectoryActivity.this, ServiceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyLog.i(TAG, "onCreate");
        // Runs right after super.onCreate and before any view is inflated; a rejected caller gets
        // finish() with no content set.
        String packageName = reflectGetReferrer();
        if (!securityCheckPackage(packageName)) {
            EasyLog.i(TAG, "SettingsPrivacyDirectoryActivity finish");
            finish();
            return;
        }
        initView();
        // OS5 window flags are applied after initView has set the layout.
        if (DeviceUtils.isOs5()) {
            WindowUtils.setWindowFlags(getWindow());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EasyLog.i(TAG, "onDestroy");
        // Dismisses a still-showing dialog so it does not outlive the activity, then drops the
        // reference in every case.
        if (mPermissionDetailDialog != null && mPermissionDetailDialog.isShowing()) {
            EasyLog.i(TAG, "mPermissionDetailDialog dismiss");
            mPermissionDetailDialog.dismiss();
        }
        mPermissionDetailDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void rootViewPaddingBottom(int paddingBottom) {
        super.rootViewPaddingBottom(paddingBottom);
        EasyLog.i(TAG, "paddingBottom:" + paddingBottom);
        if (head != null) {
            head.setPadding(0, 0, 0, paddingBottom);
        }
    }
}

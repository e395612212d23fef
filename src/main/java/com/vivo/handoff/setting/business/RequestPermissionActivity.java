/*
 * Runs a chain of asynchronous steps that ends with the phone handoff switch being updated.
 * onCreate queries the app set with id "90001" and keeps the first entry. It then makes sure the
 * base connection permission is granted, asking for it first if needed. Next it opens the phone
 * handoff authorisation page and writes the returned answer into that app set. Finally it pushes
 * the set through updateBaseSet. Each step hands off to the next through a callback, every failure
 * branch ends in completeRequest, and the caller learns the outcome from the result code extra
 * rather than from the activity result code.
 */
package com.vivo.handoff.setting.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.vivo.easy.logger.L;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.config.ConnBasePermission;
import com.vivo.handoff.core.config.DeviceTypeChecker;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

/**
 * description：用于请求互联权限的Activity
 */
public class RequestPermissionActivity extends FragmentActivity {

    private static final String TAG = "RequestPermissionActivity";
    /**
     * 【接力开关】包：vivo手机接力
     */
    private static final String PHONE_HANDOFF_PACKAGE = "com.vivo.phonehandoff";
    // 新旧手机接力版本开关页面 start
    /**
     * 【接力开关】类：手机接力设置页面
     */
    private static final String PHONE_HANDOFF_SETTING_ACTIVITY = "com.vivo.phonehandoff.PhoneHandoffSettingActivity";
    /**
     * 【接力开关】类：手机接力授权页面
     */
    private static final String AUTH_DIALOG_ACTIVITY = "com.vivo.phonehandoff.AuthDialogActivity";
    // 新旧手机接力版本开关页面 end

    // 启动页面传参 start
    /**
     * 手机接力授权页回传的授权结果
     */
    private static final String EXTRA_IS_PASS = "is_pass";
    /**
     * 用于回传请求结果状态码 -> CODE_
     */
    private static final String EXTRA_REQUEST_RESULT_CODE = "extra_request_result_code";
    // 启动页面传参 end

    // request code start
    /**
     * 请求{@link RequestPermissionActivity#PHONE_HANDOFF_PACKAGE}授权的 request code
     */
    private static final int REQUEST_CODE_PHONE_PERMISSION = 9001;
    // request code end

    private HandOffAppSet appSet;
    private ConnBasePermission obveZoPermission;

    /**
     * 执行请求互联跨端协同基础通信权限的操作
     */
    private void requestObveZoPermission() {
        logDebug("doRequestObveZoPermission--->");
        // The answer arrives asynchronously in onObveZoPermissionResult, which either moves on to
        // the phone handoff request or ends the flow with CODE_CONN_BASE_DENIED.
        AccountSession.getInstance().getObveZoPermission().request(this::onObveZoPermissionResult);
    }

    /**
     * 请求手机接力功能授权
     */
    private void requestPhoneHandOffPermission() {
        boolean isNewPhone = DeviceTypeChecker.isNewPhone(getApplicationContext());
        logDebug("doRequestPhoneHandOffPermission isNewPhone:%s--->", isNewPhone);
        Intent intent = new Intent();
        intent.setPackage(PHONE_HANDOFF_PACKAGE);
        // The class-name strings are used as intent actions inside the handoff package. New phones
        // get the authorisation dialog and other phones the setting page. Either way, the answer
        // comes back to onActivityResult under REQUEST_CODE_PHONE_PERMISSION.
        intent.setAction(isNewPhone ? AUTH_DIALOG_ACTIVITY : PHONE_HANDOFF_SETTING_ACTIVITY);
        startActivityForResult(intent, REQUEST_CODE_PHONE_PERMISSION);
    }

    /**
     * 建立-接收请求互联跨端协同基础通信权限 的结果
     *
     * @param grantedPermission 请求结果
     */
    private void onObveZoPermissionResult(boolean grantedPermission) {
        logDebug("doRequestObveZoPermission result grantedPermission:%s", grantedPermission);
        // Records the answer on the object fetched in checkObveZoPermission, which is always
        // assigned before this callback can run.
        obveZoPermission.setGranted(grantedPermission);
        // Only a granted permission lets the flow reach the phone handoff page; a refusal finishes
        // at once.
        if (grantedPermission) {
            requestPhoneHandOffPermission();
        } else {
            completeRequest(RequestResult.CODE_CONN_BASE_DENIED);
        }
    }

    /**
     * 建立-查询手机接力基础配置项 的结果
     *
     * @param baseSetList 手机接力的基础配置项列表
     */
    private void onPhoneHandOffBaseSetResult(List baseSetList) {
        // With no base set there is nothing to enable or update later, so the flow ends here as an
        // update failure.
        if (baseSetList == null || baseSetList.isEmpty()) {
            logDebug("queryPhoneHandOffBaseSet result empty");
            completeRequest(RequestResult.CODE_UPDATE_FAILED);
            return;
        }
        // Only the first entry of the query result is kept, and it must be a HandOffAppSet for the
        // cast to succeed. Later steps read it back through this field.
        appSet = (HandOffAppSet) baseSetList.get(0);
        logDebug("queryPhoneHandOffBaseSet result:%s", appSet);
        checkObveZoPermission();
    }

    /**
     * 结束请求并回传请求结果
     *
     * @param requestResult 请求结果状态码
     */
    private void completeRequest(@RequestResult int requestResult) {
        logDebug("onRequestPermissionComplete requestResult:%s", requestResult);
        Intent result = new Intent();
        result.putExtra(EXTRA_REQUEST_RESULT_CODE, requestResult);
        // RESULT_OK is sent for every outcome, including failures. The caller must read
        // EXTRA_REQUEST_RESULT_CODE to tell success from failure.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 搭建-手机接力授权页 的反馈结果
     *
     * @param data 反馈结果
     */
    private void onPhonePermissionResult(@Nullable Intent data) {
        // Without result data the authorisation answer cannot be read, so the flow ends with
        // CODE_INVALID_RESULT.
        if (data == null) {
            logDebug("onRequestPhonePermissionResult intent is null");
            completeRequest(RequestResult.CODE_INVALID_RESULT);
            return;
        }
        try {
            // A missing is_pass extra reads as false, so the switch is turned off rather than left
            // unchanged.
            boolean grantedPermission = data.getBooleanExtra(EXTRA_IS_PASS, false);
            logDebug("onRequestPhonePermissionResult grantedPermission:%s", grantedPermission);
            // appSet was set in onPhoneHandOffBaseSetResult, which runs earlier in this same
            // chain.
            appSet.setEnable(grantedPermission);
            updateHandOffBaseSet(appSet);
        } catch (Exception e) {
            logDebug("onRequestPhonePermissionResult failed; e:%s", e.getMessage());
            completeRequest(RequestResult.CODE_EXCEPTION);
        }
    }

    /**
     * 查询手机接力的配置项
     */
    private void queryPhoneHandOffBaseSet() {
        // The id "90001" is the same app id that SettingModuleBridge tests before sending users to
        // this activity.
        AccountSession.getInstance(getApplicationContext())
                .queryAppSets(this::onPhoneHandOffBaseSetResult, "90001");
    }

    /**
     * 已有互联基础通信权限时直接请求手机接力授权，否则先请求基础通信权限
     */
    private void checkObveZoPermission() {
        // Assigned here, before either request, so onObveZoPermissionResult has an object to
        // record the grant on.
        obveZoPermission = AccountSession.getInstance(getApplicationContext()).getObveZoPermission();
        logDebug("requestPhoneHandOffPermission ConnBasePermission:%s", obveZoPermission.isGranted());
        // If the permission is already granted, the base-permission request is skipped and the
        // flow goes straight to the phone handoff page.
        if (obveZoPermission.isGranted()) {
            requestPhoneHandOffPermission();
        } else {
            requestObveZoPermission();
        }
    }

    /**
     * 更新手机端的基础配置项
     *
     * @param handOffAppSet 基础配置项
     */
    private void updateHandOffBaseSet(HandoffBaseSet handOffAppSet) {
        logDebug("updateHandOffBaseSet handoffBaseSet：%s", handOffAppSet);
        // The final result code is chosen in these callbacks: CODE_SUCCESS on success,
        // CODE_UPDATE_FAILED on failure.
        AccountSession.getInstance().updateBaseSet(new IHandOffSetManager.SetCallBack() {
            @Override
            public void onFailed() {
                logDebug("updateHandOffBaseSet onFailed");
                completeRequest(RequestResult.CODE_UPDATE_FAILED);
            }

            @Override
            public void onSuccess() {
                logDebug("updateHandOffBaseSet onSuccess");
                completeRequest(RequestResult.CODE_SUCCESS);
            }
        }, handOffAppSet);
    }

    private void logDebug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult requestCode:%s resultCode:%s", requestCode, resultCode);
        // Only the request code is checked; resultCode is ignored, so a cancelled page is judged
        // by its data alone.
        switch (requestCode) {
            case REQUEST_CODE_PHONE_PERMISSION:
                onPhonePermissionResult(data);
                break;
            default:
                completeRequest(RequestResult.CODE_INVALID_RESULT);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Starts the chain; no other lifecycle method in this class advances it.
        queryPhoneHandOffBaseSet();
    }

    /**
     * 请求授权结果
     */
    public @interface RequestResult {
        /**
         * These values travel to the caller in EXTRA_REQUEST_RESULT_CODE through completeRequest.
         */
        int CODE_NONE = -1;
        //操作成功
        int CODE_SUCCESS = 0;
        //未获得互联基础通信权限
        int CODE_CONN_BASE_DENIED = 1;
        //手机接力授权页未返回有效结果
        int CODE_INVALID_RESULT = 2;
        //基础配置项为空或更新失败
        int CODE_UPDATE_FAILED = 3;
        //异常场景
        int CODE_EXCEPTION = 4;
    }
}

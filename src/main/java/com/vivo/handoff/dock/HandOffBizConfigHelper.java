/*
 * Loads the handoff business table from a bundled JSON asset once and collects the child entries
 * relevant to this device type into one list. init builds the singleton; getInstance returns null
 * until init has run. On a phone, config groups 0 to 2 are merged; on a pad, groups 3 to 5. If the
 * asset yields an empty string, mAllChild stays empty.
 */
package com.vivo.handoff.dock;

import android.content.Context;
import android.text.TextUtils;

import app.log.LogHelper;
import device.props.SystemProps;

import com.vivo.handoff.dock.bean.HandOffBizConfig;
import com.vivo.handoff.service.agreement.tools.LauncherServiceTools;
import com.vivo.handoff.linksocket.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 接力业务解析辅助类
 */
public class HandOffBizConfigHelper {
    private static final String TAG = "HandOffBizConfigHelper";
    private static volatile HandOffBizConfigHelper sInstance;
    private static final String ASSETS_FILE_NAME = "default_biz_config.json";
    private List<HandOffBizConfig.ConfigList> mHandOffBizConfigList;
    //所有的Child
    private final List<HandOffBizConfig.ConfigList.ChildArray> mAllChild = new ArrayList<>();

    /**
     * 解析接力业务表
     * 并将当前设备类型对应的档板数据整合进入mAllChild
     *
     * @param context 上下文
     */
    private HandOffBizConfigHelper(Context context) {
        // Starts from the list of an empty config object. This remains in place only when the
        // asset is empty.
        mHandOffBizConfigList = new HandOffBizConfig().getConfigList();
        String businessTableString = LauncherServiceTools.getJsonFromAssets(context, ASSETS_FILE_NAME);
        if (!TextUtils.isEmpty(businessTableString)) {
            int[] parentList;
            // The asset must hold at least three groups on a phone and six on a pad, or
            // get(parentIndex) throws.
            if (!SystemProps.isPad) {
                //手机
                parentList = new int[]{0, 1, 2};
            } else {
                //平板
                parentList = new int[]{3, 4, 5};
            }

            HandOffBizConfig handOffBizConfig = GsonUtil.gson.fromJson(businessTableString, HandOffBizConfig.class);
            mHandOffBizConfigList = handOffBizConfig.getConfigList();

            for (int parentIndex : parentList) {
                // Groups are appended in index order, so on a phone group 0's children come first,
                // then 1, then 2.
                mAllChild.addAll(mHandOffBizConfigList.get(parentIndex).getChildArray());
            }

        }

    }

    /**
     * Same as returning sInstance: null before init, the singleton after.
     */
    public static HandOffBizConfigHelper getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            return null;
        }
    }

    /**
     * Only the first init builds the table. Later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (HandOffBizConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new HandOffBizConfigHelper(context);
                }
            }
        }
    }

    /**
     * @return 返回所有的档板表包名业务数据
     */
    public List<HandOffBizConfig.ConfigList.ChildArray> getAllChild() {
        LogHelper.debug(TAG, "getAllChild " + mAllChild);
        // Returns the internal list itself, so a caller's changes alter what every later caller
        // sees.
        return mAllChild;
    }

}

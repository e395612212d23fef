/*
 * Keeps one shared helper. initialize stores the app and identifier that a later query reads;
 * without that call, pkg and vaid are sent empty. doQueryProgress runs the HTTP query on its own
 * thread and posts the result to the main looper, so the listener runs there. An answer other than
 * 200, or any exception, leaves stat at -1. The Builder's toast flag is stored but the query never
 * reads it.
 */
package com.vivo.upgradelibrary;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the vendor upgrade SDK's entry. The query asks the upgrade server that the system
 * property {@link #SERVER_PROPERTY} names (this machine, 127.0.0.1, unless set) with the package,
 * version code, flags and VAID, and reports the JSON it answers ({"stat":210,"vername":..,
 * "vercode":..}); an unreachable server reports stat -1. The download flow and its dialog are the
 * vendor's and are not rebuilt: doDownloadProgress only records that it was asked for.
 */
public class UpgrageModleHelper {
    public static final String SERVER_PROPERTY = "upgrade.server.url";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8989/upgrade/query";
    private static final UpgrageModleHelper INSTANCE = new UpgrageModleHelper();

    private final Builder mBuilder = new Builder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;
    private Identifier mIdentifier;
    private AppUpdateInfo mPendingDownload;

    public static UpgrageModleHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, Identifier identifier) {
        mApplication = application;
        mIdentifier = identifier;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener, Object extra) {
        final int flags = configure == null ? 0 : configure.getFlags();
        new Thread(() -> {
            AppUpdateInfo info = query(flags);
            if (listener != null) {
                mMainHandler.post(() -> listener.onUpgradeQueryResult(info));
            }
        }, "upgrade-query").start();
    }

    public void doDownloadProgress(AppUpdateInfo info, OnExitApplicationCallback exitCallback,
                                   OnUpgradeButtonOnClickListener buttonListener) {
        mPendingDownload = info;
    }

    public AppUpdateInfo getPendingDownload() {
        return mPendingDownload;
    }

    private AppUpdateInfo query(int flags) {
        AppUpdateInfo info = new AppUpdateInfo();
        HttpURLConnection connection = null;
        try {
            String pkg = mApplication == null ? "" : mApplication.getPackageName();
            String vaid = mIdentifier == null ? null : mIdentifier.getVaid();
            String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)
                    + "?pkg=" + URLEncoder.encode(pkg, "UTF-8") + "&flags=" + flags
                    + "&vaid=" + URLEncoder.encode(vaid == null ? "" : vaid, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return info;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                info.stat = json.optInt("stat", -1);
                info.vername = json.optString("vername", null);
                info.vercode = json.optInt("vercode", 0);
            }
        } catch (Exception e) {
            info.stat = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }

    /**
     * The query's options.
     */
    public static class Builder {
        private boolean mToastEnabled;

        public Builder setIsToastEnabled(boolean enabled) {
            mToastEnabled = enabled;
            return this;
        }

        public boolean isToastEnabled() {
            return mToastEnabled;
        }
    }
}

/*
 * Debug screen that shows device and build details and offers test actions. onCreate fills the
 * tips text with the device id, a line chosen by a global consent setting and the build time. It
 * also wires a button that clears app data, registers with EventBus and starts ActivityMonitor;
 * onDestroy unregisters. onResume shows the current Wi-Fi frequency each time the screen returns.
 * Other handlers log stored consent records, revoke authorization through a global setting, and
 * log received IntStringEvent objects.
 */
package com.vivo.connbase;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.obvezo.ConnLog;

import com.google.gson.Gson;
import com.vivo.obvezo.consent.ConsentRecord;
import com.vivo.connbase.transfer.api.ConnectionController;
import com.vivo.connbase.event.IntStringEvent;
import com.vivo.connbase.receiver.ActivityMonitor;
import com.vivo.connbase.wifi.p2p.WifiP2pServerImpl;
import com.vivo.connbase.wifi.utils.WifiUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 调试页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    EditText firstEditText;
    EditText secondEditText;
    private WifiP2pServerImpl agreementManager;
    boolean isActive = false;
    private ConnectionController connectionState;
    private TextView freqText;

    public void onClick(View view) {
    }

    public void btn_query(View view){
        ConsentRecord.logRecords(App.getInstance());
    }

    /**
     * Settings.Global writes need a system-level permission; without it, putInt throws
     * SecurityException.
     */
    public void cancelAuthorization(View view){
        // 撤回配置的方式：利用settings的key（app_auth_status）、设置为 0
        Settings.Global.putInt(App.getInstance().getContentResolver(),
                "app_auth_status", 0);
    }


    /**
     * EventBus calls this for each posted IntStringEvent while the activity is registered, that
     * is, between onCreate and onDestroy; the event is logged as JSON.
     */
    @Subscribe
    public void onTerminateEvent(IntStringEvent event) {
        ConnLog.info(TAG, "测试进程终止事件:"+ new Gson().toJson(event));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "MainActivity onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView tvTips = (TextView) this.findViewById(R.id.tv_tips);
        String text = tvTips.getText().toString();
        text += "\n deviceId=" + App.getInstance().getDeviceId_2();

        freqText = (TextView) findViewById(R.id.tv_freq);

        // An absent setting reads as 0, so only an explicit 1 selects the new-system line.
        boolean consent = Settings.Global.getInt(App.getInstance().getContentResolver(),
                "obvezo_permission_agreed", 0) == 1;
        if (consent) {
            text += "\n 这是新系统\n";
        } else {
            text += "\n 这是老系统\n";
        }

        tvTips.setText(text + "BUILD_TIME:" + BuildInfo.BUILD_TIME);
        findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure to launch the command is ignored, and the second clear still runs.
                    Runtime.getRuntime().exec("pm clear " + "com.vivo.test.example");
                } catch (IOException e) {

                }
                // Clearing this app's own package comes last, on a separate thread after 500 ms,
                // so it is issued after the first command. An interrupt during the wait skips it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Runtime.getRuntime().exec("pm clear " + BuildInfo.PACKAGE_NAME);
                        } catch (IOException e) {

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // Paired with unregister in onDestroy; registering the same instance twice makes EventBus
        // throw.
        EventBus.getDefault().register(this);

        ActivityMonitor.getInstance().start();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // freqText is set in onCreate, which runs before onResume, so it is non-null here.
        freqText.setText("本机wifi频率：" + WifiUtils.getCurrentWifiFrequency(manager));
    }
}

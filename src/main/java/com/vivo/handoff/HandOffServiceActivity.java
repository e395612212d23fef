/*
 * A test screen for a handoff service. It starts and binds a service class in its own package, and
 * once the binder arrives it registers a dock-widget listener. Its buttons drive two fixed app ids
 * through init, text and byte messages, handoff requests and exit. Binder callbacks are posted to
 * the UI thread before any view is touched. handoffBinder is set only in onServiceConnected, and
 * most binder buttons return early while it is null. Device-id filter choices go to static
 * DeviceManager fields and to the "data" preferences, and onCreate reads them back; the
 * filter-mode switches and the pad/phone toggle end by killing the process two seconds later.
 */
package com.vivo.handoff;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.log.LogHelper;

import device.props.SystemProps;

import com.google.gson.reflect.TypeToken;
import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.commonutil.CommonUtil;
import com.vivo.handoff.connectbase.test.BLEConnectUtil;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.aidl.HandoffApp;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Screen state lives in instance fields. The binder listeners never touch views directly; each one
 * posts a Runnable to the UI thread first.
 */
public class HandOffServiceActivity extends AppCompatActivity {
    final private static String TAG = "ServiceActivity";

    public final static boolean DEBUG_BUTTON = false;
    /**
     * Key under which the dock-widget listener is registered in onServiceConnected.
     */
    public static String DOCKID1 = "DOCKID001";

    public TextView tvDevices;
    public TextView tvAPPID;
    /**
     * Fixed ids for the two sample apps. The docker callback compares the incoming APPID against
     * them to pick an icon, and each app button passes one of them to the service.
     */
    public static String APPID1 = "30001";
    public static String APPID2 = "40001";
    public TextView tvServiceOn;
    public TextView tvObveZoServiceOn;
    public TextView tvAPPIDRemote;
    public TextView tvDockerWidget;
    public ImageView ivDockerWidget;
    /**
     * Null until onServiceConnected runs, so buttons that check it do nothing until the binding
     * has completed.
     */
    public IServiceManager handoffBinder;

    /**
     * Launch intent for the app shown in the dock widget. The docker callback writes it on the UI
     * thread and a tap on the widget icon starts it; null means the tap does nothing.
     */
    Intent dockerIntent;
    /**
     * onServiceConnected runs on the main thread some time after bindService in onCreate. It wraps
     * the raw IBinder and registers the dock-widget listener right away, so docker messages can
     * only arrive after this point.
     */
    public ServiceConnection handOffConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogHelper.debug(TAG, "onServiceConnected");
            // asInterface returns a proxy, or the local object when the service lives in the same
            // process. It is stored before registration, so the buttons can use it even if the
            // registration below throws.
            handoffBinder = IServiceManager.Stub.asInterface(iBinder);
            try {
                handoffBinder.registerDockerCallback(DOCKID1, new IMsgRecvListener.Stub() {
                    @Override
                    public void onMsgReceive(String APPID, String deviceID, int msgId, String msg, HandoffMsg handoffMsg) {// 小窗口的内部消息刷新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null msg is the clear signal: the label shows empty, the icon
                                // is hidden and dockerIntent is dropped, so a tap on the icon
                                // starts nothing.
                                if (msg == null) {
                                    tvDockerWidget.setText("docker widget: 空");
                                    ivDockerWidget.setVisibility(View.INVISIBLE);
                                    dockerIntent = null;
                                } else {
                                    // Only the two known ids update the widget, each with its own
                                    // drawable. A non-null message for any other id leaves the
                                    // label, icon and dockerIntent unchanged.
                                    if (APPID1.equals(APPID)) {
                                        tvDockerWidget.setText("docker widget:"+APPID+"--"+msg);
                                        ivDockerWidget.setVisibility(View.VISIBLE);
                                        ivDockerWidget.setImageResource(R.drawable.chrome);
                                        // msgStr is read as a package name. If handoffMsg is null
                                        // or msgStr is empty, dockerIntent keeps whatever it held
                                        // before. If the package has no launcher activity,
                                        // getLaunchIntentForPackage returns null and the icon tap
                                        // becomes a no-op.
                                        if(handoffMsg!=null&& !TextUtils.isEmpty(handoffMsg.msgStr))
                                            dockerIntent = getPackageManager().getLaunchIntentForPackage(handoffMsg.msgStr);
                                    } else if (APPID2.equals(APPID)) {
                                        tvDockerWidget.setText("docker widget:"+APPID+"--"+msg);
                                        ivDockerWidget.setVisibility(View.VISIBLE);
                                        ivDockerWidget.setImageResource(R.drawable.email);
                                        if(handoffMsg!=null&& !TextUtils.isEmpty(handoffMsg.msgStr))
                                            dockerIntent = getPackageManager().getLaunchIntentForPackage(handoffMsg.msgStr);
                                    }
                                }
                            }
                        });
                    }
                    @Override
                    public void onBytesReceive(String APPID, String deviceId, byte[] msgBytes) throws RemoteException {
                    }
                });
            } catch (RemoteException e) {
                // The binder stays stored when registration fails, so the app buttons still work
                // but the dock widget never updates.
                LogHelper.debug(TAG, "registerDockerCallback Exception", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only logs; nothing else is changed here.
            LogHelper.debug(TAG, "onServiceDisconnected");
        }
    };

    public TextView tvAPP1ConnectInfo;
    public TextView tvAPP2ConnectInfo;
    public TextView tvAPP1RcvMsg;
    public TextView tvAPP2RcvMsg;
    public EditText etAPP1msg;
    public EditText etAPP2msg;
    public LinearLayout llMostOuter;

    public TextView tvAppMessageInfo;
    public TextView tvAppMessageInfo2;
    public TextView tvAppMessageInfo3;
    public TextView tvDockerMessageInfo;

    public EditText vivoidET;
    public Button vivoidChangeBtn;
    public EditText vivoidET2;
    public Button vivoidChangeBtn2;
    public EditText vivoidET3;
    public Button vivoidChangeBtn3;
    public Button vivoPadChangeBtn;
    public Button vivoidNotFliter;

    public Handler handler;

    /**
     * One click handler for many views, chosen by the clicked view's id. Binder calls catch
     * RemoteException and only log it, so a failed call changes no state apart from any label set
     * after the try.
     */
    public void onBtnClick(View view) {
        if (view.getId() == R.id.btn_app1_login) {
            if (handoffBinder == null) return;
            try {
            // The app's registration data is turned into JSON with Gson and passed to initApp
            // together with the id.
            HandoffApp app1 = new HandoffApp(1, 2, APPID1, 0, "com.vivo.handoffAPP1", true, 1);
            String APP1Json = GsonUtil.gson.toJson(app1);
                int result = handoffBinder.initApp(APPID1, APP1Json);
                // A negative result means the service refused the app. The code is shown and the
                // method returns before any listener is registered, so a refused app gets no
                // messages or connection events.
                if (result < 0) {
                    tvAPP1ConnectInfo.setText("接力APP1: " + APPID1 + " 连接被拒绝:"+result);
                    return;
                }
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "init Exception", e);
            }
            tvAPP1ConnectInfo.setText("接力APP1: " + APPID1 + " 已连接");


            try {
                // Registered only after initApp succeeded. Incoming binder calls arrive on a
                // binder thread, which is why each one posts to the UI thread.
                handoffBinder.setMsgCallback(APPID1, new IMsgRecvListener.Stub() {
                    @Override
                    public void onMsgReceive(String APPID, String deviceID, int msgId, String msg, HandoffMsg handoffMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvAPP1RcvMsg.setText(msg);
                            }
                        });
                    }
                    @Override
                    public void onBytesReceive(String APPID, String deviceID, byte[] msgBytes) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the length goes on screen; the full array goes to the log
                                // through Arrays.toString, for example [1, 2, 3].
                                tvAPP1RcvMsg.setText("appId"+APPID+"  deviceID"+deviceID+" len:"+msgBytes.length);
                                LogHelper.debug(TAG, "appId"+APPID+"  deviceID"+deviceID+" len:"+msgBytes.length+"/n"+Arrays.toString(msgBytes));
                            }
                        });
                    }
                });
                // Connection events from both apps write to the same tvDockerMessageInfo, so the
                // label shows whichever event came last, prefixed with the app id.
                handoffBinder.setAppConnectedCallback(APPID1, new IAppConnectedListener.Stub() {
                    @Override
                    public void onAppConnectFail(String appID, String deviceID, int errorCode, String errorStr) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failure text carries the error code, device id and error
                                // string passed in by the service.
                                tvDockerMessageInfo.setText(appID + "Fail" + appID+":"+errorCode+" deviceID:"+deviceID+"-"+errorStr);
                            }
                        });
                    }

                    @Override
                    public void onAppConnected(String appID, String deviceID) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDockerMessageInfo.setText(appID + "AppC:"+appID+"dID:"+deviceID);
                            }
                        });
                    }

                    @Override
                    public void onAppDisconnected(String appID, String deviceID, int errorCode, String errorStr) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDockerMessageInfo.setText(appID + "Dis" + appID+":"+errorCode+":"+deviceID+"-"+errorStr);
                            }
                        });
                    }
                });
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "registerMsgCallback Exception", e);
            }
        } else if (view.getId() == R.id.btn_app2_login) {
            if (handoffBinder == null) return;
            try {
                // Same steps as the APP1 branch, using APPID2 and a different package name; the
                // local variable names are reused from that branch.
                HandoffApp app1 = new HandoffApp(1, 2, APPID2, 0, "com.vivo.email", true, 1);
                String APP1Json = GsonUtil.gson.toJson(app1);
                int result = handoffBinder.initApp(APPID2, APP1Json);
                if (result < 0) {
                    tvAPP2ConnectInfo.setText("接力APP2: " + APPID2 + " 连接被拒绝:"+result);
                    return;
                }
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "init Exception", e);
            }
            tvAPP2ConnectInfo.setText("接力APP2: " + APPID2 + " 已连接");


            try {
                // Mirrors the APP1 message listener but writes to tvAPP2RcvMsg.
                handoffBinder.setMsgCallback(APPID2, new IMsgRecvListener.Stub() {
                    @Override
                    public void onMsgReceive(String APPID, String deviceID, int msgId, String msg, HandoffMsg handoffMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvAPP2RcvMsg.setText(msg);
                            }
                        });
                    }
                    @Override
                    public void onBytesReceive(String APPID, String deviceID, byte[] msgBytes) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvAPP2RcvMsg.setText("appId"+APPID+"  deviceID"+deviceID+" len:"+msgBytes.length);
                                LogHelper.debug(TAG, "appId"+APPID+"  deviceID"+deviceID+" len:"+msgBytes.length+"/n"+Arrays.toString(msgBytes));
                            }
                        });
                    }
                });
                // Shares tvDockerMessageInfo with APP1's connection listener.
                handoffBinder.setAppConnectedCallback(APPID2, new IAppConnectedListener.Stub() {
                    @Override
                    public void onAppConnectFail(String appID, String deviceID, int errorCode, String errorStr) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDockerMessageInfo.setText(appID + "Fail" + appID+":"+errorCode+" deviceID:"+deviceID+"-"+errorStr);
                            }
                        });
                    }

                    @Override
                    public void onAppConnected(String appID, String deviceID) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDockerMessageInfo.setText(appID + "AppC:"+appID+"dID:"+deviceID);
                            }
                        });
                    }

                    @Override
                    public void onAppDisconnected(String appID, String deviceID, int errorCode, String errorStr) throws RemoteException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDockerMessageInfo.setText(appID + "Dis" + appID+":"+errorCode+":"+deviceID+"-"+errorStr);
                            }
                        });
                    }
                });
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "registerMsgCallback Exception", e);
            }
        } else if (view.getId() == R.id.btn_app1_logout) {
            if (handoffBinder == null) return;
            try {
                // Asks the service to drop APPID1, then resets the label.
                handoffBinder.exitApp(APPID1);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "exit Exception", e);
            }
            tvAPP1ConnectInfo.setText("接力APP1: " + APPID1 + " 未连接");
        } else if (view.getId() == R.id.btn_app2_logout) {
            if (handoffBinder == null) return;
            try {
                handoffBinder.exitApp(APPID2);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "exit Exception", e);
            }
            tvAPP2ConnectInfo.setText("接力APP2: " + APPID2 + " 未连接");
        } else if (view.getId() == R.id.btn_app1_send_dockermsg) {
            if (handoffBinder == null) return;
            String msg = etAPP1msg.getText().toString();
            try {
                HandoffMsg handoffmsg = new HandoffMsg();
                // Carries five fixed bytes and a fixed package name in msgStr. The docker callback
                // in this class reads msgStr of incoming messages as the package to launch from
                // the widget.
                handoffmsg.msgBytes = new byte[]{1, 2, 3, 4, 5};
                handoffmsg.msgStr = "com.vivo.easyshare";
                // This button sends under id 300 and its cancel button uses 301; the in-app send
                // and cancel buttons use 200 and 201.
                handoffBinder.sendMsg(APPID1, 300, msg, handoffmsg);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "sendMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app1_sendmsg) {
            if (handoffBinder == null) return;
            String msg = etAPP1msg.getText().toString();
            try {
                // Passes an empty HandoffMsg rather than null, unlike the cancel branches.
                handoffBinder.sendMsg(APPID1, 200, msg, new HandoffMsg());
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "sendMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app1_cancel_dockermsg) {
            if (handoffBinder == null) return;
            try {
                // The cancel sends only the id, with null text and a null HandoffMsg. A null msg
                // is what the docker callback treats as clearing the widget.
                handoffBinder.sendMsg(APPID1, 301, null, null);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "cancelMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app1_cancelmsg) {
            if (handoffBinder == null) return;
            try {
                handoffBinder.sendMsg(APPID1, 201, null, null);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "cancelMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app2_send_dockermsg) {
            String msg = "";
            // Builds a 2700-character string from 90 copies of a 30-character digit run.
            for (int i = 0; i < 90; i++) {
                msg = msg+"012345678901234567890123456789";
            }
            MsgBeanBytes msgBeanBytes = new MsgBeanBytes(100, "aa1111",
                    "30001", msg, null);
            // The bean is packed into a byte array and sent raw through sendBytes. The toast shows
            // the array length and the service's return value together.
            byte[] senddata = ParcelUtil.pack(msgBeanBytes);
            // Stays 0 when sendBytes throws, so the toast then shows 0.
            int btransrest = 0;
            try {
                btransrest = handoffBinder.sendBytes(APPID2, senddata);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(this, "长度:"+senddata.length+" 返回值:"+btransrest, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btn_app2_sendmsg) {
            if (handoffBinder == null) return;
            String msg = etAPP2msg.getText().toString();
            try {
                // Fills 1024 bytes with the index cast to byte, which wraps around. Index 127
                // gives 127, 128 gives -128, 200 gives -56 and 255 gives -1, so the 0..255 pattern
                // repeats four times.
                byte[] omsg = new byte[1024];
                for (int msgi = 0; msgi < omsg.length; msgi++)
                    omsg[msgi] = (byte) msgi;
                handoffBinder.sendBytes(APPID2, omsg);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "sendMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app2_cancel_dockermsg) {
            if (handoffBinder == null) return;
            try {
                handoffBinder.sendMsg(APPID2, 301, null, null);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "cancelMsg Exception", e);
            }
        } else if (view.getId() == R.id.btn_app2_cancelmsg) {
            if (handoffBinder == null) return;
            try {
                handoffBinder.sendMsg(APPID2, 201, null, null);
            } catch (RemoteException e) {
                LogHelper.debug(TAG, "cancelMsg Exception", e);
            }
        } else if (view.getId() == R.id.iv_docker_widget) {
            // dockerIntent stays null until a docker message names a launchable package, so early
            // taps do nothing.
            if (dockerIntent != null) startActivity(dockerIntent);
        } else if (view.getId() == R.id.btn_start_brocast) { // 开启广播
            LogHelper.debug(TAG, "btn_start_brocast开始");
            // Broadcasting and scanning go through static utilities, not the binder, so these two
            // branches do not depend on the service binding.
            ConnectManagerUtil.startBrocast();
            LogHelper.debug("hos", "btn_start_brocast结束");

        } else if (view.getId() == R.id.btn_start_scan) { // 开启扫描
            LogHelper.debug(TAG, "btn_start_scan开始");
            BLEConnectUtil.getInstance().requestScan();
            LogHelper.debug(TAG, "btn_start_scan结束");
        } else if (view.getId() == R.id.btn_request_handoff) { // 请求接力
            LogHelper.debug(TAG, "btn_request_handoff开始");
            String onlinedevices = null;
            try {
                // The online device list comes back as a JSON string and is parsed into
                // HandoffDevice objects. The anonymous TypeToken subclass is needed because Gson
                // cannot see a List's element type through erasure.
                onlinedevices = handoffBinder.getOnlineDeviceList();
                List<HandoffDevice> devices = GsonUtil.gson.fromJson(onlinedevices, new TypeToken<List<HandoffDevice>>(){}.getType());
                // Only the first device in list order is asked. An empty list sends nothing and
                // leaves the label unchanged. The catch takes any Exception, so a binder or parse
                // failure is only logged.
                if (devices.size() > 0) {// 只取第一个来请求
                    HandoffDevice device = devices.get(0);
                    handoffBinder.requestAppHandoff(APPID1, device.deviceId);
                    // The label names the device the request went to.
                    tvAPP1RcvMsg.setText("已向" + device.deviceId + "发送请求");
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "getOnlineDeviceList Exception", e);
            }
            LogHelper.debug(TAG, "btn_request_handoff结束");
        } else if (view.getId() == R.id.btn_disconnect_handoff) {
            LogHelper.debug(TAG, "btn_disconnect_handoff开始");
            if (handoffBinder != null) {
                try {
                    handoffBinder.disconnectHandoff(APPID1);
                    tvAPP1RcvMsg.setText("已断开" + APPID1 + "请求");
                } catch (RemoteException e) {
                    LogHelper.debug(TAG, "cancelMsg Exception", e);
                }
            }
            LogHelper.debug(TAG, "btn_disconnect_handoff结束");
        } else if (view.getId() == R.id.btn_vivoid_change) {

            // Clearing focus first hides the change button through the focus listener set in
            // onCreate.
            vivoidET.clearFocus();
            // The trimmed text goes straight into the static filter field, so " ABC " becomes
            // "ABC"; an empty field stores an empty filter.
            DeviceManager.fliterDeviceId = vivoidET.getText().toString().trim();

            // Written under key "name" in the "data" file, the same file and key onCreate reads
            // back. commit writes synchronously before the handler continues.
            SharedPreferences.Editor map = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            map.putString("name", DeviceManager.fliterDeviceId);
            map.commit();
        } else if (view.getId() == R.id.btn_vivoid_change2) {
            vivoidET2.clearFocus();
            // Second filter slot, stored under "name2" in the same file.
            DeviceManager.fliterDeviceId2 = vivoidET2.getText().toString().trim();

            SharedPreferences.Editor map = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            map.putString("name2", DeviceManager.fliterDeviceId2);
            map.commit();

        } else if (view.getId() == R.id.btn_vivoid_change3) {
            vivoidET3.clearFocus();
            // Third filter slot, stored under "name3".
            DeviceManager.fliterDeviceId3 = vivoidET3.getText().toString().trim();

            SharedPreferences.Editor map = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            map.putString("name3", DeviceManager.fliterDeviceId3);
            map.commit();
        } else if (view.getId() == R.id.btn_vivoid_not_fliter) {
            // Stores "true" under "notFliter", the value onCreate treats as filtering off. The
            // static flag is also set, so the running process follows the setting until it is
            // killed.
            SharedPreferences.Editor map = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            map.putString("notFliter", "true");
            DeviceManager.notFliterAll = true;
            map.commit();
            vivoidET.setText("不设置过滤");
            vivoidET2.setText("不设置过滤");
            vivoidET3.setText("不设置过滤");
            Toast.makeText(HandOffServiceActivity.this, "2秒后关闭，已经设置不过滤DeviceID，所有扫描的设备均会自动连接", Toast.LENGTH_SHORT).show();
            // Broadcasting is stopped before the process is killed.
            ConnectManagerUtil.stopBrocast();
            // The 2000 ms delay lets the toast appear before killProcess ends the process. On the
            // next launch, onCreate reads the stored value back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 2000);

        } else if (view.getId() == R.id.btn_vivoid_fliter) {
            SharedPreferences.Editor map = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            // Any value other than "true" makes onCreate take the filtering branch. The three
            // fields are cleared on screen only; the stored names are kept, so onCreate restores
            // any non-empty ones on restart.
            map.putString("notFliter", "");
            DeviceManager.notFliterAll = false;
            map.commit();
            vivoidET.setText("");
            vivoidET2.setText("");
            vivoidET3.setText("");
            Toast.makeText(HandOffServiceActivity.this, "2秒后关闭，已经设置过滤特定DeviceID", Toast.LENGTH_SHORT).show();
            ConnectManagerUtil.stopBrocast();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 2000);

        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handoff_service);
        Toast.makeText(this, "BUILD_TIME:2022-03-21 20:40",Toast.LENGTH_LONG ).show();
        LogHelper.debug(TAG, "--------"+"ServiceActivity onCreate----() " + this);
        // The title uses DeviceManager.deviceId as it stands when the screen is created.
        setTitle("Service" + " 本机设备:  " + DeviceManager.deviceId);
        tvAPP1ConnectInfo = (TextView) findViewById(R.id.tv_app1_connectinfo);
        tvAPP2ConnectInfo = (TextView) findViewById(R.id.tv_app2_connectinfo);
        tvAPP1RcvMsg = (TextView) findViewById(R.id.tv_app1_rcvmsg);
        tvAPP2RcvMsg = (TextView) findViewById(R.id.tv_app2_rcvmsg);
        tvServiceOn = (TextView) findViewById(R.id.tv_service_on);
        tvObveZoServiceOn = (TextView) findViewById(R.id.tv_connbaseservice_on);
        tvDockerWidget = (TextView) findViewById(R.id.tv_docker_widget);
        ivDockerWidget = (ImageView) findViewById(R.id.iv_docker_widget);

        tvDevices = (TextView) findViewById(R.id.tv_devices_info);
        tvAPPID = (TextView) findViewById(R.id.tv_appids_info);
        tvAPPIDRemote = (TextView) findViewById(R.id.tv_appids_remote_info);
        tvAppMessageInfo = (TextView) findViewById(R.id.tv_app_message_info);
        tvAppMessageInfo2 = (TextView) findViewById(R.id.tv_app_message_info2);
        tvAppMessageInfo3 = (TextView) findViewById(R.id.tv_app_message_info3);
        tvDockerMessageInfo = (TextView) findViewById(R.id.tv_docker_message_info);

        llMostOuter = findViewById(R.id.ll_most_outside);
        // Tapping a blank part of the outer layout moves focus onto it. That takes focus away from
        // any EditText, whose focus listeners then hide the change buttons. Returning false leaves
        // the touch unconsumed.
        llMostOuter.setOnTouchListener((v, event) -> {
            // 失去焦点，避免 EditText 一直是编辑状态
            llMostOuter.setFocusable(true);
            llMostOuter.setFocusableInTouchMode(true);
            llMostOuter.requestFocus();

            // 点击空白区域关闭软键盘
            Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
            // The instanceof test also covers a null return from getSystemService.
            if (systemService instanceof InputMethodManager){
                ((InputMethodManager) systemService).hideSoftInputFromWindow(llMostOuter.getWindowToken(), 0);
            }
            return false;
        });
        etAPP1msg = (EditText) findViewById(R.id.et_app1_sendmsg); // 应用内部消息
        etAPP2msg = (EditText) findViewById(R.id.et_app2_sendmsg);

        vivoidET = (EditText) findViewById(R.id.et_vivoid);
        vivoidChangeBtn = (Button) findViewById(R.id.btn_vivoid_change);
        vivoidET2 = (EditText) findViewById(R.id.et_vivoid2);
        vivoidChangeBtn2 = (Button) findViewById(R.id.btn_vivoid_change2);
        vivoidET3 = (EditText) findViewById(R.id.et_vivoid3);
        vivoidChangeBtn3 = (Button) findViewById(R.id.btn_vivoid_change3);
        vivoPadChangeBtn = (Button) findViewById(R.id.btn_vivo_pad);
        vivoidNotFliter = (Button) findViewById(R.id.btn_vivoid_not_fliter);

        // The button text starts from the current isPad flag; the listener below flips it.
        if(SystemProps.isPad) vivoPadChangeBtn.setText("设置我是Phone");
        vivoPadChangeBtn.setOnClickListener(new View.OnClickListener() {// 切换本机是PAD还是Phone，然后结束进程
            @Override
            public void onClick(View v) {
                // Flips the flag in memory, updates the label and the title, and persists the
                // choice through CommonUtil.setPadtoSP. The toast then asks for a manual restart
                // before the process is killed.
                if(SystemProps.isPad) {
                    SystemProps.isPad = false;
                    vivoPadChangeBtn.setText("设置我是Pad");
                    ServiceInfoUtil.setTitle(DeviceManager.deviceId);
                    CommonUtil.setPadtoSP(false);
                    Toast.makeText(v.getContext().getApplicationContext(), "已经设置本机为Phone，将关闭程序，请手动重启", Toast.LENGTH_SHORT).show();
                }else {
                    SystemProps.isPad = true;
                    vivoPadChangeBtn.setText("设置我是Phone");
                    ServiceInfoUtil.setTitle(DeviceManager.deviceId);
                    CommonUtil.setPadtoSP(true);
                    Toast.makeText(v.getContext().getApplicationContext(), "已经设置本机为PAD，将关闭程序，请手动重启", Toast.LENGTH_SHORT).show();
                }
                ConnectManagerUtil.stopBrocast();
                // handler is assigned only at the end of onCreate, but clicks are dispatched after
                // onCreate returns, so it is set by then. The same 2000 ms delay is used by the
                // filter switches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }
        });

        vivoidET.setOnFocusChangeListener(new View.OnFocusChangeListener() { // DEVICE ID 过滤
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The change button is visible only while its field has focus, and the text colour
                // marks the editing state.
                if (hasFocus) {
                    vivoidET.setTextColor(getResources().getColor(R.color.dark_blue));
                    vivoidChangeBtn.setVisibility(View.VISIBLE);
                } else {
                    vivoidET.setTextColor(getResources().getColor(R.color.black));
                    vivoidChangeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same focus pattern for the second field and its change button.
        vivoidET2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    vivoidET2.setTextColor(getResources().getColor(R.color.dark_blue));
                    vivoidChangeBtn2.setVisibility(View.VISIBLE);
                } else {
                    vivoidET2.setTextColor(getResources().getColor(R.color.black));
                    vivoidChangeBtn2.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Same focus pattern for the third field and its change button.
        vivoidET3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    vivoidET3.setTextColor(getResources().getColor(R.color.dark_blue));
                    vivoidChangeBtn3.setVisibility(View.VISIBLE);
                } else {
                    vivoidET3.setTextColor(getResources().getColor(R.color.black));
                    vivoidChangeBtn3.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 启动远程接力服务
        Intent handOffServiceIntent = new Intent();
        // The explicit component pins the target to a service class in this app's own package;
        // with a component set, the action does not decide the target.
        handOffServiceIntent.setAction("com.vivo.handoffserviceremote");
        handOffServiceIntent.setComponent(new ComponentName(getPackageName(), "com.vivo.handoff.service.HandoffServiceRemote"));
        // Started as well as bound, so the remote service keeps running when this screen closes;
        // the binding hands handOffConnection the binder that the buttons call.
        startService(handOffServiceIntent);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder reaches
        // handOffConnection later on the main thread, never before onCreate returns.
        bindService(handOffServiceIntent, handOffConnection, Context.BIND_AUTO_CREATE);

        SharedPreferences map = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to "true", so on a first launch with nothing stored, filtering is off and all
        // three fields show the no-filter text.
        String notFliter = map.getString("notFliter", "true");

        if ("true".equals(notFliter)) {
            vivoidET.setText("不设置过滤");
            vivoidET2.setText("不设置过滤");
            vivoidET3.setText("不设置过滤");
            DeviceManager.notFliterAll = true;
        } else {
            // Each stored name is restored only if non-empty; a blank entry leaves the
            // DeviceManager field as it was.
            String name = map.getString("name", "");
            if (!TextUtils.isEmpty(name)) {
                DeviceManager.fliterDeviceId = name;
                vivoidET.setText(name);
            }
            String name2 = map.getString("name2", "");
            if (!TextUtils.isEmpty(name2)) {
                DeviceManager.fliterDeviceId2 = name2;
                vivoidET2.setText(name2);
            }
            String name3 = map.getString("name3", "");
            if (!TextUtils.isEmpty(name3)) {
                DeviceManager.fliterDeviceId3 = name3;
                vivoidET3.setText(name3);
            }
        }

        // Main-looper handler for the delayed process kills.
        handler = new Handler(getMainLooper());
        // Registers this screen with ServiceInfoUtil; onDestroy undoes it.
        ServiceInfoUtil.setActivity(this);
   }

    @Override
    protected void onDestroy() {
        LogHelper.debug(TAG, "--------"+"ServiceActivity onDestroy----() " + this);
        // Cleared only if it still points at this instance. A newer instance that registered
        // itself in its own onCreate is therefore not wiped when an older one is destroyed.
        if(ServiceInfoUtil.activity == this) {
            LogHelper.debug(TAG, "--------"+"ServiceInfoUtil activity----(== this) " + this);
            ServiceInfoUtil.activity = null;
        }
        super.onDestroy();
    }

}

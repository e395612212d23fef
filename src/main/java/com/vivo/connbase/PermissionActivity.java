/*
 * Requests fine location permission, broadcasts the outcome on EventBus and closes, showing no
 * content of its own. The request starts after a 10 ms RxJava timer, and the result is handled on
 * the main thread. A grant posts PayloadEvent 3 and a denial posts PayloadEvent 2; the activity
 * finishes either way. The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.vivo.connbase;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.obvezo.ConnLog;
import com.vivo.connbase.event.IntStringEvent;
import com.vivo.connbase.event.PayloadEvent;
import com.vivo.connbase.permission.PermissionHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionActivity extends FragmentActivity {

    private static final String[] permissions = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };
    String tag = "PermissionActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();


        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        EventBus.getDefault().register(this);
        final PermissionHelper permissionHelper = new PermissionHelper(this);

        // Composing the request onto the timer makes it start after onCreate has returned, not
        // inside it.
        Observable.timer(10L, TimeUnit.MILLISECONDS)
                .compose(permissionHelper.request(permissions))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean integer) throws Exception {
                        ConnLog.info(tag, "onNetStateChanged, isNetworkActive=1" + integer);
                        if (integer) {
                            EventBus.getDefault().post(new PayloadEvent(3, null));
                        } else {
                            EventBus.getDefault().post(new PayloadEvent(2, null));
                        }
                        finish();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntStringEvent event) {


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}

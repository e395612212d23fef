/*
 * Keeps one shared registry that maps each LifecycleCallback class to an instance and to the
 * process it should run in, and forwards Application's attachBaseContext, onCreate and onTerminate
 * to the matching instances. Modules call registerCallback, which builds the instance by
 * reflection. The Application calls the dispatch methods. Each dispatch returns false at once in
 * the process named by setProcessName, and otherwise invokes every callback whose recorded process
 * equals the current one. The current process is found by matching Process.myPid() against
 * ActivityManager's running-process list on every check, and exceptions from creation or callbacks
 * are printed and swallowed.
 */
package com.vivo.obvezo.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LifecycleManager管理所有注册的LifecycleCallback
 * 用于分发Application的生命周期方法:
 * Application#onCreate, Application#attachBaseContext, Application#onTerminate
 */

public final class LifecycleManager {

    /**
     * Created on the first getInstance call; the constructor is private, so that method is the
     * only way to obtain it.
     */
    private static LifecycleManager instance = null;
    // 记录已经注册的LifecycleCallback及其进程名, 以回调类型为key
    private final ConcurrentHashMap<Class<? extends LifecycleCallback>, LifecycleCallback> callbacks =
            new ConcurrentHashMap<>();
    /**
     * Process name per registered class, looked up during dispatch with the same class key as
     * callbacks.
     */
    private final ConcurrentHashMap<Class<? extends LifecycleCallback>, String> processes =
            new ConcurrentHashMap<>();
    // 主进程名
    private String processName;

    // 私有构造函数, 限制对象的创建机制
    private LifecycleManager() {
    }

    // 获取单例对象
    public static LifecycleManager getInstance() {
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                // Checked again under the lock so a thread that waited while another created the
                // instance does not create a second one.
                if (instance == null) {
                    instance = new LifecycleManager();
                }
            }
        }

        return instance;
    }

    // 进程名匹配
    private boolean isProcessMatch(String processName, Context context) {
        // A null or empty name never matches, so with no main-process name set isMainProcess is
        // false.
        if (TextUtils.isEmpty(processName) || context == null) {
            return false;
        }

        final String currentProcessName = getCurrentProcessName(context);
        // The empty string returned when the pid is not found never equals the non-empty name
        // checked above, so the result is then false.
        return currentProcessName.equals(processName);
    }

    // 获取当前进程名, 找不到时返回空字符串
    private String getCurrentProcessName(Context context) {
        int currentPid = Process.myPid();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Linear scan of the running processes for this pid; a dispatch repeats it once per
        // registered callback.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo :
                activityManager.getRunningAppProcesses()) {
            if (appProcessInfo.pid == currentPid) {
                return appProcessInfo.processName;
            }
        }

        return "";
    }

    // 设置主进程名, 在主进程中不分发生命周期回调
    public void setProcessName(String processName) {
        // Example: set to "app"; in process "app" every dispatch returns false at once, while in
        // "app:push" the callbacks registered for "app:push" run. Leaving it null lets dispatch
        // run in every process.
        this.processName = processName;
    }

    /**
     * 每个模块需要通过这个注册方法来完成本模块需要进行生命周期处理的Callback
     *
     * @param process      生命周期回调所在进程, 通过process匹配
     * @param mCallbackCls 生命周期回调的类型
     */
    public void registerCallback(String process, Class<? extends LifecycleCallback> mCallbackCls) {

        // A class registered once keeps its first process; a later call with a different process
        // is ignored.
        if (mCallbackCls == null || callbacks.containsKey(mCallbackCls)) {
            return;
        }
        LifecycleCallback callback = null;
        try {
            // Needs a public no-arg constructor, or the failure is printed and nothing is added. A
            // null process makes put throw, which the same catch handles. Several classes may
            // share one process; each gets the dispatches of that process.
            callback = mCallbackCls.newInstance();
            // The process is recorded before the instance is added, so once an instance is in
            // callbacks its process is already present.
            processes.put(mCallbackCls, process);
            callbacks.put(mCallbackCls, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分发Application#onCreate方法到各个模块
     *
     * @param app Application的实例对象
     * @return true, 有匹配当前进程的回调; false, 没有分发.
     */
    public boolean dispatchOnCreate(Application app) {
        // Callbacks registered for the main process name itself never run, because this check
        // returns before the loop.
        if (isMainProcess(app)) {
            return false;
        }

        boolean res = false;

        // ConcurrentHashMap iteration has no fixed order and does not throw if registrations
        // happen meanwhile, so callbacks must not depend on running before one another.
        for (Map.Entry<Class<? extends LifecycleCallback>, LifecycleCallback> entry : callbacks.entrySet()) {
            if (isProcessMatch(processes.get(entry.getKey()), app)) {
                try {
                    // Set before the call, so a callback that throws still makes the method return
                    // true.
                    res = true;
                    entry.getValue().onCreate(app);
                } catch (Exception e) {
                    // Catching here lets the remaining callbacks run after one fails; Errors are
                    // not caught.
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 分发Application#attachBaseContext到各个模块
     *
     * @param base 传入attachBaseContext的Context
     * @return true, 有匹配当前进程的回调; false, 没有分发.
     */
    public boolean dispatchAttachBaseContext(Context base) {
        // Same main-process check and loop as dispatchOnCreate, with the base Context used for the
        // process lookup.
        if (isMainProcess(base)) {
            return false;
        }

        boolean res = false;
        for (Map.Entry<Class<? extends LifecycleCallback>, LifecycleCallback> entry : callbacks.entrySet()) {
            if (isProcessMatch(processes.get(entry.getKey()), base)) {
                try {
                    res = true;
                    entry.getValue().attachBaseContext(base);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 分发Application#onTerminate到各个模块
     *
     * @param app Application的实例对象
     * @return true, 有匹配当前进程的回调; false, 没有分发.
     */
    public boolean dispatchOnTerminate(Application app) {
        // Same flow as dispatchOnCreate, except onTerminate receives no argument.
        if (isMainProcess(app)) {
            return false;
        }

        boolean res = false;
        for (Map.Entry<Class<? extends LifecycleCallback>, LifecycleCallback> entry : callbacks.entrySet()) {
            if (isProcessMatch(processes.get(entry.getKey()), app)) {
                try {
                    res = true;
                    entry.getValue().onTerminate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    // 判断当前进程是不是设置的主进程
    public boolean isMainProcess(Context context) {
        // True only when a main-process name is set and equals the current process name.
        return isProcessMatch(processName, context);
    }
}

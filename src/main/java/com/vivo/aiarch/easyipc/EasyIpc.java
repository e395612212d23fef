/*
 * EasyIpc is a static entry point for binder-based calls between apps: init stores the Application
 * once, sets up logging and event reporting, and must run before register, getApplication or
 * getService. A server registers interface types with object factories, and a client asks for a
 * service by name and service class. getService checks the channel in ChannelManager and sends a
 * request with no method through a Sender. It then wraps the connection in a dynamic Proxy whose
 * calls go to ProxyHandler. Listener, connection and timeout calls pass straight to the
 * ChannelManager singleton.
 */
package com.vivo.aiarch.easyipc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import com.vivo.aiarch.easyipc.core.channel.ChannelManager;
import com.vivo.aiarch.easyipc.core.channel.IpcListener;
import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiarch.easyipc.core.channel.ProxyHandler;
import com.vivo.aiarch.easyipc.core.connect.ConnectInfo;
import com.vivo.aiarch.easyipc.core.entity.Response;
import com.vivo.aiarch.easyipc.core.sender.Sender;
import com.vivo.aiarch.easyipc.core.sender.SenderFactory;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.log.Logger;
import com.vivo.aiarch.easyipc.report.ReportManager;
import com.vivo.aiarch.easyipc.util.ClassValidator;
import com.vivo.aiarch.easyipc.util.DefaultObjectFactory;
import com.vivo.aiarch.easyipc.util.InterceptorRegistry;
import com.vivo.aiarch.easyipc.util.ObjectFactoryRegistry;
import com.vivo.aiarch.easyipc.util.ProxyRegistry;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class EasyIpc {
    /**
     * Holds the limit in bytes; the default 65536 is 64 * 1024, the 64K named on
     * setAshmemThreshold, which replaces it.
     */
    private static int ASHMEM_THRESHOLD = 65536;
    /**
     * Set at most once, by the first init call with a non-null Application; checkInitialize and
     * getService read it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    /**
     * 添加关注对象，如果对象的状态发生改变，需要进行回调。
     *
     * @param listener 状态监听对象
     * @param serviceName    添加关注的service的名称
     * @return true 添加关注成功， false 添加关注失败
     */
    public static boolean addIpcListener(@NonNull String serviceName, @NonNull IpcListener listener) {
        // Each overload that takes no service class, here and below, uses IpcService0, so it only
        // reaches a server that exposes that subclass.
        return addIpcListener(serviceName, IpcService.IpcService0.class, listener);
    }

    /**
     * 连接解绑
     *
     * @param serviceName service的名称
     */
    public static void disconnect(@NonNull String serviceName) {
        disconnect(serviceName, IpcService.IpcService0.class);
    }

    /**
     * 获取service接口，从而进行实际的调用
     *
     * @param serviceName service的名称
     * @param clz         接口类型，与 register 的类型应该匹配
     * @param <T>         接口类型
     * @return service 的一个代理，实际调用服务时候，直接调用这个返回值的对应方法即可
     */
    @Nullable
    public static <T> T getService(@NonNull String serviceName, @NonNull Class<T> clz) {
        return getService(serviceName, clz, IpcService.IpcService0.class);
    }

    /**
     * init方法，无埋点打点默认开启
     */
    public static void init(Application application) {
        init(application, true);
    }

    /**
     * 连接是否可用
     *
     * @param serviceName service的名称
     * @return connect available
     */
    public static boolean isConnected(@NonNull String serviceName) {
        return isConnected(serviceName, IpcService.IpcService0.class);
    }

    /**
     * 注册接口类型及实例提供类
     *
     * @param clz 接口类型
     */
    public static void register(@NonNull Class clz) {
        // Goes through the generic register, so it also throws IllegalStateException before init.
        register(clz, new DefaultObjectFactory<>(clz));
    }

    /**
     * 移除关注对象
     *
     * @param serviceName service的名称
     * @param listener        状态监听器
     *
     * @return true 如果移除关注成功，false 如果之前没有关注对应的service
     */
    public static boolean removeIpcListener(@NonNull String serviceName,
                                            @NonNull IpcListener listener) {
        return removeIpcListener(serviceName, IpcService.IpcService0.class, listener);
    }

    /**
     * 添加关注对象，如果对象的状态发生改变，需要进行回调。
     *
     * @param listener 状态监听对象
     * @param serviceName    添加关注的service的名称
     * @param serviceClz        handle service class
     * @return true 添加关注成功， false 添加关注失败
     */
    public static boolean addIpcListener(@NonNull String serviceName,
                                         @NonNull Class<? extends IpcService> serviceClz,
                                         @NonNull IpcListener listener) {
        return ChannelManager.getInstance().addIpcListener(serviceName, serviceClz, listener);
    }

    /**
     * 连接解绑
     *
     * @param serviceName service的名称
     * @param serviceClz  handle service class
     */
    public static void disconnect(@NonNull String serviceName,
                                  @NonNull Class<? extends IpcService> serviceClz) {
        ChannelManager.getInstance().disconnect(serviceName, serviceClz);
    }

    /**
     * 获取service接口，从而进行实际的调用
     *
     * @param serviceName service的名称
     * @param clz         接口类型，与 register 的类型应该匹配
     * @param serviceClz  handle service class
     * @param <T>         接口类型
     * @return service 的一个代理，实际调用服务时候，直接调用这个返回值的对应方法即可
     */
    @Nullable
    public static <T> T getService(@NonNull String serviceName, @NonNull Class<T> clz,
                                   @NonNull Class<? extends IpcService> serviceClz) {
        // Checks the interface type before any channel work is done.
        ClassValidator.validate(clz);

        // An unknown or unfinished connection returns null instead of throwing, so callers must
        // connect and null-check the result.
        if (!ChannelManager.getInstance().isAvailable(serviceName, serviceClz)) {
            Logger.warn("Service Unavailable: You have not connected the serviceClz or the "
                    + "connection is not completed.");
            return null;
        }

        // Reads sApplication directly, so init must have run; the connection carries the interface
        // type and this app's package name.
        ConnectInfo object =
                new ConnectInfo(clz, sApplication.getPackageName(), 0);

        Sender sender = SenderFactory.create(serviceName, serviceClz, 0, object);

        Logger.debug("step10:getService.sender = " + sender);

        try {
            // Sends with no method and no arguments; the response only decides whether a proxy is
            // built.
            final Response resp = sender.send((Method) null, (Object[]) null);
            Logger.debug("step18:getService:response = " + resp +
                    ", sender = " + sender + ", object = " + object);
            // A null response counts as success; only a response that reports failure stops here.
            if (resp != null && !resp.isSuccess()) {
                Logger.warn("Error message: " + resp.getMessage() + ", error code = "
                        + resp.getErrorCode());
                return null;
            }
        } catch (EasyIpcException e) {
            Logger.error("EasyIpcException：e =", e);
            return null;
        }

        // The status is changed only after the send succeeded.
        object.setStatus(1);

        return getProxy(serviceName, serviceClz, object);
    }

    /**
     * 初始化EasyIpc
     *
     * @param application 全局上下文，理论上讲使用 App 的 Context 。
     */
    public static void init(Application application, boolean isReport) {
        // Later calls are ignored, including their isReport value, so the first Application and
        // report setting stay in force.
        if (sApplication != null) {
            return;
        }
        // With a null application nothing is stored, so a later call can still initialise.
        if (application != null) {
            sApplication = application;
            // Must follow the assignment above, because initEasyIpcLog builds the tag from
            // sApplication's package name.
            initEasyIpcLog();
            //初始化无埋点代码
            initVCode(application, isReport);
        } else {
            Logger.warn("EasyIpc init, but get null context");
        }
    }

    /**
     * 连接是否可用
     *
     * @param serviceName service的名称
     * @param serviceClz  handle service class
     * @return connect available
     */
    public static boolean isConnected(@NonNull String serviceName,
                                      @NonNull Class<? extends IpcService> serviceClz) {
        return ChannelManager.getInstance().isConnected(serviceName, serviceClz);
    }

    /**
     * 注册接口类型及对象工厂
     *
     * @param clz     接口类型
     * @param factory 对象工厂
     */
    public static <T> void register(@NonNull Class<T> clz,
                                    @NonNull IObjectFactory<T> factory) {
        // Registration needs init first; before it this throws IllegalStateException.
        checkInitialize();
        ObjectFactoryRegistry.getInstance().register(clz, factory, true);
    }

    /**
     * 移除关注对象
     *
     * @param listener 状态监听器
     * @param serviceName    service的名称
     * @param serviceClz     handle service class
     * @return true 如果移除关注成功，false 如果之前没有关注对应的service
     */
    public static boolean removeIpcListener(@NonNull String serviceName,
                                            @NonNull Class<? extends IpcService> serviceClz,
                                            @NonNull IpcListener listener) {
        return ChannelManager.getInstance().removeIpcListener(serviceName, serviceClz, listener);
    }

    /**
     * IpcService.handleRequest asks every registered interceptor about each incoming request.
     */
    public static void addServiceInterceptor(@NonNull IServiceInterceptor interceptor) {
        InterceptorRegistry.getInstance().addInterceptor(interceptor);
    }

    private static void checkInitialize() {
        if (sApplication == null) {
            throw new IllegalStateException("easyipc has not been initialized.");
        }
    }


    /**
     * Throws IllegalStateException before init; IpcService uses it to report the server package
     * name.
     */
    public static Application getApplication() {
        checkInitialize();
        return sApplication;
    }

    /**
     * The value is in bytes, while setAshmemThreshold takes K.
     */
    public static int getAshmemThreshold() {
        return ASHMEM_THRESHOLD;
    }

    public static boolean getLogSwitch() {
        return Logger.getSwitch();
    }

    /**
     * 获取日志优先级
     *
     * @return 优先级的值
     */
    public static int getPriority() {
        return Logger.getPriority();
    }

    /**
     * Builds a proxy that implements only the interface stored in the connection, using that
     * interface's class loader. Every call on it goes to a ProxyHandler for the same service name,
     * class and connection. The unchecked cast holds when T matches the class passed to
     * getService.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getProxy(@NonNull String serviceName,
                                  @NonNull Class<? extends IpcService> serviceClz,
                                  @NonNull ConnectInfo object) {
        Class<?> clz = object.getInterfaceClass();
        Object proxyObj = Proxy.newProxyInstance(clz.getClassLoader(),
                new Class<?>[]{clz}, new ProxyHandler(serviceName, serviceClz, object));

        // Records the proxy with its service name, service class and connection id, boxed as a
        // Long.
        ProxyRegistry.getInstance().register(serviceName, serviceClz, proxyObj,
                Long.valueOf(object.getConnectId()));

        return (T) proxyObj;
    }

    /**
     * 获取当前设置的日志标签
     *
     * @return Tag
     */
    public static String getTag() {
        return Logger.getTag();
    }

    /**
     * Sets the logging defaults. With package name com.example.app the tag becomes
     * "[com.example.app_EasyIpc]".
     */
    private static void initEasyIpcLog() {
        // The switch starts off; callers turn it on with setLogSwitch.
        setLogSwitch(false);
        setLogTag(("[" + sApplication.getPackageName() + "_EasyIpc]"));
        setLogPriority(Log.VERBOSE);
    }

    /**
     * Passes isReport on; the no-flag init always passes true.
     */
    private static void initVCode(Application application, boolean isReport) {
        ReportManager.init(application, isReport);
    }

    public static void removeServiceInterceptor(@NonNull IServiceInterceptor interceptor) {
        InterceptorRegistry.getInstance().removeInterceptor(interceptor);
    }

    /**
     * 设置共享内存传输的数据大小阈值，默认64K
     *
     * @param threshold 阈值，单位K
     */
    public static void setAshmemThreshold(@IntRange(from = 0, to = 512) int threshold) {
        // Converts K to bytes, so 64 gives 65536 and 512 gives 524288. The range annotation is
        // checked only by lint, and the value is not clamped here.
        ASHMEM_THRESHOLD = threshold * 1024;
    }

    /**
     * 设置连接超时时间
     *
     * @param timeout 超时时间
     */
    public static void setConnectTimeout(long timeout) {
        // A negative timeout is logged and dropped, leaving the old value; zero is passed on.
        if (timeout < 0) {
            Logger.warn("Error operation : Connect timeout should not be negative");
        } else {
            ChannelManager.getInstance().setConnectTimeout(timeout);
        }
    }

    /**
     * 设置允许输出日志的最小等级
     *
     * @param priority 优先级的值
     *
     * @link android.util.Log#VERBOSE
     * @link android.util.Log#DEBUG
     * @link android.util.Log#INFO
     * @link android.util.Log#WARN
     * @link android.util.Log#ERROR
     */
    public static void setLogPriority(int priority) {
        Logger.setPriority(priority);
    }

    public static void setLogSwitch(boolean open) {
        Logger.setSwitch(open);
    }

    /**
     * 设置日志标签
     *
     * @param tag 日志标签
     */
    public static void setLogTag(@NonNull String tag) {
        Logger.setTag(tag);
    }
}

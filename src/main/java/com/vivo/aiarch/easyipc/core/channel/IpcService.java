/*
 * Is the server side: a bound Service returns one binder stub, and each request passes through the
 * registered interceptors. A request that is let through gets a Receiver built from its
 * ConnectInfo, which carries out the call. Clients register callbacks with a cookie that names
 * their connection. Before a request runs, the callbacks for the request's connection are attached
 * to its Receiver. When a client process dies, its callback entries are removed from
 * InterceptorRegistry. Ten empty subclasses give separate Service classes that clients choose by
 * passing them as serviceClz.
 */
package com.vivo.aiarch.easyipc.core.channel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aiarch.easyipc.IServiceInterceptor;
import com.vivo.aiarch.easyipc.core.connect.ConnectInfo;
import com.vivo.aiarch.easyipc.core.entity.CallbackCookie;
import com.vivo.aiarch.easyipc.core.entity.ListenerEvent;
import com.vivo.aiarch.easyipc.core.entity.Request;
import com.vivo.aiarch.easyipc.core.entity.RequestInfo;
import com.vivo.aiarch.easyipc.core.entity.Response;
import com.vivo.aiarch.easyipc.core.receiver.Receiver;
import com.vivo.aiarch.easyipc.core.receiver.ReceiverFactory;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.log.Logger;
import com.vivo.aiarch.easyipc.report.ReportManager;
import com.vivo.aiarch.easyipc.util.InterceptorRegistry;
import androidx.annotation.NonNull;

@Keep
public abstract class IpcService extends Service {
    /**
     * The stub reads mRemoteCallbackList only when called, after the object is built, so the two
     * fields can be declared in either order.
     */
    private final IpcBinder.BinderStub mBinder = new IpcBinder.BinderStub() {

        @Override
        public Response send(@NonNull Request request) {
            return handleRequest(request);
        }

        @Override
        public void sendOneWay(@NonNull Request request) {
            handleRequest(request);
        }

        // Attaches to the receiver each live callback whose cookie has the request's connection
        // id; callbacks of other connections are skipped.
        private void dispatchToCallbacks(Request request, Receiver receiver) {
            synchronized (mRemoteCallbackList) {
                // Holding the lock keeps two threads out of the same broadcast, since
                // RemoteCallbackList allows only one beginBroadcast at a time.
                final int count = mRemoteCallbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    final CallbackCookie cookie =
                            (CallbackCookie) mRemoteCallbackList.getBroadcastCookie(i);
                    int connectId = cookie.getConnectId();
                    if (request.getConnectId() != connectId) {
                        continue;
                    }
                    IpcCallback callback = mRemoteCallbackList.getBroadcastItem(i);
                    if (callback != null) {
                        receiver.setCallback(callback);
                        Logger.debug("send:setIPCServiceCallback.");
                    }
                }
                // Must follow every beginBroadcast, or the list cannot start another broadcast.
                mRemoteCallbackList.finishBroadcast();
                return;
            }
        }

        @Override
        public void unregisterCallback(@NonNull CallbackCookie cookie) {
            synchronized (mRemoteCallbackList) {
                // Removes by the callback object, so the cookie's other fields play no part here.
                mRemoteCallbackList.unregister(cookie.getCallback());
                Logger.info("IpcService unregister count : "
                        + mRemoteCallbackList.getRegisteredCallbackCount());
            }
        }

        // EasyIpc.getApplication throws IllegalStateException if init has not run in this service
        // process, and that exception is not caught in handleRequest.
        private void reportClientName(String clientName) {
            ReportManager.event("S470|10001")
                    .put("client_name", clientName)
                    .put("server_name", EasyIpc.getApplication().getPackageName())
                    .put("type", "1")
                    .report();
        }

        @Override
        public void registerCallback(@NonNull CallbackCookie cookie) {
            synchronized (mRemoteCallbackList) {
                // 当该callback对应的client由于某种原因死亡时，自动移除该callback
                mRemoteCallbackList.register(cookie.getCallback(), cookie);
                Logger.info("IpcService register count : "
                        + mRemoteCallbackList.getRegisteredCallbackCount());
            }
        }

        @Override
        public void dispatchListenerEvent(@NonNull ListenerEvent event) {
            // Listener events are not handled here; they go to InterceptorRegistry by service name
            // and event type.
            InterceptorRegistry.getInstance().dispatchEvent(event.getServiceName(),
                    event.getEventType(), event.getPayload());
        }

        private Response handleRequest(@NonNull Request request) {
            try {
                // Interceptors run before the receiver is created; a rejection returns error code
                // 14 without calling the service.
                if (isIntercepted(request)) {
                    return new Response(14, "Service Unavailable: "
                            + "service reject");
                }
                final ConnectInfo object = request.getConnectInfo();
                // Copies the request's connection id into its ConnectInfo before the receiver is
                // built from it.
                object.setConnectId(request.getConnectId());

                final Receiver receiver = ReceiverFactory.create(object);
                Logger.debug("step16:send:receiver = " + receiver.getClass().getSimpleName());

                dispatchToCallbacks(request, receiver);

                reportClientName(object.getPackageName());

                return receiver.receive(request.getMethod(), request.getArgs(), request.getExtra());
            } catch (EasyIpcException e) {
                Logger.error("EasyIpcException:e = ", e);
                // Turns the failure into a Response with the exception's code and message, so the
                // binder caller gets an error result, not an exception.
                return new Response(e.getErrorCode(), e.getMessage());
            }
        }

        // The first interceptor that returns true stops the loop; with no interceptors nothing is
        // rejected.
        private boolean isIntercepted(Request request) throws EasyIpcException {
            final RequestInfo info = new RequestInfo(request);
            for (IServiceInterceptor interceptor : InterceptorRegistry.getInstance()
                    .getInterceptors()) {
                if (interceptor.intercept(info)) {
                    return true;
                }
            }
            return false;
        }
    };
    private final RemoteCallbackList<IpcCallback> mRemoteCallbackList =
            new RemoteCallbackList<IpcCallback>() {
                @Override
                public void onCallbackDied(IpcCallback callback, Object cookie) {
                    super.onCallbackDied(callback, cookie);
                    Logger.debug("onCallbackDied:callback = " + callback + ", cookie = "
                            + cookie + "  class = " + IpcService.this.getClass());

                    // registerCallback always passes a CallbackCookie, so this check only filters
                    // out other cookie types.
                    if (cookie instanceof CallbackCookie) {
                        CallbackCookie callbackCookie = (CallbackCookie) cookie;
                        InterceptorRegistry.getInstance().removeCallback(
                                callbackCookie.getClientName(),
                                callbackCookie.getConnectId());
                    }
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("onBind:mBinder = " + mBinder);
        // Every client that binds gets the same stub, so all clients share one callback list.
        return mBinder;
    }

    /**
     * Each subclass still needs its own service entry in the manifest to be bound; the overloads
     * without a service class use IpcService0.
     */
    @Keep
    public static class IpcService9 extends IpcService { }

    @Keep
    public static class IpcService8 extends IpcService { }

    @Keep
    public static class IpcService7 extends IpcService { }

    @Keep
    public static class IpcService6 extends IpcService { }

    @Keep
    public static class IpcService5 extends IpcService { }

    @Keep
    public static class IpcService4 extends IpcService { }

    @Keep
    public static class IpcService3 extends IpcService { }

    @Keep
    public static class IpcService2 extends IpcService { }

    @Keep
    public static class IpcService1 extends IpcService { }

    @Keep
    public static class IpcService0 extends IpcService { }
}

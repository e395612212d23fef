/*
 * Checks that each AIDL interface here is marshalled the same way on both sides. remote() hides a
 * Stub behind a plain Binder, so asInterface builds a Proxy, and every call is written to a Parcel
 * and decoded again by the Stub's onTransact. The tests then compare what the Stub received with
 * what was sent. Callbacks passed as arguments are invoked afterwards to show that they still
 * reach their own Stubs. RecordingClient stores each call's name followed by its arguments, and
 * that layout is what the index-based asserts read.
 */
package com.vivo.obvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.connbase.IAdvertiseCallback;
import com.vivo.connbase.CheckAuthorizationCallback;
import com.vivo.connbase.ConnectInfoCallback;
import com.vivo.connbase.IAccountLoginCallback;
import com.vivo.connbase.IAccountsUpdateCallback;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.nfc.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A call made through an interface's Proxy, as from another process, reaches its Stub with the
 * same arguments: both sides agree on the descriptor, the transaction codes and the argument
 * order, and a callback handed over can be called back.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    /** A binder that hides its local interface, so asInterface hands out a Proxy. */
    private static IBinder remote(Binder stub) {
        // The wrapper passes each transaction straight to the Stub, so both the Proxy side and the
        // Stub side of the generated code run synchronously in one thread.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Binder.transact calls the Stub's onTransact, which checks the interface
                // descriptor and dispatches on the transaction code. If the two sides disagreed on
                // either, the call would not reach the recorded method.
                return stub.transact(code, data, reply, flags);
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface fall back to the generated Proxy instead of
                // handing back the Stub itself, which would bypass parcelling altogether.
                return null;
            }
        };
    }

    @Test
    public void clientCallsReachTheServiceWithTheirArguments() throws Exception {
        RecordingClient service = new RecordingClient();
        // The proxy is an IClient whose calls go through Parcels into the RecordingClient behind
        // it.
        IClient proxy = IClient.Stub.asInterface(remote(service));
        // Every IClient method takes a Messenger first, so each recorded call carries it at index
        // 1.
        Messenger reply = new Messenger(new Handler(Looper.getMainLooper()));
        List<String> found = new ArrayList<>();
        // The scan callback is a live Stub; after the round trip, calling it must still append to
        // found.
        IScanCallback scanCallback = new IScanCallback.Stub() {
            @Override
            public void onFound(String deviceId, String info) {
                found.add(deviceId + " " + info);
            }

            @Override
            public void onLost(String deviceId) {
                found.add("lost " + deviceId);
            }
        };
        // The 1000 timeout is a distinct value that must come back unchanged on the Stub side.
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setTimeout(1000).build();

        // Calls are made in a fixed order, so calls.get(0) through calls.get(4) line up with these
        // five lines.
        proxy.startScan(reply, "sd", "{\"scan\":1}", scanCallback);
        proxy.cancelTransmit(reply, "sd", 42L, "dd");
        proxy.notifyUseBleConnect(reply, true);
        proxy.startOriginalAdvertising(reply, "sd", settings, null, null, null);
        proxy.sendPayload(reply, "dd", "sd", "{}", -1, null);

        // The proxy is the generated Proxy class and not the recording Stub, so every call below
        // really went through a Parcel.
        assertFalse(proxy instanceof RecordingClient);
        // The names show that each transaction code reached the matching method, and that the
        // calls arrived in the order they were made.
        assertEquals(Arrays.asList("startScan", "cancelTransmit", "notifyUseBleConnect", "startOriginalAdvertising", "sendPayload"),
                service.names());
        Object[] scan = service.calls.get(0);
        // Messenger equality compares the target binders, so this holds only if the same handler's
        // binder came back.
        assertEquals(reply, scan[1]);
        assertEquals("sd", scan[2]);
        assertEquals("{\"scan\":1}", scan[3]);
        ((IScanCallback) scan[4]).onFound("peer", "{}");
        ((IScanCallback) scan[4]).onLost("peer");
        assertEquals(Arrays.asList("peer {}", "lost peer"), found);
        // The cancelTransmit record is [name, messenger, "sd", 42L, "dd"]; subList(2, 5) takes the
        // three arguments after the messenger, and 42L checks that the long survives the trip.
        assertEquals(Arrays.asList("sd", 42L, "dd"), Arrays.asList(service.calls.get(1)).subList(2, 5));
        assertEquals(true, service.calls.get(2)[2]);
        // Index 3 of the startOriginalAdvertising record holds the AdvertiseSettings, rebuilt from
        // the Parcel.
        assertEquals(1000, ((AdvertiseSettings) service.calls.get(3)[3]).getTimeout());
        // The first of the null AdvertiseData arguments must arrive as null too, not as an empty
        // object.
        assertNull(service.calls.get(3)[4]);
        // For sendPayload, -1 and a null descriptor array have to cross intact; together with the
        // strings they fill indices 2 to 6.
        assertEquals(Arrays.asList("dd", "sd", "{}", -1, null), Arrays.asList(service.calls.get(4)).subList(2, 7));
    }

    @Test
    public void sceneSyncCallsAndTheTagCallbackCrossTheBinder() throws Exception {
        List<Object> received = new ArrayList<>();
        // This Stub records what it receives in received, and it also triggers the callback it is
        // given, so the list shows the order of events on both sides.
        ISceneSync.Stub service = new ISceneSync.Stub() {
            @Override
            public void localBtOn(boolean success) {
                received.add(success);
            }

            @Override
            public void setTagTouchedCallback(String packageName, ITagTouchedCallback callback) throws RemoteException {
                received.add(packageName);
                // The callback here is itself a Proxy. Calling it sends a transaction back through
                // remote() to the touched Stub, nested inside the outer call.
                callback.onTouched();
            }

            @Override
            public void sync(Scene scene) {
                received.add(scene.getPackageName() + " " + scene.isTransferScene() + " " + scene.getExtra());
            }
        };
        // As in the IClient test, wrapping the Stub forces calls through the ISceneSync Proxy.
        ISceneSync proxy = ISceneSync.Stub.asInterface(remote(service));
        ITagTouchedCallback.Stub touched = new ITagTouchedCallback.Stub() {
            @Override
            public void onTouched() {
                received.add("touched");
            }
        };

        proxy.localBtOn(true);
        // The callback is wrapped before it is sent, so the service receives a binder that calls
        // back across a binder rather than a local object.
        proxy.setTagTouchedCallback("com.example", ITagTouchedCallback.Stub.asInterface(remote(touched)));
        // The Scene is a Parcelable, so its package name, transfer flag and extra must survive
        // writing and reading.
        proxy.sync(new Scene("com.example", true, "extra"));

        // "touched" comes before the sync entry because the nested callback finishes inside
        // setTagTouchedCallback, before sync is sent.
        assertEquals(Arrays.asList(true, "com.example", "touched", "com.example true extra"), received);
    }

    @Test
    public void connectionAndPayloadCallbacksCrossTheBinder() throws Exception {
        List<String> events = new ArrayList<>();
        // Each callback interface is wrapped in the same way, so the calls below go through their
        // Proxies just as the service's callbacks to a client would.
        IConnectionCallback connection = IConnectionCallback.Stub.asInterface(remote(new IConnectionCallback.Stub() {
            @Override
            public void onConnectionRequest(String deviceId, String connectionInfo) {
                events.add("request " + deviceId + " " + connectionInfo);
            }

            @Override
            public void onConnectionResult(String deviceId, String resultInfo) {
                events.add("result " + deviceId + " " + resultInfo);
            }

            @Override
            public void onDisconnect(String deviceId, String serviceId, int transferLayerOption) {
                events.add("disconnect " + deviceId + " " + serviceId + " " + transferLayerOption);
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String transferLayerResult) {
                events.add("switched " + deviceId + " " + transferLayerResult);
            }
        }));
        IPayloadCallback payload = IPayloadCallback.Stub.asInterface(remote(new IPayloadCallback.Stub() {
            @Override
            public void onPayloadReceived(String deviceId, String json) {
                events.add("payload " + deviceId + " " + json);
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String update) {
                events.add("update " + deviceId + " " + update);
            }

            @Override
            public void onFileReceived(String deviceId, String json, ParcelFileDescriptor descriptor) {
                events.add("file " + deviceId + " " + json + " " + descriptor);
            }
        }));

        connection.onConnectionRequest("dd", "{a}");
        connection.onConnectionResult("dd", "{b}");
        // The int argument checks that a non-String parameter keeps its position among the
        // Strings.
        connection.onDisconnect("dd", "sd", 1);
        connection.onTransferLayerSwitched("dd", "{c}");
        payload.onPayloadReceived("dd", "{p}");
        payload.onPayloadTransferUpdate("dd", "{u}");
        // A null ParcelFileDescriptor crosses as null, and string concatenation renders it as
        // "null" in the event.
        payload.onFileReceived("dd", "{f}", null);

        // The events appear in call order, and each one shows every argument in the order
        // declared, so a swapped pair of parameters on either side would change a string.
        assertEquals(Arrays.asList("request dd {a}", "result dd {b}", "disconnect dd sd 1", "switched dd {c}",
                "payload dd {p}", "update dd {u}", "file dd {f} null"), events);
    }

    /** Records each call: its name, then its arguments. */
    private static class RecordingClient extends IClient.Stub {
        /**
         * Each entry is one call: element 0 is the method name, then the arguments in declared
         * order, starting with the Messenger at index 1.
         */
        final List<Object[]> calls = new ArrayList<>();

        private void record(String name, Object... args) {
            // The array is one slot longer than the arguments so the name can go first and every
            // argument shifts up by one index.
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
        }

        /**
         * Only the name slot of each record is read, so the test can compare the call sequence
         * without the arguments.
         */
        List<String> names() {
            List<String> names = new ArrayList<>();
            for (Object[] call : calls) {
                names.add((String) call[0]);
            }
            return names;
        }

        /**
         * Every override only records its call, so any method the tests reach leaves a record with
         * the same layout.
         */
        @Override public void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) { record("acceptConnection", messenger, sd, dd, callback); }
        @Override public void acceptConnectionParames(Messenger messenger, String opt, IPayloadCallback callback) { record("acceptConnectionParames", messenger, opt, callback); }
        @Override public void addAdvertisingConfig(Messenger messenger, String cfg) { record("addAdvertisingConfig", messenger, cfg); }
        @Override public void cancelTransmit(Messenger messenger, String td, long payloadId, String dd) { record("cancelTransmit", messenger, td, payloadId, dd); }
        @Override public void checkAppAuthorization(Messenger messenger) { record("checkAppAuthorization", messenger); }
        @Override public void checkConnectInfo(Messenger messenger, ConnectInfoCallback callback) { record("checkConnectInfo", messenger, callback); }
        @Override public void checkSession(Messenger messenger, String dd, String sd, ICheckSessionCallback callback) { record("checkSession", messenger, dd, sd, callback); }
        @Override public void connect(Messenger messenger, String name, String dd, String opt, IConnectionCallback callback) { record("connect", messenger, name, dd, opt, callback); }
        @Override public void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) { record("disableAdvertisingConfigByServiceID", messenger, serviceId); }
        @Override public void disconnect(Messenger messenger, String sd, String dd) { record("disconnect", messenger, sd, dd); }
        @Override public void disconnectP2P(Messenger messenger, String sd, String dd) { record("disconnectP2P", messenger, sd, dd); }
        @Override public void disconnectP2pParames(Messenger messenger, String opt) { record("disconnectP2pParames", messenger, opt); }
        @Override public void disconnectParames(Messenger messenger, String opt) { record("disconnectParames", messenger, opt); }
        @Override public void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) { record("enableAdvertisingConfigByServiceID", messenger, serviceId); }
        @Override public void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) { record("getAdvertisingConfigByServiceID", messenger, serviceId); }
        @Override public void getDeviceId(Messenger messenger) { record("getDeviceId", messenger); }
        @Override public void isAccountLogin(Messenger messenger) { record("isAccountLogin", messenger); }
        @Override public void notifyUseBleConnect(Messenger messenger, boolean isUse) { record("notifyUseBleConnect", messenger, isUse); }
        @Override public void openAuthorization(Messenger messenger, CheckAuthorizationCallback callback) { record("openAuthorization", messenger, callback); }
        @Override public void rejectConnection(Messenger messenger, String sd, String dd) { record("rejectConnection", messenger, sd, dd); }
        @Override public void rejectConnectionParamError(Messenger messenger, String opt) { record("rejectConnectionParamError", messenger, opt); }
        @Override public void removeAdvertisingConfig(Messenger messenger, String serviceId) { record("removeAdvertisingConfig", messenger, serviceId); }
        /**
         * A null descriptor array is stored as a single null element, which is what the subList
         * assert expects at index 6.
         */
        @Override public void sendPayload(Messenger messenger, String dd, String sd, String json, int dataAmount, ParcelFileDescriptor[] descriptors) { record("sendPayload", messenger, dd, sd, json, dataAmount, descriptors); }
        @Override public void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) { record("setAccountsUpdateCallback", messenger, callback); }
        @Override public void setConnectionCallback(Messenger messenger, String serviceId, IConnectionCallback callback) { record("setConnectionCallback", messenger, serviceId, callback); }
        @Override public void setConnectionCallbackParames(Messenger messenger, String opt, IConnectionCallback callback) { record("setConnectionCallbackParames", messenger, opt, callback); }
        @Override public void showAccountLoginPrompt(Messenger messenger, String serviceId, IAccountLoginCallback callback) { record("showAccountLoginPrompt", messenger, serviceId, callback); }
        @Override public void startAdvertising(Messenger messenger, String name, String serviceId, String opt, IConnectionCallback callback) { record("startAdvertising", messenger, name, serviceId, opt, callback); }
        /**
         * The six arguments after the name put settings at index 3 and the two AdvertiseData
         * values at 4 and 5.
         */
        @Override public void startOriginalAdvertising(Messenger messenger, String serviceId, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) { record("startOriginalAdvertising", messenger, serviceId, settings, advertiseData, scanResponse, callback); }
        @Override public void startScan(Messenger messenger, String serviceId, String opt, IScanCallback callback) { record("startScan", messenger, serviceId, opt, callback); }
        @Override public void stopAdvertising(Messenger messenger, String serviceId) { record("stopAdvertising", messenger, serviceId); }
        @Override public void stopOriginalAdvertising(Messenger messenger, String serviceId) { record("stopOriginalAdvertising", messenger, serviceId); }
        @Override public void stopScan(Messenger messenger, String serviceId) { record("stopScan", messenger, serviceId); }
        /**
         * switchTransferLayer ends the overrides; each override records its arguments in the same
         * order as its parameters.
         */
        @Override public void switchTransferLayer(Messenger messenger, String serviceId, String deviceId, int dataAmount) { record("switchTransferLayer", messenger, serviceId, deviceId, dataAmount); }
    }
}

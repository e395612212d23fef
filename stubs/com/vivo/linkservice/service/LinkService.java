package com.vivo.linkservice.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import app.remote.service.ModuleCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pad's link service (package com.vivo.linkservice), another app that draws the
 * dock cards. It answers the project's client interface app.remote.service.LinkService: module
 * 1001 action 0 posts a card for "package/activity" with its request body, action 1 removes it
 * (device type -1 removes every card). Tapping a card does what the pad's dock does: it starts the
 * handoff service (action com.vivo.handoffserviceremote) with the card's package, activity and
 * request body.
 */
public class LinkService extends Service {
    public static final int MODULE_DOCK = 1001;
    public static final String ACTION_HANDOFF_SERVICE = "com.vivo.handoffserviceremote";

    /** Cards on the dock, keyed by "package/activity", in the order they were posted. */
    private static final Map<String, String> CARDS = new LinkedHashMap<>();
    private final List<ModuleCallback> callbacks = new ArrayList<>();

    private final app.remote.service.LinkService.LinkServiceStub binder =
            new app.remote.service.LinkService.LinkServiceStub() {
                @Override
                public void registerCallback(int module, ModuleCallback callback) {
                    synchronized (callbacks) {
                        callbacks.add(callback);
                    }
                }

                @Override
                public void unregisterCallback(int module, ModuleCallback callback) {
                    synchronized (callbacks) {
                        callbacks.remove(callback);
                    }
                }

                @Override
                public String invoke(int module, int action, int deviceType, String component, String request) {
                    if (module != MODULE_DOCK || component == null || !component.contains("/")) {
                        return "{\"code\":\"400\"}";
                    }
                    synchronized (CARDS) {
                        if (action == 0) {
                            CARDS.put(component, request == null ? "" : request);
                        } else if (deviceType == -1) {
                            CARDS.clear();
                        } else if (CARDS.remove(component) == null) {
                            return "{\"code\":\"404\"}";
                        }
                    }
                    return "{\"code\":\"200\"}";
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The cards now on the dock ("package/activity"). */
    public static List<String> getCards() {
        synchronized (CARDS) {
            return new ArrayList<>(CARDS.keySet());
        }
    }

    /**
     * The user taps the card for component: the handoff service that serves the dock is started
     * with the card. Returns false when there is no such card or no such service.
     */
    public static boolean tap(Context context, String component) {
        String request;
        synchronized (CARDS) {
            request = CARDS.get(component);
        }
        if (request == null) {
            return false;
        }
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_HANDOFF_SERVICE), 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        String[] parts = component.split("/", 2);
        Intent intent = new Intent(ACTION_HANDOFF_SERVICE);
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                services.get(0).serviceInfo.name));
        intent.putExtra("source_link_icon", true);
        intent.putExtra("link_icon_request_body", request);
        intent.putExtra("link_icon_pending_process_package", parts[0]);
        intent.putExtra("link_icon_pending_process_class", parts[1]);
        return context.startService(intent) != null;
    }
}

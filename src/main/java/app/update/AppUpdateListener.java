/*
 * Reports package installs, removals and replacements to registered listeners as a Bundle that
 * holds a package name and a status code. A single PackageReceiver keeps the listener set. It
 * registers for package broadcasts when the first listener is added and unregisters when the last
 * one is removed. Each broadcast is posted to a background handler, which derives the status and
 * calls every listener while holding the set's lock.
 */
package app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArraySet;

import androidx.annotation.NonNull;

import com.vivo.connbase.App;
import com.vivo.utils.BackgroundHandlerThread;
import com.vivo.utils.TimestampBundle;

import java.util.Iterator;

public interface AppUpdateListener {

    String KEY_PACKAGE = "package";
    String KEY_STATUS  = "status";

    /**
     * KEY_PACKAGE holds a String and KEY_STATUS holds one of the PackageReceiver status constants;
     * every listener gets the same Bundle instance for one broadcast.
     */
    void onAppUpdate(@NonNull Bundle update);

    class PackageReceiver extends BroadcastReceiver {

        public static final int STATUS_ADDED    = 0;
        public static final int STATUS_REMOVED  = 1;
        public static final int STATUS_REPLACED = 2;
        public static final int STATUS_UNKNOWN  = -1;

        private static PackageReceiver INSTANCE = new PackageReceiver();

        static PackageReceiver getInstance() {
            return INSTANCE;
        }

        private final ArraySet<AppUpdateListener> listeners = new ArraySet<>();

        private Context context;
        private boolean registered;

        void register() {
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.setPriority(1000);
            // The package scheme is required because package broadcasts carry a package: URI, and
            // a filter without a data scheme does not match intents that carry data; only senders
            // holding DELETE_PACKAGES can deliver here.
            intentFilter.addDataScheme("package");
            context.registerReceiver(this, intentFilter,
                                     "android.permission.DELETE_PACKAGES", null);
        }

        boolean addListener(@NonNull AppUpdateListener l) {
            synchronized (listeners) {
                boolean ret = listeners.add(l);
                // Only a successful add while unregistered registers the receiver; a duplicate
                // listener returns false and changes nothing.
                if (ret && !registered) {
                    register();
                }
                return ret;
            }
        }

        void unregister() {
            context.unregisterReceiver(this);
            registered = false;
        }

        boolean removeListener(@NonNull AppUpdateListener l) {
            synchronized (listeners) {
                boolean ret = listeners.remove(l);
                // The receiver is dropped only when a removal empties the set; removing an unknown
                // listener returns false.
                if (ret && listeners.isEmpty()) {
                    unregister();
                }
                return ret;
            }
        }

        private PackageReceiver() {
            context = App.getInstance();
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            final Bundle bundle = TimestampBundle.createBundleWithCapacity(2);
            BackgroundHandlerThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = intent.getData();
                    // A broadcast without data is dropped before any listener is called.
                    if (uri == null) {
                        return;
                    }
                    String pkg = uri.getSchemeSpecificPart();
                    int status = STATUS_UNKNOWN;
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    // During an update, ADDED and REMOVED arrive with EXTRA_REPLACING set and fall
                    // through to STATUS_UNKNOWN, while REPLACED gives STATUS_REPLACED, so one
                    // update reaches listeners as two -1 bundles and one 2.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing) {
                        status = STATUS_ADDED;
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                        status = STATUS_REMOVED;
                    } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                        status = STATUS_REPLACED;
                    }

                    bundle.putInt(KEY_STATUS, status);
                    bundle.putString(KEY_PACKAGE, pkg);
                    // Listeners run on the background thread with the lock held, so addListener
                    // and removeListener calls from other threads wait until dispatch finishes.
                    synchronized (listeners) {
                        Iterator<AppUpdateListener> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            AppUpdateListener listener = iterator.next();
                            listener.onAppUpdate(bundle);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Static entry point that adds or removes listeners on the shared PackageReceiver. It returns
 * false for a null listener without touching the receiver, and otherwise returns what addListener
 * or removeListener reports.
 */
package app.update;

public class AppUpdateRegistry {

    public static boolean register(AppUpdateListener listener) {
        return (listener != null) && AppUpdateListener.PackageReceiver.getInstance()
                                                                      .addListener(listener);
    }

    public static boolean unregister(AppUpdateListener listener) {
        return (listener != null) && AppUpdateListener.PackageReceiver.getInstance()
                                                                      .removeListener(
                                                                              listener);
    }

    private AppUpdateRegistry() {
    }
}

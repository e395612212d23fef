/*
 * Creates and starts a network RequestQueue backed by a disk cache in the app cache directory.
 * Each overload forwards to the four-argument form, filling in a null stack and the -1 no-limit
 * marker as needed. When no HTTP stack is supplied, the factory chooses one by platform API level.
 * The user agent string matters only for the HttpClientStack path.
 */
package app.net.toolbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import app.net.http.RequestQueue;

import java.io.File;

public class RequestQueueFactory {
    private static final String USER_AGENT_PREFIX = "volley";

    /**
     * Forwards with no stack and -1, so the default stack and default cache size are used.
     */
    public static RequestQueue newQueue(Context context) {
        return newQueue(context, (HttpStack) null);
    }

    /**
     * Forwards with no stack, so the stack is chosen by API level.
     */
    public static RequestQueue newQueue(Context context, int maxDiskCacheBytes) {
        return newQueue(context, (HttpStack) null, maxDiskCacheBytes);
    }

    public static RequestQueue newQueue(Context context, HttpStack stack) {
        // -1 makes the four-argument form use the DiskBasedCache constructor without a size
        // argument.
        return newQueue(context, stack, -1);
    }

    public static RequestQueue newQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
        HttpStack stack2;
        // The constant doubles as the name of the cache subdirectory, giving a volley folder under
        // the cache dir.
        File cacheDir = new File(context.getCacheDir(), USER_AGENT_PREFIX);
        // Fallback value, kept when the package lookup below throws NameNotFoundException;
        // otherwise it becomes packageName/versionCode.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            userAgent = packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A caller-supplied stack is used as-is; the platform choice and user agent apply only
        // when stack is null.
        if (stack == null) {
            // API level 9 and above gets HurlStack; only older platforms get the HttpClientStack
            // built with the user agent.
            if (Build.VERSION.SDK_INT >= 9) {
                stack2 = new HurlStack();
            } else {
                stack2 = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        } else {
            stack2 = stack;
        }
        BasicNetwork network = new BasicNetwork(stack2);
        // Any value of 0 or more is passed as the cache size limit, so 0 gives a zero-byte limit;
        // -1 or any lower value uses the default size.
        RequestQueue queue = maxDiskCacheBytes > -1 ? new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network) : new RequestQueue(new DiskBasedCache(cacheDir), network);
        // Started here, so the returned queue processes requests as soon as they are added.
        queue.start();
        return queue;
    }
}

/*
 * Turns runtime permission requests into an RxJava transformer. Each upstream item runs ask, which
 * checks which permissions are missing and hands them, with its emitter, to a PermissionFragment
 * found by tag or added to the activity. The fragment keeps that emitter as pending until the
 * activity delivers the result, then emits the outcome and completes, so each item yields exactly
 * one Boolean.
 */
package com.vivo.connbase.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;

import app.obvezo.ConnLog;

/**
 * Asks the user for runtime permissions on behalf of a FragmentActivity, through a fragment with
 * no view that it adds to the activity. Permissions already held are not asked again.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    private static final String FRAGMENT_TAG = "connbase_permission_fragment";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public PermissionHelper(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * For each item from upstream, asks for the given permissions and emits true when all of them
     * are granted, false when any is refused.
     */
    public <T> ObservableTransformer<T, Boolean> request(final String... permissions) {
        // concatMap subscribes to the next ask only after the previous one completes, so items of
        // one stream never replace the fragment's pending emitter while it waits.
        return upstream -> upstream.concatMap(item -> ask(permissions));
    }

    private Observable<Boolean> ask(final String... permissions) {
        // The work runs on the main thread because commitNow and requestPermissions must be called
        // there.
        return Observable.<Boolean>create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With nothing missing the answer is true at once and no dialog is shown; an empty
            // permissions array also ends here with true.
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            ConnLog.info(TAG, "request " + missing);
            getFragment().request(missing.toArray(new String[0]), emitter);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private PermissionFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment synchronously, so it is already added when
            // requestPermissions is called on it.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Holds the pending request's emitter until the activity hands back the user's answer.
     */
    public static class PermissionFragment extends Fragment {
        private ObservableEmitter<Boolean> pending;

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            pending = emitter;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Results with another request code, or arriving when no emitter is pending, such as a
            // repeat after an answer, are ignored.
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An empty grantResults, which an interrupted request delivers, counts as refused;
            // otherwise one denied entry is enough, e.g. [GRANTED, DENIED] gives true, then false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            ObservableEmitter<Boolean> emitter = pending;
            // Clearing pending before emitting makes a later callback find null and return early.
            pending = null;
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}

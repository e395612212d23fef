/*
 * Maps uids 10124 and 10123 to packages and leaves 10999 without one, then checks two gates with
 * the first argument held at 1. isTrustedCaller accepts this process's uid, the system uid and
 * 10124, and refuses the other two. PermissionChecker.isCallerAllowed also lets 10123 in, so an
 * allowed caller need not be trusted. A uid with no package fails both.
 */
package com.vivo.handoff.core.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Process;

import com.vivo.handoff.core.permission.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which binder callers the connect center lets in, and which it trusts with its APIs. */
@RunWith(RobolectricTestRunner.class)
public class CallerVerifierTest {
    @Test
    public void trustsItselfTheSystemAndTheAuthorizedAppsOnly() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setPackagesForUid(10124, "com.vivo.health");
        shadowOf(pm).setPackagesForUid(10123, "com.example.other");

        assertTrue(CallerVerifier.isTrustedCaller(1, Process.myUid()));
        assertTrue(CallerVerifier.isTrustedCaller(1, Process.SYSTEM_UID));
        assertTrue(CallerVerifier.isTrustedCaller(1, 10124));
        assertFalse(CallerVerifier.isTrustedCaller(1, 10123));
        assertFalse(CallerVerifier.isTrustedCaller(1, 10999));

        assertTrue(PermissionChecker.isCallerAllowed(1, 10123));
        assertFalse(PermissionChecker.isCallerAllowed(1, 10999));
    }
}

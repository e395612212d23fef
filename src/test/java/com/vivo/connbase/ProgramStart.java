package com.vivo.connbase;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * The README's start command: Robolectric creates the Application named in the manifest, in the
 * main process, and this prints what it started. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        ShadowApplication shadow = Shadows.shadowOf(app);
        Intent service;
        while ((service = shadow.getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent());
        }
    }
}

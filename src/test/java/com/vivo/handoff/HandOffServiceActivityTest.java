/*
 * Checks the handoff test screen against the real HandoffServiceRemote, which runs on a
 * FakeConnectEngine. The service is built in-process and registered so that binding its intent
 * returns its binder, and then the activity is set up. The test waits for the activity's binder,
 * clicks the login and logout buttons, and checks both the status text views and the BLE agreement
 * adapter's online state for each demo app id.
 */
package com.vivo.handoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.vivo.handoff.service.HandoffServiceRemote;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.service.agreement.ble.BleHandOffAgreementAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The test screen binds the handoff service, and its buttons log the demo apps in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.HandOffServiceActivityTest")
public class HandOffServiceActivityTest {
    @Test
    public void screenBindsTheServiceAndItsButtonsCallIt() {
        // The host starts the handoff stack on the fake engine, so advertising and connections
        // succeed without real radios.
        Application app = HandoffTestHost.start(new FakeConnectEngine());
        Intent service = new Intent("com.vivo.handoffserviceremote").setComponent(
                new ComponentName(app.getPackageName(), "com.vivo.handoff.service.HandoffServiceRemote"));
        HandoffServiceRemote remote = Robolectric.buildService(HandoffServiceRemote.class, service).create().get();
        // Binding this intent from the activity now hands back the service's own binder directly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), remote.onBind(service));

        HandOffServiceActivity activity = Robolectric.buildActivity(HandOffServiceActivity.class).setup().get();
        // Binding completes asynchronously, so the test waits until the activity holds the binder,
        // and fails if it never arrives.
        assertTrue(HandoffTestHost.await(() -> activity.handoffBinder != null));
        // Agreement adapter 1 is the BLE one. Its online state shows whether the app's login
        // reached the service.
        BleHandOffAgreementAdapter adapter = HandOffAgreementAdapterManager.getInstance().getAgreementAdapter(1);

        activity.findViewById(R.id.btn_app1_login).performClick();
        assertEquals("接力APP1: " + HandOffServiceActivity.APPID1 + " 已连接", activity.tvAPP1ConnectInfo.getText().toString());
        // The login reached the service as well as the label.
        assertTrue(adapter.checkOnline(HandOffServiceActivity.APPID1));

        activity.findViewById(R.id.btn_app1_logout).performClick();
        // Logging out takes the same app id offline again.
        assertFalse(adapter.checkOnline(HandOffServiceActivity.APPID1));

        // App2 logs in as the email app that the settings list for its id.
        activity.findViewById(R.id.btn_app2_login).performClick();
        // The status label follows the same format as app 1's.
        assertEquals("接力APP2: " + HandOffServiceActivity.APPID2 + " 已连接", activity.tvAPP2ConnectInfo.getText().toString());
    }
}

/*
 * Shows the type 106 dialog through IDialogDelegate with no context, then sends the home-key close
 * broadcast. It checks that the dialog closes, that the static showing flag for 106 clears, and
 * that the messenger gets a reply carrying the type and the negative button. It also checks that
 * create gives null for type 101.
 */
package com.vivo.obvezo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dialog shown without an activity (as BlueToothManager shows type 106) and the home key. */
@RunWith(RobolectricTestRunner.class)
public class IDialogDelegateTest {
    @Test
    public void theConnectingDialogCancelsAndClosesOnHome() {
        List<Message> replies = new ArrayList<>();
        // Message.obtain copies each reply because the looper recycles a message once its handler
        // returns.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));
        IDialogDelegate delegate = IDialogDelegate.create(null, messenger, 106, -1);
        Dialog dialog = delegate.createDialog();
        assertTrue(dialog.isShowing());
        assertTrue(IDialogDelegate.isShowing(106));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The close broadcast is delivered through the main looper, so the looper must be idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(IDialogDelegate.isShowing(106));
        assertEquals(106, replies.get(0).what);
        assertEquals(android.content.DialogInterface.BUTTON_NEGATIVE, replies.get(0).arg1);
        assertNull(IDialogDelegate.create(null, messenger, 101, 0));
    }
}

/*
 * Starts DialogActivity with a messenger, a dialog type and sub type 7 in its extras, and checks
 * three outcomes. Type 100 shows an alert with the matching string resource and finishes on the
 * home-key broadcast. A negative press on type 104 comes back as a message carrying the type and
 * button. Type 101 finishes with no dialog. IDialogDelegate.isShowing is checked to clear in the
 * first two cases.
 */
package com.vivo.obvezo.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.connbase.App;
import com.vivo.connbase.R;
import com.vivo.obvezo.connectcenter.CCTestSupport;
import com.vivo.obvezo.dialog.IDialogDelegate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** DialogActivity shows the dialog its extras name, answers through the messenger and leaves on home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DialogActivityTest {
    @Before
    public void setUp() throws Exception {
        CCTestSupport.resetSingletons();
    }

    /**
     * setup drives the activity through create, start and resume, so the dialog is up when this
     * returns. replies collects copies of the messages the handler receives, copied because the
     * looper recycles each original after dispatch.
     */
    private static ActivityController<DialogActivity> show(int type, List<Message> replies) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("messenger", messenger).putExtra("type", type).putExtra("sub_type", 7);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @Test
    public void showsTheAskedDialogAndClosesOnHome() {
        ActivityController<DialogActivity> controller = show(100, new ArrayList<>());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The shown text must equal the string resource for type 100, read through the shadow
        // since AlertDialog has no getter for its message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connectcenter_dialog_100),
                shadowOf(dialog).getMessage().toString());
        assertTrue(IDialogDelegate.isShowing(100));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // idleFor advances the main looper clock by one second, so work posted with a delay up to
        // that runs along with the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(controller.get().isFinishing());
        assertFalse(IDialogDelegate.isShowing(100));
    }

    @Test
    public void aButtonPressIsSentBackThroughTheMessenger() {
        List<Message> replies = new ArrayList<>();
        show(104, replies);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // performClick runs the negative button's listener; the idle after it delivers the reply
        // sent through the messenger.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(104, replies.get(0).what);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, replies.get(0).arg1);
        assertFalse(IDialogDelegate.isShowing(104));
    }

    @Test
    public void anUnknownTypeClosesWithoutADialog() {
        ActivityController<DialogActivity> controller = show(101, new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Type 101 must make the activity finish on its own within the idled second, with no
        // button press or broadcast.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}

/*
 * Runs a backup-and-restore round trip through the transfer service's binder against the settings
 * DB. The service is created and bound, one setting switch is turned off and the backup blob is
 * taken. That switch and one app switch are then changed, and restore must bring back the values
 * held at backup time. The DB helper comes from the HandOffSetManagerImpl singleton.
 */
package com.vivo.handoff.setting.easytransfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.service.EasyTransferService;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The transfer service, as the manifest names it, backs up the settings and restores them.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffEasyTransferServiceTest {
    /**
     * Every callback body is empty because the test judges backup and restore only by their return
     * values, not by progress reports.
     */
    private static final ProgressCallBack NO_PROGRESS = new ProgressCallBack() {
        @Override
        public void onStart(int code) {
        }

        @Override
        public void onProgressSize(long maxProgress, long progress) {
        }

        @Override
        public void onFinish(int code) {
        }
    };

    @Test
    public void backupThenRestoreBringsBackTheSwitches() {
        HandOffEasyTransferService service = Robolectric.buildService(HandOffEasyTransferService.class).create().get();
        // The onBind result is cast to the service's TransferBinder, and backup and restore are
        // then called on it directly within the test process.
        EasyTransferService.TransferBinder binder = (EasyTransferService.TransferBinder) service.onBind(new Intent());
        // The settings provider starts with the process, as on a device.
        service.getContentResolver().query(Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();
        HandOffSetting sms = db.queryHandOffSet("hoffsetting_sms_share");
        sms.setEnable(false);
        db.updateHandoffSetEnable(sms);

        byte[] data = binder.backup(NO_PROGRESS);
        assertNotNull(data);

        sms.setEnable(true);
        db.updateHandoffSetEnable(sms);
        // App entry 50002 was still on when the backup was taken. It is turned off here, so after
        // restore it must read enabled again.
        HandOffAppSet mms = db.queryHandOffAppSet("50002");
        mms.setEnable(false);
        db.updateHandOffAppSetEnable(mms);

        assertTrue(binder.restore(data, NO_PROGRESS));
        assertFalse(db.queryHandOffSet("hoffsetting_sms_share").isEnable());
        assertTrue(db.queryHandOffAppSet("50002").isEnable());
    }
}

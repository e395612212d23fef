package com.vivo.vcode;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vivo.vcode.impl.transfer.NativeTransfer;
import com.vivo.vcodecommon.cache.CacheFiles;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.desen.DesenText;
import com.vivo.vcodeimpl.singleevent.storage.SingleEventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Rules of the SDK's own helpers: the native library load, the dated cache files, the masking
 * marks and the counts of the single-event store.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCommonTest {
    @Test
    public void missingNativeLibraryIsHandled() {
        // The library is not on this machine, as on a device without it: init goes on.
        NativeTransfer.init("A648", true);
    }

    @Test
    public void previousFilesAreOnlyThoseOfTheName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = CacheFiles.getCurrentFile(app, "A648_quality").getParentFile();
        new File(dir, "A648_quality_20200101").createNewFile();
        // A discard file of a module whose id is "quality".
        new File(dir, "quality_discard_20200101").createNewFile();

        File[] previous = CacheFiles.getPreviousFiles(app, "quality");
        assertEquals(1, previous.length);
        assertEquals("A648_quality_20200101", previous[0].getName());
    }

    @Test
    public void markEnclosingAnotherIsRefused() {
        DesenText text = new DesenText("abc123def");
        text.addMark(3, 6, "***");
        text.addMark(2, 7, "#");
        assertEquals("abc***def", text.render());
    }

    @Test
    public void storeCountsDelayedRowsOnceAndDeletesABatchWithGaps() {
        new TrackerConfigImpl(RuntimeEnvironment.getApplication());
        SingleEventStore store = SingleEventStore.getInstance();
        store.init("A648");
        CacheEntry now = entry(0);
        CacheEntry later = entry(60000);
        store.insert(now);
        store.insert(later);
        assertEquals(1, store.countDelayedEntities("A648"));

        assertEquals(2, store.deleteBatch("A648", Arrays.asList(now, null, later)));
        assertEquals(0, store.count("A648"));
    }

    private static CacheEntry entry(int delayMs) {
        CacheEntry entry = new CacheEntry();
        entry.setModuleId("A648");
        entry.setEventId("10019");
        entry.setEventTime(System.currentTimeMillis());
        entry.setDelayTime(delayMs);
        return entry;
    }
}

/*
 * Turns each non-null quality report into a tracked event and then fuses the reporting module for
 * the day. The QualityInfo is flattened into a string map by a DeepCopier, wrapped in a
 * SingleEvent carrying the module id and its encoded segment B, and passed to TrackerImpl before
 * FuseManager.startFusing runs.
 */
package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.quality.bean.ConfigFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.CryptFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.event.quality.bean.UpgradeFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.UploadFailureInfo;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.process.DeepCopier;

import java.util.Map;

public class QualityAlertReporter implements AlertListener {

    private void reportEvent(QualityInfo qualityInfo, String moduleId) {
        // Built anew on each call, with the seven concrete QualityInfo classes added as adapter
        // classes before build().
        DeepCopier deepCopier = new DeepCopier<>(QualityInfo.class)
                .addAdapterClass(CryptFailureInfo.class).addAdapterClass(UploadFailureInfo.class).addAdapterClass(DiscardInfo.class)
                .addAdapterClass(NetworkUsedInfo.class).addAdapterClass(ConfigFailureInfo.class).addAdapterClass(UpgradeFailureInfo.class)
                .addAdapterClass(ParamFailureInfo.class).build();
        final String segB = FieldCodec.encodeSegmentB(moduleId);
        final long t = System.currentTimeMillis();
        final Map<String, String> generatedMap = deepCopier.toMap(qualityInfo);
        final SingleEvent dstObj = new SingleEvent(moduleId, segB, t, 0, generatedMap);
        TrackerImpl.getInstance().onSingleEvent(dstObj);
    }

    @Override
    public void reportQuality(QualityInfo qualityInfo, String moduleId) {
        // A null info is dropped entirely: no event is tracked and no fuse is started.
        if (qualityInfo != null) {
            reportEvent(qualityInfo, moduleId);
            // Runs after the event is handed over, so the report that trips the fuse is itself
            // tracked; a second report the same day only logs.
            FuseManager.getInstance().startFusing(moduleId);
        }
    }
}

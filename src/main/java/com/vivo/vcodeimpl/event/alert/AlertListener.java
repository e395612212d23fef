package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Receives a module's quality record when QualityManager reports it.
 */
public interface AlertListener {
    void reportQuality(QualityInfo qualityInfo, String moduleId);
}

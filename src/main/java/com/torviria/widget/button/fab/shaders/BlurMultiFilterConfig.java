/*
 * Holds one process-wide set of blur filter settings in a static slot, which
 * BlurMultiFilterShader.configMaterialBackground reads. setStaticInstance must store a filled
 * instance before that read, and all fields are public and mutable.
 */
package com.torviria.widget.button.fab.shaders;

import android.annotation.SuppressLint;

import java.util.List;

public class BlurMultiFilterConfig {

    private static BlurMultiFilterConfig instance = null;
    /**
     * Three default levels, each with type 0, a white mask and zero opacity;
     * configMaterialBackground reads exactly indexes 0 to 2.
     */
    public BlurMultiFilterParamsData[] blurParams = new BlurMultiFilterParamsData[] {
      new BlurMultiFilterParamsData(0, new int[] {255, 255, 255}, 0.0f),
      new BlurMultiFilterParamsData(0, new int[] {255, 255, 255}, 0.0f),
      new BlurMultiFilterParamsData(0, new int[] {255, 255, 255}, 0.0f),
    };

    public List<BlurMultiFilterParamsData> filterParams;

    public float blurValue = 0.04f;
    public float saturation = 0.0f;
    public float finalOpacity = 1.0f;
    public int finalFusion = 0;

    @SuppressLint("SecDev_Quality_DR_43")
    public static BlurMultiFilterConfig getStaticInstance() {
        return instance;
    }

    public static void setStaticInstance(BlurMultiFilterConfig staticInstance) {
        BlurMultiFilterConfig.instance = staticInstance;
    }
}

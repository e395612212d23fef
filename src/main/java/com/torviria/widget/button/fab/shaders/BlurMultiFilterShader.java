/*
 * Wraps an AGSL RuntimeShader compiled from a raw text resource and feeds it blur and mask
 * uniforms. The constructor compiles the source and sets the starting type and saturation. After
 * that, setFilterParams pushes five per-level masks and setRadiusParams sets the corner radius and
 * size. configMaterialBackground takes a separate route: it reads the global BlurMultiFilterConfig
 * and passes its three levels to a method on the given view by reflection, without touching the
 * shader.
 */
package com.torviria.widget.button.fab.shaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RuntimeShader;
import android.view.View;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.widget.button.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@SuppressLint("NewApi")
public class BlurMultiFilterShader {
    /**
     * Number of levels the shader uniforms hold; setFilterParams accepts only lists of exactly
     * this size.
     */
    private static final int FILTER_LEVEL_COUNT = 5;
    private final RuntimeShader mShader;

    /**
     * Scales components from 0 to 255 into 0 to 1 floats for a vec3 uniform, e.g. {255, 128, 0}
     * gives {1.0, about 0.502, 0.0}.
     */
    private static float[] generateVecColor(int[] color) {
        return new float[]{
                (color[0] / 255f),
                (color[1] / 255f),
                (color[2] / 255f)
        };
    }

    private static String getShaderCode(Context context) {
        return readTextFileFromRawResource(context, R.raw.blur_filter_shader_radius);
    }

    public BlurMultiFilterShader(Context context) {
        mShader = new RuntimeShader(getShaderCode(context));
        initParams();
    }

    private void initParams() {
        mShader.setIntUniform("uType", 2);
        mShader.setFloatUniform("uSaturation", 0);
    }

    /**
     * Reads the stream into a buffer sized by available() and decodes it as UTF-8; any exception
     * is printed and an empty string is returned.
     */
    private static String readTextFileFromRawResource(Context context,int resourceID) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceID);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 方式一 通过反射直接读取全局的配置参数值，并进行设置
     * 需要在使用前，通过全局调用方式主动初始化 BlurMultiFilterConfig.
     * @throws Exception 异常
     */
    public void configMaterialBackground(View m) throws Exception {
        // Throws rather than falling back to defaults when setStaticInstance has not yet stored a
        // config.
        BlurMultiFilterConfig data = BlurMultiFilterConfig.getStaticInstance();
        if (data == null) {
            throw new Exception("Must initialize global config first!");
        }
        BlurMultiFilterParamsData[] paramLevels = data.blurParams;
        BlurMultiFilterParamsData level0 = paramLevels[0];
        BlurMultiFilterParamsData level1 = paramLevels[1];
        BlurMultiFilterParamsData level2 = paramLevels[2];
        // Arguments go in a fixed order: blur value and saturation, then color, opacity and type
        // for each of the three levels, then final opacity and fusion. Color.rgb builds opaque
        // colors from the mask arrays.
        VReflectionUtils.invokeMethodAll(m, "setMaterialCustomized",
                data.blurValue,
                data.saturation,
                Color.rgb(level0.getMaskColor()[0], level0.getMaskColor()[1], level0.getMaskColor()[2]), level0.getOpacity(), level0.getFilterType(),
                Color.rgb(level1.getMaskColor()[0], level1.getMaskColor()[1], level1.getMaskColor()[2]), level1.getOpacity(), level1.getFilterType(),
                Color.rgb(level2.getMaskColor()[0], level2.getMaskColor()[1], level2.getMaskColor()[2]), level2.getOpacity(), level2.getFilterType(),
                data.finalOpacity,
                data.finalFusion
        );
    }

    public RuntimeShader getShader() {
        return mShader;
    }

    /**
     * 兼容传入一个list的设置方式
     */
    public void setFilterParams(List<BlurMultiFilterParamsData> paramsLevels) {
        int[] customFusion = new int[FILTER_LEVEL_COUNT];
        float[] customOpacity = new float[FILTER_LEVEL_COUNT];
        // A list of the wrong size is logged with a stack trace and ignored, so the uniforms set
        // earlier stay in place.
        if (paramsLevels.size() != FILTER_LEVEL_COUNT) {
            VLogUtils.e("FifthFilterShader", "Set params size not match agsl!", new Exception());
            return;
        }
        for (int i = 0; i < paramsLevels.size(); i++) {
            BlurMultiFilterParamsData config = paramsLevels.get(i);
            customFusion[i] = config.getFilterType();
            customOpacity[i] = config.getOpacity();
            // Level i goes to uniform uCustomMask(i+1), so the five levels fill uCustomMask1
            // through uCustomMask5.
            mShader.setFloatUniform("uCustomMask" + (i + 1), generateVecColor(config.getMaskColor()));
        }
        // Fusion types and opacities are sent as whole arrays only after the loop has filled all
        // five slots.
        mShader.setIntUniform("uCustomFusion", customFusion);
        mShader.setFloatUniform("uCustomOpacity", customOpacity);
    }

    public void setRadiusParams(float radius, float width, float height) {
        // The single radius is repeated into all four components of uRadius; the array overload
        // lets the components differ.
        mShader.setFloatUniform("uRadius", radius, radius, radius, radius);
        mShader.setFloatUniform("uWidth", width);
        mShader.setFloatUniform("uHeight", height);
    }

    public void setRadiusParams(float[] radius, float width, float height) {
        mShader.setFloatUniform("uRadius", radius);
        mShader.setFloatUniform("uWidth", width);
        mShader.setFloatUniform("uHeight", height);
    }

}

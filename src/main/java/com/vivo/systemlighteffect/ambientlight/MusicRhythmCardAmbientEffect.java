/*
 * Animates ambient lights drawn on a warped mesh. Lights are registered by id and sorted into
 * groups, and each group of exactly two lights has its pair of colors cross-faded back and forth
 * while the pair's front and back alpha weights follow a looping curve. A repeating animator
 * (group 1) advances frameIndex, the weights and the blended colors on each tick. drawMeshLights
 * then pushes positions, colors and alphas into each light's shader uniforms from onDraw. A short
 * animator (group 2) fades one group out and another in when groups change, and onSizeChanged must
 * run before any drawing, since it builds the mesh warp and sampler that drawing reads.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.vivo.handoff.core.animation.EffectAnimator;
import com.vivo.handoff.core.effect.BaseLightEffect;
import com.vivo.handoff.core.light.MeshLight;
import com.vivo.handoff.core.mesh.MeshSampler;
import com.vivo.handoff.core.util.AssetResource;
import com.vivo.handoff.core.util.FileUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.systemlighteffect.meshwarp.MeshWarp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MusicRhythmCardAmbientEffect extends BaseLightEffect {
    private static final String TAG = "MusicRhythmCardAmbientEffect";
    /**
     * Last progress from the mesh animator; drawMeshLights passes it to the mesh warp so the mesh
     * shape moves on the same cycle as the colors.
     */
    private float progress;
    /**
     * Frame counter for the color cross-fade; onAnimationUpdate keeps it in 1..600, and 300 is the
     * turning point where the blend reverses.
     */
    private int frameIndex;
    private static final int MAX_GROUP_COUNT = 22;
    private static final int MESH_FPS = 10;

    private Context context;
    //动画作用对象
    private MeshWarp meshWarp;
    //网格采样
    private MeshSampler meshSampler;

    //颜色权重
    private float frontAlpha = 0.8f;
    /**
     * Weights for the first and second light of each pair, rewritten on every tick by
     * updateColorParams; both start at 0.8, the value the curve also begins and ends at.
     */
    private float backAlpha = 0.8f;
    //组切换的颜色权重
    private float newGroupAlpha = 1.0f;
    /**
     * Fade weights for the groups named by newGroupId and oldGroupId; every other group draws at
     * full weight.
     */
    private float oldGroupAlpha = 0.0f;
    //组切换的id
    private int oldGroupId = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means no group change has been requested yet, so no group matches either
     * id.
     */
    private int newGroupId = Integer.MIN_VALUE;

    // key:光源id, value:光源
    private Map<Integer, MeshLight> lightsById = new HashMap<>(2);
    //分组
    private Map<Integer, Map<Integer, MeshLight>> lightGroups = new HashMap<>(); //存储各分组对应的光源


    /**
     * Registers two animators with the base class under group numbers that the public methods
     * later start: group 1 for the mesh and color cycle, whose 10000 matches the 10000 scale in
     * onAnimationUpdate, and group 2 for the cross-fade between groups.
     */
    public MusicRhythmCardAmbientEffect(Context context) {
        super(context);
        this.context = context;
        MusicRhythmCardAmbientEffect effect = this;

        // 初始化网格动画（初始化整个环境光的动画）
        EffectAnimator animator = new EffectAnimator(0, 10000, progress -> effect.onAnimationUpdate(progress), MusicRhythmCardAmbientEffect::onAnimationEnd);
        animator.setRepeat(1, Integer.MAX_VALUE);
        // Registered under group 1, the same number that startMusicAnimator and
        // payMusicRhythmAnimator use below.
        addGroupAnimator(1, animator);

        //组的切换动画
        EffectAnimator alphaAnimator = new EffectAnimator(0, 250, progress -> effect.onAlphaAnimationUpdate(progress), effect::onAlphaAnimationEnd);
        addGroupAnimator(2, alphaAnimator);
    }

    //网格颜色插值
    private void interpolateColors() {
        // ArgbEvaluator blends each ARGB channel separately, so the blends below move alpha as
        // well as red, green and blue.
        ArgbEvaluator evaluator = ArgbEvaluator.getInstance();

        for (Map.Entry<Integer, Map<Integer, MeshLight>> entry : lightGroups.entrySet()) {
            Map<Integer, MeshLight> group = entry.getValue();

            if (group != null) {
                Set<Map.Entry<Integer, MeshLight>> entrySet = group.entrySet();
                // Only pairs are blended; the map's first entry becomes info1 and the second
                // becomes info2, in whatever order the HashMap yields them.
                if (group.size() == 2) {
                    int[] srcColor1 = new int[2];
                    int[] srcColor2 = new int[2];
                    MeshLight info1 = null;
                    MeshLight info2 = null;
                    int srcKey = Integer.MIN_VALUE;
                    // Endpoints come from the stored start and end colors rather than the current
                    // colors, so each frame's blend is computed fresh and does not build on the
                    // previous frame's result.
                    int info1Color0 = -1;
                    int info1Color1 = -1;
                    int info2Color0 = -1;
                    int info2Color1 = -1;
                    for (Map.Entry<Integer, MeshLight> entry2 : entrySet) {
                        //第一次遍历
                        if (srcKey == Integer.MIN_VALUE) {
                            srcKey = entry2.getKey();
                            info1 = entry2.getValue();
                            info1Color0 = info1.getStartColor();
                            info1Color1 = info1.getEndColor();

                            System.arraycopy(info1.getColors(), 0, srcColor1, 0, 2);
                        } else
                            //第二次遍历
                        {
                            info2 = entry2.getValue();
                            info2Color0 = info2.getStartColor();
                            info2Color1 = info2.getEndColor();

                            System.arraycopy(entry2.getValue().getColors(), 0, srcColor2, 0, 2);
                        }
                    }

                    //前300帧两个光源的颜色互相渐变，之后再反向渐变回来
                    if (frameIndex <= 300) {
                        //第一个颜色渐变
                        srcColor1[0] = (int) evaluator.evaluate(frameIndex * 0.0033333334F, info1Color0, info2Color0);
                        // 0.0033333334 is about 1/300, so the fraction runs from 0 to 1 over the
                        // first 300 frames; at frameIndex 150 each light sits halfway between its
                        // own colors and its partner's, and at 300 the two lights have swapped
                        // colors.
                        srcColor1[1] = (int) evaluator.evaluate(frameIndex * 0.0033333334F, info1Color1, info2Color1);
                        info1.setColors(srcColor1);
                        //第2个颜色渐变
                        srcColor2[0] = (int) (evaluator.evaluate(frameIndex * 0.0033333334F, info2Color0, info1Color0));
                        srcColor2[1] = (int) (evaluator.evaluate(frameIndex * 0.0033333334F, info2Color1, info1Color1));
                        if (info2 != null) {
                            info2.setColors(srcColor2);
                        }
                    } else {
                        // The second half runs the same fraction in reverse: at frameIndex 301
                        // each light is almost fully its partner's colors, and at 600 it is back
                        // to its own, so the cycle joins up when frameIndex wraps.
                        srcColor1[0] = (int) (evaluator.evaluate((frameIndex - 300) * 0.0033333334F, info2Color0, info1Color0));
                        srcColor1[1] = (int) (evaluator.evaluate((frameIndex - 300) * 0.0033333334F, info2Color1, info1Color1));
                        info1.setColors(srcColor1);

                        srcColor2[0] = (int) evaluator.evaluate((frameIndex - 300) * 0.0033333334F, info1Color0, info2Color0);
                        srcColor2[1] = (int) evaluator.evaluate((frameIndex - 300) * 0.0033333334F, info1Color1, info2Color1);
                        if (info2 != null) {
                            info2.setColors(srcColor2);
                        }
                    }
                }
            }
        }
    }

    //将二维数组展平为一维数组
    private float[] flatten(float[][] points) {
        // Assumes every row is as long as the first; an empty outer array throws because points[0]
        // is read. Three points of length 2 give a six-float array x0, y0, x1, y1, x2, y2.
        float[] flat = new float[points.length * points[0].length];
        int i = 0;
        for (float[] point : points) {
            System.arraycopy(point, 0, flat, i, point.length);
            i += point.length;
        }
        return flat;
    }
    //网格动画每帧回调，t为动画进度
    private void onAnimationUpdate(float t) {
        // Each tick advances the frame counter, reshapes the alpha weights from progress t scaled
        // by 10000, re-blends the pair colors, and then stores t for drawMeshLights. Resetting
        // before the increment keeps frameIndex in 1..600: after 600, the next tick sets it to 0
        // and then to 1.
        if (this.frameIndex >= 600) {
            this.frameIndex = 0;
        }
        //进度加1
        this.frameIndex++;

        //调整光源颜色权重上下限
        updateColorParams(10000.0F * t);
        //颜色插值
        this.interpolateColors();

        //保存进度供绘制使用
        this.progress = t;
    }

    /**
     * Only logs; no frame, color or weight state is reset when the mesh animator ends.
     */
    private static void onAnimationEnd() {
        LogUtils.debug(TAG, "onEnd");
    }

    /**
     * Cross-fade tick: the new group's weight rises with t while the old group's falls, so their
     * sum stays 1.
     */
    private void onAlphaAnimationUpdate(float t) {
        LogUtils.debug(TAG, "alpha animation t=" + t);
        newGroupAlpha = t;
        oldGroupAlpha = 1 - t;
    }

    /**
     * Pins the weights to their end values so the final state does not depend on the last tick's
     * t. It then drops the faded-out group from lightGroups so drawMeshLights stops updating it;
     * its lights stay in lightsById.
     */
    private void onAlphaAnimationEnd() {
        LogUtils.debug(TAG, "alpha animation onEnd");
        newGroupAlpha = 1.0f;
        oldGroupAlpha = 0.0f;
        lightGroups.remove(oldGroupId);
    }

    //调试用的叠加绘制，当前为空实现
    private void drawOverlay(Canvas canvas) {
    }

    //网格绘制
    private void drawMeshLights() {
        //更新网格
        meshWarp.warp(progress, meshSampler.getVertices());

        // meshWarp and meshSampler are created in onSizeChanged, so drawing depends on that having
        // run first. Each light's mesh is given the same sampler arrays after the warp for the
        // current progress.
        for (Map.Entry<Integer, Map<Integer, MeshLight>> entry : lightGroups.entrySet()) {
            Integer groupId = entry.getKey();
            float groupAlpha = 1.0f;
            // groupId unboxes for the comparison; a group that is neither the old nor the new one
            // draws at weight 1, and while both ids are Integer.MIN_VALUE every group does.
            if (groupId == oldGroupId) {
                groupAlpha = oldGroupAlpha;
            } else if (groupId == newGroupId) {
                groupAlpha = newGroupAlpha;
            }
            Map<Integer, MeshLight> value = entry.getValue();
            if (value != null) {
                Set<Map.Entry<Integer, MeshLight>> entrySet = value.entrySet();
                if (value.size() != 2) {
                    // A group without exactly two lights is skipped and gets no uniform update
                    // this frame; later groups are still updated.
                    continue;
                }
                // j picks the weight: the first light of the pair gets frontAlpha and the second
                // gets backAlpha, each multiplied by the group weight. For example, frontAlpha
                // 0.75 in a group fading in at 0.4 gives uAlpha 0.3.
                int j = 0;
                for (Map.Entry<Integer, MeshLight> sub : entrySet) {
                    //给mesh set 值
                    sub.getValue().getMesh().setVertices(meshSampler.getVertices());
                    sub.getValue().getMesh().setTexCoords(meshSampler.getTexCoords());
                    sub.getValue().getMesh().setBaseVertices(meshSampler.getBaseVertices());

                    //更新每个光源的位置和半径
                    sub.getValue().getShader().setFloatUniform("center", sub.getValue().getCenterX(), sub.getValue().getCenterY());
                    sub.getValue().getShader().setFloatUniform("radius", sub.getValue().getWidth() / 2f, sub.getValue().getHeight() / 2f);

                    sub.getValue().getShader().setFloatUniform("uAlpha", (j++ == 0 ? frontAlpha : backAlpha) * groupAlpha);

                    // Colors go to the shader as 0..1 floats per channel; for example, red 255
                    // becomes 1.0 and alpha 128 becomes about 0.502.
                    sub.getValue().getShader().setFloatUniform("centerColor",
                            (Color.red(sub.getValue().getColors()[0]) / 255f),
                            (Color.green(sub.getValue().getColors()[0]) / 255f),
                            (Color.blue(sub.getValue().getColors()[0]) / 255f),
                            Color.alpha(sub.getValue().getColors()[0]) / 255F);
                    sub.getValue().getShader().setFloatUniform("edgeColor",
                            Color.red(sub.getValue().getColors()[1]) / 255f,
                            Color.green(sub.getValue().getColors()[1]) / 255f,
                            Color.blue(sub.getValue().getColors()[1]) / 255f,
                            Color.alpha(sub.getValue().getColors()[1]) / 255F);
                }
            }
        }
    }

    //颜色上下限调整
    private void updateColorParams(float timer) {
        // Piecewise linear curve over timer 0..10000 with breakpoints at 2500, 5000 and 7500. At
        // those points front goes 0.8, 0.5, 1.0, 0.5, 0.8 and back goes 0.8, 1.0, 0.5, 1.0, 0.8,
        // so the two weights move in opposite directions and the curve ends where it starts. At
        // timer 6250, f is 0.5 and both weights are 0.75. Math.max only changes a negative timer,
        // which gets the timer-0 values; a timer above 10000 is not clamped.
        if (timer >= 3000.0f * 2.5f) {
            float f = (timer - 3000.0f * 2.5f) / (1000.0f * 2.5f);
            frontAlpha = 0.5f + 0.3f * Math.max(f, 0.0f);
            backAlpha = 1.0f - 0.2f * Math.max(f, 0.0f);
        } else if (timer >= 2000.0f * 2.5f) {
            float f = (timer - 2000.0f * 2.5f) / (1000.0f * 2.5f);
            frontAlpha = 1.0f - 0.5f * Math.max(f, 0.0f);
            backAlpha = 0.5f + 0.5f * Math.max(f, 0.0f);
        } else if (timer >= 1000.0f * 2.5f) {
            float f = (timer - 1000.0f * 2.5f) / (1000.0f * 2.5f);
            frontAlpha = 0.5f + 0.5f * Math.max(f, 0.0f);
            backAlpha = 1.0f - 0.5f * Math.max(f, 0.0f);
        } else {
            float f = timer / (1000.0f * 2.5f);
            frontAlpha = 0.8f - 0.3f * Math.max(f, 0.0f);
            backAlpha = 0.8f + 0.2f * Math.max(f, 0.0f);
        }
    }

    /**
     * 添加光源
     *
     * @param groupId    组id
     * @param effectId   光源id
     * @param effectWidth 光源宽
     * @param effectHeight 光源高
     * @param centerX      光源中心点x
     * @param centerY      光源中心点y
     * @param colorBog     旋转角度
     */
    public void addMusicMeshLight(int groupId, int effectId,
                                  float effectWidth, float effectHeight, float centerX, float centerY, int colorBog) {

        // A light with an existing effectId is reused and its size, center and rotation are
        // overwritten, so calling again with new values moves it; otherwise a new light is created
        // for the given group.
        LogUtils.debug(TAG, "addMusicMeshLight: groupId=" + groupId + ", effectId=" + effectId
                + ", effectWidth=" + effectWidth + ", effectHeight=" + effectHeight + ", centerX=" + centerX
                + ", centerY=" + centerY + ", rotation=" + colorBog);

        //光源初始化，初次需要初始化对应属性
        MeshLight lightInfo = lightsById.get(effectId);
        if (lightInfo == null) {
            lightInfo = new MeshLight(context, groupId, effectId);
        }

        //赋值操作
        lightInfo.setWidth(effectWidth);
        lightInfo.setHeight(effectHeight);
        lightInfo.setCenterX(centerX);
        lightInfo.setCenterY(centerY);
        lightInfo.setRotation(colorBog);

        //将新光源存入列表
        lightsById.put(effectId, lightInfo);

        //通过groupId将光源分组
        Map<Integer, MeshLight> group = lightGroups.get(groupId);
        // Groups are created on first use. Keying by effectId means a repeated id replaces its own
        // entry rather than adding a third light, and interpolateColors and drawMeshLights need
        // exactly two distinct ids per group.
        if (group == null) {
            group = new HashMap<>();
            lightGroups.put(groupId, group);
        }
        group.put(effectId, lightInfo);

        //光源初始化
        prepareDrawable(lightInfo.getMesh());
        //添加光源绘制
        addDrawable(lightInfo.getMesh());
    }

    /**
     * Sets both weights to the start of the fade before playing group 2, so until the first tick
     * the old group shows fully and the new one is hidden.
     */
    public void changeMusicMeshLightGroup(int oldGroupId, int newGroupId) {
        LogUtils.debug(TAG, "changeMusicMeshLightGroup:" + "oldGroupId=" + oldGroupId + ",newGroupId=" + newGroupId);
        this.newGroupId = newGroupId;
        this.oldGroupId = oldGroupId;
        newGroupAlpha = 0.0f;
        oldGroupAlpha = 1.0f;
        playAnimators(2);
    }
    public void startMusicAnimator() {
        startAnimators(1);
    }

    public void payMusicRhythmAnimator() {
        LogUtils.debug(TAG, "payMusicRhythmAnimator");
        playAnimators(1);
    }

    //指定id的光源模糊度设置
    public void setBlurRadius(int effectId, int blurRadius) {
        LogUtils.debug(TAG, "setBlurRadius");
        // Unknown ids are ignored here, in setEffectColor and in updateMeshLight; only lights
        // added through addMusicMeshLight can be changed.
        MeshLight lightInfo = lightsById.get(effectId);
        if (lightInfo != null) {
            lightInfo.setBlurRadius(blurRadius);
        }
    }

    /**
     * 光源颜色设置
     *
     * @param effectId   id
     * @param startColor 起始颜色
     * @param endColor   结束颜色
     */
    public void setEffectColor(int effectId, int startColor, int endColor) {
        LogUtils.debug(TAG, "setEffectColor");
        MeshLight lightInfo = lightsById.get(effectId);
        if (lightInfo != null) {
            // Start and end colors are the endpoints interpolateColors blends from, so new values
            // take over from the next tick; setColors gives drawMeshLights the new colors before
            // that.
            lightInfo.setColors(new int[]{startColor, endColor});
            lightInfo.setStartColor(startColor);
            lightInfo.setEndColor(endColor);
        }
    }

    /**
     * 网格帧率设置
     *
     * @param fps 帧率
     */
    public void setMeshFPS(int fps) {
        LogUtils.debug(TAG, "setMeshFPS" + " fps:" + fps);
        setFps(fps);
    }

    public void stopMusicRhythmAnimator() {
        LogUtils.debug(TAG, "stopMusicRhythmAnimator");
        // Fades out the current group by making it the old one, with Integer.MIN_VALUE as the new
        // id so that no group fades in; when the fade ends, that group is removed from
        // lightGroups.
        this.changeMusicMeshLightGroup(newGroupId, Integer.MIN_VALUE);
    }

    public void updateMeshLight(int effectId, float width, float height, float centerX, float centerY) {
        // Same update as addMusicMeshLight but without rotation, regrouping or drawable
        // registration.
        MeshLight lightInfo = lightsById.get(effectId);
        if (lightInfo != null) {
            lightInfo.setWidth(width);
            lightInfo.setHeight(height);
            lightInfo.setCenterX(centerX);
            lightInfo.setCenterY(centerY);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Uniforms are set before the base class draws, so this frame is drawn with the current
        // positions, colors and weights.
        drawMeshLights();
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        LogUtils.debug("onSizeChanged", "w:" + w + ",h:" + h + ",oldw:" + oldw + ",oldh:" + oldh);
        // On every size change the mesh data is read from the asset and the warp and sampler are
        // rebuilt; the sampler's 1166 by 530 size matches that asset.
        byte[] meshData = FileUtils.readBytes(new AssetResource(context, 1, "sample/mesh_data_1166x530.bin"));
        meshWarp = new MeshWarp();
        meshWarp.load(meshData);

        //网格采样，1166x530与网格资源文件对应
        meshSampler = new MeshSampler(1166, 530, meshWarp.getMeshInfo().columns, meshWarp.getMeshInfo().rows);
        // The scale maps the mesh's own width and height onto the view; for example, a view 583
        // wide over a mesh 1166 wide gives an x scale of 0.5. The base vertices are then warped at
        // progress 0.
        meshWarp.setScale(new Float(w) / meshWarp.getMeshInfo().width, new Float(h) / meshWarp.getMeshInfo().height);
        meshWarp.warp(0f, meshSampler.getBaseVertices());
    }

}

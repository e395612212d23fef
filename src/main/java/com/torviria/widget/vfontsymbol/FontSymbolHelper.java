/*
 * Wraps a platform symbol-font engine that is reachable only through reflection. It creates
 * FontSymbolDrawable objects for views and FontSymbolSpan objects for text, and configures them
 * from a builder of options. Callers fill a FontSymbolParams and pass it to getFontSymbolDrawable,
 * setFontSymbolDrawable or setFontSymbolSpan on the singleton. Each of these checks the engine
 * flag and font version captured when the singleton was built, constructs the platform object,
 * then runs setSymbolParams, which forwards each option through the individual setters. Each
 * setter picks a branch by whether the object's class name contains "FontSymbolDrawable" or
 * "FontSymbolSpan", looks the target method up once, keeps it in a static field and swallows any
 * failure. When the engine is off or creation fails, the caller's default drawable or resource is
 * used instead, or plain text for spans.
 */
package com.torviria.widget.vfontsymbol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SizeF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSystemPropertiesUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;
import com.torviria.widget.manager.VFontWeightManger;
import com.vivo.handoff.core.fontsymbol.SymbolParams;
import com.vivo.handoff.core.fontsymbol.SymbolState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 功能：通过反射调用系统字体图标（FontSymbolDrawable / FontSymbolSpan）的帮助类
 */
public class FontSymbolHelper<T extends View> {
    /**
     * Log tag for the debug and error messages written by the factory methods and setSymbolParams.
     */
    private static final String TAG = "FontSymbolHelper";

    /**
     * 单例对象
     */
    private static volatile FontSymbolHelper sInstance;
    //默认权重
    public static final int DEFAULT_WEIGHT = VSystemPropertiesUtils.get("persist.vivo.defaultsize", 550);
    /**
     * Multiple applied to the most recent weight fitted by fitSystemFontWeight. It is static, so
     * every caller writes the same value. It stays 0 until one of the scaling paths runs, because
     * the non-default font path outside overseas builds never assigns it.
     */
    private static float sMultiple = 0f;
    /**
     * Captured once in the constructor from the engine's static query. Because the helper is a
     * singleton, a later change in engine state is never seen by the three factory methods that
     * test this flag.
     */
    private boolean mIsSymbolEngineEnabled;
    /**
     * Also captured once. The factory methods require a value above 1, and getFontVersion returns
     * 1 whenever its query fails, so a failed lookup sends every creation request down the
     * fallback path.
     */
    private int mFontVersion;
    /**
     * Reflective handles live in static fields and are filled lazily on first use. Each is looked
     * up from the class of the first object of its kind to reach the setter, then reused for every
     * later object, so all calls share them.
     */
    private static Method sGetFontVersion;
    private static Method sIsSymbolEngineEnabled;
    /**
     * Constructors for the two ways of creating a drawable, by code point or by symbol name. Both
     * are resolved before either is used, so a missing overload makes creation fail even when the
     * other one would have been chosen.
     */
    private static Constructor<?> sFontSymbolDrawableConstructor_Int;
    private static Constructor<?> sFontSymbolDrawableConstructor_String;
    /**
     * The span constructors take the host View as their first argument, ahead of the code point or
     * name.
     */
    private static Constructor<?> sFontSymbolSpanConstructor_Int;
    private static Constructor<?> sFontSymbolSpanConstructor_String;
    /**
     * Drawable-side handles, one per platform method. The span-side fields below mirror them
     * because a Method resolved on one class cannot be invoked on an instance of an unrelated
     * class; invoke would throw an IllegalArgumentException.
     */
    private static Method sFrameIndexDrawable;
    private static Method sFrameCountDrawable;
    private static Method sSetWghtDrawable;
    private static Method sSetSymbolSizeDrawable;
    private static Method sStarDrawable;
    private static Method sStopDrawable;
    private static Method sSetColorDrawable;
    private static Method sSetColorStateListDrawable;
    private static Method sSetAnimationReplaceWithDrawable;
    private static Method sSetAnimationReplaceWithDrawable_Str;
    private static Method sIsValidDrawable;
    private static Method sGetBitmapDrawable;
    private static Method sGetBitmapParamsDrawable;
    private static Method sIsExclusiveAnimationDrawable;
    private static Method sSetAnimNameDrawable;
    private static Method sSetIsAutoMirror;
    private static Method sSetRenderTypeDrawable;
    private static Method sIsSymbolExist;
    private static Method sMeasureSymbolSize;
    private static Method sSetIsFixedDrawableSizeDrawable;
    private static Method sSetSymbolParamsByTokenDrawable;
    private static Method sSetSymbolColorIsFollowSystemColorModeDrawable;
    private static Method sIsValidSpan;
    private static Method sHasExclusiveAnimationDrawable;
    private static Method sHasExclusiveAnimationDrawable_Str;

    /**
     * Span-side handles, each filled the first time a FontSymbolSpan reaches the matching setter.
     */
    private static Method sFrameIndexSpan;
    private static Method sFrameCountSpan;
    private static Method sSetWghtSpan;
    private static Method sSetSymbolSizeSpan;
    private static Method sStartSpan;
    private static Method sStopSpan;
    private static Method sSetColorSpan;
    private static Method sSetColorStateListSpan;
    private static Method sSetAnimationReplaceWithSpan;
    private static Method sSetAnimationReplaceWithSpan_Str;
    private static Method sGetBitmapSpan;
    private static Method sGetBitmapParamsSpan;
    private static Method sIsExclusiveAnimationSpan;
    private static Method sSetAnimNameSpan;
    private static Method sSetIsAutoMirrorSpan;
    private static Method sSetRenderTypeSpan;
    private static Method sIsSymbolExist_Str;
    private static Method sMeasureSymbolSize_Str;
    private static Method sSetIsFixedDrawableSizeSpan;
    private static Method sSetSymbolParamsByTokenSpan;
    private static Method sSetSymbolColorIsFollowSystemColorModeSpan;
    /**
     * There is only a span handle for padding, because setSpanLeftRightPadding acts only on
     * objects whose class name contains "FontSymbolSpan".
     */
    private static Method sSetSpanLeftRightPadding;

    /**
     * Animation override handles for drawables. setSymbolParams calls several of these on every
     * object it configures, so they are usually resolved during the first creation.
     */
    private static Method sSetAnimDirectionDrawable;
    private static Method sSetAnimationReplaceDirectionDrawable;
    private static Method sSetAnimationReversingDrawable;
    private static Method sSetAnimInactiveLayerStyleDrawable;
    private static Method sSetAnimRangeDrawable;
    private static Method sSetAnimStyleDrawable;
    private static Method sSetAnimTypeDrawable;
    private static Method sSetVarAnimationProgressDrawable;

    /**
     * Matching animation override handles for spans, filled on the first span configured.
     */
    private static Method sSetAnimDirectionSpan;
    private static Method sSetAnimationReplaceDirectionSpan;
    private static Method sSetAnimationReversingSpan;
    private static Method sSetAnimInactiveLayerStyleSpan;
    private static Method sSetAnimRangeSpan;
    private static Method sSetAnimStyleSpan;
    private static Method sSetAnimTypeSpan;
    private static Method sSetVarAnimationProgressSpan;

    /**
     * Runs once, from getInstance. Both platform queries happen here, so afterwards the factory
     * methods only test fields and do no reflection for the gate.
     */
    private FontSymbolHelper() {
        mIsSymbolEngineEnabled = isSymbolEngineEnabled();
        mFontVersion = getFontVersion();
    }

    /**
     * Double-checked locking on the class object. Because sInstance is volatile, a thread that
     * sees it as non-null also sees the two fields set by the constructor.
     */
    public static FontSymbolHelper getInstance() {
        if (sInstance == null) {
            synchronized (FontSymbolHelper.class) {
                if (sInstance == null) {
                    sInstance = new FontSymbolHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the platform span class whether the symbol engine is on. Any failure, including the
     * class not existing on this device, yields false.
     */
    public static boolean isSymbolEngineEnabled() {
        boolean result = false;
        try {
            // The class is looked up on every call, so a missing class always ends in the catch
            // before the cached handle is touched.
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sIsSymbolEngineEnabled == null) {
                sIsSymbolEngineEnabled = cls.getDeclaredMethod("isSymbolEngineEnabled");
            }
            // The platform method is static, so the receiver passed to invoke is null; a
            // non-boolean result would fail the cast and also return false.
            result = (boolean) sIsSymbolEngineEnabled.invoke(null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the engine font version, or 1 when the class or method cannot be found or invoked. A
     * result of 1 is below the threshold of 2 that the factory methods require.
     */
    public static int getFontVersion() {
        int result = 1;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sGetFontVersion == null) {
                sGetFontVersion = cls.getDeclaredMethod("getFontVersion");
            }
            result = (int) sGetFontVersion.invoke(null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Applies the caller's fallback image to the view. A default Drawable is used only for an
     * ImageView. Otherwise a non-zero defaultResId is used, as the image of an ImageView or as the
     * background of any other view. A non-ImageView that has only a defaultDrawable is left
     * unchanged, as is any view when both defaults are unset.
     */
    private void setDefaultValue(View view, FontSymbolParams fontSymbolParams) {
        if (view instanceof ImageView && fontSymbolParams.defaultDrawable != null) {
            ((ImageView) view).setImageDrawable(fontSymbolParams.defaultDrawable);
        } else if (fontSymbolParams.defaultResId != 0) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(fontSymbolParams.defaultResId);
            } else {
                // Background rather than image, so for non-image views the fallback resource is
                // stretched to the view bounds by the standard View background handling.
                view.setBackgroundResource(fontSymbolParams.defaultResId);
            }
        }
    }

    /**
     * Converts a requested weight into the value handed to the engine, scaling it by the system
     * font size setting or by the bold-text switch. On the scaling paths, weights from 1 to 99 are
     * first multiplied by 10, so 55 becomes 550. With the default font outside overseas builds,
     * DEFAULT_WEIGHT at 550 and the size property at 770, the multiple is 770 / 550 = 1.4 and 500
     * becomes 700. With a non-default font outside overseas builds the weight is returned
     * untouched, without the times-ten step.
     */
    private int fitSystemFontWeight(int weight) {
        if (VTextWeightUtils.verifyDefaultFont()) {//默认字体
            // Zero, negative weights and weights of 100 or more skip this step and are scaled as
            // given.
            if (weight > 0 && weight < 100) {
                weight = weight * 10;
            }
            int ts = DEFAULT_WEIGHT;//默认550
            // Falls back to DEFAULT_WEIGHT when the property is absent, which gives a multiple of
            // exactly 1 and leaves the weight unchanged apart from the times-ten step.
            int curSize = VSystemPropertiesUtils.get("persist.system.vivo.fontsize", ts);
            float systemMultiple;
            // On overseas builds with bold text on, the fixed 1.75 replaces the size ratio, so 500
            // becomes 875 whatever the size property says.
            if (VReflectionUtils.isOverSeas() && VFontWeightManger.getInstance().getIsBoldFontWeightOpen(null)) {//粗体开启
                systemMultiple = 1.75f;
            } else {
                // Multiplying by 1.0f forces float division; integer division would round 770 /
                // 550 down to 1 and drop the scaling.
                systemMultiple = curSize * 1.0f / ts;//字号大小的倍数
            }
            sMultiple = systemMultiple;
            // The cast truncates toward zero, so 333 at a multiple of 1.4 gives 466.2 and becomes
            // 466.
            weight = (int) (weight * systemMultiple);
        } else {
            // Non-default font: only overseas builds adjust the weight, using a multiple of 1, or
            // 1.75 when bold text is on. Other builds return the weight as passed in.
            if (VReflectionUtils.isOverSeas()) {//海外版
                if (weight > 0 && weight < 100) {
                    weight = weight * 10;
                }
                // Reset to 1 first, so a 1.75 left by an earlier call with bold text on does not
                // carry over.
                sMultiple = 1f;
                if (VFontWeightManger.getInstance().getIsBoldFontWeightOpen(null)) {
                    sMultiple = 1.75f;
                }
                weight = (int) (weight * sMultiple);//范围变大
            }
        }
        return weight;
    }

    /**
     * Pushes each option of the params object into a freshly built drawable or span, in a fixed
     * order. Options marked with -1, empty strings or zero-valued alternatives are skipped. The
     * follow-color-mode, fixed-size, animation style, range, inactive-layer style, replace
     * direction and reversing options are always sent, so their defaults of false or 0 are written
     * even when the caller never set them. Each setter swallows its own failure, so a missing
     * platform method does not stop the calls after it.
     */
    private void setSymbolParams(Object fontSymbolObject, FontSymbolParams fontSymbolParams, Context context) {
        // Queries the bold-text switch with the real context before any weight is fitted. The
        // return value is not used here; fitSystemFontWeight later queries the same switch with a
        // null context.
        VFontWeightManger.getInstance().getIsBoldFontWeightOpen(context);
        setRenderType(fontSymbolObject, fontSymbolParams.renderType);
        try {
            // A color token writes its resolved color into index 0 of the colors map, replacing
            // any color the caller stored there. It also makes the colors map non-empty, so any
            // state lists are skipped below. A lookup failure is logged only when debug logging is
            // on.
            if (fontSymbolParams.defaultColorType != null && fontSymbolParams.defaultColorType.getColorRes() != 0) {
                fontSymbolParams.setColors(0, context.getResources().getColor(fontSymbolParams.defaultColorType.getColorRes()));
            }
        } catch (Exception e) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.e(TAG, "setSymbolParams defaultColorRes error:", e);
            }
        }
        // Plain colors take priority: state lists are applied only when no plain color is present,
        // so mixing the two on one params object drops every state list.
        if (fontSymbolParams.colors != null && fontSymbolParams.colors.size() != 0) {
            for (Map.Entry<Integer, Integer> entry : fontSymbolParams.colors.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                // Only layer indices 0, 1 and 2 are forwarded; an entry stored at 3 or at -1 is
                // ignored without any message.
                if (key >= 0 && key < 3) {
                    setColor(fontSymbolObject, key, value);
                }
            }
        } else if (fontSymbolParams.colorStateLists != null) {
            for (Map.Entry<Integer, ColorStateList> entry : fontSymbolParams.colorStateLists.entrySet()) {
                Integer key = entry.getKey();
                ColorStateList colorStateList = entry.getValue();
                if (key >= 0 && key < 3) {
                    setColor(fontSymbolObject, key, colorStateList);
                }
            }
        }
        // Empty or null names are skipped, so the platform object keeps its own animation when
        // none is given.
        if (!TextUtils.isEmpty(fontSymbolParams.animName)) {
            setAnimName(fontSymbolObject, fontSymbolParams.animName);
        }
        // -1 means that no frame was requested; 0 is a real frame index and is forwarded.
        if (fontSymbolParams.frameIndex != -1) {
            setFrame(fontSymbolObject, fontSymbolParams.frameIndex);
        }

        // A size token overwrites wghtValue and symbolSize on the params object itself. Values set
        // directly through setWghtValue and setSymbolSize are lost, and the overwrite remains if
        // the same params object is reused. The token size is in sp and is converted to pixels
        // here.
        if (fontSymbolParams.defaultTorviriaSymbolType != null) {
            fontSymbolParams.setWghtValue(fontSymbolParams.defaultTorviriaSymbolType.getWght())
                    .setSymbolSize(VPixelUtils.sp2px(context, fontSymbolParams.defaultTorviriaSymbolType.getSize()));
        }
        // wghtLimit is passed as the flag that skips fitSystemFontWeight, so true sends the weight
        // exactly as stored.
        if (fontSymbolParams.wghtValue != -1) {
            setWght(fontSymbolObject, fontSymbolParams.wghtValue, fontSymbolParams.wghtLimit);
        }
        if (fontSymbolParams.symbolSize != -1) {
            // With a font limit, the size first passes through the size-limit utility and its
            // float result is truncated to int; with fontLimit at -1 the pixel size goes through
            // unchanged.
            if (fontSymbolParams.fontLimit != -1) {
                setSymbolSize(fontSymbolObject, (int) VFontSizeLimitUtils.resetFontsizeIfneeded(context, fontSymbolParams.symbolSize, fontSymbolParams.fontLimit));
            } else {
                setSymbolSize(fontSymbolObject, fontSymbolParams.symbolSize);
            }
        }
        // Progress is a float with -1 as the unset marker; any other value, including 0, is sent.
        if (fontSymbolParams.progress != -1) {
            setVarAnimationProgress(fontSymbolObject, fontSymbolParams.progress);
        }
        // The token call comes after the weight and size calls, so whatever it sets on the
        // platform object is applied last of the three.
        if (!TextUtils.isEmpty(fontSymbolParams.symbolToken)) {
            setSymbolParamsByToken(fontSymbolObject, fontSymbolParams.symbolToken);
        }
        // Always sent, so an unset option sends false.
        setSymbolColorIsFollowSystemColorMode(fontSymbolObject, fontSymbolParams.isFollowSystemColorMode);
        setIsFixedDrawableSize(fontSymbolObject, fontSymbolParams.isFixedDrawableSize);
        setAnimationStyle(fontSymbolObject, fontSymbolParams.animStyle);
        // Unlike animStyle just above, type and direction default to -1 and are sent only when
        // set.
        if (fontSymbolParams.animType != -1) {
            setAnimationType(fontSymbolObject, fontSymbolParams.animType);
        }
        if (fontSymbolParams.animDirection != -1) {
            setAnimationDirection(fontSymbolObject, fontSymbolParams.animDirection);
        }
        // Only true is forwarded; false leaves the platform object's own mirror setting in place.
        if (fontSymbolParams.isAutoMirror) {
            setIsAutoMirror(fontSymbolObject, fontSymbolParams.isAutoMirror);
        }
        // These four are sent unconditionally, with 0 or false when the caller never set them.
        setAnimationRange(fontSymbolObject, fontSymbolParams.animRange);
        setAnimationInactiveLayersStyle(fontSymbolObject, fontSymbolParams.animInactiveLayerStyle);
        setAnimationReplaceDirection(fontSymbolObject, fontSymbolParams.animReplaceDirection);
        setAnimationReversing(fontSymbolObject, fontSymbolParams.animReversing);

        // A replacement symbol name takes priority; the code point is used only when no name is
        // given and it is non-zero.
        if (!TextUtils.isEmpty(fontSymbolParams.animReplaceWithSymbolName)) {
            setAnimationReplaceWith(fontSymbolObject, fontSymbolParams.animReplaceWithSymbolName);
        } else if (fontSymbolParams.animReplaceWithUnicode != 0) {
            setAnimationReplaceWith(fontSymbolObject, fontSymbolParams.animReplaceWithUnicode);
        }

        // Padding is sent when either side is positive; the other side is then sent as given, even
        // if it is zero or negative.
        if (fontSymbolParams.spanLeftPadding > 0 || fontSymbolParams.spanRightPadding > 0) {
            setSpanLeftRightPadding(fontSymbolObject, fontSymbolParams.spanLeftPadding, fontSymbolParams.spanRightPadding);
        }
    }

    //包名：android.graphics.text.fontsymbol
    public Object getFontSymbolDrawable(Context context, FontSymbolParams fontSymbolParams) {
        // Builds a symbol drawable without attaching it to a view. Returns null when context or
        // params is null, or when creation throws. Returns a default drawable when the engine is
        // unavailable, or when the created object reports itself invalid and a default exists.
        // Otherwise returns the platform object, which may still be invalid when no default was
        // supplied.
        if (context == null || fontSymbolParams == null) {
            return null;
        }
        Object fontSymbolObject = null;
        // All three conditions must hold: the engine is enabled, the ROM style check passes for
        // this context, and the font version is above 1.
        if (mIsSymbolEngineEnabled && VRomVersionUtils.isDomesticStyle16(context) && mFontVersion > 1) {
            try {
                Class<?> cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolDrawable");
                if (sFontSymbolDrawableConstructor_Int == null) {
                    sFontSymbolDrawableConstructor_Int = cls.getDeclaredConstructor(int.class);
                    sFontSymbolDrawableConstructor_Int.setAccessible(true);
                }
                if (sFontSymbolDrawableConstructor_String == null) {
                    sFontSymbolDrawableConstructor_String = cls.getDeclaredConstructor(String.class);
                    sFontSymbolDrawableConstructor_String.setAccessible(true);
                }
                int symbolCodePoint = fontSymbolParams.symbolCodePoint;
                String symbolName = fontSymbolParams.symbolName;
                // A non-empty name wins over the code point; with neither set, the default code
                // point 0 is passed to the constructor.
                if (!TextUtils.isEmpty(symbolName)) {
                    fontSymbolObject = sFontSymbolDrawableConstructor_String.newInstance(symbolName);
                } else {
                    fontSymbolObject = sFontSymbolDrawableConstructor_Int.newInstance(symbolCodePoint);
                }
                // Options are applied before the validity check, so the check runs on the
                // configured object.
                setSymbolParams(fontSymbolObject, fontSymbolParams, context);
                // defaultDrawable is preferred over defaultResId. This branch accepts any non-zero
                // resource id, while the disabled-engine branch below requires a positive one.
                if (!isValid(fontSymbolObject) && fontSymbolParams.defaultDrawable != null) {
                    fontSymbolObject = fontSymbolParams.defaultDrawable;
                    VLogUtils.d(TAG, "fontSymbolDrawable is not valid,use defaultDrawable");
                } else if (!isValid(fontSymbolObject) && fontSymbolParams.defaultResId != 0) {
                    fontSymbolObject = context.getDrawable(fontSymbolParams.defaultResId);
                    VLogUtils.d(TAG, "fontSymbolDrawable is not valid,use defaultResId");
                }
            } catch (Exception e) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.e(TAG, "setFontSymbolDrawable exception: ", e);
                }
                // Returns null rather than a default when reflection, option setup or loading the
                // default resource throws, unlike the disabled-engine path.
                return null;
            }
        } else {
            // Engine unavailable: the same order of preference applies, defaultDrawable first,
            // then a positive defaultResId, otherwise null.
            VLogUtils.d(TAG, "SymbolEngine is not Enable" + ", rom = " + VRomVersionUtils.getMergedRomVersion(context));
            if (fontSymbolParams.defaultDrawable != null) {
                fontSymbolObject = fontSymbolParams.defaultDrawable;
            } else if (fontSymbolParams.defaultResId > 0) {
                fontSymbolObject = context.getDrawable(fontSymbolParams.defaultResId);
            }
        }
        return fontSymbolObject;
    }

    //包名：android.graphics.text.fontsymbol
    public Object setFontSymbolDrawable(View view, FontSymbolParams fontSymbolParams) {
        // Creates the same object as getFontSymbolDrawable, but installs the result on the view:
        // as the image of an ImageView, otherwise as its background. Returns the created object
        // even when it was invalid and the defaults were shown instead. Returns null on null input
        // or an exception, and a default drawable or null when the engine is unavailable.
        if (view == null || fontSymbolParams == null) {
            return null;
        }
        Object fontSymbolObject = null;
        // The ROM check uses the view's own context, so the gate can differ between views whose
        // contexts differ.
        if (mIsSymbolEngineEnabled && VRomVersionUtils.isDomesticStyle16(view.getContext()) && mFontVersion > 1) {
            try {
                Class<?> cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolDrawable");
                if (sFontSymbolDrawableConstructor_Int == null) {
                    sFontSymbolDrawableConstructor_Int = cls.getDeclaredConstructor(int.class);
                    sFontSymbolDrawableConstructor_Int.setAccessible(true);
                }
                if (sFontSymbolDrawableConstructor_String == null) {
                    sFontSymbolDrawableConstructor_String = cls.getDeclaredConstructor(String.class);
                    sFontSymbolDrawableConstructor_String.setAccessible(true);
                }
                int symbolCodePoint = fontSymbolParams.symbolCodePoint;
                String symbolName = fontSymbolParams.symbolName;
                if (!TextUtils.isEmpty(symbolName)) {
                    fontSymbolObject = sFontSymbolDrawableConstructor_String.newInstance(symbolName);
                } else {
                    fontSymbolObject = sFontSymbolDrawableConstructor_Int.newInstance(symbolCodePoint);
                }
                setSymbolParams(fontSymbolObject, fontSymbolParams, view.getContext());
                // An invalid object is not installed; setDefaultValue decides what the view shows
                // and may leave it unchanged, yet the invalid object is still returned.
                if (!isValid(fontSymbolObject)) {//新建对象显示不出来
                    VLogUtils.d(TAG, "fontSymbolDrawable is not valid");
                    setDefaultValue(view, fontSymbolParams);
                } else if (fontSymbolObject instanceof Drawable) {
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable((Drawable) fontSymbolObject);
                    } else {
                        view.setBackground((Drawable) fontSymbolObject);
                    }
                }
            } catch (Exception e) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.e(TAG, "setFontSymbolDrawable exception: ", e);
                }
                // On failure the view still gets its fallback through setDefaultValue, then null
                // is returned.
                setDefaultValue(view, fontSymbolParams);
                return null;
            }
        } else {
            VLogUtils.d(TAG, "SymbolEngine is not Enable " + ", rom = " + VRomVersionUtils.getMergedRomVersion(view.getContext()));
            // The view is updated and the returned object is chosen separately. For an ImageView
            // with a defaultDrawable, the caller gets back the drawable that is shown. For a
            // non-ImageView with only a defaultDrawable, the view is unchanged yet the drawable is
            // still returned.
            setDefaultValue(view, fontSymbolParams);
            if (fontSymbolParams.defaultDrawable != null) {
                fontSymbolObject = fontSymbolParams.defaultDrawable;
            } else if (fontSymbolParams.defaultResId > 0) {
                fontSymbolObject = view.getContext().getDrawable(fontSymbolParams.defaultResId);
            }
        }
        // Holds the created object, a fallback drawable or null, depending on which branch ran.
        return fontSymbolObject;
    }

    //包名：android.graphics.text.fontsymbol
    public Object setFontSymbolSpan(TextView view, FontSymbolParams fontSymbolParams) {
        // Creates a symbol span tied to the TextView and, when params carry text, sets that text
        // on the view with the span attached. Returns the span, or null on null input, on failure,
        // or when the engine is unavailable.
        if (view == null || fontSymbolParams == null) {
            VLogUtils.d(TAG, "setFontSymbolSpan error, view or fontSymbolParams is null");
            return null;
        }
        Object fontSymbolObject = null;
        // Same three-part gate as the drawable factories, checked against the view's context.
        if (mIsSymbolEngineEnabled && VRomVersionUtils.isDomesticStyle16(view.getContext()) && mFontVersion > 1) {
            try {
                Class<?> cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
                if (sFontSymbolSpanConstructor_Int == null) {
                    // The span constructors take the host View before the code point or name, and
                    // both overloads are resolved before either is used.
                    sFontSymbolSpanConstructor_Int = cls.getDeclaredConstructor(View.class, int.class);
                    sFontSymbolSpanConstructor_Int.setAccessible(true);
                }
                if (sFontSymbolSpanConstructor_String == null) {
                    sFontSymbolSpanConstructor_String = cls.getDeclaredConstructor(View.class, String.class);
                    sFontSymbolSpanConstructor_String.setAccessible(true);
                }
                int symbolCodePoint = fontSymbolParams.symbolCodePoint;
                String symbolName = fontSymbolParams.symbolName;
                // As with drawables, a non-empty name wins and the code point, 0 by default, is
                // used otherwise.
                if (!TextUtils.isEmpty(symbolName)) {
                    fontSymbolObject = sFontSymbolSpanConstructor_String.newInstance(view, symbolName);
                } else {
                    fontSymbolObject = sFontSymbolSpanConstructor_Int.newInstance(view, symbolCodePoint);
                }
                setSymbolParams(fontSymbolObject, fontSymbolParams, view.getContext());
                // Without text, the span is still built, configured and returned, but nothing is
                // set on the view and attaching it is left to the caller.
                if (fontSymbolParams.spannableStr != null && !TextUtils.isEmpty(fontSymbolParams.spannableStr)) {
                    SpannableString ss = new SpannableString(fontSymbolParams.spannableStr);
                    // Covers characters from spannableStart up to but not including spannableEnd:
                    // for "ab" with 0 and 1, the span covers "a". A range outside the text, or an
                    // end before the start, makes setSpan throw, and control moves to the catch
                    // below.
                    ss.setSpan(fontSymbolObject, fontSymbolParams.spannableStart, fontSymbolParams.spannableEnd, fontSymbolParams.spannableFlags);
                    view.setText(ss);
                }
            } catch (Exception e) {
                // On any failure the params text is still set on the view, the span object is
                // discarded and null is returned.
                if (fontSymbolParams.spannableStr != null && !TextUtils.isEmpty(fontSymbolParams.spannableStr)) {
                    SpannableString ss = new SpannableString(fontSymbolParams.spannableStr);
                    try {
                        ss.setSpan(null, fontSymbolParams.spannableStart, fontSymbolParams.spannableEnd, fontSymbolParams.spannableFlags);
                    } catch (Exception ignored) {
                        // The range was rejected; the plain text is shown instead.
                    }
                    view.setText(ss);
                }
                return null;
            }
        } else {
            // Engine unavailable: the text, if any, is shown as is and no span is created, so the
            // caller receives null.
            VLogUtils.d(TAG, "setFontSymbolSpan error, rom = " + VRomVersionUtils.getMergedRomVersion(view.getContext()));
            if (fontSymbolParams.spannableStr != null && !TextUtils.isEmpty(fontSymbolParams.spannableStr)) {
                SpannableString ss = new SpannableString(fontSymbolParams.spannableStr);
                view.setText(ss);
            }
        }
        return fontSymbolObject;
    }

    /**
     * Shorthand that always fits the weight to the system font settings before sending it.
     */
    public <T extends View> void setWght(Object fontSymbol, int weight) {
        setWght(fontSymbol, weight, false);
    }

    /**
     * @param isMojingStdFont 为true时直接使用传入的权重，否则按系统字体适配
     */
    public <T extends View> void setWght(Object fontSymbol, int weight, boolean isMojingStdFont) {
        // A null object, or one whose class name contains neither marker, is ignored. Failures are
        // swallowed, so the caller gets no signal that the weight was not applied.
        try {
            if (fontSymbol == null) {
                return;
            }
            // Matching is by substring of the runtime class name, and the handle resolved from the
            // first matching object is reused for every later object with a matching name.
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetWghtDrawable == null) {
                    sSetWghtDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setWght", new Class[]{int.class});
                    sSetWghtDrawable.setAccessible(true);
                }
                int fitWeight = weight;
                // When isMojingStdFont is false, fitSystemFontWeight runs on every call and may
                // overwrite the shared sMultiple.
                if (!isMojingStdFont) {
                    fitWeight = fitSystemFontWeight(weight);
                }
                sSetWghtDrawable.invoke(fontSymbol, fitWeight);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetWghtSpan == null) {
                    sSetWghtSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setWght", new Class[]{int.class});
                    sSetWghtSpan.setAccessible(true);
                }
                int fitWeight = weight;
                if (!isMojingStdFont) {
                    fitWeight = fitSystemFontWeight(weight);
                }
                sSetWghtSpan.invoke(fontSymbol, fitWeight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adjusts the size through the font size limit utility for the selected font size, truncates
     * the float result, then delegates to the two-argument overload.
     */
    public <T extends View> void setSymbolSize(Object fontSymbol, int size, int selectedFontSize, Context context) {
        setSymbolSize(fontSymbol, (int) VFontSizeLimitUtils.getFontSizeIfNeeded(context, size, selectedFontSize));
    }

    /**
     * Sends the size unchanged, in whatever unit the caller supplies. setSymbolParams passes
     * pixels, converted from sp when a size token is used.
     */
    public <T extends View> void setSymbolSize(Object fontSymbol, int size) {
        try {
            if (fontSymbol == null) {
                return;
            }
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetSymbolSizeDrawable == null) {
                    sSetSymbolSizeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolSize", new Class[]{int.class});
                    sSetSymbolSizeDrawable.setAccessible(true);
                }
                sSetSymbolSizeDrawable.invoke(fontSymbol, size);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetSymbolSizeSpan == null) {
                    sSetSymbolSizeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolSize", new Class[]{int.class});
                    sSetSymbolSizeSpan.setAccessible(true);
                }
                sSetSymbolSizeSpan.invoke(fontSymbol, size);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true whenever the object is non-null and nothing threw, including when its class
     * name contains neither marker and no call was made. False means a null object or a failure in
     * lookup or invocation.
     */
    public <T extends View> boolean setFrame(Object fontSymbol, int frameIndex) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sFrameIndexDrawable == null) {
                        sFrameIndexDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setFrame", new Class[]{int.class});
                        sFrameIndexDrawable.setAccessible(true);
                    }
                    sFrameIndexDrawable.invoke(fontSymbol, frameIndex);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sFrameIndexSpan == null) {
                        sFrameIndexSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setFrame", new Class[]{int.class});
                        sFrameIndexSpan.setAccessible(true);
                    }
                    sFrameIndexSpan.invoke(fontSymbol, frameIndex);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same result rule as setFrame: true means a non-null object and no exception, not that an
     * animation actually began.
     */
    public <T extends View> boolean start(Object fontSymbol) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sStarDrawable == null) {
                        sStarDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "start", new Class[]{});
                        sStarDrawable.setAccessible(true);
                    }
                    sStarDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sStartSpan == null) {
                        sStartSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "start", new Class[]{});
                        sStartSpan.setAccessible(true);
                    }
                    sStartSpan.invoke(fontSymbol);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same result rule as start; true does not confirm that an animation was running.
     */
    public <T extends View> boolean stop(Object fontSymbol) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sStopDrawable == null) {
                        sStopDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "stop", new Class[]{});
                        sStopDrawable.setAccessible(true);
                    }
                    sStopDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sStopSpan == null) {
                        sStopSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "stop", new Class[]{});
                        sStopSpan.setAccessible(true);
                    }
                    sStopSpan.invoke(fontSymbol);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * @param type 颜色层级索引
     */
    public <T extends View> boolean setColor(Object fontSymbol, int type, int color) {
        // type selects the color layer; setSymbolParams passes only 0 to 2. The result follows the
        // same rule as setFrame.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetColorDrawable == null) {
                        sSetColorDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setColor", new Class[]{int.class, int.class});
                        sSetColorDrawable.setAccessible(true);
                    }
                    sSetColorDrawable.invoke(fontSymbol, type, color);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetColorSpan == null) {
                        sSetColorSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setColor", new Class[]{int.class, int.class});
                        sSetColorSpan.setAccessible(true);
                    }
                    sSetColorSpan.invoke(fontSymbol, type, color);

                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Calls the platform method named setColorStateLists. Its handles are kept apart from the
     * plain-color ones because the parameter types differ and each lookup is bound to one
     * signature.
     */
    public <T extends View> boolean setColor(Object fontSymbol, int type, ColorStateList color) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetColorStateListDrawable == null) {
                        sSetColorStateListDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setColorStateLists", new Class[]{
                                int.class, ColorStateList.class});
                        sSetColorStateListDrawable.setAccessible(true);
                    }
                    sSetColorStateListDrawable.invoke(fontSymbol, type, color);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetColorStateListSpan == null) {
                        sSetColorStateListSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setColorStateLists", new Class[]{
                                int.class, ColorStateList.class});
                        sSetColorStateListSpan.setAccessible(true);
                    }
                    sSetColorStateListSpan.invoke(fontSymbol, type, color);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Sets the symbol that replaces the currently displayed symbol
     * when its exclusive animation is stopped.
     */
    public <T extends View> boolean setAnimationReplaceWith(Object fontSymbol, int symbol) {
        // symbol is a code point. setSymbolParams calls this only when no replacement name is set
        // and the code point is non-zero. The result follows the same rule as setFrame.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimationReplaceWithDrawable == null) {
                        sSetAnimationReplaceWithDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceWith", new Class[]{int.class});
                        sSetAnimationReplaceWithDrawable.setAccessible(true);
                    }
                    sSetAnimationReplaceWithDrawable.invoke(fontSymbol, symbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimationReplaceWithSpan == null) {
                        sSetAnimationReplaceWithSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceWith", new Class[]{int.class});
                        sSetAnimationReplaceWithSpan.setAccessible(true);
                    }
                    sSetAnimationReplaceWithSpan.invoke(fontSymbol, symbol);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Name-based overload, cached separately from the code point version because the parameter
     * type differs.
     */
    public <T extends View> boolean setAnimationReplaceWith(Object fontSymbol, String symbolName) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimationReplaceWithDrawable_Str == null) {
                        sSetAnimationReplaceWithDrawable_Str = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceWith", new Class[]{String.class});
                        sSetAnimationReplaceWithDrawable_Str.setAccessible(true);
                    }
                    sSetAnimationReplaceWithDrawable_Str.invoke(fontSymbol, symbolName);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimationReplaceWithSpan_Str == null) {
                        sSetAnimationReplaceWithSpan_Str = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceWith", new Class[]{String.class});
                        sSetAnimationReplaceWithSpan_Str.setAccessible(true);
                    }
                    sSetAnimationReplaceWithSpan_Str.invoke(fontSymbol, symbolName);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Builder of options read by setSymbolParams and by the three factory methods; each setter
     * returns this, so calls chain. Fields left at -1 are treated as unset. Most other fields
     * default to 0, false or null and are either skipped by setSymbolParams at that value or sent
     * as they are.
     */
    public static final class FontSymbolParams extends SymbolParams {
        /**
         * Per-layer colors keyed by layer index; a second setColors call for the same index
         * replaces the first. State lists are kept in a separate map and are used only while this
         * one is empty.
         */
        private final Map<Integer, Integer> colors = Collections.synchronizedMap(new WeakHashMap<>());
        private final Map<Integer, ColorStateList> colorStateLists = Collections.synchronizedMap(new WeakHashMap<>());
        /**
         * -1 marks frame, weight, size and font limit as unset, so setSymbolParams skips them.
         */
        int frameIndex = -1;
        int wghtValue = -1;
        int symbolSize = -1;
        int fontLimit = -1;
        /**
         * Float progress, also unset at -1; 0 is a real value and is sent.
         */
        float progress = -1;
        String animName;
        Drawable defaultDrawable;
        /**
         * 0 means no default resource. The factory paths test this value as non-zero or as
         * positive depending on the branch.
         */
        int defaultResId;
        /**
         * Span bounds and flags, used only when spannableStr is non-empty.
         */
        int spannableStart;
        int spannableEnd;
        CharSequence spannableStr;
        /**
         * Code point used only when symbolName is empty; it defaults to 0.
         */
        int symbolCodePoint;
        String symbolName;
        int spannableFlags;
        /**
         * When true, wghtValue is sent unchanged instead of being fitted to the system font
         * settings.
         */
        boolean wghtLimit;
        /**
         * Token that supplies a weight and an sp size. When it is set, it overwrites wghtValue and
         * symbolSize during setSymbolParams.
         */
        SymbolType defaultTorviriaSymbolType;
        ColorType defaultColorType;
        boolean isFollowSystemColorMode;
        String symbolToken;
        boolean isFixedDrawableSize;
        /**
         * Always sent by setSymbolParams, so 0 is sent when it is unset.
         */
        int animStyle;
        /**
         * Type and direction default to -1 and are skipped only at that value.
         */
        int animType = -1;
        int animDirection = -1;
        boolean isAutoMirror;
        /**
         * Always sent, first in setSymbolParams, with 0 when unset.
         */
        int renderType;
        int animRange;
        int animInactiveLayerStyle;
        int animReplaceDirection;
        boolean animReversing;
        /**
         * 0 means no replacement; this value is also ignored whenever animReplaceWithSymbolName is
         * non-empty.
         */
        int animReplaceWithUnicode;
        String animReplaceWithSymbolName;
        int spanLeftPadding;
        int spanRightPadding;

        /**
         * Starts with a fresh SymbolState handed to the parent class.
         */
        public FontSymbolParams() {
            super(new SymbolState());
        }

        public FontSymbolParams setSymbolCodePoint(int symbolCodePoint) {
            this.symbolCodePoint = symbolCodePoint;
            return this;
        }

        /**
         * When non-empty, takes priority over the code point in every factory method.
         */
        public FontSymbolParams setSymbolName(String symbolName) {
            this.symbolName = symbolName;
            return this;
        }

        public FontSymbolParams setDefaultDrawable(Drawable defaultDrawable) {
            this.defaultDrawable = defaultDrawable;
            return this;
        }

        /**
         * Any non-zero id is used by setDefaultValue and by the invalid-object branch of
         * getFontSymbolDrawable; the disabled-engine branches need a positive id.
         */
        public FontSymbolParams setDefaultResId(int defaultResId) {
            this.defaultResId = defaultResId;
            return this;
        }

        public FontSymbolParams setAnimName(String animName) {
            this.animName = animName;
            return this;
        }

        public FontSymbolParams setFrameIndex(int frameIndex) {
            this.frameIndex = frameIndex;
            return this;
        }

        /**
         * Overwritten by a size token if one is set; -1 leaves the size unsent.
         */
        public FontSymbolParams setSymbolSize(int size) {
            this.symbolSize = size;
            return this;
        }

        /**
         * -1 leaves the size as it is; any other value routes the size through the size-limit
         * utility in setSymbolParams.
         */
        public FontSymbolParams setFontLimit(int fontLimit) {
            this.fontLimit = fontLimit;
            return this;
        }

        /**
         * Indices outside 0 to 2 are stored but never applied. Storing any color here stops every
         * state list from being applied to this object.
         */
        public FontSymbolParams setColors(int colorIndex, int color) {
            colors.put(colorIndex, color);
            return this;
        }

        /**
         * Applied only when the colors map is empty at setSymbolParams time, which a color token
         * also prevents.
         */
        public FontSymbolParams setColorStateLists(int colorIndex, ColorStateList color) {
            colorStateLists.put(colorIndex, color);
            return this;
        }

        /**
         * -1 leaves the weight unsent; a size token overwrites this value.
         */
        public FontSymbolParams setWghtValue(int wghtValue) {
            this.wghtValue = wghtValue;
            return this;
        }

        /**
         * end is exclusive and both bounds must lie within the text; otherwise setFontSymbolSpan
         * takes its failure path and returns null.
         */
        public FontSymbolParams setSpan(CharSequence spannableStr, int spannableStart, int spannableEnd, int flags) {
            this.spannableStr = spannableStr;
            this.spannableStart = spannableStart;
            this.spannableEnd = spannableEnd;
            this.spannableFlags = flags;
            return this;
        }

        /**
         * true bypasses fitSystemFontWeight for wghtValue.
         */
        public FontSymbolParams setWghtLimit(boolean wghtLimit) {
            this.wghtLimit = wghtLimit;
            return this;
        }

        /**
         * Its weight and sp size replace any values set through setWghtValue or setSymbolSize.
         */
        public FontSymbolParams setTorviriaTokenName(SymbolType type) {
            this.defaultTorviriaSymbolType = type;
            return this;
        }

        /**
         * Resolved during setSymbolParams into the color for layer 0; a token whose color resource
         * is 0 is ignored.
         */
        public FontSymbolParams setTorviriaColorToken(ColorType type) {
            this.defaultColorType = type;
            return this;
        }

        public FontSymbolParams setIsFollowSystemColorMode(boolean isFollowSystemColorMode) {
            this.isFollowSystemColorMode = isFollowSystemColorMode;
            return this;
        }

        /**
         * Sent to the platform after weight and size, and only when non-empty.
         */
        public FontSymbolParams setSysmbolToken(String symbolToken) {
            this.symbolToken = symbolToken;
            return this;
        }

        /**
         * Sets whether the symbol keeps a fixed drawable size.
         *
         * @param isFixedDrawableSize whether the drawable size is fixed
         * @return this
         */
        public FontSymbolParams setIsFixedDrawableSize(boolean isFixedDrawableSize) {
            this.isFixedDrawableSize = isFixedDrawableSize;
            return this;
        }

        /**
         * Sets the animation style override.
         *
         * @param animStyle override animation style
         * @return this
         */
        public FontSymbolParams setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        /**
         * Sets the exclusive animation type override.
         *
         * @param animType override animation type
         * @return this
         */
        public FontSymbolParams setAnimType(int animType) {
            this.animType = animType;
            return this;
        }

        /**
         * Sets the animation direction override.
         *
         * @param animDirection override animation direction
         * @return this
         */
        public FontSymbolParams setAnimDirection(int animDirection) {
            this.animDirection = animDirection;
            return this;
        }

        /**
         * Sets whether to use auto mirror mode.
         *
         * @param isAuto {@code true} if auto mirror management is enabled, {@code false} otherwise
         * @return this
         */
        public FontSymbolParams setIsAutoMirror(boolean isAuto) {
            this.isAutoMirror = isAuto;
            return this;
        }

        /**
         * Set render type for symbol.
         *
         * @param renderType Specifies the rendering method.
         * @return this
         */
        public FontSymbolParams setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        /**
         * Sets the animation range override.
         *
         * @param range override animation range
         * @return this
         */
        public FontSymbolParams setAnimRange(int range) {
            this.animRange = range;
            return this;
        }

        /**
         * Set the animation style override for inactive layers.
         *
         * @param style override animation style
         * @return this
         */
        public FontSymbolParams setAnimInactiveLayerStyle(int style) {
            this.animInactiveLayerStyle = style;
            return this;
        }

        /**
         * Set animation replace direction override.
         *
         * @param direction Specifies the animation replace direction.
         * @return this
         */
        public FontSymbolParams setAnimReplaceDirection(int direction) {
            this.animReplaceDirection = direction;
            return this;
        }

        /**
         * Sets whether the animation plays reversed.
         *
         * @param reversing Reverse the animation when the animation direction is reverse.
         * @return this
         */
        public FontSymbolParams setAnimReversing(boolean reversing) {
            this.animReversing = reversing;
            return this;
        }

        /**
         * Sets the symbol that replaces the currently displayed symbol
         * when its exclusive animation is stopped.
         *
         * @param symbol The symbolCodePoint of symbol that will replace the currently displayed symbol
         *               on animation completion, or 0 if no replacement is desired.
         * @return this
         */
        public FontSymbolParams setAnimReplaceWithUnicode(int symbol) {
            this.animReplaceWithUnicode = symbol;
            return this;
        }

        /**
         * Takes priority over setAnimReplaceWithUnicode when non-empty.
         */
        public FontSymbolParams setAnimReplaceWithSymbolName(String symbolName) {
            this.animReplaceWithSymbolName = symbolName;
            return this;
        }

        /**
         * Specifies the symbol progress of the variable animation.
         *
         * @param progress
         * @return this
         */
        public FontSymbolParams setProgress(float progress) {
            // -1 means unset; other values, including 0, are sent.
            this.progress = progress;
            return this;
        }

        /**
         * span 直接设置文字左右padding
         *
         * @param spanLeftPadding  > 0时有效
         * @param spanRightPadding > 0时有效
         * @return this
         */
        public FontSymbolParams setLeftRightPadding(int spanLeftPadding, int spanRightPadding) {
            // Applied only to spans, and only when at least one side is above zero.
            this.spanLeftPadding = spanLeftPadding;
            this.spanRightPadding = spanRightPadding;
            return this;
        }
    }

    /**
     * 获取symbol参数的drawer对象中的Paint
     *
     * @param fontSymbolObject 要查找的symbol对象
     * @param fieldName        drawer对象中Paint字段名
     */
    public Paint getFontSymbolDrawer(Object fontSymbolObject, String fieldName) {
        // Reads the Paint kept in the object's private drawer field. Returns null when any step
        // throws, such as a missing field or a value that is not a Paint.
        Paint paint = null;
        try {
            Field drawerField = VReflectionUtils.getDeclaredField(fontSymbolObject, "drawer");
            drawerField.setAccessible(true);
            Object drawer = drawerField.get(fontSymbolObject);
            Field paintField = VReflectionUtils.getDeclaredField(drawer, fieldName);
            paintField.setAccessible(true);
            paint = (Paint) paintField.get(drawer);
        } catch (Exception e) {
        }
        return paint;
    }

    /*
     * Gets the total number of frame using the current symbol and animation name.
     */
    public <T extends View> int getFrameCount(Object fontSymbol) {
        // Returns 0 for a null object, a class name containing neither marker, or any failure, so
        // 0 does not tell a missing method apart from a symbol without frames.
        int result = 0;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sFrameCountDrawable == null) {
                        sFrameCountDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "frameCount", new Class[]{});
                        sFrameCountDrawable.setAccessible(true);
                    }
                    result = (int) sFrameCountDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sFrameCountSpan == null) {
                        sFrameCountSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "frameCount", new Class[]{});
                        sFrameCountSpan.setAccessible(true);
                    }
                    result = (int) sFrameCountSpan.invoke(fontSymbol);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * check the symbol is valid.
     */
    public <T extends View> boolean isValid(Object fontSymbol) {
        // Returns false for a null object, an unknown kind or any failure. The factory methods
        // treat false as invalid and fall back to the caller's defaults.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sIsValidDrawable == null) {
                        sIsValidDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "isValid", null);
                        sIsValidDrawable.setAccessible(true);
                    }
                    ret = (boolean) sIsValidDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sIsValidSpan == null) {
                        sIsValidSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "isValid", null);
                        sIsValidSpan.setAccessible(true);
                    }
                    ret = (boolean) sIsValidSpan.invoke(fontSymbol);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Gets the bitmap of current symbol.
     */
    public <T extends View> Bitmap getBitmap(Object fontSymbol) {
        // Returns the Bitmap the platform object produces, or null when the object is null, its
        // kind is unknown or the call fails.
        Bitmap result = null;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sGetBitmapDrawable == null) {
                        sGetBitmapDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "getBitmap", null);
                        sGetBitmapDrawable.setAccessible(true);
                    }
                    result = (Bitmap) sGetBitmapDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sGetBitmapSpan == null) {
                        sGetBitmapSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "getBitmap", null);
                        sGetBitmapSpan.setAccessible(true);
                    }
                    result = (Bitmap) sGetBitmapSpan.invoke(fontSymbol);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gets the current symbol bitmap with params.
     *
     * @param width  bitmap width
     * @param height bitmap height
     * @param flags  paint flags
     */
    public <T extends View> Bitmap getBitmap(Object fontSymbol, int width, int height, int flags) {
        // Kept apart from the no-argument overload because the signatures differ; returns null on
        // null input or failure.
        Bitmap result = null;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sGetBitmapParamsDrawable == null) {
                        sGetBitmapParamsDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "getBitmap", new Class[]{int.class, int.class, int.class});
                        sGetBitmapParamsDrawable.setAccessible(true);
                    }
                    result = (Bitmap) sGetBitmapParamsDrawable.invoke(fontSymbol, width, height, flags);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sGetBitmapParamsSpan == null) {
                        sGetBitmapParamsSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "getBitmap", new Class[]{int.class, int.class, int.class});
                        sGetBitmapParamsSpan.setAccessible(true);
                    }
                    result = (Bitmap) sGetBitmapParamsSpan.invoke(fontSymbol, width, height, flags);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gets whether the current playing animation is an exclusive animation.
     */
    public boolean hasExclusiveAnimation(Object fontSymbol) {
        // Returns false when the object is null, matches neither kind or the call fails. The
        // drawable branch returns the result of its second invocation.
        boolean result = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sIsExclusiveAnimationDrawable == null) {
                        sIsExclusiveAnimationDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "hasExclusiveAnimation", null);
                        sIsExclusiveAnimationDrawable.setAccessible(true);
                    }
                    sIsExclusiveAnimationDrawable.invoke(fontSymbol);
                    result = (boolean) sIsExclusiveAnimationDrawable.invoke(fontSymbol);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sIsExclusiveAnimationSpan == null) {
                        sIsExclusiveAnimationSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "hasExclusiveAnimation", null);
                        sIsExclusiveAnimationSpan.setAccessible(true);
                    }
                    result = (boolean) sIsExclusiveAnimationSpan.invoke(fontSymbol);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * setSymbolParams calls this only with a non-empty name; direct callers can pass any string.
     * The result follows the same rule as setFrame.
     */
    public boolean setAnimName(Object fontSymbol, String name) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimNameDrawable == null) {
                        sSetAnimNameDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimName", new Class[]{String.class});
                        sSetAnimNameDrawable.setAccessible(true);
                    }
                    sSetAnimNameDrawable.invoke(fontSymbol, name);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimNameSpan == null) {
                        sSetAnimNameSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimName", new Class[]{String.class});
                        sSetAnimNameSpan.setAccessible(true);
                    }
                    sSetAnimNameSpan.invoke(fontSymbol, name);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The drawable handle here carries no kind suffix, sSetIsAutoMirror, while the span handle is
     * sSetIsAutoMirrorSpan.
     */
    public <T extends View> boolean setIsAutoMirror(Object fontSymbol, boolean isAuto) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetIsAutoMirror == null) {
                        sSetIsAutoMirror = VReflectionUtils.getDeclaredMethod(fontSymbol, "setIsAutoMirror", new Class[]{boolean.class});
                        sSetIsAutoMirror.setAccessible(true);
                    }
                    sSetIsAutoMirror.invoke(fontSymbol, isAuto);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetIsAutoMirrorSpan == null) {
                        sSetIsAutoMirrorSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setIsAutoMirror", new Class[]{boolean.class});
                        sSetIsAutoMirrorSpan.setAccessible(true);
                    }
                    sSetIsAutoMirrorSpan.invoke(fontSymbol, isAuto);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * setSymbolParams calls this first for every object, sending 0 when no render type was set.
     */
    public <T extends View> boolean setRenderType(Object fontSymbol, int renderType) {
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetRenderTypeDrawable == null) {
                        sSetRenderTypeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setRenderType", new Class[]{int.class});
                        sSetRenderTypeDrawable.setAccessible(true);
                    }
                    sSetRenderTypeDrawable.invoke(fontSymbol, renderType);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetRenderTypeSpan == null) {
                        sSetRenderTypeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setRenderType", new Class[]{int.class});
                        sSetRenderTypeSpan.setAccessible(true);
                    }
                    sSetRenderTypeSpan.invoke(fontSymbol, renderType);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Static query on the platform span class. Returns false both when the symbol is absent and
     * when the query cannot run, so the two cases look the same to callers.
     */
    public static boolean isSymbolExist(int symbol) {
        boolean result = false;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sIsSymbolExist == null) {
                sIsSymbolExist = cls.getDeclaredMethod("isSymbolExist", int.class);
            }
            result = (boolean) sIsSymbolExist.invoke(null, symbol);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Asks the engine for the drawn size of a code point at a given text size and weight, and
     * returns null on any failure. The weight is passed as given, without fitSystemFontWeight.
     */
    public static SizeF measureSymbolSize(int symbol, int textSize, int weight) {
        SizeF result = null;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sMeasureSymbolSize == null) {
                sMeasureSymbolSize = cls.getDeclaredMethod("measureSymbolSize", int.class, int.class, int.class);
            }
            result = (SizeF) sMeasureSymbolSize.invoke(null, symbol, textSize, weight);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Name-based overload with its own cached handle; false on any failure.
     */
    public static boolean isSymbolExist(String symbolName) {
        boolean result = false;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sIsSymbolExist_Str == null) {
                sIsSymbolExist_Str = cls.getDeclaredMethod("isSymbolExist", String.class);
            }
            result = (boolean) sIsSymbolExist_Str.invoke(null, symbolName);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Name-based measurement with its own cached handle; null on any failure.
     */
    public static SizeF measureSymbolSize(String symbolName, int textSize, int weight) {
        SizeF result = null;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolSpan");
            if (sMeasureSymbolSize_Str == null) {
                sMeasureSymbolSize_Str = cls.getDeclaredMethod("measureSymbolSize", String.class, int.class, int.class);
            }
            result = (SizeF) sMeasureSymbolSize_Str.invoke(null, symbolName, textSize, weight);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置是否固定图标尺寸
     *
     * @param fontSymbol symbol对象
     * @param isFixedDrawableSize 是否固定尺寸
     */
    public <T extends View> void setIsFixedDrawableSize(Object fontSymbol, boolean isFixedDrawableSize) {
        // Returns nothing, so callers cannot tell whether the option reached the platform object.
        // setSymbolParams calls it on every object.
        try {
            if (fontSymbol == null) {
                return;
            }
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetIsFixedDrawableSizeDrawable == null) {
                    sSetIsFixedDrawableSizeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setIsFixedDrawableSize", new Class[]{boolean.class});
                    sSetIsFixedDrawableSizeDrawable.setAccessible(true);
                }
                sSetIsFixedDrawableSizeDrawable.invoke(fontSymbol, isFixedDrawableSize);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetIsFixedDrawableSizeSpan == null) {
                    sSetIsFixedDrawableSizeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setIsFixedDrawableSize", new Class[]{boolean.class});
                    sSetIsFixedDrawableSizeSpan.setAccessible(true);
                }
                sSetIsFixedDrawableSizeSpan.invoke(fontSymbol, isFixedDrawableSize);
            }
        } catch (Exception e) {
        }
    }

    public <T extends View> void setSpanLeftRightPadding(Object fontSymbol, int left, int right) {
        try {
            if (fontSymbol == null) {
                return;
            }
            // Objects of other kinds, drawables included, are ignored.
            if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetSpanLeftRightPadding == null) {
                    sSetSpanLeftRightPadding = VReflectionUtils.getDeclaredMethod(fontSymbol, "setLeftRightPadding", new Class[]{int.class, int.class});
                    sSetSpanLeftRightPadding.setAccessible(true);
                }
                sSetSpanLeftRightPadding.invoke(fontSymbol, left, right);
            }
        } catch (Exception e) {
        }
    }

    /**
     * setSymbolParams always calls this, so false is sent when the option was never set.
     */
    public <T extends View> void setSymbolColorIsFollowSystemColorMode(Object fontSymbol, boolean isFollow) {
        try {
            if (fontSymbol == null) {
                return;
            }
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetSymbolColorIsFollowSystemColorModeDrawable == null) {
                    sSetSymbolColorIsFollowSystemColorModeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolColorIsFollowSystemColorMode", new Class[]{boolean.class});
                    sSetSymbolColorIsFollowSystemColorModeDrawable.setAccessible(true);
                }
                sSetSymbolColorIsFollowSystemColorModeDrawable.invoke(fontSymbol, isFollow);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetSymbolColorIsFollowSystemColorModeSpan == null) {
                    sSetSymbolColorIsFollowSystemColorModeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolColorIsFollowSystemColorMode", new Class[]{boolean.class});
                    sSetSymbolColorIsFollowSystemColorModeSpan.setAccessible(true);
                }
                sSetSymbolColorIsFollowSystemColorModeSpan.invoke(fontSymbol, isFollow);
            }
        } catch (Exception e) {
            //调用异常时不处理
        }
    }

    /**
     * Passes the token string through unchanged. setSymbolParams calls this only with a non-empty
     * token.
     */
    public <T extends View> void setSymbolParamsByToken(Object fontSymbol, String token) {
        try {
            if (fontSymbol == null) {
                return;
            }
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetSymbolParamsByTokenDrawable == null) {
                    sSetSymbolParamsByTokenDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolParamsByToken", new Class[]{String.class});
                    sSetSymbolParamsByTokenDrawable.setAccessible(true);
                }
                sSetSymbolParamsByTokenDrawable.invoke(fontSymbol, token);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetSymbolParamsByTokenSpan == null) {
                    sSetSymbolParamsByTokenSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setSymbolParamsByToken", new Class[]{String.class});
                    sSetSymbolParamsByTokenSpan.setAccessible(true);
                }
                sSetSymbolParamsByTokenSpan.invoke(fontSymbol, token);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置原子语义, 图标颜色
     */
    public void setTorviriaColorToken(Object fontSymbolObject, ColorType type, Context context) {
        // Sets only layer 0. type must not be null, and a missing color resource throws to the
        // caller because this method does not catch.
        if (type.getColorRes() != 0) {
            setColor(fontSymbolObject, 0, context.getResources().getColor(type.getColorRes()));
        }
    }

    /**
     * 设置原子语义, 图标原子语义, 比如weight, size
     */
    public void setTorviriaTokenName(Object fontSymbolObject, SymbolType type, Context context) {
        // Unlike setSymbolParams, which honours wghtLimit, this always fits the weight to the
        // system settings; the sp size is converted to pixels.
        setWght(fontSymbolObject, type.getWght());
        setSymbolSize(fontSymbolObject, VPixelUtils.sp2px(context, type.getSize()));
    }

    /*
     * Sets the animation style override.
     */
    public <T extends View> boolean setAnimationStyle(Object fontSymbol, int style) {
        // setSymbolParams sends this on every object, using 0 when unset.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimStyleDrawable == null) {
                        sSetAnimStyleDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationStyle", new Class[]{int.class});
                        sSetAnimStyleDrawable.setAccessible(true);
                    }
                    sSetAnimStyleDrawable.invoke(fontSymbol, style);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimStyleSpan == null) {
                        sSetAnimStyleSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationStyle", new Class[]{int.class});
                        sSetAnimStyleSpan.setAccessible(true);
                    }
                    sSetAnimStyleSpan.invoke(fontSymbol, style);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Sets the exclusive animation type override.
     */
    public <T extends View> boolean setAnimationType(Object fontSymbol, int type) {
        // setSymbolParams calls this only when animType is not -1.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimTypeDrawable == null) {
                        sSetAnimTypeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationType", new Class[]{int.class});
                        sSetAnimTypeDrawable.setAccessible(true);
                    }
                    sSetAnimTypeDrawable.invoke(fontSymbol, type);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimTypeSpan == null) {
                        sSetAnimTypeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationType", new Class[]{int.class});
                        sSetAnimTypeSpan.setAccessible(true);
                    }
                    sSetAnimTypeSpan.invoke(fontSymbol, type);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Sets the animation direction override.
     */
    public <T extends View> boolean setAnimationDirection(Object fontSymbol, int direction) {
        // setSymbolParams calls this only when animDirection is not -1.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimDirectionDrawable == null) {
                        sSetAnimDirectionDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationDirection", new Class[]{int.class});
                        sSetAnimDirectionDrawable.setAccessible(true);
                    }
                    sSetAnimDirectionDrawable.invoke(fontSymbol, direction);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimDirectionSpan == null) {
                        sSetAnimDirectionSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationDirection", new Class[]{int.class});
                        sSetAnimDirectionSpan.setAccessible(true);
                    }
                    sSetAnimDirectionSpan.invoke(fontSymbol, direction);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Set the animation style override for inactive layers.
     */
    public <T extends View> boolean setAnimationInactiveLayersStyle(Object fontSymbol, int style) {
        // Always sent by setSymbolParams, with 0 when unset.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimInactiveLayerStyleDrawable == null) {
                        sSetAnimInactiveLayerStyleDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationInactiveLayersStyle", new Class[]{int.class});
                        sSetAnimInactiveLayerStyleDrawable.setAccessible(true);
                    }
                    sSetAnimInactiveLayerStyleDrawable.invoke(fontSymbol, style);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimInactiveLayerStyleSpan == null) {
                        sSetAnimInactiveLayerStyleSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationInactiveLayersStyle", new Class[]{int.class});
                        sSetAnimInactiveLayerStyleSpan.setAccessible(true);
                    }
                    sSetAnimInactiveLayerStyleSpan.invoke(fontSymbol, style);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Sets the animation range override.
     */
    public <T extends View> boolean setAnimationRange(Object fontSymbol, int range) {
        // Always sent by setSymbolParams, with 0 when unset.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimRangeDrawable == null) {
                        sSetAnimRangeDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationRange", new Class[]{int.class});
                        sSetAnimRangeDrawable.setAccessible(true);
                    }
                    sSetAnimRangeDrawable.invoke(fontSymbol, range);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimRangeSpan == null) {
                        sSetAnimRangeSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationRange", new Class[]{int.class});
                        sSetAnimRangeSpan.setAccessible(true);
                    }
                    sSetAnimRangeSpan.invoke(fontSymbol, range);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Set animation replace direction override.
     */
    public <T extends View> boolean setAnimationReplaceDirection(Object fontSymbol, int direction) {
        // Always sent by setSymbolParams, with 0 when unset.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimationReplaceDirectionDrawable == null) {
                        sSetAnimationReplaceDirectionDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceDirection", new Class[]{int.class});
                        sSetAnimationReplaceDirectionDrawable.setAccessible(true);
                    }
                    sSetAnimationReplaceDirectionDrawable.invoke(fontSymbol, direction);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimationReplaceDirectionSpan == null) {
                        sSetAnimationReplaceDirectionSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReplaceDirection", new Class[]{int.class});
                        sSetAnimationReplaceDirectionSpan.setAccessible(true);
                    }
                    sSetAnimationReplaceDirectionSpan.invoke(fontSymbol, direction);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Sets whether the animation plays reversed.
     */
    public <T extends View> boolean setAnimationReversing(Object fontSymbol, boolean reverse) {
        // Always sent by setSymbolParams, with false when unset.
        boolean ret = false;
        try {
            if (fontSymbol != null) {
                if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                    if (sSetAnimationReversingDrawable == null) {
                        sSetAnimationReversingDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReversing", new Class[]{boolean.class});
                        sSetAnimationReversingDrawable.setAccessible(true);
                    }
                    sSetAnimationReversingDrawable.invoke(fontSymbol, reverse);
                } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                    if (sSetAnimationReversingSpan == null) {
                        sSetAnimationReversingSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setAnimationReversing", new Class[]{boolean.class});
                        sSetAnimationReversingSpan.setAccessible(true);
                    }
                    sSetAnimationReversingSpan.invoke(fontSymbol, reverse);
                }
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Specifies the symbol progress of the variable animation.
     */
    public <T extends View> void setVarAnimationProgress(Object fontSymbol, float progress) {
        // Looked up with a float parameter; setSymbolParams sends it only when progress is not -1.
        try {
            if (fontSymbol == null) {
                return;
            }
            if (fontSymbol.getClass().getName().contains("FontSymbolDrawable")) {
                if (sSetVarAnimationProgressDrawable == null) {
                    sSetVarAnimationProgressDrawable = VReflectionUtils.getDeclaredMethod(fontSymbol, "setVarAnimationProgress", new Class[]{float.class});
                    sSetVarAnimationProgressDrawable.setAccessible(true);
                }
                sSetVarAnimationProgressDrawable.invoke(fontSymbol, progress);
            } else if (fontSymbol.getClass().getName().contains("FontSymbolSpan")) {
                if (sSetVarAnimationProgressSpan == null) {
                    sSetVarAnimationProgressSpan = VReflectionUtils.getDeclaredMethod(fontSymbol, "setVarAnimationProgress", new Class[]{float.class});
                    sSetVarAnimationProgressSpan.setAccessible(true);
                }
                sSetVarAnimationProgressSpan.invoke(fontSymbol, progress);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static query on the drawable class, unlike isSymbolExist, which uses the span class. Returns
     * false on any failure.
     */
    public static boolean hasExclusiveAnimation(String symbolName) {
        boolean result = false;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolDrawable");
            if (sHasExclusiveAnimationDrawable_Str == null) {
                sHasExclusiveAnimationDrawable_Str = cls.getDeclaredMethod("hasExclusiveAnimation", String.class);
            }
            result = (boolean) sHasExclusiveAnimationDrawable_Str.invoke(null, symbolName);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Code point overload with its own cached handle; false on any failure.
     */
    public static boolean hasExclusiveAnimation(int symbolCodePoint) {
        boolean result = false;
        try {
            Class cls = Class.forName("android.graphics.text.fontsymbol.FontSymbolDrawable");
            if (sHasExclusiveAnimationDrawable == null) {
                sHasExclusiveAnimationDrawable = cls.getDeclaredMethod("hasExclusiveAnimation", int.class);
            }
            result = (boolean) sHasExclusiveAnimationDrawable.invoke(null, symbolCodePoint);
        } catch (Exception e) {
        }
        return result;
    }

}

/*
 * Shows and removes badge drawables on an anchor view, with optional scale or fade animation.
 * Attaching is posted to the anchor's message queue. Once it runs, it removes any badge being
 * replaced and places the new one either in a custom parent's foreground or in the anchor's
 * overlay. It then stores the new badge as a view tag keyed by gravity and starts the badge's own
 * attach animator. The gravity tags allow one badge per gravity slot; they are how badges are
 * found, how duplicates are refused and what detaching clears. Detaching runs the badge's detach
 * animator, and the badge is only unhooked from the view when that animator ends or is cancelled.
 */
package com.torviria.widget.vbadgedrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPathInterpolatorCompat;
import com.torviria.core.utils.VViewUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VBadgeUtils {

    private static final String TAG = "VBadgeUtils";
    public static final boolean USE_COMPAT_PARENT = false;

    /**
     * Cubic path curves used by the animators: this one with control points (0.33, 0) and (0.67,
     * 1) for fades and for type 0, the next one for scale animations.
     */
    private static final Interpolator INTERPOLATOR_MARK_ANIM_ALPHA = VPathInterpolatorCompat.create(0.33f, 0.f, 0.67f, 1.f);
    private static final Interpolator INTERPOLATOR_MARK_ANIM_SCALE = VPathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.f);
    /**
     * Durations in milliseconds; any type other than 1 or 2 gets 0, so the animator jumps straight
     * to its end values.
     */
    private static final int ANIM_DURATION_NULL = 0;
    private static final int ANIM_DURATION_ALPHA = 200;
    private static final int ANIM_DURATION_SCALE = 250;


    /**
     * 在最上层添加圆点
     */
    public static void attachBadgeDrawable(@NonNull VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView) {
        // Defaults to no custom parent, animation type 0 and no listener, so the badge appears
        // through a zero-length animator.
        attachBadgeDrawable(badgeDrawable, anchorView, null, 0, null);
    }

    /**
     * 可以移除的是否带有动画-无
     *
     * @param badgeDrawable 徽标
     * @param anchorView    被移除的控件View
     */
    public static void detachBadgeDrawable(@Nullable VBadgeDrawable badgeDrawable, @NonNull View anchorView) {
        // With type 0, detachBadgeAnimation skips the animator and calls the listener's start and
        // end at once, so the badge is removed synchronously.
        detachBadgeDrawable(badgeDrawable, anchorView, 0, null);
    }

    /**
     * 在最上层添加圆点
     */
    public static void attachBadgeDrawable(@NonNull VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView,
                                           @Nullable ViewGroup viewGroup) {
        attachBadgeDrawable(badgeDrawable, anchorView, viewGroup, 0, null);
    }

    /**
     * 移除徽标，可以添加动画
     *
     * @param markAnimType 动画类型
     */
    public static void detachBadgeDrawable(@Nullable VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView,
                                           @VBadgeAnimType int markAnimType) {
        detachBadgeDrawable(badgeDrawable, anchorView, markAnimType, null);
    }

    /**
     * 在最上层添加圆点
     *
     * @param markAnimType 动画类型
     */
    public static void attachBadgeDrawable(@NonNull VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView,
                                           @VBadgeAnimType int markAnimType) {
        attachBadgeDrawable(badgeDrawable, anchorView, null, markAnimType, null);
    }

    /**
     * 移除徽标，可以添加动画
     *
     * @param markAnimType       动画类型
     * @param animationListenerAdapter 动画监听
     */
    public static void detachBadgeDrawable(@Nullable VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView,
                                           @VBadgeAnimType int markAnimType,
                                           AnimatorListenerAdapter animationListenerAdapter) {
        // Unlike attaching, detaching is not posted; it runs on the calling thread right away.
        detachBadgeAnimation(anchorView, badgeDrawable, markAnimType, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (animationListenerAdapter != null) {
                    animationListenerAdapter.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled detach animation still finishes the removal, so the badge never
                // stays half-attached after an interruption.
                detachBadgeDrawableFinal(badgeDrawable, anchorView);
                if (animationListenerAdapter != null) {
                    animationListenerAdapter.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unhooking happens only here and in onAnimationCancel, after the fade or shrink
                // has finished, so the badge stays drawn while it animates out.
                detachBadgeDrawableFinal(badgeDrawable, anchorView);
                if (animationListenerAdapter != null) {
                    animationListenerAdapter.onAnimationEnd(animation);
                }
                if (badgeDrawable != null && badgeDrawable.getIsUseAccessibilityDelegate()) {
                    anchorView.setAccessibilityDelegate(new VBadgeAccessibilityDelegate(badgeDrawable));
                }
            }
        });
    }

    /**
     * 在最上层添加圆点
     *
     * @param markAnimType       动画类型
     * @param animationListenerAdapter 动画监听
     */
    public static void attachBadgeDrawable(@NonNull VBadgeDrawable badgeDrawable,
                                           @NonNull View anchorView,
                                           @Nullable ViewGroup viewGroup,
                                           @VBadgeAnimType int markAnimType,
                                           AnimatorListenerAdapter animationListenerAdapter) {
        replaceOrAttachBadgeDrawable(null, badgeDrawable, anchorView, viewGroup, markAnimType, animationListenerAdapter);
    }

    private static void addBadgeAnchorObserveListener(@NonNull VBadgeDrawable badgeDrawable, @NonNull View targetView, ViewGroup viewGroup) {
        // The tag holds the first badge that registered itself, and that badge is also the layout
        // listener; VBadgeDrawable is passed to addOnLayoutChangeListener, so it is always an
        // OnLayoutChangeListener.
        Object isAddListener = VViewUtils.getTag(targetView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14);
        // If a badge at another gravity already registered, this one adds neither a layout nor a
        // window-focus listener, so each anchor carries at most one registration made here.
        if (isAddListener instanceof View.OnLayoutChangeListener) {
            return;
        }
        VViewUtils.setTag(targetView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14, badgeDrawable);
        targetView.addOnLayoutChangeListener(badgeDrawable);
        targetView.getViewTreeObserver().addOnWindowFocusChangeListener(badgeDrawable);
    }

    /**
     * 添加显示动画
     */
    private static void attachBadgeAnimation(View mAnchorView, VBadgeDrawable badgeDrawable,
                                             AnimatorListenerAdapter animatorListenerAdapter, @VBadgeAnimType int markAnimType) {
        if (badgeDrawable == null || mAnchorView == null) {
            return;
        }
        // The attach and detach animators are kept on the badge itself and reused, so a new attach
        // can find and cancel a detach that is still running on the same drawable.
        ValueAnimator mCurrentAnimator = badgeDrawable.getDetachAnimator();
        ValueAnimator mNewAnimator = badgeDrawable.getAttachAnimator();
        if (mNewAnimator == null) {
            mNewAnimator = new ValueAnimator();
            badgeDrawable.setAttachAnimator(mNewAnimator);
        }

        // Type 1 scales, type 2 fades, and any other value takes the zero-duration path with the
        // fade curve.
        badgeDrawable.setScaleAnim(true);
        if (markAnimType == 1) {
            mNewAnimator.setDuration(ANIM_DURATION_SCALE);
            mNewAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_SCALE);
        } else if (markAnimType == 2) {
            mNewAnimator.setDuration(ANIM_DURATION_ALPHA);
            mNewAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_ALPHA);
        } else {
            mNewAnimator.setDuration(ANIM_DURATION_NULL);
            mNewAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_ALPHA);
        }
        // The reused animator is cleared of listeners from earlier runs; without this, each attach
        // would stack another set of callbacks.
        mNewAnimator.removeAllUpdateListeners();
        mNewAnimator.removeAllListeners();

        mNewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alphaValue = (float) animation.getAnimatedValue("alpha");
                float scaleValue = (float) animation.getAnimatedValue("scale");
                // Only one property is applied per type; for example, with type 1 the alpha values
                // are computed but ignored, and scale goes from 0 to 1 along the scale curve over
                // 250 ms.
                if (markAnimType == 1) {
                    // 缩放动画
                    badgeDrawable.setScale(scaleValue);
                } else {
                    badgeDrawable.setAlpha(alphaValue);
                }
            }
        });
        mNewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The animated property starts at 0 and the other one is set to 1, so the badge
                // begins invisible whatever state an earlier animation left it in.
                if (markAnimType == 1) {
                    // 缩放动画
                    badgeDrawable.setAlpha(1f);
                    badgeDrawable.setScale(0f);
                } else {
                    badgeDrawable.setScale(1f);
                    badgeDrawable.setAlpha(0f);
                }
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationStart(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animator);
                }
            }
        });
        // A detach still running on this drawable is cancelled before the attach starts, so the
        // two animators do not write alpha or scale at the same time.
        if (mCurrentAnimator != null && mCurrentAnimator.isRunning()) {
            mCurrentAnimator.cancel();
        }
        // Both properties always run from 0 to 1; the update listener decides which one reaches
        // the drawable.
        mNewAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scale", 0f, 1f));
        mNewAnimator.start();
    }

    /**
     * 创建VBadgeDrawable
     *
     * @param context      上下文
     * @param showBadgeStyle 红点样式
     */
    @SuppressLint("RestrictedApi")
    public static VBadgeDrawable createBadge(Context context, int showBadgeStyle) {
        // Styles 10, 11, 1 and 0 each choose their own XML resource, and any other value, for
        // example 5, falls back to the default resource. The style number is also stored on the
        // badge as its type.
        VBadgeDrawable mBadgeDrawable = VBadgeDrawable.createFromResource(context,
                showBadgeStyle == 10 ? R.xml.torviria_vbadage_drawable_type_icon_num_16dp_rom13_5 :
                        showBadgeStyle == 11 ? R.xml.torviria_vbadage_drawable_type_icon_num_18dp_rom13_5 :
                                showBadgeStyle == 1 ? R.xml.torviria_vbadage_drawable_type_important_rom13_5 :
                                        showBadgeStyle == 0 ? R.xml.torviria_vbadage_drawable_type_normal_rom13_5 : R.xml.torviria_vbadage_drawable_default_rom13_5);
        mBadgeDrawable.setBadgeType(showBadgeStyle);
        return mBadgeDrawable;
    }

    /**
     * 删除所有徽标
     *
     * @param anchorView view
     */
    public static void detachAllBadgeDrawable(@NonNull View anchorView, @VBadgeAnimType int markAnimType) {
        // All six gravity slots are read before any detach starts. Empty slots give null, and
        // detachBadgeAnimation returns on null without calling a listener. A badge stored under
        // the fallback key for other gravities is not reached here.
        VBadgeDrawable leftTop = getBadgeOnAnchorView(Gravity.START | Gravity.TOP, anchorView);
        VBadgeDrawable rightTop = getBadgeOnAnchorView(Gravity.END | Gravity.TOP, anchorView);

        VBadgeDrawable leftCenter = getBadgeOnAnchorView(Gravity.START | Gravity.CENTER_VERTICAL, anchorView);
        VBadgeDrawable rightCenter = getBadgeOnAnchorView(Gravity.END | Gravity.CENTER_VERTICAL, anchorView);

        VBadgeDrawable leftBottom = getBadgeOnAnchorView(Gravity.START | Gravity.BOTTOM, anchorView);
        VBadgeDrawable rightBottom = getBadgeOnAnchorView(Gravity.END | Gravity.BOTTOM, anchorView);

        detachBadgeDrawable(leftTop, anchorView, markAnimType, null);
        detachBadgeDrawable(rightTop, anchorView, markAnimType, null);

        detachBadgeDrawable(leftCenter, anchorView, markAnimType, null);
        detachBadgeDrawable(rightCenter, anchorView, markAnimType, null);

        detachBadgeDrawable(leftBottom, anchorView, markAnimType, null);
        detachBadgeDrawable(rightBottom, anchorView, markAnimType, null);
    }

    private static void detachBadgeAnimation(View mAnchorView, VBadgeDrawable badgeDrawable,
                                             @VBadgeAnimType int markAnimType,
                                             AnimatorListenerAdapter animatorListenerAdapter) {
        if (badgeDrawable == null || mAnchorView == null) {
            return;
        }
        ValueAnimator mCurrentAnimator = badgeDrawable.getDetachAnimator();
        ValueAnimator mNewAnimator = badgeDrawable.getAttachAnimator();
        // The detach animator is created lazily and kept on the badge, mirroring the attach
        // animator.
        if (mCurrentAnimator == null) {
            mCurrentAnimator = new ValueAnimator();
            badgeDrawable.setDetachAnimator(mCurrentAnimator);
        }

        badgeDrawable.setScaleAnim(true);
        if (markAnimType == 1) {
            mCurrentAnimator.setDuration(ANIM_DURATION_SCALE);
            mCurrentAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_SCALE);
        } else if (markAnimType == 2) {
            mCurrentAnimator.setDuration(ANIM_DURATION_ALPHA);
            mCurrentAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_ALPHA);
        } else {
            mCurrentAnimator.setDuration(ANIM_DURATION_NULL);
            mCurrentAnimator.setInterpolator(INTERPOLATOR_MARK_ANIM_ALPHA);
        }
        mCurrentAnimator.removeAllUpdateListeners();
        mCurrentAnimator.removeAllListeners();

        // Type 0 starts no animator: the listener gets start and end at once, so the caller's
        // removal and callbacks run synchronously before this method returns.
        if (markAnimType == 0) {
            animatorListenerAdapter.onAnimationStart(mCurrentAnimator);
            animatorListenerAdapter.onAnimationEnd(mCurrentAnimator);
            return;
        }
        // Only the property chosen by the type reaches the drawable; for type 2, alpha falls from
        // 1 to 0 over 200 ms.
        mCurrentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alphaValue = (float) animation.getAnimatedValue("alpha");
                float scaleValue = (float) animation.getAnimatedValue("scale");
                if (markAnimType == 1) {
                    badgeDrawable.setScale(scaleValue);
                } else {
                    badgeDrawable.setAlpha(alphaValue);
                }
            }
        });
        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animated property is put back to 1 after it reaches 0, so the drawable is
                // fully opaque and full-size if it is attached again.
                if (markAnimType == 1) {
                    badgeDrawable.setScale(1f);
                } else {
                    badgeDrawable.setAlpha(1f);
                }
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (markAnimType == 1) {
                    badgeDrawable.setAlpha(1f);
                    badgeDrawable.setScale(0f);
                } else {
                    badgeDrawable.setScale(1f);
                    badgeDrawable.setAlpha(0f);
                }
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationStart(animation);
                }
            }
        });
        // A running attach animation on the same drawable is cancelled first, so it cannot keep
        // raising alpha or scale while this one lowers them.
        if (mNewAnimator != null && mNewAnimator.isRunning()) {
            mNewAnimator.cancel();
        }
        // Both properties run from 1 to 0, the reverse of the attach animation.
        mCurrentAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scale", 1f, 0f));
        mCurrentAnimator.start();
    }

    /**
     * 删除badge最后的逻辑处理封装，移除各种注册的监听逻辑
     *
     * @param badgeDrawable badge
     * @param anchorView    被移除的控件View
     */
    private static void detachBadgeDrawableFinal(VBadgeDrawable badgeDrawable, View anchorView) {
        // A null badge makes this a no-op; replaceOrAttachBadgeDrawable relies on this when there
        // is no current badge to replace.
        if (badgeDrawable == null || anchorView == null) {
            return;
        }
        anchorView.getViewTreeObserver().removeOnWindowFocusChangeListener(badgeDrawable);
        // This removes whichever badge registered the shared layout listener, which may not be
        // this one, and clears its tag. After that, no badge on this anchor receives layout
        // updates until a later attach registers one.
        removeBadgeAnchorLayoutChangeListener(anchorView);
        removeBadgeIdKey_OnAnchorView(badgeDrawable, anchorView);

        // Removal mirrors where attaching placed the drawable. Note that setForeground(null)
        // clears the custom parent's whole foreground.
        if (badgeDrawable.getCustomBadgeParent() != null) {
            badgeDrawable.getCustomBadgeParent().setForeground(null);
        } else {
            anchorView.getOverlay().remove(badgeDrawable);
        }
        badgeDrawable.detachAnchorView();

        // The offsets are reset to zero, so toolbar offsets from setToolbarOffset do not carry
        // over when the drawable is reused elsewhere.
        removeToolbarOffset(badgeDrawable);
    }

    /**
     * 获取表现层锚点控件上额外的badge徽标数据
     *
     * @param badgeGravity 徽标的位置
     * @return badge
     */
    public static VBadgeDrawable getBadgeOnAnchorView(int badgeGravity, @NonNull View anchorView) {
        // Finds a badge only through the tag written by saveBadgeIdKey_OnAnchorView; a tag value
        // that is not a VBadgeDrawable gives null.
        Object anchorBadge = VViewUtils.getTag(anchorView, getSaveBadgeIdKey(badgeGravity));
        if (anchorBadge instanceof VBadgeDrawable) {
            return (VBadgeDrawable) anchorBadge;
        }
        return null;
    }

    private static int getSaveBadgeIdKey(int badgeGravity) {
        // Only exact combinations of START/END with TOP, CENTER_VERTICAL or BOTTOM get their own
        // key; for example, END|TOP maps to the top-end key. Gravity.LEFT|TOP differs from
        // START|TOP, so it falls to the shared fallback key, as does any other value.
        return (badgeGravity == (Gravity.END | Gravity.TOP)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_top_end_key_rom14 :
                (badgeGravity == (Gravity.START | Gravity.TOP)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_top_start_key_rom14 :
                        (badgeGravity == (Gravity.END | Gravity.CENTER_VERTICAL)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_end_key_rom14 :
                                (badgeGravity == (Gravity.START | Gravity.CENTER_VERTICAL)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_start__key_rom14 :
                                        (badgeGravity == (Gravity.END | Gravity.BOTTOM)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_bottom_end_key_rom14 :
                                                (badgeGravity == (Gravity.START | Gravity.BOTTOM)) ? R.id.torviria_vbadgedrawable_attach_anchorview_gravity_bottom_start_key_rom14 :
                                                        R.id.torviria_vbadgedrawable_attach_anchorview_gravity_noavaliable_key_rom14;
    }


    private static void removeBadgeAnchorLayoutChangeListener(@NonNull View anchorView) {
        Object isAddListener = VViewUtils.getTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14);
        // Returns when no listener is registered, so calling this more than once is harmless.
        if (!(isAddListener instanceof View.OnLayoutChangeListener)) {
            return;
        }
        VViewUtils.setTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14, null);
        anchorView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) isAddListener);
    }

    /**
     * 删除表现层锚点控件上额外的badge徽标数据
     *
     * @param badgeDrawable 徽标
     */
    private static void removeBadgeIdKey_OnAnchorView(@NonNull VBadgeDrawable badgeDrawable, @NonNull View anchorView) {
        // The slot is chosen by the badge's current gravity. If the gravity changed after
        // attaching, this clears a different key than the one that was saved.
        VViewUtils.setTag(anchorView, getSaveBadgeIdKey(badgeDrawable.getBadgeGravity()), null);
    }

    private static void removeToolbarOffset(VBadgeDrawable badgeDrawable) {
        badgeDrawable.setHorizontalOffset(0);
        badgeDrawable.setAdditionalHorizontalOffset(0);
        badgeDrawable.setVerticalOffset(0);
    }

    /**
     * replace或者添加badge到view上
     *
     * @param curBadgeDrawable      当前badge
     * @param toBadgeDrawable       需要添加的新badge
     * @param anchorView            badge的附加view
     * @param customBadgeParent     自定义badge的容器控件
     * @param markAnimType          动画类型
     * @param animationListenerAdapter 动画监听
     */
    public static void replaceOrAttachBadgeDrawable(@Nullable final VBadgeDrawable curBadgeDrawable,
                                                    @NonNull final VBadgeDrawable toBadgeDrawable,
                                                    @NonNull final View anchorView,
                                                    @Nullable final ViewGroup customBadgeParent,
                                                    @VBadgeAnimType int markAnimType,
                                                    AnimatorListenerAdapter animationListenerAdapter) {
        // Only a null anchor is rejected here; every other step is deferred to the post below.
        if (anchorView == null) {
            return;
        }
        // The work is posted to the anchor's message queue, so it runs later on the UI thread,
        // when the view can report its drawing rect. Callers cannot assume the badge is attached
        // when this method returns.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // 先删除旧的
                detachBadgeDrawableFinal(curBadgeDrawable, anchorView);

                // 再处理添加和更新
                if (getBadgeOnAnchorView(toBadgeDrawable.getBadgeGravity(), anchorView) != null) {
                    // The check uses the new badge's gravity slot; a different badge already there
                    // makes the whole attach a no-op, with a warning.
                    VLogUtils.w(TAG, "attachBadgeDrawable: forbidden add more than one at same gravity");
                    return;
                }

                // Bounds and coordinates are computed before the drawable is added, so its first
                // draw is already positioned.
                setBadgeDrawableBounds(toBadgeDrawable, anchorView, customBadgeParent);

                // The parent is read back from the badge rather than from the argument, so
                // placement follows what the badge holds after updateBadgeCoordinates.
                if (toBadgeDrawable.getCustomBadgeParent() != null) {
                    toBadgeDrawable.getCustomBadgeParent().setForeground(toBadgeDrawable);
                } else {
                    anchorView.getOverlay().add(toBadgeDrawable);
                }

                // 如果view的尺寸或者位置变化了，观察并更新badge的bounds和coordinates
                addBadgeAnchorObserveListener(toBadgeDrawable, anchorView, customBadgeParent);

                // The badge is tagged only after it has passed the duplicate check, so a rejected
                // badge never takes over the slot.
                saveBadgeIdKey_OnAnchorView(toBadgeDrawable, anchorView);

                // The attach animation starts last, after the badge is in place and its listeners
                // are registered.
                attachBadgeAnimation(anchorView, toBadgeDrawable, animationListenerAdapter, markAnimType);

                if (toBadgeDrawable != null && toBadgeDrawable.getIsUseAccessibilityDelegate()) {
                    anchorView.setAccessibilityDelegate(new VBadgeAccessibilityDelegate(toBadgeDrawable));
                }
            }
        });

    }

    /**
     * toolbar特殊处理下，需要给个偏移量
     */
    public static void replaceOrAttachBadgeDrawableVToolbar(@Nullable final VBadgeDrawable curBadgeDrawable,
                                                            @NonNull final VBadgeDrawable toBadgeDrawable,
                                                            final View anchorView,
                                                            @Nullable final ViewGroup customBadgeParent,
                                                            @VBadgeAnimType int markAnimType) {
        if (anchorView == null) {
            return;
        }

        // The offsets are set at once, before the post, so they are already in place when the
        // posted attach computes coordinates. The listener is always null on this path.
        setToolbarOffset(toBadgeDrawable, anchorView.getResources());
        replaceOrAttachBadgeDrawable(curBadgeDrawable, toBadgeDrawable, anchorView, customBadgeParent,
                markAnimType, null);
    }

    /**
     * 保存badge到表现层锚点控件上
     *
     * @param toBadgeDrawable 徽标
     */
    private static void saveBadgeIdKey_OnAnchorView(@NonNull VBadgeDrawable toBadgeDrawable, @NonNull View anchorView) {
        VViewUtils.setTag(anchorView, getSaveBadgeIdKey(toBadgeDrawable.getBadgeGravity()), toBadgeDrawable);
    }

    /**
     * 根据off属性，对badge在view中位置更新
     */
    private static void setBadgeDrawableBounds(@NonNull VBadgeDrawable badgeDrawable, @NonNull View view, @Nullable ViewGroup customBadgeParent) {
        Rect rect = new Rect();
        // getDrawingRect gives the view's visible area in its own coordinates, shifted by scroll;
        // an unscrolled 100×40 view gives (0, 0, 100, 40).
        view.getDrawingRect(rect);
        badgeDrawable.setBounds(rect);
        badgeDrawable.updateBadgeCoordinates(view, customBadgeParent);
    }

    public static void setToolbarOffset(VBadgeDrawable badgeDrawable, Resources resources) {
        final int gravity = badgeDrawable.getBadgeGravity();
        // The horizontal offset is the negated toolbar dimension; for example, a dimension of 6 px
        // gives an additional horizontal offset of −6.
        badgeDrawable.setAdditionalHorizontalOffset(-resources.getDimensionPixelOffset(R.dimen.torviria_vbadge_toolbar_action_menu_item_horizontal_offset_rom13_5));
        // Badges centred vertically get no vertical offset; every other gravity gets the toolbar
        // vertical dimension.
        if (gravity == (Gravity.END | Gravity.CENTER_VERTICAL) || gravity == (Gravity.START | Gravity.CENTER_VERTICAL)) {
            badgeDrawable.setVerticalOffset(0);
        } else {
            badgeDrawable.setVerticalOffset(resources.getDimensionPixelOffset(R.dimen.torviria_vbadge_toolbar_action_menu_item_vertical_offset_rom13_5));
        }
    }
}

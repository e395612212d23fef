/*
 * Keeps a process-wide registry that ties views to grid rules and grid delegates, and re-applies
 * each view's grid when the configuration changes. bindGridRule creates a VGridDelegate for the
 * view and records it in three places: a list in bind order, a weak view-keyed map and the rule
 * map. It also adds the view to a lifecycle callback registered on the view's activity.
 * gridAttrParse builds a GridRule from a view's XML attributes and binds it the same way.
 * Configuration changes reach views through a debounced runnable that calls applyConfig, while
 * filterBreakPoint sends a break point to every delegate. When a destroyed activity leaves no
 * bound view, unbindAll resets the whole manager, singleton included.
 */
package com.torviria.widget.responsive.grid.container;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.responsive.IGridContainer;
import com.torviria.widget.responsive.IGridContainerImpl;
import com.torviria.widget.responsive.R;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.VGridDelegate;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 栅格配置管理类。
 * 普通控件栅格动态配置可使用此管理类，开启动态栅格设置仅需要绑定绑定规则及添加断点监听（不需要断点值断点返回时可不添加监听）。
 */
public final class GridManager<T extends View> implements IGridContainerImpl {
    private static final String TAG = "GridManager";

    /**
     * Codes read from the vGridAdapter attribute; gridAttrParse maps each to the adapter name
     * passed to GridRule.Builder, and any other code falls back to spring.
     */
    private static final int SPRING = 0;// {@link GridRule#adapter=spring}
    private static final int PERMUT = 1;// {@link GridRule#adapter=permut}
    private static final int INDENT = 2;// {@link GridRule#adapter=indent}

    /**
     * Codes read from the vGridReference attribute; any value other than COMPONENT is treated as
     * window.
     */
    private static final int WINDOW = 0;// {@link GridRule#reference=window}
    private static final int COMPONENT = 1;// {@link GridRule#reference=component}

    /**
     * Declare all the rules of the view to be set (including: adapters, reference objects, margins, gutters, columns, and break points).
     */
    private final Map<T, GridRule> ruleMap;
    //页面方向改变监听器
    private WeakComponentCallbacks mComponentCallbacks = null;
    //页面按返回键退出activity时取消注册监听器
    private WeakActivityLifecycleCallbacks mWeakActivityLifecycleCallbacks = null;
    /**
     * Every delegate made by bindGridRule, in bind order. filterBreakPoint walks this list, and
     * onActivityDestroyed takes its last element as the new current delegate. unbind removes a
     * view's delegate by first looking it up in mDelegateMap.
     */
    private final ArrayList<VGridDelegate> mVGridDelegates = new ArrayList<>();
    /**
     * This is the delegate from the most recent bindGridRule call. getGridContainer acts on this
     * one only, and applyConfig falls back to it for a view with no delegate of its own. It is
     * null before any bind and after unbindAll.
     */
    private VGridDelegate mVGridDelegate;
    /**
     * The delegate created for each bound view.
     */
    private final Map<View, VGridDelegate> mDelegateMap = Collections.synchronizedMap(new WeakHashMap<>());
    //单例
    private volatile static GridManager sInstance;

    /**
     * Rules are kept in a synchronized WeakHashMap keyed by view, so a view that is
     * garbage-collected drops out of the map even without an unbind.
     */
    private GridManager() {
        this.ruleMap = Collections.synchronizedMap(new WeakHashMap<>());
    }

    /**
     * Bind to-be-set view and corresponding rule to GridManager (where the break point listener is automatically added).
     * 绑定待设置的view和相应的规则到GridManager(同时自动添加断点监听)
     *
     * @param view     View set by gird layout rule
     * @param gridRule Grid layout rule
     */
    public void bindGridRule(T view, GridRule gridRule) {
        // Same as the three-argument form with the break point listener turned on.
        bindGridRule(view, gridRule, true);
    }

    /**
     * Bind to-be-set view and corresponding rule to GridManager.
     * 绑定待设置的view和相应的规则到GridManager。
     *
     * @param view                   View set by gird layout rule
     * @param gridRule               Grid layout rule
     * @param needBreakPointListener Whether to add break point change listener
     */
    public void bindGridRule(T view, GridRule gridRule, boolean needBreakPointListener) {
        // A fresh delegate is made on every call. If the same view is bound twice, mDelegateMap
        // and ruleMap keep only the newest entries, while mVGridDelegates holds both delegates, so
        // filterBreakPoint reaches each of them.
        mVGridDelegate = new VGridDelegate(view);
        if (needBreakPointListener) {
            // The listener is added to the rule before the delegate binds it, so the rule already
            // carries the listener when it is handed over.
            gridRule.addBreakPointChangeListener(new ViewBreakPointChangeListener(view));
        }
        mVGridDelegate.bindGridRule(gridRule);
        mVGridDelegates.add(mVGridDelegate);
        mDelegateMap.put(view, mVGridDelegate);

        // A null view or rule is not recorded, so getGridRule returns null for it.
        if (view != null && gridRule != null) {
            ruleMap.put(view, gridRule);
        }

        // Adds the view to the shared lifecycle callback, creating and registering it from this
        // view's context on first use. The callback later re-applies the grid on configuration
        // changes and unbinds the view when its activity is destroyed.
        getActivityCallback(view.getContext()).addView(view);
    }

    /**
     * Predicate used by getContext to pick which base context in a wrapper chain to return.
     */
    interface Consumer<T> {
        boolean accept(T t);
    }


    /**
     * Returns the context itself if it is an Activity. Otherwise it walks the ContextWrapper
     * base-context chain and returns the first Activity found. It returns null if the chain ends,
     * or repeats, without one. For example, an Activity wrapped once in a ContextThemeWrapper is
     * found on the first step.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) {
            return (Activity) getContext((ContextWrapper) context, new HashSet<>(), new Consumer<Context>() {
                @Override
                public boolean accept(Context context) {
                    return context instanceof Activity;
                }
            });
        }
        return null;
    }

    /**
     * Ensures the lifecycle callback exists, then returns the single shared field, whichever
     * activity that callback was registered on.
     */
    private WeakActivityLifecycleCallbacks getActivityCallback(Context context) {
        initActivityListener(context);
        return mWeakActivityLifecycleCallbacks;
    }

    /**
     * Same pattern for the component callback, which initConfigChange registers on the application
     * context.
     */
    private WeakComponentCallbacks getComponentCallback(Context context) {
        initConfigChange(context);
        return mComponentCallbacks;
    }


    /**
     * Recursive step. The base context is tested before the visited check, so a match is returned
     * even through an already seen wrapper. Only non-matching wrappers are recorded, keyed by
     * class name plus hex hash code, which ends the walk when a chain leads back to a wrapper it
     * has already passed.
     */
    private static Context getContext(final ContextWrapper contextWrapper, Set<String> visited, Consumer<Context> consumer) {
        final Context baseContext = contextWrapper.getBaseContext();
        if (consumer.accept(baseContext)) return baseContext;
        String objKey = getObjKey(contextWrapper);
        //Prevent endless loops over already visited wrappers
        if (visited.contains(objKey)) return null;
        visited.add(objKey);
        return baseContext instanceof ContextWrapper ? getContext((ContextWrapper) baseContext, visited, consumer) : null;
    }


    /**
     * Get GridManager instance.
     * 获取GridManager实例。
     *
     * @return GridManager instance
     */
    public static GridManager getInstance() {
        // Double-checked locking on the volatile field. After unbindAll sets the field to null,
        // the next call builds a new, empty manager.
        if (sInstance == null) {
            synchronized (GridManager.class) {
                if (sInstance == null) {
                    sInstance = new GridManager();
                }
            }
        }
        return sInstance;
    }

    private static String getObjKey(Object obj) {
        return obj != null ? obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode()) : "";
    }

    /**
     * Scans a typed array resource and returns the pixel offset of its last dimension-typed item.
     * It returns 0 when arrayId is 0 or when no item is a dimension. For an array holding a plain
     * int and then 16dp, on a screen with density 2, the result is 32.
     */
    private int getOffsetParse(Context context, int arrayId) {
        int offset = 0;
        if (arrayId != 0) {
            TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
            for (int j = 0; j < typedArray.length(); j++) {
                switch (typedArray.getType(j)) {
                    case TypedValue.TYPE_DIMENSION: {
                        offset = typedArray.getDimensionPixelOffset(j, 0);
                    }
                    break;
                }
            }
            // The typed array is recycled before returning, since the offset has already been read
            // out as an int.
            typedArray.recycle();
        }
        return offset;
    }


    /**
     * Synchronized so that concurrent first binds create only one callback. The callback object is
     * kept even when no activity is found, or when the API level is below Q. Later binds still
     * collect their views in it, but it never receives lifecycle events and is not created again.
     */
    private synchronized void initActivityListener(Context context) {
        if (null == mWeakActivityLifecycleCallbacks && null != context) {
            final Activity activity = getActivity(context);
            mWeakActivityLifecycleCallbacks = new WeakActivityLifecycleCallbacks();
            if (null != activity) {
                try {
                    // Activity.registerActivityLifecycleCallbacks exists only from API 29 (Q), so
                    // older devices get no per-activity callbacks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.registerActivityLifecycleCallbacks(mWeakActivityLifecycleCallbacks);
                    }
                } catch (Exception e) {
                    VLogUtils.e(TAG, "registerActivityLifecycleCallbacks error=", e);
                }
            }
        }
    }

    /**
     * Per-activity lifecycle callback. It holds bound views weakly, re-applies their grid after a
     * configuration change, and drops the bindings of that activity's views when it is destroyed.
     */
    public class WeakActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private static final String TAG = "WeakActivityLifecycleCallbacks";
        /**
         * Bound views, held weakly, so a collected view leaves the set without an unbind.
         */
        private final Set<View> viewCollections;
        private final Handler mainHandler;
        /**
         * One shared runnable, so that removeCallbacks can cancel a pending run before a new one
         * is posted.
         */
        private final Runnable configRun;

        WeakActivityLifecycleCallbacks() {
            this.viewCollections = Collections.newSetFromMap(new WeakHashMap<>());
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.configRun = new Runnable() {
                @Override
                public void run() {
                    // Calls applyConfig on the current singleton, so after an unbindAll reset it
                    // acts on the new manager.
                    for (View view : viewCollections) {
                        if (null != view) {
                            getInstance().applyConfig(view);
                        }
                    }
                }
            };
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Unbinds the views of the destroyed activity (and those with no activity). Views of
            // other activities stay bound.
            for (View view : new ArrayList<>(viewCollections)) {
                // The loop walks a copy of the set because unbind removes entries from
                // viewCollections while it runs.
                Activity host = getActivity(view.getContext());
                if (null == host || host == activity) {
                    // Unchecked cast: the set holds plain Views, while unbind takes T.
                    unbind((T) view);
                }
            }
            // When no view is left, clears every rule, delegate and the singleton, so the next
            // getInstance() builds a fresh manager. Otherwise the latest remaining delegate
            // replaces an unbound mVGridDelegate.
            if (viewCollections.isEmpty()) {
                unbindAll();
            } else if (!mVGridDelegates.contains(mVGridDelegate)) {
                mVGridDelegate = mVGridDelegates.get(mVGridDelegates.size() - 1);
            }
            // Unregistering is gated on Q, matching registration in initActivityListener. Clearing
            // the field lets the next bind register a callback for a new activity, and the views
            // left move to a callback registered on their own activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.unregisterActivityLifecycleCallbacks(mWeakActivityLifecycleCallbacks);
                mWeakActivityLifecycleCallbacks = null;
                for (View view : viewCollections) {
                    getActivityCallback(view.getContext()).addView(view);
                }
            }
        }

        void addView(View view) {
            viewCollections.add(view);
        }

        void removeView(View view) {
            viewCollections.remove(view);
        }

        /**
         * Called by unbindAll. It only empties the set; the callback stays registered.
         */
        void clearView() {
            viewCollections.clear();
        }

        @Override
        public void onActivityConfigurationChanged(Activity activity) {
            // Debounce: re-apply the grid config once changes settle
            mainHandler.removeCallbacks(configRun);
            // With a 100 ms delay, three changes 40 ms apart lead to a single applyConfig pass
            // over all views, 100 ms after the third change.
            mainHandler.postDelayed(configRun, 100L);
        }
    }

    /**
     * Application-level counterpart of the lifecycle callback. It receives configuration changes
     * for the whole process and re-applies the grid of the views added to it, with the same 100 ms
     * debounce.
     */
    private static final class WeakComponentCallbacks implements ComponentCallbacks {
        private final Set<View> viewCollections;
        private final Handler mainHandler;
        private final Runnable configRun;

        WeakComponentCallbacks() {
            this.viewCollections = Collections.newSetFromMap(new WeakHashMap<>());
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.configRun = new Runnable() {
                @Override
                public void run() {
                    for (View view : viewCollections) {
                        if (null != view) {
                            GridManager.getInstance().applyConfig(view);
                        }
                    }
                }
            };
        }

        void addView(View view) {
            viewCollections.add(view);
        }

        void removeView(View view) {
            viewCollections.remove(view);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            mainHandler.removeCallbacks(configRun);
            mainHandler.postDelayed(configRun, 100L);
        }

        @Override
        public void onLowMemory() {

        }
    }


    /**
     * Registers once on the application context, so the callback is not tied to a single activity.
     * As in initActivityListener, the created callback is kept even if registration throws, so
     * later calls do not retry.
     */
    private synchronized void initConfigChange(Context context) {
        if (null == mComponentCallbacks && null != context) {
            final Context applicationContext = context.getApplicationContext();
            mComponentCallbacks = new WeakComponentCallbacks();
            if (null != applicationContext) {
                try {
                    applicationContext.registerComponentCallbacks(mComponentCallbacks);
                } catch (Exception e) {
                    VLogUtils.e("ConfigMonitor", "registerComponentCallbacks error=", e);
                }
            }
        }
    }

    /**
     * Set View based on screen information
     * 基于屏幕信息设置View栅格值
     */

    public void applyConfig(View rsView) {
        // Reads the configuration from rsView's resources and hands it to the delegate bound for
        // rsView, or to the most recently bound delegate if rsView has none.
        VGridDelegate delegate = mDelegateMap.get(rsView);
        (delegate != null ? delegate : mVGridDelegate).afterConfigurationChanged(rsView.getContext().getResources().getConfiguration());
    }

    @Override
    public boolean filterBreakPoint(int breakPoint, Configuration newConfig, ResponsiveState responsiveState, Object obj) {
        // Results of the delegates are ignored; every delegate in the list is called in bind
        // order, and the method always returns true.
        for (int i = 0; i < mVGridDelegates.size(); i++) {
            mVGridDelegates.get(i).filterBreakPoint(breakPoint, newConfig, responsiveState, obj);
        }
        return true;
    }

    @Override
    public IGridContainer getGridContainer() {
        // IGridView's default break point methods go through this, so they act on the last bound
        // delegate and need a prior bind.
        return mVGridDelegate;
    }

    /**
     * Get the rule of the corresponding view
     * 获取相应view的规则
     *
     * @param view view instance currently bound to mGridManager
     * @return view corresponding rule
     */
    public GridRule getGridRule(T view) {
        // Weak-map lookup; returns null for a view that is not bound, or that was bound with a
        // null rule.
        return ruleMap.get(view);
    }

    /**
     * Parse the configuration of the bound view and save the attribute
     * 解析绑定的view的配置并保存该属性。
     *
     * @param view         the view bound to mGridManager
     * @param attrs        the attribute set corresponding to the view bound to mGridManager
     * @param defStyleAttr The default style to apply to this view.
     * @param defStyleRes  The resource identifier of a style resource that supplies default values for the view, used only if the defStyleAttr is 0 or can not be found in the theme.
     */
    public void gridAttrParse(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Nothing to parse without a view.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // Reads every grid attribute from the GridLayout styleable, using defStyleAttr and then
        // defStyleRes for defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyleAttr, defStyleRes);
        // The builder is created lazily by the first attribute present, so a view with none of
        // these attributes is never bound.
        GridRule.Builder builder = null;
        int offsetId;
        int attributeId;

        attributeId = R.styleable.GridLayout_vGridAdapter;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            // Codes outside 0..2 fall back to spring.
            switch (typedArray.getInt(attributeId, 0)) {
                case SPRING: {
                    builder.adapter("spring");
                }
                break;
                case PERMUT: {
                    builder.adapter("permut");
                }
                break;
                case INDENT: {
                    builder.adapter("indent");
                }
                break;
                default: {
                    builder.adapter("spring");
                }
                break;
            }
        }

        attributeId = R.styleable.GridLayout_vGridReference;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            switch (typedArray.getInt(attributeId, 0)) {
                case WINDOW: {
                    builder.reference("window");
                }
                break;
                case COMPONENT: {
                    builder.reference("component");
                }
                break;
                default: {
                    builder.reference("window");
                }
                break;
            }
        }

        // Each break point option is an array resource whose length picks the builder overload: 1,
        // 2 or 3 values. If getOffsetParse finds a nonzero dimension, its pixel value replaces the
        // second value. For example, a plain-int array such as 4, 8, 2 gives minOp(4, 8, 2).
        // Arrays of other lengths set nothing, though the builder has still been created.
        attributeId = R.styleable.GridLayout_vMinOp;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            // An attribute value that is not a resource reference gives id 0, and this option is
            // skipped.
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int offset = getOffsetParse(context, offsetId);
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 1: {
                        builder.minOp(opItemValues[0]);
                    }
                    break;
                    case 2: {
                        builder.minOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset);
                    }
                    break;
                    case 3: {
                        builder.minOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset, opItemValues[2]);
                    }
                    break;
                }
            }
        }

        // Same parsing as vMinOp, feeding smallOp.
        attributeId = R.styleable.GridLayout_vSmallOp;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int offset = getOffsetParse(context, offsetId);
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 1: {
                        builder.smallOp(opItemValues[0]);
                    }
                    break;
                    case 2: {
                        builder.smallOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset);
                    }
                    break;
                    case 3: {
                        builder.smallOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset, opItemValues[2]);
                    }
                    break;
                }
            }
        }

        // Same parsing as vMinOp, feeding mediumOp.
        attributeId = R.styleable.GridLayout_vMediumOp;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int offset = getOffsetParse(context, offsetId);
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 1: {
                        builder.mediumOp(opItemValues[0]);
                    }
                    break;
                    case 2: {
                        builder.mediumOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset);
                    }
                    break;
                    case 3: {
                        builder.mediumOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset, opItemValues[2]);
                    }
                    break;
                }
            }
        }

        // Same parsing as vMinOp, feeding largeOp.
        attributeId = R.styleable.GridLayout_vLargeOp;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int offset = getOffsetParse(context, offsetId);
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 1: {
                        builder.largeOp(opItemValues[0]);
                    }
                    break;
                    case 2: {
                        builder.largeOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset);
                    }
                    break;
                    case 3: {
                        builder.largeOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset, opItemValues[2]);
                    }
                    break;
                }
            }
        }

        // Same parsing as vMinOp, feeding maxOp.
        attributeId = R.styleable.GridLayout_vMaxOp;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int offset = getOffsetParse(context, offsetId);
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 1: {
                        builder.maxOp(opItemValues[0]);
                    }
                    break;
                    case 2: {
                        builder.maxOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset);
                    }
                    break;
                    case 3: {
                        builder.maxOp(opItemValues[0], offset == 0 ? opItemValues[1] : offset, opItemValues[2]);
                    }
                    break;
                }
            }
        }

        // Columns, gutters and margins take an int array of exactly 3 or 5 values, with no
        // dimension override. Other lengths are ignored.
        attributeId = R.styleable.GridLayout_vGridColumn;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 3: {
                        builder.column(opItemValues[0], opItemValues[1], opItemValues[2]);
                    }
                    break;
                    case 5: {
                        builder.column(opItemValues[0], opItemValues[1], opItemValues[2], opItemValues[3], opItemValues[4]);
                    }
                    break;
                }
            }
        }

        // Same 3-or-5-value rule as columns, feeding gutter.
        attributeId = R.styleable.GridLayout_vGridGutter;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 3: {
                        builder.gutter(opItemValues[0], opItemValues[1], opItemValues[2]);
                    }
                    break;
                    case 5: {
                        builder.gutter(opItemValues[0], opItemValues[1], opItemValues[2], opItemValues[3], opItemValues[4]);
                    }
                    break;
                }
            }
        }

        // Same 3-or-5-value rule as columns, feeding margin.
        attributeId = R.styleable.GridLayout_vGridMargin;
        if (typedArray.hasValue(attributeId)) {
            if (builder == null) {
                builder = new GridRule.Builder();
            }
            offsetId = typedArray.getResourceId(attributeId, 0);
            if (offsetId != 0) {
                int[] opItemValues = context.getResources().getIntArray(offsetId);
                switch (opItemValues.length) {
                    case 3: {
                        builder.margin(opItemValues[0], opItemValues[1], opItemValues[2]);
                    }
                    break;
                    case 5: {
                        builder.margin(opItemValues[0], opItemValues[1], opItemValues[2], opItemValues[3], opItemValues[4]);
                    }
                    break;
                }
            }
        }

        // Recycled before binding, since every value has already been copied into the builder.
        typedArray.recycle();

        if (null != builder) {
            // Unchecked cast: the singleton is used as a raw type, so any View reaches
            // bindGridRule here, always with the break point listener on.
            bindGridRule((T) view, builder.build(), true);
        }
    }

    /**
     * Unbind view
     * 解绑。
     *
     * @param view Currently bound instance to GridRule
     */

    public void unbind(T view) {
        // A null view is ignored.
        if (null != view) {
            ruleMap.remove(view);
            // mDelegateMap.remove returns the view's delegate, which is then taken out of the list
            // that filterBreakPoint walks. If the view has no delegate, this removes null, which
            // leaves the list unchanged.
            mVGridDelegates.remove(mDelegateMap.remove(view));
            // Goes through getActivityCallback, so if the field was cleared, a callback is created
            // again from this view's context.
            getActivityCallback(view.getContext()).removeView(view);
        }
    }

    /**
     * Clear all rules, bound views and the singleton instance.
     * 清空所有规则、已绑定的view及单例实例。
     */

    public void unbindAll() {
        // Locks on the synchronized map itself, which is the monitor that
        // Collections.synchronizedMap uses for its own methods.
        synchronized (ruleMap) {
            ruleMap.clear();
        }

        synchronized (mVGridDelegates) {
            mVGridDelegates.clear();
        }
        mDelegateMap.clear();
        // The lifecycle callback stays registered and the field keeps it; only its views are
        // dropped.
        if (null != mWeakActivityLifecycleCallbacks) {
            mWeakActivityLifecycleCallbacks.clearView();
        }
        mVGridDelegate = null;
        // The next getInstance() builds a fresh manager, while code still holding this instance
        // keeps using the emptied one.
        GridManager.sInstance = null;
    }
}

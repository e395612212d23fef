/*
 * Builds the header row of a preference group and spreads card styling to its children. On each
 * bind, d1 runs X2 to style the divider, the content padding and a VListHeading header from the
 * group's text, loading flag and optional widget. It then runs J2, which assigns a card value to
 * each visible child when v() is true. O2 runs W2, then J2 with no holder, and calls W0 on each
 * child in V1 whose m() differs from i(). The setters Y2, Z2, q2 and s2 store a new value and call
 * W0 only when it actually changes.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.listitem.VListHeading;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.support.AttrUtils;
import com.vivo.handoff.core.support.ThemeColors;

public class PreferenceCategory extends PreferenceGroup{
    private static final String a2 = "vandroidxpreference_6.0.0.2_PreferenceCategory";
    /**
     * Computed once per instance, so a later change in density or in VDeviceUtils.isPad() does not
     * reach it; X2 applies it as n's minimum height in the v() branch whenever K0() is non-empty.
     */
    private final int Y1 = VPixelUtils.dp2Px(VDeviceUtils.isPad() ? 38 : 40);//卡片样式下标题的最小高度
    /**
     * Holds the I2() value from the most recent J2 call that got past the v() check.
     */
    private int Z1 = 0;

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every shorter constructor chains into this one, so z reads the VPreference attributes
        // for every instance, after the superclass has set up its own state.
        z(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Both the library and platform preferenceCategoryStyle attributes go to
        // AttrUtils.resolveAttr, whose result becomes defStyleAttr, while defStyleRes stays 0.
        this(context, attrs, AttrUtils.resolveAttr(context,R.attr.preferenceCategoryStyle,
                android.R.attr.preferenceCategoryStyle));
    }

    public PreferenceCategory(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Looks up three views by id and skips each step whose view is absent, so layouts without a
     * divider or content root still bind. When the heading is not a VListHeading, only f styles
     * the android title view.
     */
    private void X2(@NonNull g holder) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(a2, K0() + " loadVivoListItem holder=" + holder.itemView + ",mShowDivider=" + i_3);
        }
        View divider = holder.itemView.findViewById(R.id.preference_divider);
        View heading = holder.itemView.findViewById(R.id.preference_heading);
        LinearLayout layoutRoot = holder.itemView.findViewById(R.id.preference_category_content);
        if (layoutRoot != null) {
            // A group counts as untitled only if K0() and I0() are both empty, p0() is null and
            // L0() is 0. Such a row loses its top padding and minimum height and is kept out of
            // focus and accessibility navigation.
            if (TextUtils.isEmpty(K0()) && TextUtils.isEmpty(I0()) && p0() == null && L0() == 0) {
                //无标题分组
                layoutRoot.setMinimumHeight(0);
                layoutRoot.setPadding(layoutRoot.getPaddingLeft(), 0, layoutRoot.getPaddingRight(), layoutRoot.getPaddingBottom());
                holder.itemView.setFocusable(false);
                holder.itemView.setFocusableInTouchMode(false);
                holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else{
                //有标题分组
                layoutRoot.setMinimumHeight(VPixelUtils.dp2Px(44));
                // Left, right and bottom padding keep their layout values; only the top changes,
                // here to 12 dp with a 44 dp minimum height.
                layoutRoot.setPadding(layoutRoot.getPaddingLeft(), VPixelUtils.dp2Px(12), layoutRoot.getPaddingRight(), layoutRoot.getPaddingBottom());
            }
        }

        if (divider != null) {
            // The margin changes below happen only while i_3 is true; a GONE divider keeps
            // whatever params it already had.
            divider.setVisibility(i_3 ? View.VISIBLE : View.GONE);
            if (i_3) {
                if (VDeviceUtils.isPad()) {
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) divider.getLayoutParams();
                    // These casts require the divider to sit directly in a LinearLayout, or a
                    // ClassCastException follows.
                    layoutParams.topMargin = VPixelUtils.dp2Px(20);
                    layoutParams.bottomMargin = VPixelUtils.dp2Px(20);
                    layoutParams.leftMargin = VPixelUtils.dp2Px(30);
                    layoutParams.rightMargin = VPixelUtils.dp2Px(30);
                    divider.setLayoutParams(layoutParams);
                }
                // This runs after the pad block. So on an overseas build with a merged ROM version
                // below 6.0, a pad ends up with 0 dp horizontal margins but keeps its 20 dp
                // vertical margins.
                if(VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(R0)<6.0){
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) divider.getLayoutParams();
                    layoutParams.leftMargin = VPixelUtils.dp2Px(0);
                    layoutParams.rightMargin = VPixelUtils.dp2Px(0);
                    divider.setLayoutParams(layoutParams);
                }
            }
            // Applied whether or not the divider is shown.
            divider.setFocusable(false);
            divider.setFocusableInTouchMode(false);
            divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (heading instanceof VListHeading) {
            VListHeading head = (VListHeading) heading;
            // The heading is cached in n so the card-mode block below and later binds work on the
            // same view.
            n = head;
            // Both text values must be empty and both j_2 and f_3 must be false for the header to
            // hide; a loading indicator or a widget alone keeps it visible.
            if (TextUtils.isEmpty(K0()) && !j_2 && TextUtils.isEmpty(I0()) && !f_3) {
                //空标题分组
                n.setFocusable(false);
                n.setFocusableInTouchMode(false);
                n.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                heading.setVisibility(View.GONE);
            } else {
                //有标题分组
                heading.setVisibility(View.VISIBLE);
                n.setAccessibilityHeading(true);
            }

            // Title, loading state and summary are pushed even when the header is hidden, so the
            // view stays current if it is shown again.
            head.setTitle(K0());//标题

            head.setLoadingVisible(j_2);
            head.setSummary(I0());
            // Widget choice: a view already in h is used as type 4; otherwise a layout from L0()
            // is inflated into h and used as type 4; otherwise type 2 is used; with f_3 false,
            // type 1 is used.
            if (f_3) {
                if(h != null){
                    head.setWidgetType(4, h);
                }else if(L0()!=0){
                    if(r != L0()){//布局资源未变化时不重复创建view
                        r = L0();
                        // Inflating with a null parent ignores the layout params of the resource's
                        // root; the result is kept in h and reused on later binds.
                        h = LayoutInflater.from(j0()).inflate(r, null);
                        head.setWidgetType(4, h);
                    }
                }else{
                    head.setWidgetType(2);
                }
            } else {
                head.setWidgetType(1);
            }
            // A q of -1 is treated as unset; any other value is passed to R on every bind.
            if(q != -1){
                R(q);
            }
            if (e_3 && head.getTitleView() != null) {
                TextView titleView = head.getTitleView();
                // The fallback resource comes from ThemeColors.fallbackColorRes() when no global
                // identifier resolves.
                titleView.setTextColor(VResUtils.getColor(R0, VGlobalThemeUtils.getGlobalIdentifier(R0, ThemeColors.fallbackColorRes(), true, "vigour_preference_summary_ex_text_color", "color", "vivo")));
            }
        } else {
            f(j0(), (TextView) holder.b(android.R.id.title));
        }
        // In card mode the divider is always hidden. An empty K0() gives n a fixed height Z and no
        // top margin; a non-empty one gives wrap_content, at least Y1 tall, with top margin f0.
        if (v()) {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(K0()) && n !=null) {
                n.setVisibility(View.VISIBLE);
                n.setMinimumHeight(Z);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) n.getLayoutParams();
                lp.height = Z;
                lp.topMargin = 0;
                n.setLayoutParams(lp);
            } else if (!TextUtils.isEmpty(K0()) && n !=null) {
                n.setMinimumHeight(Y1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) n.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.topMargin = f0;
                n.setLayoutParams(lp);
            } else if(n !=null){
                n.setMinimumHeight(Y1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) n.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.topMargin = 0;
                n.setLayoutParams(lp);
            }
            if (n != null) {
                // The horizontal margins are 10 dp on pads and 4 dp elsewhere, set in either title
                // case.
                n.setMarginStartAndEnd(VPixelUtils.dp2Px(VDeviceUtils.isPad() ? 10 : 4));
            }
        }
        if (k != null) {
            // k receives the item view only after all header styling above has been applied.
            k.a(holder.itemView);
        }
    }

    /**
     * Returns at once unless v() is true. The holder is never read, which lets O2 pass null.
     */
    @Override
    public void J2(g holder){
        if (!v()) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(a2, K0() + " initCardStyle fail : is not cardGroup");
            }
            return;
        }
        // H2 is called before any I2() or G2() value is read below.
        H2();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(a2, K0() + " initCardStyle isCardGroup:" + v() + ",count=" + F2() + ",visibleCount=" + I2() + ",mListContentSAEMargin=" + o + ",mCardRadius=" + k0);
        }
        Z1 = I2();
        try {
            // With no visible children the method returns here and also skips the styling loop at
            // the end.
            if (I2() == 0) {
                return;
            } else if(v()){
                //按可见子项的位置设置卡片类型
                if (I2() == 1) {
                    // Worked values passed to I: one visible child gets 1; two get 2 and 3; five
                    // get 2, 4, 4, 4, 3.
                    G2(0).I(1);
                } else if (I2() == 2) {
                    G2(0).I(2);
                    G2(1).I(3);
                } else {
                    G2(0).I(2);
                    for (int j = 1; j < I2() - 1; j++) {
                        G2(j).I(4);
                    }
                    G2(I2() - 1).I(3);
                    if (VLogUtils.sIsDebugOn) {
                        for (int j = 0; j < I2(); j++) {
                            VLogUtils.d(a2, G2(j).K0() + " getCardType:" + G2(j).i() + ",order=" + w0());
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // Each visible child gets o, j0 and k0, while x and y are copied only when non-zero, so a
        // zero leaves the child's own value untouched. An exception swallowed above does not stop
        // this loop.
        for (int i = 0; i < I2(); i++) {
            i cLAndBookingPrefer = G2(i);
            if (cLAndBookingPrefer != null) {
                cLAndBookingPrefer.o = o;
                cLAndBookingPrefer.F(j0);
                cLAndBookingPrefer.G(k0);
                if(x !=0) {
                    cLAndBookingPrefer.C(x);
                }
                if(y !=0) {
                    cLAndBookingPrefer.L(y);
                }
            }
        }
    }

    /**
     * W2 runs before J2 so the card values are assigned afresh, and only children whose m() now
     * differs from i() get W0.
     */
    @Override
    public void  O2(){
        W2();
        J2(null);

        // card type
        synchronized (this) {
            // V1 is iterated while holding this object's lock.
            for (Preference pp : V1) {
                if (VLogUtils.sIsDebugOn)
                    VLogUtils.d(a2, pp.K0() + " lastCardType =  "
                            + pp.m() + ",current="+pp.i());
                if (pp.m() != pp.i()) {
                    pp.W0();
                }
            }
        }
    }
    @Override
    public boolean P0() {
        return false;
    }

    /**
     * Repeating the current value returns early without a call to W0.
     */
    public void Y2(boolean showDivider) {
        if (this.i_3 == showDivider) {
            return;
        }
        this.i_3 = showDivider;
        W0();
    }
    /**
     * Same change-only pattern as Y2; X2 reads j_2 both for header visibility and for
     * setLoadingVisible.
     */
    public void Z2(boolean loading) {
        if (loading == this.j_2) {
            return;
        }
        this.j_2 = loading;
        W0();
    }

    /**
     * The order matters: super binds first, X2 styles the header and sets n, J2 assigns the
     * children's card values, and I(-1) runs last for the group itself.
     */
    @Override
    public void d1(@NonNull g holder) {
        super.d1(holder);
        holder.itemView.setAccessibilityHeading(true);
        X2(holder);
        J2(holder);
        I(-1);//重置自身的卡片类型
    }

    /**
     * 设置页眉的自定义widget
     */
    @Override
    public void q2(View widget) {
        // Compared by reference. Null clears h, so X2 stops using a custom view on the next bind.
        if (widget == h) {
            return;
        }
        h = widget;
        W0();
    }
    /**
     * 设置页眉是否显示widget
     */
    @Override
    public void s2(boolean showWidget) {
        if (showWidget == this.f_3) {
            return;
        }
        this.f_3 = showWidget;
        W0();
    }

    @Override
    public boolean t2() {
        // Inverts the superclass P0, not the override above that always returns false.
        return !super.P0();
    }

    @Override
    protected void z(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.z(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.VPreference,
                defStyleAttr,
                defStyleRes
        );
        // vshowWidget defaults to false when absent, and the TypedArray is recycled right after
        // this single read.
        f_3 = a.getBoolean(R.styleable.VPreference_vshowWidget,false);
        a.recycle();
    }
}

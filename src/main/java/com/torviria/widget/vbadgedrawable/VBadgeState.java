/*
 * Resolves the display settings of a badge drawable and keeps them in two State objects. One State
 * holds only the values a caller set explicitly, and the other holds every value the badge
 * actually uses. For each value, the constructor fills the resolved State from the explicit State
 * first. If that is empty, it uses styled attributes read from a badge XML resource or the default
 * style, then ROM-dependent colors, and finally library resources. Most setters write both States,
 * so an explicit value survives when a new instance is built from the explicit State. State is
 * Parcelable and reads and writes its fields in one fixed order.
 */
package com.torviria.widget.vbadgedrawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.RestrictTo;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.widget.vbadgedrawable.drawable.VDrawableUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StyleRes;

import java.util.Locale;

/**
 * 通用配置属性
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class VBadgeState {
    /**
     * Merged ROM version, always assigned in the constructor before the attribute array is read.
     * It is handed to the color merge that picks the default background and text colors.
     */
    private float mRomVersion = -1;

    /**
     * Used only when neither the explicit State nor the styled attributes give a maximum character
     * count.
     */
    private static final int DEFAULT_MAX_BADGE_CHARACTER_COUNT = 4;
    /**
     * Root tag name passed to the XML parser when a badge resource id is given.
     */
    private static final String BADGE_RESOURCE_TAG = "VBadge";
    /**
     * Fully resolved values, which the badge value getters read from.
     */
    private final State currentState;
    /**
     * Holds only values set explicitly. Null boxed fields and NOT_SET numbers mark what was left
     * unset, and any value present here takes priority over theme attributes in the constructor.
     */
    private final State overridingState;

    /**
     * Builds both States. A null overridingState is replaced by an empty one, so every fallback
     * applies. Passing back a State taken from getOverridingState makes its explicit values win
     * again.
     */
    VBadgeState(
            Context context,
            @DrawableRes int badgeResId,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes,
            @Nullable State overridingState) {
        currentState = new State();
        if (overridingState == null) {
            overridingState = new State();
        }

        // A non-zero id replaces the one in the explicit State. A zero keeps whatever id the
        // explicit State already held, and that id is the one used to read attributes below. The
        // resolved State records the passed id, even when it is zero.
        if (badgeResId != 0) {
            overridingState.badgeResId = badgeResId;
        }
        currentState.badgeResId = badgeResId;

        mRomVersion = VRomVersionUtils.getMergedRomVersion(context);
        TypedArray a = generateTypedArray(context, overridingState.badgeResId, defStyleAttr, defStyleRes);
        Resources res = context.getResources();

        // Radii, padding and insets come only from attributes or dimension defaults and are never
        // taken from the explicit State, so they are re-read on every construction.
        currentState.badgeRadius = a.getDimensionPixelSize(R.styleable.VBadge_vbadgeRadius, res.getDimensionPixelSize(R.dimen.torviria_vbadge_radius_default_rom13_5));
        currentState.badgeWidePadding = a.getDimensionPixelSize(R.styleable.VBadge_vbadgeWidePadding, res.getDimensionPixelSize(R.dimen.torviria_vbadge_long_text_horizontal_padding_default_rom13_5));
        currentState.badgeWithTextRadius = a.getDimensionPixelSize(R.styleable.VBadge_vbadgeWithTextRadius, res.getDimensionPixelSize(R.dimen.torviria_vbadge_with_text_radius_default_rom13_5));

        currentState.badgeInset = a.getDimensionPixelSize(R.styleable.VBadge_vbadgeInset, res.getDimensionPixelSize(R.dimen.torviria_vbadge_edge_horizontal_offset_default_rom13_5));
        currentState.badgeTextInset = a.getDimensionPixelSize(R.styleable.VBadge_vbadgeTextInset, res.getDimensionPixelSize(R.dimen.torviria_vbadge_edge_horizontal_offset_default_text_rom13_5));
        // A missing attribute, or any value other than 1, gives false.
        currentState.isBadgeOuterAnchorView = a.getInt(R.styleable.VBadge_vbadgeOuterAnchorView, 0) == 1;//为1时悬上

        // Alpha falls back to 255 only when the explicit State holds NOT_SET; a fresh State
        // already starts at 255.
        currentState.alpha = overridingState.alpha == State.NOT_SET ? 255 : overridingState.alpha;
        // A null flag counts as visible, so only an explicit false hides the badge.
        currentState.isVisible = overridingState.isVisible == null || overridingState.isVisible;
        currentState.maxCharacterCount =
                overridingState.maxCharacterCount == State.NOT_SET
                        ? a.getInt(R.styleable.VBadge_vbadgeMaxCharacterCount, DEFAULT_MAX_BADGE_CHARACTER_COUNT)
                        : overridingState.maxCharacterCount;

        // The number text uses explicit text unless it equals the NOT_SET string. Failing that, it
        // uses the integer attribute converted to text, and otherwise the NOT_SET string, which
        // later reads as no number. For example, an attribute of 5 with no explicit text gives
        // "5".
        if (!VStringUtils.equalNoNull(overridingState.number, String.valueOf(State.NOT_SET))) {
            currentState.number = overridingState.number;
        } else if (a.hasValue(R.styleable.VBadge_vbadgeNumber)) {
            currentState.number = String.valueOf(a.getInt(R.styleable.VBadge_vbadgeNumber, 0));
        } else {
            currentState.number = String.valueOf(State.NOT_SET);
        }

        // Index 0 is used as the background color and index 1 as the text color, but only when
        // neither the explicit State nor the attributes give a color. A null result skips straight
        // to the library resource colors.
        int[] mBgTextColor = VBadgeDrawableUtils.romMergeColor_BgTextColor(context, mRomVersion, badgeResId);

        // Both colors follow the same four-step order: explicit value, attribute, ROM-merged
        // color, then library default.
        if (overridingState.backgroundColor != null) {
            currentState.backgroundColor = overridingState.backgroundColor;
        } else if (a.hasValue(R.styleable.VBadge_vbadgeBackgroundColor)) {
            currentState.backgroundColor =
                    a.getColor(
                            R.styleable.VBadge_vbadgeBackgroundColor,
                            VResUtils.getColor(context, R.color.torviria_badgedrawable_colortype_red_rom13_5));
        } else if (mBgTextColor != null) {
            currentState.backgroundColor = mBgTextColor[0];
        } else {
            currentState.backgroundColor =
                    VResUtils.getColor(context, R.color.torviria_badgedrawable_colortype_red_rom13_5);
        }

        if (overridingState.badgeTextColor != null) {
            currentState.badgeTextColor = overridingState.badgeTextColor;
        } else if (a.hasValue(R.styleable.VBadge_vbadgeTextColor)) {
            currentState.badgeTextColor =
                    a.getColor(
                            R.styleable.VBadge_vbadgeTextColor,
                            VResUtils.getColor(context, R.color.torviria_badgedrawable_textcolor_rom13_5));
        } else if (mBgTextColor != null) {
            currentState.badgeTextColor = mBgTextColor[1];
        } else {
            currentState.badgeTextColor =
                    VResUtils.getColor(context, R.color.torviria_badgedrawable_textcolor_rom13_5);
        }

        // 8388661: top | end
        currentState.badgeGravity =
                overridingState.badgeGravity == null
                        ? a.getInt(R.styleable.VBadge_vbadgeGravity, 8388661)
                        : overridingState.badgeGravity;
        // Offsets without text default to zero pixels when neither source gives one.
        currentState.horizontalOffsetWithoutText =
                overridingState.horizontalOffsetWithoutText == null
                        ? a.getDimensionPixelOffset(R.styleable.VBadge_vbadgeHorizontalOffset, 0)
                        : overridingState.horizontalOffsetWithoutText;
        currentState.verticalOffsetWithoutText =
                overridingState.verticalOffsetWithoutText == null
                        ? a.getDimensionPixelOffset(R.styleable.VBadge_vbadgeVerticalOffset, 0)
                        : overridingState.verticalOffsetWithoutText;

        // These must be resolved after the without-text offsets, because a missing with-text
        // attribute falls back to them. For example, a horizontal offset attribute of 10 with no
        // with-text attribute gives 10 for both.
        currentState.horizontalOffsetWithText =
                overridingState.horizontalOffsetWithText == null
                        ? a.getDimensionPixelOffset(
                        R.styleable.VBadge_vbadgeHorizontalOffsetWithText,
                        currentState.horizontalOffsetWithoutText)
                        : overridingState.horizontalOffsetWithText;
        currentState.verticalOffsetWithText =
                overridingState.verticalOffsetWithText == null
                        ? a.getDimensionPixelOffset(
                        R.styleable.VBadge_vbadgeVerticalOffsetWithText,
                        currentState.verticalOffsetWithoutText)
                        : overridingState.verticalOffsetWithText;

        // Additional offsets have no attribute and default to zero.
        currentState.additionalHorizontalOffset =
                overridingState.additionalHorizontalOffset == null
                        ? 0
                        : overridingState.additionalHorizontalOffset;
        currentState.additionalVerticalOffset =
                overridingState.additionalVerticalOffset == null
                        ? 0
                        : overridingState.additionalVerticalOffset;

        // Recycled after the last attribute read; the locale below does not need the array.
        a.recycle();

        // A missing locale falls back to the default locale for the formatting category.
        if (overridingState.numberLocale == null) {
            currentState.numberLocale = Locale.getDefault(Locale.Category.FORMAT);
        } else {
            currentState.numberLocale = overridingState.numberLocale;
        }
        // Assigned last so the field refers to the explicit State actually used, including one
        // created above.
        this.overridingState = overridingState;
    }

    /**
     * Builds the attribute array from the badge XML resource when an id is given, using the style
     * named in that XML. When there is no id, or the XML names no style, defStyleRes is used
     * instead. Without an id the attribute set stays null, so only theme and style values apply.
     */
    private TypedArray generateTypedArray(
            Context context,
            @DrawableRes int badgeResId,
            @AttrRes int defStyleAttrs,
            @StyleRes int defStyleRes) {
        int styledAttributesResId = 0;
        AttributeSet attributeSet = null;
        if (badgeResId != 0) {
            attributeSet = VDrawableUtils.parseDrawableXml(context, badgeResId, BADGE_RESOURCE_TAG);
            styledAttributesResId = attributeSet.getStyleAttribute();
        }
        if (styledAttributesResId == 0) {
            styledAttributesResId = defStyleRes;
        }
        return VThemeEnforcement.obtainStyledAttributes(
                context, attributeSet, R.styleable.VBadge, defStyleAttrs, styledAttributesResId);
    }

    /**
     * Writes both States, as most setters below do, so the value survives a rebuild from the
     * explicit State.
     */
    void setNumber(String number) {
        overridingState.number = number;
        currentState.number = number;
    }

    /**
     * Resetting to the NOT_SET string makes isSetNumberOrText false, which switches offsets and
     * inset to their without-text values.
     */
    void clearNumber() {
        setNumber(String.valueOf(State.NOT_SET));
    }

    String getNumber() {
        return currentState.number;
    }

    /**
     * True for any text other than the NOT_SET string, including non-numeric text.
     */
    boolean isSetNumberOrText() {
        return !VStringUtils.equalNoNull(currentState.number, String.valueOf(State.NOT_SET));
    }

    /**
     * An unset number counts as an integer. Otherwise parsing decides: "42" gives true, while
     * "12a" or a value outside int range gives false, since every Throwable from parsing is
     * caught.
     */
    boolean isNumberInt() {
        if (VStringUtils.equalNoNull(currentState.number, String.valueOf(State.NOT_SET))) {
            return true;
        }
        try {
            Integer.parseInt(currentState.number);
        } catch (Throwable throwable) {
            return false;
        }
        return true;
    }

    Locale getNumberLocale() {
        return currentState.numberLocale;
    }

    void setNumberLocale(Locale number) {
        overridingState.numberLocale = number;
        currentState.numberLocale = number;
    }

    void setMaxCharacterCount(int maxCharacterCount) {
        overridingState.maxCharacterCount = maxCharacterCount;
        currentState.maxCharacterCount = maxCharacterCount;
    }

    int getMaxCharacterCount() {
        return currentState.maxCharacterCount;
    }

    @ColorInt
    int getBackgroundColor() {
        return currentState.backgroundColor;
    }

    void setBackgroundColor(@ColorInt int backgroundColor) {
        overridingState.backgroundColor = backgroundColor;
        currentState.backgroundColor = backgroundColor;
    }

    @ColorInt
    int getBadgeTextColor() {
        return currentState.badgeTextColor;
    }

    void setBadgeTextColor(@ColorInt int badgeTextColor) {
        overridingState.badgeTextColor = badgeTextColor;
        currentState.badgeTextColor = badgeTextColor;
    }

    int getAlpha() {
        return currentState.alpha;
    }

    void setAlpha(int alpha) {
        overridingState.alpha = alpha;
        currentState.alpha = alpha;
    }

    boolean isVisible() {
        return currentState.isVisible;
    }

    void setVisible(boolean visible) {
        overridingState.isVisible = visible;
        currentState.isVisible = visible;
    }

    /**
     * Passes the constructor's default gravity to the unboxing helper along with the boxed value.
     */
    int getBadgeGravity() {
        return VStringUtils.safeUnboxInteger(currentState.badgeGravity, 8388661);
    }

    void setBadgeGravity(int badgeGravity) {
        overridingState.badgeGravity = badgeGravity;
        currentState.badgeGravity = badgeGravity;
    }

    @Px(unit = 1)
    int getHorizontalOffsetWithoutText() {
        return currentState.horizontalOffsetWithoutText;
    }

    void setHorizontalOffsetWithoutText(@Px(unit = 1) int horizontalOffsetWithoutText) {
        overridingState.horizontalOffsetWithoutText = horizontalOffsetWithoutText;
        currentState.horizontalOffsetWithoutText = horizontalOffsetWithoutText;
    }

    @Px(unit = 1)
    int getVerticalOffsetWithoutText() {
        return currentState.verticalOffsetWithoutText;
    }

    void setVerticalOffsetWithoutText(@Px(unit = 1) int verticalOffsetWithoutText) {
        overridingState.verticalOffsetWithoutText = verticalOffsetWithoutText;
        currentState.verticalOffsetWithoutText = verticalOffsetWithoutText;
    }

    @Px(unit = 1)
    int getHorizontalOffsetWithText() {
        return currentState.horizontalOffsetWithText;
    }

    void setHorizontalOffsetWithText(@Px(unit = 1) int horizontalOffsetWithText) {
        overridingState.horizontalOffsetWithText = horizontalOffsetWithText;
        currentState.horizontalOffsetWithText = horizontalOffsetWithText;
    }

    @Px(unit = 1)
    int getVerticalOffsetWithText() {
        return currentState.verticalOffsetWithText;
    }

    void setVerticalOffsetWithText(@Px(unit = 1) int verticalOffsetWithText) {
        overridingState.verticalOffsetWithText = verticalOffsetWithText;
        currentState.verticalOffsetWithText = verticalOffsetWithText;
    }

    @Px(unit = 1)
    int getAdditionalHorizontalOffset() {
        return currentState.additionalHorizontalOffset;
    }

    void setAdditionalHorizontalOffset(@Px(unit = 1) int additionalHorizontalOffset) {
        overridingState.additionalHorizontalOffset = additionalHorizontalOffset;
        currentState.additionalHorizontalOffset = additionalHorizontalOffset;
    }

    @Px(unit = 1)
    int getAdditionalVerticalOffset() {
        return currentState.additionalVerticalOffset;
    }

    void setAdditionalVerticalOffset(@Px(unit = 1) int additionalVerticalOffset) {
        overridingState.additionalVerticalOffset = additionalVerticalOffset;
        currentState.additionalVerticalOffset = additionalVerticalOffset;
    }

    /**
     * Picks the with-text or without-text offset depending on whether a number or text is set,
     * then adds the additional offset. For example, with-text 6 and additional 2 give 8; after
     * clearNumber, the without-text offset plus 2 is returned.
     */
    int getTotalVerticalOffsetForState() {
        int totalVerticalOffset = isSetNumberOrText() ? getVerticalOffsetWithText() : getVerticalOffsetWithoutText();
        return totalVerticalOffset + getAdditionalVerticalOffset();
    }

    /**
     * Same selection as the vertical total, applied to the horizontal values.
     */
    int getTotalHorizontalOffsetForState() {
        int totalHorizontalOffset = isSetNumberOrText() ? getHorizontalOffsetWithText() : getHorizontalOffsetWithoutText();
        return totalHorizontalOffset + getAdditionalHorizontalOffset();
    }

    @Px(unit = 1)
    float getBadgeInset() {
        return currentState.badgeInset;
    }

    /**
     * Changes only the resolved State, so the value is lost when a new instance is built from the
     * explicit State.
     */
    void setBadgeInset(float badgeInset) {
        currentState.badgeInset = badgeInset;
    }

    @Px(unit = 1)
    float getBadgeTextInset() {
        return currentState.badgeTextInset;
    }

    float getScale() {
        return currentState.scale;
    }

    /**
     * Scale is kept in both States but is not written to a Parcel, so a State read back from one
     * holds 1.0.
     */
    void setScale(float scale) {
        overridingState.scale = scale;
        currentState.scale = scale;
    }

    /**
     * Like setBadgeInset, this changes only the resolved State.
     */
    void setBadgeTextInset(float badgeTextInset) {
        currentState.badgeTextInset = badgeTextInset;
    }

    /**
     * Chooses the text inset when a number or text is set, otherwise the plain inset. The int cast
     * drops the fraction, so 7.9 becomes 7.
     */
    int getInset() {
        int inset = (int) (isSetNumberOrText() ? getBadgeTextInset() : getBadgeInset());
        return inset;
    }

    boolean isBadgeOuterAnchorView() {
        return currentState.isBadgeOuterAnchorView;
    }

    void setBadgeOuterAnchorView(boolean badgeOuterAnchorView) {
        overridingState.isBadgeOuterAnchorView = badgeOuterAnchorView;
        currentState.isBadgeOuterAnchorView = badgeOuterAnchorView;
    }


    /**
     * Radius and padding have no setters here; their values come only from the constructor.
     */
    public float getBadgeRadius() {
        return currentState.badgeRadius;
    }

    public float getBadgeWidePadding() {
        return currentState.badgeWidePadding;
    }

    public float getBadgeWithTextRadius() {
        return currentState.badgeWithTextRadius;
    }

    int getBadgeType() {
        return currentState.badgeType;
    }

    /**
     * Only the resolved State is changed; the explicit State keeps its own type, which starts at
     * 1.
     */
    void setBadgeType(int badgeType) {
        currentState.badgeType = badgeType;
    }

    public float getRomVersion() {
        return this.mRomVersion;
    }

    /**
     * Returns the live explicit State rather than a copy, so later setter calls also change the
     * returned object.
     */
    State getOverridingState() {
        return this.overridingState;
    }

    /**
     * Returns the id passed to the constructor, which may be zero even when the explicit State
     * carries an id.
     */
    public int getBadgeResId() {
        return currentState.badgeResId;
    }

    /**
     * Carries either the explicit or the resolved values. In the explicit role, null boxed fields
     * and numbers left at NOT_SET mean unset.
     */
    public static final class State implements Parcelable {

        @DrawableRes
        private int badgeResId;

        @ColorInt
        private Integer backgroundColor;

        @ColorInt
        private Integer badgeTextColor;

        private float scale = 1.0f;

        private int alpha = 255;

        private float badgeRadius;
        private float badgeWithTextRadius;
        private float badgeWidePadding;
        private float badgeInset;
        private float badgeTextInset;

        private boolean isBadgeOuterAnchorView = false;//区分徽标样式

        /**
         * NOT_SET_STR equals the string form of NOT_SET, and that string is what number holds when
         * no text is set.
         */
        public static final int NOT_SET = -2;
        public static final String NOT_SET_STR = "-2";

        private String number = String.valueOf(NOT_SET);

        private int maxCharacterCount = NOT_SET;

        private int badgeType = 1;

        private Boolean isVisible = true;

        private Integer badgeGravity;

        @Px(unit = 1)
        private Integer horizontalOffsetWithoutText;

        @Px(unit = 1)
        private Integer verticalOffsetWithoutText;

        @Px(unit = 1)
        private Integer horizontalOffsetWithText;

        @Px(unit = 1)
        private Integer verticalOffsetWithText;

        @Px(unit = 1)
        private Integer additionalHorizontalOffset;

        @Px(unit = 1)
        private Integer additionalVerticalOffset;

        /**
         * Stays null until the constructor or a setter assigns it; the constructor gives the
         * resolved State a default when the explicit one has none.
         */
        private Locale numberLocale;

        public int getBadgeResId() {
            return badgeResId;
        }

        public State() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Any change to one side must
         * be mirrored in the other, or values shift into the wrong fields. Boxed values go through
         * the serializable form, so a null survives the round trip.
         */
        State(@NonNull Parcel in) {
            badgeResId = in.readInt();
            backgroundColor = (Integer) in.readSerializable();
            badgeTextColor = (Integer) in.readSerializable();
            alpha = in.readInt();
            number = in.readString();
            maxCharacterCount = in.readInt();
            badgeType = in.readInt();
            badgeGravity = (Integer) in.readSerializable();
            horizontalOffsetWithoutText = (Integer) in.readSerializable();
            verticalOffsetWithoutText = (Integer) in.readSerializable();
            horizontalOffsetWithText = (Integer) in.readSerializable();
            verticalOffsetWithText = (Integer) in.readSerializable();
            additionalHorizontalOffset = (Integer) in.readSerializable();
            additionalVerticalOffset = (Integer) in.readSerializable();
            isVisible = (Boolean) in.readSerializable();
            numberLocale = (Locale) in.readSerializable();
            isBadgeOuterAnchorView = (Boolean) in.readSerializable();
            badgeRadius = in.readFloat();
            badgeWithTextRadius = in.readFloat();
            badgeWidePadding = in.readFloat();
            badgeInset = in.readFloat();
            badgeTextInset = in.readFloat();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(badgeResId);
            dest.writeSerializable(backgroundColor);
            dest.writeSerializable(badgeTextColor);
            dest.writeInt(alpha);
            dest.writeString(number);
            dest.writeInt(maxCharacterCount);
            dest.writeInt(badgeType);
            dest.writeSerializable(badgeGravity);
            dest.writeSerializable(horizontalOffsetWithoutText);
            dest.writeSerializable(verticalOffsetWithoutText);
            dest.writeSerializable(horizontalOffsetWithText);
            dest.writeSerializable(verticalOffsetWithText);
            dest.writeSerializable(additionalHorizontalOffset);
            dest.writeSerializable(additionalVerticalOffset);
            dest.writeSerializable(isVisible);
            dest.writeSerializable(numberLocale);
            dest.writeSerializable(isBadgeOuterAnchorView);
            dest.writeFloat(badgeRadius);
            dest.writeFloat(badgeWithTextRadius);
            dest.writeFloat(badgeWidePadding);
            dest.writeFloat(badgeInset);
            dest.writeFloat(badgeTextInset);
        }

        /**
         * Lets the platform recreate State objects and arrays from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator<State> CREATOR =
                new Creator<State>() {
                    @NonNull
                    @Override
                    public State createFromParcel(@NonNull Parcel in) {
                        return new State(in);
                    }

                    @NonNull
                    @Override
                    public State[] newArray(int size) {
                        return new State[size];
                    }
                };
    }
}

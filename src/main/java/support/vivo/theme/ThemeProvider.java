/*
 * Declares the theme values a dialog or switch implementation reads from one provider: styles,
 * layouts, view ids, drawables, colours, paddings and interpolators. Every getter returns an int
 * except getTextSize, so callers hold a single implementation and ask it for each value.
 */
package support.vivo.theme;

/** Theme resources of the vendor dialogs and switches for one ROM generation (ThemeUtil picks one). */
public interface ThemeProvider {
    /**
     * This is the only float member, so the value may carry a fraction, unlike the int values
     * below.
     */
    float getTextSize();

    int getAlertDialogTheme();

    int getAlertTheme();

    int getBoolButtonBgOff();

    int getBoolButtonBgOn();

    int getBoolButtonBottomPadding();

    int getBoolButtonHandDisabled();

    int getBoolButtonHandDrawable();

    int getBoolButtonHandLeft();

    int getBoolButtonHandLeftDisabled();

    int getBoolButtonHandRight();

    int getBoolButtonHandRightDisabled();

    int getBoolButtonMaxWidth();

    int getBoolButtonTopPadding();

    int getCheckDrawable();

    int getContentPaddingBottom();

    int getContentPaddingEnd();

    int getContentPaddingStart();

    int getContentPaddingTop();

    int getContextListLayoutId();

    int getContextMenuTheme();

    int getInterpolatorAnim();

    int getListDialogLayout();

    int getListId();

    int getListItemLayout();

    int getListPanelId();

    int getListTitleId();

    int getMoveBoolButtonStyle();

    int getMoveButtonInterpolator();

    int getPrimaryTextColor();

    int getProgressDrawable();

    int getProgressLoadingColor();

    int getTextColor();

    int getTextColorPrimary();

    int getTitlePadding();

}

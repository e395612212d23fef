/*
 * Supplies a fixed set of checkbox drawable resource ids and matching boolean flag tables through
 * the DrawableRes interface. All seven tables share one row index: row i of each flag array
 * belongs to row i of drawableResArray. Every getter returns the static array itself, not a copy,
 * so all instances share one set of tables, and a caller that writes into a returned array changes
 * it for every other user.
 */
package com.torviria.widget.selection;

public class CheckDrawableRes140 implements DrawableRes {
    /**
     * Seven rows of four resource ids each; a caller's row index selects the same row in every
     * flag table below, so a row added here needs a matching row in each of them.
     */
    public static final int[][] drawableResArray = {new int[]{R.drawable.torviria_vcheckbox_on_normal_light_14_0, R.drawable.torviria_vcheckbox_off_normal_light_14_0, R.drawable.torviria_vcheckbox_all_none_anim_on_light_14_0, R.drawable.torviria_vcheckbox_all_none_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_on_normal_light_14_0, R.drawable.torviria_vcheckbox_part_on_normal_light_14_0, R.drawable.torviria_vcheckbox_all_part_anim_on_light_14_0, R.drawable.torviria_vcheckbox_all_part_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_part_on_normal_light_14_0, R.drawable.torviria_vcheckbox_off_normal_light_14_0, R.drawable.torviria_vcheckbox_part_none_anim_on_light_14_0, R.drawable.torviria_vcheckbox_part_none_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_picture_on_normal_light_14_0, R.drawable.torviria_vcheckbox_picture_off_normal_light_14_0, R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_14_0, R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_picture_on_normal_light_14_0, R.drawable.torviria_vcheckbox_picture_part_on_normal_light_14_0, R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_14_0, R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_picture_part_on_normal_light_14_0, R.drawable.torviria_vcheckbox_picture_off_normal_light_14_0, R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_14_0, R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_14_0}, new int[]{R.drawable.torviria_vcheckbox_dialog_on_normal_light_14_0, R.drawable.torviria_vcheckbox_dialog_off_normal_light_14_0, R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_14_0, R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_14_0}};
    /**
     * Five flags per row. Rows 3 and 5 are the only rows whose last flag is true, and the same
     * holds in offColor, animOnPathColor and animOffPathColor.
     */
    public static final boolean[][] onColor = {new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{true, false, true, false, false}};
    /**
     * Rows 1 and 4 repeat their onColor rows exactly, while every other row starts false, true.
     */
    public static final boolean[][] offColor = {new boolean[]{false, true, false, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{false, true, false, false, false}, new boolean[]{false, true, false, false, true}, new boolean[]{true, false, true, false, false}, new boolean[]{false, true, false, false, true}, new boolean[]{false, true, false, false, false}};
    public static final boolean[][] animOnPathColor = {new boolean[]{false, true, true, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{false, true, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{false, true, true, false, false}};
    /**
     * Rows here hold four flags instead of five, and rows 1, 3, 4 and 5 are null, so a reader of
     * this table must check a row for null before indexing into it.
     */
    public static final boolean[][] animOnTargetColor = {new boolean[]{false, true, true, false}, null, new boolean[]{false, true, false, false}, null, null, null, new boolean[]{false, true, true, false}};
    /**
     * Equal to onColor in every row.
     */
    public static final boolean[][] animOffPathColor = {new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{true, false, true, false, false}, new boolean[]{true, false, true, false, true}, new boolean[]{true, false, true, false, false}};
    /**
     * Null in the same rows as animOnTargetColor, and each non-null row is true, false, false,
     * false.
     */
    public static final boolean[][] animOffTargetColor = {new boolean[]{true, false, false, false}, null, new boolean[]{true, false, false, false}, null, null, null, new boolean[]{true, false, false, false}};

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getAnimOffPathColorArray() {
        return animOffPathColor;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getAnimOffTargetColorArray() {
        return animOffTargetColor;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getAnimOnPathColorArray() {
        return animOnPathColor;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getAnimOnTargetColorArray() {
        return animOnTargetColor;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public int[][] getDrawableResArray() {
        return drawableResArray;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getOffColorArray() {
        return offColor;
    }

    @Override // com.torviria.widget.selection.DrawableRes
    public boolean[][] getOnColorArray() {
        return onColor;
    }
}

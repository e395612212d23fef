package com.vivo.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor framework's icon redraw service. The device's theme redraw is not
 * rebuilt: the icon is drawn as it is onto a 120x120 bitmap (the size AppTools crops from).
 */
public class IconRedrawManger {
    private static final int ICON_SIZE = 120;

    private IconRedrawManger() {
    }

    public static IconRedrawManger getInstance(Context context) {
        return new IconRedrawManger();
    }

    public Bitmap createIconBitmap(Context context, Drawable icon, String packageName, Bitmap mask, boolean redraw) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        icon.draw(canvas);
        return bitmap;
    }
}

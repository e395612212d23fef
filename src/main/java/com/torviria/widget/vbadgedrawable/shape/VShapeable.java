/*
 * Lets a view expose a shape appearance model that callers can read and replace.
 */
package com.torviria.widget.vbadgedrawable.shape;

import androidx.annotation.NonNull;

public interface VShapeable {
    void setShapeAppearanceModel(@NonNull VShapeAppearanceModel shapeAppearanceModel);

    @NonNull
    VShapeAppearanceModel getShapeAppearanceModel();
}

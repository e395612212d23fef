package com.torviria.widget.vbadgedrawable.shape;

import com.vivo.handoff.core.annotation.NonNull2;

/**
 * Implemented by shapes whose outline is described by a VShapeAppearanceModel; both accessor sides
 * are marked non-null.
 */
public interface VShapeable {
    void setShapeAppearanceModel(@NonNull2 VShapeAppearanceModel shapeAppearanceModel);

    @NonNull2
    VShapeAppearanceModel getShapeAppearanceModel();
}

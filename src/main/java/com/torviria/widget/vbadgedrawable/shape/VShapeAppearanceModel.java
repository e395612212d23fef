package com.torviria.widget.vbadgedrawable.shape;

/**
 * The outline a VShapeable shape is described by.
 */
public class VShapeAppearanceModel {
}

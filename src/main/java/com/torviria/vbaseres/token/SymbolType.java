package com.torviria.vbaseres.token;

/** Symbol tokens: font weight (1-1000) and size in sp of the list heading's icons. */
public enum SymbolType {
    VLISTHEADING_ARROW(400, 12),
    VLISTHEADING_ICON(400, 16);

    private final int wght;
    private final float size;

    SymbolType(int wght, float size) {
        this.wght = wght;
        this.size = size;
    }

    public int getWght() {
        return wght;
    }

    public float getSize() {
        return size;
    }
}

package com.aldenor.orpheodroidui;

/**
 * The app's text sizes (sp for views, px in HTML pages).
 */
public enum FontSize {
    H6(20f), body1(16f), button(14f);

    private final float size;

    FontSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}

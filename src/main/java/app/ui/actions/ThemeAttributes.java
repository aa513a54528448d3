package app.ui.actions;

public final class ThemeAttributes {
    // attribute resource ids
    public static final int[] attrIds = {2130969375, 2130969396};
}

/*
 * Holds two fixed ints, imTheme and theme, and a choose flag, which is the only value that can
 * change after construction.
 */
package com.obdelia.message.free.row;

public class ItemTheme {
    private int imTheme;
    private int theme;
    private boolean choose;

    public ItemTheme(int imTheme, int theme, boolean choose){
        this.imTheme = imTheme;
        this.theme = theme;
        this.choose = choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getImTheme() {
        return imTheme;
    }

    public int getTheme() {
        return theme;
    }

    public boolean isChoose() {
        return choose;
    }

}

/*
 * Holds a string and an int, both set once in the constructor and read through two getters.
 */
package com.obdelia.message.free.row;

public class ItemBubble {
    private int imBubble;
    private String tvBubble;

    public ItemBubble(String tvBubble, int imBubble){
        this.tvBubble = tvBubble;
        this.imBubble = imBubble;
    }

    public String getTvBubble() {
        return tvBubble;
    }

    public int getImBubble() {
        return imBubble;
    }
}

/*
 * Callback that receives a picked font color and whether it targets message input.
 */
package com.obdelia.message.free.adapter;

public interface FontColor {
    void chooseFontColor(int color, boolean chooseMsgInput);
}

/*
 * Click callback that reports two int positions, pos and posItem.
 */
package com.obdelia.message.free.adapter;

public interface ClickRecycle {
    void clickPos(int pos, int posItem);
}

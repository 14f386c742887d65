/*
 * Callback pair: loadComplete receives a list of thread items, and loadEnd signals there is
 * nothing further to load.
 */
package com.obdelia.message.free.read;

import com.obdelia.message.free.item.ItemThreadMessage;

import java.util.ArrayList;

public interface LoadFirstMessage {
	void loadComplete(ArrayList<ItemThreadMessage> arrThreadMessage);
	void loadEnd();
}

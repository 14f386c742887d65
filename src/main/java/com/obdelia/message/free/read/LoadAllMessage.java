/*
 * Callback that receives the messages loaded for one conversation.
 */
package com.obdelia.message.free.read;

import com.obdelia.message.free.item.Message;

import java.util.ArrayList;

public interface LoadAllMessage {
	void loadSmsMms(ArrayList<Message> arrMessage);
}

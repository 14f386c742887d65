/*
 * Callback that receives a Message through sentMessage.
 */
package com.obdelia.message.free.action;

import com.obdelia.message.free.item.Message;

public interface HasMessageSend {
    void sentMessage(Message item);
}

/*
 * Callback that receives one conversation's rows when AsynctackReadSmsById finishes.
 */
package com.obdelia.message.free.readsmscontact;

import com.obdelia.message.free.row.RowContent;

import java.util.ArrayList;

public interface ReadSmsContent {
    void readContentOk(ArrayList<RowContent> arrRowContent);
}

/*
 * Callback that receives each batch of conversation entries as AsyntackReadSms publishes it.
 */
package com.obdelia.message.free.readsmscontact;

import com.obdelia.message.free.row.ItemSms;

import java.util.ArrayList;

public interface UpdateArrSms {
    void readOk(ArrayList<ItemSms> arrSms);
}

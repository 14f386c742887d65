/*
 * Callback that receives the contact list once AsyntackReadContact finishes reading.
 */
package com.obdelia.message.free.readsmscontact;

import com.obdelia.message.free.row.ItemContact;

import java.util.ArrayList;

public interface ContactReadOk {
    void readContactOk(ArrayList<ItemContact> arrCt);
}

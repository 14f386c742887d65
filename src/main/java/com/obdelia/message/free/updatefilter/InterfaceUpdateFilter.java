/*
 * Callback that delivers a list of ItemContact objects through its single filtered method.
 */
package com.obdelia.message.free.updatefilter;

import com.obdelia.message.free.row.ItemContact;

import java.util.ArrayList;

public interface InterfaceUpdateFilter {
    void filtered(ArrayList<ItemContact> arrayList);
}

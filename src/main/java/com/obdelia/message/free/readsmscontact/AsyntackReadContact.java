/*
 * Reads all contact phone rows off the UI thread through ReadContact. The resulting list is passed
 * to the ContactReadOk callback on the UI thread once the read completes.
 */
package com.obdelia.message.free.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.obdelia.message.free.row.ItemContact;

import java.util.ArrayList;

public class AsyntackReadContact extends AsyncTask<Void, Void, ArrayList<ItemContact>> {
    private ReadContact readContact;
    private ContactReadOk contactReadOk;

    public AsyntackReadContact(Context mContext, ContactReadOk contactReadOk) {
        this.readContact = new ReadContact(mContext);
        this.contactReadOk = contactReadOk;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... voids) {
        return readContact.arrContact();
    }

    @Override
    protected void onPostExecute(ArrayList<ItemContact> arrItemContact) {
        super.onPostExecute(arrItemContact);
        contactReadOk.readContactOk(arrItemContact);
    }
}

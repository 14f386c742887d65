/*
 * Streams the one-entry-per-thread conversation list. doInBackground runs ReadSms.getFistSms,
 * which calls publish for each batch. onProgressUpdate hands each batch to UpdateArrSms on the UI
 * thread. The task's own result is Void, so every piece of data arrives as a progress update.
 */
package com.obdelia.message.free.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.obdelia.message.free.row.ItemSms;

import java.util.ArrayList;

public class AsyntackReadSms extends AsyncTask<Void, ArrayList<ItemSms>, Void> {
    private ReadSms readSms;
    private UpdateArrSms updateArrSms;

    public AsyntackReadSms(Context mContext, UpdateArrSms updateArrSms) {
        // The task passes itself so that ReadSms can call publish while it reads.
        this.readSms = new ReadSms(mContext, this);
        this.updateArrSms = updateArrSms;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        readSms.getFistSms();
        return null;
    }

    /**
     * Called by ReadSms on the background thread; the batch reaches onProgressUpdate on the UI
     * thread.
     */
    void publish(ArrayList<ItemSms> batch) {
        publishProgress(batch);
    }

    @Override
    protected void onProgressUpdate(ArrayList<ItemSms>... values) {
        super.onProgressUpdate(values);
        // Each publish call sends exactly one list, so values[0] is the whole batch.
        updateArrSms.readOk(values[0]);
    }
}

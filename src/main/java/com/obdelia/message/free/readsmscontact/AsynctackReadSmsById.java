/*
 * Loads one conversation off the UI thread. The thread id given to execute goes to
 * ReadSms.getContent in the background. The finished row list is handed to the ReadSmsContent
 * callback on the UI thread.
 */
package com.obdelia.message.free.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.obdelia.message.free.row.RowContent;

import java.util.ArrayList;

public class AsynctackReadSmsById extends AsyncTask<Integer, Void, ArrayList<RowContent>> {
    private ReadSms readSms;
    private ReadSmsContent readSmsContent;

    public AsynctackReadSmsById(Context mContext, ReadSmsContent readSmsContent) {
        // No progress task is given because only getContent is used, and getContent never
        // publishes batches.
        this.readSms = new ReadSms(mContext, null);
        this.readSmsContent = readSmsContent;
    }

    @Override
    protected ArrayList<RowContent> doInBackground(Integer... integers) {
        // Only the first argument is read, so execute must be given at least one thread id.
        return readSms.getContent(integers[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<RowContent> arrRowContent) {
        super.onPostExecute(arrRowContent);
        readSmsContent.readContentOk(arrRowContent);
    }
}

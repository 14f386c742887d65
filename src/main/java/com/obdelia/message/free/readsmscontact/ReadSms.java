/*
 * Reads the SMS and MMS content providers into ItemSms and RowContent objects. getFistSms keeps
 * one entry per thread and sends them in batches to the AsyntackReadSms given to the constructor.
 * getContent builds one thread's rows, merges in its MMS and adds day-separator rows. Sender names
 * and photos come from a contact lookup for each address. markMessageRead marks a number's unread
 * inbox SMS and MMS as read. No query passes a sort order, so "first" always means the order the
 * provider returns.
 */
package com.obdelia.message.free.readsmscontact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.obdelia.message.free.row.ItemSms;
import com.obdelia.message.free.row.RowContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class ReadSms {
    /**
     * Every read in this class uses an index into this array: 0 _id, 1 thread_id, 2 address, 3
     * date, 4 body, 5 type, 6 read. Reordering it breaks all of those reads.
     */
    private final String[] COL = new String[]{"_id", "thread_id", "address", "date", "body", "type", "read"};
    private Context mContext;
    /**
     * This is null when AsynctackReadSmsById builds the object, because that task only calls
     * getContent. getFistSms calls publish on it.
     */
    private AsyntackReadSms readSms;

    public ReadSms(Context mContext, AsyntackReadSms readSms) {
        this.mContext = mContext;
        this.readSms = readSms;
    }

    /**
     * Runs on AsyntackReadSms's background thread and walks every SMS once, so the first row seen
     * for a thread becomes that thread's entry.
     */
    public void getFistSms() {

        ArrayList<ItemSms> arr = new ArrayList<>();
        // arr holds the current batch and is cleared after each publish. arrBuffer keeps every
        // entry for the whole run, so the duplicate check spans all earlier batches.
        ArrayList<ItemSms> arrBuffer = new ArrayList<>();
        Cursor cIn = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, null, null, null);

        // index counts batches and indexSend counts the entries in the current batch. Worked
        // example with 45 threads: the first batch goes out at 10 entries, the second at 20, and
        // the last 15 go out in the final publish.
        int index = 1;
        int indexSend = 0;
        boolean flagAdd = true;
        while (cIn.moveToNext()) {
            int threadId = cIn.getInt(1);
            // Only the first message of each thread is kept
            flagAdd = true;
            for (ItemSms itemSms : arrBuffer) {
                if (itemSms.getThread_id() == threadId) {
                    flagAdd = false;
                    break;
                }
            }

            if (flagAdd) {
                indexSend++;
                int id = cIn.getInt(0);
                String address = cIn.getString(2);
                long date = cIn.getLong(3);
                String body = cIn.getString(4);
                String[] strings = getNamePhoto(address);
                // A read column of 0 marks an unread message, so flag is true for unread ones.
                boolean flag = cIn.getInt(6) == 0;
                arr.add(new ItemSms(threadId, id, address, strings[1], body, date, strings[0], flag, 0));
                arrBuffer.add(new ItemSms(threadId, id, address, strings[1], body, date, strings[0], flag, 0));
                // Deliver in growing batches: 10, 20, 30, ...
                if (indexSend == (10 * index)) {
                    index++;
                    indexSend = 0;
                    // A copy is published because arr is cleared on the next line while the UI
                    // thread may still be handling the batch.
                    readSms.publish(new ArrayList<>(arr));
                    arr.clear();
                }
            }
        }

        // The final publish sends whatever is left. That list is empty when there are no messages
        // or when the count ended exactly on a batch boundary.
        readSms.publish(arr);
        cIn.close();
    }

    /**
     * Returns the row the unsorted query yields first, or null when there is no SMS at all.
     */
    public ItemSms getNewSms() {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, null, null, null);
        ItemSms itemSms = null;
        if (cursor.moveToNext()) {
            int threadId = cursor.getInt(1);
            int id = cursor.getInt(0);
            String address = cursor.getString(2);
            long date = cursor.getLong(3);
            String body = cursor.getString(4);
            String[] strings = getNamePhoto(address);
            boolean flag = cursor.getInt(6) == 0;
            itemSms = new ItemSms(threadId, id, address, strings[1], body, date, strings[0], flag, 0);
        }
        cursor.close();
        return itemSms;
    }

    /**
     * Returns the contact's display name in slot 0 and its photo URI in slot 1. Both stay null
     * when the number matches no contact. When several contacts match, the last row overwrites the
     * others. Any exception during the lookup is swallowed and leaves the slots as they were.
     */
    private String[] getNamePhoto(String phoneNumber) {
        String[] result = new String[2];
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
        );
        String[] PHONE = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI
        };
        try {
            Cursor cursor = mContext.getContentResolver().query(
                    uri, PHONE, null, null, null
            );
            while (cursor.moveToNext()) {
                result[0] = cursor.getString(0);
                result[1] = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * SMS rows come first, in provider order. A type of "1" (received) sets flagSms to false, and
     * every other type leaves it true.
     */
    public ArrayList<RowContent> getContent(int threadId) {
        ArrayList<RowContent> arrRowContent = new ArrayList<>();

        Cursor c = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, "thread_id=" + threadId, null, null);
        long lastTime = 0;
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String body = c.getString(4);
            boolean flagSms = true;
            if (c.getString(5).equals("1")) {
                flagSms = false;
            }

            // Insert a date separator row when the day changes
            if (lastTime != 0 && !convertLongToDate(c.getLong(3)).equals(convertLongToDate(arrRowContent.get(arrRowContent.size() - 1).getDate()))) {
                arrRowContent.add(new RowContent(0, "", arrRowContent.get(arrRowContent.size() - 1).getDate(), false, 0, 0, true,null));
            }
            lastTime = c.getLong(3);
            arrRowContent.add(new RowContent(id, body, lastTime, flagSms, 0, 0, false,null));
        }
        c.close();

        // When the thread has no SMS, its MMS rows are simply appended in provider order.
        // Otherwise each MMS is inserted among the existing rows by date.
        boolean flagNoSms = false;
        if (arrRowContent.size() == 0) {
            flagNoSms = true;
        }

        Cursor mmsCursor =
                mContext.getContentResolver().query(
                        Uri.parse("content://mms/"), null,
                        "thread_id=" + threadId, null, null);
        while (mmsCursor.moveToNext()) {
            int idMms = mmsCursor.getInt(mmsCursor.getColumnIndex("_id"));
            if (flagNoSms){
                lastTime = mmsCursor.getLong(mmsCursor.getColumnIndex("date")) * 1000;
                boolean flag = false;
                if (mmsCursor.getString(mmsCursor.getColumnIndex("m_type")).equals("128")){
                    flag = true;
                }
                arrRowContent.add(new RowContent(idMms,parseMMS("" + idMms),lastTime,flag,0,0,false,getMmsImg("" + idMms)));
                arrRowContent.get(arrRowContent.size() - 1).setMms(true);
            }else {
                // MMS dates are stored in seconds
                long date = mmsCursor.getLong(mmsCursor.getColumnIndex("date")) * 1000;
                boolean flag = false;
                if (mmsCursor.getString(mmsCursor.getColumnIndex("m_type")).equals("128")){
                    flag = true;
                }
                boolean flagAddMms = false;
                // The MMS goes in before the first row whose date is not later than its own, and
                // separator rows count too. Worked example: with rows dated 300, 200 and 100, an
                // MMS at 250 fails at index 0 and is placed at index 1, between 300 and 200.
                for (int i = 0; i < arrRowContent.size(); i++){
                    if (date >= arrRowContent.get(i).getDate()){
                        flagAddMms = true;
                        arrRowContent.add(i,new RowContent(idMms,parseMMS("" + idMms),date,flag,0,0,false,getMmsImg("" + idMms)));
                        arrRowContent.get(i).setMms(true);
                        break;
                    }
                }

                // When every existing row is later than the MMS, it goes at the end.
                if (!flagAddMms){
                    arrRowContent.add(new RowContent(idMms,parseMMS("" + idMms),date,flag,0,0,false,getMmsImg("" + idMms)));
                    arrRowContent.get(arrRowContent.size() - 1).setMms(true);
                }
            }

        }

        mmsCursor.close();

        // A closing separator copies the last row's date, so the list must hold at least one SMS
        // or MMS row by this point.
        arrRowContent.add(new RowContent(0, "", arrRowContent.get(arrRowContent.size() - 1).getDate(), false, 0, 0, true,null));

        return arrRowContent;
    }

    /**
     * Returns the text of the first text/plain part of the MMS, or an empty string when it has
     * none.
     */
    private String parseMMS(String id){
        Uri mmsURI = Uri.parse("content://mms/part");
        String mid = "mid = " + id;
        Cursor cur = mContext.getContentResolver().query(mmsURI, null,
                mid, null, null);
        String msgBody = "";
        while (cur.moveToNext()){
            String mText = cur.getString(cur.getColumnIndex("ct"));
            if ("text/plain".equals(mText)) {
                msgBody = cur.getString(cur.getColumnIndex("text"));
                break;
            }
        }
        cur.close();
        return msgBody;
    }

    /**
     * Scans every part of the MMS. When several parts are images, the last one is decoded. Returns
     * null when there is no image part or the read fails with an IOException.
     */
    private Bitmap getMmsImg(String _id) {
        Uri partURI = Uri.parse("content://mms/part/");
        Cursor cPart = mContext.getContentResolver().query(partURI, null,
                "mid=" + _id, null, null);
        Uri imgURI = null;
        if (cPart.moveToFirst()) {
            do {
                String partId = cPart.getString(cPart.getColumnIndex("_id"));
                String type = cPart.getString(cPart.getColumnIndex("ct"));
                if ("image/jpeg".equals(type) || "image/bmp".equals(type) ||
                        "image/gif".equals(type) || "image/jpg".equals(type)
                        || "image/png".equals(type)) {
                    imgURI = Uri.parse("content://mms/part/" + partId);
                }
            } while (cPart.moveToNext());
        }
        cPart.close();
        if (imgURI == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            InputStream input = mContext.getContentResolver()
                    .openInputStream(imgURI);
            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Formats a time as a day key in the default time zone. Two times on the same calendar day
     * give equal strings, and that equality is what getContent's separator test uses.
     */
    private String convertLongToDate(long time) {
        return DateFormat.format("MM/dd/yyyy", new Date(time)).toString();
    }

    /**
     * Addresses are matched with PhoneNumberUtils.compare, which allows for formatting
     * differences. Only rows whose read value is 0 are updated, one update per message _id. Any
     * exception shows a toast and skips all the updates that remain, including the MMS pass.
     */
    public void markMessageRead(String number) {

        Uri uriSMS = Uri.parse("content://sms/inbox");
        String[] COL = new String[]{"address", "_id", "read"};
        Cursor cInbox = mContext.getContentResolver().query(uriSMS, COL, null, null, null);

        try {
            while (cInbox.moveToNext()) {
            if (PhoneNumberUtils.compare(cInbox.getString(0), number)) {
                if (cInbox.getInt(2) == 0) {
                    String SmsMessageId = cInbox.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    mContext.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + SmsMessageId, null);
                }
            }
            }

            cInbox.close();

            Uri uriMMS = Uri.parse("content://mms/inbox");
            String[] COLMMS = new String[]{"_id", "read"};
            Cursor cMMS = mContext.getContentResolver().query(uriMMS, COLMMS, null, null, null);

            while (cMMS.moveToNext()) {
            // An MMS holds its numbers in its addr rows; type 137 is the sender.
            Cursor cAddr = mContext.getContentResolver().query(Uri.parse("content://mms/" + cMMS.getString(0) + "/addr"),
                    new String[]{"address"}, "type=?", new String[]{"137"}, null);
            // The sender is null when the MMS has no address row of type 137.
            String sender = cAddr.moveToFirst() ? cAddr.getString(0) : null;
            cAddr.close();
            if (PhoneNumberUtils.compare(sender, number)) {
                if (cMMS.getInt(1) == 0) {
                    String SmsMessageId = cMMS.getString(0);
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    mContext.getContentResolver().update(Uri.parse("content://mms/inbox"), values, "_id=" + SmsMessageId, null);
                }
            }
            }

            cMMS.close();
        } catch (Exception e) {
            Toast.makeText(mContext, "Error in Read", Toast.LENGTH_LONG).show();
        }

    }
}

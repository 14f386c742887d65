/*
 * Reads every phone-number row from the contacts provider into ItemContact name and number pairs.
 * A contact with several numbers yields several entries.
 */
package com.obdelia.message.free.readsmscontact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.obdelia.message.free.row.ItemContact;

import java.util.ArrayList;

public class ReadContact {
    /**
     * The reads below use column indexes, so this order matters: 0 is the display name and 1 is
     * the number.
     */
    private static final String[] COL = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    private Context mContext;

    public ReadContact(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<ItemContact> arrContact() {
        ArrayList<ItemContact> arr = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                COL,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            // Dashes and spaces are stripped, so "555-123 4567" becomes "5551234567". Other
            // characters, such as parentheses or a leading plus, are kept.
            String addressNormal = cursor.getString(1).replace("-","").replace(" ","");
            arr.add(new ItemContact(cursor.getString(0),addressNormal));
        }

        cursor.close();
        return arr;
    }
}

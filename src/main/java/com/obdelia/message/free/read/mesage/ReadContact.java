/*
 * Reads the display name and phone number of every phone entry in the contacts provider into
 * ItemContact objects, with dashes and spaces stripped from the numbers. A null cursor yields an
 * empty list.
 */
package com.obdelia.message.free.read.mesage;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.obdelia.message.free.item.ItemContact;

import java.util.ArrayList;

public class ReadContact {
	private static final String[] COL = new String[] {
		Phone.DISPLAY_NAME, 
		Phone.NUMBER };

	private Context context;

	public ReadContact (Context context){
		this.context = context;
	}
	public ArrayList<ItemContact> getContact(){
		ArrayList<ItemContact> arrContact = new ArrayList<>();
		Cursor cursor =  context.getContentResolver().query(Phone.CONTENT_URI, COL, null, null, null);
		if(cursor != null){
			while (cursor.moveToNext()) {
				// Indexes 0 and 1 follow the COL order. "555-123 4567" becomes "5551234567".
				String number = cursor.getString(1).replace("-", "").replace(" ", "");
				ItemContact itemContact = new ItemContact(cursor.getString(0), number);
				arrContact.add(itemContact);
			}
			cursor.close();
		}
		return arrContact;
	}
}

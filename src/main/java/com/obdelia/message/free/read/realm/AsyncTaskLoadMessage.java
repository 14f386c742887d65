/*
 * Copies the device's SMS and MMS into Realm as ItemRealm rows in a background task, then calls
 * the completion callback on the main thread. All rows are written inside one Realm transaction,
 * SMS first and then MMS. Each MMS needs two extra queries on the part table, one for its text and
 * one for its content type. After the Realm is closed, the worker sleeps 500 ms before
 * onPostExecute runs.
 */
package com.obdelia.message.free.read.realm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.obdelia.message.free.item.ItemRealm;

import io.realm.Realm;

public class AsyncTaskLoadMessage extends AsyncTask<Void, Void, Void> {

	private LoadToRealmComplete complete;
	private Context context;

	public AsyncTaskLoadMessage (Context context, LoadToRealmComplete complete)
	{
		this.complete = complete;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		Realm realm = Realm.getInstance(context);
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				String[] COL_SMS = new String[] { "_id", "body", "type", "date", "thread_id", "status"  };
				Cursor cursorSms = context.getContentResolver().query(Uri.parse("content://sms/"),
						COL_SMS, null, null, null);
				if(cursorSms != null){
					while (cursorSms.moveToNext()) {      
						long id = cursorSms.getLong(0);
						long threadId = cursorSms.getLong(4);
						int type = cursorSms.getInt(2);
						String body = cursorSms.getString(1);
						long date = cursorSms.getLong(3);
						cursorSms.getInt(5);
						// SMS rows without a positive thread id are skipped, while MMS rows are
						// stored regardless.
						if(threadId > 0){
							ItemRealm itemRealm = new ItemRealm();
							itemRealm.setTypeMMS("");
							itemRealm.setType(type);
							itemRealm.setBody(body);
							itemRealm.setDate(date);
							itemRealm.setId(id);
							itemRealm.setThreadId(threadId);
							realm.copyToRealm(itemRealm);
						}  
					}
					cursorSms.close();
				}
				String[] COL_MMS = new String[] { "_id", "msg_box", "date", "thread_id", };
				Cursor cursorMMS = context.getContentResolver().query(Uri.parse("content://mms/"),
						COL_MMS, null, null, null);
				if(cursorMMS != null){
					while (cursorMMS.moveToNext()) { 
						long id = cursorMMS.getLong(0);
						long threadId = cursorMMS.getLong(3);
						// For MMS, the msg_box value goes into the same type field that holds the
						// SMS type column.
						int type = cursorMMS.getInt(1);
						// MMS dates are stored in seconds
						long date = cursorMMS.getLong(2)*1000;
						String body = getMmsText(id);
						String typeMMS = getMmsType(id);
						// Missing text or type becomes an empty string, so each stored MMS row has
						// a non-null body and MMS type.
						if (body == null){
							body = "";
						}
						if (typeMMS == null){
							typeMMS = "";
						}
						ItemRealm itemRealm = new ItemRealm();
						itemRealm.setTypeMMS(typeMMS);
						itemRealm.setType(type);
						itemRealm.setBody(body);
						itemRealm.setDate(date);
						itemRealm.setId(id);
						itemRealm.setThreadId(threadId);
						realm.copyToRealm(itemRealm);
					}
					cursorMMS.close();
				}
			}
		});
		realm.close();
		SystemClock.sleep(500);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		complete.loadComplete();
	}

	private String getMmsText(long mesageId){
		// Selects the parts belonging to this MMS by its id in the mid column.
		String selectionPart = "mid="+ mesageId ;
		Uri uri = Uri.parse("content://mms/part");
		Cursor cursor = context.getContentResolver().query(uri, null, selectionPart, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				String type = cursor.getString(cursor.getColumnIndex("ct"));
				// Returns the first text/plain part with non-null text, closing the cursor first.
				// Parts whose text column is null are passed over, and null is returned when none
				// qualify.
				if("text/plain".equals(type)){
					String path = cursor.getString(cursor.getColumnIndex("text"));
					if(path == null){
						continue;
					}
					cursor.close();
					return path;
				}
			}
			cursor.close();
		}
		return null;
	}

	private String getMmsType(long mesageId){
		String selectionPart = "mid="+ mesageId ;
		Uri uri = Uri.parse("content://mms/part");
		Cursor cursor = context.getContentResolver().query(uri, null, selectionPart, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				String type = cursor.getString(cursor.getColumnIndex("ct"));
				// SMIL parts are skipped, so the content type of the first other part is returned.
				// Null comes back when only SMIL parts exist or there are none.
				if(type.equals("application/smil")){
					continue;
				}
				cursor.close();
				return type;
			}
			cursor.close();
		}
		return null;
	}
}

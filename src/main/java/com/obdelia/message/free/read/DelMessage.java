/*
 * Deletes whole conversations by thread id in the background. For each id in the first list
 * argument it deletes the conversation from the mms-sms provider, then removes every matching
 * ItemRealm row from the local Realm copy.
 */
package com.obdelia.message.free.read;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.obdelia.message.free.item.ItemRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DelMessage extends AsyncTask <ArrayList<Long>, Void, Void> {

	private Context context;

	public DelMessage (Context context){
		this.context = context;
	}

	@SafeVarargs
	@Override
	protected final Void doInBackground(ArrayList<Long>... arrayLists) {
		Realm realm = Realm.getInstance(context);
		for(long threadId: arrayLists[0]){
			String strUriConversations = "content://mms-sms/conversations/" + threadId;
			context.getContentResolver().delete(Uri.parse(strUriConversations), null, null);
			RealmResults<ItemRealm> results = realm.where(ItemRealm.class).equalTo("threadId", Long.valueOf(threadId)).findAll();
			// Walking from the end keeps the indexes still to be visited valid as rows are
			// removed.
			for(int i=results.size()-1;i>=0;i--){
				realm.beginTransaction();
				results.remove(i);
				realm.commitTransaction();
			}	
		}
		realm.close();
		return null;
	}
}

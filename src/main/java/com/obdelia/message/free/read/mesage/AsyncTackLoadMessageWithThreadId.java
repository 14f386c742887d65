/*
 * Reads every ItemRealm row for one thread id from Realm on a worker thread and converts each into
 * a Message. It then sorts the list by date on the main thread and passes it to loadSmsMms.
 * setFlagCancel lets a caller end the row loop early, and rows already converted are still
 * delivered.
 */
package com.obdelia.message.free.read.mesage;

import android.content.Context;
import android.os.AsyncTask;

import com.obdelia.message.free.item.ItemRealm;
import com.obdelia.message.free.item.Message;
import com.obdelia.message.free.read.LoadAllMessage;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class AsyncTackLoadMessageWithThreadId extends AsyncTask <Long, Void, ArrayList<Message>>{

	private Context context;
	private LoadAllMessage loadAllMessage;
	private boolean flagCancel;

	public AsyncTackLoadMessageWithThreadId (Context context, LoadAllMessage loadAllMessage){
		this.context = context;
		this.loadAllMessage = loadAllMessage;
		flagCancel = false;
	}

	@Override
	protected ArrayList<Message> doInBackground(final Long... longs) {

		final Realm realm = Realm.getInstance(context);

		final ArrayList<Message> arrMessage = new ArrayList<>();

		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				RealmResults<ItemRealm> itemRealm = realm.where(ItemRealm.class).equalTo("threadId", longs[0]).findAll();        
				for (int i = 0; i < itemRealm.size(); i++) {      
					long id = itemRealm.get(i).getId();
					long date = itemRealm.get(i).getDate();
					String body = itemRealm.get(i).getBody();
					// Null bodies become empty strings, so each Message is built with non-null
					// text.
					if(body == null){
						body = "";
					}
					String typeMms = itemRealm.get(i).getTypeMMS();
					int type = itemRealm.get(i).getType();
					Message message = new Message(body, typeMms, date, id, type, 0, 0, null, null);
					arrMessage.add(message);
					// The flag is checked after the add, so the row just read is kept.
					if(flagCancel){
						break;
					}
				} 
			}
		});
		realm.close();
		return arrMessage;
	}

	@Override
	protected void onPostExecute(ArrayList<Message> arrMessages) {
		super.onPostExecute(arrMessages);
		// sort by date, oldest first
		Message message;
		// Swap-based sort: whenever an earlier element is later in time than element i, the two
		// trade places. Dates 30, 10, 20 become 10, 30, 20 at i = 1 and 10, 20, 30 at i = 2.
		for(int i = 1; i<arrMessages.size(); i++) {
			for(int j = 0; j<i; j++){
				if(arrMessages.get(j).getDate() > arrMessages.get(i).getDate()) {
					message = arrMessages.get(i);
					// Since j is below i, removing at i does not shift index j.
					arrMessages.remove(i);
					arrMessages.add(i, arrMessages.get(j));
					arrMessages.remove(j);
					arrMessages.add(j,message);
				}
			}
		}

		loadAllMessage.loadSmsMms(arrMessages);
	}

	public void setFlagCancel(boolean flagCancel) {
		this.flagCancel = flagCancel;
	}
}

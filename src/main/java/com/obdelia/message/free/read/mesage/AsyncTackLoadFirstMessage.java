/*
 * Loads a list of thread items off the main thread through ReadMessage, passing the two integer
 * arguments through unchanged. It then hands the list to the callback's loadComplete on the main
 * thread.
 */
package com.obdelia.message.free.read.mesage;

import android.content.Context;
import android.os.AsyncTask;

import com.obdelia.message.free.item.ItemThreadMessage;
import com.obdelia.message.free.read.LoadFirstMessage;

import java.util.ArrayList;

public class AsyncTackLoadFirstMessage extends AsyncTask<Integer, Void, ArrayList<ItemThreadMessage>>{
	
	private LoadFirstMessage loadFirstMessage;
	private ReadMessage readMessage;

	public AsyncTackLoadFirstMessage(Context context, LoadFirstMessage loadFirstMessage) {
		this.loadFirstMessage = loadFirstMessage;
		readMessage = new ReadMessage(context);
	}

	@Override
	protected ArrayList<ItemThreadMessage> doInBackground(Integer... integers) {
		ArrayList<ItemThreadMessage> arr = readMessage.arrThreadMessage(integers[0], integers[1]);
		// A null last element marks the end of the data. loadEnd runs here on the worker thread,
		// before loadComplete.
		if(arr.get(arr.size()-1) == null){
			loadFirstMessage.loadEnd();
		}
		return arr;
	}

	@Override
	protected void onPostExecute(ArrayList<ItemThreadMessage> arrFirstMessageThread) {
		super.onPostExecute(arrFirstMessageThread);
		loadFirstMessage.loadComplete(arrFirstMessageThread);
	}
}

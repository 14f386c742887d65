/*
 * Callback fired once AsyncTaskLoadMessage has finished copying messages into Realm.
 */
package com.obdelia.message.free.read.realm;

public interface LoadToRealmComplete {
	void loadComplete();
}

/*
 * Routes clicks and message broadcasts between the messaging screens. HomeController and
 * MediaController are created once in the constructor. A conversation or new-message controller is
 * created on click and dropped in onBack. A receiver handles SMS-sent, MMS-sent and MMS-received
 * broadcasts: it reads the newest message through ReadMessage, refreshes the home list, passes a
 * Message to whichever open controller fits, and stores an ItemRealm copy in Realm. flagStatusMms
 * is shared by sentMessage, the receiver and the delayed status tasks, and onDestroy must undo the
 * registration made in the constructor.
 */
package com.obdelia.message.free.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.item.GetNewSms;
import com.obdelia.message.free.item.ItemRealm;
import com.obdelia.message.free.item.ItemThreadMessage;
import com.obdelia.message.free.item.Message;
import com.obdelia.message.free.read.mesage.ReadMessage;

import io.realm.Realm;

public class ActionClick implements ClickItem, UpdateLayoutHome, HasMessageSend {

    private Context context;
    private ActionLayout actionLayout;
    private MainActivity activity;
    /**
     * Non-null only while a conversation is open: set in clickItemMessage and cleared by
     * onBack(2); every use is null-checked.
     */
    private ContentController contentController;
    /**
     * Set by clickNewSms and cleared by onBack(1); while null, sent and received messages skip the
     * new-message screen.
     */
    private NewController newController;
    private HomeController homeController;
    private MediaController mediaController;
    private Realm realm;
    /**
     * Set true when a message with an MMS type is added and false when an MMS broadcast arrives;
     * each delayed task reads it 20 seconds later to pick status 64 (still set) or 0 (cleared).
     */
    private boolean flagStatusMms;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Built per broadcast from the receiver's context to fetch the newest stored SMS or
            // MMS.
            final ReadMessage readMessage = new ReadMessage(context);

            // The SMS_SENT action carries the package name as prefix, matching the filter built in
            // the constructor.
            if (intent.getAction().equals(context.getPackageName() + ".SMS_SENT")) {
                GetNewSms getNewSms = readMessage.getNewSms();
                if (getNewSms != null) {
                    homeController.hasMessageSent(getNewSms);
                    final Message message = new Message(getNewSms.getBody(), "", getNewSms.getDate(), getNewSms.getId(),
                            getNewSms.getType(), getNewSms.getStatus(), 0, null, null);
                    // A thread id of -1 means no conversation is open, so the message goes to the
                    // new-message screen if one exists; otherwise it is shown only when the
                    // threads match, e.g. open thread 7 and a sent SMS in thread 7.
                    if (activity.getThreadId() != -1) {
                        if (activity.getThreadId() == getNewSms.getThreadId()) {
                            sentMessage(message);
                        }
                    } else if (newController != null) {
                        newController.addMessage(message);
                        if (!message.getTypeMMS().isEmpty()) {
                            flagStatusMms = true;
                            // The no-argument Handler binds to the current thread's looper; after
                            // 20000 ms the same Message object is passed to addMessage again with
                            // its status set from flagStatusMms.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (flagStatusMms) {
                                        message.setStatus(64);
                                    } else {
                                        message.setStatus(0);
                                    }
                                    // The controller may have been closed during the 20-second
                                    // wait, hence the second null check.
                                    if (newController != null) {
                                        newController.addMessage(message);
                                    }
                                    handler.removeCallbacks(this);
                                }
                            }, 20000);
                        }
                    }

                    // Each sent SMS that ReadMessage returns is also stored in Realm with these
                    // six fields; the MMS branch below stores the same ones.
                    ItemRealm itemRealm = new ItemRealm();
                    itemRealm.setBody(getNewSms.getBody());
                    itemRealm.setDate(getNewSms.getDate());
                    itemRealm.setId(getNewSms.getId());
                    itemRealm.setThreadId(getNewSms.getThreadId());
                    itemRealm.setType(getNewSms.getType());
                    itemRealm.setTypeMMS(getNewSms.getTypeMMS());

                    // Realm writes must happen inside a transaction, so copyToRealm sits between
                    // begin and commit on this instance.
                    realm.beginTransaction();
                    realm.copyToRealm(itemRealm);
                    realm.commitTransaction();
                }
            } else if (intent.getAction().equals("com.klinker.android.messaging.MMS_SENT")
                    || intent.getAction().equals("MMS_RECEIVED")) {
                // Clearing the flag before any pending 20-second task runs makes that task set
                // status 0 instead of 64.
                flagStatusMms = false;
                GetNewSms getNewSms = readMessage.getNewMms();
                if (getNewSms != null && getNewSms.getTypeMMS() != null) {

                    // Only a received MMS whose thread matches the open one is added to the
                    // controllers; a sent MMS reaches only the home list and Realm here.
                    if (intent.getAction().equals("MMS_RECEIVED")) {
                        if (activity.getThreadId() == getNewSms.getThreadId()) {
                            Message message = new Message(getNewSms.getBody(), getNewSms.getTypeMMS(), getNewSms.getDate(), getNewSms.getId(),
                                    getNewSms.getType(), getNewSms.getStatus(), 0, null, null);
                            if (contentController != null) {
                                contentController.addMessage(message);
                            }
                            if (newController != null) {
                                newController.addMessage(message);
                            }
                        }
                    }

                    homeController.hasMessageSent(getNewSms);

                    ItemRealm itemRealm = new ItemRealm();
                    itemRealm.setBody(getNewSms.getBody());
                    itemRealm.setDate(getNewSms.getDate());
                    itemRealm.setId(getNewSms.getId());
                    itemRealm.setThreadId(getNewSms.getThreadId());
                    itemRealm.setType(getNewSms.getType());
                    itemRealm.setTypeMMS(getNewSms.getTypeMMS());

                    realm.beginTransaction();
                    realm.copyToRealm(itemRealm);
                    realm.commitTransaction();

                }
            }

            // Runs for every non-null intent whatever its action: with more than one entry in the
            // activity's number list, the first is removed and mediaController.sendMessage() is
            // called again.
            if (activity.getNumber().size() > 1) {
                activity.getNumber().remove(0);
                mediaController.sendMessage();
            }

        }
    };

    /**
     * context must be the MainActivity, as it is cast. The receiver registered here stays active
     * until onDestroy unregisters it.
     */
    public ActionClick(Context context, ActionLayout actionLayout, Realm realm) {
        this.context = context;
        this.activity = (MainActivity) context;
        this.realm = realm;
        this.actionLayout = actionLayout;
        this.mediaController = new MediaController(context, this);
        this.homeController = new HomeController(context, actionLayout, this);
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".SMS_SENT");
        filter.addAction("com.klinker.android.messaging.MMS_SENT");
        filter.addAction("MMS_RECEIVED");
        // Only a holder of SEND_SMS, as this app is when its own sent results arrive, can
        // deliver to this receiver.
        context.registerReceiver(receiver, filter, android.Manifest.permission.SEND_SMS, null);
    }

    /**
     * When isLayoutContent is true, the thread id is stored in the activity so the receiver can
     * match incoming messages, and a new ContentController replaces any earlier one. Otherwise a
     * ContactController is created but not kept.
     */
    @Override
    public void clickItemMessage(String number, String uriPhoto, String name, long threadId, boolean isLayoutContent) {
        if (isLayoutContent) {
            activity.setThreadId(threadId);
            contentController = new ContentController(context, actionLayout, number, uriPhoto, name, threadId, this, this);
        } else {
            new ContactController(context, number, name, uriPhoto);
        }
    }

    /**
     * Each call replaces the new-message controller; the receiver and sentMessage route messages
     * to it while it is non-null.
     */
    @Override
    public void clickNewSms() {
        newController = new NewController(context);
    }

    @Override
    public void update(ItemThreadMessage itemThread) {
        homeController.updateListView(itemThread);
    }

    /**
     * Adds the message to each open controller. A non-empty MMS type also posts a 20-second status
     * task per controller, so with both open two tasks run, reading the one shared flag.
     */
    @Override
    public void sentMessage(final Message message) {

        if (contentController != null) {
            contentController.addMessage(message);
            if (!message.getTypeMMS().isEmpty()) {
                flagStatusMms = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flagStatusMms) {
                            message.setStatus(64);
                        } else {
                            message.setStatus(0);
                        }
                        if (contentController != null) {
                            contentController.addMessage(message);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }

        if (newController != null) {
            newController.addMessage(message);
            if (!message.getTypeMMS().isEmpty()) {
                flagStatusMms = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flagStatusMms) {
                            message.setStatus(64);
                        } else {
                            message.setStatus(0);
                        }
                        if (newController != null) {
                            newController.addMessage(message);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }
    }

    /**
     * Passes a picked media uri and whether it is an image on to the media controller.
     */
    public void activityResult(Uri uri, boolean isImage) {
        mediaController.updateMms(uri, isImage);
    }

    /**
     * States follow ActionLayout: 1 new message, 2 conversation, 4 settings. Nulling a closed
     * controller also makes pending delayed tasks skip it. The media controller is told to go back
     * for 1, 2 and 4 only, not 3 or 5.
     */
    public void onBack(int stateLayout) {

        if (stateLayout == 2) {
            contentController.onDestroy();
            contentController = null;
        }

        if (stateLayout == 1) {
            newController = null;
        }

        if (stateLayout == 1 || stateLayout == 2 || stateLayout == 4) {
            mediaController.onBack();
        }

    }

    /**
     * Pairs the registration in the constructor; Android throws IllegalArgumentException if the
     * same receiver is unregistered twice.
     */
    public void onDestroy() {
        context.unregisterReceiver(receiver);
    }

    public void _Test() {

    }
}

/*
 * Handles an incoming SMS. When this app is the default SMS app, it writes the message into the
 * system inbox itself. It then reads the newest SMS through ReadMessage and copies it into Realm
 * when the activity is not running. Finally it starts ServiceSms with the details and plays a
 * sound and vibration as the stored preferences direct. Unlike the MMS receiver, it starts the
 * service on every broadcast, with is_mms set to false.
 */
package com.obdelia.message.free.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.obdelia.message.free.adapter.MediaPlaySms;
import com.obdelia.message.free.item.GetNewSms;
import com.obdelia.message.free.item.ItemRealm;
import com.obdelia.message.free.read.mesage.ReadMessage;
import com.obdelia.message.free.service.ServiceSms;

import io.realm.Realm;

public class BroadcastSms  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (bundle != null) {
            boolean flagSaveSms = false;
            String myPackageName = context.getPackageName();

            // Since Android 4.4 only the default SMS app may write to the SMS provider, so the
            // inbox insert is attempted only in that case.
            if(myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))){
                flagSaveSms=true;
            }
            // A long message arrives as several PDUs, and their bodies are joined in order: parts
            // "Hel" and "lo" give "Hello". address keeps the sender from the last PDU.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdusObj.length];

            String address="";
            String body = "";
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                address = msgs[i].getOriginatingAddress();
                body += msgs[i].getDisplayMessageBody();
            }
            if(flagSaveSms) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, address);
                values.put(Telephony.Sms.BODY, body);
                // The stored date is the local time of receipt, not a timestamp taken from the
                // PDU.
                values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
            }

            // The action is the package name followed by ".SMS_SENT", and it is sent only when the
            // intent carried extras.
            Intent intentSms = new Intent(context.getPackageName()+".SMS_SENT");
            context.sendBroadcast(intentSms);

        }
        // This runs after the insert above, so a row written by this app is already in the
        // provider when it is read.
        ReadMessage readMessage = new ReadMessage(context);
        GetNewSms getNewSms = readMessage.getNewSms();

        // activity_run defaults to true here, the opposite of the MMS receiver, so with no stored
        // value nothing is saved to Realm.
        if(!preferences.getBoolean("activity_run", true)){
            Realm realm = Realm.getInstance(context);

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
            realm.close();

        }
        Intent intentService = new Intent(context, ServiceSms.class);
        intentService.putExtra("is_mms",false);
        intentService.putExtra("name", getNewSms.getName());
        intentService.putExtra("number", getNewSms.getNumber());
        intentService.putExtra("body", getNewSms.getBody());
        intentService.putExtra("_id", getNewSms.getId());
        intentService.putExtra("uri_photo", getNewSms.getUriPhoto());
        intentService.putExtra("thread_id", getNewSms.getThreadId());
        context.startService(intentService);

        if(preferences.getBoolean("sound",true)){
            // A value of -1 plays the default notification ringtone; other values are resource ids
            // played by a MediaPlaySms without a completion callback.
            int idSound = preferences.getInt("key_id_sound",-1);
            if(idSound==-1) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }else {
                MediaPlaySms mediaPlaySms = new MediaPlaySms(null);
                mediaPlaySms.play(context,idSound);
            }
        }
        if(preferences.getBoolean("vibrate",true)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(!v.hasVibrator())return;
            // The pattern starts at once, then runs on and off steps of
            // 100/100/100/200/100/100/100 ms, about 0.8 s in all, and plays once because the
            // repeat index is -1.
            long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
            v.vibrate(pattern, -1);
        }
    }

}

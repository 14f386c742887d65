/*
 * Handles an incoming MMS after the inherited PushReceiver has processed the broadcast. It reads
 * the newest MMS through ReadMessage and copies it into Realm when the activity is not running. It
 * then starts ServiceSms with the message details and plays a sound and vibration as the private
 * "preferences" file directs.
 */
package com.obdelia.message.free.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.android.mms.transaction.PushReceiver;
import com.obdelia.message.free.adapter.MediaPlaySms;
import com.obdelia.message.free.item.GetNewSms;
import com.obdelia.message.free.item.ItemRealm;
import com.obdelia.message.free.read.mesage.ReadMessage;
import com.obdelia.message.free.service.ServiceSms;

import io.realm.Realm;

public class BroadcastMms extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive runs for every action; only MMS_RECEIVED goes on to the notification
        // steps.
        if (!intent.getAction().equals("MMS_RECEIVED"))
            return;
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        ReadMessage readMessage = new ReadMessage(context);
        GetNewSms getNewMms = readMessage.getNewMms();
        boolean is_mms = false;
        // activity_run defaults to false here, so with no stored value the message is saved to
        // Realm.
        if(!preferences.getBoolean("activity_run", false)){
            Realm realm = Realm.getInstance(context);
            String type=getNewMms.getTypeMMS();
            // is_mms becomes true only inside this branch, so when activity_run is true the method
            // returns below with no service, sound or vibration.
            if(type!=null){
                is_mms=true;
            }
            ItemRealm itemRealm = new ItemRealm();
            itemRealm.setBody(getNewMms.getBody());
            itemRealm.setDate(getNewMms.getDate());
            itemRealm.setId(getNewMms.getId());
            itemRealm.setThreadId(getNewMms.getThreadId());
            itemRealm.setType(getNewMms.getType());
            itemRealm.setTypeMMS(getNewMms.getTypeMMS());
            realm.beginTransaction();
            realm.copyToRealm(itemRealm);
            realm.commitTransaction();
            realm.close();

        }
        if(!is_mms)return;
        Intent intentService = new Intent(context, ServiceSms.class);
        String body = getNewMms.getBody();
        if(body==null)body="";
        intentService.putExtra("is_mms",true);
        intentService.putExtra("name", getNewMms.getName());
        intentService.putExtra("number", getNewMms.getNumber());
        intentService.putExtra("body", body);
        intentService.putExtra("_id", getNewMms.getId());
        intentService.putExtra("uri_photo", getNewMms.getUriPhoto());
        intentService.putExtra("thread_id", getNewMms.getThreadId());
        context.startService(intentService);

        if(preferences.getBoolean("sound",true)){
            int idSound = preferences.getInt("key_id_sound",-1);
            // A value of -1 means no sound was picked and the default notification ringtone plays;
            // any other value is a resource id played by a MediaPlaySms that has no completion
            // callback.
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
            // After a 0 ms delay the pattern alternates on and off: on 100, off 100, on 100, off
            // 200, on 100, off 100, on 100, about 0.8 s in all. A repeat index of -1 plays it
            // once.
            long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
            v.vibrate(pattern, -1);
        }
    }
}

/*
 * Handles incoming-SMS broadcasts. It rebuilds the message text from the PDUs in the intent extras
 * and passes the sender and text to MyServiceSms, which shows the notification and the popup. It
 * then plays a sound and vibrates according to stored preferences. On KitKat and later it reacts
 * to SMS_DELIVER, and it writes the message into the inbox provider when this app is the default
 * SMS app. On older releases it reacts to SMS_RECEIVED and stores nothing. The sound and vibration
 * switches come from the same "preferences" file that MyServiceSms reads and writes.
 */
package com.obdelia.message.free.recevicer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.obdelia.message.free.mediaplay.MediaPlaySms;
import com.obdelia.message.free.service.MyServiceSms;

public class MyReceiverSms extends BroadcastReceiver {

    /**
     * Extra keys for the sender address and the joined body. MyServiceSms reads both back under
     * these names.
     */
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_ADD = "key_add";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // From KitKat on, SMS_DELIVER goes only to the default SMS app. Older releases broadcast
        // SMS_RECEIVED instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (intent.getAction().equals("android.provider.Telephony.SMS_DELIVER")) {

                if (bundle != null) {

                    boolean flagSaveSms = false;
                    String myPackageName = context.getPackageName();
                    // Storing incoming messages is the default SMS app's job, so the inbox row is
                    // written only when getDefaultSmsPackage names this package.
                    if (Telephony.Sms.getDefaultSmsPackage(context).equals(myPackageName)) {

                        flagSaveSms = true;

                    }

                    // A long message arrives as several PDUs. Bodies are appended in order, so
                    // parts "Hel" and "lo" give "Hello". Address and date keep the values from the
                    // last PDU.
                    Object pdus[] = (Object[]) bundle.get("pdus");
                    SmsMessage[] msg = new SmsMessage[pdus.length];

                    String smsContent = "";
                    String address = "";
                    long smsDate = 0;
                    for (int i = 0; i < msg.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        address = msg[i].getOriginatingAddress();
                        smsContent += msg[i].getDisplayMessageBody();
                        smsDate = msg[i].getTimestampMillis();
                    }

                    // The inbox row carries the address, the joined body and the last PDU's
                    // timestamp as its date.
                    if (flagSaveSms) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("address", address);
                        contentValues.put("body", smsContent);
                        contentValues.put("date", smsDate);
                        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), contentValues);
                    }

                    // The service starts whether or not the message was stored, so the
                    // notification appears either way.
                    Intent serviceSms = new Intent(context, MyServiceSms.class);
                    serviceSms.putExtra(KEY_ADD, address);
                    serviceSms.putExtra(KEY_CONTENT, smsContent);
                    context.startService(serviceSms);
                }

                // Both switches default to true, so sound and vibration stay on until the user
                // turns them off.
                SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                boolean enableSound = preferences.getBoolean("key_enable_sound", true);
                if (enableSound) {
                    int soundId = preferences.getInt("key_id_sound", -1);
                    // -1 is the stored value for no chosen sound, in which case the default
                    // notification tone plays. Any other id goes to MediaPlaySms.
                    if (soundId == -1) {
                        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(context, ringtoneUri);
                        r.play();
                    } else {

                        MediaPlaySms mp = new MediaPlaySms(null);
                        mp.play(context, soundId);
                    }

                }

                boolean enableVibrate = preferences.getBoolean("key_enable_vibrate", true);
                if (enableVibrate) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) {
                        // The pattern alternates wait and vibrate times in milliseconds, starting
                        // with a 0 ms wait. That gives four 100 ms pulses separated by 100, 200
                        // and 100 ms gaps, 800 ms in all. Repeat index -1 plays it once.
                        long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        } else {

            // The same PDU joining as above, but without the timestamp and without any provider
            // insert.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                if (bundle != null) {

                    Object pdus[] = (Object[]) bundle.get("pdus");
                    SmsMessage[] msg = new SmsMessage[pdus.length];

                    String smsContent = "";
                    String address = "";
                    for (int i = 0; i < msg.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        address = msg[i].getOriginatingAddress();
                        smsContent += msg[i].getDisplayMessageBody();
                    }
                    Intent serviceSms = new Intent(context, MyServiceSms.class);
                    serviceSms.putExtra(KEY_ADD, address);
                    serviceSms.putExtra(KEY_CONTENT, smsContent);
                    context.startService(serviceSms);
                }
            }

            // This block sits outside the action check, so on older releases it runs for every
            // broadcast that reaches this branch, whatever its action.
            SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            boolean enableSound = preferences.getBoolean("key_enable_sound", true);
            if (enableSound) {
                int soundId = preferences.getInt("key_id_sound", -1);
                if (soundId == -1) {
                    Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, ringtoneUri);
                    r.play();
                } else {
                    MediaPlaySms mp = new MediaPlaySms(null);
                    mp.play(context, soundId);
                }
            }

            boolean enableVibrate = preferences.getBoolean("key_enable_vibrate", true);
            if (enableVibrate) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator.hasVibrator()) {
                    long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
                    vibrator.vibrate(pattern, -1);
                }
            }
        }
    }
}

/*
 * Shows an incoming message in two ways. It posts a notification built from the sender's contact
 * name and photo. When the stored key_activity_on_run flag is false, it also adds a banner window
 * over other apps that disappears after 10 seconds unless tapped. Tapping the banner opens a reply
 * box; the reply is sent through SmsManager, and a receiver registered in onCreate gets the
 * result, copies the reply into the sent box and stops the service. The flag stays true while the
 * banner is up and is reset by close(), so messages arriving meanwhile only update the
 * notification.
 */
package com.obdelia.message.free.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.readsmscontact.ReadSms;
import com.obdelia.message.free.recevicer.MyReceiverSms;

import java.io.IOException;
import java.util.ArrayList;

public class MyServiceSms extends Service implements View.OnClickListener {

    /**
     * This is the action of the broadcast fired by the sent PendingIntent. The receiver registered
     * for it requires senders to hold SEND_SMS.
     */
    private static final String KEY_SEND_OK = "key_send_ok_service";
    private View mView;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView imResent;
    private Handler handler;
    private EditText edtResent;
    private RelativeLayout rlResent;
    private NotificationManager mNotificationManager;
    private SharedPreferences preferences;
    /**
     * Reply target and reply text, shared by onClick, sendSms and the sent-result receiver. The
     * address is set only when the banner is shown.
     */
    private String address, content;

    /**
     * Auto-dismiss, scheduled 10 seconds after the banner appears. It is cancelled when the reply
     * box opens and in onDestroy. removeCallbacks(this) also drops any other pending post of the
     * same runnable.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            manager.removeView(mView);
            close();
            handler.removeCallbacks(this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The view is inflated once and reused for every message; onStartCommand only refills its
        // texts and image.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_expandable, null);
        mView.setOnClickListener(this);

        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // These settings make a full-width, content-high window at the top of the screen. It uses
        // a system window type so it draws above other apps, and the translucent format keeps the
        // layout's transparency.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = 1000;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;

        initView();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(KEY_SEND_OK);
        // The receiver stays registered for the whole service lifetime and is unregistered in
        // onDestroy.
        registerReceiver(broadcastReceiver, mIntentFilter, android.Manifest.permission.SEND_SMS, null);

        handler = new Handler();
    }

    private void initView() {

        ImageView imClose = (ImageView) mView.findViewById(R.id.imClose);
        imClose.setOnClickListener(this);

        imResent = (ImageView) mView.findViewById(R.id.imReSent);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitleResent);
        tvContent = (TextView) mView.findViewById(R.id.tvContentResent);
        rlResent = (RelativeLayout) mView.findViewById(R.id.rlResent);
        edtResent = (EditText) mView.findViewById(R.id.edtResent);

        TextView tvResent = (TextView) mView.findViewById(R.id.tvSendResent);
        tvResent.setOnClickListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY restarts can call this with a null intent, which shows nothing.
        if (intent != null) {

            String name = "";
            String photo = null;
            String address = intent.getStringExtra(MyReceiverSms.KEY_ADD);
            String content = intent.getStringExtra(MyReceiverSms.KEY_CONTENT);

            // Looks up the raw sender address in contacts. A matching contact titles the
            // notification with its name and photo; an unknown number titles it with the number.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor c = getContentResolver().query(lookupUri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_URI}, null, null, null);
            // Only the first matching contact is used. With no match, name stays empty and photo
            // stays null.
            if (c.moveToFirst()) {
                name = c.getString(0);
                photo = c.getString(1);
            }
            c.close();
            initNoti(name.isEmpty() ? address : name, content, photo);

            preferences = getSharedPreferences("preferences", MODE_PRIVATE);
            // A missing key reads as true, so the banner appears only after close() has stored
            // false.
            boolean activityOnRunning = preferences.getBoolean("key_activity_on_run", true);
            if (!activityOnRunning) {
                this.address = address;
                if (!name.isEmpty()) {
                    tvTitle.setText(name);
                } else {
                    tvTitle.setText(address);
                }

                tvContent.setText(content);

                if (photo != null) {
                    imResent.setImageURI(Uri.parse(photo));
                } else {
                    imResent.setImageResource(R.drawable.no_contact);
                }

                // The flag is set right after the view is added. A message that arrives meanwhile
                // skips this block and so does not add the same view twice.
                manager.addView(mView, params);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("key_activity_on_run", true);
                editor.apply();
                handler.postDelayed(runnable, 10000);
            }
        }

        return START_STICKY;
    }

    private void initNoti(String title, String content, String photo) {

        Bitmap bitmapAvatar;
        // The contact photo URI is decoded through MediaStore. An IOException, or no photo at all,
        // falls back to the no_contact drawable.
        if (photo != null) {
            try {
                bitmapAvatar = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photo));
            } catch (IOException e) {
                bitmapAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact);
            }
        } else {
            bitmapAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact);
        }

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.message)
                .setLargeIcon(bitmapAvatar)
                .setContentText(content);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.addLine(content);
        mBuilder.setStyle(inboxStyle);

        // Tapping the notification opens MainActivity with key_new_sms_result set to true and the
        // title, which is the contact name or the number.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("key_new_sms_result", true);
        resultIntent.putExtra("key_name_new_sms", title);
        // With request code 0 an existing matching PendingIntent is returned; FLAG_UPDATE_CURRENT
        // gives it this message's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1119 makes each new message replace the previous notification. onClick
        // cancels the same id when the reply box opens.
        mNotificationManager.notify(1119, mBuilder.build());

    }

    @Override
    public void onClick(View v) {

        // Taps on the banner body toggle the reply box. Children with their own listener, such as
        // the close and send views, arrive here as themselves instead.
        if (v == mView) {

            if (rlResent.getVisibility() == View.GONE) {
                // Opening the box stops the auto-dismiss so the banner stays up while the user
                // types.
                handler.removeCallbacks(runnable);
                rlResent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.expandable_show));
                rlResent.setVisibility(View.VISIBLE);
                // The keyboard is requested 300 ms later, after the panel has been made visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edtResent.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(edtResent, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
                // While the box is open, the window reports touches outside itself and keeps the
                // screen on. Collapsing puts back the 1000 set in onCreate.
                params.flags =  WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                manager.updateViewLayout(mView, params);
                mNotificationManager.cancel(1119);
            } else {
                rlResent.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                rlResent.setVisibility(View.GONE);
                params.flags = 1000;
                manager.updateViewLayout(mView, params);
            }
            // Either toggle marks the sender's messages read through ReadSms, using the address
            // stored when the banner was shown.
            ReadSms readSms = new ReadSms(this, null);
            readSms.markMessageRead(address);

        } else {
            switch (v.getId()) {
                case R.id.tvSendResent:
                    // The text is kept in the content field so the sent-result receiver can store
                    // it. Empty text leaves the banner as it is.
                    content = edtResent.getText().toString();
                    if (!content.isEmpty()) {
                        sendSms(content, address);
                        // The service is not stopped here; close() runs once the sent-result
                        // broadcast arrives.
                        manager.removeView(mView);
                    }
                    break;
                case R.id.imClose:
                    // Closing by hand does the same work as the auto-dismiss runnable.
                    manager.removeView(mView);
                    close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the flag so the next message may show the banner, then stops the service. It relies
     * on preferences having been set by onStartCommand.
     */
    private void close() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_activity_on_run", false);
        editor.apply();
        stopSelf();
    }

    private void sendSms(String content, String phone) {

        SmsManager smsMgr = SmsManager.getDefault();
        // Each send fires a KEY_SEND_OK broadcast, and broadcastReceiver reads the result code
        // from it.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(KEY_SEND_OK), 0);

        // divideMessage splits the text according to its encoding. For example, 200 plain GSM
        // characters become two parts and take the multipart path.
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        // 160 characters is the single-message limit for the 7-bit GSM alphabet, and less for
        // other alphabets. Longer text is split into parts.
        if (content.length() <= 160 && messageList.size() == 1) {
            smsMgr.sendTextMessage(phone, null, content, sentPI, null);
        } else {
            // A single sent PendingIntent is passed for the whole multipart send.
            ArrayList<PendingIntent> sendList = new ArrayList<>();
            sendList.add(sentPI);
            smsMgr.sendMultipartTextMessage(phone, null, messageList, sendList, null);
        }
    }

    /**
     * Handles the send result. RESULT_OK writes the address and reply text into the sent box; any
     * other code shows a toast. The service stops in both cases.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (getResultCode() == Activity.RESULT_OK) {

                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    values.put("body", content);
                    getContentResolver().insert(Uri.parse("content://sms/sent"), values);

                } else {
                    Toast.makeText(context, "Sent SMS fail...", Toast.LENGTH_LONG).show();
                }
                close();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering the receiver and removing the pending runnable keep both from outliving
        // the service.
        unregisterReceiver(broadcastReceiver);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}

/*
 * Lets the user compose a new SMS, or an MMS to a single recipient, and shows the matching
 * conversation history below the compose fields. Typed recipients are filtered against contacts
 * loaded in the background and delivered to readContactOk. When the address field loses focus, its
 * comma-separated entries are resolved into numberSend, and updateListView looks the address up in
 * the conversation list from the launching intent, loading that thread through readContentOk.
 * Sending goes through sendSms, which advances pos; a successful sent-status broadcast on
 * KEY_SEND_OK sends the same content to the next number while any remain. The same receiver also
 * appends incoming messages from the single current recipient and marks them read after a short
 * delay.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.message.free.adapter.AdapterContact;
import com.obdelia.message.free.adapter.AdapterListContent;
import com.obdelia.message.free.mms.SendMMS;
import com.obdelia.message.free.readsmscontact.AsynctackReadSmsById;
import com.obdelia.message.free.readsmscontact.AsyntackReadContact;
import com.obdelia.message.free.readsmscontact.ContactReadOk;
import com.obdelia.message.free.readsmscontact.ReadSms;
import com.obdelia.message.free.readsmscontact.ReadSmsContent;
import com.obdelia.message.free.row.ItemContact;
import com.obdelia.message.free.row.ItemSms;
import com.obdelia.message.free.row.RowContent;
import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ContactReadOk and ReadSmsContent so the contact and thread loaders started here can
 * hand their results back through readContactOk and readContentOk.
 */
public class ActivityNewSms extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ContactReadOk,
        ReadSmsContent {

    /**
     * Action of the broadcast that sendSms attaches as the sent PendingIntent; the receiver
     * listens for it to learn whether a send succeeded.
     */
    public static final String KEY_SEND_OK = "key_send_ok";
    private DraggerView draggerView;
    private EditText edtAddress, edtContent;
    private ListView lvContact, lvContent;
    private AdapterContact adapterContact;
    /**
     * arrContact holds every loaded contact, and arrFilter mirrors what the contact adapter
     * currently shows, so onItemClick can map a clicked position back to a contact.
     */
    private ArrayList<ItemContact> arrContact, arrFilter;
    /**
     * Resolved phone numbers for the current recipients, rebuilt each time the address field loses
     * focus; sendSms reads the entry at pos.
     */
    private ArrayList<String> numberSend;
    /**
     * Rows backing the conversation list, shared by incoming messages, rows added on Send and the
     * thread delivered to readContentOk.
     */
    private ArrayList<RowContent> arrContent;
    private AdapterListContent adapterListContent;
    private boolean flagChangeListView;
    /**
     * posX is where a swipe on the conversation list began; pos is the index in numberSend that
     * sendSms will send to next.
     */
    private int posX, pos;
    /**
     * Message text captured on Send and kept so the receiver can send it again to the remaining
     * numbers.
     */
    private String content;
    private LinearLayout llChoose, llAttach;
    /**
     * uri is the image attached for MMS; uriCamera is where the camera was asked to save its
     * photo, copied into uri only once the capture succeeds.
     */
    private Uri uri, uriCamera;
    /**
     * Set once an image has been picked or captured; while it is set, Send takes the MMS path
     * instead of SMS.
     */
    private boolean flagSendMMS;
    private SendMMS sendMMS;
    private Handler handler;
    /**
     * Conversation summaries passed in by the launching intent, searched by updateListView for an
     * existing thread with the recipient.
     */
    private ArrayList<ItemSms> arrSms;
    /**
     * Most recent row added on Send, the row the sent-status broadcast updates.
     */
    private RowContent rowSend;

    /**
     * Handles both the sent-status broadcast and incoming SMS, because onCreate registers this one
     * receiver for both actions.
     */
    BroadcastReceiver myReceiverSms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
                // Only a send from this screen has a row to mark.
                if (intent.getAction().equals(KEY_SEND_OK) && rowSend != null) {
                    if (getResultCode() == Activity.RESULT_OK) {
                        // pos was already advanced by the previous sendSms, so this walks on
                        // through numberSend. With three numbers, the Send tap leaves pos at 1;
                        // the next two successful broadcasts send to indices 1 and 2, after which
                        // pos equals the size and sending stops.
                        if (pos < numberSend.size()) {
                            sendSms(content);
                        }
                        // Only the sent row gets the result: 0 on success, 2 on failure. It was
                        // added with state 1 when it was sent.
                        rowSend.setSendState(0);
                        adapterListContent.notifyDataSetChanged();
                    } else {
                        rowSend.setSendState(2);
                        adapterListContent.notifyDataSetChanged();
                    }
                }
            // Incoming messages are rebuilt from the raw PDUs in the broadcast extras, and one
            // broadcast may carry several.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();           //---get the SMS message passed in---

                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus"); //---retrieve the SMS message received---
                    SmsMessage[] msgs = new SmsMessage[pdus.length];

                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String phone = msgs[i].getOriginatingAddress();
                        String content = msgs[i].getDisplayMessageBody();
                        // Messages appear here only when exactly one recipient is set and the
                        // sender matches it; PhoneNumberUtils.compare lets differently formatted
                        // forms of the same number match.
                        if (numberSend.size() == 1 && PhoneNumberUtils.compare(numberSend.get(0), phone)) {
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel(1119);
                            // A reply sets the last existing row to state 0, clearing any pending
                            // or failed mark; this is skipped when the list is empty.
                            if (!arrContent.isEmpty()) {
                                arrContent.get(arrContent.size() - 1).setSendState(0);
                            }
                            arrContent.add(new RowContent(0, content, System.currentTimeMillis(), false, 0, 0, false, null));
                            adapterListContent.notifyDataSetChanged();
                            lvContent.setSelection(arrContent.size() - 1);
                            // The mark-as-read waits 400 ms and runs on the main thread, where the
                            // handler was created.
                            handler.postDelayed(runnable,400);
                        }
                    }
                }
            }
        }
    };
    /**
     * Marks the recipient's messages read through ReadSms, using the first entry of numberSend;
     * the receiver posts this only after checking that numberSend holds exactly one number.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ReadSms readSms = new ReadSms(ActivityNewSms.this, null);
            readSms.markMessageRead(numberSend.get(0));
            // Removes any other pending posts of this runnable, so several messages arriving in
            // quick succession lead to a single mark-read.
            handler.removeCallbacks(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off the window transition animation on entry, as onPause does on exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick it up; it falls
        // back to the light theme when none was saved.
        SharedPreferences sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int resTheme = sharedPreferences.getInt("key_theme", R.style.AppThemeLight);
        setTheme(resTheme);
        setContentView(R.layout.activity_new_sms);

        // A single space is the stored default meaning no custom photo; only the custom theme with
        // a photo shows the image overlay, at the saved alpha, which defaults to 0.3.
        String uri = sharedPreferences.getString("key_uri_photo", " ");

        // viewCustom starts hidden and is shown only in the custom-photo branch; the gradient
        // themes only set the image.
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if (resTheme == R.style.AppThemeCustom && !uri.equals(" ")) {
            Glide.with(this).load(Uri.parse(uri)).into((ImageView) findViewById(R.id.imCustomNew));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCustom).setAlpha(sharedPreferences.getFloat("key_alpha", 0.3f));
        } else if (resTheme == R.style.AppThemeCustomPing) {
            ((ImageView) findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_ping);
        } else if (resTheme == R.style.AppThemeCustomBlue) {
            ((ImageView) findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_blue);
        } else if (resTheme == R.style.AppThemeCustomOrange) {
            ((ImageView) findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_oranger);
        } else if (resTheme == R.style.AppThemeCustomYellow) {
            ((ImageView) findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_yellow);
        }
        // configIntents looks up the DraggerView, so it has to run after setContentView.
        configIntents();
        arrSms=new ArrayList<>();
        Intent intent=getIntent();
        if(intent!=null){
            // Fills arrSms from the key_arr_sms extra; updateListView searches it later for an
            // existing thread.
            arrSms.addAll((ArrayList<ItemSms>) intent.getSerializableExtra("key_arr_sms"));
        }

        // The lists are created before the contact task starts and before initView builds the
        // adapters around them.
        arrContact = new ArrayList<>();
        arrFilter = new ArrayList<>();
        arrContent = new ArrayList<>();
        numberSend = new ArrayList<>();
        // Contacts load in the background and arrive in readContactOk.
        AsyntackReadContact asyntackReadContact = new AsyntackReadContact(this, this);
        asyntackReadContact.execute();
        initView();
        handler = new Handler();
        IntentFilter smsReceivedFilter = new IntentFilter();
        smsReceivedFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Incoming SMS are accepted only from senders holding BROADCAST_SMS.
        registerReceiver(myReceiverSms, smsReceivedFilter, "android.permission.BROADCAST_SMS", null);

        IntentFilter sendOkFilter = new IntentFilter();
        sendOkFilter.addAction(KEY_SEND_OK);
        // The same receiver is registered again for KEY_SEND_OK, this time requiring the sender to
        // hold SEND_SMS.
        registerReceiver(myReceiverSms, sendOkFilter, "android.permission.SEND_SMS", null);
    }

    private void initView() {
        final ImageView imCamera = (ImageView) findViewById(R.id.imCamera);
        imCamera.setOnClickListener(this);
        TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        TextView tvSend = (TextView) findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        final ImageView imAdd = (ImageView) findViewById(R.id.imAddContact);
        imAdd.setOnClickListener(this);
        edtAddress = (EditText) findViewById(R.id.edtAddContact);
        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (lvContact.getVisibility() == View.GONE) {
                    lvContact.setVisibility(View.VISIBLE);
                }
                // Filters contacts by the text after the last comma, so only the entry being typed
                // is matched: 555,Ann filters on Ann. A comma at index 0 fails the > 0 test, and
                // the whole text is used as the filter.
                if (s.toString().lastIndexOf(",") > 0) {
                    String strFilter = s.toString().substring(s.toString().lastIndexOf(","));
                    adapterContact.getFilter().filter(strFilter.replace(",", ""));
                } else adapterContact.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the add button and hides the conversation, so the contact
                // list can take its place.
                if (hasFocus) {
                    imAdd.startAnimation(AnimationUtils.loadAnimation(ActivityNewSms.this, android.R.anim.fade_in));
                    imAdd.setVisibility(View.VISIBLE);
                    lvContent.setVisibility(View.GONE);
                } else if (!edtAddress.getText().toString().isEmpty()) {
                    String name = edtAddress.getText().toString();
                    if (!(name.substring(name.length() - 1)).equals(",")) {
                        name += ",";
                        edtAddress.setText(name);
                    }
                    numberSend.clear();
                    int index = 0;
                    // Each comma ends an entry, and index marks where the next entry begins. An
                    // entry that is all digits, optionally after a leading +, is used as the
                    // number. Otherwise the first contact whose name matches exactly supplies its
                    // number, and a name with no match adds nothing. For example, Ann,+15551234,
                    // yields Ann's number, then +15551234.
                    for (int i = 0; i < name.length(); i++) {

                        if (name.substring(i, i + 1).equals(",")) {
                            String str = name.substring(index, i);
                            if (!str.isEmpty() && ((str.substring(0, 1).equals("+") && TextUtils.isDigitsOnly(str.substring(1))) ||
                                    TextUtils.isDigitsOnly(str))) {
                                numberSend.add(str);
                            } else {
                                for (ItemContact item : arrContact) {
                                    if (str.equals(item.getName())) {
                                        numberSend.add(item.getNum());
                                        break;
                                    }
                                }
                            }
                            index = (i + 1);

                        }
                    }
                    imAdd.startAnimation(AnimationUtils.loadAnimation(ActivityNewSms.this, android.R.anim.fade_out));
                    imAdd.setVisibility(View.GONE);
                    // The setText above fires the text watcher, which can make the contact list
                    // visible, so it is hidden again here.
                    lvContact.setVisibility(View.GONE);
                    lvContent.setVisibility(View.VISIBLE);
                    // Loads the thread history when the field holds a single recipient.
                    updateListView();
                }
            }
        });

        edtContent = (EditText) findViewById(R.id.edtContent);
        edtContent.requestFocus();
        lvContent = (ListView) findViewById(R.id.lvContent);
        adapterListContent = new AdapterListContent(this, R.layout.item_sms_me, arrContent);
        lvContent.setAdapter(adapterListContent);
        lvContact = (ListView) findViewById(R.id.lvContact);
        // filtered is overridden to copy each filter result into arrFilter, keeping positions in
        // the visible contact list aligned with arrFilter for onItemClick.
        adapterContact = new AdapterContact(this, R.layout.item_contact, arrContact) {
            @Override
            public void filtered(ArrayList<ItemContact> arrContactFilter) {
                super.filtered(arrContactFilter);
                arrFilter.clear();
                arrFilter.addAll(arrContactFilter);

            }
        };
        lvContact.setAdapter(adapterContact);
        lvContact.setVisibility(View.GONE);
        lvContact.setOnItemClickListener(this);

        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag counts only when it starts in the rightmost tenth of the screen.
                        // On a 1080-pixel-wide screen it must start past 972; starting at 1000 and
                        // moving to 900 gives a margin of 50, applied to every row if it does not
                        // exceed text_date_move. Lifting the finger resets all margins to 0.
                        if (event.getX() > getResources().getDisplayMetrics().widthPixels * 0.9) {
                            posX = (int) event.getX();
                            flagChangeListView = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (flagChangeListView) {
                            flagChangeListView = false;
                            for (RowContent item : arrContent) {
                                item.setMarginLayout(0);
                            }
                            adapterListContent.notifyDataSetChanged();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (flagChangeListView) {
                            int l = (int) ((posX - event.getX()) / 2f);
                            if (l <= getResources().getDimension(R.dimen.text_date_move) && l > 0) {
                                for (RowContent item : arrContent) {
                                    item.setMarginLayout(l);
                                }
                                adapterListContent.notifyDataSetChanged();
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the list, so normal scrolling still works.
                return false;
            }
        });
        sendMMS = new SendMMS(this);

        llChoose = (LinearLayout) findViewById(R.id.llChooseMMSNew);
        llAttach = (LinearLayout) findViewById(R.id.llAttackNew);

        findViewById(R.id.imChooseCameraNew).setOnClickListener(this);
        findViewById(R.id.imChooseGalleryNew).setOnClickListener(this);
        findViewById(R.id.imCloseMMSNew).setOnClickListener(this);
    }

    /**
     * Replaces the entry being typed after the last comma with the clicked contact's name and a
     * trailing comma, keeping earlier entries: Bob,An becomes Bob,Ann, and the cursor moves to the
     * end.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = edtAddress.getText().toString();
        if (name.lastIndexOf(",") > 0) {
            name = name.substring(0, name.lastIndexOf(","));
            edtAddress.setText(name + "," + arrFilter.get(position).getName() + ",");
            edtAddress.setSelection(edtAddress.length());
        } else {
            edtAddress.setText(arrFilter.get(position).getName() + ",");
            edtAddress.setSelection(edtAddress.length());
        }
    }

    private void showContact() {
        lvContent.setVisibility(View.GONE);
        lvContact.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the address field loses focus and in onResume.
     */
    public void updateListView() {
        String address = edtAddress.getText().toString();
        if (!address.isEmpty()) {
            // A history loads only when there is exactly one comma, the trailing one left by focus
            // loss, which the substring below drops. Several recipients, or none ended yet, clear
            // the list instead.
            if (address.indexOf(",") == address.length() - 1) {
                address = address.substring(0, address.length() - 1);
                arrContent.clear();
                adapterListContent.notifyDataSetChanged();
                // The first summary that matches starts loading its thread, which arrives in
                // readContentOk. A numeric address matches through PhoneNumberUtils.compare, and
                // the summary's name, when it has one, replaces the typed number in the field. A
                // name must equal the summary's name exactly.
                for (int i = 0; i < arrSms.size(); i++) {
                    if ((address.substring(0, 1).equals("+") && TextUtils.isDigitsOnly(address.substring(1)))
                            || TextUtils.isDigitsOnly(address)) {
                        if (PhoneNumberUtils.compare(address, arrSms.get(i).getNumber())) {
                            if (arrSms.get(i).getName() != null) {
                                edtAddress.setText(arrSms.get(i).getName() + ",");
                            }
                            // Setting the field text fires the text watcher, which shows the
                            // contact list, so it is hidden again.
                            lvContact.setVisibility(View.GONE);
                            AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this, this);
                            asynctackReadSmsById.execute(arrSms.get(i).getThread_id());
                            return;
                        }
                    } else {
                        if (address.equals(arrSms.get(i).getName())) {
                            lvContact.setVisibility(View.GONE);
                            AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this, this);
                            asynctackReadSmsById.execute(arrSms.get(i).getThread_id());
                            break;
                        }
                    }
                }

            } else {
                arrContent.clear();
                adapterListContent.notifyDataSetChanged();
            }
        }
    }

    /**
     * Decodes the attached image into a Bitmap for the preview on the MMS row; returns null if the
     * image cannot be decoded or opening it throws an IOException.
     */
    private Bitmap getImageMMSSend(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {

                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                onBackPressed();
                break;
            case R.id.imAddContact:
                showContact();
                break;
            case R.id.imCamera:
                // The camera button toggles the picker row; hiding the picker brings back the
                // attachment row only when an image is already attached.
                if (llChoose.getVisibility() == View.GONE) {
                    llChoose.setVisibility(View.VISIBLE);
                    llAttach.setVisibility(View.GONE);
                    llChoose.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_tran_mms));
                } else {
                    llChoose.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                    llChoose.setVisibility(View.GONE);
                    if (flagSendMMS) {
                        llAttach.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                        llAttach.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tvSend:
                // Send needs text in the address field, at least one resolved number and non-empty
                // content. An empty address does nothing, and any other gap shows the Fail toast.
                String address = edtAddress.getText().toString();
                if (!address.isEmpty()) {
                    content = edtContent.getText().toString();
                    // pos restarts at 0 so sendSms begins with the first number; the receiver
                    // sends to the later numbers as earlier sends succeed.
                    pos = 0;
                    if (numberSend.size() > 0 && !content.isEmpty()) {
                        if (!flagSendMMS) {
                            sendSms(content);

                            // When the list is empty, a leading row with empty text and the
                            // seventh argument true goes in before the first sent message.
                            if (arrContent.size() == 0) {
                                arrContent.add(new RowContent(0, "", System.currentTimeMillis(), false, 0, 0, true, null));
                            }
                            // The row is kept in rowSend so the receiver knows which row to
                            // update.
                            arrContent.add(rowSend = new RowContent(0, content, System.currentTimeMillis(), true, 1, 0, false, null));
                            adapterListContent.notifyDataSetChanged();
                            lvContent.setSelection(arrContent.size() - 1);
                            edtContent.setText("");
                        } else {
                            // MMS goes only to a single number, and several numbers get a toast
                            // instead. Either way the attachment is dropped afterwards, so the
                            // next Send is an SMS unless another image is chosen.
                            if (numberSend.size() == 1) {
                                sendMMS.sendMessage(numberSend.get(0), content, uri, 0);
                                edtContent.setText("");
                                // MMS rows go in with state 0 straight away, because no
                                // sent-status broadcast updates them here.
                                arrContent.add(new RowContent(0, content, System.currentTimeMillis(), true, 0, 0, false, getImageMMSSend(uri)));
                                adapterListContent.notifyDataSetChanged();
                                lvContent.setSelection(arrContent.size() - 1);
                            } else {
                                Toast.makeText(this, "Can not send mms...", Toast.LENGTH_SHORT).show();
                            }
                            flagSendMMS = false;
                            llAttach.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.imCloseMMSNew: {
                llAttach.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                llAttach.setVisibility(View.GONE);
                flagSendMMS = false;
            }
            break;
            case R.id.imChooseGalleryNew:
                Intent intentGallery = new Intent();
                intentGallery.setType("image/*");
                intentGallery.setAction(Intent.ACTION_GET_CONTENT);
                // onActivityResult handles both the gallery and the camera request.
                startActivityForResult(Intent.createChooser(intentGallery, "Select Picture"), ActivityContent.SELECT_IMAGE);
                break;
            case R.id.imChooseCameraNew:
                // The camera is asked to write Pic.jpg at the root of external storage; its file
                // URI is kept in uriCamera because the result intent is not used to locate the
                // photo.
                Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                File photo = new File(Environment.getExternalStorageDirectory(),
                        "Pic.jpg");
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                uriCamera = Uri.fromFile(photo);
                startActivityForResult(intentCamera, ActivityContent.TAKE_PICTURE);
                break;
        }
    }

    /**
     * An image is attached only on RESULT_OK: a gallery pick supplies its content URI in data,
     * while a camera capture reuses uriCamera. Any other result leaves flagSendMMS as it was, so
     * an earlier attachment stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        llChoose.setVisibility(View.GONE);
        if (requestCode == ActivityContent.SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    flagSendMMS = true;
                    uri = data.getData();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ActivityContent.TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                flagSendMMS = true;
                uri = uriCamera;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        // The attachment row follows flagSendMMS, so it reappears for any image still attached.
        llChoose.setVisibility(View.GONE);
        if (flagSendMMS) {
            llAttach.setVisibility(View.VISIBLE);
        } else llAttach.setVisibility(View.GONE);
    }

    /**
     * Sends content to the number at pos, records it in the sent SMS provider, then advances pos;
     * callers check that pos is within numberSend first.
     */
    private void sendSms(String content) {
        SmsManager smsMgr = SmsManager.getDefault();
        // Every call builds an equal PendingIntent with request code 0, so all sends report
        // through the same KEY_SEND_OK action without naming the number or part.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(KEY_SEND_OK), 0);
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        // Up to 140 characters that fit one part go as one message; anything longer is split by
        // divideMessage and sent as a multipart message.
        if (content.length() <= 140 && messageList.size() == 1) {
            smsMgr.sendTextMessage(numberSend.get(pos), null, content, sentPI, null);
        } else {
            int numParts = messageList.size();

            ArrayList<PendingIntent> sendList = new ArrayList<>();
            // Each part gets the same sent intent, so a multipart message can lead to one status
            // broadcast per part.
            for (int i = 0; i < numParts; i++) {
                sendList.add(sentPI);
            }
            smsMgr.sendMultipartTextMessage(numberSend.get(pos), null, messageList, sendList, null);
        }
        // Writes a row with only the address and body to the sent SMS provider, so the message
        // shows up in the stored history.
        ContentValues values = new ContentValues();
        values.put("address", numberSend.get(pos));
        values.put("body", content);
        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        pos++;
    }

    /**
     * Disables sliding on the DraggerView and applies the drag position from the drag_position
     * extra of the launching intent.
     */
    private void configIntents() {
        draggerView = (DraggerView) findViewById(R.id.dragger_view_new);
        draggerView.setSlideEnabled(false);
        draggerView.setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("drag_position"));
    }

    /**
     * Receives a thread from AsynctackReadSmsById and appends a reversed copy of it. The selection
     * index counts only the loaded rows; updateListView clears arrContent before starting the
     * load, so it normally lands on the last row.
     */
    @Override
    public void readContentOk(ArrayList<RowContent> arrContent) {
        ArrayList<RowContent> rowContents = new ArrayList<>(arrContent);
        Collections.reverse(rowContents);
        this.arrContent.addAll(rowContents);
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(rowContents.size() - 1);
    }

    @Override
    public void readContactOk(ArrayList<ItemContact> arrContact) {
        this.arrContact.addAll(arrContact);
        arrFilter.addAll(arrContact);
        adapterContact.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        // Suppresses the exit animation, matching onCreate.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the history for a recipient already entered, for example after returning from
        // the camera or gallery.
        if (!edtAddress.getText().toString().isEmpty()) {
            updateListView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back hands closing to the DraggerView instead of finishing the activity directly.
        draggerView.closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the one receiver that onCreate registered for both actions.
        unregisterReceiver(myReceiverSms);
    }
}

/*
 * Shows one SMS conversation, lets the user send text or an attached image, and keeps the list in
 * step with the system message store. onCreate applies the saved theme, reads the thread id, name,
 * address and photo from the launching intent, builds the views and starts a background read whose
 * callback readContentOk fills arrContent. One receiver handles both incoming SMS broadcasts and
 * the "key_send_ok" result broadcast that sendSms requests, updating rows that the adapter draws.
 * Touch, long-press and paste state feed a delete/copy popup, while flagSend, flagSendMMS and uri
 * carry send state between onClick, onActivityResult and the receiver.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.message.free.adapter.AdapterListContent;
import com.obdelia.message.free.mms.SendMMS;
import com.obdelia.message.free.readsmscontact.AsynctackReadSmsById;
import com.obdelia.message.free.readsmscontact.ReadSms;
import com.obdelia.message.free.readsmscontact.ReadSmsContent;
import com.obdelia.message.free.row.RowContent;
import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ReadSmsContent so the background read can hand its rows back through readContentOk.
 */
public class ActivityContent extends Activity implements View.OnClickListener, ReadSmsContent {

    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera capture.
     */
    public static final int SELECT_IMAGE = 11;
    public static final int TAKE_PICTURE = 12;
    private TextView tvSend;
    private EditText edtContent;
    private ListView lvContent;
    /**
     * Rows in display order; indexes match list positions, so posLongClick indexes straight into
     * it.
     */
    private ArrayList<RowContent> arrContent;
    private AdapterListContent adapterListContent;
    /**
     * Stays -1 when the launching intent has no thread extra; passed to the background read and to
     * SendMMS.
     */
    private int threadId;
    private String name;
    /**
     * Conversation address; text sending requires it non-null, and incoming messages are matched
     * against it.
     */
    private String add;
    private String photo;
    private String content;
    /**
     * Cleared by sendSms and set again only by the send-result broadcast, so a second text cannot
     * be sent while one is pending.
     */
    private boolean flagSend = true;
    private Handler handler;
    private TextView tvPaste;
    private ClipboardManager clipboard;
    private LinearLayout layoutDelCopy;
    /**
     * List position of the last long-press, read later by the delete and copy actions.
     */
    private int posLongClick;
    /**
     * Coordinates of the last ACTION_DOWN, reused to place the delete/copy popup.
     */
    private int x;
    private int y;
    /**
     * Set only when a touch starts in the rightmost tenth of the screen; enables the row-shifting
     * drag until the finger lifts.
     */
    private boolean flagChangeListView;
    private int posX;
    private DraggerView draggerView;
    private LinearLayout llAttach;
    /**
     * Image attached for MMS, set in onActivityResult and read when Send is tapped.
     */
    private Uri uri;
    /**
     * True while an image is attached; routes Send to the MMS path and keeps llAttach visible.
     */
    private boolean flagSendMMS;
    private LinearLayout llChoose;
    /**
     * File Uri handed to the camera; copied into uri when the capture succeeds.
     */
    private Uri uriCamera;
    private SendMMS sendMMS;
    /**
     * Last text row added by sendSms; the result receiver updates it. Null until the first send,
     * so result broadcasts arriving before that are ignored.
     */
    private RowContent rowSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Suppresses the default enter animation; the DraggerView handles the transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The theme is read and applied before setContentView, since setTheme only affects views
        // inflated afterwards; AppThemeLight is the default when nothing is stored.
        SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int theme = sp.getInt("key_theme", R.style.AppThemeLight);
        setTheme(theme);
        setContentView(R.layout.activity_content);

        // A single space stands for "no custom photo stored".
        String uri = sp.getString("key_uri_photo", " ");

        // Hidden by default; only the custom theme with a stored photo makes it visible.
        findViewById(R.id.viewCustom).setVisibility(View.GONE);

        if (theme == R.style.AppThemeCustom && !uri.equals(" ")) {
            // Glide loads the stored photo into the background, and the overlay alpha comes from
            // preferences with 0.3 as default.
            Glide.with(this).load(Uri.parse(uri)).into(((ImageView) findViewById(R.id.imCustomContent)));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCustom).setAlpha(sp.getFloat("key_alpha", 0.3f));
        } else if (theme == R.style.AppThemeCustomPing) {
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_ping);
        } else if (theme == R.style.AppThemeCustomBlue) {
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_blue);
        } else if (theme == R.style.AppThemeCustomOrange) {
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_oranger);
        } else if (theme == R.style.AppThemeCustomYellow) {
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_yellow);
        }

        draggerView = (DraggerView) findViewById(R.id.dragger_view_content);
        // Sliding is off; the screen is closed only through closeActivity in onBackPressed.
        draggerView.setSlideEnabled(false);

        // Must run after draggerView is assigned, since configIntents sets its position.
        configIntents();

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is missing; name, address and photo stay null when
            // absent.
            threadId = intent.getIntExtra("key_thread_id_sms", -1);
            name = intent.getStringExtra("key_name_sms");
            add = intent.getStringExtra("key_add_sms");
            photo = intent.getStringExtra("key_photo_sms");
        }

        // Created before initView because the adapter is built on this list.
        arrContent = new ArrayList<>();

        // Runs after the extras are read, because the title and avatar depend on name, add and
        // photo.
        initView();

        // Created before the receiver is registered, since incoming messages post the mark-read
        // runnable on it.
        handler = new Handler();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(
                "android.provider.Telephony.SMS_RECEIVED");
        // Only broadcasters holding BROADCAST_SMS can reach the receiver through this filter.
        registerReceiver(myReceiverSms, mIntentFilter, android.Manifest.permission.BROADCAST_SMS, null);
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("key_send_ok");
        // The same receiver object takes send results; both registrations are removed by the
        // single unregister in onDestroy.
        registerReceiver(myReceiverSms, sendFilter, android.Manifest.permission.SEND_SMS, null);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        sendMMS = new SendMMS(this);
    }

    private void initView() {
        layoutDelCopy = (LinearLayout) findViewById(R.id.llDelCopy);
        TextView tvDel = (TextView) findViewById(R.id.tvDel);
        TextView tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvDel.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        tvPaste = (TextView) findViewById(R.id.tvPaste);
        tvPaste.setOnClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.tvBack);
        layout.setOnClickListener(this);

        TextView imNoPhoto = (TextView) findViewById(R.id.imTitleContentNoPhoto);
        CircleImageView imPhoto = (CircleImageView) findViewById(R.id.imTitleContent);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleContent);

        // Title falls back from contact name to address to the literal "No".
        if (name != null) {
            tvTitle.setText(name);
        } else if (add != null) {
            tvTitle.setText(add);
        } else {
            tvTitle.setText("No");
        }

        // With no photo, a text avatar shows the first character of the name or address, or "No".
        if (photo != null) {
            imPhoto.setImageURI(Uri.parse(photo));
            imPhoto.setVisibility(View.VISIBLE);
            imNoPhoto.setVisibility(View.GONE);
        } else {
            if (name != null) {
                imNoPhoto.setText(name.substring(0, 1));
                imNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            } else if (add != null) {
                imNoPhoto.setText(add.substring(0, 1));
                imNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            } else {
                imNoPhoto.setText("No");
                imNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            }

        }

        TextView tvContact = (TextView) findViewById(R.id.tvContactContent);
        tvContact.setOnClickListener(this);

        ImageView imCamera = (ImageView) findViewById(R.id.imCameraContent);
        imCamera.setOnClickListener(this);

        edtContent = (EditText) findViewById(R.id.edtContentContent);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the newest row in view while typing; the colour change below only signals,
                // while the real empty check is in onClick.
                lvContent.setSelection(arrContent.size() - 1);
                if (s.toString().isEmpty()) {
                    tvSend.setTextColor(Color.GRAY);
                } else {
                    tvSend.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the paste button only when the clipboard's first item has text; the caught
        // NullPointerException covers an empty clipboard, where getPrimaryClip returns null.
        // Returning true consumes the long press.
        edtContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    if (item.getText() != null) {
                        tvPaste.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {

                }
                return true;
            }
        });

        tvSend = (TextView) findViewById(R.id.tvSendContent);
        tvSend.setTextColor(Color.GRAY);
        tvSend.setOnClickListener(this);

        lvContent = (ListView) findViewById(R.id.lvContentContent);
        adapterListContent = new AdapterListContent(this, R.layout.item_sms_me, arrContent);
        lvContent.setAdapter(adapterListContent);
        lvContent.setSelection(arrContent.size() - 1);
        // Records the touch point, dismisses open popups and runs the edge drag; returning false
        // lets the list still scroll and fire item long-clicks.
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        if (layoutDelCopy.getVisibility() == View.VISIBLE) {
                            layoutDelCopy.setVisibility(View.GONE);
                        }
                        if (tvPaste.getVisibility() == View.VISIBLE) {
                            tvPaste.setVisibility(View.GONE);
                        }
                        // On a 1080-pixel-wide screen only touches with x above 972 start the
                        // drag.
                        if (event.getX() > getResources().getDisplayMetrics().widthPixels * 0.9) {
                            posX = (int) event.getX();
                            flagChangeListView = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (flagChangeListView) {
                            // Rows move by half the finger travel: from posX 1000 to 900 gives l =
                            // 50. It is applied only when 0 < l <= text_date_move, so a rightward
                            // move or overshoot leaves the margins unchanged.
                            int l = (int) ((posX - event.getX()) / 2);
                            if (l <= getResources().getDimension(R.dimen.text_date_move) && l > 0) {
                                for (RowContent item : arrContent) {
                                    // Rows flagged by isDateChange never shift.
                                    if (!item.isDateChange()) {
                                        item.setMarginLayout(l);
                                    }
                                }
                                adapterListContent.notifyDataSetChanged();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger ends the drag and puts every shifted row back to
                        // margin 0.
                        if (flagChangeListView) {
                            flagChangeListView = false;
                            for (RowContent item : arrContent) {
                                if (!item.isDateChange()) {
                                    item.setMarginLayout(0);
                                }
                            }
                            adapterListContent.notifyDataSetChanged();
                        }
                        break;
                }
                return false;
            }
        });
        // The popup is anchored at the last touch: in the left half its left edge sits at x, in
        // the right half it is moved left by its own width to stay on screen. On a 1080-pixel
        // screen, x = 800 gives a left margin of 800 minus width_del_copy, 30 pixels above y.
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored even for date rows, which get no popup.
                posLongClick = position;
                if (!arrContent.get(position).isDateChange()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.width_del_copy), (int) getResources().getDimension(R.dimen.height_del_copy));
                    if (x <= getResources().getDisplayMetrics().widthPixels / 2) {
                        params.setMargins(x, y - 30, 0, 0);
                    } else {
                        params.setMargins(x - (int) getResources().getDimension(R.dimen.width_del_copy), y - 30, 0, 0);
                    }
                    layoutDelCopy.setLayoutParams(params);
                    layoutDelCopy.setVisibility(View.VISIBLE);
                    layoutDelCopy.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, android.R.anim.fade_in));
                }
                return true;
            }
        });

        // This activity is both context and callback; rows arrive later through readContentOk.
        AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this, this);
        asynctackReadSmsById.execute(threadId);

        // llAttach shows a pending attachment, while llChoose offers camera, gallery and cancel.
        llAttach = (LinearLayout) findViewById(R.id.llAttackContent);

        llChoose = (LinearLayout) findViewById(R.id.llChooseMMSContent);
        ImageView imChooseCamera = (ImageView) findViewById(R.id.imChooseCameraContent);
        imChooseCamera.setOnClickListener(this);
        ImageView imChooseGallery = (ImageView) findViewById(R.id.imChooseGalleryContent);
        imChooseGallery.setOnClickListener(this);
        ImageView imCancelMMS = (ImageView) findViewById(R.id.imCloseMMSContent);
        imCancelMMS.setOnClickListener(this);
    }

    /**
     * Copies the rows and reverses the copy, leaving the caller's list untouched. The last row
     * handed back ends up at the top, and the view then scrolls to the bottom row.
     */
    @Override
    public void readContentOk(ArrayList<RowContent> list) {
        ArrayList<RowContent> arrTemp = new ArrayList<>(list);
        Collections.reverse(arrTemp);
        arrContent.addAll(arrTemp);
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(arrContent.size() - 1);
    }

    /**
     * Handles both the send result for rowSend and incoming SMS for this address.
     */
    BroadcastReceiver myReceiverSms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only a send from this screen has a row to mark.
                if (intent.getAction().equals("key_send_ok") && rowSend != null) {

                    // Sending is re-enabled whatever the outcome.
                    flagSend = true;
                    if (getResultCode() == Activity.RESULT_OK) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("address", add);
                        contentValues.put("body", content);
                        // On success the text is written to the sent box, using the address and
                        // the body kept in content.
                        Uri sent = getContentResolver().insert(Uri.parse("content://sms/sent"), contentValues);
                        // The stored id lets a long-press delete remove this message later.
                        rowSend.setId((int) ContentUris.parseId(sent));
                        // sendSms creates the row with state 1; the receiver changes it to 0 on
                        // RESULT_OK and to 2 on any other result code.
                        rowSend.setSendState(0);
                    } else {
                        rowSend.setSendState(2);
                    }
                    adapterListContent.notifyDataSetChanged();
                } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle myBundle = intent.getExtras();
                    SmsMessage[] messages = null;
                    if (myBundle != null) {
                        // Each PDU is decoded separately, and every part from this address adds
                        // its own row.
                        Object[] pdus = (Object[]) myBundle.get("pdus");
                        messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < messages.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            if (PhoneNumberUtils.compare(messages[i].getOriginatingAddress(), add)) {
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                // Clears notification 1119, since the message is now shown on this
                                // screen.
                                mNotificationManager.cancel(1119);
                                arrContent.add(new RowContent(0, messages[i].getMessageBody(), messages[i].getTimestampMillis(), false, 0, 0, false,null));
                                adapterListContent.notifyDataSetChanged();
                                lvContent.setSelection(arrContent.size());
                                // Mark-read runs 600 ms later; if several parts post it, the first
                                // run removes the remaining pending posts.
                                handler.postDelayed(runnable, 600);
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Marks messages from this address read through ReadSms, then drops any further queued copies
     * of itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ReadSms readSms = new ReadSms(ActivityContent.this, null);
            readSms.markMessageRead(add);
            handler.removeCallbacks(this);
        }
    };

    /**
     * Decodes the attached image into a Bitmap for the new row; returns null if the stream cannot
     * be opened or read.
     */
    private Bitmap getImageMMSSend(Uri uri) {
        Bitmap image = null;
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            image = BitmapFactory.decodeStream(input);
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvContactContent:
                // Opens the contact screen with the same dragger mechanism, sliding from the
                // right.
                Intent intent = new Intent(ActivityContent.this, ActivityContact.class);
                intent.putExtra("key_name", name);
                intent.putExtra("key_photo", photo);
                intent.putExtra("key_phone", add);
                intent.putExtra("drag_position", DraggerPosition.RIGHT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.imCameraContent:
                // Toggles the attach chooser; closing it brings back the attachment bar only while
                // an image is attached.
                if (llChoose.getVisibility() == View.GONE) {
                    llChoose.setVisibility(View.VISIBLE);
                    llAttach.setVisibility(View.GONE);
                    llChoose.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, R.anim.anim_tran_mms));
                } else {
                    llChoose.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, android.R.anim.fade_out));
                    llChoose.setVisibility(View.GONE);
                    if (flagSendMMS) {
                        llAttach.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, android.R.anim.fade_in));
                        llAttach.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.tvSendContent:
                // Kept in a field so the send-result receiver can store this body when the result
                // arrives.
                content = edtContent.getText().toString();
                // Text goes out only when it is non-empty, no send is pending, the address is
                // known and no image is attached. Otherwise an attached image goes out as MMS,
                // possibly with an empty body, and any other case does nothing.
                if (!content.isEmpty() && flagSend && add != null && !flagSendMMS) {
                    sendSms();
                    edtContent.setText("");
                } else {
                    if (flagSendMMS) {
                        sendMMS.sendMessage(add, content, uri, threadId);
                        // The MMS row is added at once with a preview Bitmap; the receiver does
                        // not track its state.
                        arrContent.add(new RowContent(0, content, System.currentTimeMillis(), true, 0, 0, false, getImageMMSSend(uri)));
                        adapterListContent.notifyDataSetChanged();
                        lvContent.setSelection(arrContent.size() - 1);
                        edtContent.setText("");
                        llAttach.setVisibility(View.GONE);
                        // Clearing the flag returns the Send button to the text path.
                        flagSendMMS = false;
                    }
                }
                break;
            case R.id.tvDel:
                String uri = (arrContent.get(posLongClick).isMms() ? "content://mms/" : "content://sms/") + arrContent.get(posLongClick).getId();
                getContentResolver().delete(Uri.parse(uri), null, null);
                layoutDelCopy.setVisibility(View.GONE);
                // The row is removed by list position after the provider delete.
                arrContent.remove(posLongClick);
                adapterListContent.notifyDataSetChanged();
                break;
            case R.id.tvCopy:
                layoutDelCopy.setVisibility(View.GONE);
                ClipData clip = ClipData.newPlainText("copied", arrContent.get(posLongClick).getBody());
                clipboard.setPrimaryClip(clip);
                break;
            case R.id.tvPaste:
                tvPaste.setVisibility(View.GONE);
                // Inserts clipboard text at the cursor: content "hello", sel 2 and copy "XY" give
                // "heXYllo" with the cursor at 4.
                String content = edtContent.getText().toString();
                String copy = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                int sel = edtContent.getSelectionEnd();
                String str = content.substring(0, sel) + copy + content.substring(sel);
                edtContent.setText(str);
                edtContent.setSelection(sel + copy.length());
                break;
            case R.id.imCloseMMSContent:
                llAttach.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, android.R.anim.fade_out));
                llAttach.setVisibility(View.GONE);
                flagSendMMS = false;
                break;
            case R.id.imChooseGalleryContent:
                Intent intentGallery = new Intent();
                intentGallery.setType("image/*");
                intentGallery.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser result comes back under SELECT_IMAGE.
                startActivityForResult(Intent.createChooser(intentGallery, "Select Picture"), SELECT_IMAGE);
                break;
            case R.id.imChooseCameraContent:
                Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to Pic.jpg in the external storage root, so each capture
                // replaces the previous file.
                File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
                intentCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                uriCamera = Uri.fromFile(photo);
                startActivityForResult(intentCamera, TAKE_PICTURE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser closes whatever the result.
        llChoose.setVisibility(View.GONE);

        if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A null result leaves the previous attachment state as it was.
                if (data != null) {
                    flagSendMMS = true;
                    uri = data.getData();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {

                flagSendMMS = true;
                // The capture result carries no Uri here, so the file Uri saved before launching
                // the camera is used.
                uri = uriCamera;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

        llChoose.setVisibility(View.GONE);
        // The bar reflects flagSendMMS, so an earlier attachment stays shown after a cancelled
        // pick.
        if (flagSendMMS) {
            llAttach.setVisibility(View.VISIBLE);
        } else {
            llAttach.setVisibility(View.GONE);
        }
    }

    private void sendSms() {
        // Blocks further text sends until the result broadcast resets flagSend.
        flagSend = false;
        SmsManager smsMgr = SmsManager.getDefault();
        // Request code 0 with the fixed "key_send_ok" action, so every send produces the same
        // broadcast the receiver matches.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("key_send_ok"), 0);
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        // A text is sent in one piece only when it has at most 140 characters and divideMessage
        // yields a single part; otherwise the parts go out together, with sendList holding just
        // sentPI.
        if (content.length() <= 140 && messageList.size() == 1) {
            smsMgr.sendTextMessage(add, null, content, sentPI, null);
        } else {
            ArrayList<PendingIntent> sendList = new ArrayList<>();
            sendList.add(sentPI);
            smsMgr.sendMultipartTextMessage(add, null, messageList, sendList, null);
        }
        // The row starts in state 1 and is kept in rowSend for the result receiver.
        arrContent.add(rowSend = new RowContent(0, content, System.currentTimeMillis(), true, 1, 0, false,null));
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(arrContent.size() - 1);
    }

    private void configIntents() {
        Intent intent = getIntent();
        // Position set by the launcher, for example DraggerPosition.RIGHT as this screen passes
        // when opening the contact screen.
        DraggerPosition draggerPosition = (DraggerPosition) intent.getSerializableExtra("drag_position");
        draggerView.setDraggerPosition(draggerPosition);
    }

    @Override
    protected void onPause() {
        // Suppresses the pause transition to match onCreate.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Closing goes through the dragger view's closeActivity instead of the default back
        // handling.
        draggerView.closeActivity();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending mark-read, and unregistering the one receiver removes both filter
        // registrations.
        handler.removeCallbacks(runnable);
        unregisterReceiver(myReceiverSms);
    }
}

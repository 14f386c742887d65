/*
 * Helpers for the Robolectric tests. install() builds PhoneProvider instances under the message,
 * contacts and media authorities and clears SmsManager's last-sent records; it runs before any
 * rows are inserted. The insert helpers write rows into those providers through the application's
 * ContentResolver. pdu() and smsIntent() build an incoming-SMS broadcast, idle() pumps the main
 * looper, and SmsDivider splits long texts for SmsManager.
 */
package com.obdelia.message.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import telephony.PhoneProvider;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The host's part shared by the tests and the start command: registers the stand-in phone
 * providers and writes messages and contacts into them.
 */
public final class Phone {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;

    private Phone() {
    }

    public static void install() {
        ProviderInfo messages = new ProviderInfo();
        messages.authority = "sms;mms;mms-sms";
        Robolectric.buildContentProvider(PhoneProvider.class).create(messages);
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneProvider.class).create(contacts);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(PhoneProvider.class).create(media);
        // The shadow's last-sent records are cleared so that each test's assertions about sent
        // texts see only what that test sent.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        sms.clearLastSentMultimediaMessageParams();
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An SMS of type 1 (received) or 2 (sent). */
    public static long sms(String address, String body, long date, int type, boolean read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        values.put("read", read ? 1 : 0);
        Uri uri = resolver().insert(Uri.parse("content://sms"), values);
        // The row id is the last segment of the inserted URI; threadOf() takes it.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /**
     * Reads the thread_id of one stored message; the given id must exist.
     */
    public static int threadOf(long smsId) {
        Cursor c = resolver().query(Uri.parse("content://sms/" + smsId),
                new String[]{"thread_id"}, null, null, null);
        c.moveToFirst();
        int thread = c.getInt(0);
        c.close();
        return thread;
    }

    /** An MMS sent to or received from this address, with a text part and a picture part. */
    public static void mms(String address, String text, Bitmap picture, long date, boolean sent) throws IOException {
        // Gets the thread id for the address from the mms-sms threadID endpoint, so the MMS shares
        // a conversation with that address.
        Cursor c = resolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + Uri.encode(address)),
                null, null, null, null);
        c.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("thread_id", c.getLong(0));
        // The MMS date is stored in seconds, unlike the milliseconds that sms() stores.
        values.put("date", date / 1000);
        values.put("m_type", sent ? 128 : 132);
        c.close();
        // The address and both parts are inserted under this new message's URI, which links them
        // to it.
        Uri mms = resolver().insert(Uri.parse(sent ? "content://mms/sent" : "content://mms/inbox"), values);
        ContentValues addr = new ContentValues();
        addr.put("address", address);
        addr.put("type", 137);
        resolver().insert(Uri.withAppendedPath(mms, "addr"), addr);
        ContentValues textPart = new ContentValues();
        textPart.put("ct", "text/plain");
        textPart.put("text", text);
        resolver().insert(Uri.withAppendedPath(mms, "part"), textPart);
        ContentValues imagePart = new ContentValues();
        imagePart.put("ct", "image/png");
        Uri part = resolver().insert(Uri.withAppendedPath(mms, "part"), imagePart);
        // The picture's bytes go into the image part through its URI, as a PNG.
        OutputStream out = resolver().openOutputStream(part);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Lays the activity's window out on the screen and writes what it shows into a PNG. */
    public static File picture(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring at the display size and laying out gives the views real bounds; views that
        // were never laid out have zero size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under the relative target directory, which must already exist or opening the
        // stream fails.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs what is due on the main thread, and lets other threads hand theirs over. */
    public static void idle() {
        // Five rounds of running due main-thread work, each followed by a 5 ms sleep so background
        // threads can post results for the next round; callers wait at least 25 ms.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static SharedPreferences preferences() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read and set their flags here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    /** A GSM SMS-DELIVER PDU from a national number, as the radio hands it to the system. */
    public static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The sender length is written as a count of digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with 0x0F. For example, 5550101 gives 0x55, 0x05, 0x01, 0xF1. Only
        // decimal digits encode correctly.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | (from.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        // The same fixed timestamp bytes go into every PDU.
        byte[] timestamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00};
        out.write(timestamp, 0, timestamp.length);
        try {
            // The packer puts the septet count first, then the packed text; a character outside
            // the GSM alphabet throws EncodeException, which is rethrown unchecked.
            byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
            out.write(text, 0, text.length);
        } catch (EncodeException e) {
            throw new IllegalArgumentException(e);
        }
        return out.toByteArray();
    }

    /** The intent that the system broadcasts for an incoming SMS. */
    public static Intent smsIntent(String action, String from, String body) {
        Intent intent = new Intent(action);
        // "pdus" and "format" are the extras that the platform's SMS parsing reads from such an
        // intent.
        intent.putExtra("pdus", new Object[]{pdu(from, body)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /**
     * Robolectric's SmsManager has no SMS service to ask how to split a long text; this splits it
     * as the phone's GSM encoding does.
     */
    @Implements(SmsManager.class)
    public static class SmsDivider extends ShadowSmsManager {
        /**
         * fragmentText returns the text's parts as the platform would send them; IncomingTest's 96
         * Cyrillic characters come back as two parts.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return SmsMessage.fragmentText(text);
        }
    }
}

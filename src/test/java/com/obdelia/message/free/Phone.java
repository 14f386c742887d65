package com.obdelia.message.free;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import telephony.PhoneProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The host's part shared by the tests and the start command: registers the stand-in phone
 * providers and writes messages and contacts into them.
 */
public final class Phone {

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
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    public static int threadOf(long smsId) {
        Cursor c = resolver().query(Uri.parse("content://sms/" + smsId),
                new String[]{"thread_id"}, null, null, null);
        c.moveToFirst();
        int thread = c.getInt(0);
        c.close();
        return thread;
    }

    /** An MMS in the inbox from this address, with a text part and a picture part. */
    public static void mms(String address, String text, Bitmap picture, long date) throws IOException {
        Cursor c = resolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + Uri.encode(address)),
                null, null, null, null);
        c.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("thread_id", c.getLong(0));
        values.put("date", date / 1000);
        values.put("m_type", 132);
        c.close();
        Uri mms = resolver().insert(Uri.parse("content://mms/inbox"), values);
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
        OutputStream out = resolver().openOutputStream(part);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Lays the activity's window out on the screen and writes what it shows into a PNG. */
    public static File picture(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}

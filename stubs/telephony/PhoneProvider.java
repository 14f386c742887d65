/*
 * Stand-in for the phone's own SMS/MMS and contacts providers, which belong to a device: one
 * ContentProvider over an in-memory SQLite database. Registered under the authorities
 * "sms;mms;mms-sms" it answers content://sms (inbox, sent, outbox, draft, /<id>), content://mms
 * (boxes, /<id>, /<id>/part, /<id>/addr, part/<id> with its file), content://mms-sms/threadID
 * and conversations/<thread>; registered under "com.android.contacts" it answers data/phones and
 * phone_lookup/<number>. Messages come newest first, each address gets one thread id, and a
 * column that an insert names is added to its table, as the real providers hold far more columns
 * than are listed here. Registered under "media" it stands for the media store in one call only:
 * "scan_file" records the file and answers the content uri under which openFile opens that file.
 */
package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {

    private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "draft", "outbox");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " date INTEGER, body TEXT, type INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                + " msg_box INTEGER, m_type INTEGER, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, text TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipients TEXT)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                + " photo_uri TEXT, lookup TEXT)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    /** The table, the condition and the default order that a uri stands for. */
    private static final class Target {
        String table;
        String where;
        String[] whereArgs;
        String order;

        Target(String table, String where, String order, String... whereArgs) {
            this.table = table;
            this.where = where;
            this.order = order;
            this.whereArgs = whereArgs;
        }
    }

    private Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        switch (uri.getAuthority()) {
            case "sms":
                if (TextUtils.isDigitsOnly(last) && !last.isEmpty()) {
                    return new Target("sms", "_id=?", null, last);
                }
                if (BOXES.indexOf(first) > 0) {
                    return new Target("sms", "type=?", "date DESC", String.valueOf(BOXES.indexOf(first)));
                }
                return new Target("sms", null, "date DESC");
            case "mms":
                if (first.equals("part")) {
                    return seg.size() > 1 ? new Target("part", "_id=?", null, seg.get(1)) : new Target("part", null, null);
                }
                if (seg.size() > 1 && last.equals("part")) {
                    return new Target("part", "mid=?", null, first);
                }
                if (seg.size() > 1 && last.equals("addr")) {
                    return new Target("addr", "msg_id=?", null, first);
                }
                if (TextUtils.isDigitsOnly(last) && !last.isEmpty()) {
                    return new Target("pdu", "_id=?", null, last);
                }
                if (BOXES.indexOf(first.replace("drafts", "draft")) > 0) {
                    return new Target("pdu", "msg_box=?", "date DESC",
                            String.valueOf(BOXES.indexOf(first.replace("drafts", "draft"))));
                }
                return new Target("pdu", null, "date DESC");
            case "mms-sms":
                // The platform's conversation uri returns a thread's SMS and MMS together; this
                // stub reads only the sms table, and a conversations uri without a thread id
                // throws here rather than listing threads.
                if (first.equals("conversations") && seg.size() > 1) {
                    return new Target("sms", "thread_id=?", "date DESC", seg.get(1));
                }
                break;
            default:
                // Every uri under data gives the same rows, one per stored contact, sorted by
                // display_name; the platform's contacts provider answers data/phones and
                // data/emails, for example, with different kinds of rows.
                if (first.equals("data")) {
                    return new Target("contacts", null, "display_name");
                }
                break;
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    private static String where(Target target, String selection) {
        if (target.where == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? target.where : "(" + selection + ") AND " + target.where;
    }

    private static String[] args(Target target, String[] selectionArgs) {
        List<String> all = new ArrayList<>();
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        all.addAll(Arrays.asList(target.whereArgs));
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        if ("mms-sms".equals(uri.getAuthority()) && seg.get(0).equals("threadID")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        if (!seg.isEmpty() && seg.get(0).equals("phone_lookup")) {
            return lookup(projection, seg.get(1));
        }
        Target target = target(uri);
        return db.query(target.table, projection, where(target, selection), args(target, selectionArgs),
                null, null, sortOrder != null ? sortOrder : target.order);
    }

    private Cursor lookup(String[] projection, String number) {
        List<String> ids = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        Cursor all = db.query("contacts", new String[]{"_id", "data1"}, null, null, null, null, null);
        while (all.moveToNext()) {
            if (PhoneNumberUtils.compare(all.getString(1), number)) {
                ids.add(all.getString(0));
                marks.add("?");
            }
        }
        all.close();
        return db.query("contacts", projection, "_id IN (" + TextUtils.join(",", marks) + ")",
                ids.toArray(new String[0]), null, null, null);
    }

    /** The thread of a set of recipients, made the first time they are named. */
    private long threadId(List<String> recipients) {
        Cursor cursor = db.query("threads", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String[] have = cursor.getString(1).split(" ");
                boolean same = have.length == recipients.size();
                for (int i = 0; same && i < have.length; i++) {
                    boolean found = false;
                    for (String recipient : recipients) {
                        found |= PhoneNumberUtils.compare(have[i], recipient);
                    }
                    same = found;
                }
                if (same) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipients", TextUtils.join(" ", recipients));
        return db.insert("threads", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        Target target = target(uri);
        ContentValues values = new ContentValues(given);
        if (target.table.equals("sms")) {
            int type = target.whereArgs.length > 0 ? Integer.parseInt(target.whereArgs[0]) : 1;
            if (!values.containsKey("type")) {
                values.put("type", type);
            }
            if (!values.containsKey("thread_id") && values.getAsString("address") != null) {
                values.put("thread_id", threadId(Arrays.asList(values.getAsString("address"))));
            }
            if (!values.containsKey("date")) {
                values.put("date", System.currentTimeMillis());
            }
            if (!values.containsKey("read")) {
                values.put("read", values.getAsInteger("type") == 1 ? 0 : 1);
            }
        } else if (target.table.equals("pdu")) {
            if (target.whereArgs.length > 0) {
                values.put("msg_box", Integer.parseInt(target.whereArgs[0]));
            }
            if (!values.containsKey("date")) {
                values.put("date", System.currentTimeMillis() / 1000);
            }
        } else if (target.table.equals("part")) {
            values.put("mid", target.whereArgs[0]);
        } else if (target.table.equals("addr")) {
            values.put("msg_id", target.whereArgs[0]);
        }
        addColumns(target.table, values);
        long id = db.insert(target.table, null, values);
        if (target.table.equals("part")) {
            return Uri.parse("content://mms/part/" + id);
        }
        if (target.table.equals("contacts")) {
            return ContentUris.withAppendedId(uri, id);
        }
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
    }

    /** Adds to the table each column that the values name and it lacks. */
    private void addColumns(String table, ContentValues values) {
        List<String> columns = new ArrayList<>();
        Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (info.moveToNext()) {
            columns.add(info.getString(1));
        }
        info.close();
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        addColumns(target.table, values);
        return db.update(target.table, values, where(target, selection), args(target, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        int count = db.delete(target.table, where(target, selection), args(target, selectionArgs));
        if ("mms-sms".equals(uri.getAuthority())) {
            count += db.delete("pdu", where(target, selection), args(target, selectionArgs));
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        if ("media".equals(uri.getAuthority())) {
            Cursor cursor = db.query("media", new String[]{"_data"}, "_id=?",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
            file = cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            cursor.close();
        } else {
            Target target = target(uri);
            file = new File(getContext().getFilesDir(), "mms_part_" + target.whereArgs[0]);
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            file = db.update("part", values, "_id=?", target.whereArgs) == 1 ? file : null;
        }
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        ContentValues values = new ContentValues();
        values.put("_data", arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
                Uri.parse("content://media/external/images/media"), db.insert("media", null, values)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform's SMS and MMS providers answer a MIME
        // type for their uris.
        return null;
    }
}

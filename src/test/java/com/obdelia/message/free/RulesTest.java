/*
 * Builds the SMS reader and the list adapters against a Robolectric Activity and checks what they
 * produce: thread rows with MMS merged in, bubble drawables, sending icons, date texts and contact
 * filtering. Thread tests seed messages through Phone and read them with ReadSms, while adapter
 * tests pass row lists in directly and inspect the views from getView. Tests run under the UTC
 * zone set in setUp, two of them switch to GMT-05:00, and tearDown restores whatever zone was the
 * default before.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.message.free.adapter.AdapterContact;
import com.obdelia.message.free.adapter.AdapterListContent;
import com.obdelia.message.free.adapter.AdapterListSms;
import com.obdelia.message.free.readsmscontact.ReadSms;
import com.obdelia.message.free.row.ItemContact;
import com.obdelia.message.free.row.ItemSms;
import com.obdelia.message.free.row.RowContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: how a thread's rows are built, how bubbles and dates are drawn, and
 * how contacts are filtered.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final long HOUR = 3600000L;
    /**
     * The default zone before setUp changed it; restored in tearDown so the zones set here do not
     * leak into other tests run in the same JVM.
     */
    private TimeZone zone;
    private Activity activity;
    private long now;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Set before now is computed: dividing by Phone.DAY truncates to a UTC midnight, which is
        // the local midnight only while the default zone is UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Phone.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Noon today, so that a few hours either way stay on the same day.
        now = System.currentTimeMillis() / Phone.DAY * Phone.DAY + 12 * HOUR;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static Bitmap picture() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /**
     * Three messages on one address, at now, now - 2h and now - 1h, come back newest first with
     * the MMS between the two SMS, then one date-change row carrying the oldest date, four rows in
     * all. The MMS true flag shows up as isMySms, and only the MMS row has a bitmap.
     */
    @Test
    public void mmsAreMergedIntoTheThreadByDateAndAClosingRowEndsIt() throws Exception {
        long id = Phone.sms("5550101", "newest", now, 1, true);
        Phone.sms("5550101", "oldest", now - 2 * HOUR, 2, true);
        Phone.mms("5550101", "picture", picture(), now - HOUR, true);

        ArrayList<RowContent> rows = new ReadSms(activity, null).getContent(Phone.threadOf(id));
        assertEquals(4, rows.size());
        assertEquals("newest", rows.get(0).getBody());
        assertEquals("picture", rows.get(1).getBody());
        assertTrue(rows.get(1).isMySms());
        assertNotNull(rows.get(1).getBitmapMMS());
        // The MMS date sits between the SMS dates in milliseconds, so it must be on their scale to
        // sort into that place.
        assertEquals(now - HOUR, rows.get(1).getDate());
        assertEquals("oldest", rows.get(2).getBody());
        assertNull(rows.get(2).getBitmapMMS());
        assertTrue(rows.get(3).isDateChange());
        assertEquals(now - 2 * HOUR, rows.get(3).getDate());
    }

    /**
     * The SMS is inserted only to learn the thread id and is deleted again, leaving a thread of
     * one MMS; the reader still adds the closing date row after it.
     */
    @Test
    public void aThreadOfOnlyMmsKeepsTheirDatesInMilliseconds() throws Exception {
        Phone.mms("5550102", "hello", picture(), now, false);
        int thread = Phone.threadOf(Phone.sms("5550102", "x", now, 1, true));
        Phone.resolver().delete(android.net.Uri.parse("content://sms"), "thread_id=" + thread, null);
        ArrayList<RowContent> rows = new ReadSms(activity, null).getContent(thread);
        assertEquals(2, rows.size());
        assertEquals("hello", rows.get(0).getBody());
        assertFalse(rows.get(0).isMySms());
        assertEquals(now, rows.get(0).getDate());
        assertEquals(now, rows.get(1).getDate());
    }

    private static RowContent message(boolean mine, long date) {
        return new RowContent(1, "text", date, mine, 0, 0, false, null);
    }

    /**
     * Renders the row with no view to recycle and returns the resource the bubble's background was
     * created from, as recorded by Robolectric's shadow.
     */
    private int background(AdapterListContent adapter, int position, int bubble) {
        View view = adapter.getView(position, null, new ListView(activity));
        return shadowOf(view.findViewById(bubble).getBackground()).getCreatedFromResId();
    }

    /**
     * Rows read me, me, you, you, me: a bubble gets the tail (the drawable without _no) when the
     * next row is from the other side or there is no next row, so positions 1, 3 and 4 have it.
     * Blue is the colour while key_pos_bubble is unset.
     */
    @Test
    public void theLastBubbleOfARunHasTheTailInTheChosenColour() {
        ArrayList<RowContent> rows = new ArrayList<>(Arrays.asList(
                message(true, now), message(true, now), message(false, now), message(false, now), message(true, now)));
        AdapterListContent adapter = new AdapterListContent(activity, R.layout.item_sms_me, rows);
        assertEquals(R.drawable.bubble_blue_no, background(adapter, 0, R.id.rlMe));
        assertEquals(R.drawable.bubble_blue, background(adapter, 1, R.id.rlMe));
        assertEquals(R.drawable.bubble_you_no, background(adapter, 2, R.id.rlYou));
        assertEquals(R.drawable.bubble_you, background(adapter, 3, R.id.rlYou));
        assertEquals(R.drawable.bubble_blue, background(adapter, 4, R.id.rlMe));

        // The same adapter answers after the change, so it must read the preference on each
        // getView rather than once when built.
        Phone.preferences().edit().putInt("key_pos_bubble", R.drawable.red_dot).commit();
        assertEquals(R.drawable.bubble_red_no, background(adapter, 0, R.id.rlMe));
        assertEquals(R.drawable.bubble_red, background(adapter, 4, R.id.rlMe));
        Phone.preferences().edit().putInt("key_pos_bubble", R.drawable.teal_dot).commit();
        assertEquals(R.drawable.bubble_teal, background(adapter, 4, R.id.rlMe));
    }

    /**
     * The fifth RowContent argument is the sending state: 1 shows the load icon, 2 the error icon,
     * and 0 hides the icon and shows the time in the default zone.
     */
    @Test
    public void aSentBubbleShowsItsSendingStateAndTime() {
        ArrayList<RowContent> rows = new ArrayList<>(Arrays.asList(
                new RowContent(1, "sending", now, true, 1, 0, false, null),
                new RowContent(2, "failed", now, true, 2, 0, false, null),
                new RowContent(3, "sent", now, true, 0, 0, false, null)));
        AdapterListContent adapter = new AdapterListContent(activity, R.layout.item_sms_me, rows);
        ImageView sending = adapter.getView(0, null, new ListView(activity)).findViewById(R.id.imSmsLoad);
        assertEquals(View.VISIBLE, sending.getVisibility());
        assertEquals(R.drawable.load, shadowOf(sending.getDrawable()).getCreatedFromResId());
        ImageView failed = adapter.getView(1, null, new ListView(activity)).findViewById(R.id.imSmsLoad);
        assertEquals(R.drawable.error, shadowOf(failed.getDrawable()).getCreatedFromResId());
        View sent = adapter.getView(2, null, new ListView(activity));
        assertEquals(View.GONE, sent.findViewById(R.id.imSmsLoad).getVisibility());
        assertEquals(new SimpleDateFormat("hh:mm aaa").format(new Date(now)),
                ((TextView) sent.findViewById(R.id.tvDateContent)).getText().toString());
    }

    private String separator(long day) {
        ArrayList<RowContent> rows = new ArrayList<>(Arrays.asList(new RowContent(0, "", day, false, 0, 0, true, null)));
        AdapterListContent adapter = new AdapterListContent(activity, R.layout.item_sms_me, rows);
        View view = adapter.getView(0, null, new ListView(activity));
        return ((TextView) view.findViewById(R.id.tvDateContent)).getText().toString();
    }

    /**
     * Uses the real clock rather than noon, and formats the expected strings in the same GMT-05:00
     * zone: an hour back shows the time, thirty hours back yesterday, thirty-three days back the
     * full date.
     */
    @Test
    public void aDaySeparatorShowsItsDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        long current = System.currentTimeMillis();
        assertEquals(new SimpleDateFormat("hh:mm aaa").format(new Date(current - HOUR)), separator(current - HOUR));
        assertEquals("yesterday", separator(current - 30 * HOUR));
        long old = current - 33 * Phone.DAY;
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(old)), separator(old));
    }

    private String listDate(long date) {
        ItemSms item = new ItemSms(1, 1, "5550101", null, "b", date, "Anna", false, 0);
        AdapterListSms adapter = new AdapterListSms(activity, R.layout.row_list_sms, new ArrayList<>(Arrays.asList(item)));
        return ((TextView) adapter.getView(0, null, new ListView(activity)).findViewById(R.id.tvDate)).getText().toString();
    }

    /**
     * Beyond the separator's rules, sixty hours back (two and a half days) reads 2 days before and
     * eighty hours (about 3.3 days) reads 3 days before, while ten days back already shows the
     * date.
     */
    @Test
    public void theConversationListDatesByAge() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        long current = System.currentTimeMillis();
        assertEquals(new SimpleDateFormat("hh:mm aaa").format(new Date(current - HOUR)), listDate(current - HOUR));
        assertEquals("yesterday", listDate(current - 30 * HOUR));
        assertEquals("2 days before", listDate(current - 60 * HOUR));
        assertEquals("3 days before", listDate(current - 80 * HOUR));
        long old = current - 10 * Phone.DAY;
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(old)), listDate(old));
        long older = current - 33 * Phone.DAY;
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(older)), listDate(older));
    }

    @Test
    public void aConversationWithoutNameOrNumberShowsTheGroupPicture() {
        ItemSms group = new ItemSms(1, 1, null, null, "b", now, null, false, 0);
        AdapterListSms adapter = new AdapterListSms(activity, R.layout.row_list_sms, new ArrayList<>(Arrays.asList(group)));
        View view = adapter.getView(0, null, new ListView(activity));
        assertEquals(View.GONE, view.findViewById(R.id.tvNoPhoto).getVisibility());
        ImageView photo = view.findViewById(R.id.imTitle);
        assertEquals(R.drawable.chat_group, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Filter works on a worker thread and publishes through the main looper, so each query is
     * followed by a bounded idle loop; the 200-round cap makes a broken filter fail on the
     * assertion instead of hanging.
     */
    @Test
    public void theContactFilterMatchesNameOrNumberAndKeepsTheGivenList() throws Exception {
        ArrayList<ItemContact> contacts = new ArrayList<>(Arrays.asList(
                new ItemContact("Anna Berg", "5550101"), new ItemContact("Tom Field", "5550102")));
        AdapterContact adapter = new AdapterContact(activity, R.layout.item_contact, contacts);
        adapter.getFilter().filter("ANN");
        for (int i = 0; i < 200 && adapter.getCount() != 1; i++) {
            Phone.idle();
        }
        assertEquals("Anna Berg", adapter.getItem(0).getName());
        // Found although the previous query had narrowed the list to Anna, so each query runs over
        // the full list, and it matches on part of the number.
        adapter.getFilter().filter("0102");
        for (int i = 0; i < 200 && !adapter.getItem(0).getName().equals("Tom Field"); i++) {
            Phone.idle();
        }
        assertEquals(1, adapter.getCount());
        assertEquals("Tom Field", adapter.getItem(0).getName());
        // The caller's list keeps both contacts; filtering does not change it.
        assertEquals(2, contacts.size());
    }
}

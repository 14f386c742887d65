/*
 * Drives MainActivity under Robolectric against providers seeded in setUp: Ann's conversation with
 * an unread newest message, and a sent message to an unknown number. Tests check the list that
 * AsyntackReadSms fills in batches and the screens each tap starts, with their extras. They also
 * cover edit-mode deletion, recreation after a settings change, notification extras and the
 * foreground flag kept in preferences.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;
import com.obdelia.message.free.readsmscontact.AsyntackReadSms;
import com.obdelia.message.free.row.ItemSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured once so that every message date is an offset from the same instant, which makes the
     * order fixed.
     */
    private long now;

    @Before
    public void setUp() {
        Phone.install();
        now = System.currentTimeMillis();
        Phone.contact("Ann", "5551234");
        Phone.sms("5551234", "old", now - 5000, 1, true);
        // Ann's newest message is unread and newer than everything else, so her conversation is
        // row 0 with the unread mark, and 5559999 is row 1.
        Phone.sms("5551234", "newest from Ann", now - 1000, 1, false);
        Phone.sms("5559999", "hello there", now - 3000, 2, true);
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // AsyncTasks then run their background work inline on the calling thread, so the list is
        // loaded once start() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Phone.idle();
        return controller;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lvSms);
    }

    /**
     * Binds a fresh row for the position with no recycled view, so assertions see only what the
     * adapter sets.
     */
    private static View row(MainActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestMessagePerConversationInBatchesFromTheBackground() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve more conversations, 5556010 to 5556021, are dated over 100 seconds back so
            // they sort after the two from setUp, making 14 in all.
            Phone.sms("55560" + (10 + i), "batch " + i, now - 100000 - i, 1, true);
        }
        // Built without start(), so AsyncTasks keep their own executor. The loop idles at most 400
        // times, each with at least 25 ms of sleep in Phone.idle(), until all 14 rows arrive.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 400 && list(activity).getAdapter().getCount() < 14; i++) {
            Phone.idle();
        }
        assertEquals(14, list(activity).getAdapter().getCount());

        View ann = row(activity, 0);
        assertEquals("Ann", text(ann, R.id.tvNameSms));
        assertEquals("newest from Ann", text(ann, R.id.tvContentSms));
        // With no photo, the row shows the first letter of the name.
        assertEquals("A", text(ann, R.id.tvNoPhoto));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.imNewSms).getVisibility());
        View stranger = row(activity, 1);
        assertEquals("5559999", text(stranger, R.id.tvNameSms));
        assertEquals(View.INVISIBLE, stranger.findViewById(R.id.imNewSms).getVisibility());
    }

    @Test
    public void tappingAConversationOpensIt() {
        MainActivity activity = start(null).get();
        list(activity).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityContent.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("key_name_sms"));
        assertEquals("5551234", intent.getStringExtra("key_add_sms"));
        assertEquals(((ItemSms) list(activity).getAdapter().getItem(0)).getThread_id(),
                intent.getIntExtra("key_thread_id_sms", -1));
        assertTrue(intent.getSerializableExtra("drag_position") instanceof DraggerPosition);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newMessageOpensTheComposerWithTheConversations() {
        MainActivity activity = start(null).get();
        activity.findViewById(R.id.tvNewMessage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewSms.class.getName(), intent.getComponent().getClassName());
        // Both seeded conversations are handed to the composer as a serializable list.
        assertEquals(2, ((ArrayList<ItemSms>) intent.getSerializableExtra("key_arr_sms")).size());
        assertTrue(intent.getSerializableExtra("drag_position") instanceof DraggerPosition);
    }

    @Test
    public void editModeDeletesTheCheckedConversations() {
        MainActivity activity = start(null).get();
        // Edit mode relabels the button Done and shows the delete action and the rows' checkboxes.
        activity.findViewById(R.id.tvEdit).performClick();
        assertEquals("Done", text(activity.getWindow().getDecorView(), R.id.tvEdit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDelete).getVisibility());
        CheckBox box = row(activity, 1).findViewById(R.id.cbDel);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // Checking a row stores 2 in its item's checkbox field, and while editing, item clicks
        // open no conversation.
        assertEquals(2, ((ItemSms) list(activity).getAdapter().getItem(1)).getCheckBox());
        list(activity).performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Deleting removes the checked conversation's messages from the provider, reloads the list
        // and leaves edit mode. The query with selection args confirms that nothing remains for
        // 5559999.
        activity.findViewById(R.id.tvDelete).performClick();
        Phone.idle();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Edit", text(activity.getWindow().getDecorView(), R.id.tvEdit));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.cbDel).getVisibility());
        Cursor c = Phone.resolver().query(Uri.parse("content://sms"), null, "address=?", new String[]{"5559999"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void settingsOpenAndAChangeRecreatesHomeOnReturn() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // Parallel arrays: each settings entry is clicked and must start the screen at the same
        // index.
        int[] entries = {R.id.tvTheme, R.id.tvFont, R.id.tvBubble};
        Class<?>[] screens = {ActivityTheme.class, ActivityFont.class, ActivityBubble.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(intent.getSerializableExtra("drag_position") instanceof DraggerPosition);
        }

        // flagUpdate is static and set directly here. Restarting recreates the activity, as the
        // new instance from controller.get() shows, and the restart also clears the flag.
        MainActivity.flagUpdate = true;
        controller.pause().stop().restart().start().resume();
        Phone.idle();
        assertFalse(MainActivity.flagUpdate);
        assertNotSame(activity, controller.get());
    }

    @Test
    public void theNotificationOpensThatContactsConversation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // These are the extras the service's notification carries; Ann's name is looked up in
        // contacts to reach her number.
        intent.putExtra("key_new_sms_result", true);
        intent.putExtra("key_name_new_sms", "Ann");
        MainActivity activity = start(intent).get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityContent.class.getName(), opened.getComponent().getClassName());
        assertEquals("5551234", opened.getStringExtra("key_add_sms"));

        // An unknown sender's notification carries the number.
        intent.putExtra("key_new_sms_result", true).putExtra("key_name_new_sms", "5559999");
        opened = shadowOf(start(intent).get()).getNextStartedActivity();
        assertEquals("5559999", opened.getStringExtra("key_add_sms"));
    }

    @Test
    public void batchesReachTheListOnTheUiThreadAndStayWhole() {
        for (int i = 0; i < 12; i++) {
            Phone.sms("55560" + (10 + i), "batch " + i, now - 100000 - i, 1, true);
        }
        final ArrayList<ArrayList<ItemSms>> batches = new ArrayList<>();
        // Runs the reader without start()'s override and records each batch, failing if any batch
        // is delivered off the main thread.
        new AsyntackReadSms(RuntimeEnvironment.getApplication(), batch -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            batches.add(batch);
        }).execute();
        for (int i = 0; i < 400 && batches.size() < 2; i++) {
            Phone.idle();
        }
        // Fourteen conversations arrive as a batch of 10 followed by a batch of 4.
        assertEquals(10, batches.get(0).size());
        assertEquals(4, batches.get(1).size());
    }

    @Test
    public void theAppIsMarkedInFrontUntilItsLastScreenStops() {
        ActivityController<MainActivity> main = start(null);
        // A resumed home screen marks the app as being in front.
        assertTrue(Phone.preferences().getBoolean("key_activity_on_run", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBubble.class);
        ActivityController<ActivityBubble> bubble = Robolectric.buildActivity(ActivityBubble.class, intent).setup();
        main.pause().stop();
        Phone.idle();
        // Stopping home alone keeps the flag while the bubble screen is still started; stopping
        // that last screen clears it.
        assertTrue(Phone.preferences().getBoolean("key_activity_on_run", false));
        bubble.pause().stop();
        Phone.idle();
        assertFalse(Phone.preferences().getBoolean("key_activity_on_run", true));
    }
}

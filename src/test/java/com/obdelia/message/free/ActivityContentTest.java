/*
 * Runs Robolectric tests of the conversation screen against messages seeded through the Phone test
 * helper. Each test opens the screen on one thread and checks loading, sending, incoming messages,
 * row actions, attachments, dragging and navigation. Sent-result broadcasts stand in for the sent
 * callback, so tests can settle a send as successful or failed. Asynchronous loads run inline, and
 * Phone.idle is called after each action before results are asserted.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;
import com.obdelia.message.free.row.RowContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.SmsDivider.class)
public class ActivityContentTest {

    /**
     * Start time of the test; message dates are set relative to it.
     */
    private long now;
    /**
     * Thread of the seeded conversation, passed to the screen as its thread id.
     */
    private int thread;

    @Before
    public void setUp() {
        Phone.install();
        // AsyncTask work runs inline on the calling thread, so a load has finished when the next
        // step starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        now = System.currentTimeMillis();
        // Type 1 is the inbox and type 2 is sent, as in the SMS provider. Two messages two days
        // back and one a minute ago fall on two days, which makes five rows: separator, two
        // messages, separator, one message.
        Phone.sms("5550101", "Are we still on?", now - 2 * Phone.DAY, 1, true);
        Phone.sms("5550101", "Yes, at noon.", now - 2 * Phone.DAY + 60000, 2, true);
        thread = Phone.threadOf(Phone.sms("5550101", "See you", now - 60000, 1, false));
    }

    private ActivityContent open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContent.class);
        intent.putExtra("key_thread_id_sms", thread);
        intent.putExtra("key_name_sms", name);
        intent.putExtra("key_add_sms", "5550101");
        intent.putExtra("drag_position", DraggerPosition.RIGHT);
        // setup drives the activity through create, start and resume with the same extras
        // MainActivity sends.
        ActivityContent activity = Robolectric.buildActivity(ActivityContent.class, intent).setup().get();
        Phone.idle();
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvContentContent);
    }

    private static RowContent row(Activity activity, int position) {
        return (RowContent) list(activity).getAdapter().getItem(position);
    }

    private static RowContent last(Activity activity) {
        return row(activity, list(activity).getAdapter().getCount() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheThreadOldestFirstWithDaySeparatorsAndTitle() {
        ActivityContent activity = open("Anna");
        assertEquals("Anna", text(activity, R.id.tvTitleContent));
        // The no-photo badge shows the first character of the title.
        assertEquals("A", text(activity, R.id.imTitleContentNoPhoto));
        assertEquals(5, list(activity).getAdapter().getCount());
        assertTrue(row(activity, 0).isDateChange());
        assertEquals("Are we still on?", row(activity, 1).getBody());
        assertEquals("Yes, at noon.", row(activity, 2).getBody());
        assertTrue(row(activity, 2).isMySms());
        assertTrue(row(activity, 3).isDateChange());
        assertEquals("See you", row(activity, 4).getBody());
    }

    @Test
    public void titleFallsBackToTheNumberWithoutAName() {
        ActivityContent activity = open(null);
        assertEquals("5550101", text(activity, R.id.tvTitleContent));
        // With no name the title and the badge fall back to the number, so the badge shows "5".
        assertEquals("5", text(activity, R.id.imTitleContentNoPhoto));
    }

    private void type(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.edtContentContent)).setText(text);
        activity.findViewById(R.id.tvSendContent).performClick();
        Phone.idle();
    }

    private static int sentCount(String body) {
        Cursor c = Phone.resolver().query(Uri.parse("content://sms/sent"), null, "body=?", new String[]{body}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void sendsAnSmsAndMarksTheRowByTheSentResult() throws Exception {
        // A send passes through three send states: 1 while pending, 0 after RESULT_OK, and 2 after
        // a failure.
        ActivityContent activity = open("Anna");
        type(activity, "On my way");
        assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("", text(activity, R.id.edtContentContent));
        assertEquals(1, last(activity).getSendState());

        sentResult(activity, Activity.RESULT_OK);
        assertEquals(0, last(activity).getSendState());
        // The message is written to the sent box only after the success result.
        assertEquals(1, sentCount("On my way"));

        // Long-pressing the last row and deleting it also removes the row from the SMS store.
        longPress(activity, list(activity).getAdapter().getCount() - 1);
        activity.findViewById(R.id.tvDel).performClick();
        assertEquals(0, sentCount("On my way"));
    }

    private static void sentResult(Activity activity, int result) {
        // The ordered broadcast carries the given result code and requires SEND_SMS, standing in
        // for the sent callback of the platform.
        activity.sendOrderedBroadcast(new Intent("key_send_ok"), android.Manifest.permission.SEND_SMS,
                null, null, result, null, null);
        Phone.idle();
    }

    @Test
    public void aFailedSendShowsTheErrorStateAndWritesNothing() {
        ActivityContent activity = open("Anna");
        type(activity, "Lost");
        sentResult(activity, Activity.RESULT_CANCELED);
        assertEquals(2, last(activity).getSendState());
        // A cancelled result leaves the sent box without that text.
        assertEquals(0, sentCount("Lost"));
    }

    @Test
    public void sendsTextOver140CharactersAsMultipartAndNothingWhenEmpty() {
        ActivityContent activity = open("Anna");
        type(activity, "");
        // An empty text sends nothing, so no single-part send is recorded.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        StringBuilder longText = new StringBuilder();
        // Fifteen blocks of ten digits make 150 characters, past the 140 in the test name, so the
        // text goes as parts that join back to the original.
        for (int i = 0; i < 15; i++) {
            longText.append("0123456789");
        }
        type(activity, longText.toString());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(longText.toString(), String.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));

        // 96 characters outside the GSM alphabet take more than one part.
        sentResult(activity, Activity.RESULT_OK);
        type(activity, "Привет! ".repeat(12));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("Привет! ".repeat(12), String.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void anIncomingSmsFromThisNumberIsAppendedAndMarkedRead() throws Exception {
        ActivityContent activity = open("Anna");
        // An unread MMS from the same number is added first, so the read check covers the MMS
        // inbox too.
        Phone.mms("5550101", "Look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                System.currentTimeMillis(), false);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under this id so the test can check that receiving the message
        // cancels it.
        nm.notify(1119, new Notification());
        activity.sendBroadcast(Phone.smsIntent("android.provider.Telephony.SMS_RECEIVED", "5550101", "Where are you"),
                android.Manifest.permission.BROADCAST_SMS);
        Phone.idle();
        assertEquals("Where are you", last(activity).getBody());
        assertFalse(last(activity).isMySms());
        // The notification is gone once the message shows in the open conversation.
        assertNull(shadowOf(nm).getNotification(1119));

        // Marking as read is checked only after 600 ms of main-looper time, so it is asserted
        // after a delay rather than at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Cursor c = Phone.resolver().query(Uri.parse("content://sms/inbox"), null, "read=0", null, null);
        assertEquals(0, c.getCount());
        c.close();
        c = Phone.resolver().query(Uri.parse("content://mms/inbox"), null, "read=0", null, null);
        assertEquals(0, c.getCount());
        c.close();
        // No toast may appear for a message from the open conversation.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSmsFromAnotherNumberIsNotAppended() {
        ActivityContent activity = open("Anna");
        int count = list(activity).getAdapter().getCount();
        activity.sendBroadcast(Phone.smsIntent("android.provider.Telephony.SMS_RECEIVED", "5550999", "Spam"),
                android.Manifest.permission.BROADCAST_SMS);
        Phone.idle();
        // A message from another number leaves the row count unchanged.
        assertEquals(count, list(activity).getAdapter().getCount());
    }

    private void longPress(ActivityContent activity, int position) {
        ListView list = list(activity);
        // The long-click listener is called directly with a null view; only the position is used.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void longPressCopiesDeletesAndPastes() {
        ActivityContent activity = open("Anna");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 is the first message, since row 0 is a day separator.
        longPress(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDelCopy).getVisibility());
        activity.findViewById(R.id.tvCopy).performClick();
        assertEquals("Are we still on?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(activity, 1);
        activity.findViewById(R.id.tvDel).performClick();
        // Deleting leaves four rows: the message goes while its separator stays.
        assertEquals(4, list(activity).getAdapter().getCount());
        Cursor c = Phone.resolver().query(Uri.parse("content://sms"), null, "body=?", new String[]{"Are we still on?"}, null);
        assertEquals(0, c.getCount());
        c.close();

        TextView edit = activity.findViewById(R.id.edtContentContent);
        edit.setText("Hi !");
        ((android.widget.EditText) edit).setSelection(3);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "there"));
        edit.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPaste).getVisibility());
        activity.findViewById(R.id.tvPaste).performClick();
        assertEquals("Hi there!", edit.getText().toString());
    }

    @Test
    public void deletingAnMmsLeavesTheSmsThatSharesItsId() throws Exception {
        Phone.mms("5550101", "Look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), now - 30000, false);
        ActivityContent activity = open("Anna");
        assertEquals("Look", last(activity).getBody());
        longPress(activity, list(activity).getAdapter().getCount() - 1);
        activity.findViewById(R.id.tvDel).performClick();
        Cursor c = Phone.resolver().query(Uri.parse("content://mms"), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        c = Phone.resolver().query(Uri.parse("content://sms"), null, null, null, null);
        // The three seeded SMS stay after the MMS is deleted.
        assertEquals(3, c.getCount());
        c.close();
    }

    /**
     * Writes a 40 by 30 red PNG to a temporary file and returns its file URI, used as a picked
     * picture here and in ActivityNewSmsTest.
     */
    static Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void attachesAPictureFromTheGalleryAndSendsItAsMms() throws Exception {
        ActivityContent activity = open("Anna");
        activity.findViewById(R.id.imCameraContent).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llChooseMMSContent).getVisibility());
        activity.findViewById(R.id.imChooseGalleryContent).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker result is delivered with the picture URI as its data, as a gallery returns
        // it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAttackContent).getVisibility());

        type(activity, "Look");
        // With an attachment, the send goes as MMS and no text send is recorded.
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("Look", last(activity).getBody());
        assertNotNull(last(activity).getBitmapMMS());
        // The attachment panel is hidden again after sending.
        assertEquals(View.GONE, activity.findViewById(R.id.llAttackContent).getVisibility());
    }

    @Test
    public void attachesAPictureFromTheCameraAndSendsItAsMms() throws Exception {
        ActivityContent activity = open("Anna");
        activity.findViewById(R.id.imCameraContent).performClick();
        activity.findViewById(R.id.imChooseCameraContent).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera writes to the URI given in EXTRA_OUTPUT, so the test copies the picture
        // there.
        try (OutputStream out = Phone.resolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(new File(picture().getPath()).toPath(), out);
        }
        // The camera result has no data; the screen has to read the picture from the output URI it
        // supplied.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        type(activity, "Smile");
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        assertEquals("Smile", last(activity).getBody());
        assertNotNull(last(activity).getBitmapMMS());
    }

    @Test
    public void aCancelledPickAttachesNothing() {
        ActivityContent activity = open("Anna");
        // The gallery picker is opened without first showing the chooser panel.
        activity.findViewById(R.id.imChooseGalleryContent).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.llAttackContent).getVisibility());
    }

    private static void touch(View view, int action, float x) {
        // Builds an event at height 10 with no modifier keys; only the x position matters to the
        // drag.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingFromTheRightEdgeShiftsRowsToShowTheirTimes() {
        ActivityContent activity = open("Anna");
        ListView list = list(activity);
        // The drag starts on the last pixel column, at the right edge.
        float right = activity.getResources().getDisplayMetrics().widthPixels - 1;
        touch(list, MotionEvent.ACTION_DOWN, right);
        touch(list, MotionEvent.ACTION_MOVE, right - 60);
        // A 60 px drag to the left gives message row 1 a margin of 30, while separator row 0 stays
        // at 0.
        assertEquals(30, row(activity, 1).getMarginLayout());
        assertEquals(0, row(activity, 0).getMarginLayout());
        // A freshly built view of the shifted row shows its time.
        View shifted = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, shifted.findViewById(R.id.tvDateContent).getVisibility());
        touch(list, MotionEvent.ACTION_UP, right - 60);
        // Lifting the finger returns the margin to 0.
        assertEquals(0, row(activity, 1).getMarginLayout());
    }

    @Test
    public void opensTheContactCard() {
        ActivityContent activity = open("Anna");
        activity.findViewById(R.id.tvContactContent).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityContact.class.getName(), card.getComponent().getClassName());
        assertEquals("Anna", card.getStringExtra("key_name"));
        // The card receives the conversation's name and number.
        assertEquals("5550101", card.getStringExtra("key_phone"));
    }

    @Test
    public void backClosesTheScreen() {
        ActivityContent activity = open("Anna");
        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
    }
}

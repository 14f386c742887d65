/*
 * Runs Robolectric tests of the new-message screen: contact filtering in the recipient field,
 * loading history for one known recipient, sending to several recipients one after another, and
 * sending a picture as MMS. The screen gets the conversation list under the same extra
 * MainActivity uses, and contacts and messages are seeded through the Phone helper. Sends are
 * settled with ordered result broadcasts under ActivityNewSms.KEY_SEND_OK, and each next recipient
 * is sent only after the current send succeeds.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;
import com.obdelia.message.free.row.ItemContact;
import com.obdelia.message.free.row.ItemSms;
import com.obdelia.message.free.row.RowContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.SmsDivider.class)
public class ActivityNewSmsTest {

    /**
     * Conversation list passed in the intent, as MainActivity passes its loaded rows.
     */
    private ArrayList<ItemSms> conversations;

    @Before
    public void setUp() {
        Phone.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Contact numbers are stored with separators; the tests then expect the digits alone, as
        // in "5550102".
        Phone.contact("Anna Berg", "555-0101");
        Phone.contact("Tom Field", "555 0102");
        long now = System.currentTimeMillis();
        Phone.sms("5550101", "Earlier with Anna", now - 60000, 1, true);
        long id = Phone.sms("5550101", "Latest with Anna", now, 2, true);
        conversations = new ArrayList<>();
        // Built by hand for the latest message, with the thread of that message.
        conversations.add(new ItemSms(Phone.threadOf(id), (int) id, "5550101", null, "Latest with Anna", now, "Anna Berg", false, 0));
    }

    /**
     * Returns the controller so a test can drive pause and resume.
     */
    private ActivityController<ActivityNewSms> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewSms.class);
        intent.putExtra("key_arr_sms", conversations);
        intent.putExtra("drag_position", DraggerPosition.BOTTOM);
        ActivityController<ActivityNewSms> controller = Robolectric.buildActivity(ActivityNewSms.class, intent).setup();
        Phone.idle();
        return controller;
    }

    private ActivityNewSms open() {
        return start().get();
    }

    private static EditText address(Activity activity) {
        return activity.findViewById(R.id.edtAddContact);
    }

    /** Types the recipients, then leaves the field as the user does by moving to the message. */
    private static void recipients(Activity activity, String text) {
        address(activity).setText(text);
        address(activity).getOnFocusChangeListener().onFocusChange(address(activity), false);
        Phone.idle();
    }

    private static void waitForFilter(ListView list, int count) throws InterruptedException {
        // The contact filter finishes off the UI thread, so the test idles up to 200 times until
        // the count matches; when it never does, the following assertion fails.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Phone.idle();
        }
    }

    @Test
    public void filtersContactsOnTheTextAfterTheLastCommaAndPicksOne() throws Exception {
        ActivityNewSms activity = open();
        ListView contacts = activity.findViewById(R.id.lvContact);
        assertEquals(2, contacts.getAdapter().getCount());

        // Only the text after the last comma, "to", is used as the filter key, which leaves only
        // Tom Field.
        address(activity).setText("Anna Berg,to");
        waitForFilter(contacts, 1);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(1, contacts.getAdapter().getCount());
        ItemContact tom = (ItemContact) contacts.getAdapter().getItem(0);
        assertEquals("Tom Field", tom.getName());
        // The contact's stored "555 0102" is expected as the digits "5550102".
        assertEquals("5550102", tom.getNum());

        contacts.performItemClick(null, 0, 0);
        // Picking replaces the typed segment with the name and a trailing comma, which leaves an
        // empty key, so both contacts show again.
        assertEquals("Anna Berg,Tom Field,", address(activity).getText().toString());
        waitForFilter(contacts, 2);
        assertEquals(2, contacts.getAdapter().getCount());
    }

    @Test
    public void oneKnownRecipientLoadsThatHistory() {
        ActivityNewSms activity = open();
        recipients(activity, "5550101");
        // A known number is replaced with the contact's name and a comma.
        assertEquals("Anna Berg,", address(activity).getText().toString());
        ListView content = activity.findViewById(R.id.lvContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        // The history has three rows: a separator and the two messages with Anna, the latest last.
        assertEquals(3, content.getAdapter().getCount());
        assertEquals("Latest with Anna", ((RowContent) content.getAdapter().getItem(2)).getBody());

        recipients(activity, "5550102");
        // Switching to a number with no history empties the list.
        assertEquals(0, content.getCount());
    }

    @Test
    public void resumingWithAnUnfinishedAddressLoadsNoHistory() {
        ActivityController<ActivityNewSms> controller = start();
        // "55501011" is one digit longer than Anna's number, so it matches no conversation.
        address(controller.get()).setText("55501011");
        controller.pause().resume();
        Phone.idle();
        assertEquals("55501011", address(controller.get()).getText().toString());
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.lvContent)).getCount());
    }

    @Test
    public void aMessageFromTheOneRecipientIsAppendedToAnEmptyConversation() {
        ActivityNewSms activity = open();
        recipients(activity, "5550102");
        activity.sendBroadcast(Phone.smsIntent("android.provider.Telephony.SMS_RECEIVED", "5550102", "Who is this?"),
                android.Manifest.permission.BROADCAST_SMS);
        Phone.idle();
        ListView content = activity.findViewById(R.id.lvContent);
        // The one incoming message becomes the first row of an empty conversation.
        assertEquals(1, content.getCount());
        assertEquals("Who is this?", ((RowContent) content.getAdapter().getItem(0)).getBody());
    }

    @Test
    public void severalRecipientsShowNoHistory() {
        ActivityNewSms activity = open();
        recipients(activity, "Anna Berg");
        // With two recipients no history is shown, even though one is known.
        recipients(activity, "Anna Berg,+15550199");
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvContent)).getAdapter().getCount());
    }

    private static void send(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.edtContent)).setText(text);
        activity.findViewById(R.id.tvSend).performClick();
        Phone.idle();
    }

    private static void sentResult(Activity activity, int result) {
        activity.sendOrderedBroadcast(new Intent(ActivityNewSms.KEY_SEND_OK), "android.permission.SEND_SMS",
                null, null, result, null, null);
        Phone.idle();
    }

    private static String lastSentTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    @Test
    public void sendsToEachRecipientInTurnAsEachSendSucceeds() {
        ActivityNewSms activity = open();
        // Tom Field resolves to 5550102, +15550199 is used as typed, and "Nobody" matches no
        // contact.
        recipients(activity, "Tom Field,+15550199,Nobody");
        send(activity, "Party at eight");
        assertEquals("5550102", lastSentTo());
        ListView content = activity.findViewById(R.id.lvContent);
        RowContent row = (RowContent) content.getAdapter().getItem(content.getAdapter().getCount() - 1);
        assertEquals(1, row.getSendState());

        sentResult(activity, Activity.RESULT_OK);
        assertEquals("+15550199", lastSentTo());
        // The row tracks the first send: the success result turns state 1 into 0 while the next
        // recipient is sent.
        assertEquals(0, row.getSendState());
        sentResult(activity, Activity.RESULT_OK);
        // After the second success nothing more is sent, because "Nobody" gives no address; the
        // sent box holds the two real sends.
        assertEquals("+15550199", lastSentTo());

        Cursor sent = Phone.resolver().query(Uri.parse("content://sms/sent"), new String[]{"address"},
                "body=?", new String[]{"Party at eight"}, "_id");
        assertEquals(2, sent.getCount());
        sent.close();
    }

    @Test
    public void anEmptyRecipientBetweenCommasIsSkipped() {
        ActivityNewSms activity = open();
        // The empty text between the commas gives no recipient, so the chain goes from 5550102 to
        // 5550103.
        recipients(activity, "5550102,,5550103");
        send(activity, "Hello");
        assertEquals("5550102", lastSentTo());
        sentResult(activity, Activity.RESULT_OK);
        assertEquals("5550103", lastSentTo());
    }

    @Test
    public void aTextBeyondOnePartGoesAsMultipart() {
        ActivityNewSms activity = open();
        recipients(activity, "5550102");
        send(activity, "Привет! ".repeat(12));
        // Twelve copies of a non-GSM greeting exceed one part, so the single recipient gets a
        // multipart send.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("5550102", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aFailedSendStopsTheChainAndMarksTheRow() {
        ActivityNewSms activity = open();
        recipients(activity, "5550102,5550103");
        send(activity, "Hello");
        sentResult(activity, Activity.RESULT_CANCELED);
        // After the failed result nothing is sent to 5550103, and the last row shows the failure
        // state 2.
        assertEquals("5550102", lastSentTo());
        ListView content = activity.findViewById(R.id.lvContent);
        assertEquals(2, ((RowContent) content.getAdapter().getItem(content.getAdapter().getCount() - 1)).getSendState());
    }

    @Test
    public void failsWithoutRecipientOrText() {
        ActivityNewSms activity = open();
        // "Nobody" gives no recipient, so sending shows "Fail"; an empty text with a valid
        // recipient fails the same way, and neither sends anything.
        recipients(activity, "Nobody");
        send(activity, "Hello");
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        recipients(activity, "5550102");
        send(activity, "");
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    private static void attach(Activity activity) throws Exception {
        activity.findViewById(R.id.imChooseGalleryNew).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Reuses the red test picture as the gallery result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(ActivityContentTest.picture()));
    }

    @Test
    public void sendsAPictureAsMmsToOneRecipientOnly() throws Exception {
        ActivityNewSms activity = open();
        recipients(activity, "5550102,5550103");
        attach(activity);
        send(activity, "Look");
        // A picture for two recipients is refused with a toast and no MMS goes out.
        assertEquals("Can not send mms...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());

        recipients(activity, "5550102");
        // The picture is attached again before the single-recipient send.
        attach(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAttackNew).getVisibility());
        send(activity, "Look");
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // After the MMS is sent the attachment panel is hidden, and no text send is recorded.
        assertEquals(View.GONE, activity.findViewById(R.id.llAttackNew).getVisibility());
    }
}

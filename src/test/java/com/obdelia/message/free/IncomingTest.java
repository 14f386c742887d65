/*
 * Checks the incoming-SMS path. An SMS_DELIVER broadcast is stored in the inbox only while the app
 * is the default SMS package, and in both cases it starts MyServiceSms with the sender and body.
 * The service then shows a notification when "key_activity_on_run" is true and a quick-reply
 * overlay window when it is false. Each broadcast or service start is followed by Phone.idle(), so
 * posted work has run before anything is asserted.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.obdelia.message.free.recevicer.MyReceiverSms;
import com.obdelia.message.free.service.MyServiceSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * SmsDivider shadows SmsManager so that long replies are split as they would be on a phone; the
 * multipart reply test depends on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.SmsDivider.class)
public class IncomingTest {

    private Application app;

    @Before
    public void setUp() {
        // Fresh providers come first, since the contact insert below and every count() query go
        // through them.
        Phone.install();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer only plays sources it has media info for, so the default
        // notification sound is registered here as 300 ms long with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // Most tests send from this number, so the sender resolves to this name; 5550999 has no
        // contact.
        Phone.contact("Anna Berg", "5550101");
    }

    /**
     * Counts the rows matching a raw selection, with values quoted inline; a null selection counts
     * every row under the URI.
     */
    private static int count(String uri, String selection) {
        Cursor c = Phone.resolver().query(Uri.parse(uri), null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void anSmsDeliveredToTheDefaultAppIsSavedAndAnnounced() {
        // As the default SMS package, the app must store the message itself, unread, in the inbox.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        app.sendBroadcast(Phone.smsIntent("android.provider.Telephony.SMS_DELIVER", "5550101", "Hi there"));
        Phone.idle();
        assertEquals(1, count("content://sms/inbox", "address='5550101' AND body='Hi there' AND read=0"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyServiceSms.class.getName(), service.getComponent().getClassName());
        assertEquals("5550101", service.getStringExtra(MyReceiverSms.KEY_ADD));
        assertEquals("Hi there", service.getStringExtra(MyReceiverSms.KEY_CONTENT));
        // Nothing sets key_enable_vibrate in this test, so the app vibrates when that key is
        // unset.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void anotherDefaultAppKeepsTheInboxAndSilenceKeepsTheVibrator() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        Phone.preferences().edit().putBoolean("key_enable_sound", false).putBoolean("key_enable_vibrate", false).commit();
        app.sendBroadcast(Phone.smsIntent("android.provider.Telephony.SMS_DELIVER", "5550101", "Hi there"));
        Phone.idle();
        // With another package as default, the app writes nothing; the null selection checks that
        // no SMS row exists anywhere.
        assertEquals(0, count("content://sms", null));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * Starts MyServiceSms the way the receiver does, with sender and body under its keys. It runs
     * onStartCommand with start id 1 and then idles, so the notification or overlay is already
     * shown; the returned controller allows a later destroy().
     */
    private static ServiceController<MyServiceSms> service(String from, String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyServiceSms.class);
        intent.putExtra(MyReceiverSms.KEY_ADD, from);
        intent.putExtra(MyReceiverSms.KEY_CONTENT, body);
        ServiceController<MyServiceSms> controller = Robolectric.buildService(MyServiceSms.class, intent).create().startCommand(0, 1);
        Phone.idle();
        return controller;
    }

    /**
     * Finds the quick-reply overlay among the views added through this context's WindowManager by
     * its rlResent child; null means no overlay is attached.
     */
    private static View overlay(Context context) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.rlResent) != null) {
                return view;
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aKnownContactGetsANotificationThatOpensHome() {
        // True means an app screen is in front, so the service notifies instead of showing the
        // overlay, as the last assertion checks.
        Phone.preferences().edit().putBoolean("key_activity_on_run", true).commit();
        MyServiceSms service = service("5550101", "Lunch?").get();
        Notification notification = shadowOf(notifications()).getNotification(1119);
        assertEquals("Anna Berg", shadowOf(notification).getContentTitle().toString());
        assertEquals("Lunch?", shadowOf(notification).getContentText().toString());
        // This is the intent inside the notification's PendingIntent; MainActivityTest feeds the
        // same extras to MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("key_new_sms_result", false));
        assertEquals("Anna Berg", open.getStringExtra("key_name_new_sms"));
        assertNull(overlay(service));
    }

    @Test
    public void anUnknownNumberIsNotifiedUnderItsNumber() {
        Phone.preferences().edit().putBoolean("key_activity_on_run", true).commit();
        // 5550999 has no contact, so both the title and the name extra fall back to the number.
        service("5550999", "Parcel at the door");
        Notification notification = shadowOf(notifications()).getNotification(1119);
        assertEquals("5550999", shadowOf(notification).getContentTitle().toString());
        assertEquals("5550999", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("key_name_new_sms"));
    }

    @Test
    public void outsideTheAppTheOverlayRepliesAndTheSentReplyIsSaved() {
        // An unread message from this sender, so the read=0 count after the tap shows that
        // expanding the overlay marks it read.
        Phone.sms("5550101", "Lunch?", System.currentTimeMillis(), 1, false);
        // False means no app screen is in front, so the overlay appears, and showing it sets the
        // flag to true.
        Phone.preferences().edit().putBoolean("key_activity_on_run", false).commit();
        MyServiceSms service = service("5550101", "Lunch?").get();
        View overlay = overlay(service);
        assertEquals("Anna Berg", ((TextView) overlay.findViewById(R.id.tvTitleResent)).getText().toString());
        assertEquals("Lunch?", ((TextView) overlay.findViewById(R.id.tvContentResent)).getText().toString());
        assertTrue(Phone.preferences().getBoolean("key_activity_on_run", false));

        // Tapping expands the overlay, leaves no notification 1119 and marks unread inbox messages
        // read.
        overlay.performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.rlResent).getVisibility());
        assertNull(shadowOf(notifications()).getNotification(1119));
        assertEquals(0, count("content://sms/inbox", "read=0"));
        // Eleven seconds is past the ten after which an untouched overlay closes itself (see the
        // last test), so an expanded overlay stays open longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(overlay(service));

        ((TextView) overlay.findViewById(R.id.edtResent)).setText("Sure");
        overlay.findViewById(R.id.tvSendResent).performClick();
        assertEquals("Sure", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertNull(overlay(service));

        // Fakes the sent-status broadcast: action key_send_ok_service, SEND_SMS required, initial
        // result RESULT_OK. Handling it saves the reply in the sent box, stops the service and
        // clears the flag.
        service.sendOrderedBroadcast(new Intent("key_send_ok_service"), android.Manifest.permission.SEND_SMS,
                null, null, Activity.RESULT_OK, null, null);
        Phone.idle();
        assertEquals(1, count("content://sms/sent", "address='5550101' AND body='Sure'"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Phone.preferences().getBoolean("key_activity_on_run", true));
    }

    @Test
    public void aQuickReplyBeyondOnePartGoesAsMultipart() {
        Phone.preferences().edit().putBoolean("key_activity_on_run", false).commit();
        View overlay = overlay(service("5550101", "Lunch?").get());
        overlay.performClick();
        ((TextView) overlay.findViewById(R.id.edtResent)).setText("Привет! ".repeat(12));
        overlay.findViewById(R.id.tvSendResent).performClick();
        // Phone.install() cleared this record, so null shows that nothing went out as a single
        // part.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void theOverlayClosesOnTapAndByItselfAfterTenSeconds() {
        // Reset before each service, since showing an overlay sets the flag to true.
        Phone.preferences().edit().putBoolean("key_activity_on_run", false).commit();
        ServiceController<MyServiceSms> first = service("5550101", "One");
        MyServiceSms service = first.get();
        overlay(service).findViewById(R.id.imClose).performClick();
        assertNull(overlay(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Ends the first service before a second instance starts from a new controller.
        first.destroy();

        Phone.preferences().edit().putBoolean("key_activity_on_run", false).commit();
        MyServiceSms later = service("5550101", "Two").get();
        // At 9 seconds the overlay is still there; one more second, 10 in all, closes it and
        // clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotNull(overlay(later));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(overlay(later));
        assertFalse(Phone.preferences().getBoolean("key_activity_on_run", true));
    }
}

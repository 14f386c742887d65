/*
 * Fills the message store with five SMS and one MMS across three numbers, two of which have
 * contacts, then builds MainActivity and lets queued work finish before reading the screen. Each
 * child of lvSms is printed as name, content and date, prefixed with * when its imNewSms marker is
 * visible.
 */
package com.obdelia.message.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric stands for the phone. The stand-in phone is registered
 * and given a few conversations and contacts, then the real MainActivity is launched; what its
 * list shows is printed and a picture of the screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.install();
        long now = System.currentTimeMillis();
        Phone.contact("Anna Berg", "5550101");
        Phone.contact("Tom Field", "5550102");
        Phone.sms("5550101", "Are we still on for lunch?", now - 2 * Phone.DAY, 1, true);
        Phone.sms("5550101", "Yes, at noon.", now - 2 * Phone.DAY + 60000, 2, true);
        Phone.sms("5550101", "See you at the station", now - 20 * 60000, 1, false);
        Phone.sms("5550102", "Thanks for the photos!", now - 3 * 3600000, 2, true);
        Phone.sms("5550199", "Your parcel is on its way", now - 9 * Phone.DAY, 1, true);
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(255, 152, 0));
        Phone.mms("5550102", "The view from the top", picture, now - 4 * 3600000, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Alternates draining the main looper with 10 ms sleeps, about a second in all, so work
        // done off the main thread can post its results and the list is filled before it is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Picture of the screen: " + Phone.picture(activity, "home").getAbsolutePath());
        ListView list = activity.findViewById(R.id.lvSms);
        // getChildCount counts only the rows laid out on the 360 by 640 dp screen, not every
        // conversation in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println((row.findViewById(R.id.imNewSms).getVisibility() == View.VISIBLE ? "* " : "  ")
                    + text(row, R.id.tvNameSms) + " | " + text(row, R.id.tvContentSms) + " | " + text(row, R.id.tvDate));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

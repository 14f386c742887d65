package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForList();
        return controller.get();
    }

    static void waitForList() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestMessagePerConversation() {
        long now = System.currentTimeMillis();
        Phone.contact("Ann", "5551234");
        Phone.sms("5551234", "old", now - 5000, 1, true);
        Phone.sms("5551234", "newest from Ann", now - 1000, 1, false);
        Phone.sms("5559999", "hello there", now - 3000, 2, true);

        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lvSms);
        assertEquals(2, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView name = list.getChildAt(0).findViewById(R.id.tvNameSms);
        TextView body = list.getChildAt(0).findViewById(R.id.tvContentSms);
        assertEquals("Ann", name.getText().toString());
        assertEquals("newest from Ann", body.getText().toString());
    }
}

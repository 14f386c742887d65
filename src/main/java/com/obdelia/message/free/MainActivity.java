/*
 * Shows the conversation list and routes the user to a conversation, a new message, or the theme,
 * font and bubble settings. onCreate applies the saved theme before inflating the layout, wires
 * the list and buttons, and keeps the sender named by a notification tap. onResume either
 * recreates the screen after a settings change or starts a fresh load. Loads arrive as batches on
 * the UI thread, and a load generation counter drops batches from an older load. Edit mode marks
 * every row with a checkbox state, and Delete removes whole threads whose state is 2 and then
 * reloads.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.message.free.adapter.AdapterListSms;
import com.obdelia.message.free.readsmscontact.AsyntackReadSms;
import com.obdelia.message.free.readsmscontact.UpdateArrSms;
import com.obdelia.message.free.row.ItemSms;
import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;

import java.util.ArrayList;

/**
 * Home: the conversation list, with edit mode to delete conversations, a new message button and
 * the theme, font and bubble settings.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Raised by the settings screens; on return the home screen recreates itself to apply them.
     */
    public static boolean flagUpdate;
    /**
     * Application whose lifecycle callbacks are already registered; static so recreating this
     * screen does not register a second counter.
     */
    private static Application watchedApplication;
    /**
     * Backing list shared with the adapter; cleared at the start of every load and filled batch by
     * batch.
     */
    private ArrayList<ItemSms> arrSms;
    private AdapterListSms adapterListSms;
    private View tvDelete;
    private boolean editMode;
    /**
     * Load generation: raised by each loadSms, so a batch whose captured number differs belongs to
     * a superseded load.
     */
    private int loadCount;
    /**
     * Name or number from a notification tap; cleared once its conversation has been opened, so it
     * opens at most once.
     */
    private String nameNewSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, because views take their style when they
        // are inflated.
        SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int theme = sp.getInt("key_theme", R.style.AppThemeLight);
        setTheme(theme);
        setContentView(R.layout.activity_main);
        watchAppInFront();

        // A single space is the "no photo chosen" default, so the background photo is shown only
        // when the custom theme also has a real URI.
        String uri = sp.getString("key_uri_photo", " ");
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if (theme == R.style.AppThemeCustom && !uri.equals(" ")) {
            Glide.with(this).load(Uri.parse(uri)).into((ImageView) findViewById(R.id.imCustomMain));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            // The overlay opacity defaults to 0.3 when none has been saved.
            findViewById(R.id.viewCustom).setAlpha(sp.getFloat("key_alpha", 0.3f));
        } else if (theme == R.style.AppThemeCustomPing) {
            ((ImageView) findViewById(R.id.imCustomMain)).setImageResource(R.drawable.gradien_ping);
        } else if (theme == R.style.AppThemeCustomBlue) {
            ((ImageView) findViewById(R.id.imCustomMain)).setImageResource(R.drawable.gradien_blue);
        } else if (theme == R.style.AppThemeCustomOrange) {
            ((ImageView) findViewById(R.id.imCustomMain)).setImageResource(R.drawable.gradien_oranger);
        } else if (theme == R.style.AppThemeCustomYellow) {
            ((ImageView) findViewById(R.id.imCustomMain)).setImageResource(R.drawable.gradien_yellow);
        }

        arrSms = new ArrayList<>();
        ListView lvSms = (ListView) findViewById(R.id.lvSms);
        adapterListSms = new AdapterListSms(this, R.layout.row_list_sms, arrSms);
        lvSms.setAdapter(adapterListSms);
        lvSms.setOnItemClickListener(this);
        tvDelete = findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(this);
        findViewById(R.id.tvEdit).setOnClickListener(this);
        findViewById(R.id.tvNewMessage).setOnClickListener(this);
        findViewById(R.id.tvTheme).setOnClickListener(this);
        findViewById(R.id.tvFont).setOnClickListener(this);
        findViewById(R.id.tvBubble).setOnClickListener(this);

        // Tapping the new-message notification opens that sender's conversation once it is listed.
        if (getIntent().getBooleanExtra("key_new_sms_result", false)) {
            nameNewSms = getIntent().getStringExtra("key_name_new_sms");
            // Removing the flag means a recreate, which runs onCreate again with the same intent,
            // does not reopen the conversation.
            getIntent().removeExtra("key_new_sms_result");
        }
    }

    /**
     * Keeps key_activity_on_run true while any screen of the app is started and false once the
     * last one has stopped, so the quick-reply overlay shows only when the app is not in front.
     */
    private void watchAppInFront() {
        // Comparing with the stored application makes registration happen once per process, even
        // across recreates.
        if (watchedApplication == getApplication()) {
            return;
        }
        watchedApplication = getApplication();
        final SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        watchedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the transition from zero to one started screen writes true; moving between
                // screens of the app keeps the count above zero.
                if (started++ == 0) {
                    sp.edit().putBoolean("key_activity_on_run", true).apply();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the drop back to zero writes false.
                if (--started == 0) {
                    sp.edit().putBoolean("key_activity_on_run", false).apply();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flagUpdate) {
            // The flag is cleared before recreate; otherwise the recreated screen's onResume would
            // see it set and recreate again without end.
            flagUpdate = false;
            recreate();
            return;
        }
        loadSms();
    }

    /**
     * Each batch arrives on the UI thread; batches of an older load are dropped.
     */
    private void loadSms() {
        // The generation is captured in a final local so the callback can compare it with the
        // current value. Example: a delete starts load 2 while load 1 is still reading, and
        // batches tagged 1 are ignored.
        final int load = ++loadCount;
        // The list is emptied right away, so rows from the previous load never mix with new
        // batches.
        arrSms.clear();
        adapterListSms.notifyDataSetChanged();
        new AsyntackReadSms(this, new UpdateArrSms() {
            @Override
            public void readOk(ArrayList<ItemSms> batch) {
                if (load == loadCount) {
                    showSms(batch);
                }
            }
        }).execute();
    }

    private void showSms(ArrayList<ItemSms> batch) {
        for (ItemSms itemSms : batch) {
            // Rows that arrive while edit mode is on get state 1, so they show a checkbox like the
            // rows already listed.
            itemSms.setCheckBox(editMode ? 1 : 0);
            arrSms.add(itemSms);
            // The notification sender is matched against either the contact name or the raw
            // number.
            if (nameNewSms != null && (nameNewSms.equals(itemSms.getName()) || nameNewSms.equals(itemSms.getNumber()))) {
                // Clearing the field before opening stops a later row of the same sender, in this
                // or a later batch, from opening a second screen.
                nameNewSms = null;
                openContent(itemSms);
            }
        }
        adapterListSms.notifyDataSetChanged();
    }

    private void openContent(ItemSms itemSms) {
        Intent intent = new Intent(this, ActivityContent.class);
        intent.putExtra("key_thread_id_sms", itemSms.getThread_id());
        intent.putExtra("key_name_sms", itemSms.getName());
        intent.putExtra("key_add_sms", itemSms.getNumber());
        intent.putExtra("key_photo_sms", itemSms.getPhoto());
        intent.putExtra("drag_position", DraggerPosition.RIGHT);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
            // In edit mode a tap opens nothing.
            openContent(arrSms.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                setEditMode(!editMode);
                break;
            case R.id.tvDelete:
                for (ItemSms itemSms : arrSms) {
                    // State 2 marks a row chosen for deletion; the mms-sms conversation URI
                    // removes the whole thread with its messages.
                    if (itemSms.getCheckBox() == 2) {
                        getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + itemSms.getThread_id()), null, null);
                    }
                }
                // Edit mode is left and the list reloaded, because the deleted threads are still
                // in arrSms.
                setEditMode(false);
                loadSms();
                break;
            case R.id.tvNewMessage:
                Intent intent = new Intent(this, ActivityNewSms.class);
                // The new-message screen receives the current conversation list as an extra.
                intent.putExtra("key_arr_sms", arrSms);
                intent.putExtra("drag_position", DraggerPosition.BOTTOM);
                startActivity(intent);
                break;
            case R.id.tvTheme:
                openSetting(ActivityTheme.class);
                break;
            case R.id.tvFont:
                openSetting(ActivityFont.class);
                break;
            case R.id.tvBubble:
                openSetting(ActivityBubble.class);
                break;
        }
    }

    private void setEditMode(boolean editMode) {
        // Each row's state is reset to 1 or 0, so leaving edit mode also drops any chosen rows.
        this.editMode = editMode;
        for (ItemSms itemSms : arrSms) {
            itemSms.setCheckBox(editMode ? 1 : 0);
        }
        ((TextView) findViewById(R.id.tvEdit)).setText(editMode ? "Done" : "Edit");
        tvDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapterListSms.notifyDataSetChanged();
    }

    private void openSetting(Class<? extends Activity> screen) {
        Intent intent = new Intent(this, screen);
        // Settings screens slide in from the left, while a conversation opens from the right and a
        // new message from the bottom.
        intent.putExtra("drag_position", DraggerPosition.LEFT);
        startActivity(intent);
    }
}

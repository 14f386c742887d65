/*
 * Shows a fixed list of seven coloured bubble choices and saves the one the user taps to the
 * private "preferences" store. The window is hosted in a DraggerView, whose slide direction comes
 * from the launching intent's "drag_position" extra. onCreate loads the preferences, sets up the
 * dragger, then fills the list and registers this activity as its click listener. Each tap writes
 * the choice immediately and shows a confirmation toast. Back presses close the activity through
 * the dragger view.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdelia.message.free.adapter.AdapterListViewBubble;
import com.obdelia.message.free.row.ItemBubble;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import java.util.ArrayList;

public class ActivityBubble extends Activity implements AdapterView.OnItemClickListener{

    private DraggerView draggerView;
    private SharedPreferences preferences;
    private ArrayList<ItemBubble> arrBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both enter and exit animations turns off the default window transition for
        // this activity.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);

        preferences = getSharedPreferences("preferences", Activity.MODE_PRIVATE);

        // Both setup calls look up views by id, so they must follow setContentView.
        configIntents();
        initView();
    }

    private void initView(){
        arrBubble = new ArrayList<>();
        arrBubble.add(new ItemBubble("Red", R.drawable.red_dot));
        arrBubble.add(new ItemBubble("Blue", R.drawable.blue_dot));
        arrBubble.add(new ItemBubble("Green", R.drawable.greem_dot));
        arrBubble.add(new ItemBubble("Grey", R.drawable.grey_dot));
        arrBubble.add(new ItemBubble("Pink", R.drawable.pink_dot));
        arrBubble.add(new ItemBubble("Purple", R.drawable.purple_dot));
        arrBubble.add(new ItemBubble("Teal", R.drawable.teal_dot));
        ListView lvBubble = (ListView)findViewById(R.id.lvBubble);
        AdapterListViewBubble bubble = new AdapterListViewBubble(this,R.layout.item_bubble,arrBubble);
        lvBubble.setAdapter(bubble);
        lvBubble.setOnItemClickListener(this);
    }

    private void configIntents() {
        draggerView = (DraggerView) findViewById(R.id.dragger_view);
        // The extra is cast straight to DraggerPosition, so the launching intent is expected to
        // put one under "drag_position".
        draggerView.setDraggerPosition((DraggerPosition)getIntent().getSerializableExtra("drag_position"));
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() { // ham ket thuc activity phair ghi de tren method onBackPressed
        // Back handling goes to the dragger view instead of super, so the default finish is not
        // called here.
        draggerView.closeActivity(); // activity tu bien mat
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // Saves the row's drawable resource id, not the clicked index; tapping the third row
        // stores R.drawable.greem_dot.
        editor.putInt("key_pos_bubble", arrBubble.get(position).getImBubble());
        editor.apply();
        Toast.makeText(this, "Configuration Bubble completed", Toast.LENGTH_SHORT).show();
    }
}

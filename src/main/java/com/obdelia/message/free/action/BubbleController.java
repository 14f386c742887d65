/*
 * Lets the user pick chat bubble backgrounds for their own side and the other side, and previews
 * each pick on two sample text views. The constructor binds the previews and builds two lists that
 * share indexes. It then marks the saved choices and hands the rows to an adapter. The adapter
 * calls back into chooseFontColor with a row index and a side. Picks are kept in the "preferences"
 * file under "bubble_me" and "bubble_you" as drawable resource ids, and the same keys are read
 * again at startup.
 */
package com.obdelia.message.free.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.adapter.AdapterFontColor;
import com.obdelia.message.free.adapter.FontColor;
import com.obdelia.message.free.item.ItemBubble;
import com.obdelia.message.free.item.ItemFontColor;
import com.obdelia.message.free.textcustom.TextIOS;

import java.util.ArrayList;

public class BubbleController implements FontColor {

    private Context context;
    /**
     * One row per bubble style. Its choose flags drive the adapter's markers, and row i describes
     * the same style as arrId entry i.
     */
    private ArrayList<ItemFontColor> arrBubble;
    private AdapterFontColor adapterBubble;
    private MainActivity activity;
    private SharedPreferences preferences;
    private TextIOS tvYou, tvMe;
    /**
     * One drawable pair per row, given as the other side first and the own side second. It must
     * keep the same length and order as arrBubble, because both lists are read with the same
     * position.
     */
    private ArrayList<ItemBubble> arrId;

    public BubbleController(Context context) {
        this.context = context;
        // The context must be a MainActivity, since views are looked up through it.
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        tvYou = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleYou);
        tvMe = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleMe);
        // The saved drawable id is applied directly. With nothing saved, the default drawables are
        // used.
        tvMe.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
        tvYou.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));
        // initData must run before the adapter is built, because the adapter is handed arrBubble.
        initData();
        ListView lvBubble = (ListView) activity.findViewById(R.id.lvBubble);
        adapterBubble = new AdapterFontColor(context, R.layout.item_font_color, arrBubble, this);
        lvBubble.setAdapter(adapterBubble);
        lvBubble.setDividerHeight(0);
    }

    private void initData() {
        arrBubble = new ArrayList<>();
        arrId = new ArrayList<>();
        // Twenty-one rows, one for each of the 21 drawable pairs added below.
        arrBubble.add(new ItemFontColor(R.color.text_bubble1, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble2, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble3, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble4, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble5, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble6, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble7, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble8, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble9, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble10, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble11, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble12, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble13, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble14, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble15, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble16, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble17, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble18, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble19, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble20, false, false));
        arrBubble.add(new ItemFontColor(R.color.text_bubble21, false, false));


        arrId.add(new ItemBubble(R.drawable.bubble_you_red, R.drawable.bubble_me_red));
        arrId.add(new ItemBubble(R.drawable.bubble_you_purple, R.drawable.bubble_me_purple));
        arrId.add(new ItemBubble(R.drawable.bubble_you_pink, R.drawable.bubble_me_pink));
        arrId.add(new ItemBubble(R.drawable.bubble_you_green, R.drawable.bubble_me_green));
        arrId.add(new ItemBubble(R.drawable.bubble_you_default, R.drawable.bubble_me_default_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_default_fake, R.drawable.bubble_me_default));
        arrId.add(new ItemBubble(R.drawable.bubble_you_cafe, R.drawable.bubble_me_cafe_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_cafe_fake, R.drawable.bubble_me_cafe));
        arrId.add(new ItemBubble(R.drawable.bubble_you_blue, R.drawable.bubble_me_blue_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_blue_fake, R.drawable.bubble_me_blue));
        arrId.add(new ItemBubble(R.drawable.bubble_you_teal, R.drawable.bubble_me_teal));
        arrId.add(new ItemBubble(R.drawable.bubble_you_black_fake, R.drawable.bubble_me_black));
        arrId.add(new ItemBubble(R.drawable.bubble_you_black, R.drawable.bubble_me_black_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_doodle_fake, R.drawable.bubble_me_doodle));
        arrId.add(new ItemBubble(R.drawable.bubble_you_doodle, R.drawable.bubble_me_doodle_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_flower_fake, R.drawable.bubble_me_flower));
        arrId.add(new ItemBubble(R.drawable.bubble_you_flower, R.drawable.bubble_me_flower_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_leave_fake, R.drawable.bubble_me_leave));
        arrId.add(new ItemBubble(R.drawable.bubble_you_leave, R.drawable.bubble_me_leave_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_navy_fake, R.drawable.bubble_me_navy));
        arrId.add(new ItemBubble(R.drawable.bubble_you_navy, R.drawable.bubble_me_navy_fake));
        // Marks the row whose drawable equals the saved one, separately for each side. With
        // nothing saved, the own-side marker lands on row 5 and the other-side marker on row 4,
        // the only rows that hold the default drawables. A saved id that matches no row leaves
        // that side unmarked.
        for (int i = 0; i < arrId.size(); i++) {
            if (arrId.get(i).getIdBubbleMe() == preferences.getInt("bubble_me", R.drawable.bubble_me_default)) {
                arrBubble.get(i).setChooseMe(true);
            }
            if (arrId.get(i).getIdBubbleYou() == preferences.getInt("bubble_you", R.drawable.bubble_you_default)) {
                arrBubble.get(i).setChooseYou(true);
            }
        }

    }

    /**
     * The adapter calls this for a tapped row, and isMe picks which preview and key change. Every
     * flag for that side is cleared before one is set, so each side keeps a single marked row. For
     * example, pos 0 with isMe true shows bubble_me_red on the own-side preview and stores its id
     * under "bubble_me".
     */
    @Override
    public void chooseFontColor(int pos, boolean isMe) {
        SharedPreferences.Editor editor = preferences.edit();
        if (isMe) {
            tvMe.setBackgroundResource(arrId.get(pos).getIdBubbleMe());
            for (ItemFontColor item : arrBubble) {
                item.setChooseMe(false);
            }

            arrBubble.get(pos).setChooseMe(true);
            editor.putInt("bubble_me", arrId.get(pos).getIdBubbleMe());
        } else {
            tvYou.setBackgroundResource(arrId.get(pos).getIdBubbleYou());
            for (ItemFontColor item : arrBubble) {
                item.setChooseYou(false);
            }
            arrBubble.get(pos).setChooseYou(true);
            editor.putInt("bubble_you", arrId.get(pos).getIdBubbleYou());
        }
        // The list is refreshed before the edit is written. apply writes in the background, so the
        // preview does not wait on storage.
        adapterBubble.notifyDataSetChanged();
        editor.apply();

    }
}

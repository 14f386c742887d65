/*
 * Lists every file in the fonts asset folder as a row the user can pick, and stores the tapped
 * file name as the text font. Each row carries a choose flag, and only one flag is set at a time,
 * both at startup from the saved name and after a tap. A tap also sets "change_setting" to true
 * and sets the activity's restart flag.
 */
package com.obdelia.message.free.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.adapter.AdapterFont;
import com.obdelia.message.free.item.ItemFont;

import java.io.IOException;
import java.util.ArrayList;

public class FontController {

    private Context context;
    private MainActivity activity;
    private SharedPreferences preferences;
    private ArrayList<ItemFont> itemFonts;

    public FontController(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        itemFonts = new ArrayList<>();
        initView();
    }

    private void initView() {
        ArrayList<String> strings = prepareFont(context, "fonts");
        for (String s : strings) {
            ItemFont itemFont = new ItemFont(s, false);
            itemFonts.add(itemFont);
        }
        final AdapterFont adapterFont = new AdapterFont(context, R.layout.item_font, itemFonts);
        ListView listView = (ListView) activity.findViewById(R.id.lvFont);
        listView.setAdapter(adapterFont);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = preferences.edit();
                // The asset file name itself is stored, such as helvetica-neue-regular_0.ttf for
                // the default.
                editor.putString("text_font", itemFonts.get(position).getFontName());
                editor.putBoolean("change_setting", true);
                editor.apply();
                // Only the tapped position is marked and every other row is cleared.
                for (int i = 0; i < itemFonts.size(); i++) {
                    if (i == position) {
                        itemFonts.get(i).setChoose(true);
                    } else {
                        itemFonts.get(i).setChoose(false);
                    }
                }
                adapterFont.notifyDataSetChanged();
                activity.setFlagRestart(true);

            }
        });
        // With nothing saved, the default file name is matched. If no asset has that name, no row
        // is marked.
        String font = preferences.getString("text_font", "helvetica-neue-regular_0.ttf");
        for (int i = 0; i < itemFonts.size(); i++) {
            if (itemFonts.get(i).getFontName().equals(font)) {
                itemFonts.get(i).setChoose(true);
            } else {
                itemFonts.get(i).setChoose(false);
            }
        }
        adapterFont.notifyDataSetChanged();


    }

    /**
     * Returns the folder's entries in the order AssetManager lists them, or null on an
     * IOException.
     */
    private ArrayList<String> prepareFont(Context context, String dirName) {
        ArrayList<String> fonts = new ArrayList<>();
        try {
            String[] fontNames = context.getAssets().list(dirName);
            if (fontNames.length > 0) {
                for (int i = 0; i < fontNames.length; i++) {
                    fonts.add(fontNames[i]);
                }
            }
            return fonts;
        } catch (IOException e) {
            return null;
        }
    }
}

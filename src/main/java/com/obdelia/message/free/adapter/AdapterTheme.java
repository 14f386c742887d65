/*
 * Turns a list of ItemTheme entries into row views, each showing the theme image loaded by Glide
 * and a check-mark image. The image gets a fixed size worked out from the screen width. The check
 * mark is visible only when the item reports isChoose. Row views are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdelia.message.free.R;
import com.obdelia.message.free.row.ItemTheme;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterTheme extends ArrayAdapter<ItemTheme>{
    private Context context;

    public AdapterTheme(Context context, int resource, ArrayList<ItemTheme> arrTheme) {
        super(context, resource, arrTheme);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemTheme itemTheme = getItem(position);
        ViewHolder viewHolder;

        // Inflation, sizing and the view lookups happen only for a new row view. A recycled view
        // reuses the holder from its tag, so its image keeps the size set when it was first
        // inflated.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
            // Half the screen width, with a 16:9 portrait height
            int width = context.getResources().getDisplayMetrics().widthPixels / 2;
            // Worked example: on a screen 1080 px wide, width is 540 and the height is (int) (540
            // * 1.778) = 960.
            RelativeLayout.LayoutParams paramImTheme = new RelativeLayout.LayoutParams(width, (int) (width * 1.778));
            viewHolder.imTheme = convertView.findViewById(R.id.imTheme);
            viewHolder.imTheme.setLayoutParams(paramImTheme);
            viewHolder.imChoose = convertView.findViewById(R.id.imChoose);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image is loaded on every bind because a recycled view still shows the previous
        // item's image. The placeholder covers the view until the load finishes.
        Glide.with(context)
                .load(itemTheme.getImTheme())
                .placeholder(R.drawable.loading)
                .into(viewHolder.imTheme);

        // Both branches are needed: a recycled view keeps whatever visibility its previous item
        // gave the check mark.
        if (itemTheme.isChoose()){
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }

        return convertView;
    }


    class ViewHolder{
        ImageView imTheme, imChoose;
    }
}

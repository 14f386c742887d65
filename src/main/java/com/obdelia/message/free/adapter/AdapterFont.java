/*
 * Lists the font file names found under assets/fonts and draws each name in its own typeface.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.message.free.R;

import java.util.ArrayList;

/**
 * Font file names of assets/fonts, each drawn in its own typeface.
 */
public class AdapterFont extends ArrayAdapter<String> {

    private Context mContext;

    public AdapterFont(Context context, int resource, ArrayList<String> arrFonts) {
        super(context, resource, arrFonts);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_font, viewGroup, false);
        }
        TextView tvFont = (TextView) view.findViewById(R.id.tvFont);
        tvFont.setText(getItem(position));
        // The name is also the asset file name: "fonts/" plus the item is loaded as the typeface
        // on every getView.
        tvFont.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + getItem(position)));
        return view;
    }
}

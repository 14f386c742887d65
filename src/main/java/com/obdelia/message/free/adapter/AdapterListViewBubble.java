/*
 * Shows the bubble choices in a list, one row per ItemBubble, with its drawable and its label,
 * reusing recycled rows through a ViewHolder.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.message.free.R;
import com.obdelia.message.free.row.ItemBubble;

import java.util.List;

public class AdapterListViewBubble extends ArrayAdapter<ItemBubble> {

    private Context mContext;

    public AdapterListViewBubble(Context context, int resource, List<ItemBubble> list) {
        super(context, resource, list);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Read from the list given to the ArrayAdapter constructor.
        final ItemBubble itemBubble = getItem(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bubble, viewGroup, false);
            viewHolder.imBubble = (ImageView) view.findViewById(R.id.imBubble);
            viewHolder.tvBubble = (TextView) view.findViewById(R.id.tvBubble);
            view.setTag(viewHolder);
        }
        // The holder is always read from the tag, whether the view was just inflated or recycled.
        viewHolder = (ViewHolder) view.getTag();
        // getImBubble supplies a drawable resource id, and getTvBubble the text for the label.
        viewHolder.imBubble.setImageResource(itemBubble.getImBubble());
        viewHolder.tvBubble.setText(itemBubble.getTvBubble());
        return view;
    }

    class ViewHolder {
        ImageView imBubble;
        TextView tvBubble;
    }
}

/*
 * Shows a list of ItemSound rows, each with its name, a check mark when chosen and a play or pause
 * icon, and plays a sound when its icon is tapped. getView binds a row through a ViewHolder and
 * attaches the tap handler. The handler marks only that item as playing and hands its id to one
 * shared MediaPlaySms. When playback ends, MediaPlaySms calls complete, which clears every playing
 * flag so all icons return to play.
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
import com.obdelia.message.free.row.ItemSound;

import java.util.ArrayList;

public class AdapterSound extends ArrayAdapter<ItemSound> implements PlayComplete{

    private Context mContext;
    private ArrayList<ItemSound> arrSound;
    /**
     * One player serves the whole adapter, so starting a new sound releases the one still playing.
     */
    private MediaPlaySms mediaPlaySms;

    public AdapterSound(Context context, int resource, ArrayList<ItemSound> objects) {
        super(context, resource, objects);
        mContext=context;
        arrSound = objects;
        mediaPlaySms = new MediaPlaySms(this);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, so the child views are looked up
        // only once per inflated row.
        if (convertView==null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_sound, parent, false);
            viewHolder.imChoose = (ImageView) convertView.findViewById(R.id.imChooseSound);
            viewHolder.imPlay = (ImageView) convertView.findViewById(R.id.imPlay);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        if(arrSound.get(position).isChoose()){
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        }else
            viewHolder.imChoose.setVisibility(View.GONE);
        viewHolder.tvName.setText(arrSound.get(position).getName());
        if(arrSound.get(position).isPlay())
            viewHolder.imPlay.setImageResource(R.drawable.pause);
        else
            viewHolder.imPlay.setImageResource(R.drawable.play);
        // The listener is set again on every bind because a recycled row may now show another
        // position.
        viewHolder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only the tapped sound is marked as playing
                for(ItemSound item : arrSound)
                    item.setPlay(false);
                arrSound.get(position).setPlay(true);
                notifyDataSetChanged();
                // The item id goes to MediaPlayer.create as a raw resource id; an id of 0 makes
                // MediaPlaySms play the default notification sound instead.
                mediaPlaySms.play(mContext,arrSound.get(position).getId());
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView imChoose;
        TextView tvName;
        ImageView imPlay;
    }

    @Override
    public void complete() {
        for(ItemSound item : arrSound)
            item.setPlay(false);
        notifyDataSetChanged();
    }
}

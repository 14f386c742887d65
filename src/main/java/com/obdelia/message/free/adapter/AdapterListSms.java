/*
 * Binds each conversation in the message list to a row showing a contact photo or an initial, the
 * name or number, an unread marker, the date of the message, and a deletion checkbox. The date is
 * chosen by the message's age: the time of day, a relative phrase or the full date. The checkbox's
 * state lives in each ItemSms as 0, 1 or 2, so a click writes back into the item and a later bind
 * restores it.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.message.free.R;
import com.obdelia.message.free.row.ItemSms;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AdapterListSms extends ArrayAdapter<ItemSms> {

    private ArrayList<ItemSms> arrSms;
    private Context mContext;

    public AdapterListSms(Context context, int resource, ArrayList<ItemSms> objects) {
        super(context, resource, objects);
        this.arrSms = objects;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return arrSms.size();
    }

    @Override
    public ItemSms getItem(int position) {
        return arrSms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its views cached only when there is none to recycle; either
        // way the holder is then read back from the tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.row_list_sms,viewGroup,false);
            viewHolder.imNewSms = (ImageView) view.findViewById(R.id.imNewSms);
            viewHolder.imReadSms = (ImageView) view.findViewById(R.id.imReadSms);
            viewHolder.tvContentSms = (TextView) view.findViewById(R.id.tvContentSms);
            viewHolder.tvNameSms = (TextView) view.findViewById(R.id.tvNameSms);
            viewHolder.tvDateSms = (TextView) view.findViewById(R.id.tvDate);
            viewHolder.imTitle = (CircleImageView) view.findViewById(R.id.imTitle);
            viewHolder.tvNoPhoto = (TextView) view.findViewById(R.id.tvNoPhoto);
            viewHolder.cbDel = (CheckBox) view.findViewById(R.id.cbDel);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        viewHolder.tvContentSms.setText(arrSms.get(position).getBody());

        if(arrSms.get(position).getPhoto() != null){
            viewHolder.tvNoPhoto.setVisibility(View.GONE);
            viewHolder.imTitle.setVisibility(View.VISIBLE);
            // The photo is stored as a URI string and parsed here for the image view.
            viewHolder.imTitle.setImageURI(Uri.parse(arrSms.get(position).getPhoto()));
        }else {
            try {
                viewHolder.tvNoPhoto.setVisibility(View.VISIBLE);
                viewHolder.imTitle.setVisibility(View.GONE);
                // The initial falls back from the name's first letter uppercased, to the number's
                // first character, and then to "NO" when the number is empty.
                String name = "NO";
                if (arrSms.get(position).getName() != null) {
                    name = arrSms.get(position).getName().substring(0, 1).toUpperCase();
                } else {
                    if (!arrSms.get(position).getNumber().isEmpty()) {
                        name = arrSms.get(position).getNumber().substring(0, 1);
                    }
                }
                viewHolder.tvNoPhoto.setText(name);
            }catch (NullPointerException e){
                // A NullPointerException here, such as a null number when the name is also null,
                // shows the chat_group image instead of an initial.
                viewHolder.tvNoPhoto.setVisibility(View.GONE);
                viewHolder.imTitle.setVisibility(View.VISIBLE);
                viewHolder.imTitle.setImageResource(R.drawable.chat_group);
            }
        }

        if(arrSms.get(position).getName() != null) {
            viewHolder.tvNameSms.setText(arrSms.get(position).getName());
        }else {
            // Without a name, the number is shown as the title.
            viewHolder.tvNameSms.setText(arrSms.get(position).getNumber());
        }

        if(arrSms.get(position).isNewSms()) {
            viewHolder.imNewSms.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line
            // up.
            viewHolder.imNewSms.setVisibility(View.INVISIBLE);
        }
        // The age (now minus the message time) is formatted as a date in UTC, so that it starts at
        // 01/01. If its month field reads "01", its day field goes to timeAgo. Otherwise the
        // message's own dd/MM/yyyy is shown.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
        Calendar calendar = Calendar.getInstance();
        long age = calendar.getTimeInMillis() - arrSms.get(position).getDate();
        calendar.setTimeInMillis(age);
        // The age must be formatted in UTC so its day and month fields count from the start; the
        // formatter is then switched back to the device zone, so dateSms shows the message's local
        // time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ageDate = formatter.format(calendar.getTime());
        formatter.setTimeZone(calendar.getTimeZone());
        calendar.setTimeInMillis(arrSms.get(position).getDate());
        String dateSms = formatter.format(calendar.getTime());
        // For example, an age of 50 hours gives day "03" and shows "2 days before", while an age
        // beyond the first month shows the date alone.
        if(ageDate.substring(3,5).equals("01")) {
            viewHolder.tvDateSms.setText(timeAgo(ageDate.substring(0,2),dateSms));
        }else {
            viewHolder.tvDateSms.setText(dateSms.substring(0,10));
        }

        // Checkbox state 0 hides the box, 1 shows it unchecked and any other value shows it
        // checked.
        if(arrSms.get(position).getCheckBox() == 0){
            viewHolder.cbDel.setVisibility(View.GONE);
        }else {
            if(arrSms.get(position).getCheckBox() == 1){
                viewHolder.cbDel.setVisibility(View.VISIBLE);
                viewHolder.cbDel.setChecked(false);
            }else {
                viewHolder.cbDel.setVisibility(View.VISIBLE);
                viewHolder.cbDel.setChecked(true);
            }
        }
        // The listener is replaced on each bind, so a recycled box writes to the item at the row's
        // current position, storing 2 for checked and 1 for unchecked.
        viewHolder.cbDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    arrSms.get(position).setCheckBox(2);
                }else {
                    arrSms.get(position).setCheckBox(1);
                }
            }
        });
        return view;
    }

    /**
     * Maps the age's day field to a label, so "01" (less than 24 hours) gives the hh:mm time with
     * its marker, and "04" (72 to 96 hours) gives "3 days before"; any later day gives the
     * dd/MM/yyyy part.
     */
    private String timeAgo(String day, String dateSms) {
        String date;
        switch (day){
            case "01":
                date = dateSms.substring(11);
                break;
            case "02":
                date = "yesterday";
                break;
            case "03":
                date = "2 days before";
                break;
            case "04":
                date = "3 days before";
                break;
            default:
                date = dateSms.substring(0,10);
                break;
        }
        return date;
    }

    /**
     * Cached child views of one row, kept as the view's tag so each lookup is done once per
     * inflated view.
     */
    class ViewHolder{
        ImageView imNewSms, imReadSms;
        CircleImageView imTitle;
        CheckBox cbDel;
        TextView tvContentSms, tvNameSms, tvDateSms, tvNoPhoto;
    }
}

/*
 * Binds a conversation's rows in a ListView, where each row is a date separator, a sent message or
 * a received message. The row kind picks the layout and the views held in a ViewHolder, and
 * recycled views always match the kind through getItemViewType. A message bubble's drawable
 * depends on whether the next row comes from the same side, and the color of sent bubbles comes
 * from the key_pos_bubble preference, mapped by bubbleEnd and bubbleNo. Message rows show their
 * time of day, while date rows show the time of day, a relative phrase or a full date chosen by
 * the message's age.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.message.free.R;
import com.obdelia.message.free.row.RowContent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AdapterListContent extends ArrayAdapter<RowContent> {

    /**
     * The type values must stay within 0 to getViewTypeCount() - 1, as ListView requires for view
     * recycling.
     */
    private static final int TYPE_ME = 0;
    private static final int TYPE_YOU = 1;
    private static final int TYPE_DATE = 2;
    private LayoutInflater inflater;
    private ArrayList<RowContent> arrContent;
    private SharedPreferences preferences;
    private Context context;

    public AdapterListContent(Context context, int resource, ArrayList<RowContent> arrContent) {
        super(context, resource, arrContent);
        inflater = LayoutInflater.from(context);
        this.arrContent = arrContent;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * LIST TYPE DISPLAY: date row, own message or received message
     */
    @Override
    public int getItemViewType(int position) {
        // The date flag is tested first, so a row flagged as a date change is TYPE_DATE whatever
        // its isMySms value.
        return arrContent.get(position).isDateChange() ? TYPE_DATE :
                (arrContent.get(position).isMySms() ? TYPE_ME : TYPE_YOU);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: TYPE_ME, TYPE_YOU and
        // TYPE_DATE.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return arrContent.size();
    }

    @Override
    public RowContent getItem(int position) {
        return arrContent.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new view is inflated only when there is none to recycle; a recycled view always has
        // this row's type, so its tag holds the matching fields.
        if (view == null) {
            viewHolder = new ViewHolder();
            int type = getItemViewType(position);
            if (type == TYPE_ME) {
                view = inflater.inflate(R.layout.item_sms_me, viewGroup, false);
                viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDateContent);
                viewHolder.rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
                viewHolder.tvContent = (TextView) view.findViewById(R.id.tvSmsMe);
                viewHolder.imSendSms = (ImageView) view.findViewById(R.id.imSmsLoad);
                viewHolder.rlYou = (RelativeLayout) view.findViewById(R.id.rlYou);
                viewHolder.rlMe = (RelativeLayout) view.findViewById(R.id.rlMe);
                viewHolder.imYou = (ImageView) view.findViewById(R.id.imMmsYou);
                viewHolder.imMe = (ImageView) view.findViewById(R.id.imMmsMe);
            } else {
                if (type == TYPE_YOU) {
                    // Received rows use the same layout as sent rows but bind tvSmsYou, and they
                    // leave imSendSms unset, so only sent rows touch the send icon.
                    view = inflater.inflate(R.layout.item_sms_me, viewGroup, false);
                    viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDateContent);
                    viewHolder.rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
                    viewHolder.tvContent = (TextView) view.findViewById(R.id.tvSmsYou);
                    viewHolder.rlYou = (RelativeLayout) view.findViewById(R.id.rlYou);
                    viewHolder.rlMe = (RelativeLayout) view.findViewById(R.id.rlMe);
                    viewHolder.imYou = (ImageView) view.findViewById(R.id.imMmsYou);
                    viewHolder.imMe = (ImageView) view.findViewById(R.id.imMmsMe);
                } else {
                    // Date rows fill only tvDateContent; every other holder field stays null for
                    // them.
                    view = inflater.inflate(R.layout.item_date, viewGroup, false);
                    viewHolder.tvDateContent = (TextView) view.findViewById(R.id.tvDateContent);
                }
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (!arrContent.get(position).isDateChange()) {

            if (arrContent.get(position).isMySms()) {
                // The preference holds the drawable id of the chosen color dot, defaulting to
                // blue_dot, and is mapped to the matching bubbleEnd and bubbleNo drawables.
                int bubbleEnd = bubbleEnd(preferences.getInt("key_pos_bubble",R.drawable.blue_dot));
                int bubbleNo = bubbleNo(preferences.getInt("key_pos_bubble",R.drawable.blue_dot));
                // The last row has no next row, so it gets bubbleEnd without reading position + 1,
                // which would be out of range.
                if (position == arrContent.size() - 1) {
                    viewHolder.rlMe.setBackgroundResource(bubbleEnd);
                }else {
                    // A sent message followed by another sent message gets bubbleNo, and only the
                    // last of a run gets bubbleEnd; for example, three sent rows in a row show
                    // bubbleNo, bubbleNo, bubbleEnd.
                    if(arrContent.get(position+1).isMySms()) {
                        viewHolder.rlMe.setBackgroundResource(bubbleNo);
                    }else {
                        viewHolder.rlMe.setBackgroundResource(bubbleEnd);
                    }
                }
                // Send state 0 hides the icon, 1 shows the load image with the anim_send animation
                // and 2 shows the error image; the animation is cleared in the other cases so a
                // recycled view stops spinning.
                switch (arrContent.get(position).getSendState()) {
                    case 0:
                        viewHolder.imSendSms.setVisibility(View.GONE);
                        viewHolder.imSendSms.clearAnimation();
                        break;
                    case 1:
                        viewHolder.imSendSms.setVisibility(View.VISIBLE);
                        viewHolder.imSendSms.setImageResource(R.drawable.load);
                        viewHolder.imSendSms.startAnimation(AnimationUtils.loadAnimation(context,R.anim.anim_send));
                        break;
                    case 2:
                        viewHolder.imSendSms.setVisibility(View.VISIBLE);
                        viewHolder.imSendSms.clearAnimation();
                        viewHolder.imSendSms.setImageResource(R.drawable.error);
                        break;
                }
                // The image view is hidden when there is no bitmap, so a recycled row never shows
                // an earlier message's picture.
                if (arrContent.get(position).getBitmapMMS() != null) {
                    viewHolder.imMe.setImageBitmap(arrContent.get(position).getBitmapMMS());
                    viewHolder.imMe.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imMe.setVisibility(View.GONE);
                }
            }else {
                if (arrContent.get(position).getBitmapMMS() != null) {
                    viewHolder.imYou.setImageBitmap(arrContent.get(position).getBitmapMMS());
                    viewHolder.imYou.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imYou.setVisibility(View.GONE);
                }
                // Received rows mirror the sent rule: bubble_you_no when the next row is also
                // received, and bubble_you at the end of a run or the list.
                if (position == arrContent.size() - 1) {
                    viewHolder.rlYou.setBackgroundResource(R.drawable.bubble_you);
                }else{
                    if(!arrContent.get(position + 1).isMySms()) {
                        viewHolder.rlYou.setBackgroundResource(R.drawable.bubble_you_no);
                    }else {
                        viewHolder.rlYou.setBackgroundResource(R.drawable.bubble_you);
                    }
                }

            }
            // The time label appears only when the margin is 20 or more, so a row with margin 25
            // shows its time and one with margin 0 hides it.
            if(arrContent.get(position).getMarginLayout() < 20) {
                viewHolder.tvDate.setVisibility(View.GONE);
            }else {
                viewHolder.tvDate.setVisibility(View.VISIBLE);
            }
            // The negative left margin with an equal right margin slides the content left by the
            // margin without changing its width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(-arrContent.get(position).getMarginLayout(), 0, arrContent.get(position).getMarginLayout(), 0);
            viewHolder.rlContent.setLayoutParams(params);
            viewHolder.tvContent.setText(arrContent.get(position).getBody());
            // In "dd/MM/yyyy hh:mm aaa" characters 0 to 9 are the date and index 10 is a space, so
            // substring(11) leaves the hh:mm time and the AM/PM marker.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(arrContent.get(position).getDate());
            String date = formatter.format(calendar.getTime());
            viewHolder.tvDate.setText(date.substring(11));
        } else {
            // Now minus the row time is formatted as a date in UTC, so that it starts at 01/01;
            // while its month field reads "01", its two-digit day field is passed to timeAgo.
            // dateSms is the row's own time in the same format.
            Calendar age = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            age.setTimeInMillis(System.currentTimeMillis() - arrContent.get(position).getDate());
            String dateSms = android.text.format.DateFormat.format("dd/MM/yyyy hh:mm aaa", new Date(arrContent.get(position).getDate())).toString();
            String ageDate = android.text.format.DateFormat.format("dd/MM/yyyy hh:mm aaa", age).toString();
            // As a worked case, an age of 26 hours gives day field "02" in month "01" and shows
            // "yesterday", while an age of 40 days falls in month "02" and shows the message's own
            // dd/MM/yyyy.
            viewHolder.tvDateContent.setText(ageDate.substring(3,5).equals("01") ? timeAgo(ageDate.substring(0,2),dateSms) : dateSms.substring(0,10));
        }
        return view;
    }

    /**
     * "01" gives the time of day, "02" to "04" give a relative phrase, and anything else gives the
     * first 10 characters, dd/MM/yyyy. dateSms must be in the "dd/MM/yyyy hh:mm aaa" layout.
     */
    private String timeAgo(String day, String dateSms) {
        String date;
        switch (day) {
            case "01":
                // Characters from index 11 are the hh:mm time with its AM/PM marker.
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
     * Caches a row's child views and is stored as the view's tag, so findViewById runs only once
     * per inflated view; which fields are filled depends on the row type.
     */
    class ViewHolder {
        TextView tvContent, tvDate, tvDateContent;
        RelativeLayout rlContent, rlYou, rlMe;
        ImageView imSendSms, imYou, imMe;
    }

    /**
     * Maps the saved dot drawable id to the bubble drawable used for the last sent row of a run;
     * any id not listed, teal among them, falls to the teal bubble.
     */
    private int bubbleEnd(int pos) {
        int bubble;
        switch (pos){
            case R.drawable.blue_dot:
                bubble = R.drawable.bubble_blue;
                break;
            case R.drawable.grey_dot:
                bubble = R.drawable.bubble_gray;
                break;
            case R.drawable.pink_dot:
                bubble = R.drawable.bubble_pink;
                break;
            case R.drawable.purple_dot:
                bubble = R.drawable.bubble_purple;
                break;
            case R.drawable.red_dot:
                bubble = R.drawable.bubble_red;
                break;
            case R.drawable.greem_dot:
                bubble = R.drawable.bubble_green;
                break;
            default:
                bubble = R.drawable.bubble_teal;
                break;
        }
        return bubble;
    }

    /**
     * Same mapping as bubbleEnd, but to the drawables for a sent row followed by another sent row;
     * unlisted ids also fall to teal.
     */
    private int bubbleNo(int pos) {
        int bubble;
        switch (pos){
            case R.drawable.blue_dot:
                bubble = R.drawable.bubble_blue_no;
                break;
            case R.drawable.grey_dot:
                bubble = R.drawable.bubble_gray_no;
                break;
            case R.drawable.pink_dot:
                bubble = R.drawable.bubble_pink_no;
                break;
            case R.drawable.purple_dot:
                bubble = R.drawable.bubble_purple_no;
                break;
            case R.drawable.red_dot:
                bubble = R.drawable.bubble_red_no;
                break;
            case R.drawable.greem_dot:
                bubble = R.drawable.bubble_green_no;
                break;
            default:
                bubble = R.drawable.bubble_teal_no;
                break;
        }
        return bubble;
    }
}

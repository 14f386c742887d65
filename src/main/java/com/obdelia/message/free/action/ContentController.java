/*
 * Runs the conversation screen for one thread: the header photo and name, the message list, a
 * sideways drag that shifts the rows, and a copy/delete popup on long press. Messages arrive in
 * two ways: the delayed background load calls loadSmsMms, and outside code pushes new ones through
 * addMessage. A long press records textCopy, idDel and pos, and the copy and delete taps then use
 * those values, so they rely on that order. onDestroy stops a load that is still pending or
 * running.
 */
package com.obdelia.message.free.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.adapter.AdapterContent;
import com.obdelia.message.free.customlistview.SwipeGestureListener;
import com.obdelia.message.free.item.ItemThreadMessage;
import com.obdelia.message.free.item.Message;
import com.obdelia.message.free.read.LoadAllMessage;
import com.obdelia.message.free.read.mesage.AsyncTackLoadMessageWithThreadId;
import com.obdelia.message.free.textcustom.TextIOS;
import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class ContentController implements View.OnClickListener, LoadAllMessage, View.OnTouchListener, AdapterView.OnItemLongClickListener {

    private Context context;
    private UpdateLayoutHome updateLayoutHome;
    private MainActivity activity;
    private ListView lvContent;
    private ArrayList<Message> arrMessage;
    private ClickItem clickItem;
    private LinearLayout llCopy;
    private AdapterContent adapterContent;
    private AsyncTackLoadMessageWithThreadId withThreadId;
    private long threadId, idDel;
    private String number, uriPhoto, name, textCopy;
    private ActionLayout actionLayout;
    /**
     * posX is the drag start, xLayoutCopy and yLayoutCopy are the last touch point used to place
     * the popup, and pos is the long-pressed index into arrMessage.
     */
    private int posX, xLayoutCopy, yLayoutCopy, pos;
    private Handler handler;

    public ContentController(Context context, ActionLayout actionLayout,
                             String number, String uriPhoto, String name, long threadId, UpdateLayoutHome updateLayoutHome, ClickItem clickItem) {
        this.context = context;
        activity = (MainActivity) context;
        this.updateLayoutHome = updateLayoutHome;
        this.clickItem = clickItem;
        this.actionLayout = actionLayout;
        this.name = name;
        this.number = number;
        this.uriPhoto = uriPhoto;
        this.threadId = threadId;

        // The activity is given the current number before any view is built.
        activity.setNumber(this.number);
        initView();

    }

    private void initView() {
        arrMessage = new ArrayList<>();
        adapterContent = new AdapterContent(context, R.layout.item_list_content, arrMessage);
        handler = new Handler();
        // The load waits for the fragment animation duration before it starts. onDestroy removes
        // this runnable if it has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                withThreadId = new AsyncTackLoadMessageWithThreadId(context, ContentController.this);
                withThreadId.execute(threadId);
            }
        }, context.getResources().getInteger(R.integer.anim_duration_fragment));
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) activity.findViewById(R.id.imTabContent);
        if (uriPhoto.isEmpty()) {
            imageView.setImageResource(R.drawable.ic_contact);
        } else {
            Glide.with(context).load(Uri.parse(uriPhoto)).into(imageView);
        }
        TextView tvName = (TextView) activity.findViewById(R.id.tvTabContent);
        if (name.isEmpty()) {
            tvName.setText(number);
        } else {
            tvName.setText(name);
        }
        ImageView imInfo = (ImageView) activity.findViewById(R.id.imTabContentInfo);
        imInfo.setOnClickListener(this);

        lvContent = (ListView) activity.findViewById(R.id.lvContent);
        lvContent.setAdapter(adapterContent);
        // The ListView may already carry a header from an earlier controller, and this check keeps
        // it to one.
        if (lvContent.getHeaderViewsCount() == 0) {
            View viewHeader = LayoutInflater.from(context).inflate(R.layout.header_list_view_content, null);
            // Passing false makes the header unselectable, which onItemLongClick relies on when it
            // subtracts one from positions.
            lvContent.addHeaderView(viewHeader, null, false);
        }
        lvContent.setDividerHeight(0);
        SwipeGestureListener swMessage = new SwipeGestureListener(context, lvContent, null);
        lvContent.setOnTouchListener(swMessage);
        lvContent.setOnScrollListener(swMessage);
        lvContent.setAdapter(adapterContent);
        lvContent.setSelection(arrMessage.size() - 1);
        lvContent.setOnItemLongClickListener(this);

        View viewTouch = activity.findViewById(R.id.viewTouchContent);
        viewTouch.setOnTouchListener(this);
        View viewGone = activity.findViewById(R.id.viewGoneLayoutCopyContent);
        viewGone.setOnTouchListener(this);
        llCopy = (LinearLayout) activity.findViewById(R.id.llCopyDelContent);
        TextIOS tvCopy = (TextIOS) activity.findViewById(R.id.tvCopyContent);
        tvCopy.setOnClickListener(this);
        TextIOS tvDel = (TextIOS) activity.findViewById(R.id.tvDelContent);
        tvDel.setOnClickListener(this);

    }

    @Override
    public void loadSmsMms(ArrayList<Message> arrMessage) {
        // Loaded history is inserted at the front, so messages that addMessage added while the
        // load ran stay after it. The list then scrolls to the newest row.
        this.arrMessage.addAll(0, arrMessage);
        adapterContent.notifyDataSetChanged();
        lvContent.setSelection(this.arrMessage.size() - 1);
    }

    /**
     * A message of type 1 is always appended. A message of any other type is appended only when
     * its status is 32. Otherwise it just copies its status onto the last message in the list.
     */
    public void addMessage(Message item) {
        if (item.getType() != 1) {
            if (item.getStatus() == 32) {
                arrMessage.add(item);
            } else {
                arrMessage.get(arrMessage.size() - 1).setStatus(item.getStatus());
            }
        } else {
            arrMessage.add(item);
        }
        adapterContent.notifyDataSetChanged();
        lvContent.setSelection(arrMessage.size() - 1);
    }

    public void onDestroy() {
        // A load that has not started yet is dropped.
        handler.removeCallbacksAndMessages(null);
        // the loader is only created after the delayed start
        if (withThreadId != null) {
            withThreadId.setFlagCancel(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imTabContentInfo:
                actionLayout.showLayoutContact();
                // The thread id is passed as the id, with isMms false.
                clickItem.clickItemMessage(number, uriPhoto, name, threadId, false);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
                break;
            case R.id.tvDelContent:
                // Deletion uses the idDel and pos recorded by the last long press.
                activity.delMessageWithId(idDel);
                llCopy.setVisibility(View.GONE);
                arrMessage.remove(pos);
                adapterContent.notifyDataSetChanged();
                // When the last message is gone, the home entry is cleared with null and the
                // screen closes.
                if (arrMessage.size() == 0) {
                    updateLayoutHome.update(null);
                    activity.onBackPressed();
                } else {
                    // The home preview changes only when the deleted row was the newest. With five
                    // messages, deleting pos 4 leaves four, so pos equals the size and the preview
                    // is rebuilt from index 3. Deleting pos 2 leaves the preview unchanged.
                    if (pos == arrMessage.size()) {
                        int p = arrMessage.size() - 1;
                        ItemThreadMessage itemSend = new ItemThreadMessage(number, arrMessage.get(p).getBody(), name,
                                uriPhoto, arrMessage.get(p).getDate(), 1, threadId, 0, false);
                        updateLayoutHome.update(itemSend);
                    }
                }
                break;
            case R.id.tvCopyContent:
                // The clipboard entry is plain text labelled "copied".
                ClipData clip = ClipData.newPlainText("copied", textCopy);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                llCopy.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.viewTouchContent:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // l is half the leftward drag distance: a press at x 500 moved to 440
                        // gives 30. Rightward drags give zero or less and are ignored. So are
                        // values above text_date_move, which leave the rows at their last offset.
                        int l = (int) ((posX - event.getRawX()) / 2);
                        if (l <= context.getResources().getDimension(R.dimen.text_date_move) && l > 0) {
                            for (Message rowContent : arrMessage) {
                                rowContent.setChangeLayout(l);
                            }
                        } else {
                            return true;
                        }
                        adapterContent.notifyDataSetChanged();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger puts every row back to offset 0.
                        for (Message rowContent : arrMessage) {
                            rowContent.setChangeLayout(0);
                        }
                        adapterContent.notifyDataSetChanged();
                        break;
                }
                // The whole drag gesture is consumed here.
                return true;
            case R.id.viewGoneLayoutCopyContent:
                // A touch while the popup is showing hides it. Otherwise the touch point is stored
                // for placing the next popup. Returning false leaves the touch unconsumed.
                if (llCopy.getVisibility() == View.VISIBLE) {
                    llCopy.setVisibility(View.GONE);
                } else {
                    xLayoutCopy = (int) event.getX();
                    yLayoutCopy = (int) event.getY();
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llCopy.getLayoutParams();
        // The popup is placed up and to the left of the last recorded touch, offset by its own
        // width and height, then kept on screen. If width_layout_copy were 100 px on a 1080 px
        // screen, a touch at x 50 gives -50 and is raised to 0. A touch at x 1000 gives 900, which
        // is above 880, so it is lowered to 880.
        int w = (int) (xLayoutCopy - context.getResources().getDimension(R.dimen.width_layout_copy));
        int h = (int) (yLayoutCopy - context.getResources().getDimension(R.dimen.height_layout_copy));
        if (w < 0) {
            w = 0;
        } else {
            if (w > context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.width_layout_copy) * 2) {
                w = (int) (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.width_layout_copy) * 2);
            }
        }
        if (h < 0) {
            h = 0;
        }
        layoutParams.setMargins(w, h, 0, 0);
        llCopy.setLayoutParams(layoutParams);
        llCopy.setVisibility(View.VISIBLE);
        // position - 1 because the header view takes list position 0; it is not selectable, so
        // it is never long-pressed.
        textCopy = adapterContent.getItem(position - 1).getBody();
        idDel = adapterContent.getItem(position - 1).getId();
        pos = position - 1;
        // Returning true consumes the long press.
        return true;
    }


}

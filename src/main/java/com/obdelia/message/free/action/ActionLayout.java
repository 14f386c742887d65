/*
 * Switches the main screen between home, new-message, conversation, contact, settings and
 * settings-detail panels by animating one panel and its tab bar in while another goes out. All
 * views are looked up once from the MainActivity at construction, so its layout must already be
 * inflated. Each show method records a state number from 1 to 5 in the activity. onBack takes that
 * number and plays the reverse transition without changing the stored state. ActionClick.onBack
 * branches on the same numbers 1, 2 and 4.
 */
package com.obdelia.message.free.action;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.textcustom.TextIOS;

public class ActionLayout {

    private Context context;
    /**
     * One tab bar per panel; the bar of the visible panel is shown and the one it replaces is
     * hidden.
     */
    private RelativeLayout tabHome, tabNewSms, tabContent, tabContact, tabSetting, tabSettingContent;
    private RelativeLayout layoutHome, layoutNewSms, layoutContent;
    private LinearLayout layoutContact, layoutSetting;
    /**
     * Shared media bar used by the new-message, conversation and contact transitions; settings
     * transitions pass null so it is left as it is.
     */
    private LinearLayout tabMedia;
    private TextIOS tvTitle;
    /**
     * Detail view last given to showLayoutSettingContent, kept so onBack(5) can hide it again.
     */
    private View view;
    private MainActivity activity;

    /**
     * context must be the MainActivity, as it is cast for findViewById and setStateLayout.
     */
    public ActionLayout(Context context) {
        this.context = context;
        this.activity = (MainActivity) context;
        initTab();
        initLayout();
    }

    private void initTab() {
        tabHome = (RelativeLayout) activity.findViewById(R.id.tabHome);
        tabNewSms = (RelativeLayout) activity.findViewById(R.id.tabNewSms);
        tabContent = (RelativeLayout) activity.findViewById(R.id.tabContent);
        tabContact = (RelativeLayout) activity.findViewById(R.id.tabContact);
        tabSetting = (RelativeLayout) activity.findViewById(R.id.tabSetting);
        tabMedia = (LinearLayout) activity.findViewById(R.id.tabMedia);
        tabSettingContent = (RelativeLayout) activity.findViewById(R.id.tabSettingContent);
        tvTitle = (TextIOS) activity.findViewById(R.id.tvTabSettingTitleContent);
    }

    private void initLayout() {
        layoutHome = (RelativeLayout) activity.findViewById(R.id.layoutHome);
        layoutNewSms = (RelativeLayout) activity.findViewById(R.id.layoutNewSms);
        layoutContent = (RelativeLayout) activity.findViewById(R.id.layoutContent);
        layoutContact = (LinearLayout) activity.findViewById(R.id.layoutContact);
        layoutSetting = (LinearLayout) activity.findViewById(R.id.layoutSetting);
    }

    public void showLayoutNewSms() {
        animView(layoutNewSms, layoutHome, R.anim.up_bottom_to_top, R.anim.down_bottom_to_top,
                tabNewSms, tabHome, tabMedia, true, false);
        activity.setStateLayout(1);
    }

    public void showLayoutContent() {
        animView(layoutContent, layoutHome, R.anim.up_right_to_left, R.anim.down_right_to_left,
                tabContent, tabHome, tabMedia, true, false);
        activity.setStateLayout(2);
    }

    /**
     * Contact opens from the conversation panel, not home, and passes isLayoutContact true so the
     * media bar fades out.
     */
    public void showLayoutContact() {
        animView(layoutContact, layoutContent, R.anim.up_right_to_left, R.anim.down_right_to_left,
                tabContact, tabContent, tabMedia, true, true);
        activity.setStateLayout(3);
    }

    public void showLayoutSetting() {
        animView(layoutSetting, layoutHome, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting,
                tabSetting, tabHome, null, true, false);
        activity.setStateLayout(4);
    }

    /**
     * The caller supplies the incoming panel; its title is set before the animation starts.
     */
    public void showLayoutSettingContent(View view, String title) {
        tvTitle.setText(title);
        this.view = view;
        animView(view, layoutSetting, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting,
                tabSettingContent, tabSetting, null, true, false);
        activity.setStateLayout(5);
    }

    /**
     * viewUp and tabUp always belong to the deeper panel, viewDown and tabDown to the one beneath
     * it, and isIn picks the direction. Going in shows the deeper pair and hides the lower one;
     * going back does the reverse. Both panels always animate with the given ids, while the tabs
     * use fade-in and fade-out.
     */
    private void animView(View viewUp, View viewDown, int idUp, int idDown,
                          View tabUp, View tabDown, View tabMedia, boolean isIn, boolean isLayoutContact) {

        viewUp.startAnimation(AnimationUtils.loadAnimation(context, idUp));
        viewDown.startAnimation(AnimationUtils.loadAnimation(context, idDown));

        if (isIn) {
            tabUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            tabDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            // isLayoutContact flips the media bar: entering contact hides it and leaving contact
            // shows it again, while the other panels show it on entry and hide it on exit.
            if (tabMedia != null) {
                if (!isLayoutContact) {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabMedia.setVisibility(View.VISIBLE);
                } else {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabMedia.setVisibility(View.GONE);
                }
            }
            tabUp.setVisibility(View.VISIBLE);
            tabDown.setVisibility(View.GONE);
            viewUp.setVisibility(View.VISIBLE);
            viewDown.setVisibility(View.GONE);
        } else {
            if (tabMedia != null) {
                if (isLayoutContact) {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabMedia.setVisibility(View.VISIBLE);
                } else {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabMedia.setVisibility(View.GONE);
                }
            }
            tabDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            tabUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            tabUp.setVisibility(View.GONE);
            tabDown.setVisibility(View.VISIBLE);
            viewUp.setVisibility(View.GONE);
            viewDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each case replays its show call with isIn false and the reverse animations, e.g. state 3
     * returns from contact to the conversation panel and fades the media bar back in. Any other
     * number does nothing.
     */
    public void onBack(int stateLayout) {
        switch (stateLayout) {
            case 1:
                animView(layoutNewSms, layoutHome, R.anim.up_top_to_bottom, R.anim.down_top_to_bottom,
                        tabNewSms, tabHome, tabMedia, false, false);
                break;
            case 2:
                animView(layoutContent, layoutHome, R.anim.up_left_to_right, R.anim.down_left_to_right,
                        tabContent, tabHome, tabMedia, false, false);
                break;
            case 3:
                animView(layoutContact, layoutContent, R.anim.up_left_to_right, R.anim.down_left_to_right,
                        tabContact, tabContent, tabMedia, false, true);
                break;
            case 4:
                animView(layoutSetting, layoutHome, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting,
                        tabSetting, tabHome, null, false, false);
                break;
            case 5:
                animView(view, layoutSetting, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting,
                        tabSettingContent, tabSetting, null, false, false);
                break;
        }
    }
}

/*
 * Text label that uses the same preference-selected font as the matching input field. Each
 * constructor applies it, so the font holds however the view is created.
 */
package com.obdelia.message.free.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIOS extends TextView {

    public TextViewIOS(final Context context) {
        super(context);
        this.setType(context);
    }

    public TextViewIOS(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setType(context);
    }

    public TextViewIOS(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        this.setType(context);
    }

    /**
     * Builds the asset path from the stored key_pos_font name, or Roboto-Light.ttf if none is
     * saved. createFromAsset throws if no asset has that name, which makes the view's construction
     * fail.
     */
    private void setType(final Context context) {
        SharedPreferences pre = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"
                + pre.getString("key_pos_font", "Roboto-Light.ttf")));
    }
}

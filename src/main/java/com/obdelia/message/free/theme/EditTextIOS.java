/*
 * Text input field that applies a font chosen by the user, stored by file name in private shared
 * preferences. Every constructor calls setType, so instances created in code and instances
 * inflated from XML both get it.
 */
package com.obdelia.message.free.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextIOS extends EditText {

    public EditTextIOS(final Context context) {
        super(context);
        this.setType(context);
    }

    public EditTextIOS(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setType(context);
    }

    public EditTextIOS(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        this.setType(context);
    }

    /**
     * Looks up key_pos_font, falling back to Roboto-Light.ttf, and loads that file from the assets
     * fonts folder. The font is read only at construction, so a later preference change leaves
     * existing fields unchanged.
     */
    private void setType(final Context context) {
        SharedPreferences pre = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"
                + pre.getString("key_pos_font", "Roboto-Light.ttf")));
    }
}

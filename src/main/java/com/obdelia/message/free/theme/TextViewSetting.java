/*
 * Text label that always uses the bundled fonts/bold-font.ttf asset. Every constructor applies it,
 * so code-created and XML-inflated instances match.
 */
package com.obdelia.message.free.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSetting extends TextView {

    public TextViewSetting(final Context context) {
        super(context);
        this.setType(context);
    }

    public TextViewSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setType(context);
    }

    public TextViewSetting(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        this.setType(context);
    }

    /**
     * Loads a new Typeface from assets on each call and reads no preference, so this font cannot
     * be switched at runtime.
     */
    private void setType(final Context context) {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/bold-font.ttf"));
    }
}

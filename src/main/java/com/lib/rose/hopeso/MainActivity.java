/*
 * Inflates a layout when the activity is created and attaches click listeners to two views inside
 * it.
 */
package com.lib.rose.hopeso;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_bar_title_item);
        // Each listener is constructed with this activity as its only argument.
        findViewById(R.dimen.abc_action_bar_default_height_material).setOnClickListener(new a(this));
        findViewById(R.dimen.abc_action_bar_default_padding_material).setOnClickListener(new b(this));
    }
}

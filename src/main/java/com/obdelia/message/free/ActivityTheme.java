/*
 * Lets the user pick an app theme from a grid and, for the custom theme, pick a background image
 * and the opacity of an overlay view. The chosen theme, the overlay opacity and the picked image
 * URI are written to the "preferences" SharedPreferences file under key_theme, key_alpha and
 * key_uri_photo. onCreate builds the view, reads the dragger position from the launching intent,
 * builds the theme list and marks the saved theme, then wires the grid and seek bar. Choosing any
 * theme sets MainActivity.flagUpdate, and returning from the image picker sets a RESULT_OK result
 * carrying key_result.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obdelia.message.free.adapter.AdapterTheme;
import com.obdelia.message.free.row.ItemTheme;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ActivityTheme extends Activity implements AdapterView.OnItemClickListener {

    private DiscreteSeekBar seekAlpha;
    private DraggerView draggerView;
    private View view;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Current overlay opacity from 0 to 1, shared by the seek bar listener, which updates it on
     * every move, and by onStopTrackingTouch, which saves it.
     */
    private float alpha;
    private ArrayList<ItemTheme> arrTheme;
    private AdapterTheme adapterTheme;
    /**
     * Request code for the image picker, matched in onActivityResult to tell the picker's result
     * apart from any other.
     */
    private static final int PICK_IMAGE = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        // The layout must be set before configIntents and initView, because both look up views by
        // id.
        setContentView(R.layout.activity_theme);
        preferences = getSharedPreferences("preferences",MODE_PRIVATE);
        editor = preferences.edit();
        configIntents();
        // initData must run before initView, because the adapter built there wraps arrTheme and
        // shows its chosen flags.
        initData();
        initView();
    }

    /**
     * GET DATA FROM THEME COLOR
     */
    private void initData() {
        arrTheme = new ArrayList<>();
        arrTheme.add(new ItemTheme(R.drawable.im_white,R.style.AppThemeLight,false));
        arrTheme.add(new ItemTheme(R.drawable.im_dark,R.style.AppThemeDark,false));
        arrTheme.add(new ItemTheme(R.drawable.im_cus,R.style.AppThemeCustom,false));
        arrTheme.add(new ItemTheme(R.drawable.im_pink,R.style.AppThemePink,false));
        arrTheme.add(new ItemTheme(R.drawable.im_blue,R.style.AppThemeBlue,false));
        arrTheme.add(new ItemTheme(R.drawable.im_purple,R.style.AppThemeDeep,false));
        arrTheme.add(new ItemTheme(R.drawable.im_gray,R.style.AppThemeGray,false));
        arrTheme.add(new ItemTheme(R.drawable.im_green,R.style.AppThemeGreen,false));
        arrTheme.add(new ItemTheme(R.drawable.im_teal,R.style.AppThemeTeal,false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_pink,R.style.AppThemeCustomPing,false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_blue,R.style.AppThemeCustomBlue,false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_orange,R.style.AppThemeCustomOrange,false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_yallow,R.style.AppThemeCustomYellow,false));

        // Only the first theme whose style id equals the saved key_theme is marked; with nothing
        // saved the default, AppThemeLight, matches the first entry.
        for(ItemTheme itemTheme : arrTheme){
            if(itemTheme.getTheme() == preferences.getInt("key_theme",R.style.AppThemeLight)){
                itemTheme.setChoose(true);
                break;
            }
        }
    }

    /**
     * CONFIG FOR THEME COLOR
     */
    private void initView() {
        view = findViewById(R.id.viewAlpha);
        // The overlay starts fully transparent; it becomes visible only for the custom theme,
        // further down or in onItemClick.
        view.setAlpha(0.f);
        seekAlpha = (DiscreteSeekBar) findViewById(R.id.seeAlpha);
        GridView gridView = (GridView) findViewById(R.id.gvTheme);
        adapterTheme = new AdapterTheme(this,R.layout.item_theme,arrTheme);
        gridView.setAdapter(adapterTheme);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the grid turns off sliding so the grid can scroll, until the finger
                // lifts. Returning false lets the grid still handle the touch and item clicks.
                draggerView.setSlideEnabled(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL);
                return false;
            }
        });

        alpha = preferences.getFloat("key_alpha",0.f);
        // Progress is the opacity in percent, so a saved 0.3 sets the bar to 30.
        seekAlpha.setProgress((int)(alpha * 100));
        seekAlpha.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Converts percent back to a fraction, so 45 gives 0.45; the view changes at once
                // but the value is saved only when the drag stops.
                alpha = value / 100.f;
                view.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                editor.putFloat("key_alpha",alpha);
                editor.apply();
            }
        });
        // With the custom theme already saved, the overlay and seek bar are shown and the overlay
        // takes the saved opacity, here defaulting to 0.3 rather than the 0 used for the seek bar
        // above.
        if(preferences.getInt("key_theme",R.style.AppThemeLight) == R.style.AppThemeCustom){
            view.setVisibility(View.VISIBLE);
            view.setAlpha(preferences.getFloat("key_alpha",0.3f));
            seekAlpha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EVENT CHOOSE THEME COLOR
     * @param parent grid of themes
     * @param view clicked item view
     * @param position position of the chosen theme
     * @param id row id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!MainActivity.flagUpdate){
            MainActivity.flagUpdate = true;
        }
        // The theme is saved at once, before the picker opens, so it is kept even if no image is
        // picked.
        editor.putInt("key_theme",arrTheme.get(position).getTheme());
        editor.apply();
        if(arrTheme.get(position).getTheme() == R.style.AppThemeCustom){
            this.view.setVisibility(View.VISIBLE);
            seekAlpha.setVisibility(View.VISIBLE);
            // Opens the gallery picker for images; the result arrives in onActivityResult with
            // PICK_IMAGE.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
        }else {
            this.view.setVisibility(View.GONE);
            seekAlpha.setVisibility(View.GONE);
        }
        // Clears every chosen flag before setting the clicked one, so exactly one grid item shows
        // as chosen after a click.
        for(ItemTheme itemTheme : arrTheme){
            itemTheme.setChoose(false);
        }
        arrTheme.get(position).setChoose(true);
        adapterTheme.notifyDataSetChanged();
        Toast.makeText(this, "Configuration Theme completed", Toast.LENGTH_SHORT).show();
    }

    /**
     * GET VALUE FROM INTENT
     */
    private void configIntents() {
        draggerView = (DraggerView) findViewById(R.id.dragger_view_theme);
        // The launching intent must carry a DraggerPosition under "drag_position"; it sets the
        // side the dragger slides from.
        draggerView.setDraggerPosition(
                (DraggerPosition) getIntent().
                        getSerializableExtra("drag_position"));
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0,0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes through the dragger instead of the default finish, so the screen leaves with
        // its slide.
        draggerView.closeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode ==RESULT_OK && requestCode == PICK_IMAGE) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the picked image's content URI as a string; nothing is written if the user
            // cancels.
            editor.putString("key_uri_photo", data.getDataString());
            editor.apply();
        }
        // A RESULT_OK result with key_result true is set whatever the request or result code, so
        // the caller learns of a return even after a cancelled pick.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("key_result",true);
        setResult(Activity.RESULT_OK,returnIntent);
    }
}

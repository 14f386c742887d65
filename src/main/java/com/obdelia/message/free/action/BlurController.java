/*
 * Binds two seek bars to the background image. The alpha bar changes its opacity live, and the
 * blur bar re-blurs the stored background when released. Both settings persist in the
 * "preferences" SharedPreferences, alpha as a 0 to 1 float and blur as an int, and are loaded back
 * into the bars on construction.
 */
package com.obdelia.message.free.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.obdelia.message.free.MainActivity;
import com.obdelia.message.free.R;
import com.obdelia.message.free.blur.MyBlur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BlurController implements DiscreteSeekBar.OnProgressChangeListener {

    private ImageView imBackground;
    private Context context;
    private MainActivity activity;
    private SharedPreferences preferences;
    private int value;


    public BlurController(Context context) {
        this.context = context;
        this.activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {

        imBackground = (ImageView) activity.findViewById(R.id.imBackground);
        DiscreteSeekBar seekAlpha = (DiscreteSeekBar) activity.findViewById(R.id.seekAlpha);
        seekAlpha.setOnProgressChangeListener(this);
        DiscreteSeekBar seekBlur = (DiscreteSeekBar) activity.findViewById(R.id.seekBlur);
        seekBlur.setOnProgressChangeListener(this);
        // Alpha is stored as a fraction and shown as a percentage: the default 0.5 sets progress
        // 50. Blur defaults to 15.
        float alpha = preferences.getFloat("alpha",0.5f);
        seekAlpha.setProgress((int)(alpha*100));
        int blur = preferences.getInt("blur", 15);
        seekBlur.setProgress(blur);

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Only alpha takes effect while dragging, e.g. progress 40 sets alpha 0.4; blur is applied
        // only in onStopTrackingTouch.
        if (seekBar.getId() == R.id.seekAlpha) {
            imBackground.setAlpha(value/100f);
        }
        // Holds the touched bar's value: onStartTrackingTouch takes its progress, and
        // onStopTrackingTouch saves it for that bar.
        this.value = value;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        value = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Any bar other than the blur bar is treated as the alpha bar and saved as value / 100.
        if (seekBar.getId() == R.id.seekBlur) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("blur", value);
            edit.apply();
            setBlur(value);
        } else {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putFloat("alpha", value / 100f);
            edit.apply();
        }
    }

    /**
     * A value that parses to a nonzero int is decoded as a resource, and the default "0" changes
     * nothing. Any exception in that path, not only a parse failure, falls through to reading the
     * value as a content uri through MediaStore. A null result from MyBlur keeps the current
     * image.
     */
    private void setBlur(int index) {
        // The background is stored either as a drawable resource id or as an image uri
        String uriBg = preferences.getString("background", "0");
        try {
            int id = Integer.parseInt(uriBg);
            if (id != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                Bitmap blur = MyBlur.blurImage(context,bitmap, index);
                if (blur != null) {
                    imBackground.setImageBitmap(blur);
                }
            }
        } catch (Exception e) {
            try {
                Uri uri = Uri.parse(uriBg);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                Bitmap blur = MyBlur.blurImage(context, bitmap, index);
                if (blur != null) {
                    imBackground.setImageBitmap(blur);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}

/*
 * Shows one contact (name, phone, photo from intent extras) in a draggable sheet styled by the
 * theme saved in the private "preferences" store. onCreate first applies the saved theme and its
 * background: a user photo shown through a translucent overlay, or a fixed gradient for the
 * gradient themes. It then reads the extras into fields, configures the dragger from
 * "drag_position", and binds the views in initView. Tapping the name row closes the sheet, and
 * tapping the call icon dials the stored number.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityContact extends Activity implements View.OnClickListener{

    private DraggerView draggerView;
    private String name;
    private String phone;
    private String  photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        // The theme must be set before setContentView for the inflated layout to use it; with no
        // saved value the light theme is used.
        int theme = preferences.getInt("key_theme", R.style.AppThemeLight);
        setTheme(theme);
        setContentView(R.layout.activity_contact);

        // A single space is the default and is treated below as "no photo saved".
        String uri = preferences.getString("key_uri_photo"," ");
        // The overlay starts hidden and is shown only for the custom theme with a saved photo;
        // gradient themes leave it gone.
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if (theme == R.style.AppThemeCustom && !uri.equals(" ")){
            Glide.with(this).load(Uri.parse(uri)).into((ImageView)findViewById(R.id.imCustomContact));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            // The saved alpha controls how strongly the overlay covers the photo, 0.3 when unset.
            findViewById(R.id.viewCustom).setAlpha(preferences.getFloat("key_alpha", 0.3f));
        } else
            if (theme == R.style.AppThemeCustomPing)
                ((ImageView)findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_ping);
            else
                if (theme == R.style.AppThemeCustomBlue)
                    ((ImageView)findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_blue);
                else if (theme == R.style.AppThemeCustomOrange)
                        ((ImageView)findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_oranger);
                    else if (theme == R.style.AppThemeCustomYellow)
                            ((ImageView)findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_yellow);


        Intent intent = getIntent();
        // Any extra may be missing; initView substitutes defaults for a null name or photo.
        if (intent != null) {
            name = intent.getStringExtra("key_name");
            phone = intent.getStringExtra("key_phone");
            photo = intent.getStringExtra("key_photo");
        }
        configIntents();
        initView();
    }

    private void initView(){
        TextView tvName = (TextView)findViewById(R.id.tvNameContact);
        TextView tvPhone = (TextView)findViewById(R.id.tvPhoneContact);
        TextView tvSms = (TextView)findViewById(R.id.tvSmsContact);
        tvSms.setOnClickListener(this);
        CircleImageView view = (CircleImageView) findViewById(R.id.imContact);
        // A missing photo falls back to the bundled no_contact image.
        if (photo != null)
            view.setImageURI(Uri.parse(photo));
        else
            view.setImageResource(R.drawable.no_contact);
        if (name != null) {
            tvName.setText(name);
            tvSms.setText(name);
        }
        else {
            tvName.setText("No name");
            tvSms.setText("No name");
        }
        tvPhone.setText(phone);
        ImageView imCall = (ImageView)findViewById(R.id.imCall);
        imCall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSmsContact:
                // Closing goes through onBackPressed, so it uses the dragger exit.
                onBackPressed();
                break;
            case R.id.imCall:
                try {
                    // An empty number does nothing; a null number throws inside the try and, like
                    // any failure from startActivity, ends in the toast. Uri.encode escapes
                    // reserved characters, so "+1 555" becomes tel:%2B1%20555.
                    if (!phone.isEmpty()) {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phone))));
                    }
                } catch (Exception e){
                    Toast.makeText(this, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void configIntents() {
        draggerView = (DraggerView) findViewById(R.id.dragger_view_contact);
        // The "drag_position" extra is cast directly to DraggerPosition for this layout's dragger
        // view.
        draggerView.setDraggerPosition((DraggerPosition)getIntent().getSerializableExtra("drag_position"));
    }

    @Override
    protected void onPause() {
        // Suppresses the default transition when the activity pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() { // ham ket thuc activity phair ghi de tren method onBackPressed
        draggerView.closeActivity(); // activity tu bien mat
    }
}

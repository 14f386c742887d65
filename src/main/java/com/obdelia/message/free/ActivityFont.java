/*
 * Lists the font files in the app's "fonts" asset folder on a draggable screen and saves the one
 * the user taps. onCreate opens the private "preferences" store, sets the DraggerView's side from
 * the starting intent, then fills the list. A tap stores the chosen file name under "key_pos_font"
 * and sets MainActivity's static flagUpdate. Back press closes through the dragger.
 */
package com.obdelia.message.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdelia.message.free.adapter.AdapterFont;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityFont extends Activity implements
		android.widget.AdapterView.OnItemClickListener {
	private DraggerView draggerView;
	private SharedPreferences preferences;
	private ArrayList<String> arrFonts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Zero for both animations turns off the system window transition; onPause does the same
		// when leaving.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		// configIntents assigns draggerView, which the list's touch listener uses.
		configIntents();
		initView();
	}

	private void initView() {
		arrFonts = new ArrayList<String>();
		arrFonts.addAll(prepareFont(ActivityFont.this, "fonts"));
		ListView lvFont = (ListView) findViewById(R.id.lvFont);
		AdapterFont adapterFont = new AdapterFont(this, R.layout.item_font,
				arrFonts);
		lvFont.setAdapter(adapterFont);
		// Touching the list turns off drag-to-close so scrolling is not taken as a drag; lifting
		// the finger turns it on again
		lvFont.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				draggerView.setSlideEnabled(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL);
				// Returning false leaves the event to the ListView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
		lvFont.setOnItemClickListener(this);
	}

	/**
	 * Copies the entry names directly under path in the order the AssetManager gives them; an
	 * empty folder yields an empty list, an IOException yields null.
	 */
	public static ArrayList<String> prepareFont(Context context, String path) {
		ArrayList<String> listFont = new ArrayList<String>();
		try {
			String[] list = context.getAssets().list(path);
			if (list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					listFont.add(list[i]);
				}
			}
		} catch (IOException e) {
			listFont = null;
		}

		return listFont;
	}

	private void configIntents() {
		draggerView = (DraggerView) findViewById(R.id.dragger_view);
		draggerView.setDraggerPosition((DraggerPosition) getIntent()
				.getSerializableExtra("drag_position"));
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the dragger's close replaces the default finish.
		draggerView.closeActivity();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!MainActivity.flagUpdate){
			MainActivity.flagUpdate = true;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// The file name itself is stored, not the row position.
		editor.putString("key_pos_font", arrFonts.get(position));
		// apply saves in the background and the screen stays open for another choice.
		editor.apply();
		Log.e("DEVLOG",arrFonts.get(position));
		Toast.makeText(this, "Configuration Font completed", Toast.LENGTH_SHORT).show();
	}
}

/*
 * Animates 15 snowflake images drifting across this layout. Every constructor runs initView, which
 * places each flake at a random top-left margin with a random tilt, adds it as a child and calls
 * startView, so the animation starts as soon as the view is built. A Runnable on the handler then
 * moves every flake, shifts its transparency and re-posts itself every 50 ms until stopView
 * removes it. Slot i of each array belongs to the same flake.
 */
package com.obdelia.message.free.myview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdelia.message.free.R;

import java.util.Random;

public class MyView extends RelativeLayout {
	
	private Handler handler;
	/**
	 * Fade direction: false while alpha falls, true while it rises. One flag serves every flake,
	 * so whichever flake reaches a bound flips it for the rest.
	 */
	private boolean flagAlpha;
	private Random random;
	private ImageView[] imageView = new ImageView[15];
	private RelativeLayout.LayoutParams[] params = new LayoutParams[15];
	private int[] y = new int[15];
	private int[] x = new int[15];
	private float[] alpha = new float[15];
	private int w = getResources().getDisplayMetrics().widthPixels;
	private int h = getResources().getDisplayMetrics().heightPixels;
	private int rotate;

	public MyView(Context context) {
		super(context);
		initView(context);
	}
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	

	private void initView(Context context) {
		handler = new Handler();
		random = new Random();
		for (int i = 0; i < imageView.length; i++){

			alpha[i] = 1;
			params[i] = new LayoutParams((int)getResources().getDimension(R.dimen.size_image), 
					(int)getResources().getDimension(R.dimen.size_image));
			rotate = random.nextInt(30) - 15;
			// nextInt(w - size) yields 0 to w - size - 1, so with w 1080 and size 100 the left
			// edge lands in 0..979 and the flake starts fully on screen.
			x[i] = random.nextInt((int) (w - getResources().getDimension(R.dimen.size_image)));
			y[i] = random.nextInt((int) (h - getResources().getDimension(R.dimen.size_image)));
			imageView[i] = new ImageView(context);
			imageView[i].setImageResource(R.drawable.icon_snowflake);
			params[i].setMargins(x[i], y[i], 0, 0); 
			imageView[i].setLayoutParams(params[i]);
			imageView[i].setRotation(rotate);
			addView(imageView[i]);
		}

		startView();
	}

	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			for (int i = 0; i < imageView.length; i++){
				y[i] += 5;
				x[i] += 6;
				if(!flagAlpha){
					// A step of 0.02 takes alpha from 1 to 0 in 50 ticks, about 2.5 seconds at the
					// 50 ms delay.
					alpha[i] -= 0.02;
					if(alpha[i]<=0){
						flagAlpha = true;
					}					
				}else{
					alpha[i] += 0.02;
					if(alpha[i]>=1){
						flagAlpha = false;
					}	
				}
				// flake left the screen: respawn at a random position
				if (y[i] >= h || x[i] >= w) {  
					y[i] = random.nextInt((int) (h - getResources().getDimension(R.dimen.size_image)));
					alpha[i] = 1;
					x[i] = random.nextInt((int) (w - getResources().getDimension(R.dimen.size_image)));
					rotate = random.nextInt(40) - 20;
					imageView[i].setRotation(rotate);
				}
				params[i].setMargins(x[i], y[i], 0, 0); 
				imageView[i].setAlpha(alpha[i]);
				imageView[i].setLayoutParams(params[i]);
			}
			handler.postDelayed(this, 50); 
		}
	};
	
	public void startView(){
		// Removing first means a repeated start leaves one pending callback rather than two, so
		// the speed does not double.
		handler.removeCallbacks(runnable);
		handler.post(runnable); 
	}
	
	public void stopView(){
		handler.removeCallbacks(runnable); 
	}

}

/*
 * Stand-in for the Dragger library, which no package registry serves: a container that keeps the
 * side its screen opens from, finishes the activity that holds it on closeActivity(), and, while
 * sliding is enabled, closes it when the user drags a third of the screen toward that side.
 */
package com.github.ppamorim.dragger;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DraggerView extends FrameLayout {

    private DraggerPosition draggerPosition = DraggerPosition.LEFT;
    private boolean slideEnabled = true;
    private float downX;
    private float downY;

    public DraggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggerPosition(DraggerPosition draggerPosition) {
        if (draggerPosition != null) {
            this.draggerPosition = draggerPosition;
        }
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void closeActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        // Decided before the children see the release, as a drag is taken before they get it.
        boolean close = event.getActionMasked() == MotionEvent.ACTION_UP && slideEnabled
                && dragToward(event.getRawX() - downX, event.getRawY() - downY);
        boolean handled = super.dispatchTouchEvent(event);
        if (close) {
            closeActivity();
        }
        return handled;
    }

    private boolean dragToward(float dx, float dy) {
        switch (draggerPosition) {
            case LEFT:
                return -dx > getWidth() / 3f;
            case RIGHT:
                return dx > getWidth() / 3f;
            case TOP:
                return -dy > getHeight() / 3f;
            default:
                return dy > getHeight() / 3f;
        }
    }
}

/*
 * Turns every fling on a Gallery into a single directional key press, so a swipe moves one item at
 * a time instead of scrolling by velocity.
 */
package com.bellerix.q13052203.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryExt extends Gallery {

	public GalleryExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryExt(Context context){
		super(context);
	}

	private boolean isRightward(final MotionEvent eventFirst,
			final MotionEvent eventSecond) {
		boolean rightwards = eventSecond.getX() > eventFirst.getX();
		return rightwards;
	}

	private boolean isLeftward(final MotionEvent eventFirst,
			final MotionEvent eventSecond) {
		boolean leftwards = eventSecond.getX() < eventFirst.getX();
		return leftwards;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling whose finger ends further right acts like DPAD_LEFT and steps to the previous
		// item, and the reverse steps to the next one. Velocity is ignored. When both x positions
		// are equal, the method returns false and the fling is left unhandled.
		if (isRightward(e1, e2)) {
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else if (isLeftward(e1, e2)) {
			this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		} else {
			return false;
		}
		return true;
	}
}

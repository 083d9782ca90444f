package com.talnorix.proximitytag20;

import android.view.MotionEvent;
import android.view.View;

class TitleBarTouchListener implements View.OnTouchListener {
	final PXPMain main;
	
	TitleBarTouchListener(PXPMain main) {
		this.main = main;
	}
	/**
	 * Shows the pressed scan image on touch down and restores it on release or move.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			main.titleLeftButton.setImageResource(R.drawable.titlebar_scan_button_select);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			main.titleLeftButton.setImageResource(R.drawable.titlebar_scan_button);
			break;
		}
		// Returning false leaves the event unconsumed, so later handlers such as click listeners
		// still receive it.
		return false;
	}
}

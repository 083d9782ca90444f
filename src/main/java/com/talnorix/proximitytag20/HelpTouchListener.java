/*
 * Swaps the help button image on PXPMain's title bar during a touch: the selected image on press
 * and the normal image on release or move.
 */
package com.talnorix.proximitytag20;

import android.view.MotionEvent;
import android.view.View;

class HelpTouchListener implements View.OnTouchListener
{

	final PXPMain main;

	HelpTouchListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		switch (motionevent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.main.titleRightButton.setImageResource(
					R.drawable.titlebar_help_button_select);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			this.main.titleRightButton.setImageResource(R.drawable.titlebar_help_button);
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's click listener still fires.
		return false;
	}
}

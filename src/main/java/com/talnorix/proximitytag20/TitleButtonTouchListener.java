/*
 * Shows the return image on PXPScan's title-bar button, the pressed one on touch down and the
 * normal one on move; the layout's default image is the main screen's help.
 */
package com.talnorix.proximitytag20;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class TitleButtonTouchListener
implements View.OnTouchListener
{

	final PXPScan scan;
	private final ImageButton button;

	TitleButtonTouchListener(PXPScan pxpscan, ImageButton imagebutton)
	{
		this.scan = pxpscan;
		this.button = imagebutton;
		this.button.setImageResource(R.drawable.titlebar_return_button);
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		switch (motionevent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.button.setImageResource(R.drawable.titlebar_return_button_select);
			break;
		case MotionEvent.ACTION_MOVE:
			this.button.setImageResource(R.drawable.titlebar_return_button);
			break;
		}
		// False leaves the event unconsumed, so the click listener still runs.
		return false;
	}
}

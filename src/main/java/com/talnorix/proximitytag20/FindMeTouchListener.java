/*
 * Restyles PXPMain's find-me button during a touch according to findMeState. On press
 * (ACTION_DOWN) it shows the selected artwork with black text, and on move (ACTION_MOVE) the
 * normal artwork with white text. State 0 gets the find-me label and state 3 the silence label.
 * Any other state leaves the button unchanged.
 */
package com.talnorix.proximitytag20;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class FindMeTouchListener implements View.OnTouchListener
{

	final PXPMain main;

	FindMeTouchListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public boolean onTouch(View view,
			MotionEvent motionevent)
	{
		switch (motionevent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (this.main.findMeState == 0){
				this.main.findMeButton.setBackgroundResource(
						R.drawable.find_me_button_select);
				this.main.findMeButton.setText(R.string.find_me_btn);
				this.main.findMeButton.setTextColor(Color.BLACK);
				break;
			}
			if (this.main.findMeState == 3){
				this.main.findMeButton.setBackgroundResource(
						R.drawable.silence_tag2);
				this.main.findMeButton.setText(R.string.silence_tag_btn);
				this.main.findMeButton.setTextColor(Color.BLACK);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.main.findMeState == 0){
				this.main.findMeButton.setBackgroundResource(
						R.drawable.find_me_button_no);
				this.main.findMeButton.setText(R.string.find_me_btn);
				this.main.findMeButton.setTextColor(Color.WHITE);
				break;
			}
			if (this.main.findMeState == 3){
				this.main.findMeButton.setBackgroundResource(
						R.drawable.silence_tag1);
				this.main.findMeButton.setText(R.string.silence_tag_btn);
				this.main.findMeButton.setTextColor(Color.WHITE);
			}
		default:
			break;
		}
		// False keeps the event unconsumed, so the click listener still runs.
		return false;
	}
}

/*
 * Maps the seek bar straight onto AppRange.threshold as thresholdOffset plus progress; for
 * example, offset 60 and progress 35 give 95. The fromUser flag is ignored, so programmatic moves
 * write it too.
 */
package com.talnorix.proximitytag20;

import android.widget.SeekBar;

class OffsetSeekListener
implements SeekBar.OnSeekBarChangeListener
{

	final PXPMain main;

	OffsetSeekListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser)
	{
		((AppRange) this.main.getApplicationContext()).threshold = 
				this.main.thresholdOffset + progress;
	}

	public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}

/*
 * Maps the seek bar onto AppRange.threshold in reverse, as thresholdOffset minus progress, so
 * moving the bar right lowers the threshold; for example, offset 100 and progress 20 give 80.
 */
package com.talnorix.proximitytag20;

import android.util.Log;
import android.widget.SeekBar;

class ThresholdSeekListener
implements SeekBar.OnSeekBarChangeListener
{

	final PXPMain main;

	ThresholdSeekListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		((AppRange) this.main.getApplicationContext()).threshold = 
				this.main.thresholdOffset - progress;
		// The fromUser flag is ignored, so a programmatic setProgress also rewrites the threshold.
		Log.i("PXPMain", "progress : " + progress);
		Log.i("PXPMain", "threshold : "
				+ ((AppRange) this.main.getApplicationContext()).threshold);
	}

	public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}

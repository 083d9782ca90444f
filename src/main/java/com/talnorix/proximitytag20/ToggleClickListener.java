/*
 * Turns PXPMain's threshold seek bar on or off from the toggle's checked state.
 */
package com.talnorix.proximitytag20;

import android.util.Log;
import android.view.View;

class ToggleClickListener
implements View.OnClickListener
{

	final PXPMain main;

	ToggleClickListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onClick(View view)
	{
		Log.e("PXPMain", this.main.thresholdToggle.isChecked() + " in OnClickListener");
		if (this.main.thresholdToggle.isChecked())
		{
			this.main.thresholdBar.setEnabled(true);
			// The range timer starts only when connected; otherwise enabling only unlocks the bar.
			if (this.main.connectionState == PXPMain.stateConnected)
				this.main.startRangeTimer();
		} else
		{
			((AppRange) this.main.getApplicationContext()).threshold = 110;
			// When the toggle is off, the threshold is pinned to 110 and the bar shows 110 minus
			// thresholdOffset; then any running range task and timer are cancelled, and the null
			// checks cover ones never started.
			this.main.thresholdBar.setProgress(
					((AppRange) this.main.getApplicationContext()).threshold - this.main.thresholdOffset);
			this.main.thresholdBar.setEnabled(false);
			if (PXPMain.rangeTask != null)
				PXPMain.rangeTask.cancel();
			if (PXPMain.rangeTimer != null)
				PXPMain.rangeTimer.cancel();
		}
		// Runs in both branches, so the screen shows the new state.
		this.main.updateUi();
	}
}

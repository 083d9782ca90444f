/*
 * Return button on PXPScan's title bar: closes the screen without a result.
 */
package com.talnorix.proximitytag20;

import android.view.View;
import android.widget.ImageButton;

class TitleButtonClickListener
implements View.OnClickListener
{

	final PXPScan scan;

	TitleButtonClickListener(PXPScan pxpscan, ImageButton imagebutton)
	{
		this.scan = pxpscan;
	}

	public void onClick(View view)
	{
		this.scan.finish();
	}
}

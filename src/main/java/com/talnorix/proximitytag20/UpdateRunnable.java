package com.talnorix.proximitytag20;

class UpdateRunnable implements Runnable {
	final BondStateReceiver holder;
	
	UpdateRunnable(BondStateReceiver holder) {
		this.holder = holder;
	}
	
	/**
	 * Refreshes the main screen when a bond state changes.
	 */
	public void run() {
		holder.main.updateUi();
	}
}

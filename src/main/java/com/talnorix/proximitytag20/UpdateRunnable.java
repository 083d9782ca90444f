package com.talnorix.proximitytag20;

class UpdateRunnable implements Runnable {
	final MainTimerRelay holder;
	
	UpdateRunnable(MainTimerRelay holder) {
		this.holder = holder;
	}
	
	/**
	 * Refreshes the main screen from timer events.
	 */
	public void run() {
		holder.main.updateUi();
	}
}

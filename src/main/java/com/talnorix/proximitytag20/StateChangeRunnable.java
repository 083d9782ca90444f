package com.talnorix.proximitytag20;

class StateChangeRunnable implements Runnable {
	final MainTimerRelay holder;
	private final int state;
	
	StateChangeRunnable(MainTimerRelay holder, int state) {
		this.holder = holder;
		this.state = state;
	}
	
	/**
	 * Only state 10 has an effect, setting connectionState to 23; 12 and 13 do nothing.
	 */
	public void run() {
		if (state == 10)
			holder.main.connectionState = 23;
		else if (state == 12) {
		} else if (state == 13) {
		}
	}
}

/*
 * Does nothing when run; it only keeps the relay it was given.
 */
package com.talnorix.proximitytag20;

class EmptyRunnable implements Runnable {
	final MainEventRelay holder;
	
	EmptyRunnable(MainEventRelay holder) {
		this.holder = holder;
	}
	
	public void run() {
	}
}

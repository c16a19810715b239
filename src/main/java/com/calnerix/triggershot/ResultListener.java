package com.calnerix.triggershot;

/**
 * Receives text messages.
 */
public interface ResultListener {     
	
	void onMessage (String message);
	
}

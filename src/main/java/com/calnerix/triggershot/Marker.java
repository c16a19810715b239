/*
 * Empty type with no members; BillingManager stores an instance as its active trigger.
 */
package com.calnerix.triggershot;

public interface Marker {
	
}

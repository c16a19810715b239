/*
 * Activity hook that EulaAcceptListener calls right after acceptance is stored.
 */
package com.calnerix.triggershot;

interface EulaAcceptedCallback {
  void onEulaAccepted();  
}

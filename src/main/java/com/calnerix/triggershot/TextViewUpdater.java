/*
 * Shows each result message as the text of the activity's message view.
 */
package com.calnerix.triggershot;

class TextViewUpdater implements ResultListener
{
final TriggerShotActivity activity;

TextViewUpdater(TriggerShotActivity activity)
{
	this.activity = activity;
}

@Override
public void onMessage(String message)
{
	activity.messageView.setText(message);
}
}

/*
 * Routes a trigger's change strings to its product's views: "B:<seconds>" starts the icon's circle
 * animation for that long, "E" clears it and any other string becomes the title text. The
 * animation is loaded on first use and only for products that have an icon.
 */
package com.calnerix.triggershot;

import android.util.Log;
import android.view.animation.AnimationUtils;

class TriggerEventHandler implements ChangedEvent
{
final TriggerShotActivity activity;
final Product item;

TriggerEventHandler(TriggerShotActivity activity, Product item)
{
	this.activity = activity;
	this.item = item;
}

@Override
public void onChanged(String change)
{
	Log.i("TShot", "Change:" + change);
	if(item.icon != null && item.animation == null) item.animation = AnimationUtils.loadAnimation(activity, R.anim.circle_anim);

	if(change.startsWith("B:") && item.animation != null)
	{
		int duration = -1;

		try
		{
			// For example "B:90" gives 90000 ms.
			duration = Integer.parseInt(change.substring(2)) * 1000;
		}
		catch(Exception e)
		{
			// not a number: no animation is started
		}

		// A zero or unparsable count leaves the animation unstarted.
		if(duration > 0)
		{
			item.animation.setDuration(duration);
			item.icon.startAnimation(item.animation);
		}
	}
	else if(change.equals("E") && item.animation != null)
	{
		item.icon.clearAnimation();
	}
	else
	{
		// Also reached by "B:" and "E" strings when the product has no animation, which then
		// appear as title text; titleView must be set.
		item.titleView.setText(change);
	}
}
}

/*
 * Keeps the settings screen's page indicators and current fragment in step with the pager: after
 * each selection only the selected page's indicator shows as on and currentFragment points to that
 * page's fragment. Scroll callbacks are ignored.
 */
package com.calnerix.triggershot;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.List;

class PagerPageListener implements ViewPager.OnPageChangeListener
{
final SettingsFragmentActivity activity;
final List<Fragment> pages;

PagerPageListener(SettingsFragmentActivity activity, List<Fragment> pages)
{
	this.activity = activity;
	this.pages = pages;
}

@Override
public void onPageSelected(int position)
{
	// Reset first, so a position outside 0 to pageCount-1 leaves currentFragment null and every
	// indicator off.
	activity.currentFragment = null;

	// indicators and pages must each hold at least pageCount entries or get throws.
	for(int index = 0; index < activity.pageCount; ++index)
	{
		if(index == position)
		{
			activity.indicators.get(index).setImageResource(android.R.drawable.radiobutton_on_background);
			activity.currentFragment = pages.get(index);
		}
		else
		{
			activity.indicators.get(index).setImageResource(android.R.drawable.radiobutton_off_background);
		}
	}
}

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
{
}

@Override
public void onPageScrollStateChanged(int state)
{
}
}

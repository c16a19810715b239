/*
 * Hosts the settings pages in a ViewPager, one fragment per page in a fixed order. Below the pager
 * sits a row of radio-button images as a page indicator, with the first image selected at the
 * start. A PagerPageListener receives this activity and the fragment list to follow page changes.
 * Activity results arriving here, such as replies to purchases started from a page, are passed on
 * to currentFragment when it is set.
 */
package com.calnerix.triggershot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Vector;

import org.acra.ErrorReporter;

public class SettingsFragmentActivity extends FragmentActivity {

	private FragmentListPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.settings);
		this.initViewPager();
	}

	List<ImageView> indicators;
	int pageCount;

	private void initViewPager() {

		LinearLayout mOptList = (LinearLayout) findViewById(R.id.settingsOptIndicator);

		// List order is page order: base, time, EMF, vibration, light, about; each indicator image
		// matches the page at the same index.
		List<Fragment> fragments = new Vector<Fragment>();

		fragments.add(Fragment.instantiate(this, Set_Base.class.getName()));

		fragments.add(Fragment.instantiate(this,
				TimeTriggerFragment.class.getName()));

		fragments.add(Fragment.instantiate(this, Set_EMF.class.getName()));

		fragments.add(Fragment.instantiate(this, Set_Vib.class.getName()));

		fragments.add(Fragment.instantiate(this, Set_Light.class.getName()));

		fragments.add(Fragment.instantiate(this, AboutFragment.class.getName()));

		pagerAdapter = new FragmentListPagerAdapter(super.getSupportFragmentManager(), fragments);

		ViewPager pager = (ViewPager) super.findViewById(R.id.viewpagerSettings);
		pager.setAdapter(pagerAdapter);

		// Six pages here; the loop below builds exactly one indicator image per page.
		pageCount = fragments.size();

		// indicators

		// instantiate option icons. Set focus color
		indicators = new Vector<ImageView>();

		for (int index = 0; index < pageCount; index++) {
			ImageView imageView = new ImageView(this);

			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// add buttons to the LinearLayout dynamically
			if (index == 0) {
				// make the first option the focus button
				imageView
						.setImageResource(android.R.drawable.radiobutton_on_background);
			} else {
				// set other buttons to non-focus color
				imageView
						.setImageResource(android.R.drawable.radiobutton_off_background);
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			mOptList.addView(imageView, lParams);

			indicators.add(imageView);
		}

		// add onPageChangeListener to the ViewPager
		pager.setOnPageChangeListener(new PagerPageListener(this, fragments));

	}

	Fragment currentFragment = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			Log.i("TShot", "SettingFragment: onActivityResult:" + requestCode
					+ ", res:" + resultCode);

			// While currentFragment is null, results are only logged; Set_Vib acts only on its own
			// request code, so forwarding every result is harmless for that page.
			if (currentFragment != null)
				currentFragment.onActivityResult(requestCode, resultCode, data);

		} catch (Exception ex) {
			Log.e("TShot", "onActivityResult", ex);
			ErrorReporter.getInstance().handleException(ex);
		}
	}
}

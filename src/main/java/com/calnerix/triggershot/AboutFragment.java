package com.calnerix.triggershot;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutFragment extends Fragment {

	@Override
    public View onCreateView(
            LayoutInflater inflater, 
            ViewGroup container, 
            Bundle savedInstanceState) {
		// Build text 
		if (null==container) {
			// With no parent container the fragment returns no view at all.
			return null;
		}
		
		ScrollView mScrollView = new ScrollView(getActivity());
		PackageInfo pinfo;
		try {
			pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns the scroll view with nothing in it, so the screen is blank rather than
			// failing.
			return mScrollView;
		}
		// For example, versionName 1.2 and versionCode 7 give "1.2 [7]".
		String versionString = pinfo.versionName+" ["+pinfo.versionCode+"]";
		// Version
		String appname = String.format("%s",getActivity().getString(R.string.app_name));
		String version = String.format("Version: %s",versionString);
		String copyright = "TriggerShot (c) 2012 by Sample Apps LLC. All rights reserved.\n"
				+"For support: www.sampleapps.example - support@sampleapps.example\n";
		copyright+="TriggerShot is a trademark of Sample Apps LLC";
		TextView mTextView = new TextView(getActivity());
		SpannableString ss1= new SpannableString(copyright);
		mTextView.setPadding(5, 5, 5 ,5);
		mTextView.setText(appname+"\n\n"+version+"\n\n"+ss1);
		Linkify.addLinks(mTextView, Linkify.ALL);
		mScrollView.addView(mTextView);
		return mScrollView;
	}
}

/*
 * Shows the app's version name, taken from the package manager, on the about-us screen. The tab
 * bar is hidden while this screen is open. The header back button pops the back stack entry added
 * by SettingFragment and shows the tab bar again, and SettingFragment's onResume also shows it.
 */
package com.welmevik.newdesign;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;

public class SettingFragment_AboutUs extends Fragment implements View.OnClickListener {
	Button leftHeaderButton, rightHeaderButton;
	ImageButton leftHeaderImageButton, rightHeaderImageButton;
	TextView version;
	SharedPreferences sp;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		     Bundle savedInstanceState) {		 
		     LinearLayout llLayout = (LinearLayout) inflater.inflate(
		    		 R.layout.new_fragment_setting_aboutus, container, false);
		     initLayout(llLayout);
		     return llLayout;
		 }
	 
	 private void initLayout(LinearLayout llLayout){
		     TextView custom_title = (TextView) llLayout
				     .findViewById(R.id.custom_title);
		     custom_title.setText(this.getString(R.string.setting_aboutus));
		     // If the package lookup fails, the not-found text is shown instead of a version.
		     String version_number = getString(R.string.not_found);
		     try {
		 		    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		 		    version_number = pInfo.versionName;
		 		   
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		     version = (TextView) llLayout.findViewById(R.id.version);
		     version.setText(version_number);
		     leftHeaderImageButton=(ImageButton) llLayout.findViewById(R.id.leftHeaderImageButton);
				leftHeaderImageButton.setVisibility(View.VISIBLE);
				leftHeaderImageButton.setOnClickListener(this);
				sp = PreferenceManager.getDefaultSharedPreferences(getActivity());	
						
				}
				@Override
			    public void onActivityCreated(Bundle savedInstanceState) {
			        super.onActivityCreated(savedInstanceState);
			        	// Hidden after the activity is created because Tabbar.mTabHost is shared
			        	// by the whole activity.
			        	Tabbar.mTabHost.getTabWidget().setVisibility(View.GONE);
			    }
				
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					
					 case R.id.leftHeaderImageButton:
					      
					 // Popping the stack reverses the replace transaction, so SettingFragment
					 // returns.
					 getActivity().getSupportFragmentManager().popBackStack();
					 Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
					
						}
				}
				
			@Override
			public void onResume () {
			super.onResume();
			final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides any keyboard that was left open by the previous screen.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);	
			}
}

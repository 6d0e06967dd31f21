/*
 * Builds the settings tab: a header with a logout button, two columns of tinted icons with labels,
 * and an optional banner ad. Each icon carries its label as its tag. onClick matches that tag
 * against string resources to choose a sub-screen, which replaces the tab content and is put on
 * the back stack. Logout clears the sign-in preferences and notifications, stops SIP registration
 * and the SIP service, and for every product except "Indepent" returns to LoginActivity and
 * finishes the activity.
 */
package com.welmevik.newdesign;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welmevik.ProductFactory.SoftPhone;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.SipService;
import com.welmevik.dialer.UAControl;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener {

	TableLayout settingTable;

	Context mContext;
	private SharedPreferences mPreferences;
	private  AdView mAdView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.new_fragment_setting_, container, false);
		initLayouts(llLayout);
		return llLayout;
	}

	private void initLayouts(LinearLayout llLayout) {
		// Stored for the icon builders below and for the logout listener, which runs later.
		mContext = super.getActivity();

		TextView custom_title = (TextView) llLayout
				.findViewById(R.id.custom_title);
		custom_title.setText(this.getString(R.string.title_settings));
		Button rightHeaderButton = (Button) llLayout
				.findViewById(R.id.rightHeaderButton);
		rightHeaderButton.setText(mContext.getString(R.string.logout));
		rightHeaderButton.setVisibility(View.VISIBLE);

		rightHeaderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// log out: stop the sip service and go back to the login screen

				SharedPreferences.Editor editor = mPreferences.edit();
				editor.remove("signinpref");
				editor.putBoolean("signin", false);
				editor.commit();
				NotificationManager notificationMgr = (NotificationManager) mContext
						.getApplicationContext().getSystemService(
								Context.NOTIFICATION_SERVICE);
				notificationMgr.cancelAll();

				SipService.setWakeLockMsg(false);
				// The argument to stopRegistration depends on whether the service currently allows
				// network use.
				if (SipService.getService().isNetworkAllowed()) {
					SipService.getService().stopRegistration(null);
				} else {
					SipService.getService().stopRegistration("Stopnetwork");
				}

				// Fetched before the service is stopped, because the product name decides below
				// whether to leave the screen.
				SoftPhone softphoneProduct = SoftPhoneFactory.getInstance()
						.getCurrentProduct();

				// The DESTROY broadcast is sent before the service is stopped.
				UAControl.broadcastMsg(
						"com.welmevik.dialer.custom.intent.action.DESTROY", null);

				SipService.getService().stopSipService();
				
				// For the "Indepent" product, logout stops the service but the user stays on this
				// screen.
				if (!softphoneProduct.productName().equalsIgnoreCase("Indepent")) {
					UAControl
							.broadcastMsg(
									"com.welmevik.dialer.custom.intent.action.DESTROY",
									null);

					SipService.getService().stopSipService();

					Intent intent = new Intent(getActivity()
							.getApplicationContext(), LoginActivity.class);
					// RESULT_OK is set before finish() so the caller receives it.
					getActivity().setResult(
							getActivity().RESULT_OK, null);
					getActivity().startActivity(intent);
					getActivity().finish();
				}

			}
		});

		LinearLayout settingTableVertical1 = (LinearLayout) llLayout
				.findViewById(R.id.settingTableVertical1);

		LinearLayout settingTableVertical2 = (LinearLayout) llLayout
				.findViewById(R.id.settingTableVertical2);

		// Two parallel lists: the icon at index i belongs to the label at index i. Any new entry
		// must be added to both in the same position, as the about-us pair added later shows.
		ArrayList<Integer> idsToContent = new ArrayList<Integer>();

		idsToContent.add(R.drawable.setting_account_details);
		 idsToContent.add(R.drawable.setting_dialplan);
		idsToContent.add(R.drawable.setting_network);

		ArrayList<String> labelsOfSetting = new ArrayList<String>();

		labelsOfSetting.add(this.getString(R.string.setting_account_details));
		labelsOfSetting.add(this.getString(R.string.setting_dialplan));
		labelsOfSetting.add(this.getString(R.string.setting_network));

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		
	idsToContent.add(R.drawable.setting_aboutus);
	labelsOfSetting.add(this.getString(R.string.setting_aboutus));

		// One params object for all icons and one for all labels, shared by both columns: icons
		// get a top margin of 40 and labels a top margin of 10.
		LinearLayout.LayoutParams llParamsImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParamsImg.gravity = Gravity.CENTER;
		llParamsImg.setMargins(0, 40, 0, 0);

		LinearLayout.LayoutParams llParamsTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParamsTxt.gravity = Gravity.CENTER;
		llParamsTxt.setMargins(0, 10, 0, 0);

		// Even indexes go in the left column and odd indexes in the right. With four entries,
		// account details and network are on the left, and dial plan and about us are on the
		// right.
		for (int evenCount = 0; evenCount < idsToContent.size(); evenCount += 2) {
			ImageView settingButton = new ImageView(mContext);
			settingButton.setLayoutParams(llParamsImg);

			// The tag is the localized label, which onClick compares against the same string
			// resources.
			settingButton.setTag(labelsOfSetting.get(evenCount));
			settingButton.setOnClickListener(this);
			settingTableVertical1.addView(settingButton);

			// The app colour resource, read as text without its first three characters, selects
			// the tint applied to the icon bitmap drawn into the button.
			ChangeBitmapColor
					.getInstance(
							getResources().getString(R.color.AppColor)
									.substring(3)).changeBitmapColor(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									idsToContent.get(evenCount)),
							settingButton, mContext);

			TextView settingName = new TextView(mContext);
			settingName.setLayoutParams(llParamsTxt);
			settingName.setText(labelsOfSetting.get(evenCount));
			settingName.setTextSize(12);
			settingName.setTypeface(null, Typeface.BOLD);
			settingName.setTextColor(getResources().getColor(R.color.greyColor));
			settingTableVertical1.addView(settingName);

		}

		for (int oddCount = 1; oddCount < idsToContent.size(); oddCount += 2) {
			ImageView settingButton = new ImageView(mContext);
			settingButton.setLayoutParams(llParamsImg);

			settingButton.setTag(labelsOfSetting.get(oddCount));
			settingButton.setOnClickListener(this);
			settingTableVertical2.addView(settingButton);

			ChangeBitmapColor
					.getInstance(
							getResources().getString(R.color.AppColor)
									.substring(3)).changeBitmapColor(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									idsToContent.get(oddCount)),
							settingButton, mContext);

			TextView settingName = new TextView(mContext);
			settingName.setLayoutParams(llParamsTxt);
			settingName.setText(labelsOfSetting.get(oddCount));
			settingName.setTextSize(12);
			settingName.setTypeface(null, Typeface.BOLD);
			settingName.setTextColor(getResources().getColor(R.color.greyColor));
			settingTableVertical2.addView(settingName);

		}
		
		
		// The layout may not contain an ad view, so every ad call is guarded by a null check.
		mAdView = (AdView) llLayout.findViewById(R.id.adView);
	

		if (mAdView != null) {
		    // Request for Ads
		    AdRequest adRequest = new AdRequest.Builder()
		                                       .build();

		    // Load ads into Banner Ads
		    mAdView.loadAd(adRequest);
		   
		}

	}

	
	@Override
	public void onResume () {
		super.onResume();
		// Sub-screens such as about us hide the shared tab bar, so it is shown again whenever this
		// screen resumes.
		Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView is set here because onCreateView has already returned a view.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		 if (mAdView != null) {
			 mAdView.resume();
			 
		 }
	}
	
	@Override
	  public void onDestroy() {
	    // The ad is released before the fragment finishes its own teardown.
	    if (mAdView != null) {
	    	mAdView.destroy();
	    }
	    super.onDestroy();
	  }

	public void onClick(View v) {

		// The branches are chosen by comparing strings, so the tag text and the resource text must
		// stay identical.
		if (v.getTag().toString()
				.equals(this.getString(R.string.setting_account_details))) {

			// Each sub-screen uses the same animations and is added to the back stack, so Back
			// returns to this screen.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right,
					android.R.anim.fade_out, android.R.anim.fade_in,
					android.R.anim.slide_out_right);

			ft.replace(R.id.realtabcontent,
					new SettingFragment_Account_Details(),
					"SettingFragment_Account_Details");
			ft.addToBackStack(null);
			ft.commit();

		} else if (v.getTag().toString()
				.equals(this.getString(R.string.setting_dialplan))) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right,
					android.R.anim.fade_out, android.R.anim.fade_in,
					android.R.anim.slide_out_right);

			ft.replace(R.id.realtabcontent,
					new SettingFragment_Dialplan(),
					"DailPlanFragment");
			ft.addToBackStack(null);
			ft.commit();

		} else if (v.getTag().toString()
				.equals(this.getString(R.string.setting_network))) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right,
					android.R.anim.fade_out, android.R.anim.fade_in,
					android.R.anim.slide_out_right);

			ft.replace(R.id.realtabcontent,
					new SettingFragment_Network_and_Calling(),
					"Setting_Network_and_Calling Fragment");
			ft.addToBackStack(null);
			ft.commit();

		} else if (v.getTag().toString()
				.equals(this.getString(R.string.setting_codec))) {

			// codec settings open nothing

		} else if (v.getTag().toString()
				.equals(this.getString(R.string.setting_aboutus))) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right,
					android.R.anim.fade_out, android.R.anim.fade_in,
					android.R.anim.slide_out_right);

			ft.replace(R.id.realtabcontent,
					new SettingFragment_AboutUs(),
					"SettingFragment_AboutUs");
			ft.addToBackStack(null);
			ft.commit();

		}

	}

}

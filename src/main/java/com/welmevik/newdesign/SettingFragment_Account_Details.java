/*
 * Shows the stored user name and the current product's domain, read once when the view is built,
 * with a back button.
 */
package com.welmevik.newdesign;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhoneFactory;

/**
 * The signed-in account: its user name and the product's domain.
 */
public class SettingFragment_Account_Details extends Fragment implements View.OnClickListener {

	/**
	 * useremail reads as an empty string before anyone has signed in; the values shown do not
	 * refresh while the screen is open.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_setting_account_details, container, false);
		((TextView) view.findViewById(R.id.custom_title)).setText(R.string.setting_account_details);
		((TextView) view.findViewById(R.id.user_name)).setText(
				PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("useremail", ""));
		((TextView) view.findViewById(R.id.domain)).setText(
				SoftPhoneFactory.getInstance().getCurrentProduct().productDomain());
		View back = view.findViewById(R.id.leftHeaderImageButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so any click pops back.
		getActivity().getSupportFragmentManager().popBackStack();
	}
}

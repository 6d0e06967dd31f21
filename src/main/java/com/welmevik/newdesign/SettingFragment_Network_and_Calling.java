/*
 * Shows and saves whether calls may use mobile data, stored under checkboxConnectionTypeAllowed in
 * default shared preferences, and opens the integration options in the tab content. The setting is
 * stored as soon as the box changes; nothing here re-registers SIP.
 */
package com.welmevik.newdesign;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.DalviNia.dialer.R;

/**
 * Whether calls may use mobile data, and the way to the integration options.
 */
public class SettingFragment_Network_and_Calling extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private SharedPreferences sp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_setting_network, container, false);
		// Set before the checkbox listener is attached, since onCheckedChanged writes through it.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		((TextView) view.findViewById(R.id.custom_title)).setText(R.string.setting_network);
		CheckBox dataAllowed = (CheckBox) view.findViewById(R.id.data_allowed);
		// Restored before the listener is attached, so setting the saved state does not write it
		// back.
		dataAllowed.setChecked(sp.getBoolean("checkboxConnectionTypeAllowed", false));
		dataAllowed.setOnCheckedChangeListener(this);
		View back = view.findViewById(R.id.leftHeaderImageButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		view.findViewById(R.id.integration_options).setOnClickListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked is stored as false, the same as when nothing was ever saved.
		sp.edit().putBoolean("checkboxConnectionTypeAllowed", isChecked).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.integration_options) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Replaces the tab content; the back stack entry lets back return to this screen.
			ft.replace(R.id.realtabcontent, new SettingFragment_Integration_Options(), "SettingFragment_Integration_Options");
			ft.addToBackStack(null);
			ft.commit();
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}

/*
 * Lists two ways to place a call under the given title and reports the tapped row's index to the
 * host activity.
 */
package com.welmevik.newdesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.DalviNia.dialer.R;

/**
 * Asks how to place the call: through the mobile network (0) or the app (1).
 */
public class MyAlertDialogFragment extends DialogFragment {
	public interface SelectModeListener {
		void onModeSelected(int mode);
	}

	public static MyAlertDialogFragment newInstance(String title) {
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] modes = { getString(R.string.mode_mobile), getString(R.string.mode_app) };
		// No buttons are set, so picking a row both reports it and closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setItems(modes, new DialogInterface.OnClickListener() {
					// which is the row index in modes; the host activity must implement
					// SelectModeListener, or the cast throws ClassCastException.
					public void onClick(DialogInterface dialog, int which) {
						((SelectModeListener) getActivity()).onModeSelected(which);
					}
				}).create();
	}
}

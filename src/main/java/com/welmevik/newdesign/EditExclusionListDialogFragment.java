/*
 * Shows the given exclusion list in one text field and, on save, passes the trimmed text to the
 * target fragment; no splitting on commas happens here.
 */
package com.welmevik.newdesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.DalviNia.dialer.R;

/**
 * Edits the comma-separated exclusion list and hands it to the target fragment.
 */
public class EditExclusionListDialogFragment extends DialogFragment {
	public interface EditExclusionListListener {
		void onFinishEditDialog(String inputText);
	}

	public static EditExclusionListDialogFragment newInstance(String list) {
		EditExclusionListDialogFragment frag = new EditExclusionListDialogFragment();
		Bundle args = new Bundle();
		args.putString("exclusion_list", list);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText list = new EditText(getActivity());
		// newInstance must have been used; otherwise getArguments is null and this line throws.
		list.setText(getArguments().getString("exclusion_list"));
		// Cancel has no listener, so it only dismisses.
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.exclusion_list).setView(list)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					// The target fragment, set with setTargetFragment, must implement
					// EditExclusionListListener, or the cast throws ClassCastException.
					public void onClick(DialogInterface dialog, int which) {
						((EditExclusionListListener) getTargetFragment()).onFinishEditDialog(list.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}

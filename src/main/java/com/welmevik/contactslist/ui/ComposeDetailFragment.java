/*
 * Shows the invite form for one phone number and, on send, hands the number and typed message to
 * MyApplication.CallHTTPCommand to deliver. Only the number travels in the arguments; the title is
 * fixed to the invite string.
 */
package com.welmevik.contactslist.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.dialer.MyApplication;

/**
 * The invite screen: the message to send by SMS to a contact's number.
 */
public class ComposeDetailFragment extends Fragment implements View.OnClickListener {
	private String number;
	private EditText message;

	public static ComposeDetailFragment newInstance(Uri contactUri, String number) {
		ComposeDetailFragment f = new ComposeDetailFragment();
		Bundle args = new Bundle();
		args.putString("number", number);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.compose_detail_fragment, container, false);
		// Set by newInstance; a fragment built any other way has no arguments and fails here.
		number = getArguments().getString("number");
		((TextView) view.findViewById(R.id.custom_title)).setText(R.string.invite);
		((TextView) view.findViewById(R.id.number)).setText(number);
		message = (EditText) view.findViewById(R.id.message);
		View back = view.findViewById(R.id.leftHeaderImageButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		view.findViewById(R.id.send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			// The message goes as typed, neither trimmed nor checked for being empty, and the
			// screen stays open after sending.
			new MyApplication.CallHTTPCommand(number, message.getText().toString(), getActivity()).execute();
		} else {
			// Otherwise the header back button was pressed.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}

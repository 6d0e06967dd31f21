/*
 * Shows one chat, with the peer named by the remotePartySipNumber argument, and sends typed lines
 * through MyChatManager. The list shows only the lines sent from this fragment instance, kept in
 * memory; nothing is loaded from storage or received here.
 */
package com.welmevik.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DalviNia.dialer.R;

import java.util.ArrayList;

/**
 * The chat with the remotePartySipNumber argument: the messages sent in it and a field to send more.
 */
public class ChatDetailsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Backs the adapter directly, so a line appears only when it is added here and
	 * notifyDataSetChanged is called.
	 */
	private final ArrayList<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText chatMessage;
	private String remotePartySipNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_detail_fragment, container, false);
		// The fragment must be created with arguments holding this key; without arguments
		// getArguments returns null and this line throws.
		remotePartySipNumber = getArguments().getString("remotePartySipNumber");
		((TextView) view.findViewById(R.id.custom_title)).setText(remotePartySipNumber);
		View back = view.findViewById(R.id.leftHeaderImageButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages);
		((ListView) view.findViewById(R.id.chat_list)).setAdapter(adapter);
		chatMessage = (EditText) view.findViewById(R.id.chat_message);
		view.findViewById(R.id.send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			// Trimmed, so a blank or all-space entry sends nothing and leaves the field as it is.
			String text = chatMessage.getText().toString().trim();
			if (text.length() > 0) {
				MyChatManager.getInstance(getActivity()).sendTextMessage(remotePartySipNumber, text);
				messages.add(text);
				adapter.notifyDataSetChanged();
				chatMessage.setText("");
			}
		} else {
			// Any other click comes from the header back button, the only other view with this
			// listener.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}

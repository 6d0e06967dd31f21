/*
 * Shows the remotePartySipNumber extra and closes on the end-call button. On destroy it clears
 * three video-call flags on the running SipService, which is what lets another video call start.
 */
package com.welmevik.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.dialer.SipService;

/**
 * The video call with the remotePartySipNumber extra. Ending it frees SipService for the next one.
 */
public class RTCActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtc_activity);
		((TextView) findViewById(R.id.remote_party)).setText(getIntent().getStringExtra("remotePartySipNumber"));
		findViewById(R.id.end_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only finishes; the flags are cleared in onDestroy, so they reset however the activity
		// ends.
		finish();
	}

	@Override
	protected void onDestroy() {
		SipService service = SipService.getService();
		// When no service is running, there are no flags to reset.
		if (service != null) {
			service.setVideoCallStatus(false);
			service.setVideoCallInProgress(false);
			service.setinComingVideoCall(false);
		}
		super.onDestroy();
	}
}

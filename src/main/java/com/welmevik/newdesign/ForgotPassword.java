/*
 * Shows the product's forgot-password web page inside the app. ForgotPassword is a title-less
 * activity that adds one PlaceholderFragment on first creation. The fragment builds the page URL
 * from the current product's domain and the app colour, then loads it in a JavaScript-enabled
 * WebView. The header back button steps back through the WebView history, and only when none is
 * left does it close the screen and open LoginActivity.
 */
package com.welmevik.newdesign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhone;
import com.welmevik.ProductFactory.SoftPhoneFactory;

public class ForgotPassword extends FragmentActivity {
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	// The window feature has to be requested before the content view is set, or Android throws.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	this.overridePendingTransition(R.anim.slide_in_right,
	        android.R.anim.fade_out);
	setContentView(R.layout.new_activity_sign_up);
	// On recreation the fragment manager restores the existing fragment. Adding only when there is
	// no saved state prevents a second copy.
	if (savedInstanceState == null) {
		
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new ForgotPassword.PlaceholderFragment()).commit();
	}
}

@Override
protected void onPause() {
    super.onPause();
    this.overridePendingTransition(android.R.anim.fade_in,
            android.R.anim.slide_out_right);
}

public static class PlaceholderFragment extends Fragment implements View.OnClickListener{

	ImageButton leftHeaderImageButton;
	ImageButton rightHeaderImageButton;
	Button leftHeaderButton;
	Button rightHeaderButton;
	WebView sign_up_web_engine;
	SharedPreferences sp;
	public PlaceholderFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.new_fragment_sign_up, container, false);
		
		initLayout(llLayout);
		
		return llLayout;
	}

	// Sets up the header and the web view
	private void initLayout(LinearLayout llLayout) {
		
	      TextView custom_title = (TextView) llLayout.findViewById(R.id.custom_title);
		
		custom_title.setText(
				getString(R.string.title_activity_sign_up));
		leftHeaderImageButton = (ImageButton)llLayout.findViewById(R.id.leftHeaderImageButton);
		leftHeaderImageButton.setVisibility(View.VISIBLE);
		leftHeaderImageButton.setOnClickListener(this);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		/* Load the forgot password page of the product domain */
		SoftPhone softphoneProduct = SoftPhoneFactory.getInstance().getCurrentProduct();
		String Domain = softphoneProduct.productDomain();
		String url = "https://"+Domain+"/SoftSwitch/breeze/ForgotPassword.aspx";
		// getString on a colour resource gives "#aarrggbb". substring(3) drops the "#" and alpha,
		// so "#ff336699" becomes bc=336699.
		url = url + "?bc=" + getResources().getString(R.color.AppColor).substring(3);

		sign_up_web_engine = (WebView) llLayout.findViewById(R.id.sign_up_web_engine);
		sign_up_web_engine.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		sign_up_web_engine.setWebViewClient(new WebViewClient());
		sign_up_web_engine.loadUrl(url);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.leftHeaderImageButton:
			// Back walks the page history first. LoginActivity is only started once the history is
			// exhausted.
			if (sign_up_web_engine.canGoBack()) {
				sign_up_web_engine.goBack();
			} else {
				
				getActivity().finish();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;					
		default:
			break;
		}
	}
	}

}

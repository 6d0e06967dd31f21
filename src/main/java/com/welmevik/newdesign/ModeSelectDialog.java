/*
 * Shows a "Dialing..." dialog and places the call once the user picks a mode. If no mode is picked
 * within ten seconds, a timer closes both the dialog and the activity. onCreate takes the number
 * from the NUMBER extra, starts the timer and shows the dialog. MyAlertDialogFragment calls
 * onModeSelected, which cancels the timer and routes the call.
 */
package com.welmevik.newdesign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.DalviNia.dialer.R;

import java.util.Timer;
import java.util.TimerTask;

public class ModeSelectDialog extends AppCompatActivity implements MyAlertDialogFragment.SelectModeListener {
	private MyAlertDialogFragment alertDialog;
	private String number = "";
	private SharedPreferences mPreferences;
	private Context context;
	/**
	 * Timeout in milliseconds before the unanswered dialog closes itself.
	 */
	private final int interval = 10000;
	final Timer t = new Timer();
    
    @Override
	public void onModeSelected(int mode){
    	// Cancelling first stops the timeout from finishing the activity while the call is being
    	// routed.
    	t.cancel();
    	if (mode == 1){
    		String callType = mPreferences.getString("CallLicenseTypeLocal", "Both");
    		String AccessNo = mPreferences.getString("AccessNumber", "NULL");
    		String ANIPassCode = mPreferences.getString("ANIPassCode", "NULL");
    		boolean isSignedIn = mPreferences.getBoolean("signinpref", false);
    		Log.d("Before stripping",number);
    		// In mode 1 the number is normalised first. Keypad letters become digits and
    		// separators are removed, so "1-800-FLOWERS" becomes "18003569377".
    		number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
    		number = PhoneNumberUtils.stripSeparators(number);
    		Log.d("After stripping",number);
    		if (isSignedIn){
	    		// A signed-in Pinless user with an access number dials through that access number.
	    		// Any other signed-in user gets the app's Tabbar screen with the number, and a
	    		// signed-out user is sent to login after three seconds.
	    		if (callType.equalsIgnoreCase("Pinless") && !AccessNo.equalsIgnoreCase("NULL")){
					// The access number is what actually gets dialled, so it is the number
					// recorded in OutgoingCall.ignoreNext.
					OutgoingCall.ignoreNext = AccessNo;
	    			if (!AccessNo.equalsIgnoreCase("NULL")){
	    				String num = number;
	    				// A "#" is always appended. With a pass code the phone dials
	    				// "<access>,<code>,,,<number>#", where each comma is a dialling pause. The "#"
	    				// is encoded in the URI, where a plain one would start its fragment.
	    				if (!num.endsWith("#"))
	    				    num += "#";
	    				String telURL = "";
	    			 	if (!ANIPassCode.equalsIgnoreCase("NULL"))
	    					telURL = "tel:"+AccessNo+","+ANIPassCode+",,,"+num;
	        			else
	        				telURL = "tel:"+AccessNo+","+num;
	    	    		Intent i = new Intent(Intent.ACTION_CALL);
	    		        i.setData(Uri.parse(telURL.replace("#", Uri.encode("#"))));
	    		        // context is the application context, and starting an activity from
	    		        // outside an activity needs FLAG_ACTIVITY_NEW_TASK.
	    		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		        context.startActivity(i);
	    			}
	    			finish();
	    			return;
	    		}
	    		else{
	    			Log.d("Splash","handle call");
	    			OutgoingCall.startedintegrated = true;
	    			Intent intentApp = new Intent(this, Tabbar.class);
					if (number != null)
			    		intentApp.putExtra("NUMBER", number);
					intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			        startActivity(intentApp);
	    		}
    		}
    		else{
    			final Handler handler = new Handler();
    			final Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						// Redirecting user to login page
						Intent intentApp = new Intent(context, LoginActivity.class);
						intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentApp);
					}
				};
				//Implement postDelay using runnable
				handler.postDelayed(runnable, 3000);
    		}
    	}
    	else{
    		// Any mode other than 1 dials the number directly with the system dialer.
    		// Uri.fromParts encodes the number, including any "#".
    		OutgoingCall.ignoreNext = number;
    		Intent i = new Intent(Intent.ACTION_CALL);
		    i.setData(Uri.fromParts("tel", number, null));
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i);
    	}
		// Reached on every path except the Pinless branch, which has already returned after its
		// own finish().
		finish();
	}   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.new_splashscreen);
        Intent intent = getIntent();
        if (intent.hasExtra("NUMBER")){
        	number = intent.getStringExtra("NUMBER");
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// The application context is kept so the delayed login launch and the call intents do not
    	// depend on this activity, which finishes right after.
    	this.context = this.getApplicationContext();
    	// The timer task runs on the Timer's own thread. It uses alertDialog, which
    	// showAlertDialog sets just after scheduling, so the dialog exists well before the ten
    	// seconds pass.
    	t.schedule(new TimerTask() {        

            @Override
            public void run() {
            	ModeSelectDialog.this.alertDialog.dismissAllowingStateLoss();
                t.cancel();
                finish();
            }
        }, interval);
		//Show Alert Dialog
		showAlertDialog();
    }
    
    private void showAlertDialog(){
		FragmentManager fm = getSupportFragmentManager();
		alertDialog = MyAlertDialogFragment.newInstance("Dialing...");
		alertDialog.show(fm, "fragment_alert");
	}
}

/*
 * Application subclass holding process-wide state for a SIP softphone. At startup it initialises
 * the product factory; it tracks whether the UI went to the background by using a 2-second timer,
 * and keeps static flags for activity visibility and SIP service status. Static helpers stop the
 * SIP service only when the stack is idle, and re-sync the SIP stack after connectivity changes by
 * storing the last network type in default shared preferences. Three AsyncTask classes gate
 * outgoing calls and send password or invite SMS requests, using HTTPS GETs whose XML replies are
 * parsed by APIParser. The two static service helpers do nothing when SipService.getService()
 * returns null; the tasks call it without that check.
 */
package com.welmevik.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.Consts.CallState;
import com.welmevik.newdesign.OutgoingCall;
import com.welmevik.newdesign.Tabbar;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyApplication extends Application {
	
	/**
	 * The timer and its task are replaced on each startActivityTransitionTimer call;
	 * stopActivityTransitionTimer cancels whichever pair is current.
	 */
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Set to true by the timer task once the grace period passes without a stop, and reset to
	 * false by stopActivityTransitionTimer.
	 */
	public boolean wasInBackground;
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	/**
	 * The values 0 (none), 1 (Wi-Fi) and 2 (mobile) are the codes stored under the
	 * "previous_network" preference; resumeNetwork uses local copies of the same numbers.
	 */
	public int PREVIOUS_NETWORK = 0;
	public int PREVIOUS_NETWORK_WIFI = 1;
	public int PREVIOUS_NETWORK_MOBILE = 2;
	public static boolean isSipStackInitialized;
	public static boolean uaCtrlInitializedVariable = true;
	public static boolean isSipServiceActive = false;
	public static boolean isContactSyncActive = false;
	
	/**
	 * Static so any activity can report its visibility without holding the Application instance.
	 */
	private static boolean activityVisible;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so later calls to getCurrentProduct() see an
		// initialised factory.
		SoftPhoneFactory.getInstance().init(getApplicationContext());
	}
	
	/**
	 * Meant to pair with stopActivityTransitionTimer. If stop is called at, say, 1500 ms, the task
	 * is cancelled and wasInBackground stays false. If 2000 ms pass first, the task marks the app
	 * as having been in the background.
	 */
	public void startActivityTransitionTimer() {
	    this.mActivityTransitionTimer = new Timer();
	    this.mActivityTransitionTimerTask = new TimerTask() {
	        public void run() {
	            // Runs on the Timer's own thread, not the UI thread.
	            MyApplication.this.wasInBackground = true;                                
	        }
	    };

	    this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 
	                                          MAX_ACTIVITY_TRANSITION_TIME_MS);
	}
	
	/**
	 * Either object may be null if start was never called, hence the separate checks; the flag is
	 * cleared in every case.
	 */
	public void stopActivityTransitionTimer() {
	    if (this.mActivityTransitionTimerTask != null) {
	        this.mActivityTransitionTimerTask.cancel();
	    }

	    if (this.mActivityTransitionTimer != null) {
	        this.mActivityTransitionTimer.cancel();
	    }
	    this.wasInBackground = false;
	}
	
	/**
	 * Returns 1 only when the service existed and was told to stop, and 0 otherwise. For example,
	 * an active call state or a running video call leaves the service up and returns 0.
	 */
	public static int stopSipService()
	{
		int Result = 0;
		
		if(SipService.getService()!=null)
		{
			CallState StackState ;
			try{
				StackState = SipService.getService().uaCtrl.getCallstate();
			}catch (Exception e) {
				// If the call state cannot be read, the stack is treated as idle, so the stop can
				// still go ahead.
				StackState = CallState.UA_STATE_IDLE;
			}
			
			Log.e("App", "stopSipService - state" + StackState);
			if(StackState == CallState.UA_STATE_IDLE && !SipService.getService().getVideoCallStatus())
			{
				Log.e("App", "stopSipService - before");
				SipService.getService().stopSipService();
				Result = 1;
			}
			
		}
		return Result;
	}
	
	/**
	 * Compares the current network with the type stored in preferences. A change of type, such as
	 * mobile (stored 2) to Wi-Fi, stores the new code and reconfigures the SIP stack; the same
	 * type as before only resumes registration. Connected networks that are neither Wi-Fi nor
	 * mobile cause no action.
	 */
	public static void resumeNetwork()
	{
		if(SipService.getService()!=null)
		{
			int PREVIOUS_NETWORK = 0;
			int PREVIOUS_NETWORK_WIFI = 1;
			int PREVIOUS_NETWORK_MOBILE = 2;
			Context context = SipService.getService().getContext();
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
			
			boolean isOnline = false;
			if(networkInfo != null)
				isOnline = networkInfo.isConnected();
	    	
	    	if(networkInfo != null && isOnline)
	    	{
	    		// A missing preference reads as 0, so the first connected network always counts as
	    		// a change and triggers a full reconfiguration.
	    		int previous_network = shp.getInt("previous_network", 0);
				if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					if(previous_network != PREVIOUS_NETWORK_WIFI)
					{
						shp.edit().putInt("previous_network", PREVIOUS_NETWORK_WIFI).commit();
						SipService.getService().updateSipStackWithNetworkConfig(isOnline, networkInfo.getType());
					}
					else
					{
						SipService.getService().resumeRegistration();
					}
					
				}
				else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					if(previous_network != PREVIOUS_NETWORK_MOBILE)
					{
						shp.edit().putInt("previous_network", PREVIOUS_NETWORK_MOBILE).commit();
						SipService.getService().updateSipStackWithNetworkConfig(isOnline, networkInfo.getType());
					}
					else
					{
						SipService.getService().resumeRegistration();
					}
				}
				
	    	}
	    	else
	    	{
	    		// With no connection the stack is told it is offline, with type 0, and the stored
	    		// code is reset to 0. As a result, the next connection of any type triggers a
	    		// reconfiguration.
	    		SipService.getService().updateSipStackWithNetworkConfig(false, 0);
				shp.edit().putInt("previous_network", PREVIOUS_NETWORK).commit();
	    	}
		}
	}
	
	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
	
	/**
	 * Decides on the UI thread whether an outgoing call, either normal or voicemail, may proceed.
	 * doInBackground only turns the flags set here into a result. A cancelled task gets
	 * onCancelled instead of onPostExecute, so neither the dial nor the no-service dialog happens.
	 */
	static public class CallHTTP extends AsyncTask<String, Void, Integer> {
		/**
		 * Cleared by onCancelled; volatile because it is written on the UI thread and read by the
		 * worker thread.
		 */
		private volatile boolean running = true;
		/**
		 * Set in onPreExecute when the call may proceed without the connecting step, which makes
		 * doInBackground return 1.
		 */
		private volatile boolean skipHTTP = false;
		private String CALL_TYPE = "0";
		private String NUMBER = "0";
        /**
         * CALL_TYPE is compared with these codes: "0" dials NUMBER, "1" dials voicemail, and any
         * other value does nothing even on success.
         */
        private String NORMAL = "0";
        private String VOICEMAIL = "1";
		Activity activity;
		Dialog pd;

		public CallHTTP(String calltype, String number, Activity act)
		{
			this.CALL_TYPE = calltype;
			this.NUMBER = number;
			this.activity = act; 
			// A plain, never-shown Dialog, so pd is never null and onPostExecute can call
			// isShowing() even when no progress dialog replaced it.
			pd = new Dialog(activity);
		}
		
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
        
			TelephonyManager tm = (TelephonyManager)(activity.getSystemService(activity.TELEPHONY_SERVICE));
			
			// A cellular call in progress cancels the task and only shows an informational dialog.
			if(tm.getCallState() != tm.CALL_STATE_IDLE)
			{
				cancel(true);
				new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.call_in_progress))
				.setMessage(activity.getString(R.string.call_in_progress_msg))
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();
			}
			else
			{	
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SipService.getService().getContext());
		    	String AccessNo = sp.getString("AccessNumber", "NULL");
		    	final String allowAccessNo = sp.getString("AllowAccessNumber", "NULL");
		    	String callType = sp.getString("CallLicenseTypeLocal", "Both");
			      
	    		
	    		// A license type of "Pinless" lets the call go ahead without checking whether the
	    		// service is online or registered.
	    		if(callType.equalsIgnoreCase("Pinless"))
	    		{
	    			skipHTTP = true;
	    		}
	    		else
	    		{
	    			if(!SipService.getService().isOnline())
	    			{
	    				// offline: fall back to the access number when it is allowed
	    				if(callType.equalsIgnoreCase("Both") || callType.equalsIgnoreCase("Pinless"))
	    				{
	    					// Requires more than 2 characters, so very short stored access numbers
	    					// are not used for the offline fallback.
	    					if(AccessNo.length()>2)
	    					{
	    						if(allowAccessNo.equalsIgnoreCase("1"))
		    					{
	    							// Stores the access number in OutgoingCall.ignoreNext before
	    							// the call proceeds.
	    							OutgoingCall.ignoreNext = AccessNo;
	    							skipHTTP = true;
		    					}
	    					}
	    				}
	    			}
	    			else
	    			{
	    				boolean reg = SipService.getService().isRegistered();
	    		    	// A registered SIP account dials straight away; otherwise the device's
	    		    	// connectivity decides between cancelling and waiting.
	    		    	if(reg)
	    		    	{
	    		    		skipHTTP = true;
	    		    	}
	    		    	else
	    		    	{
	    		    		// isOnline shows its own no-connection dialog before returning false,
	    		    		// so cancelling here needs no further message.
	    		    		if(!isOnline(activity))
		    				{
		    					cancel(true);
		    				} 
		    				else
		    				{
		    					pd = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.connecting));	
		    				}
	    		    	}
	    			}
	    		}
			}
		}

		@Override 
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
       	 	// Dismisses the progress dialog when one was shown; the initial plain Dialog is not
       	 	// showing, so nothing happens in that case.
       	 	if (pd.isShowing()) {
    			pd.dismiss();
    	 	}
			
       	 	// Result 0 means the worker saw running cleared, and the user gets a no-service dialog
       	 	// instead of a call.
       	 	if(result == 1)
       	 	{
       	 		if(CALL_TYPE.equals(NORMAL))
       	 		{
       	 			SipService.getService().ConditionCheckDialOut(NUMBER, activity);
       	 		}
       	 		else if(CALL_TYPE.equals(VOICEMAIL))
       	 		{
       	 			SipService.getService().dialVMNumber();
       	 		}
       	 	}
       	 	else
       	 	{
       	 		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.no_service_title))
				.setMessage(activity.getString(R.string.no_service_message))
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create().show();
       	 	}
		}

		@Override 
		protected void onCancelled() { 
			running = false;
		}

		@Override 
		protected Integer doInBackground(String... number) {
			if(skipHTTP)
			{
				return 1;
			}
			else
			{
				if(running)	
					return 1;
				else
					return 0; 
			}
		} 
	} 
	
	/**
	 * Asks the server to send the account password by SMS to NUMBER, then reports the outcome in a
	 * toast. The toast depends on commandresult, not on the returned Integer.
	 */
	static public class CallHTTPPhoneCommand extends AsyncTask<String, Void, Integer> {
		private String NUMBER = "0";
		boolean commandresult = false;
		private String MESSAGE = "";
		Activity activity;
		public CallHTTPPhoneCommand(String number, Activity act)
		{
			this.NUMBER = number;
			this.activity = act; 
			commandresult = false;
		}
		
		/**
		 * Returns null when the entity content cannot be opened; parsing null then throws, which
		 * requestPasswordSms turns into result 0.
		 */
		private InputSource retrieveInputStream(HttpEntity httpEntity) {
			InputSource insrc = null;
			try {
				insrc = new InputSource(httpEntity.getContent());
			} catch (Exception e) {
			}
			return insrc;
		}
		
		/**
		 * Builds a client that shares the given client's connection manager and parameters, with
		 * "https" on port 443 registered to a MySSLSocketFactory over a TLS context initialised
		 * with default key and trust managers. Any failure returns null, and the later execute
		 * call then fails inside the caller's catch.
		 */
		private HttpClient sslClient(HttpClient client) {
			DefaultHttpClient ret = null;
		    try {
		        SSLContext ctx = SSLContext.getInstance("TLS");
		        ctx.init(null, null, null);
		        SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
		        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		        ClientConnectionManager ccm = client.getConnectionManager();
		        SchemeRegistry sr = ccm.getSchemeRegistry();
		        sr.register(new Scheme("https", ssf, 443));
		        ret = new DefaultHttpClient(ccm, client.getParams());
		    } catch (Exception ex) {
		        ret = null;
		    }  
			return ret;
		}
		
		@Override 
		protected Integer doInBackground(String... number) {
			
		    return requestPasswordSms();
	    }  
		
		final Integer requestPasswordSms()
		{
			{
				String IP = SoftPhoneFactory.getInstance().getCurrentProduct().productIP();
				try
				{
		   			HttpClient client = new DefaultHttpClient();
					client  = sslClient(client);
					 
	                String urlTemplateCommand = "";
	                String securityToken = Utility.GetSecurityToken("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "API_KEY_PLACEHOLDER");
	                String phoneEncoded = URLEncoder.encode(NUMBER , "utf-8");
	                // When no token is obtained, no request is sent and 1 is returned, but
	                // commandresult stays false, so the user sees the failure toast.
	                if(securityToken != "")
	                {
	                	urlTemplateCommand = "https://"+IP+"/SoftSwitch/WCF/CustomerAccountService.svc/SendSMSPassword";
	                	urlTemplateCommand = urlTemplateCommand + "?PhoneNumber=" + phoneEncoded;
	                	urlTemplateCommand = urlTemplateCommand + "&SecurityToken=" + securityToken;
	     			
	                	HttpGet httpGetTemplateCommand = new HttpGet(urlTemplateCommand);
	     			
	                	HttpResponse responseTemplateCommand = client.execute(httpGetTemplateCommand);
	                	HttpEntity responseTemplateCommandEntity = responseTemplateCommand.getEntity();
	                	SAXParserFactory spfTemplateCommand = SAXParserFactory.newInstance();
	                	SAXParser spTemplateCommand = spfTemplateCommand.newSAXParser();
	                	XMLReader xrTemplateCommand = spTemplateCommand.getXMLReader();
	                	APIParser myTemplateCommandHandler = new APIParser();  
	                	xrTemplateCommand.setContentHandler(myTemplateCommandHandler);
	                	xrTemplateCommand.parse(retrieveInputStream(responseTemplateCommandEntity));
	     			
	                	// Any reply data other than "Fail" counts as success and sets
	                	// commandresult for onPostExecute.
	                	if(myTemplateCommandHandler.getData() != "Fail")// handle the result when get something from HTTP
	                	{
	                		Log.w("Send password by SMS",myTemplateCommandHandler.getData());
	                		commandresult = true;
	                	}
	                	else
	                	{
		            		commandresult = false;
	                		return 0;
	                	}
	                }
	                else
	                {
	                	return 1;
	                }
				}catch(Throwable e){
					Log.w("Send password by SMS","parser failed");
		        	e.printStackTrace();
	         		return 0;
				}
			}
			return 1; 
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Decides on commandresult alone. For example, a result of 1 with no token still shows
			// "Fail to get password by SMS".
			if(commandresult)
	         {
				activity.runOnUiThread(new Runnable() { 
	                 public void run() { 
	                	 Toast.makeText(activity, "Send password by SMS has been sent", Toast.LENGTH_LONG).show();
		              }
	               }); 
	         }
	         else
	         {
	        	 activity.runOnUiThread(new Runnable() { 
	                 public void run() { 
	                	 Toast.makeText(activity, "Fail to get password by SMS", Toast.LENGTH_LONG).show();
		              }
	               }); 
	         	}
		}
		
	}
	
	/**
	 * Sends an invite SMS carrying MESSAGE to NUMBER through the same HTTPS-and-XML flow as
	 * CallHTTPPhoneCommand. On success it closes the current fragment.
	 */
	static public class CallHTTPCommand extends AsyncTask<String, Void, Integer> {
		private String NUMBER = "0";
		boolean commandresult = false;
		private String MESSAGE = "";
		Activity activity;
		public CallHTTPCommand(String number, String message, Activity act)
		{
			this.NUMBER = number;
			this.activity = act; 
			commandresult = false;
			MESSAGE = message;
		}
		
		/**
		 * Same behaviour as in CallHTTPPhoneCommand: null on failure, which later makes the parse
		 * throw and gives result 0.
		 */
		private InputSource retrieveInputStream(HttpEntity httpEntity) {
			InputSource insrc = null;
			try {
				insrc = new InputSource(httpEntity.getContent());
			} catch (Exception e) {
			}
			return insrc;
		}
		
		private HttpClient sslClient(HttpClient client) {
			DefaultHttpClient ret = null;
		    try {
		        SSLContext ctx = SSLContext.getInstance("TLS");
		        ctx.init(null, null, null);
		        SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
		        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		        ClientConnectionManager ccm = client.getConnectionManager();
		        SchemeRegistry sr = ccm.getSchemeRegistry();
		        sr.register(new Scheme("https", ssf, 443));
		        ret = new DefaultHttpClient(ccm, client.getParams());
		    } catch (Exception ex) {
		        ret = null;
		    }  
			return ret;
		}
		
		@Override 
		protected Integer doInBackground(String... number) {
			
		    return sendInviteSms();
	    }  
		
		/**
		 * Like requestPasswordSms, but calls SendInviteSMS and adds an encoded Message parameter
		 * between PhoneNumber and SecurityToken. Both parameters are URL-encoded as UTF-8, so
		 * spaces and symbols in the message survive the query string.
		 */
		final Integer sendInviteSms()
		{
			{
				String IP = SoftPhoneFactory.getInstance().getCurrentProduct().productIP();
				try
				{
		   			HttpClient client = new DefaultHttpClient();
					client  = sslClient(client);
					 
	                String urlTemplateCommand = "";
	                String securityToken = Utility.GetSecurityToken("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER", "API_KEY_PLACEHOLDER");
	                String messageEncoded = URLEncoder.encode(MESSAGE, "utf-8");
	                String phoneEncoded = URLEncoder.encode(NUMBER , "utf-8");
	                if(securityToken != "")
	                {
	                	urlTemplateCommand = "https://"+IP+"/SoftSwitch/WCF/CustomerAccountService.svc/SendInviteSMS";
	                	urlTemplateCommand = urlTemplateCommand + "?PhoneNumber=" + phoneEncoded;
	     			
	                	urlTemplateCommand = urlTemplateCommand + "&Message=" + messageEncoded;
	     			
	                	urlTemplateCommand = urlTemplateCommand + "&SecurityToken=" + securityToken;
	     			
	                	HttpGet httpGetTemplateCommand = new HttpGet(urlTemplateCommand);
	     			
	                	HttpResponse responseTemplateCommand = client.execute(httpGetTemplateCommand);
	                	HttpEntity responseTemplateCommandEntity = responseTemplateCommand.getEntity();
	                	SAXParserFactory spfTemplateCommand = SAXParserFactory.newInstance();
	                	SAXParser spTemplateCommand = spfTemplateCommand.newSAXParser();
	                	XMLReader xrTemplateCommand = spTemplateCommand.getXMLReader();
	                	APIParser myTemplateCommandHandler = new APIParser();  
	                	xrTemplateCommand.setContentHandler(myTemplateCommandHandler);
	                	xrTemplateCommand.parse(retrieveInputStream(responseTemplateCommandEntity));
	     			
	                	if(myTemplateCommandHandler.getData() != "Fail")// handle the result when get something from HTTP
	                	{
	                		Log.w("ContatDetails",myTemplateCommandHandler.getData());
	                		commandresult = true;
	                	}
	                	else
	                	{
		            		commandresult = false;
	                		return 0;
	                	}
	                }
	                else
	                {
	                	return 1;
	                }
				}catch(Throwable e){
					Log.w("ContatDetails class","parser failed");
	         		return 0;
				}
			}
			return 1; 
		}
		
		@Override
		 protected void onPostExecute(Integer result) {
	         super.onPostExecute(result);
	         if(commandresult)
	         {
	        	 activity.runOnUiThread(new Runnable() { 
	                 public void run() { 
	                	 // The toast uses the service context, not the activity.
	                	 Toast.makeText(SipService.getService().getContext(), "Invite has been sent", Toast.LENGTH_LONG).show();
	                     // The cast requires the activity passed to the constructor to be a
	                     // FragmentActivity; any other Activity throws here.
	                     FragmentActivity faActivity = (FragmentActivity)  activity;
	                     faActivity.getSupportFragmentManager().popBackStack();
	                     // After popping the back stack, the shared tab bar is hidden through
	                     // Tabbar's static mTabHost.
	                     Tabbar.mTabHost.getTabWidget().setVisibility(View.GONE);
		              }
	               }); 
	         }
	         else
	         {
	        	 activity.runOnUiThread(new Runnable() { 
	                 public void run() { 
	                	 Toast.makeText(SipService.getService().getContext(), "Fail to send invite", Toast.LENGTH_LONG).show();
		              }
	               }); 
	         }
	         
	     }
	}
	
	/**
	 * Returns true when there is an active, connected network. Otherwise it shows a no-connection
	 * dialog on mContext and returns false, so mContext must be able to host a dialog, as the
	 * Activity passed by CallHTTP is.
	 */
	public static boolean isOnline(Context mContext) {
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        new AlertDialog.Builder(mContext)
		 .setTitle(mContext.getString(R.string.no_internet_connection_title))
    	 .setMessage(mContext.getString(R.string.no_internet_connection_message))
    	 .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
        
        return false;
    }
	
}

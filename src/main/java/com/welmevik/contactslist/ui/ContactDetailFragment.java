package com.welmevik.contactslist.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalviNia.dialer.R;
import com.welmevik.chat.ui.ChatDetailsFragment;
import com.welmevik.chat.ui.MyChatManager;
import com.welmevik.contactslist.util.Utils;
import com.welmevik.dialer.MyApplication;
import com.welmevik.dialer.MySSLSocketFactory;
import com.welmevik.dialer.SipService;
import com.welmevik.imageCache.ImageLoader;
import com.welmevik.newdesign.Tabbar;
import com.welmevik.video.RTCActivity;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

/**
 * This fragment shows the phone numbers of a contact, and also contains a thumbnail
 * view about the contact.
 */
public class ContactDetailFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener  {

    private static final String TAG = ContactDetailFragment.class.getSimpleName();

    /**
     * The incoming extra that carries the uri for the contact to
     * display.  If this extra is not included in the fragment's arguments,
     * no detail will be shown.
     */
    public static final String EXTRA_CONTACT_URI =
            "com.welmevik.contactslist.ui.EXTRA_CONTACT_URI";

    private static final String GEO_URI_SCHEME_PREFIX = "geo:0,0?q=";
    
    public static ContactDetailFragment newInstance(Uri contactUri, String sip_number) {
        final ContactDetailFragment f = new ContactDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_CONTACT_URI, contactUri);
        args.putString("sip_number", sip_number);
        f.setArguments(args);
        return f;
    }
    private Uri mContactUri;

    private boolean mIsTwoPaneLayout;

    private TextView mContactName;

    private LinearLayout mDetailsLayout;

    private ImageView mImageView;

    private TextView mEmptyView;

    private MenuItem mEditContactMenuItem;
    private String sip_number="";

    public void setContact(Uri contactUri) {
        // Note that configuration changes can trigger callbacks, so this code could be
        // potentially called more than once. This isn't necessarily a problem because we're
        // only performing a lookup which isn't expensive.
        if (Utils.hasHoneycomb()) {
            // Honeycomb and later accept the URI as given. Older platforms need it turned into a
            // lookup URI first.
            mContactUri = contactUri;
        } else {
            // Convert to a lookup URI on older platforms.
            mContactUri = Contacts.lookupContact(getActivity().getContentResolver(),
                    contactUri);
        }

        if (contactUri != null) {
            mImageView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // The menu item may not exist yet if the options menu has not been created.
            if (mEditContactMenuItem != null) mEditContactMenuItem.setVisible(true);
            // Start the loaders after the view has been inflated.
            getLoaderManager().restartLoader(ContactDetailQuery.QUERY_ID, null, this);
            getLoaderManager().restartLoader(ContactAddressQuery.QUERY_ID, null, this);
        } else {
            mImageView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            // Clear details as well as the contact title if a landscape two-pane layout is being
            // used.
            mDetailsLayout.removeAllViews();
            // mContactName is only bound in the two-pane layout, so it is null otherwise.
            if (mContactName != null) mContactName.setText("");
            if (mEditContactMenuItem != null) mEditContactMenuItem.setVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always false here, so the name is shown in custom_title and mContactName stays null.
        mIsTwoPaneLayout = false;

        setHasOptionsMenu(true);
        imgLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the detail view, which is a LinearLayout that will be populated with details
        // about the contact, such as phone numbers.
        final View detailView = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        mImageView = (ImageView) detailView.findViewById(R.id.contact_image);
        mDetailsLayout = (LinearLayout) detailView.findViewById(R.id.contact_details_layout);
        mEmptyView = (TextView) detailView.findViewById(android.R.id.empty);

        // In a two-pane layout, the contact name is shown in the detail layout, just below
        // the contact image.
        if (mIsTwoPaneLayout) {
            mContactName = (TextView) detailView.findViewById(R.id.contact_name);
            mContactName.setVisibility(View.VISIBLE);
        }
        
        custom_title = (TextView)detailView.findViewById(R.id.custom_title);
        leftHeaderImageButton = (ImageButton)detailView.findViewById(R.id.leftHeaderImageButton);
		leftHeaderImageButton.setVisibility(View.VISIBLE);
		leftHeaderImageButton.setOnClickListener(this);
		rightHeaderButton = (Button)detailView.findViewById(R.id.rightHeaderButton);
		rightHeaderButton.setOnClickListener(this);
        rightHeaderButton.setText(getString(R.string.edit));
        rightHeaderButton.setVisibility(View.VISIBLE);

        return detailView;
    }

	TextView custom_title;
	ImageLoader imgLoader;
	ImageButton leftHeaderImageButton;
	ImageButton rightHeaderImageButton;
	Button rightHeaderButton;
    private Context context;
    /**
     * Called when the Activity is created. Also, called when the
     * method is called more than once due to a configuration change.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the preference lookups and toasts made inside click listeners.
        context = super.getActivity();
        // Calling setContact may trigger a lookup of the contact and/or its related data. This
        // will trigger a LoaderManager callback, so make sure the callback is initialized first.
        if (savedInstanceState == null) {
            // New detail view, so set the contact based on what was passed in the fragment
            // arguments.

            // Null-check for getArguments().
            setContact(getArguments() != null ?
                    (Uri) getArguments().getParcelable(EXTRA_CONTACT_URI) : null);
            // Without arguments sip_number becomes "". Arguments lacking the key give null, which
            // onLoadFinished turns into "".
            sip_number = getArguments() != null ?getArguments().getString("sip_number"):"";
        } else {
            // This is a fragment recreation due to a configuration change. Retrieve the contact
            // displayed in the detail view from the saved Bundle and perform a query because it may
            // be updated.
            setContact((Uri) savedInstanceState.getParcelable(EXTRA_CONTACT_URI));
            sip_number = savedInstanceState.getString("sip_number");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the contact URI for the state bundle so that the same contact can be restored
        // if the configuration changes.
        super.onSaveInstanceState(outState);
        // On recreation onActivityCreated reads from this bundle, not the arguments. Both the URI
        // and sip_number must be saved here, or the restored view loses them.
        outState.putParcelable(EXTRA_CONTACT_URI, mContactUri);
        outState.putString("sip_number", sip_number);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case ContactDetailQuery.QUERY_ID:
                cursorLoader = new CursorLoader(getActivity(), mContactUri,
                        ContactDetailQuery.PROJECTION, null, null, null);
                break;
            case ContactAddressQuery.QUERY_ID:
                // Reads the contact's data rows, narrowed by SELECTION to postal-address rows
                // only.
                final Uri uri = Uri.withAppendedPath(mContactUri,
                        Contacts.Data.CONTENT_DIRECTORY);
                cursorLoader = new CursorLoader(getActivity(), uri,
                        ContactAddressQuery.PROJECTION, ContactAddressQuery.SELECTION,
                        null, null);
                break;
        }

        return cursorLoader;
    }

    /**
     * Returns null when the entity content cannot be opened.
     */
    private InputSource retrieveInputStream(HttpEntity httpEntity) {
    	InputSource inputSource = null;
    	try {
    		inputSource = new InputSource(httpEntity.getContent());
    	} catch (Exception e) { }
    	return inputSource;
    }

    /**
     * Registers https on port 443 in the given client's own scheme registry. It returns a new
     * client sharing that connection manager and params, or null if any step throws.
     */
    private HttpClient sslClient(HttpClient client) {
    	DefaultHttpClient sslHttpClient = null;
    	try {
    		// Uses the platform's default trust managers and host name checks.
    		SSLContext ctx = SSLContext.getInstance("TLS");
    		ctx.init(null, null, null);
    		SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
    		ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    		ClientConnectionManager ccm = client.getConnectionManager();
    		SchemeRegistry sr = ccm.getSchemeRegistry();
    		sr.register(new Scheme("https", ssf, 443));
    		sslHttpClient = new DefaultHttpClient(ccm, client.getParams());
    	} catch (Exception e) { }
    	return sslHttpClient;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This method may be called more than once if the contact data has been updated.

        if (mContactUri == null) {
            return;
        }
        switch (loader.getId()) {
            case ContactDetailQuery.QUERY_ID:
                // Moves to the first row in the Cursor
                if (data.moveToFirst()) {
                    // Retrieves the contact's name, id and photo
                    String contactName = data.getString(ContactDetailQuery.DISPLAY_NAME);
                    String contactID = data.getString(ContactDetailQuery.ID);
                    String photoUri = data.getString(ContactDetailQuery.PHOTO_THUMBNAIL_DATA);

                    imgLoader.DisplayContactImage(photoUri, mImageView);
					custom_title.setText(contactName);

                    LinearLayout item = (LinearLayout) getView().findViewById(R.id.contact_details_layout);
                    // onLoadFinished runs again whenever the contact data changes. Clearing first
                    // keeps rows from being duplicated.
                    item.removeAllViews();
                    // getString returns null when the key is absent from the arguments or the
                    // saved state. Normalizing to "" means the test below only has to check for
                    // emptiness.
                    if(sip_number==null)
                    	sip_number = "";
                    // A non-empty sip_number takes priority over the contact's stored phone
                    // numbers. Only one row is shown, for the SIP number, and the provider's phone
                    // numbers are not queried at all.
                    if(sip_number!=null && !sip_number.equalsIgnoreCase("")) {
                    	View child = getActivity().getLayoutInflater().inflate(R.layout.contact_details_item, null);
                    	TextView number = (TextView) child.findViewById(R.id.number);
                    	number.setText(sip_number);
                    	ImageView call_icon = (ImageView) child.findViewById(R.id.call_icon);
                    	final Button invite_icon = (Button) child.findViewById(R.id.invite_icon);
                    	invite_icon.setVisibility(View.GONE);
                    	// The number travels in the view tag, so each listener reads its own row's
                    	// value at click time.
                    	call_icon.setTag(sip_number);
                    	call_icon.setOnClickListener(new View.OnClickListener() {
                    		@Override
                    		public void onClick(View v) {
                    			String formattednumber = (String) v.getTag();
                				final MyApplication.CallHTTP checkCall = new MyApplication.CallHTTP("0", formattednumber,getActivity());
								// From API 11, execute() runs tasks one after another on a shared
								// serial executor. The thread pool keeps this call request from
								// waiting behind other AsyncTasks.
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){					
									checkCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}else{
									checkCall.execute();
								}
                    		}
                    	}); 
                    	

                		//Video
                		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);						
						String callingTYPE = mPreferences.getString("CallLicenseTypeLocal", "Both");
						String allowIM = mPreferences.getString("AllowIM", "NULL");
						String AllowBreezeVideo = mPreferences.getString("AllowBreezeVideo", "NULL");
						
						// Chat and video rows need a license type other than "Pinless" and AllowIM
						// equal to "1". Video also needs AllowBreezeVideo equal to "1". With no
						// stored values, the license default "Both" passes, but the "NULL"
						// defaults hide both icons.
						if(!callingTYPE.equalsIgnoreCase("Pinless"))
                		{
							if(allowIM.equalsIgnoreCase("1"))
							{
								if(AllowBreezeVideo.equalsIgnoreCase("1"))
								{
									ImageView video_icon = (ImageView) child.findViewById(R.id.videocall_icon);
									video_icon.setVisibility(View.VISIBLE);
									video_icon.setTag(sip_number);
									video_icon.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View clickedView) {
											
											final String remotesip_number = (String) clickedView.getTag();
											if(SipService.getService() != null)
											{
												// Only one video call may run at a time. The status
												// flags are set before the thread starts and the
												// activity launches, so a second tap sees the call
												// in progress and gets the toast instead. If
												// SipService has no instance, the tap does nothing.
												if(!SipService.getService().getVideoCallStatus())
												{
													final String text = MyChatManager.WEBRTC_HEADER_INCOMING;
												
													SipService.getService().setVideoCallStatus(true);
													SipService.getService().setVideoCallInProgress(true);
													SipService.getService().setinComingVideoCall(false);
									
													// The signalling message is sent off the main
													// thread, and failures are only logged. RTCActivity
													// is started whether or not the message went out.
													Thread t = new Thread() {
														public void run() {
															try {
									
																MyChatManager chatManager = MyChatManager.getInstance(getActivity());
																chatManager.sendTextMessage(remotesip_number, text);
									
															} catch(Exception ex) {
															    Log.e("RTCActivity", "Unable to send WEBRTC msg", ex);
															}
														}
													};
													t.start();
								
													Intent intent = new Intent(getActivity(), RTCActivity.class);
													intent.putExtra("remotePartySipNumber", remotesip_number);
													// An RTCActivity already on top of the stack is
													// reused instead of a second one being started.
													intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													getActivity().startActivity(intent);
												}
												else
												{
													Toast.makeText(context, "Video call cann't be completed" , Toast.LENGTH_LONG).show();
												}
											}
										}
									});
								}
								ImageView chat_icon = (ImageView) child.findViewById(R.id.chat_icon);
								chat_icon.setVisibility(View.VISIBLE);
								chat_icon.setTag(sip_number);
								chat_icon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View clickedView) {
										
											final String sip_number = (String) clickedView.getTag();
										
											FragmentManager fragManager = getActivity().getSupportFragmentManager();
											// The detail entry is popped before the chat is added,
											// so the chat replaces this screen rather than
											// stacking on it. Back from the chat returns to
											// whatever was under the detail view.
											fragManager.popBackStack();
											
											ChatDetailsFragment fragment = new ChatDetailsFragment();
											Bundle bundle = new Bundle();
											bundle.putString("remotePartySipNumber", sip_number);
							    			fragment.setArguments(bundle);
											
											FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
											ft.setCustomAnimations(R.anim.slide_in_right,
																   android.R.anim.fade_out,
																   android.R.anim.fade_in,
																   android.R.anim.slide_out_right);
											ft.replace(R.id.realtabcontent, fragment, "ChatFragment");
											ft.addToBackStack(null);
											ft.commit();
									}
								});
							}
                		}
                    	item.addView(child);
                    	
                    } else if (Integer.parseInt(data.getString(data.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Log.e("Contact Name:", contactName);
                        // This query runs directly rather than through a loader, so its cursor has
                        // to be closed by hand after the loop. Each phone row becomes one item
                        // view.
                        Cursor pCur = getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactID, }, null);
                        while (pCur.moveToNext()) {
                            String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String numLabel = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
                            int numType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // The custom label in DATA3 is used only when numType is TYPE_CUSTOM.
                            // Otherwise the localized name of the type is returned.
                            String labelName = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getActivity().getResources(), numType, numLabel);
                            View child = getActivity().getLayoutInflater().inflate(R.layout.contact_details_item, null);
                            TextView type = (TextView) child.findViewById(R.id.type);
                            type.setText(labelName);
                            TextView number = (TextView) child.findViewById(R.id.number);
                            number.setText(phone);
                            ImageView call_icon = (ImageView) child.findViewById(R.id.call_icon);
                            final Button invite_icon = (Button) child.findViewById(R.id.invite_icon);
                            // The invite button is offered only for mobile and work-mobile
                            // numbers.
                            if(numType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE || numType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE ) {
                            	invite_icon.setVisibility(View.VISIBLE);
                            } else {
                            	invite_icon.setVisibility(View.GONE);
                            }
                            invite_icon.setTag(phone);
                            invite_icon.setOnClickListener(new View.OnClickListener() {
                        		@Override
                        		public void onClick(View v) {
                        			final String formattednumber = (String) v.getTag();
                    				startInviteFragment(mContactUri, formattednumber);
                        		}
                        	});
                            call_icon.setTag(phone);
                            call_icon.setOnClickListener(new View.OnClickListener() {
                        		@Override
                        		public void onClick(View v) {
                        			final String formattednumber = (String) v.getTag();
                    				// A leading "+" is stripped from provider numbers, so
                    				// "+123456" is dialled as "123456". The SIP path above passes
                    				// its number unchanged.
                    				final MyApplication.CallHTTP checkCall = new MyApplication.CallHTTP("0", formattednumber.replace("+", ""),getActivity());
    								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){					
    									checkCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    								}else{
    									checkCall.execute();
    								}
                        		}
                        	}); 
                            item.addView(child);
                        }
                        pCur.close();
                    } else {
                        // A contact with no numbers gets a single placeholder row, with the number
                        // and call icon hidden.
                        View child = getActivity().getLayoutInflater().inflate(R.layout.contact_details_item, null);
                        TextView type = (TextView) child.findViewById(R.id.type);
                        type.setText(getString(R.string.no_numbers_available));
                        TextView number = (TextView) child.findViewById(R.id.number);
                        number.setVisibility(View.GONE);
                        ImageView call_icon = (ImageView) child.findViewById(R.id.call_icon);
                        call_icon.setVisibility(View.GONE);

                        item.addView(child);
                    }


                    // Updates the title with the contact's name.
                    getActivity().setTitle(contactName);

                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Constructs a geo Uri directly from the provided postal address string.
     *
     * @param postalAddress A string containing the postal address (as provided by the user's
     *                      contact data)
     */
    private Uri constructGeoUri(String postalAddress) {
        // The address is percent-encoded into the query, so "1 Main St" becomes
        // "geo:0,0?q=1%20Main%20St".
        return Uri.parse(GEO_URI_SCHEME_PREFIX + Uri.encode(postalAddress));
    }

    /**
     * Returns the largest screen dimension, either the width or height.
     */
    private int getLargestScreenDimension() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;

        // A 1080 by 1920 display returns 1920 in either orientation.
        return height > width ? height : width;
    }

    /**
     * This interface defines constants for the Cursor and CursorLoader, based on constants defined
     * in the {@link Contacts} class.
     */
    public interface ContactDetailQuery {
        // A unique query ID to distinguish queries being run by the
        // LoaderManager.
        final static int QUERY_ID = 1;

        // The query projection (columns to fetch from the provider)
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                Contacts._ID,
                Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Utils.hasHoneycomb() ? Contacts.PHOTO_URI : Contacts._ID,
        };

        // The query column numbers which map to each value in the projection
        final static int ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int NUMBER = 2;
        final static int PHOTO_THUMBNAIL_DATA = 3;
    }

    /**
     * This interface defines constants for a second query that will be executed to fetch
     * address data for the contact.
     */
    public interface ContactAddressQuery {
        // A unique query ID to distinguish queries being run by the
        // LoaderManager.
        final static int QUERY_ID = 2;

        // The query projection (columns to fetch from the provider)
        public static final String[] PROJECTION = {
                StructuredPostal._ID,
                StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.TYPE,
                StructuredPostal.LABEL,
        };

        // The query selection criteria. In this case matching against all structured postal
        // address rows for this contact.
        final static String SELECTION =
                Data.MIMETYPE + "='" + StructuredPostal.CONTENT_ITEM_TYPE + "'";

        // The query column numbers which map to each value in the projection
        final static int ID = 0;
        final static int ADDRESS = 1;
        final static int TYPE = 2;
        final static int LABEL = 3;
    }
    public void startInviteFragment(Uri uri, String sip_number){

    	// The tab bar is shown before the compose screen replaces this one. onResume hides it
    	// again when Back returns here.
    	Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right,
							   android.R.anim.fade_out,
							   android.R.anim.fade_in,
							   android.R.anim.slide_out_right);
		// Back from the compose screen returns to this detail view.
		ft.replace(R.id.realtabcontent, ComposeDetailFragment.newInstance(uri, sip_number), "ContactDetailFragment");
		ft.addToBackStack(null);
    	ft.commit();
	}
	
	
	

	@Override
	public void onClick(View v) {
		// The right header button opens the contact in the system editor.
		// finishActivityOnSaveCompleted asks the editor to close after saving, returning to
		// this screen.
		if(v.getId() == rightHeaderButton.getId()) {
			final Intent intent = new Intent(Intent.ACTION_EDIT, mContactUri);
			intent.putExtra("finishActivityOnSaveCompleted", true);
			startActivity(intent);
		} else if(v.getId() == leftHeaderImageButton.getId()) {
			// Leaving the detail screen restores the tab bar that onResume hid.
			getActivity().getSupportFragmentManager().popBackStack();
			Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		}
	}
	
	 @Override
	    public void onResume() {
		 	super.onResume();
	        // Closes any keyboard left open by the previous screen.
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow( this.getView().getWindowToken(), 0);
			try {	
				// The tab bar stays hidden while this screen is visible. Any exception here is
				// ignored so it cannot stop the resume.
				Tabbar.mTabHost.getTabWidget().setVisibility(View.GONE);
			} catch (Exception e) { }
	    }
	 
	 public  void onDestroy() {
		 super.onDestroy();
		 try {	
				// Makes sure the tab bar is visible again once this fragment is gone, whichever
				// way it was closed.
				Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
			} catch (Exception e) { }
	 }
}

/*
 * Shows the signed-in user's call history from the app's own database as a list, with a contact
 * photo, name, label, number, relative time and call-type icon on each row. onCreateView reads the
 * stored email, loads that user's calls into an adapter and wires the delete-all button.
 * onActivityCreated attaches that adapter once the image loader and icons exist. Each onResume
 * rebuilds the adapter through refresh(), which is also what every delete calls. newView builds a
 * view holder for each row. bindView fills it, trying contact lookups in turn and falling back to
 * the raw number.
 */
package com.welmevik.newdesign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.contactslist.ui.ContactUtils;
import com.welmevik.dialer.ContactDataSource;
import com.welmevik.dialer.ContactModel;
import com.welmevik.dialer.DBAdapter;
import com.welmevik.dialer.MyApplication;
import com.welmevik.imageCache.ImageLoader;

import java.util.ArrayList;

public class CallLogListInternal extends ListFragment implements OnClickListener,OnLongClickListener {
	private static final String THIS_FILE = "Call log list";

	/**
	 * Columns asked for from the call log. The index constants below must follow this order.
	 */
	static final String[] CALL_LOG_PROJECTION = new String[] {
		Calls._ID,
		Calls.DATE,
		Calls.CACHED_NAME,
		Calls.NUMBER,
		Calls.TYPE,
		Calls.CACHED_NUMBER_TYPE,
		Calls.CACHED_NUMBER_LABEL
	};
	/**
	 * Column positions in CALL_LOG_PROJECTION, read from the cursor in bindView.
	 */
	static final int ID_COLUMN_INDEX = 0;
	static final int DATE_COLUMN_INDEX = 1;
	static final int CALLER_NAME_COLUMN_INDEX = 2;
	static final int NUMBER_COLUMN_INDEX = 3;
	static final int CALL_TYPE_COLUMN_INDEX = 4;
	static final int COLUMN_TYPE_INDEX = 5;
 	static final int COLUMN_LABEL_INDEX = 6;
    static final int COLUMN_CONTACT_ID = 8;
    
    
	/**
	 * Views and context kept across callbacks. context is set in onCreateView and used later by
	 * onActivityCreated, refresh and the delete dialogs, so onCreateView must run first.
	 */
	ListView listview;
	Context context;
	ImageView rightHeaderImageButton;
	
	/**
	 * Resource shown for a contact with no photo.
	 */
	ArrayList<String> photoIDs;
	final int contact_image_stub_id = R.drawable.ic_contact_picture_180_holo_light;
	String TAG = "CallLogList.java";
	
	/**
	 * Loader and call-type icons are created in onActivityCreated, not here, because bindView
	 * reads them for each row.
	 */
	private ImageLoader mImageLoader;
	private Drawable drawableIncoming;
	private Drawable drawableOutgoing;
	private Drawable drawableMissed;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		

		LinearLayout llLayout = (LinearLayout) inflater.inflate(
				R.layout.new_recent_calls, container, false);
		TextView custom_title = (TextView) llLayout.findViewById(R.id.custom_title);
		custom_title.setText(
				getActivity().getResources().getString(R.string.title_history));
		// The stored email picks which user's calls are loaded. When no email is stored, the
		// string "NULL" is passed as the user.
		context = super.getActivity();
		
					/*Retrieving user email from user preferences */
					String username = 	
							PreferenceManager.getDefaultSharedPreferences(context)
							.getString("useremail", "NULL");
					/*retrieving call logs */
					DBAdapter db = new DBAdapter(super.getActivity());
			        db.open();
	           
			        Cursor cursor = db.getAllCalls(username);
			        // The adapter is only stored here and becomes the list's adapter in
			        // onActivityCreated, once bindView's loader and icons are ready.
			        cad = new CallLogsCursorAdapter(context, cursor);
		        // Counting fills the cursor before the database closes, so the adapter can read it
		        // until refresh() in onResume replaces it.
	                cursor.getCount();
	                db.close();
					
					rightHeaderImageButton = (ImageButton)llLayout.findViewById(R.id.rightHeaderImageButton);
					rightHeaderImageButton.setImageResource(R.drawable.ic_action_discard);
					rightHeaderImageButton.setVisibility(View.VISIBLE);
					// Delete-all asks for confirmation first. On yes, it clears the whole calls
					// table through DBAdapter.deleteAll and then reloads the list, which is then
					// empty.
					rightHeaderImageButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {						
							

							 new AlertDialog.Builder(getActivity())
					              .setTitle(getResources().getString(R.string.deleteAll))
					             
					              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int which) { 
					                      DBAdapter db = new DBAdapter(context);
								          db.open();
								          db.deleteAll();
								          db.close();
								          refresh();
					                  }
					              }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int which) {
					                	  dialog.dismiss();
					                  }
					              })
					              .create()
					              .show();
							
						}
					});
		
		
		return llLayout;
		

	}
	
	/*
	 * Refresh the Call Logs in the list
	 */
	public void refresh(){
    	// The email is read again on each refresh, so the list follows whichever account is
    	// currently stored. A new adapter is built each time instead of swapping the cursor, and
    	// the cursor of the adapter it replaces is closed. The database is closed, but the new
    	// cursor is left open because the adapter keeps reading from it.
    	String username = PreferenceManager.getDefaultSharedPreferences(context).getString("useremail", "NULL");
		 DBAdapter db = new DBAdapter(context);
	     db.open();
         Cursor cursor = db.getAllCalls(username);
 		CallLogsCursorAdapter cad = new CallLogsCursorAdapter(context, cursor);
 		// Closing the old adapter's cursor before swapping stops each refresh from leaving one
 		// cursor open. The adapter is still in use until setListAdapter replaces it on the next
 		// line.
 		if (getListAdapter() != null) ((CallLogsCursorAdapter) getListAdapter()).getCursor().close();
 		setListAdapter(cad);
 		db.close();

    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context comes from onCreateView, which runs before this method.
		mImageLoader= new ImageLoader(context);	
		
		
		drawableIncoming = getResources().getDrawable(R.drawable.call_incoming);
		drawableOutgoing = getResources().getDrawable(R.drawable.call_outgoing);
		drawableMissed = getResources().getDrawable(R.drawable.call_missed);
		// Any adapter already set has its cursor closed before cad takes its place.
		if (getListAdapter() != null) ((CallLogsCursorAdapter) getListAdapter()).getCursor().close();
		setListAdapter(cad);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		

	}
	
	@Override
    public void onResume() {
		super.onResume();
		 // The list is rebuilt on every resume, so deletes or new calls made elsewhere appear. The
		 // soft keyboard is then hidden, which relies on getView() being non-null by now.
		 refresh();
		 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
}
	
	/**
	 * View holder for one row. newView fills it once and stores it as the row's tag, and bindView
	 * reads it back so it does not look up the views each time.
	 */
	public static final class RecentCallsListItemViews {
		TextView nameView;
		TextView labelView;
		TextView numberView;
		TextView dateView;
		ImageView iconView;
		View callView;
		ImageView userIconView;
		
	}
	
	/**
	 * Adapter built in onCreateView and installed in onActivityCreated. refresh() installs a new
	 * adapter on its own without changing this field.
	 */
	private CallLogsCursorAdapter cad;
	
	
	
	class CallLogsCursorAdapter extends ResourceCursorAdapter implements OnClickListener {
		/**
		 * Overwritten on every bindView call, so it always holds the holder of the last row bound.
		 */
		RecentCallsListItemViews tagView;
	
		public CallLogsCursorAdapter(Context context, Cursor c ) {
			super(context, R.layout.new_recent_calls_list_item, c );

			
		}
		
		@Override
	    public void bindView(View view, Context context, Cursor cursor) {
			// Name, label and photo come from the first of three sources that gives a result. The
			// first is contact media found for the number, where info[0] is the image key, info[1]
			// the name and info[2] the label. The second is a contact whose SIP id equals the
			// number; its phone number is looked up again and the label is "Voip". Otherwise an
			// empty image key is used, the number is shown as the name and the label is hidden.
			tagView = (RecentCallsListItemViews) view.getTag();
			String number = cursor.getString(NUMBER_COLUMN_INDEX);
			String[] info = ContactUtils.fetchContatMediaInfo(getActivity(),cursor.getString(NUMBER_COLUMN_INDEX));
			Log.d(TAG, "Number =" + number);
			if (info != null){
				Log.d(TAG, "info =" + info[0]);
				mImageLoader.DisplayContactImage(info[0], tagView.userIconView);
				tagView.nameView.setText(info[1]);
				tagView.labelView.setVisibility(View.VISIBLE);
				tagView.labelView.setText(info[2]);
				
			}else{
				Log.d(TAG, "info = null");
				ContactDataSource cD = new ContactDataSource(context);
				cD.open();
				ContactModel cmodel = cD.getContactBySipID(cursor.getString(NUMBER_COLUMN_INDEX));
				cD.close();
				String[] info2 = null;
				if (cmodel != null){
					Log.d(TAG, "phone number reference " + cmodel.getnumber());
				 info2 = ContactUtils.fetchContatMediaInfo(getActivity(), cmodel.getnumber());
				}
				if (info2 != null){
					Log.d(TAG, "info2 =" + info2[0]);
					mImageLoader.DisplayContactImage(info2[0], tagView.userIconView);
					tagView.nameView.setText(info2[1]);
					tagView.labelView.setVisibility(View.VISIBLE);
					tagView.labelView.setText("Voip") ;
				}
				else {
					// Visibility of labelView is set on each branch, because recycled rows would
					// otherwise keep the state of the row they last showed.
					mImageLoader.DisplayContactImage("", tagView.userIconView);
					tagView.nameView.setText(number);
					tagView.labelView.setVisibility(View.GONE);
				}
				
			}
			
			tagView.numberView.setText(number);
			// The database row id is stored on the photo view, and the long-click delete reads it
			// from there. The number is stored on the call button for onClick.
			tagView.userIconView.setTag(cursor.getInt(ID_COLUMN_INDEX));
			tagView.callView.setTag(number);
			int type = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
			long date = cursor.getLong(DATE_COLUMN_INDEX);
			// With minute resolution and abbreviated form, a call 90 seconds ago shows as about "1
			// min. ago" instead of seconds.
			int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
			
			 // Set the date/time field as a relative time span.
			tagView.dateView.setText(DateUtils.getRelativeTimeSpanString(
                    date,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    flags));
			
			
	     		// Only incoming, outgoing and missed types set an icon. A row of any other type
	     		// keeps whatever icon its recycled view showed before.
	     		switch (type) {
	        		case Calls.INCOMING_TYPE:
	        			tagView.iconView.setImageDrawable(drawableIncoming);
	        			break;
	
	        		case Calls.OUTGOING_TYPE:
	        			tagView.iconView.setImageDrawable(drawableOutgoing);
	        			break;
	
	        		case Calls.MISSED_TYPE:
	        			tagView.iconView.setImageDrawable(drawableMissed);
	        			break;
	     		}

	 		
	 		

		}
 		@Override
		 public View newView(Context context, Cursor cursor, 
		 ViewGroup parent) {
				// The row layout is inflated by the superclass from the resource given in the
				// constructor. The holder is then filled and attached, so bindView can cast the
				// tag.
				View view = super.newView(context, cursor, parent);

				RecentCallsListItemViews tagView = new RecentCallsListItemViews(); 
				tagView.nameView = (TextView) view.findViewById(R.id.name);
				tagView.labelView = (TextView) view.findViewById(R.id.label);
				tagView.numberView = (TextView) view.findViewById(R.id.number);
				tagView.dateView = (TextView) view.findViewById(R.id.date);
				tagView.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
				tagView.userIconView = (ImageView) view.findViewById(R.id.userImage);
				tagView.callView = view.findViewById(R.id.call_icon);
                tagView.callView.setOnClickListener(this);

				view.setTag(tagView);
				// Long-press asks to delete this one call. The row id comes from the photo view's
				// tag set in bindView. Any failure while parsing, deleting or refreshing is only
				// logged. Returning false leaves the long click unconsumed.
				view.setOnLongClickListener(new OnLongClickListener() { 

					@Override 
					public boolean onLongClick(final View view) { 
						
						 new AlertDialog.Builder(getActivity())
			              .setTitle(R.string.deleteThis)
			             
			              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			                  public void onClick(DialogInterface dialog, int which) {
			                      // continue with delete
			                	  try{
			                	  String rowID  =  view.findViewById(R.id.userImage).getTag().toString();
			                      DBAdapter db = new DBAdapter(getActivity());
						          db.open();
						          db.deleteCall(Integer.parseInt(rowID));
						          db.close();
						          refresh();
			                      dialog.dismiss();
			                	  }catch(Exception e){
			                		  Log.e(TAG,"Unable to refresh view");
			                	  }
			                  }
			              })
			              .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			                  public void onClick(DialogInterface dialog, int which) { 
			                      dialog.dismiss();
			                  }
			              })
			              .create()
			              .show();
			                
						
						return false; 
					} 
					});
			return view; 

				
			}
		
 		@Override
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_icon:
                		String formattednumber = (String) v.getTag();
						MyApplication.CallHTTP checkCall;
						if (formattednumber.equals("*97") )
							checkCall=new MyApplication.CallHTTP("1","",getActivity());
						else
							checkCall=new MyApplication.CallHTTP("0",formattednumber,getActivity());
						// From Honeycomb on, execute() runs tasks one after another, so the thread
						// pool is used to let this request run alongside other tasks.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							checkCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
					    	checkCall.execute();
						}
                    break;
            }
		
 		}

	}
	/**
	 * The fragment declares click and long-click listeners but handles nothing itself. Row clicks
	 * go to the adapter.
	 */
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}

/*
 * Supplies fixed product settings for one branded SoftPhone: a name, an address that setProductIP
 * can replace, and two flags kept in the app's default shared preferences, read through the
 * constructor's context.
 */
package com.welmevik.ProductFactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BrandedPhone extends SoftPhone {
	Context mContext;
	String IP = "203.0.113.10";
	/**
	 * No setter here, so Domain keeps this value even after setProductIP changes IP.
	 */
	String Domain = "203.0.113.10";
	public BrandedPhone(Context context){
		mContext = context;
	}
	@Override
	public void setProductIP(String ip){
		IP = ip;
	}
	@Override
	public String productIP() {
		return IP;
	}
	@Override
	public String productDomain() {
		return Domain;
	}
	@Override
	public String productName() {
		return "TatiCall";
	}
	@Override
	public void setProductInitialized(Boolean complete){
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Writes synchronously and ignores commit's result; a null complete throws
		// NullPointerException when unboxed.
		mPreferences.edit().putBoolean("ProfileComplete", complete).commit();
	}
	@Override
	public boolean isProductInitialized() {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Reads false until setProductInitialized has stored a value.
		return  mPreferences.getBoolean("ProfileComplete", false);
	}
	@Override
	public boolean dataAllowed(){
		Boolean allowedNetworkType = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("checkboxConnectionTypeAllowed", false);
		return allowedNetworkType;
	}
}

package com.welmevik.ProductFactory;

import android.content.Context;

/**
 * Holds the one product of this build. MyApplication creates it with the application context.
 */
public class SoftPhoneFactory {
	private static SoftPhoneFactory instance;
	private SoftPhone currentProduct;

	public static synchronized SoftPhoneFactory getInstance() {
		if (instance == null) {
			instance = new SoftPhoneFactory();
		}
		return instance;
	}

	public void init(Context context) {
		currentProduct = new BrandedPhone(context);
	}

	public SoftPhone getCurrentProduct() {
		return currentProduct;
	}
}

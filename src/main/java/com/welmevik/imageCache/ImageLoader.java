/*
 * Loads a contact photo from its content URI and sets it on an ImageView, decoding on the calling
 * thread each time.
 */
package com.welmevik.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.DalviNia.dialer.R;

import java.io.InputStream;

public class ImageLoader {
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** Shows the contact's photo, or the placeholder when there is none or it cannot be read. */
	public void DisplayContactImage(String photoUri, ImageView imageView) {
		Bitmap photo = null;
		// ContactUtils gives "" for a contact with no photo; that case skips loading and shows the
		// placeholder.
		if (photoUri != null && photoUri.length() > 0) {
			try {
				InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri));
				// decodeStream returns null for data it cannot decode, which also leads to the
				// placeholder.
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				photo = null;
			}
		}
		if (photo != null) {
			imageView.setImageBitmap(photo);
		} else {
			imageView.setImageResource(R.drawable.ic_contact_picture_180_holo_light);
		}
	}
}

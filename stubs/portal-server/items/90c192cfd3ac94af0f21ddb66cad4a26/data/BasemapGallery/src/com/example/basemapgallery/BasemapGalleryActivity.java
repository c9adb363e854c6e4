/*
 * Creation sets no content view.
 */
package com.example.basemapgallery;

import android.app.Activity;
import android.os.Bundle;

/** The Basemap Gallery sample. */
public class BasemapGalleryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

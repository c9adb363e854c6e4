/*
 * Creation sets no content view.
 */
package com.example.streetmap;

import android.app.Activity;
import android.os.Bundle;

/** The Street Map sample. */
public class StreetMapActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

/*
 * Creation sets no content view.
 */
package com.example.routefinder;

import android.app.Activity;
import android.os.Bundle;

/** The Route Finder sample. */
public class RouteFinderActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

/*
 * Creation sets no content view.
 */
package com.example.maplegend;

import android.app.Activity;
import android.os.Bundle;

/** The Map Legend sample. */
public class MapLegendActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

/*
 * Creation sets no content view.
 */
package com.example.featurequery;

import android.app.Activity;
import android.os.Bundle;

/** The Feature Query sample. */
public class FeatureQueryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

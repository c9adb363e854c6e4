/*
 * Creation sets no content view.
 */
package com.example.offlineediting;

import android.app.Activity;
import android.os.Bundle;

/** The Offline Editing sample. */
public class OfflineEditingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

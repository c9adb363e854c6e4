/*
 * Creation sets no content view.
 */
package com.example.helloworld;

import android.app.Activity;
import android.os.Bundle;

/** The Hello World sample. */
public class HelloWorldActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

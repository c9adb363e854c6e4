/*
 * Creation sets no content view.
 */
package com.example.tiledlayer;

import android.app.Activity;
import android.os.Bundle;

/** The Tiled Layer sample. */
public class TiledLayerActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

/*
 * Loads localized strings for the sample wizard pages: the static block has NLS fill each public
 * static String field from the entry with the same key in the messages bundle, e.g.
 * NewSampleWizard_0.
 */
package com.esri.arcgis.android.samples;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.esri.arcgis.android.samples.messages"; //$NON-NLS-1$
	public static String NewSamplePage_0;
	public static String NewSamplePage_1;
	public static String NewSamplePage_2;
	public static String NewAGSSamplePage_0;
	public static String NewAGSSamplePage_1;
	public static String NewAGSSamplePage_2;
	public static String NewAGSSamplePage_3;
	public static String NewSampleWizard_0;
	public static String NewSampleWizard_1;
	public static String NewSampleWizard_2;
	public static String APISelectionPage_0;
	public static String NewArcGISSamplesPage_0;
	public static String SampleSelectionPage_0;
	public static String SampleSelectionPage_1;
	public static String SampleSelectionPage_2;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

}

package com.esri.arcgis.android.samples;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * This class is used in the JFACE Tree viewer. It labels each sample folder with its name.
 * 
 */
public class SampleTreeLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return ((File) element).getName();
	}

}

/*
 * Holds a fixed set of classpath entries under one container path and reports them to Eclipse JDT,
 * filling in a default description and kind when the constructor was given none.
 */
package com.esri.arcgis.android.samples;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * Classpath container for the ArcGIS for Android library.
 * 
 */

public class AGSClasspathContainer implements IClasspathContainer {
	private final IClasspathEntry[] mClasspathEntry;
	private final IPath mContainerPath;
	private final String mName;

	/**
	 * Minus one marks that no kind was given; getKind then reports K_APPLICATION instead.
	 */
	private int mKind = -1;
	
	private final static String ver = "1.1";

	public final static String CONTAINER_LIBRARIES = "com.esri.arcgis.android.LIBRARIES";
	/**
	 * With ver at "1.1" this reads "ArcGIS for Android 1.1", the description returned when the
	 * name passed in is null.
	 */
	public final static String CONTAINER_LIBRARIES_DESC = "ArcGIS for Android "+ver;

	/**
	 * configure libraries for our container.
	 * 
	 * @param entries
	 * @param path
	 * @param name
	 * @param kind
	 */
	public AGSClasspathContainer(IClasspathEntry[] entries, IPath path,
			String name, int kind) {
		// The array reference is stored as passed, so later changes the caller makes to it show
		// through getClasspathEntries.
		mClasspathEntry = entries;
		mContainerPath = path;
		mName = name;
		mKind = kind;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		return mClasspathEntry;
	}

	@Override
	public String getDescription() {
		return mName != null ? mName : CONTAINER_LIBRARIES_DESC;
	}

	@Override
	public int getKind() {
		return mKind != -1 ? mKind : K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return mContainerPath;
	}

}

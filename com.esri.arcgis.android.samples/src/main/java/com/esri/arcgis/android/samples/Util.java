package com.esri.arcgis.android.samples;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * This class is like a helper class which provides some static methods and
 * constants
 * 
 */
public class Util {

	// constants
	/**
	 * classpath container for third party library Composed of
	 * ArcGISForAndroidJar,JacksonCoreJar & JacksonMapperJar
	 */
	public static final String CONTAINER_LIBRARIES = "com.esri.arcgis.android.LIBRARIES";
	/** Plugin ID of Android ADT */
	public static final String AdtPlugin_PLUGIN_ID = "com.android.ide.eclipse.adt"; //$NON-NLS-1$
	/** preference service key of sdk dir */
	public static final String PREFS_SDK_DIR = "com.android.ide.eclipse.adt.sdk"; //$NON-NLS-1$

	public static final String AGS_ANDROID_JAR = "arcgis-android-api.jar";
	public static final String JACKSON_CORE_JAR ="jackson-core-lgpl-1.9.5.jar";
	public static final String JACKSON_MAPPER_JAR ="jackson-mapper-lgpl-1.9.5.jar";
	
	/**
	 * static method of returning the osSdkFolder from system preference
	 * 
	 * @return OS sdk dir
	 */
	public static String getOsSdkToolsFolder() {
		IPreferencesService ipreferencesService = Platform
				.getPreferencesService();
		// Returns null when the ADT SDK preference is not set, because the default passed in is
		// null.
		String SDK_folder = ipreferencesService.getString(
				AdtPlugin_PLUGIN_ID, PREFS_SDK_DIR, null, null);
		return SDK_folder;
	}
	
	/**
	 * Add arcgis android api jar classes to the classpath using the new "Container" approach.
	 * @param project
	 * @throws Exception
	 */
	public static void updateClassPath(IProject project) throws Exception {
		IJavaProject jproject = JavaCore.create(project);

		// add the arcgis-android-api jar to the class path.
		Path path = new Path(CONTAINER_LIBRARIES);
		// Refers to the container only by its id. The jars are bound to it further down.
		IClasspathEntry libEntry = JavaCore.newContainerEntry(path, true);

		// This part copies what was already added to the .classpath file in the
		// project to a new list. We need this list to add the 3rd party jar(s)
		// to the classpath.
		IClasspathEntry[] entries = jproject.getRawClasspath();
		List<IClasspathEntry> newentries = new ArrayList<IClasspathEntry>();

		boolean isExisted = false;
		// Every existing entry is kept in its original order; the loop only notes whether the
		// container is already on the classpath.
		for (IClasspathEntry entry : entries) {
			if (entry.getPath().equals(path)) {
				isExisted = true;
			}
			newentries.add(entry);
		}

		// When the container is already present, neither the classpath nor the container binding
		// is touched, so calling this again does nothing.
		if (!isExisted) {
			newentries.add(libEntry);
			// The new raw classpath adds the container entry at the end. The container is then
			// bound for this project only, holding the three bundled jars.
			jproject.setRawClasspath(
					newentries.toArray(new IClasspathEntry[0]), null);

			// create the container here
			IClasspathContainer classpathContainer = new AGSClasspathContainer(getAllclasspath(),
					new Path(CONTAINER_LIBRARIES), "ArcGIS for Android 1.1", IClasspathContainer.K_APPLICATION);
			JavaCore.setClasspathContainer(new Path(CONTAINER_LIBRARIES),
					new IJavaProject[] { jproject },
					new IClasspathContainer[] { classpathContainer },
					new NullProgressMonitor());
		}
	}

	
	/**
	 * @return an list of all bundled jars as classpath entry
	 * @throws Exception
	 */
	public static IClasspathEntry[] getAllclasspath() throws Exception {		
		// Order is the ArcGIS jar, then Jackson core, then Jackson mapper.
		return new IClasspathEntry[]{
			getArcGISForAndroidJar(),
			getJacksonCoreJar(),
			getJacksonMapperJar()
		};
	}
	
	/**
	 * creates and returns the library classpath entry for the arcgis-android-api.jar
	 * @return the library classpath entry
	 * @throws Exception
	 */
	private static IClasspathEntry getArcGISForAndroidJar() throws Exception{
		//get the arcgis jar file name
		String lib = getLibURLString("lib/arcgis-android-api.jar");
		
		// Stays null unless the doc bundle, its doc.zip and a file URL for it all resolve. Without
		// it, the entry carries no javadoc location.
		IClasspathAttribute attr = null;
		
		//figure out where the javadoc is
    	Bundle docbundle = Platform.getBundle("com.esri.arcgis.android.doc");
		if (docbundle != null) {
			URL docurl = FileLocator.find(docbundle, new Path(
					"doc.zip"), null); //$NON-NLS-1$
			if (docurl != null) {
				URL fileURL = null;
				try {
					fileURL = FileLocator.toFileURL(docurl);
					if (fileURL != null) {
						// Points into the api folder inside the zip: a file path of /x/doc.zip
						// becomes jar:file:/x/doc.zip!/api.
						URL APIURL = new URL("jar:file:" + fileURL.getPath() //$NON-NLS-1$
								+ "!/api"); //$NON-NLS-1$
						if (APIURL != null) {
							String docpath = APIURL.toExternalForm();
							attr = JavaCore.newClasspathAttribute(
									"javadoc_location", docpath); //$NON-NLS-1$
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
					
		// create a new classpath entry, with the javadoc location if found
		if (attr != null) {
			return JavaCore.newLibraryEntry(
					new Path(lib), null, null, null,
					new IClasspathAttribute[] {attr}, true);
		}else{
			return JavaCore.newLibraryEntry(
					new Path(lib), null, null, null,
					null, true);
		}
	}
	
	/**
	 * creates and returns the library classpath entry for the jackson core jar
	 * @return the library classpath entry
	 * @throws Exception
	 */
	private static IClasspathEntry getJacksonCoreJar() throws Exception{
		//get the jar file name
		String lib = getLibURLString("lib/jackson-core-lgpl-1.9.5.jar");
							
		// create a new jar entry for jackson core jar
		return JavaCore.newLibraryEntry(
			new Path(lib), null, null, null,
			null, true);
	}
	
	/**
	 * creates and returns the library classpath entry for the jackson mapper jar
	 * @return the library classpath entry
	 * @throws Exception
	 */
	private static IClasspathEntry getJacksonMapperJar() throws Exception{
		//get the jar file name
		String lib = getLibURLString("lib/jackson-mapper-lgpl-1.9.5.jar");
							
		// create a new jar entry for the jackson mapper jar
		return JavaCore.newLibraryEntry(
			new Path(lib), null, null, null,
			null, true);
	}
	
		
	/**
	 * Gets the fullpath as a string for the specified library under Core Plugin.
	 * @param libname
	 * @return the file path of the library
	 * @throws Exception
	 */
	private static String getLibURLString(String libname) throws Exception{
		// toFileURL turns the bundle URL into a file URL on disk, and only its path part is
		// returned.
		URL url = FileLocator.find(
				Platform.getBundle("com.esri.arcgis.android.core"),
				new Path(libname), null);
		
		return FileLocator.toFileURL(url).getPath();
	}
	
	/**
	 * Get the sample root folder as a String, resolved through a File URL.
	 * @return the sample root folder path
	 */
	public static String getSamplePath() {
		// Stays null if the file URL cannot be produced.
		String samplefolder = null;
		
    	URL url = FileLocator.find(
    			Activator.getDefault().getBundle(),
    			new Path("samples"),null);
    	
    	try {
			samplefolder = FileLocator.toFileURL(url).getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return samplefolder;
	}
	
	/**
	 * Go through the list of folder names and create folders in the given
	 * project
	 * 
	 * @param project
	 * @param parentFolder
	 * @param folders
	 * @throws CoreException
	 */
	public static void addDefaultDirectories(IProject project,
			String parentFolder, String[] folders) throws CoreException {
		// Empty names are skipped. parentFolder is joined to each name without a separator, so it
		// must end with one: "res/" + "layout" gives "res/layout". A folder's parent must already
		// exist when it is created, so list parents before their children. Folders that already
		// exist are left as they are.
		for (String name : folders) {
			if (name.length() > 0) {
				IFolder folder = project.getFolder(parentFolder + name);
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
			}
		}
	}
	
	
	
}

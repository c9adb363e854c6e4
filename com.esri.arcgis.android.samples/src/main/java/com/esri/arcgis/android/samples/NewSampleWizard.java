package com.esri.arcgis.android.samples;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.osgi.framework.Bundle;

/**
 * Wizard to create a new ArcGIS for Android project.
 * 
 * This is accomplished by downloading a sample from ArcGIS Resources
 */

public class NewSampleWizard extends Wizard implements INewWizard {

	static Logger log = Logger.getLogger(NewSampleWizard.class.getName());
	/**
	 * The native library path is libs/<abi>/lib + NATIVE_LIBS_NAME + .so, e.g.
	 * libs/x86/libruntimecore_java.so, in both the core bundle and the new project.
	 */
	public static String NATIVE_LIBS_FOLDER = "libs";
	public static String NATIVE_LIBS_ARM = "armeabi-v7a";
	public static String NATIVE_LIBS_ARMV6 = "armeabi";
	public static String NATIVE_LIBS_X86 = "x86";
	public static String NATIVE_LIBS_NAME = "runtimecore_java";

	private NewArcGISSamplesPage newAGSSamplesPage;
	private IPortalItem sampleItemData;

	public NewSampleWizard()
	{
		super.setWindowTitle(Messages.NewSampleWizard_0); 
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void addPages()
	{

		// create an ArcGIS Sample page
		newAGSSamplesPage = new NewArcGISSamplesPage(Messages.NewSampleWizard_2);
		addPage(newAGSSamplesPage);
	}

	public int getPageCount()
	{
		return super.getPageCount();
	}

	public boolean canFinish()
	{
		// Finish is enabled only when the sample page has a selected row and a valid project name.
		return newAGSSamplesPage.isPageComplete();
	}

	public IWizardPage getNextPage(IWizardPage page)
	{

		// No page follows the sample page.
		return page == newAGSSamplesPage ? null : super.getNextPage(page);
	}

	public IWizardPage getPreviousPage(IWizardPage page)
	{
		return super.getPreviousPage(page);
	}

	public void setPortalItem(IPortalItem item)
	{
		sampleItemData = item;
	}

	public boolean performFinish()
	{
		boolean result = true;

		try
		{

			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
					// Failures in download or import are logged inside this call and rethrown, so
					// the catch below keeps the wizard open.
					showArcGISSampleProgressDialog(monitor);
				}
			};

			// This runs on the UI thread (fork false) and can be cancelled.
			getContainer().run(false, true, op);

		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	private void showArcGISSampleProgressDialog(IProgressMonitor monitor) throws InvocationTargetException
	{
		File downloadFile = null;
		try
		{
			downloadFile = HttpPortalUtil.downloadSample(sampleItemData.getData());
			System.out.println("downloadFile=" + downloadFile.getAbsolutePath());

			createArcGISSample(monitor, downloadFile);
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, e.getMessage());
			throw new InvocationTargetException(e);
		}
		finally
		{
			if (downloadFile != null)
			{
				// The downloaded zip is removed only when the JVM exits.
				downloadFile.deleteOnExit();
			}
		}

	}

	private void createArcGISSample(IProgressMonitor monitor, File sample) throws Exception
	{
		IProject newProjectHandle = newAGSSamplesPage.getProjectHandle();
		IPath locationPath = newAGSSamplesPage.getLocationPath();

		ZipFile zipfile = new ZipFile(sample);

		// /temp/temp.zip -> /temp/temp
		String unziproot = sample.getAbsolutePath().replace(".zip", ""); //$NON-NLS-1$ //$NON-NLS-2$
		File root = new File(unziproot);
		if (!root.exists())
		{
			root.mkdir();
		}

		System.out.println("unzip root file = " + unziproot); //$NON-NLS-1$
		HttpPortalUtil.openDownloadZipFile(zipfile, unziproot);
		
		// If nothing was unzipped, no project is created.
		if (root.listFiles().length>0) {
			// the sample project is the first entry of the unzipped folder
			File zipRoot = root.listFiles()[0];
			System.out.println("unzip root file = " + zipRoot.getAbsolutePath()); //$NON-NLS-1$
			createProject(monitor, zipRoot, newProjectHandle, locationPath, FileSystemStructureProvider.INSTANCE, true);
		}
		
		root.deleteOnExit();
	}

	/**
	 * Creates and opens the project, imports the sample files into it,
	 * updates its target, copies the native libraries and optionally
	 * updates the class path.
	 * 
	 * @param monitor
	 * @param root
	 * @param newProjectHandle
	 * @param locationPath
	 * @param structureProvider (must be non-null or exception is thrown)
	 * @param updateClassPath whether the class path is updated
	 */
	private void createProject(IProgressMonitor monitor, Object root, IProject newProjectHandle, IPath locationPath,
			IImportStructureProvider structureProvider, boolean updateClassPath) throws Exception
	{
		IProjectDescription description = newProjectHandle.getWorkspace().newProjectDescription(newProjectHandle.getName());

		// The project must exist and be open before the import writes into it.
		newProjectHandle.create(description, new SubProgressMonitor(monitor, 1));
		newProjectHandle.open(new SubProgressMonitor(monitor, 1));

		ImportOperation op = new ImportOperation(newProjectHandle.getFullPath(), root, structureProvider, new IOverwriteQuery()
		{
			public String queryOverwrite(String pathString)
			{
				Activator.getDefault().getLog().log(new Status(Status.INFO, "com.esri.arcgis.android.samples", pathString));
				// default.properties is never overwritten by the import. All other paths overwrite
				// without asking, and updateTarget may replace this file afterwards.
				if ("default.properties".equals(pathString))
				{
					return NO;
				}

				return ALL;
			}
		});
		// The contents of the sample folder go straight into the project root, not under a folder
		// named after it.
		op.setCreateContainerStructure(false);
		op.setOverwriteResources(true); // do not prompt the user to confirm
										// overwrite
		getContainer().run(false, true, op);

		// update default.properties to the installed SDK platform
		updateTarget(newProjectHandle);

		// copy the native library into the libs directory, for armeabi-v7a
		copyNativeLibrary(newProjectHandle, NATIVE_LIBS_ARM);
		
		// copy the native library into the libs directory, for armeabi
		copyNativeLibrary(newProjectHandle, NATIVE_LIBS_ARMV6);

		// copy the native library into the libs directory, for x86
		copyNativeLibrary(newProjectHandle, NATIVE_LIBS_X86);
		
		// update the ArcGIS for Android jar files
		System.out.println("updating the ArcGIS for Android jars..");
		if (updateClassPath) {
			Util.updateClassPath(newProjectHandle);
		}

	}
	
	/**
	 * Copies the esri runtimecore_java.so library into libs folder for given ARM type
	 * @param project -- The Project instance
	 * @param armlibname -- either armeabi or armeabi-v7a, can be used for other platforms
	 */
	private void copyNativeLibrary( IProject project, String armlibname)
	{
		Bundle bundle = Platform.getBundle("com.esri.arcgis.android.core");
		try
		{
			// add libs directory
			Util.addDefaultDirectories (project, "/", new String[] {NATIVE_LIBS_FOLDER});
			// add directory structure for libs/[arm version]
			Util.addDefaultDirectories (project, NATIVE_LIBS_FOLDER+"/", new String[] {armlibname});
			InputStream is = FileLocator.openStream(bundle, new Path(NATIVE_LIBS_FOLDER+"/" + armlibname+ "/" + "lib" + NATIVE_LIBS_NAME + ".so"), false);
			IFile librarytarget = project.getFile(NATIVE_LIBS_FOLDER+"/" + armlibname + "/" + "lib" + NATIVE_LIBS_NAME + ".so");
			// An existing library file is kept as it is.
			if ( !librarytarget.exists() )
			{
				librarytarget.create(is, true, null);
			}
			
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Replaces default.properties with the template of an installed API 8 platform,
	 * unless an API 7 platform is installed.
	 * @param newProjectHandle
	 */
	private void updateTarget(IProject newProjectHandle) {
		String sdk_loc = Util.getOsSdkToolsFolder();
		if (sdk_loc == null || sdk_loc.length()<1) {
			return;
		}
		File directory = new File (sdk_loc + File.separator + "platforms");
		String[] dirs = directory.list();
		// An SDK without a platforms folder has no platform to match.
		if (dirs == null) {
			return;
		}
		
		String latestDir = "";

		// Any platform folder ending in 7 that holds android.jar ends this with no change.
		// Otherwise the last listed folder ending in 8 with android.jar, e.g. android-8, picks
		// templates/<folder>/default.properties.
		for (String thisDir:dirs) {
			if (thisDir.endsWith ("7") && new File (sdk_loc + File.separator + "platforms" + File.separator + thisDir
					+ File.separator + "android.jar").exists()) {
				return;
			} else if (thisDir.endsWith ("8") && new File (sdk_loc + File.separator + "platforms" + File.separator + thisDir
					+ File.separator + "android.jar").exists()) {
				latestDir = thisDir;
			}
		}
		if (latestDir.endsWith ("8")) {
			InputStream is;
			try
			{
				is = FileLocator.openStream(Activator.getDefault().getBundle(), new Path("templates/" + latestDir + "/default.properties"), false);
				IFile propertiesFile = newProjectHandle.getFile("default.properties");
				// The imported file is deleted first so create can write the template in its
				// place.
				if (propertiesFile.exists()) {
					propertiesFile.delete(true, null);
				}
				propertiesFile.create(is, true, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
}

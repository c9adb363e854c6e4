/*
 * Drives the registered new-sample wizard from start to end and checks what Finish produces.
 * finish opens the wizard and waits for the first search to fill the sample table. It then selects
 * a row by title, reads the proposed name from the page's second Text, runs an optional hook and
 * presses Finish, returning the workspace handle of that name. The tests check the created
 * project's files, classpath and target, check that a failed download leaves the dialog open with
 * no project, and check how the plug-in's zip extractor treats entries. setUp runs once for the
 * class, and every workspace project is deleted after each test so proposed names stay free.
 */
package com.esri.arcgis.android.samples;

import static com.esri.arcgis.android.samples.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: Finish downloads the chosen sample and creates it as an Android project. */
public class FinishTest {

	@BeforeAll
	static void portal() throws Exception {
		// Points the SDK preference at the android.sdk system property and starts the portal
		// server only when none is running.
		setUp();
	}

	@AfterEach
	void deleteProjects() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Force is true so resources out of sync with the file system do not stop the delete.
			project.delete(true, null);
		}
	}

	/**
	 * Opens the wizard, chooses the sample of the given title, runs beforeFinish when given (the
	 * page reads the targets as it opens, Finish reads the SDK again), presses Finish and returns
	 * the new project.
	 */
	static IProject finish(String title, Runnable beforeFinish) throws Exception {
		NewSampleWizard wizard = openRegisteredWizard();
		NewArcGISSamplesPage page = (NewArcGISSamplesPage) wizard.getPages()[0];
		Table table = page.getSampleTable();
		// The table fills only once the first search answers, so the event loop runs until a row
		// appears, for at most 30 seconds.
		spinUntil(() -> table.getItemCount() > 0);
		for (int row = 0; row < table.getItemCount(); row++) {
			// Row text is trimmed before comparing; the loop does not stop at a match, so with
			// duplicate titles the last matching row stays selected.
			if (table.getItem(row).getText().trim().equals(title)) {
				table.setSelection(row);
				// setSelection fires no event, so Selection is notified by hand; the page's
				// listener then fills the project name field.
				table.notifyListeners(SWT.Selection, new Event());
			}
		}
		// The name is read before the hook and Finish run, so the returned handle names the
		// project the wizard was asked to create.
		String name = find(page.getControl(), Text.class).get(1).getText();
		if (beforeFinish != null) {
			beforeFinish.run();
		}
		// press notifies the Finish button's Selection listeners whether or not the button is
		// enabled.
		press(button(wizard.getContainer().getShell(), IDialogConstants.FINISH_LABEL));
		// getProject returns a handle even when nothing was created, which the failed-download
		// test relies on by checking exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			// Decodes the whole stream as UTF-8 and closes it, so callers can pass getContents or
			// openStream results straight in.
			return new String(stream.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void finishCreatesTheSampleProject() throws Exception {
		IProject project = finish("Hello World", null);
		assertTrue(project.isOpen());
		assertTrue(project.getFile("AndroidManifest.xml").exists());
		assertTrue(project.getFile("src/com/example/helloworld/HelloWorldActivity.java").exists());
		for (String abi : new String[] { "armeabi-v7a", "armeabi", "x86" }) {
			assertTrue(project.getFile("libs/" + abi + "/libruntimecore_java.so").exists(), abi);
		}
		// FileLocator reads the template from the plug-in bundle with argument substitution off
		// (false), and the texts must match exactly.
		assertEquals(read(FileLocator.openStream(Activator.getDefault().getBundle(), new Path("templates/android-8/default.properties"), false)),
				read(project.getFile("default.properties").getContents()));

		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry[] raw = javaProject.getRawClasspath();
		// The plug-in's library container must be the last raw classpath entry.
		assertEquals(Util.CONTAINER_LIBRARIES, raw[raw.length - 1].getPath().toString());
		Set<String> jars = new HashSet<String>();
		// Passing true ignores unresolved entries; each library the container yields must be an
		// existing file, and the file names must be exactly the three jars.
		for (IClasspathEntry entry : javaProject.getResolvedClasspath(true)) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				assertTrue(entry.getPath().toFile().isFile());
				jars.add(entry.getPath().lastSegment());
			}
		}
		assertEquals(Set.of(Util.AGS_ANDROID_JAR, Util.JACKSON_CORE_JAR, Util.JACKSON_MAPPER_JAR), jars);

		// a second update finds the container and changes nothing
		Util.updateClassPath(project);
		// assertArrayEquals compares entry by entry, so an added, duplicated or reordered entry
		// fails here.
		assertArrayEquals(raw, javaProject.getRawClasspath());
	}

	@Test
	public void failedDownloadKeepsTheWizardOpen() throws Exception {
		try {
			// stopPortal runs as the hook, after the page already has its rows, so only the
			// download started by Finish fails.
			IProject project = finish("Route Finder", Fixtures::stopPortal);
			assertFalse(project.exists());
			// get throws if no shell carries the wizard's title, so a dialog that closed on the
			// failure fails the test.
			Shell wizard = Arrays.stream(display.getShells()).filter(shell -> Messages.NewSampleWizard_0.equals(shell.getText())).findFirst().get();
			wizard.close();
		} finally {
			// The server is static and shared by later tests, so it is restarted even when an
			// assertion fails.
			startPortal();
		}
	}

	@Test
	public void sdkWithApi7OrNoPlatformsKeepsTheSamplesTarget() throws Exception {
		File sdk = Files.createTempDirectory("sdk").toFile();
		// sdk gets android-7 and android-8, each with an empty android.jar; bare has no platforms
		// folder.
		File bare = Files.createTempDirectory("sdk").toFile();
		for (String platform : new String[] { "android-7", "android-8" }) {
			new File(sdk, "platforms/" + platform).mkdirs();
			new File(sdk, "platforms/" + platform + "/android.jar").createNewFile();
		}
		try {
			IProject project = finish("Feature Query", () -> setSdk(sdk.getPath()));
			assertTrue(read(project.getFile("default.properties").getContents()).contains("target=android-14"));
			// The normal SDK is restored before the second wizard opens, so only its Finish sees
			// the bare SDK.
			setSdk(System.getProperty("android.sdk"));
			project = finish("Route Finder", () -> setSdk(bare.getPath()));
			assertTrue(read(project.getFile("default.properties").getContents()).contains("target=android-10"));
			assertTrue(project.getFile("libs/x86/libruntimecore_java.so").exists());
		} finally {
			setSdk(System.getProperty("android.sdk"));
		}
	}

	/** Unzips a zip of the given entries (a name ending in / is a folder) into the folder. */
	static void unzip(File folder, String... entries) throws Exception {
		// The zip is written beside the folder, e.g. /tmp/unzip123 gives /tmp/unzip123.zip; names
		// ending in / get no bytes and the others get one byte.
		File zip = new File(folder.getPath() + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.endsWith("/") ? new byte[0] : new byte[] { 1 });
			}
		}
		HttpPortalUtil.openDownloadZipFile(new ZipFile(zip), folder.getPath());
	}

	@Test
	public void zipEntryOutsideTheFolderIsRefused() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		// The second entry resolves to a sibling of the folder, e.g. /tmp/unzip123-escaped.txt,
		// and must raise IOException.
		assertThrows(IOException.class, () -> unzip(folder, "Sample/", "../" + folder.getName() + "-escaped.txt"));
		// The Sample/ entry comes before the refused one and still exists, so entries are written
		// one by one until the refusal.
		assertTrue(new File(folder, "Sample").isDirectory());
		assertFalse(new File(folder.getPath() + "-escaped.txt").exists());
	}

	@Test
	public void zipWithoutParentFoldersIsUnpacked() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		// No Sample/ or Sample/src/ entry is listed, so the extractor must make missing parent
		// folders itself.
		unzip(folder, "Sample/res/values/", "Sample/src/A.java");
		assertTrue(new File(folder, "Sample/res/values").isDirectory());
		assertTrue(new File(folder, "Sample/src/A.java").isFile());
	}
}

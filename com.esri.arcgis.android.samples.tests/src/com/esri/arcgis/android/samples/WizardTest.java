/*
 * Opens the registered wizard before each test and finds its widgets by creation order: the first
 * and second Combo are the target and category, the first and second Text the keywords and project
 * name, and the first three Buttons search, previous and next. Searches go through searchBy, which
 * clears both page messages, presses a button and runs the event loop until one of them is set
 * again. Tests that stop or replace the shared portal server restart it in finally, because every
 * later test uses the same static server and port. Each test's dialog shell is closed afterwards.
 */
package com.esri.arcgis.android.samples;

import static com.esri.arcgis.android.samples.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.portal.PortalServer;

/** Jobs 1 to 4: the wizard opens, searches, pages and names the project of the chosen sample. */
public class WizardTest {

	/**
	 * Widgets of the open page, looked up again by openWizard for each test.
	 */
	NewSampleWizard wizard;
	NewArcGISSamplesPage page;
	Table table;
	Combo target, category;
	Text keywords, projectName;
	Button search, previous, next;

	@BeforeAll
	static void portal() throws Exception {
		setUp();
	}

	@BeforeEach
	void openWizard() throws Exception {
		wizard = openRegisteredWizard();
		page = (NewArcGISSamplesPage) wizard.getPages()[0];
		table = page.getSampleTable();
		List<Combo> combos = find(page.getControl(), Combo.class);
		target = combos.get(0);
		category = combos.get(1);
		List<Text> texts = find(page.getControl(), Text.class);
		keywords = texts.get(0);
		projectName = texts.get(1);
		List<Button> buttons = find(page.getControl(), Button.class);
		search = buttons.get(0);
		previous = buttons.get(1);
		next = buttons.get(2);
		// The first search starts as the page opens; every test assumes its rows are already in.
		spinUntil(() -> table.getItemCount() > 0);
	}

	@AfterEach
	void close() {
		// Only this test's wizard is closed here; a test that opens another one closes it itself.
		wizard.getContainer().getShell().close();
	}

	/** Presses a button of the page and waits until the search it starts has answered. */
	void searchBy(Button button) throws InterruptedException {
		page.setMessage(null);
		// Both are cleared first because the wait ends on any message, including one left by the
		// previous search.
		page.setErrorMessage(null);
		press(button);
		spinUntil(() -> page.getMessage() != null || page.getErrorMessage() != null);
	}

	void search(String targetItem, String categoryItem, String keyword) throws InterruptedException {
		// indexOf gives -1 for an unknown label, and Combo ignores an out-of-range select, so the
		// earlier choice would remain.
		target.select(target.indexOf(targetItem));
		category.select(category.indexOf(categoryItem));
		keywords.setText(keyword);
		searchBy(search);
	}

	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (TableItem row : table.getItems()) {
			titles.add(row.getText().trim());
		}
		return titles;
	}

	void select(int row) {
		// setSelection fires no event, so Selection is notified for the page to react.
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void opensWithTargetsAndFirstSearch() {
		IConfigurationElement registered = registeredWizard();
		// plugin.xml must mark the wizard as a project wizard, and its category must be the id of
		// the extension's first element.
		assertEquals("true", registered.getAttribute("project"));
		assertEquals(registered.getDeclaringExtension().getConfigurationElements()[0].getAttribute("id"), registered.getAttribute("category"));
		assertEquals(Messages.NewSampleWizard_0, wizard.getContainer().getShell().getText());
		assertEquals(1, wizard.getPageCount());
		// The SDK at android.sdk must yield exactly these two API entries after the catch-all one.
		assertArrayEquals(new String[] { "All Android SDKs", "API 10 (2.3.3)", "API 14 (4.0)" }, target.getItems());
		assertEquals("All Categories", category.getText());
		assertNotNull(search.getImage());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
		// Five rows is one page; the same search has two more on the next page (see
		// pagesFiveAtATime), so next starts enabled and previous disabled.
		assertEquals(5, table.getItemCount());
		// No sample is chosen yet, so Finish is off.
		assertFalse(wizard.canFinish());
		assertFalse(button(wizard.getContainer().getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
	}

	@Test
	public void opensWithoutSdkTargets() throws Exception {
		// Without the preference the target combo holds only the catch-all entry; setUp in finally
		// writes the preference back.
		InstanceScope.INSTANCE.getNode(Util.AdtPlugin_PLUGIN_ID).remove(Util.PREFS_SDK_DIR);
		try {
			NewSampleWizard bare = openRegisteredWizard();
			NewArcGISSamplesPage barePage = (NewArcGISSamplesPage) bare.getPages()[0];
			assertArrayEquals(new String[] { "All Android SDKs" }, find(barePage.getControl(), Combo.class).get(0).getItems());
			// The search this wizard starts on opening is awaited before its shell is closed.
			spinUntil(() -> barePage.getMessage() != null || barePage.getErrorMessage() != null);
			bare.getContainer().getShell().close();
		} finally {
			setUp();
		}
	}

	@Test
	public void searchShowsMatchingSamplesNewestFirst() throws Exception {
		// Long.MAX_VALUE lets the first row pass; each later row must be no newer than the row
		// above it.
		long modified = Long.MAX_VALUE;
		for (TableItem row : table.getItems()) {
			assertNotNull(row.getImage());
			long rowModified = ((IPortalItem) row.getData()).getModified();
			assertTrue(rowModified <= modified);
			modified = rowModified;
		}
		// Target and category filters combine: API 10 Maps gives two samples, API 14 Maps one.
		search("API 10 (2.3.3)", "Maps", "");
		assertEquals(Arrays.asList("Basemap Gallery", "Map Legend"), titles());
		search("API 14 (4.0)", "Maps", "");
		assertEquals(Arrays.asList("Street Map"), titles());
		search("All Android SDKs", "All Categories", "route");
		assertEquals(Arrays.asList("Route Finder"), titles());
		assertEquals(Messages.NewAGSSamplePage_2, page.getMessage());

		// A search with no hits sets NewAGSSamplePage_3 and leaves the previous rows in the table.
		search("All Android SDKs", "All Categories", "nosuchsample");
		assertEquals(Messages.NewAGSSamplePage_3, page.getMessage());
		assertEquals(Arrays.asList("Route Finder"), titles());
	}

	@Test
	public void unreachablePortalShowsError() throws Exception {
		stopPortal();
		try {
			// With nothing on the port the search fails, and the error message it sets also ends
			// searchBy's wait.
			searchBy(search);
			assertNotNull(page.getErrorMessage());
		} finally {
			startPortal();
		}
	}

	@Test
	public void sampleWithoutThumbnailGetsTheDefaultOne() throws Exception {
		File items = Files.createTempDirectory("items").toFile();
		File item = new File(items, "9531985d5d9dc9f81818e811892f902b");
		item.mkdir();
		List<String> lines = Files.readAllLines(new File(System.getProperty("portal.items"), item.getName() + "/item.properties").toPath());
		lines.removeIf(line -> line.startsWith("thumbnail="));
		// The one-item data folder copies the item's properties without the thumbnail= line.
		Files.write(new File(item, "item.properties").toPath(), lines);
		stopPortal();
		// Only that item is served on the usual port; finally stops this server and starts the
		// normal one.
		portal = PortalServer.start(items, new URL(HttpPortalUtil.AGSPORTAL_URL).getPort());
		try {
			searchBy(search);
			assertNull(page.getErrorMessage());
			assertEquals(Arrays.asList("Feature Query"), titles());
			// The row still gets an image, the default thumbnail.
			assertNotNull(table.getItem(0).getImage());
		} finally {
			stopPortal();
			startPortal();
		}
	}

	@Test
	public void slowPortalLeavesTheWizardLive() throws Exception {
		stopPortal();
		// A plain socket takes the portal's port: each connection is accepted, held two seconds
		// with no answer, then closed.
		ServerSocket silent = new ServerSocket(new URL(HttpPortalUtil.AGSPORTAL_URL).getPort());
		AtomicBoolean asked = new AtomicBoolean();
		// takes each request and holds it two seconds without an answer
		Thread holder = new Thread(() -> {
			try {
				while (true) {
					try (Socket request = silent.accept()) {
						asked.set(true);
						Thread.sleep(2000);
					}
				}
			} catch (Exception closed) {
			}
		});
		holder.start();
		try {
			page.setErrorMessage(null);
			press(search);
			// The wait ends once the request reached the socket, with the event loop dispatching
			// in the meantime.
			spinUntil(asked::get);
			// No error yet: the search is still waiting while the UI stays responsive.
			assertNull(page.getErrorMessage());
			// The closed connection then makes the search fail with an error.
			spinUntil(() -> page.getErrorMessage() != null);
		} finally {
			// the port is free once the holder has left accept
			silent.close();
			holder.join();
			startPortal();
		}
	}

	@Test
	public void pagesFiveAtATime() throws Exception {
		List<String> first = titles();
		searchBy(next);
		List<String> second = titles();
		// The opening search yields seven samples: five on the first page and two on the second,
		// with no title on both.
		assertEquals(2, second.size());
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());
		assertFalse(first.stream().anyMatch(second::contains));

		searchBy(previous);
		// Going back must bring the first five titles again in the same order.
		assertEquals(first, titles());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());
	}

	@Test
	public void selectedSampleNamesAFreeProject() throws Exception {
		select(0);
		// The proposed name is the title without spaces, e.g. Basemap Gallery gives
		// BasemapGallery.
		String name = titles().get(0).replace(" ", "");
		assertEquals(name, projectName.getText());
		assertTrue(wizard.canFinish());

		IProject taken = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		taken.create(null);
		try {
			select(0);
			// Selecting the row again once the name is taken makes the page append 1.
			assertEquals(name + "1", projectName.getText());
			assertTrue(wizard.canFinish());

			projectName.setText("");
			assertFalse(wizard.canFinish());
			projectName.setText("bad/name");
			assertFalse(wizard.canFinish());
			// Typing the taken name back by hand is refused with an error message.
			projectName.setText(name);
			assertFalse(wizard.canFinish());
			assertNotNull(page.getErrorMessage());
		} finally {
			taken.delete(true, null);
		}
	}
}

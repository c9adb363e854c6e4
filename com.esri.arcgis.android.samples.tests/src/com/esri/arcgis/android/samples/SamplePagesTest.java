/*
 * Tests the portal item card painter and the bundled-sample and choice pages, each shown outside
 * the registered wizard. show wraps a single page in a wizard whose Finish only returns true and
 * opens it without blocking. rgb turns a pixel into a colour through the image palette, so the
 * card's stars and thumbnail can be probed. The card test paints an item found by search, checks
 * its size, stars and thumbnail, then repaints it with the portal stopped.
 */
package com.esri.arcgis.android.samples;

import static com.esri.arcgis.android.samples.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.esri.core.portal.PortalItem;

/** Jobs 6 to 8: the item card, and the pages from another version shown by a caller of their own. */
public class SamplePagesTest {

	/**
	 * The dialog calls addPages while opening, so the page's controls exist once show returns.
	 */
	static WizardDialog show(final WizardPage page) {
		return open(new Wizard() {
			public void addPages() {
				addPage(page);
			}

			public boolean performFinish() {
				return true;
			}
		});
	}

	/**
	 * getPixel gives a raw pixel value; palette.getRGB maps it to a colour whether the palette is
	 * indexed or direct.
	 */
	static RGB rgb(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	public void cardShowsThumbnailAndRating() throws Exception {
		setUp();
		// The first result of a title search for hello is the item under test.
		IPortalItem found = HttpPortalUtil.fetchSampleItems(null, null, "title:hello").get(0);
		final Image[] downloaded = new Image[1];
		// The override keeps the downloaded thumbnail so the test can check that painting disposed
		// it.
		IPortalItem item = new PortalItemData((PortalItem) found.getData(), found.getPortalUrl()) {
			public Image getThumbnailImage(Display device) {
				return downloaded[0] = super.getThumbnailImage(device);
			}
		};
		assertEquals(3, item.getAvgRating());
		Image card = PaintUtil.paintPortalItem(display, item);
		assertTrue(downloaded[0].isDisposed());
		// The card is a fixed 500 by 77 image.
		assertEquals(500, card.getBounds().width);
		assertEquals(77, card.getBounds().height);
		// star slots are 17 pixels apart from x = 125, on the row at y = 54
		ImageData data = card.getImageData();
		// x = 132 is 7 pixels into the first slot (125 + 7) and y = 61 is 7 below the star row;
		// with rating 3, slots 0 to 2 match full and slots 3 and 4 (x = 183 and 200) match empty.
		RGB full = rgb(data, 132, 61);
		RGB empty = rgb(data, 132 + 4 * 17, 61);
		assertNotEquals(full, empty);
		assertEquals(full, rgb(data, 132 + 17, 61));
		assertEquals(full, rgb(data, 132 + 2 * 17, 61));
		assertEquals(empty, rgb(data, 132 + 3 * 17, 61));
		// A point inside the thumbnail, kept to compare with the repaint.
		RGB thumbnail = rgb(data, 50, 35);

		// with the portal gone the item has no thumbnail: the card shows the default one
		stopPortal();
		try {
			// The same item object is repainted; the finally block restarts the shared server even
			// if painting throws.
			data = PaintUtil.paintPortalItem(display, item).getImageData();
		} finally {
			startPortal();
		}
		assertNotEquals(thumbnail, rgb(data, 50, 35));
		// The probe must take the colour of noImage's first pixel.
		assertEquals(rgb(PaintUtil.noImage.getImageData(), 0, 0), rgb(data, 50, 35));
	}

	@Test
	public void bundledSamplePagesChooseAProject() throws Exception {
		IProject taken = ResourcesPlugin.getWorkspace().getRoot().getProject("LocalMap");
		// A project named LocalMap exists first, so each page must propose LocalMap1 instead of
		// the taken name.
		taken.create(null);
		try {
			// Both page classes go through the same steps, so their trees, naming and validation
			// must behave alike.
			for (WizardPage page : new WizardPage[] { new NewLocalSamplesPage("local"), new NewSamplePage("sample") }) {
				WizardDialog dialog = show(page);
				Tree tree = find(dialog.getShell(), Tree.class).get(0);
				TreeItem category = tree.getItem(0);
				assertEquals("Maps", category.getText());
				select(tree, category);
				// A category row is not a sample, so the page stays incomplete.
				assertFalse(page.isPageComplete());

				Event expand = new Event();
				expand.item = category;
				// The Expand event carries the category item; its children are read only after it.
				tree.notifyListeners(SWT.Expand, expand);
				TreeItem project = category.getItem(0);
				assertEquals("LocalMap", project.getText());
				select(tree, project);
				Text name = find(page.getControl(), Text.class).get(0);
				assertEquals("LocalMap1", name.getText());
				assertTrue(page.isPageComplete());
				File sample = page instanceof NewSamplePage ? ((NewSamplePage) page).getSample() : ((NewLocalSamplesPage) page).getSample();
				// getSample must point at Maps/LocalMap under the bundled sample path.
				assertEquals(new File(Util.getSamplePath(), "Maps/LocalMap"), sample);

				// A slash fails the workspace name check, so the page turns incomplete again.
				name.setText("bad/name");
				assertFalse(page.isPageComplete());
				dialog.close();
			}
		} finally {
			// The taken project is removed even if a page check fails, so later tests find the
			// name free.
			taken.delete(true, null);
		}
	}

	static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void localOrRemoteIsOneChoice() {
		// The local choice starts on; press notifies Selection, and the page must leave exactly
		// one of the two buttons on.
		SampleSelectionPage page = new SampleSelectionPage("choice");
		WizardDialog dialog = show(page);
		List<Button> toggles = find(page.getControl(), Button.class);
		Button local = toggles.get(0), remote = toggles.get(1);
		assertTrue(page.isCreatingLocalSample());
		assertFalse(remote.getSelection());

		press(remote);
		assertFalse(local.getSelection());
		assertTrue(remote.getSelection());
		assertFalse(page.isCreatingLocalSample());

		// A second press on remote must keep it on and local off.
		press(remote);
		assertTrue(remote.getSelection());
		assertFalse(local.getSelection());
		dialog.close();
	}
}

package com.esri.arcgis.android.samples;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.sun.net.httpserver.HttpServer;

import stubs.portal.PortalServer;

/**
 * What the tests share: the stand-in portal at the address the plug-in is given, the SDK
 * preference, the display, and the widgets of a dialog.
 */
class Fixtures {

	static final Display display = Display.getDefault();
	static HttpServer portal;

	/** Points the SDK preference at the SDK stand-in and starts the portal stand-in. */
	static void setUp() throws Exception {
		setSdk(System.getProperty("android.sdk"));
		if (portal == null) {
			startPortal();
		}
	}

	static void startPortal() throws Exception {
		int port = new URL(HttpPortalUtil.AGSPORTAL_URL).getPort();
		portal = PortalServer.start(new File(System.getProperty("portal.items")), port);
	}

	static void stopPortal() {
		portal.stop(0);
		portal = null;
	}

	/** Sets the SDK location as the Android tools' plug-in does. */
	static void setSdk(String folder) {
		InstanceScope.INSTANCE.getNode(Util.AdtPlugin_PLUGIN_ID).put(Util.PREFS_SDK_DIR, folder);
	}

	/** The wizard that plugin.xml registers with the New wizards. */
	static IConfigurationElement registeredWizard() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards")) {
			if (element.getName().equals("wizard")) {
				return element;
			}
		}
		return null;
	}

	/** Creates the registered wizard as Eclipse does and opens its dialog. */
	static NewSampleWizard openRegisteredWizard() throws Exception {
		NewSampleWizard wizard = (NewSampleWizard) registeredWizard().createExecutableExtension("class");
		wizard.init(null, StructuredSelection.EMPTY);
		open(wizard);
		return wizard;
	}

	static WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(new Shell(display), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Runs the event loop until done, for at most 30 seconds. */
	static void spinUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/** The widgets of a type under a control, in the order they were made. */
	static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static Button button(Control control, String text) {
		for (Button button : find(control, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** Presses a button as a user does: a toggle changes its state first. */
	static void press(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}
}

/*
 * First wizard page, where the user chooses between local samples and remote samples from ArcGIS
 * Online. Each option is a toggle-style check button with a description label below it, stacked
 * vertically with 30-pixel top and left margins. handleEvent makes the two buttons behave like a
 * radio pair. isCreatingLocalSample reports the choice to the wizard.
 */
package com.esri.arcgis.android.samples;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class SampleSelectionPage extends WizardPage implements Listener {
	private Composite composite;
	private Button bntLocalSample;
	private Button bntAGSSample;

	public SampleSelectionPage(String pageName) {
		super(pageName);
		setTitle(Messages.NewSamplePage_1);
		setDescription(Messages.NewSamplePage_2);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);

		RowLayout layout = new RowLayout();
		layout.wrap = false;
		layout.pack = false;
		layout.justify = true;
		layout.center = true;
		layout.fill = true;
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 30;
		layout.marginTop = 30;
		layout.marginRight = 0;
		layout.marginBottom = 0;
		layout.spacing = 0;
		layout.type = SWT.VERTICAL;
		composite.setLayout(layout);
		RowData rowData = new RowData();
		composite.setLayoutData(rowData);

		// Check-style buttons; handleEvent keeps exactly one of them selected
		bntLocalSample = new Button(composite, SWT.CHECK | SWT.TOGGLE);
		bntLocalSample.setText(Messages.SampleSelectionPage_0);
		bntLocalSample.addListener(SWT.Selection, this);
		bntLocalSample.setFont(parent.getFont());
		// Local samples are preselected, so isCreatingLocalSample returns true until the user
		// picks the remote option.
		bntLocalSample.setSelection(true);

		Label lblDesc = new Label(composite, SWT.NONE);
		lblDesc.setFont(parent.getFont());
		lblDesc.setText(Messages.SampleSelectionPage_1);

		bntAGSSample = new Button(composite, SWT.CHECK | SWT.TOGGLE);
		bntAGSSample.setText("Remote samples from ArcGIS Online");
		bntAGSSample.addListener(SWT.Selection, this);
		bntAGSSample.setFont(parent.getFont());

		Label lblDesc1 = new Label(composite, SWT.NONE);
		lblDesc1.setFont(parent.getFont());
		lblDesc1.setText(Messages.SampleSelectionPage_2);

		setControl(composite);
	}

	/**
	 * Must be called after createControl, since the button is null before then; false means the
	 * remote option is chosen.
	 */
	public boolean isCreatingLocalSample() {
		return this.bntLocalSample.getSelection();
	}

	/**
	 * Clears both buttons and then reselects the clicked one, so clicking a button that is already
	 * selected leaves it selected instead of toggling it off.
	 */
	public void handleEvent(Event event) {
		this.bntAGSSample.setSelection(false);
		this.bntLocalSample.setSelection(false);
		Button b = (Button) event.widget;
		b.setSelection(true);
	}

}

/*
 * Wizard page that puts a tree of sample files above the inherited project-name controls and ties
 * the two together. Choosing a leaf in the tree fills the first text field on the page with a
 * project name based on the file name that no workspace project uses yet. Every selection then
 * rechecks the page. The page is complete only when a selected file exists, the provider reports
 * it as a project, and the name is non-empty and accepted by the workspace. getSample hands the
 * selected file to callers.
 */
package com.esri.arcgis.android.samples;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

class NewLocalSamplesPage extends LocalWizardNewProjectCreationPage implements SelectionListener {
	private TreeViewer treeviewer;
	private SampleTreeContentProvider provider;

	public NewLocalSamplesPage(String pageName) {
		super(pageName);
		setTitle(Messages.NewSamplePage_1);
		setDescription(Messages.NewSamplePage_2);

	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		Group group=new Group(composite,SWT.NONE);
		group.setText(Messages.NewSamplePage_0);
		GridData griddata = new GridData(GridData.FILL, GridData.FILL, true,   
                true); 
		group.setLayoutData(griddata);
		group.setLayout(new GridLayout());
		createSampleControls(group);
		// The inherited controls are built into the same composite after the sample group, so they
		// sit below the tree.
		super.createControl(composite);
		setControl(composite);
		
	}
	public void widgetSelected(SelectionEvent e) {
		TreeItem[] items = treeviewer.getTree().getSelection();
		// Only leaf items (no children) change the name; selecting a folder node just rechecks the
		// page.
		if (items.length > 0 && items[0].getItemCount() < 1) {
			File file = (File) items[0].getData();
			// Writes into the first Text control found in the page's widget tree; if there is
			// none, the name is left unchanged.
			Text text = this.findTextControl(this.getControl());
			if (text != null)
				text.setText(this.getInitProjectName(file.getName()));
		}
		this.setPageComplete(validatePage());
	}
	/**
	 * Depth-first search that returns the first Text reached, or null if the subtree has none.
	 */
	Text findTextControl(Control control) {
		if (control instanceof Text)	return (Text)control;
		else if(control instanceof Composite)	{
			 Control[] children = ((Composite)control).getChildren();
			 for (Control child : children){
				 Text text = this.findTextControl(child);
				 if (text != null) return text;
			 }
		}
		return null;
	}
	@Override
	public boolean isPageComplete() {
		TreeItem[] items = treeviewer.getTree().getSelection();
		if (items.length == 0)	return false;
		if (items.length > 0) {
			File file = (File) items[0].getData();
			// Tree item data is assumed to be a File; a selected file that no longer exists on
			// disk keeps the page incomplete.
			if (!file.exists())	return false;
		}
		return super.isPageComplete();
	}
	
	/**
	 * Returns null when nothing is selected, otherwise the first selected item's File, which may
	 * be a folder.
	 */
	File getSample(){
		TreeItem[] items = treeviewer.getTree().getSelection();
		if (items.length == 0)	return null;
		return (File) items[0].getData();
	}


	private void createSampleControls(Composite parent) {
		createTreeViewer(parent);
		GridData gd=new GridData(GridData.FILL_BOTH);
		treeviewer.getTree().setLayoutData(gd);
	}

	private void createTreeViewer(Composite composite) {
		treeviewer = new TreeViewer(composite, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		provider = new SampleTreeContentProvider();
		treeviewer.setContentProvider(provider);
		treeviewer.setLabelProvider(new SampleTreeLabelProvider());

		treeviewer.setInput("root");
		treeviewer.getTree().addSelectionListener(this);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	/**
	 * Appends a growing counter until the name is free: if projects "demo" and "demo1" exist, it
	 * tries "demo1", then "demo2", and returns "demo2".
	 */
	private String getInitProjectName(String projectname) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectname);
		int index = 1;
		while (project.exists()) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectname + index);
			index++;
		}
		return project.getName();
	}
	
	@Override
	protected boolean validatePage() {
		// The tree is null until createControl runs, so early calls fall through to only the
		// inherited checks.
		if (treeviewer != null) {
			StructuredSelection selection = (StructuredSelection) treeviewer.getSelection();
			if (selection.isEmpty())	return false;
			// Only the first selected element is tested, and it must be something the content
			// provider treats as a project.
			if (!provider.isProject((File) selection.getFirstElement()))		return false;
			if (getProjectName().length() == 0)		return false;
			if (ResourcesPlugin.getWorkspace().validateName(getProjectName(), IResource.PROJECT).getSeverity() == IStatus.ERROR)			return false;
		}
		return super.validatePage();
	}
}

package com.esri.arcgis.android.samples;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Base page of the sample pages: it takes the name of the new project, which is created in the
 * default location of the workspace.
 */
public class LocalWizardNewProjectCreationPage extends WizardPage {

	/**
	 * The project name field, made by createProjectNameGroup.
	 */
	protected Text projectNameField;

	public LocalWizardNewProjectCreationPage(String pageName) {
		super(pageName);
	}

	/**
	 * Builds the project name controls into the given composite. Subclasses that build a page of
	 * their own call this with the composite to add them to, and set the page's control.
	 */
	public void createControl(Composite parent) {
		createProjectNameGroup(parent);
		setPageComplete(validatePage());
		// The page opens with no message.
		setErrorMessage(null);
		setMessage(null);
	}

	/**
	 * Creates the Project Name label and field. An override must make projectNameField and then
	 * call finishProjectNameGroup.
	 */
	protected void createProjectNameGroup(Composite parent) {
		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(new GridLayout(2, false));
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText("Project Name:");
		projectLabel.setFont(parent.getFont());

		projectNameField = new Text(projectGroup, SWT.BORDER);
		projectNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectNameField.setFont(parent.getFont());

		finishProjectNameGroup();
	}

	/**
	 * Validates the page again each time the project name changes.
	 */
	protected void finishProjectNameGroup() {
		projectNameField.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				setPageComplete(validatePage());
			}
		});
	}

	/**
	 * @return the project name as entered, less leading and trailing spaces
	 */
	public String getProjectName() {
		if (projectNameField == null) {
			return ""; //$NON-NLS-1$
		}
		return projectNameField.getText().trim();
	}

	/**
	 * @return the workspace project of the entered name; it need not exist
	 */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/**
	 * @return the location of the new project's parent, the workspace root
	 */
	public IPath getLocationPath() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}

	/**
	 * Refuses an empty name, a name the workspace finds invalid and the name of an existing
	 * project, each with a message.
	 * 
	 * @return true when the project can be created with the entered name
	 */
	protected boolean validatePage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectName = getProjectName();
		if (projectName.length() == 0) {
			setErrorMessage(null);
			setMessage("Project name must be specified");
			return false;
		}
		IStatus nameStatus = workspace.validateName(projectName, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		if (getProjectHandle().exists()) {
			setErrorMessage("A project with that name already exists in the workspace.");
			return false;
		}
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

}

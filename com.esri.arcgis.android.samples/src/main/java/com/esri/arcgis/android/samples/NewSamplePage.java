/*
 * A wizard page for creating a project from a sample chosen in a tree of files. createControl puts
 * the tree viewer in a group above the inherited project-name controls. Picking a leaf item writes
 * a workspace-unique name, built from the file's name, into the first Text found in the page's
 * controls. Validation needs a selection that the content provider accepts as a project, a
 * non-empty name that the workspace accepts, and the parent's checks; getSample hands the selected
 * File to the caller.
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
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

class NewSamplePage extends WizardNewProjectCreationPage implements
    SelectionListener {
  private TreeViewer treeviewer;
  private SampleTreeContentProvider provider;

  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    Group group = new Group(composite, SWT.NONE);
    group.setText(Messages.NewSamplePage_0);
    GridData griddata = new GridData(SWT.FILL, SWT.FILL,
        true, true);
    group.setLayoutData(griddata);
    group.setLayout(new GridLayout());
    createSampleControls(group);

    // The inherited name controls are created after the group, so they appear below the tree in
    // the same composite.
    super.createControl(composite);
  }

  public NewSamplePage(String pageName) {
    super(pageName);
    setTitle(Messages.NewSamplePage_1);
    setDescription(Messages.NewSamplePage_2);
  }

  public void widgetDefaultSelected(SelectionEvent e) {

  }

  public void widgetSelected(SelectionEvent e) {
    TreeItem[] items = treeviewer.getTree().getSelection();
    String text;
    // Only items with no child items fill in the name, so selecting a folder that has children
    // leaves the name field unchanged.
    if (items.length > 0 && items[0].getItemCount() < 1) {

      File item = (File) items[0].getData();
      Text control = findTextControl(getControl());
      if (control != null) {
        text = getInitProjectName(item.getName());
        control.setText(text);
      }
    }
    // Revalidation runs on every selection, leaf or not.
    setPageComplete(validatePage());
  }

  /**
   * Depth-first search over the control tree that returns the first Text it meets, or null if
   * there is none.
   */
  Text findTextControl(Control control) {
    if (control instanceof Text) {
      return (Text) control;
    }
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (Control child : children) {
        Text text = findTextControl(child);
        if (text != null) {
          return text;
        }

      }
      return null;
    }
    return null;
  }

  @Override
  public boolean isPageComplete() {
    TreeItem[] items = treeviewer.getTree().getSelection();

    if (items.length == 0) {
      return false;
    }
    // A selection whose file no longer exists on disk also keeps the page incomplete.
    if (items.length > 0) {
      File item = (File) items[0].getData();
      if (!item.exists()) {
        return false;
      }
    }
    return super.isPageComplete();
  }

  /**
   * Returns null when nothing is selected; otherwise returns the first selected item's data as a
   * File.
   */
  File getSample() {
    TreeItem[] items = treeviewer.getTree().getSelection();

    if (items.length == 0) {
      return null;
    }
    return (File) items[0].getData();
  }

  private void createSampleControls(Composite parent) {
    createTreeViewer(parent);
    GridData gd = new GridData(GridData.FILL_BOTH);

    treeviewer.getTree().setLayoutData(gd);
  }

  private void createTreeViewer(Composite composite) {
    treeviewer = new TreeViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL
        | SWT.BORDER);
    provider = new SampleTreeContentProvider();
    treeviewer.setContentProvider(provider);
    treeviewer.setLabelProvider(new SampleTreeLabelProvider());
    // This string is the root input handed to the content provider.
    treeviewer.setInput("root"); //$NON-NLS-1$
    treeviewer.getTree().addSelectionListener(this);
  }

  /**
   * Each try adds the counter to the original name: if "Demo" and "Demo1" exist, the loop tries
   * "Demo2" and returns it.
   */
  private String getInitProjectName(String projectname) {
    int index = 1;
    IProject iproject = ResourcesPlugin.getWorkspace().getRoot()
        .getProject(projectname);
    while (iproject.exists()) {
      iproject = ResourcesPlugin.getWorkspace().getRoot()
          .getProject(projectname + index);
      index++;
    }
    return iproject.getName();
  }

  protected boolean validatePage() {
    // Before the tree exists, only the parent's checks apply.
    if (treeviewer != null) {
      StructuredSelection selection = (StructuredSelection) treeviewer
          .getSelection();
      if (selection.isEmpty()) {
        return false;
      }
      File sample = (File) selection.getFirstElement();
      boolean isproject = provider.isProject(sample);
      if (!isproject) {
        return false;
      }
      String name = getProjectName();
      if (name.length() == 0) {
        return false;
      }
      IStatus result = ResourcesPlugin.getWorkspace().validateName(
          getProjectName(), IResource.PROJECT);
      // Warnings pass; only ERROR severity rejects the name.
      if (result.getSeverity() == IStatus.ERROR) {
        return false;
      }

    }
    return super.validatePage();
  }
}

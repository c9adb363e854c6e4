/*
 * A single wizard page that searches a portal for ArcGIS samples and lets the user pick one and
 * name the new project. createControl builds a five-column grid: a search row, a results table
 * with Previous/Next paging buttons, and the project-name row. It then creates a TableItemLoader
 * over the table and runs a first search. Every search and paging action updates startNum and
 * passes the query from searchString, a page size of 5 and startNum to the loader. Choosing a row
 * hands its portal item to NewSampleWizard, fills the project name with an unused workspace name,
 * and re-validates the page, which needs both a selection and a valid name.
 */
package com.esri.arcgis.android.samples;

import com.android.sdklib.IAndroidTarget;
import com.android.sdklib.SdkManager;
import com.android.utils.NullLogger;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

public class NewArcGISSamplesPage extends LocalWizardNewProjectCreationPage implements SelectionListener
{

	private TableViewer		viewer;
	static Bundle			bundle		= Platform.getBundle("com.esri.arcgis.android.samples"); //$NON-NLS-1$
	/**
	 * Built once when the class loads, from the bundle looked up on the line above.
	 */
	static Image			searchImage	= ImageDescriptor.createFromURL(bundle.getResource("icons/search.png")).createImage(); //$NON-NLS-1$
	private TableItemLoader	tableItemLoader;
	private Text			searchNameField;
	private Combo			targetDropdown;
	private Combo			categoryDropdown;

	/**
	 * Passed unchanged to the TableItemLoader built in createControl.
	 */
	static String			userName	= "YOUR_PORTAL_USERNAME";
	static String			password	= "YOUR_PORTAL_PASSWORD";

	/**
	 * NUM_RETURNS is the page size and startNum is the offset of the page shown. New searches
	 * reset startNum to 0, and the paging buttons move it by 5.
	 */
	private final int		NUM_RETURNS	= 5;
	private int				startNum	= 0;
	private final int		SEARCH_FIELD_WIDTH = 180;
	private String			sdkLocQualifier = "com.android.ide.eclipse.adt";
	/**
	 * Together with the qualifier, this names the ADT preference that getTargets reads for the SDK
	 * folder.
	 */
	private String			sdkLocKey = sdkLocQualifier + ".sdk";
	/**
	 * API levels below 10 are left out of both the target dropdown and the all-targets query.
	 */
	private final int		MINIMUM_SDK = 10;
	private final String	DEFAULT_TARGET = "All Android SDKs";
	private final String 	DEFAULT_CATEGORY = "All Categories";
	/**
	 * The first entry is the "all" choice, so select(0) searches every category. Each other name
	 * goes into the query text exactly as written here.
	 */
	private final String[] 	CATEGORIES = new String[]{DEFAULT_CATEGORY, "Analysis", "Cloud-Portal", "Display-Information", "Edit-Data", 
														"Local-Data", "Maps", "Routing-Navigation", "Search"};

	private Button			next5;
	private Button			prev5;

	public NewArcGISSamplesPage(String pageName)
	{
		super(pageName);
		setTitle(Messages.NewAGSSamplePage_1);
		setDescription(Messages.NewAGSSamplePage_2);
		setErrorMessage(null);
		setMessage(null);
	}

	public void createControl(Composite parent) {
		Group main = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Five columns fit the search row: label, text, two dropdowns and the button. The table
		// spans all five, Previous spans four and Next takes the last column.
		layout.numColumns = 5;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createSearchControls(main);
		createTableViewer(main);
		// The loader needs the table, so it is created only after createTableViewer.
		// initializeItems runs last because it reads the dropdowns and uses the loader.
		tableItemLoader = new TableItemLoader(this, viewer.getTable(), userName, password);
		super.createControl(main);
		setControl(main);
		initializeItems();
	}

	private void createSearchControls(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.NewArcGISSamplesPage_0);
		label.setFont(parent.getFont());
		GridData gdSL = new GridData();
		label.setLayoutData(gdSL);

		searchNameField = new Text(parent, SWT.SEARCH | SWT.BORDER);
		GridData gdLayout = new GridData(SEARCH_FIELD_WIDTH, SWT.DEFAULT);
		searchNameField.setLayoutData(gdLayout);
		searchNameField.setFont(parent.getFont());
		searchNameField.setMessage("[keywords to search samples]");
		
		targetDropdown = new Combo(parent, SWT.READ_ONLY);
		targetDropdown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The first item is "All Android SDKs", so the page starts out searching every installed
		// target at or above the minimum level.
		targetDropdown.setItems(getTargetsAsStrings());
		targetDropdown.select(0);

		categoryDropdown = new Combo(parent, SWT.READ_ONLY);
		categoryDropdown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		categoryDropdown.setItems(CATEGORIES);
		categoryDropdown.select(0);
		
		Button bntSearch = new Button(parent, SWT.NONE);
		bntSearch.setImage(searchImage);
		bntSearch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// add focus to enable keyevent enter to be fired for the input
		//	
		searchNameField.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				// Pressing Return in the search field starts a new search from the first page.
				// Previous is disabled there because the offset is back at 0.
				if (searchNameField.isFocusControl()
						&& event.detail == SWT.TRAVERSE_RETURN) {
					startNum = 0;
					prev5.setEnabled(false);
					tableItemLoader.search(searchString(), NUM_RETURNS, startNum);
				}
			}
		});

		bntSearch.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{

				// Does the same as pressing Return: a new query from offset 0.
				startNum = 0;
				prev5.setEnabled(false);
				tableItemLoader.search(searchString(), NUM_RETURNS, startNum);
			}
		});

	}

	private void createTableViewer(Composite parent)
	{
		// SWT.SINGLE allows at most one selected row, which is why widgetSelected reads only
		// sel[0].
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The page itself is the listener, so row clicks reach widgetSelected and isPageComplete.
		viewer.getTable().addSelectionListener(this);
		Table table = viewer.getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(false);
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
		gd.horizontalSpan = 5;
		table.setLayoutData(gd);

		prev5 = new Button(parent, SWT.LEFT);
		GridData gdLeft = new GridData();
		gdLeft.horizontalSpan = 4;
		prev5.setLayoutData(gdLeft);
		next5 = new Button(parent, SWT.RIGHT);
		prev5.setText("Previous 5"); //$NON-NLS-1$
		prev5.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Steps back one page. For example, from 10 it goes to 5 and Previous stays
				// enabled; from 5 it goes to 0 and Previous is disabled.
				startNum = startNum - NUM_RETURNS;
				if (startNum == 0)
				{
					prev5.setEnabled(false);
				}
				tableItemLoader.search(searchString(), NUM_RETURNS, startNum);
			}
		});
		prev5.setEnabled(false);
		next5.setText("Next 5"); //$NON-NLS-1$
		next5.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// After adding 5 the offset is above 0, so Previous can always be enabled here.
				startNum = startNum + NUM_RETURNS;
				prev5.setEnabled(true);
				tableItemLoader.search(searchString(), NUM_RETURNS, startNum);
			}
		});
	}

	/*
	 * creates the Project Name label and text field for entering the project
	 * name. 
	 */
	protected void createProjectNameGroup(Composite parent) {
		// project specification group
		Label projectLabel = new Label(parent, SWT.NONE);
		projectLabel.setText("Project Name:");
		projectLabel.setFont(parent.getFont());

		// This is the inherited field that getProjectName reads. findTextControl also finds this
		// widget when filling in a suggested name.
		projectNameField = new Text(parent, SWT.BORDER);
		projectNameField.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// It spans four columns so that, with the label, it fills the five-column row.
		data.horizontalSpan = 4;
		projectNameField.setLayoutData(data);

		super.finishProjectNameGroup();
	}

	/**
	 * get the search string from target platform + category + sample name.
	 * @return search string e.g., (tags:android-14) AND (tags:name OR description:name OR title:name)
	 */
	private String searchString() {
		// Builds the query from the target, then the category, then the keywords. For example,
		// "API 14 (4.0)", Maps and "route" give (tags:android-14) AND (tags:Maps OR
		// description:Maps OR title:Maps) AND (tags:route OR description:route OR title:route).
		String tagStr = searchNameField.getText().trim();
		// Both dropdowns are read-only and have item 0 selected at creation, so the selection
		// index is always valid.
		String target = targetDropdown.getItem(targetDropdown.getSelectionIndex());
		String category = categoryDropdown.getItem(categoryDropdown.getSelectionIndex());
		StringBuilder sb = new StringBuilder();
		if (DEFAULT_TARGET.equals (target)) {
			// all android targets
			target = getTargetsAsQueryString();
		}
		else {
			// specific api level
			target = "android-" + target.split (" ")[1];
		}
		sb.append("(tags:"+ target +")");
		if (DEFAULT_CATEGORY.equals (category) == false) {
			sb.append (" AND (tags:").append (category)
			.append (" OR description:").append (category)
			.append (" OR title:").append (category)
			.append (")");
		}
		if (tagStr.length() > 0) {
			sb.append(" AND (tags:").append(tagStr)
			.append(" OR description:").append(tagStr)
			.append(" OR title:").append(tagStr)
			.append(")");
		}
		return sb.toString();
	}

	void initializeItems()
	{
		// The first page is always requested; startNum is still 0 at this point.
		tableItemLoader.search(searchString(), NUM_RETURNS, 0);
	}

	public boolean canFlipToNextPage()
	{
		// The page never offers Next, so finishing the wizard from this page is the only way
		// forward.
		return false;
	}

	public Table getSampleTable()
	{
		return viewer.getTable();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		// not implemented yet
	}

	// Record the table item selection
	// Store the TableItem.getData(), which is an IPortalItem, in NewSampleWizard
	//
	public void widgetSelected(SelectionEvent e)
	{
		TableItem[] sel = viewer.getTable().getSelection();

		if (sel.length > 0)
		{
			// Each row's data is cast to IPortalItem, so the loader must store that type in every
			// TableItem.
			IPortalItem portalItem = (IPortalItem) sel[0].getData();
			NewSampleWizard wizard = (NewSampleWizard) getWizard();
			wizard.setPortalItem(portalItem);

			// The search field is created before the project-name field, so findTextControl has to
			// skip it to reach the name field.
			Text textControl = findTextControl(getControl());
			// initialize the project name
			if (textControl != null)
			{
				textControl.setText(getInitProjectName(portalItem.getTitle()));
			}

		}
		// Validation runs even when no row is selected, so the completion state is refreshed after
		// every selection event, including re-selecting the same row.
		boolean ret = validatePage();
		System.out.println("widgetSelected=" + ret); //$NON-NLS-1$
		setPageComplete(ret); // for same selection of the table item
	}

	/**
	 * Find the text control.
	 */
	Text findTextControl(Control control)
	{
		// the text control to find
		//
		if (control instanceof Text)
		{
			// Only the outermost call can return the search field from here. Inside the loop, the
			// caller filters it out.
			return (Text) control;
		}
		// the current control is a composite
		//
		if (control instanceof Composite)
		{
			// get the children of the currrent control and loop through them
			//
			Control[] children = ((Composite) control).getChildren();
			// Children are searched depth-first in widget order, and the first Text found that is
			// not the search field is returned.
			for (int i = 0, length = children.length; i < length; ++i)
			{
				Control child = children[i];
				// find the text control in the child, including self
				//
				Text text = findTextControl(child);

				// Return the text control if found, do not use the search text field
				//
				if (text != null && !(text == this.searchNameField))
				{
					return text;
				}
			}
		}
		return null;
	}

	public boolean isPageComplete()
	{
		// A page with no selected row is never complete, whatever the inherited checks would say.
		TableItem[] sel = viewer.getTable().getSelection();

		if (sel.length == 0)
		{
			return false;
		}

		return super.isPageComplete();
	}

	/*
	 * Requires a selected sample and a valid project name.
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.WizardNewProjectCreationPage#validatePage()
	 */
	protected boolean validatePage() {
		// While the table does not exist yet, only the inherited validation applies.
		if (viewer != null) {
		    StructuredSelection selection = (StructuredSelection)viewer.getSelection(); 
		    if (selection.isEmpty()) { 
		    	return false;
		    } 
			if (getProjectName().length() == 0) {
				return false;
			}
			
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// Only ERROR severity rejects the name; warnings still allow the page to complete.
			IStatus status = workspace.validateName(getProjectName(), IResource.PROJECT);
			if (status.getSeverity() == IStatus.ERROR) {
				return false;
			}
		}
		return super.validatePage();
	}

	public void dispose()
	{
		super.dispose();
	}

	private String getInitProjectName(String projectname)
	{
		// Only space characters are removed, so "Hello World" becomes "HelloWorld". If that
		// project exists, the loop tries HelloWorld1, then HelloWorld2, and so on, and returns the
		// first name not in the workspace.
		projectname = projectname.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectname);
		int index = 1;
		while (project.exists())
		{
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectname + index);
			index = index + 1;
		}

		return project.getName();

	}

	public void clearSearch()
	{
		searchNameField.setText("");
	}

	public void setNextEnabled(boolean b)
	{
		next5.setEnabled(b);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	/**
	 * @return IAndroidTarget[] array of available Android SDKs
	 */
	private IAndroidTarget[] getTargets() {
		// With no stored value the default is null, which the next check turns into an empty
		// target list.
		String sdk_loc = Platform.getPreferencesService ().getString (
	    		sdkLocQualifier,
	    		sdkLocKey,
	    		null,
	    		null);
		// With no SDK location set there are no targets to list.
		if (sdk_loc == null) {
			return new IAndroidTarget[0];
		}
		// A trailing separator is added before the path is handed to SdkManager.
		if (sdk_loc.endsWith (File.separator) == false) {
			sdk_loc = sdk_loc + File.separator;
		}
		SdkManager manager = SdkManager.createManager (sdk_loc, NullLogger.getLogger());
		return manager.getTargets();
	}

	/**
	 * 
	 * @return string representing an OR query based on targets
	 * e.g., android-10 OR android-11 OR android-14
	 */
	private String getTargetsAsQueryString() {
		IAndroidTarget[] targets = getTargets();
		ArrayList<Integer> apiVersions = new ArrayList<Integer>();
		// Levels are kept in the order getTargets returns them, and several targets with the same
		// level add it only once.
		for (IAndroidTarget target : targets) {
			Integer thisVersion = target.getVersion().getApiLevel(); 
			if (thisVersion >= MINIMUM_SDK) {
				if (apiVersions.contains(thisVersion) == false) {
					apiVersions.add(thisVersion);
				}
			}
		}
		StringBuilder sb = new StringBuilder("");
		// Levels 10, 14 and 17 give "android-10 OR android-14 OR android-17". A single level 10
		// gives "android-10", and no level gives "".
		if (apiVersions.size() > 1) {
			sb.append ("android-").append (apiVersions.get(0).toString());
			for (int i=1; i<apiVersions.size();i++) {
				Integer thisTarget = apiVersions.get(i);
				sb.append (" OR android-").append (thisTarget.toString());
			}
		}
		else if (apiVersions.size() == 1) {
			sb.append ("android-").append (apiVersions.get(0).toString());
		}
			
		return sb.toString();
	}
	
	
	private String[] getTargetsAsStrings() {
		IAndroidTarget[] targets = getTargets();
		ArrayList<String> targetStrings = new ArrayList<String>();
		targetStrings.add(DEFAULT_TARGET);
		for (IAndroidTarget target : targets) {
			Integer thisVersion = target.getVersion().getApiLevel(); 
			if (thisVersion >= MINIMUM_SDK) {
				String platform = target.getVersionName();
				// The result reads like "API 14 (4.0)". searchString depends on the level being
				// the second space-separated word of this text.
				String targetString = "API " + thisVersion + " (" + platform +")";
				// Duplicate labels are dropped, but two targets with the same level and different
				// version names both stay in the list.
				if (targetStrings.contains(targetString)==false) {
					targetStrings.add(targetString);
				}
			}
		}
		String[] returnArray = new String[targetStrings.size()];
		return targetStrings.toArray(returnArray);
		
	}

}

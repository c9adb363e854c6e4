package com.esri.arcgis.android.samples;

import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class handles the loading of samples using asynchronous threads.
 * 
 * 
 */
public class TableItemLoader {
	
	boolean isDone = false;
	WizardPage sampleWizardPage;
	Table table;
	String userName; 
	String password;
	// Counts the searches started, so that only the latest one fills the table.
	int searchCount = 0;
	
	static int IMAGE_WIDTH = 50;
	static int IMAGE_HEIGHT = 33;
	

	public TableItemLoader(WizardPage wizardPage,Table table){
		this.sampleWizardPage = wizardPage;
		this.table = table; 
	}
	
	public TableItemLoader(WizardPage wizardPage,Table table, String user, String password){
		this.sampleWizardPage = wizardPage;
		this.table = table;
		this.userName = user;
		this.password = password;
	}	

	/**
	 * search samples and add them to the table
	 * 
	 * @param tag
	 */
	public void search(final String tag) {
		// The first page starts at item 0 and asks for HttpPortalUtil.MAX_NUMBER items.
		search(tag, HttpPortalUtil.MAX_NUMBER, 0);
	}

	/**
	 * search samples and add them to the table
	 * 
	 * @param tag
	 * @param maxNum
	 *            : max number of samples to retrieve
	 * @param startNum
	 *            : the start sample number
	 */
	public void search(final String tag, final int maxNum, final int startNum) {
		// The fetch runs on the background thread, so the wizard stays live while the portal
		// answers; the result, or its failure, is then posted to the UI thread.
		final int searchNumber = ++searchCount;
		new Thread(new Runnable() {
			public void run() {
				final Display display = table.getDisplay(); 
				final Shell shell = sampleWizardPage.getShell();
				// Fetches up to maxNum items starting at startNum. A result shorter than maxNum is
				// taken as the last page, and Next is disabled below.
				List<IPortalItem> fetched = null;
				Exception failure = null;
				try {
					fetched = HttpPortalUtil.fetchSampleItems(userName, password, tag, maxNum, startNum);
				} catch (Exception e) {
					failure = e;
				}
				final List<IPortalItem> itemList = fetched;
				final Exception fetchFailure = failure;
				
				//since we are going to run UI stuff, we should make sure we run inside the UI thread
				display.asyncExec(new Runnable() {
					public void run() {
						// The wizard may have closed, or a later search started, before the runnable
						// got its turn.
						if (table.isDisposed() || searchNumber != searchCount) {
							return;
						}
						// Saved so that the finally block can restore it after success or failure.
						final Cursor currentCursor = shell.getCursor();
						final Cursor cursorWait = display.getSystemCursor(SWT.CURSOR_WAIT);
						try {
							shell.setCursor(cursorWait);
							if (fetchFailure != null) {
								throw fetchFailure;
							}
							
							//search result
							System.out.println("Samples found :" + itemList.size());
							// An empty result leaves the rows already shown in place; only a
							// non-empty result clears the table.
							if (itemList.size() == 0) {
								sampleWizardPage.setMessage(Messages.NewAGSSamplePage_3);
							}else{
								sampleWizardPage.setMessage(Messages.NewAGSSamplePage_2);
								//replace all the samples in the list.
								table.removeAll();
							}
							
							//boolean used to enable "next" button
							if (itemList.size() < maxNum) {
								((NewArcGISSamplesPage) sampleWizardPage).setNextEnabled(false);
							} else {
								((NewArcGISSamplesPage) sampleWizardPage).setNextEnabled(true);
							}
							
							//add all the found samples to the list
							for (IPortalItem portalItem : itemList) {
								// The table can be disposed while the loop is still running; stop
								// adding rows then.
								if (table.isDisposed()) {
									return;
								}
								
								final TableItem tableItem = new TableItem(table, SWT.CENTER);
								// Scaled to 50 x 33, half the size PaintUtil paints at.
								Image original = portalItem.getThumbnailImage(table.getDisplay());
								// An item without a thumbnail gets the default one, as on PaintUtil's card.
								if (original == null) {
									original = PaintUtil.noImage;
								}
								final Image thumbnail = 
										new Image(table.getDisplay(), original
													.getImageData().scaledTo(IMAGE_WIDTH, IMAGE_HEIGHT));
								if (original != PaintUtil.noImage) {
									original.dispose();
								}
								tableItem.setImage(thumbnail);
								// The row goes when a search replaces the rows or the table closes.
								tableItem.addListener(SWT.Dispose, new Listener() {
									public void handleEvent(Event event) {
										thumbnail.dispose();
									}
								});
								// The leading tab sets the title apart from the image.
								tableItem.setText("\t" + portalItem.getTitle());
								// Keeps the item on the row so that it can be read back when the
								// row is selected.
								tableItem.setData(portalItem);
								// Becomes true on the first added row and is never reset.
								isDone=true;
								
								//reset error message
								if (sampleWizardPage.getErrorMessage()!=null){
									sampleWizardPage.setErrorMessage(null);
								}
							}
						} catch (Exception e) {
							//if unable to contact sample servers
							if (e.getCause() instanceof UnknownHostException){
								// A wrapped UnknownHostException means the host name could not be
								// resolved.
								sampleWizardPage.setErrorMessage("Unable to reach sample server. Please check your internet connection");
							}else{
							sampleWizardPage.setErrorMessage("Failed to pull samples from ArcGIS.com : " + e.getMessage());
							}
						} finally {
							//set cursor back
							shell.setCursor(currentCursor);
						}
					}
				});
			}
		}).start();
	}	
	
	/**
	 * getter
	 * @return true once at least one sample has been added
	 */
	public boolean isDone(){
		return isDone;
	}

}

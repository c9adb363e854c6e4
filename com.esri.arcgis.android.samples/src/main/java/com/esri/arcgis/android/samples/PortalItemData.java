package com.esri.arcgis.android.samples;

import com.esri.core.portal.PortalItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements the IPortalItem interface to provide PortalItem information to be displayed in the wizard page
 * 	  
 *
 */
public class PortalItemData implements IPortalItem {

	private String portalUrl;
	private PortalItem portalItem;
	
	//format the date string
	private static SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
	
	/**
	 * @param portalItem 
	 * @param portalUrl of this item
	 */
	public PortalItemData(PortalItem portalItem, String portalUrl) {
		this.portalItem = portalItem;
		this.portalUrl = portalUrl;
	}

	@Override
	public String getTitle() {
		return portalItem.getTitle();
	}

	@Override
	public String getShortDescription() {
		return portalItem.getSnippet();
	}

	@Override
	public String getType() {
		return portalItem.getType().name();
	}

	@Override
	public String getOwner() {
		return portalItem.getOwner();
	}

	@Override
	public String getModifiedDate() {
		// The modified value is passed to Date as milliseconds since the epoch.
		Date date = new Date(portalItem.getModified());
		return formatter.format(date);
	}

	@Override
	public int getAvgRating() {		
		// The cast truncates the average, so 3.7 shows as three stars.
		return (int)portalItem.getAvgRating();
	}

	@Override
	public int getNumComments() {		
		return portalItem.getNumComments();
	}

	@Override
	public int getNumViews() {		
		return portalItem.getNumViews();
	}

	@Override
	public int getNumRating() {
		return portalItem.getNumRatings();
	}

	@Override
	public Image getThumbnailImage(Display display) {
        // Builds <portal url>/sharing/rest/content/items/<item id>/info/<thumbnail file name>.
        StringBuffer sb = new StringBuffer();
        sb.append(portalItem.getPortal().getUrl())
         .append("/sharing/rest/content/items/")
         .append(portalItem.getItemId())
         .append("/info/")
         .append(portalItem.getThumbnailFileName());
        
		Image image = null; 
		
		// If the URL is malformed or the read fails, the trace is printed and null is returned.
		// PaintUtil and TableItemLoader then use the default icon instead.
		try (InputStream in = new URL (sb.toString()).openStream()) {			
			image = new Image(display, in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		return image;
	}

	@Override
	public Object getData() {
		return portalItem;
	}

	/**
	 * getter
	 * @return the portal url of this item
	 */
	@Override
	public String getPortalUrl() {
		return portalUrl;
	}

	@Override
	public String getId() {
		return portalItem.getItemId();
	}

	@Override
	public long getModified() {
		// A missing portal item gives 0 here rather than an exception.
		if (portalItem!=null){
			return portalItem.getModified();	
		}
		
		return 0;
	}

}

package com.esri.arcgis.android.samples;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public interface IPortalItem {

	/**
	 * Returns item's source location (the portal instance it represents)
	 * @return
	 */
	public String getPortalUrl();
	/**
	 * Returns item's id as it exists in the originating portal
	 * @return
	 */
	public String getId();
	
	/**
	 * Returns item's title.
	 * @return
	 */
    public String getTitle();
    
    /**
     * Returns item's short description.
     * @return
     */
    public String getShortDescription();

    /**
     * Returns item's type
     * @return
     */
    public String getType();
    
    /**
     * Returns object containing this item's data. The type of object depends
     * on the content type.
     * @return
     */
    public Object getData();
    
    /**
     * Returns item's author username.
     * @return
     */
    public String getOwner();
    
    /**
     * Returns item's last modified date as text.
     * @return
     */
    public String getModifiedDate();
    
    /**
     * Returns item's modified date representation.
     * @return
     */
    public long getModified();
    
    /**
     * Returns item's average rating.
     * @return
     */
    public int getAvgRating();
    
    /**
     * Returns item's number of ratings.
     * @return
     */
    public int getNumRating();
    
    /**
     * Returns item's number of comments.
     * @return
     */
    public int getNumComments();
    
    /**
     * Returns item's number of views.
     * @return
     */
    public int getNumViews();

    
    /**
     * Returns an swt representation of the thumbnail associated with this item.
     * @param display
     * @return
     */
    public Image getThumbnailImage(Display display);
}

package com.esri.arcgis.android.samples;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * This class includes methods to paint an IPortalItem image on a SWT Image.
 * 
 *
 */
public class PaintUtil {
	
	static int IMAGE_WIDTH = 100;
	static int IMAGE_HEIGHT = 67;
	
	/**
	 * The plug-in bundle is looked up once when the class loads, and the three icons below are
	 * created from it at that point, so the bundle must be installed before this class is first
	 * used.
	 */
	static Bundle bundle = Platform.getBundle("com.esri.arcgis.android.samples");
	
	static Image ratingStarImage = ImageDescriptor.createFromURL(
			bundle.getResource("icons/rating_full.gif")).createImage();

	static Image ratingEmptyImage = ImageDescriptor.createFromURL(
			bundle.getResource("icons/rating_empty.gif")).createImage();	
	
	static Image noImage = ImageDescriptor.createFromURL(
			bundle.getResource("icons/default.gif")).createImage();
	
	/**
	 * Paint the passed in IPortalItem on a SWT image and return the generated image
	 * @param display
	 * @param item
	 * @return the generated image
	 */
	public static Image paintPortalItem(Display display, IPortalItem item) {	
		Image thumbNail = item.getThumbnailImage(display);
		if (thumbNail==null){
			thumbNail = noImage;
		}
		// Scales to exactly 100 x 67 whatever the source proportions are, so wider or taller
		// thumbnails get stretched.
		ImageData data = thumbNail.getImageData().scaledTo(IMAGE_WIDTH, IMAGE_HEIGHT);
		Image newThumbnail = new Image(thumbNail.getDevice(), data);
		
		//paint image
		final Image sampleImage = new Image(Display.getCurrent(), IMAGE_WIDTH * 5,
				IMAGE_HEIGHT + 10);
		// The canvas is 500 x 77 (five thumbnail widths, and the thumbnail height plus 10), which
		// leaves room for the text column to the right of the thumbnail.
		paintPortalItem(sampleImage, newThumbnail, item);
		// The scaled copy and a downloaded thumbnail are drawn now; the shared default stays.
		newThumbnail.dispose();
		if (thumbNail != noImage) {
			thumbNail.dispose();
		}
		
		return sampleImage;
	}
	
	/**
	 * Paint the PortalItem over the itemImage, using the given thumbnail.
	 * @param itemImage
	 * @param thumbNail
	 * @param item
	 */
	private static void paintPortalItem(Image itemImage, Image thumbNail, IPortalItem item){
		int imgWidth = thumbNail.getImageData().width;
		int imgHeight = thumbNail.getImageData().height;
		
		//thumbnail image
		int imgX = 10;
		int imgY = 5;
		
		int titleFont = 10;
		Color titleColor = new Color(itemImage.getDevice(), 33, 117,155);
		
		// horizontalSpace is the gap before the text: text starts at x = 100 + 25 = 125.
		// verticalSpace is the step between rows: y = 0, 18, 36, 54. horizontalPitch
		// spaces the stars at x = 125, 142, ..., 193.
		int horizontalSpace=25;
		int verticalSpace=18;
		int horizontalPitch=17;
		
		//beginning x position of text
		int positionX = imgWidth+horizontalSpace;
		int positionY = 0;

		GC gc = new GC(itemImage);

		//thumbnail
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
		gc.fillRectangle(imgX,imgY,imgWidth,imgHeight);
		// The gray fill sits at (10,5) and the image is drawn at (7,2), so a 3-pixel gray strip
		// shows along the right and bottom edges.
		gc.drawImage(thumbNail, imgX-3, imgY-3); // gray border
		
		//title
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		Font titleFace = new Font(itemImage.getDevice(), "sans-serif", titleFont, SWT.BOLD);
		gc.setFont(titleFace);
		gc.setForeground(titleColor);

		String title = item.getTitle();
		gc.drawText(title, positionX, positionY);

		//snippet
		Font descFont = new Font(itemImage.getDevice(), "sans-serif", 9, SWT.NORMAL);
		gc.setFont(descFont);
		gc.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		String shortDescription = item.getShortDescription();
		positionY += verticalSpace;
		gc.drawText(shortDescription, positionX, positionY);

		//date modified
		gc.setFont(descFont);
		StringBuffer sb = new StringBuffer();
		sb.append("Last Modified : ").append(item.getModifiedDate());
		String s = sb.toString();
		positionY += verticalSpace;
		gc.drawText(s, positionX, positionY);

		//rating
		int rateNum = item.getAvgRating();
		positionY += verticalSpace;
		for (int i = 0; i < 5; i++) {
			// The first rateNum slots get full stars. A rating of 3 fills slots 0 to 2, 5 or more
			// fills all five, and 0 or less leaves all five empty.
			if (rateNum > 0 && i <= rateNum-1) {
				gc.drawImage(ratingStarImage, positionX+ i * horizontalPitch, positionY);
			}else {
				gc.drawImage(ratingEmptyImage, positionX+ i * horizontalPitch, positionY);
			}
		}
		// The GC, fonts and color are released here; the caller owns the returned image.
		gc.dispose();
		titleFace.dispose();
		descFont.dispose();
		titleColor.dispose();
	}
	

}

/*
 * Stand-in for the portal SDK's item (the SDK is served nowhere): only the members the plug-in
 * calls, read from the item's JSON in a search answer.
 */
package com.esri.core.portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PortalItem {

	private final JsonObject json;
	private final Portal portal;

	PortalItem(JsonObject json, Portal portal) {
		this.json = json;
		this.portal = portal;
	}

	private JsonElement get(String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value;
	}

	private String text(String name) {
		JsonElement value = get(name);
		return value == null ? null : value.getAsString();
	}

	private long number(String name) {
		JsonElement value = get(name);
		return value == null ? 0 : value.getAsLong();
	}

	public Portal getPortal() {
		return portal;
	}

	public String getItemId() {
		return text("id");
	}

	public String getTitle() {
		return text("title");
	}

	public String getSnippet() {
		return text("snippet");
	}

	public PortalItemType getType() {
		return PortalItemType.fromName(text("type"));
	}

	public String getOwner() {
		return text("owner");
	}

	/** @return milliseconds since the epoch */
	public long getModified() {
		return number("modified");
	}

	public float getAvgRating() {
		JsonElement value = get("avgRating");
		return value == null ? 0 : value.getAsFloat();
	}

	public int getNumRatings() {
		return (int) number("numRatings");
	}

	public int getNumComments() {
		return (int) number("numComments");
	}

	public int getNumViews() {
		return (int) number("numViews");
	}

	/** @return the thumbnail's path under the item's info, e.g. thumbnail/thumb.png */
	public String getThumbnailFileName() {
		return text("thumbnail");
	}

}

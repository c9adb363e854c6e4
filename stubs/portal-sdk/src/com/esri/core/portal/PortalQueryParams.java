/*
 * Stand-in for the portal SDK's search parameters (the SDK is served nowhere): only the members
 * the plug-in calls. Portal.findItems reads the fields.
 */
package com.esri.core.portal;

public class PortalQueryParams {

	String query;
	int limit = 10;
	int startIndex;
	String sortField;
	boolean canSearchPublic;

	public void setQuery(String query) {
		this.query = query;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** @param startIndex the index of the first item wanted, counted from 0 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public void setCanSearchPublic(boolean canSearchPublic) {
		this.canSearchPublic = canSearchPublic;
	}

}

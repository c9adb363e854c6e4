/*
 * Stand-in for the portal SDK's search result (the SDK is served nowhere): one page of results.
 */
package com.esri.core.portal;

import java.util.List;

public class PortalQueryResultSet<T> {

	private final List<T> results;

	PortalQueryResultSet(List<T> results) {
		this.results = results;
	}

	public List<T> getResults() {
		return results;
	}

}

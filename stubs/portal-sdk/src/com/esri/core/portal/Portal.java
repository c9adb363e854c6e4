/*
 * Stand-in for the portal SDK's Portal (the SDK is served nowhere): only the members the plug-in
 * calls. findItems sends the query to <url>/sharing/rest/search and builds the items from the
 * JSON answer. Sign-in is not rebuilt: the credentials are kept and never checked.
 */
package com.esri.core.portal;

import com.esri.core.io.UserCredentials;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Portal {

	private final String url;
	final UserCredentials credentials;

	public Portal(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	public String getUrl() {
		return url;
	}

	public String findSharingUrl() {
		return url + "/sharing/rest";
	}

	/**
	 * @return the page of items that matches the query, from the start index on, at most limit
	 * @throws Exception when the portal cannot be reached or refuses the query
	 */
	public PortalQueryResultSet<PortalItem> findItems(PortalQueryParams params) throws Exception {
		StringBuilder search = new StringBuilder(findSharingUrl()).append("/search?f=json");
		search.append("&q=").append(URLEncoder.encode(params.query, "UTF-8"));
		// the REST API counts items from 1
		search.append("&start=").append(params.startIndex + 1);
		search.append("&num=").append(params.limit);
		if (params.sortField != null) {
			search.append("&sortField=").append(URLEncoder.encode(params.sortField, "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(search.toString()).openConnection();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		JsonObject answer;
		try (Reader reader = new InputStreamReader(in, "UTF-8")) {
			answer = JsonParser.parseReader(reader).getAsJsonObject();
		}
		if (answer.has("error")) {
			throw new Exception(answer.getAsJsonObject("error").get("message").getAsString());
		}
		List<PortalItem> items = new ArrayList<PortalItem>();
		for (JsonElement result : answer.getAsJsonArray("results")) {
			items.add(new PortalItem(result.getAsJsonObject(), this));
		}
		return new PortalQueryResultSet<PortalItem>(items);
	}

}

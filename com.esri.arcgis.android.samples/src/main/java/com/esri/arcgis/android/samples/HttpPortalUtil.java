/*
 * Queries an ArcGIS portal for sample items, downloads one item's data as a temporary zip file and
 * unpacks a zip into a directory. fetchSampleItems builds a group query, optionally boosted by a
 * filter term, wraps each result in PortalItemData and orders the list newest modification first.
 * downloadSample builds the item's sharing REST data URL, probes it once without following
 * redirects, then has saveAs fetch it with an HTTP client that unpacks gzip answers and streams
 * the body to disk through writeFile. openDownloadZipFile writes each entry under the destination,
 * and resolveEntryFile checks that every resolved path stays inside it.
 */
package com.esri.arcgis.android.samples;

import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalQueryParams;
import com.esri.core.portal.PortalQueryResultSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpPortalUtil {
	
	// The portal address; the system property points it at another portal, e.g. a local one.
	final static String AGSPORTAL_URL = System.getProperty("com.esri.arcgis.android.samples.portalUrl", "http://arcgis.com");
	/**
	 * Account used by downloadSample; fetchSampleItems takes its credentials as arguments instead.
	 */
	final static String username 	= "sample_account";
	final static String password 	= "PASSWORD_PLACEHOLDER";
	final static String DELIMITER  	= ",";
	/**
	 * Appended right after the filter term, so the portal's search syntax reads ^5 as a weight
	 * boost on that term.
	 */
	final static String BOOST_TERM 	= "^5";
	static String QUERY_PARAMS 		= "owner:sample_account";
	static String GROUP_QUERY_PARAMS = "group:d57411d06dad4ea8b873df127d592159";
	/**
	 * Default page size for the three-argument fetchSampleItems; it is public and not final, so a
	 * change here affects every later call.
	 */
	public static int MAX_NUMBER	= 500;
	static String SORT_FIELD  		= "created";
	static String SORT_FIELD_LATEST = "created";

	/**
	 * Fetch sample items with the default limit and start index.
	 * 
	 * @param username
	 * @param password
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public static List<IPortalItem> fetchSampleItems(String username, String password,
			String filter) throws Exception {
		// Starts at index 0, so this asks for the first page of at most MAX_NUMBER items.
		return fetchSampleItems(username, password,filter,MAX_NUMBER,0);
	}
	/**
	 * Fetch sample items from default location for given username password.
	 * 
	 * @param username
	 * @param password
	 * @param filter
	 * @param maxNumber
	 * @param startNumber
	 * @return
	 * @throws Exception
	 */
	public static List<IPortalItem> fetchSampleItems(String username, String password,
			String filter, int maxNumber, int startNumber) throws Exception {
		List<IPortalItem> itemList = new ArrayList<IPortalItem>();
		
		UserCredentials credential = new UserCredentials();
		credential.setUserAccount(username, password);
		Portal portal = new Portal(AGSPORTAL_URL, credential);
		PortalQueryParams queryParams = new PortalQueryParams();
		queryParams.setCanSearchPublic(true);
		StringBuilder queryStr = new StringBuilder();
		queryStr.append(GROUP_QUERY_PARAMS);
		// Filters of zero or one character are ignored; for filter "map" the query becomes
		// GROUP_QUERY_PARAMS followed by " AND (map^5)".
		if (filter != null && filter.length() > 1) {
			queryStr.append(" AND ");
			queryStr.append("(");
			queryStr.append(filter);
			queryStr.append(BOOST_TERM);
			queryStr.append(")");
		}
		queryParams.setQuery(queryStr.toString());
		queryParams.setLimit(maxNumber);
		queryParams.setStartIndex(startNumber);
		queryParams.setSortField(SORT_FIELD_LATEST);
		// The server sorts by the created field, but the list is re-sorted locally by getModified,
		// so that is the order callers see.
		PortalQueryResultSet<PortalItem> ret = portal.findItems(queryParams);
		
		for (PortalItem item : ret.getResults()) {
			itemList.add(new PortalItemData(item,portal.findSharingUrl()));
		}
		
		sortItemByCreatedTime(itemList);
		return itemList;
	}

	private static void sortItemByCreatedTime(List<IPortalItem> itemList) {

		Collections.sort(itemList, new Comparator<IPortalItem>() {

			public int compare(IPortalItem item0, IPortalItem item1) {
				// Compares in reverse so larger modification times come first, e.g. 200 before
				// 100; equal times return 0, and since Collections.sort is stable those items keep
				// their query order.
				if (item0.getModified() > item1.getModified())
					return -1;
				else if (item0.getModified() < item1.getModified())
					return 1;
				else
					return 0;
			}
		});
		
	}
	
	/**
	 * Uses a fresh client per call and overwrites any existing file at filepath; the output stream
	 * and the client are both closed in finally blocks even when the request or the copy throws.
	 */
	private static void saveAs(File filepath,String url) throws Exception {
		
		DefaultHttpClient httpclient = new DefaultHttpClient(); 
		HttpGet httpGet = new HttpGet(url);

		// Added before the request runs, so that a gzip answer is unpacked as it is read.
		httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response, final HttpContext context)
					throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// Only a gzip element among the Content-Encoding values triggers the wrap,
						// and the first match ends the loop; other encodings pass through
						// unchanged.
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							response.setEntity(
									new LocalGzipDecompressingEntity(response.getEntity()));
							return;
						}
					}
				}
			}

		});

		try {
			HttpResponse response = httpclient.execute(httpGet);
			System.out.println("status = ? " + response.getStatusLine());
			HttpEntity entity = response.getEntity();
			System.out.println("length=" + entity.getContentLength());
			System.out.println("type=" + entity.getContentType());

			FileOutputStream fos = new   FileOutputStream(filepath);
			try {
				// read through getContent, as the entity's writeTo would write a gzip answer still packed
				writeFile(response.getEntity().getContent(), fos);  
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			// shuts down the client's connection manager
			httpclient.close();
		}

	}

	/**
	 * Wraps an entity so that reading its content yields gunzipped bytes; other methods fall
	 * through to the wrapped entity.
	 */
	static private class LocalGzipDecompressingEntity extends HttpEntityWrapper {
		public LocalGzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		public InputStream getContent()
		throws IOException, IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		public long getContentLength() {
			// The unpacked size isn't known ahead, so -1 reports an unknown length rather than the
			// compressed length from the wrapped entity.
			return -1;
		}

	}
	
	/**
	 * data must be a PortalItem or the cast throws ClassCastException.
	 */
	public static File downloadSample(Object data) throws Exception {
		UserCredentials credential = new UserCredentials();
		credential.setUserAccount(username, password);
		Portal portal = new Portal(AGSPORTAL_URL, credential);
		PortalItem downloadItem = (PortalItem) data;
		String title = downloadItem.getTitle();
		// Whitespace is stripped before use as the temp file prefix, e.g. title "A B" gives "AB",
		// which is then padded to "AB___".
		String fileName = title.replaceAll("\\s+","");
		System.out.println("fileName="+fileName);
		// createTempFile needs a prefix of three characters or more
		File downloadZipFile = File.createTempFile(fileName.length() < 3 ? fileName + "___" : fileName,".zip");

		String url = portal.getUrl()+"/sharing/rest";
		// For item id X this yields the portal URL followed by
		// "/sharing/rest/content/items/X/data".
		String downloadUrl = url+"/content/items/"+downloadItem.getItemId()+"/data";
		System.out.println("download item name="+downloadUrl);
		
		URL downloadURL = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) downloadURL.openConnection();
		// With redirects off, the first response's status code and Location header can be logged;
		// this connection is closed before saveAs requests the same URL again.
		conn.setInstanceFollowRedirects(false);
		conn.connect();
		System.out.println("Redirection="+conn.getResponseCode());
		String redirect = conn.getHeaderField("Location");
		System.out.println("Redirection="+redirect);		
		conn.disconnect();
		saveAs(downloadZipFile, downloadUrl);
		return downloadZipFile;
		 
		
	}
	
	/**
	 * Copies 1024 bytes at a time and closes both streams in finally, even if the copy fails, so
	 * callers hand over both streams and must not use them afterwards.
	 */
	private final static void writeFile(InputStream in, OutputStream out) throws IOException 
	   { 
	    byte[] buffer = new byte[1024]; 
	    int len; 
	    try {
	     while((len = in.read(buffer)) >= 0) { 
	      out.write(buffer, 0, len); 
	     } 
	    } finally {
	     in.close(); 
	     out.close(); 
	    }
	   } 

	/**
	 * Canonical paths resolve ".." and symbolic links, so an entry like "../x" lands outside the
	 * base and throws IOException; the separator-ended prefix keeps a sibling such as "/tmp/out2"
	 * from passing for base "/tmp/out".
	 */
	private static File resolveEntryFile(String destinationDir, String name) throws IOException {
		File base = new File(destinationDir + File.separator).getCanonicalFile();
		File target = new File(destinationDir + File.separator + name).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return target;
	}

	public static void openDownloadZipFile(ZipFile zipFile, String destinationDir) throws IOException {

		try {
				
			// Entries are handled in archive order; the first entry that fails to resolve or write
			// stops extraction and leaves the files already written in place.
			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
     
			while (entries.hasMoreElements()) {
     
				final ZipEntry entry = entries.nextElement();
     
				System.out.println(entry.getName());
     
				if (entry.isDirectory()) {
					// Missing parents are made too, whatever order the directories are stored in.
					final File dir = resolveEntryFile(destinationDir, entry.getName());
					if(!dir.exists()) {
						dir.mkdirs();
					} 
				} else {
	
					String name = entry.getName();
					File outFile = resolveEntryFile(destinationDir, name);
					// Parents are made here because a file entry may come before its directory
					// entry, or the archive may list no directory entries at all.
					outFile.getParentFile().mkdirs();
					writeFile(zipFile.getInputStream(entry), new BufferedOutputStream(
							new FileOutputStream(outFile)));
				}
     
			}
     
		} catch (ZipException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	} 
	

}

package com.esri.arcgis.android.samples;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is used in the JFACE Tree viewer. It is the provider to contribute the samples in the tree viewer
 * 
 * 
 */
public class SampleTreeContentProvider implements ITreeContentProvider {

	/**
	 * Resolved on first use in getSampleFolder and reused after that.
	 */
	private File samplefolder; 
	private String type;
	
	/**
	 * Keeps only entries that are a project or hold one somewhere below. The result is in
	 * listFiles order, unlike getElements, which sorts.
	 */
	public Object[] getChildren(Object parentElement) {
		File file = (File)parentElement;
		File[] files = file.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsoluteFile()+File.separator+name);
				boolean accept = containsProject(file) || isProject(file);
				return accept;
			}			
		});
		return files;
	}

	@Override
	public Object getParent(Object element) {
		// nothing to do here
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		File file = (File)element;
		
		//no need to check if it's not a folder
		if (!file.isDirectory()){
			return false;
		}
		
		//check if any of its children is or contains a project
		File[] files = file.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsoluteFile()+File.separator+name);
				boolean accept = containsProject(file) || isProject(file);
				return accept;
			}			
		});
		
		// True as soon as at least one child qualifies.
		if (files.length>0){
			return true;
		}
		
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		File folder = getSampleFolder();
		// A missing sample root gives an empty tree rather than an error.
		if (folder==null ||!folder.exists()){
			return new Object[] {};
		}
		
		File[] children = folder.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsoluteFile()+File.separator+name);
				return isProject(file) ||  containsProject(file);	
			}			
		});
		
		// Sorted by File pathname order.
		Arrays.sort(children);
		return children;
	}

	@Override
	public void dispose() {
		//nothing to do here
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Returns the sample root folder
	 * @return the sample root folder
	 */
	File getSampleFolder() {
		if (samplefolder==null){
			String path = Util.getSamplePath();
			// without a file path for the samples it stays null, and getElements gives an empty tree
			if (path!=null){
				samplefolder = new File(path);
			}
		}	
		return samplefolder;
	}
	
	
	
	
	/**
	 * Recursively determines if a java project is contained in the file hierarchy.
	 * @param file
	 * @return true if a project is found below the given file
	 */
	private boolean containsProject(File file) {
		// Depth-first search that stops at the first project found; otherwise it walks the whole
		// subtree. Each filter call above repeats this walk for every entry it checks.
		if (file.isDirectory()){
			File[] files = file.listFiles();
			for (File child : files){
				if (isProject(child)){
					return true;
				}
				
				if (containsProject(child)){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	

	/**
	 * Returns true if this directory represents a java project
	 * @param file
	 * @return true if the directory holds both .project and .classpath
	 */
	boolean isProject(File file) {
		if (file.isDirectory()){
			File[] files = file.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					if (name.equals(".project") || name.equals(".classpath")){
						return true;
					}
					return false;
				}				
			});
			// The filter accepts only these two names and a directory cannot hold two entries with
			// the same name, so a count of 2 means both files are present.
			if (files.length==2){
				//already has both .project and .classpath
				return true;
			}
			return false;
		}
		
		return false;
	}





	

}

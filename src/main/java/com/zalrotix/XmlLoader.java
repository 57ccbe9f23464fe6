/*
 * Returns the body of a URL as one string, going through a file cache. getXml first deletes a
 * cached file older than ttl, then reads the file if it opens, or else downloads into it and reads
 * that. Line breaks are dropped, and a failed download or read yields "".
 */
package com.zalrotix;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class XmlLoader {


	/**
	 * getXml never touches memoryCache; only clearCache empties it.
	 */
	MemoryCache memoryCache=new MemoryCache();
	FbFileCache fileCache;
	
		
		public XmlLoader(Context theContext) {
			fileCache=new FbFileCache(theContext);
		}
	    
 
	    String getXml(String url,Long ttl) {
	    	
	    	File f=fileCache.getFile(url);

	    	// drop the cached copy once it is older than ttl
	    	
	    	if (f!=null) {
	    	
	    	// For a one-day ttl, a file written 25 hours ago fails this test and is deleted,
	    	// forcing a fresh download.
	    	if ((f.lastModified()+ttl)<System.currentTimeMillis()) {
	    		f.delete();
	    	} 
	    	
	    	}
	    	
	    	String ret="";
	    	
	    	Log.i("TT","fetching "+url);
	    	
	    	f=fileCache.getFile(url);
	    	BufferedReader bl=null;
	    		try {
	    			
	    			FileInputStream fix;
	    			// A missing file makes this constructor throw, which sends control into the
	    			// download branch.
	    			fix = new FileInputStream(f);
	    			bl = new BufferedReader(new InputStreamReader(fix));
	    			
	    		
	    			
	    		} catch (Exception e) {
	    		// not cached: download into the cache file and read it from there
	    		try {
	    			InputStream is=(InputStream)new URL(url).getContent();
	    			try {
	    			OutputStream os = new FileOutputStream(f);
	    			try {
	    		    FbUtils.CopyStream(is, os);
	    			} finally {
	    		    os.close();
	    			}
	    			} finally {
	    				is.close();
	    			}
	    		    
	    		    
	    		    FileInputStream fix = new FileInputStream(f);
	    			bl = new BufferedReader(new InputStreamReader(fix));
	    			

	    		}
	    		catch (Exception ee) 
	    			{
	    			Log.e("TT","download failed "+url,ee);
	    			// Deleting the file keeps a partial download from being read as a cached copy
	    			// on a later call.
	    			if (f!=null) f.delete();
	    			}
	    		}
	    		
	    		if (bl!=null) {
	    		StringBuilder total = new StringBuilder();
	    		            
	    		            String line;
	    		            try {
								// readLine strips line terminators, so the lines are joined with
								// no separators.
								while ((line = bl.readLine()) != null) {
						            total.append(line);
						        }
							} catch (IOException e) {
								// A read error discards what was read, so the caller gets ""
								// rather than a partial body.
								total.setLength(0);
							} finally {
								try {
									bl.close();
								} catch (IOException e) {
								}
							}
	    		ret = total.toString(); 
	    		}
	    		return ret;
	}
	    
	    public void clearCache() {
	    	memoryCache.clear();
	    	fileCache.clear();
	    	
	    }

	
}

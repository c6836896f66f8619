package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The Class EvsalinStorage.
 */
public class EvsalinStorage {
	
	/** The cache dir. */
	private File cacheDir;
	
	/** The folder name. */
	private static String folderName = "Evsalin";
	
	/** The instance. */
	private static EvsalinStorage instance = null;
	
	/** The context. */
	private Context context = null;
	

	
	private EvsalinStorage(){
		
	}
	
	
	/**
	 * Gets the single instance of EvsalinStorage.
	 *
	 * @param ctx the ctx
	 * @return single instance of EvsalinStorage
	 */
	public static EvsalinStorage getInstance(Context ctx) {
		// The first caller's context is kept for the life of the process; contexts passed later
		// are ignored.
		if (instance == null) {
			instance = new EvsalinStorage();
			instance.context = ctx;
			instance.init();
			
		}
		return instance;
	}
	
	public File getVideoFile(String url){
		if(cacheDir != null) {
			// The name is the URL's hash code plus ".mp4", e.g. "a" gives 97.mp4. URLs with equal
			// hashes map to the same file.
			String name = url.hashCode() + ".mp4";
			return new File(cacheDir, name);
		}
		// Null when no storage directory could be prepared.
		return null;
	}

	public void init() {
		if (cacheDir == null) {
			String basePath = getStoragePath(context, folderName);
			// getStoragePath returns "" on failure, which leaves cacheDir null and makes
			// getVideoFile return null.
			if (!basePath.equals("")) {
				cacheDir = new File(basePath);
			}else{
				cacheDir = null;
			}
		}
	}
	
	/**
	 * Ensure directory.
	 *
	 * @param path the path
	 * @return the string
	 */
	private static final String ensureDirectory(File path) {
		try {
			if(path.exists()){
				if(path.isDirectory()){
					return path.getAbsolutePath() + "/";
				}
				else{
					// A plain file at this path is removed so the directory can be created in its
					// place.
					path.delete();
				}
			}
			if (!path.mkdirs())
				return "";
			return path.getAbsolutePath() + "/";
		} catch (Exception e) {
			return "";
		}
	}

	
	/**
	 * Gets the storage path.
	 *
	 * @param context the context
	 * @param foldername the foldername
	 * @return the storage path
	 */
	public static String getStoragePath(Context context, String foldername) {
		try {
			File basePath = null;
			// External storage is used when mounted, otherwise the app cache dir. Paths are
			// folderName/foldername, so init yields ".../Evsalin/Evsalin/".
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED))
				basePath = new File(Environment.getExternalStorageDirectory(),
						folderName + "/" + foldername);

			else
				basePath = new File(context.getCacheDir().getAbsolutePath(),
						folderName + "/" + foldername);

			return ensureDirectory(basePath);
		} catch (Exception e) {
			return "";
		}
	}

}

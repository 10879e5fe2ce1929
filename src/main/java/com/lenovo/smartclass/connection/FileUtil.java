/*
 * Static file-system helpers: create a directory with missing parents, test whether a path exists,
 * and delete a file only if it exists.
 */
package com.lenovo.smartclass.connection;

import java.io.File;

public class FileUtil {

	private static final String TAG="ConnectionFileUtil";
	public static void createDir(String dirPath) {
		try {
			File file = new File(dirPath);  
			if(!file.exists()){  
				file.mkdirs();  
			}  
		} catch (Exception e) {
			// Errors are logged, not thrown, so callers cannot tell that the directory is missing.
			Logger.info(TAG, "Create Dir exception: " + e.getMessage());
		}
	}
	
	public static boolean isExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}
	
	public static void deleteFile(String filePath)
	{
		if (isExist(filePath))
		{
			File file = new File(filePath);
			file.delete();
		}
	}
}

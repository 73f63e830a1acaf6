/*
 * Static helpers copy an asset or a stream into a file, copy one file to another, and read or
 * write a whole text file. Errors are logged under TAG and swallowed instead of thrown. Every
 * opened stream or writer is closed in a finally block through ServiceMessenger.closeQuietly. Only
 * copyfile returns a success flag.
 */
package rpm.thunder.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import call.service.ServiceMessenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;

public class FileUtils {

	public static final String TAG="FileUtils";
	
	/**
	 * An existing target, even empty or partial, is kept as it is and nothing is copied.
	 */
	public static void copyAssetsFile(Context context,String sourceString,String targetString){
		
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		
		File targetFile = new File(targetString);
		//Assume do not copy again
		if(targetFile.exists())
			return;
		
		try {
			
			in = assetManager.open(sourceString);
			if(in == null)			
				return;
			
			// copyInputStreamToFile does not close in; the finally block here does.
			copyInputStreamToFile(in,targetFile);
			
		} catch (IOException e) {
			
			Log.e(TAG, "copyAssetsFile Exception "+e.toString());
		}
		finally{
			
			ServiceMessenger.closeQuietly(in);
		}
		
	}
	
	/**
	 * Creates or truncates targetFile; a missing parent directory makes the FileOutputStream
	 * constructor throw, and that is only logged. A failed read leaves a partial file.
	 */
	public static void copyInputStreamToFile(InputStream in,File targetFile){
		
		FileOutputStream out = null;
			
		try {
			out = new FileOutputStream(targetFile);
			byte[] data = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
			// read.
			while ((len = in.read(data)) > 0) {
				out.write(data, 0, len);
			}
			
		} catch (Exception e) {
			
			Log.e(TAG, "copyInputStreamToFile Exception "+e.toString());
		}
		finally{
			
			ServiceMessenger.closeQuietly(out);
		}
		
	}
	
	/**
	 * Returns false when the source is missing, is not a regular file or cannot be read, or when
	 * toFile exists and rewrite is false. Otherwise it returns true unless the copy throws.
	 */
	public static boolean copyfile(File fromFile, File toFile,boolean rewrite)  
	{
		
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			
			return false;
		}
		// A toFile with no parent path makes getParentFile return null, and this line throws.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		
		if (toFile.exists()) {
			if (rewrite) {
				// Files.delete needs API 26 or higher; older versions use File.delete. A failed
				// delete is only logged, and the FileOutputStream below then truncates the file
				// anyway.
				if (Build.VERSION.SDK_INT >= 26) {
					try {
						Files.delete(toFile.toPath());
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				} else {
					if (!toFile.delete()) {
						Log.e(TAG, "Failed to delete file.");
					}
				}
			} else {
				return false;
			}
		}
		
		FileInputStream fosfrom = null;  
		FileOutputStream fosto = null;
		
		boolean result = true;
		try 
		{  
			fosfrom = new FileInputStream(fromFile);  
			fosto = new FileOutputStream(toFile);  
			byte bt[] = new byte[1024];  
			int len = 0;
			while ((len = fosfrom.read(bt)) > 0) 
			{
				fosto.write(bt, 0, len);
			}  
		} 
		catch (Exception ex) 
		{
			Log.e(TAG,"CopyFile Exception "+ex.toString());
			result = false;
		}
		
		finally{
			
			ServiceMessenger.closeQuietly(fosfrom);
			ServiceMessenger.closeQuietly(fosto);
		}
		return result;  
	}  
	
	/**
	 * Reads UTF-8 text line by line and ends every line, the last included, with the platform
	 * separator, so a file without a final newline gains one. On failure it returns whatever was
	 * read, possibly an empty string.
	 */
	public static String readFileToString(String path){
		
		InputStream in = null;  
		InputStreamReader inReader = null;
		BufferedReader bufReader = null;
		String result="";
		StringBuilder sb = new StringBuilder();
		try {
			in = new FileInputStream(path);
			inReader = new InputStreamReader(in,"UTF-8"); 
			bufReader = new BufferedReader(inReader);  
			while((result = bufReader.readLine()) != null){
				
				sb.append(result);
				sb.append(System.lineSeparator());
			}
		} catch (IOException e) {
			
			Log.e(TAG,"readFileToString Exception "+e.toString());
		}
		finally{
			
			ServiceMessenger.closeQuietly(bufReader);
			ServiceMessenger.closeQuietly(inReader);
			ServiceMessenger.closeQuietly(in);
		}
		
		return sb.toString();
	}
	
	/**
	 * Replaces the file's contents using the platform default charset. A null data throws
	 * NullPointerException, which is not caught here.
	 */
	public static void writeString2File(String data,String path){
		
		FileWriter writer = null;
		
		try {
			
			File file = new File(path);
			
			writer = new FileWriter(file);  
			writer.write(data);
			writer.flush();
			      
		} catch (IOException e) {
			
			Log.e(TAG,"writeString2File Exception "+e.toString());
		}
		finally{
			
			ServiceMessenger.closeQuietly(writer);
		}
	}
}

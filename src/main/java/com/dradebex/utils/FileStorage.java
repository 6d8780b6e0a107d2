/*
 * Reads and writes files in the app's private storage by name through an Android Context. Text is
 * stored as UTF-8 through 8 KB buffers, and bitmaps are stored as JPEG inside a Java object
 * stream. Other methods delete stored files and whole directory trees. writeText and readText must
 * use the same encoding, and saveBitmap and loadBitmap the same stream framing, so each pair
 * changes together. I/O errors in the read and write methods are caught rather than thrown.
 */
package com.dradebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;

public class FileStorage {
	public static final int BUFFER_SIZE =  8*1024;

	public static final String CURRENT_DICES_KEY = "currentDices"; 
	public static final String CURRENT_DICES_MAXI_KEY = "currentDicesMaxi"; 
	public static final String CURRENT_DICES_AY_KEY = "currentDicesAY";
	
	public static final String CHAT_MESSAGES_KEY = "chatMessagesObj";
	
	public static final String GAME_LIST_KEY = "gameList"; 
	
	public static final String UTF8_CHARSET_NAME = "utf8";

	
	public FileStorage() {
	}

	/**
	 * Reverses saveBitmap. The ObjectInputStream reads the object-stream header and strips the
	 * block framing that ObjectOutputStream put around the JPEG bytes, so decodeStream sees only
	 * image data. A missing file returns the bitmap argument unchanged.
	 */
	private Bitmap loadBitmap(Context ctx,String fileName, Bitmap bitmap){

		FileInputStream fis;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			ois = new ObjectInputStream(fis);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap =  BitmapFactory.decodeStream(ois);
		try {
			if (ois != null) {
				ois.close();
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * Depth-first: children are removed before their directory, because File.delete removes a
	 * directory only once it is empty. A plain file skips the loop and is deleted at once.
	 */
	public void deleteRecursively(java.io.File arg) {
		if (arg.isDirectory()) {
			File[] files = arg.listFiles();
			for (File file : files) {
				deleteRecursively(file);
			}
		}
		arg.delete();
	}
	
	
	/**
	 * Lines after the first each end in '\n', so "a\nb\nc" returns "a\nb\nc\n" while a lone "a"
	 * returns "a". An empty first line adds nothing, so "\nb" returns "b\n". A missing or
	 * unreadable file yields the text read so far, or "".
	 */
	public String readText(Context ctx, String filename){
	    StringBuilder contents = new StringBuilder(); 
		
	    try
	    {
	      FileInputStream io = ctx.openFileInput(filename);
	      InputStreamReader isr = new InputStreamReader(io, Charset.forName("UTF-8"));
	      BufferedReader reader = new BufferedReader(isr, BUFFER_SIZE);
	      String firstLine = reader.readLine();
	      if (firstLine != null) contents.append(firstLine);
	      String line; 
	      while (( line = reader.readLine()) != null)
	      {
	       // separate the first line once, before the first following line
	       if(firstLine!= null && firstLine.length() > 0){
	        	contents.append('\n');
	        	firstLine = null;
	        }
	        contents.append(line);
	        contents.append('\n');
	      }
	    }
	    catch (IOException e){
	    }
		return contents.toString();
	}

	
	/**
	 * Writes JPEG at quality 100 inside an object stream and replaces any existing file. Any
	 * exception, a null bitmap included, is printed and not rethrown.
	 */
	public void saveBitmap(Context ctx, String fileName, Bitmap bitmap){
		try
		{
			FileOutputStream fis = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fis);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,os);
			os.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	public void writeText(Context ctx,String filename, String content, boolean append)
	{

		try
		{
			FileOutputStream io;
			// MODE_APPEND adds to the end of an existing file; MODE_PRIVATE replaces its contents.
			if(append){
				io = ctx.openFileOutput(filename, Context.MODE_APPEND);
			} else {
				io = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			}
			
			OutputStreamWriter out = new OutputStreamWriter(io,Charset.forName("UTF-8"));
			BufferedWriter writer = new BufferedWriter(out, BUFFER_SIZE);
			writer.write(content);
			// close flushes the buffer; without it, text still in the 8 KB buffer would never
			// reach the file.
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteStoredFile(Context ctx, String filename){
		ctx.deleteFile(filename);
	}

}

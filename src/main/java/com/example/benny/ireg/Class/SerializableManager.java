/*
 * Saves Java-serialized objects to the app's private internal storage by file name, reads them
 * back and deletes them. IOException and, on reads, ClassNotFoundException are printed rather than
 * thrown. A failed read therefore returns null, and a failed save leaves the caller unaware.
 */
package com.example.benny.ireg.Class;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableManager 
{
	public static <T extends Serializable> void saveSerializable(Context context, T item, String fileName)
	{
		try 
        {
			FileOutputStream fileout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(fileout);
		        oos.writeObject(item);
		        // Closing the object stream flushes its buffered bytes; the file stream is then
		        // closed in finally even if the write throws.
		        oos.close();
			}
			finally
			{
		        fileout.close();
			}
		} 
        catch (IOException e) 
	    {
	    	e.printStackTrace();
	    }
	}
		
	public static <T extends Serializable> T readSerializable(Context context, String fileName)
	{
		T result = null;
		
		try
		{
			FileInputStream fileIn = context.openFileInput(fileName);
			try
			{
		        ObjectInputStream ois = new ObjectInputStream(fileIn);
		        // Unchecked cast: a stored object of another type fails only where the caller uses
		        // the result as T.
		        result = (T) ois.readObject();
		        ois.close();
			}
			finally
			{
		        fileIn.close();
			}
		}
		catch (IOException | ClassNotFoundException ex)
	    {
	        ex.printStackTrace();
	    }
		 
		// Null if the file is missing or could not be deserialized.
		return result;
	}

    /**
     * Returns an open ObjectInputStream that has already read the stream header, or null if
     * opening failed. The caller must read from it and close it.
     */
    public static InputStream readInputStream(Context context, String fileName)
    {
        ObjectInputStream ois = null;
        try
        {
            FileInputStream fileIn = context.openFileInput(fileName);
            ois = new ObjectInputStream(fileIn);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return ois;
    }

	public static void removeSerializable(Context context, String fileName)
	{
		// Deleting a file that does not exist is not an error here; Context.deleteFile just
		// returns false.
		context.deleteFile(fileName);
	}
}

/*
 * Serves read-only copies of the app's database and preferences file to other processes through
 * openFile; every other provider operation does nothing. openFile compares the requested Uri
 * against two Uris from ChartColors and hands off to one of two snapshot methods. Each snapshot
 * method copies the live file into the cache directory and opens that copy read-only, so the
 * caller never gets a descriptor on the live file. The database copy is made while the static
 * StepTracker.stepsDisabled flag is set, and finally clears the flag whether the copy succeeds or
 * fails.
 */
package com.jalsaro.footsteps.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalsaro.footsteps.ChartColors;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DBFileProvider extends ContentProvider
{
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The mode argument is never consulted, because both snapshots are opened read-only. A Uri
		// matching neither constant falls through and gets null.
		if(uri.compareTo(ChartColors.uriDbFile) == 0)
		{
			return openDatabaseSnapshot();
		}
		else if(uri.compareTo(ChartColors.uriSettings) == 0)
		{
			return openPreferencesSnapshot();
		}
		
		return null;
	}
	
	private ParcelFileDescriptor openDatabaseSnapshot() throws FileNotFoundException
	{
		// fis starts as null so the finally block can tell whether the stream was ever opened
		// before it tries to close it.
		FileInputStream fis = null;
		ParcelFileDescriptor pfd = null;
		try
		{
			//temporary turn off step sessions
			StepTracker.stepsDisabled = true;
			
			//first make a copy of the database
			File dbFile = this.getContext().getDatabasePath(SessionManager.getDatabaseName());
			fis = new FileInputStream(dbFile);
			// The snapshot always goes to the same name in the cache directory, so repeated
			// requests use one file path.
			File snapshotFile = new File(this.getContext().getCacheDir(), "db_snapshot.sqlite3");
			DisplayUtils.copyStreamToFile(fis, snapshotFile);
			// The descriptor is opened on the copy, not on the database file returned by
			// getDatabasePath.
			pfd = ParcelFileDescriptor.open(snapshotFile, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A missing database gets its own message. Every other failure, including errors
			// during the copy, is also rethrown as FileNotFoundException, because that is the only
			// checked exception openFile declares.
			throw new FileNotFoundException("Database file not found");
		}
        catch (Exception e)
		{
        	e.printStackTrace();
        	throw new FileNotFoundException("No files supported by provider");
		}
		finally
		{
			//resume step counting
			StepTracker.stepsDisabled = false;
			
			//close the database input file stream
			if(fis != null)
			{
				// A failure to close is only logged, so it cannot replace an exception already
				// being thrown or lose a descriptor that was opened.
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return pfd;
	}
	
	
	/**
	 * Follows the same copy-then-open sequence as openDatabaseSnapshot, but it does not pause step
	 * tracking.
	 */
	private ParcelFileDescriptor openPreferencesSnapshot() throws FileNotFoundException
	{
		FileInputStream fis = null;
		ParcelFileDescriptor pfd = null;
		try
		{
			//first make a copy of the preferences file
			String prefsName = ChartColors.getPrefsName(this.getContext());
			File prefsFile = ChartColors.getPrefsFile(this.getContext(), prefsName);
			fis = new FileInputStream(prefsFile);
			File snapshotFile = new File(this.getContext().getCacheDir(), "prefs_snapshot.xml");
			DisplayUtils.copyStreamToFile(fis, snapshotFile);
			pfd = ParcelFileDescriptor.open(snapshotFile, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new FileNotFoundException("Preferences file not found");
		}
        catch (Exception e)
		{
        	e.printStackTrace();
        	throw new FileNotFoundException("No files supported by provider");
		}
		finally
		{
			//close the preferences input file stream
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return pfd;
	}
	
	
	
	/**
	 * The remaining ContentProvider methods are stubs. No rows are deleted, inserted, queried or
	 * updated, no MIME type is reported, and onCreate reports success without doing any setup.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

}

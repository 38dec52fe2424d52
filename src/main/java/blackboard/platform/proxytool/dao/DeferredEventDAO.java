/*
 * Queues events for a proxy tool by keeping one Java-serialized List of DeferredEvent per vendor
 * and program. The file sits in a directory that FileDAOUtil maps and creates under the system
 * data directory. saveDeferredEvent locks a separate lock file and reads the current list through
 * loadDeferredEvents. It then merges system, course and content tool settings into the event,
 * appends the event, rewrites the whole list and sets the tool's pending-events flag.
 * deleteDeferredEvents clears that flag and removes the file. The lock and unlock methods are
 * public, so callers can hold the same lock around their own reads.
 */
package blackboard.platform.proxytool.dao;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Utility class to defer proxied events.
 * 
 * This keeps a file for each vendor/program, in a directory under the system data directory.
 * 
 * Access to the vendor/program's file is restricted by using the NIO file locking API.
 * 
 * Multiple events go into one file.
 */
public class DeferredEventDAO
{
	private static LogService LOG = LogServiceFactory.getInstance();
	
	private static final String DEFERRED_EVENTS_FOLDER = "deferredEvents";
	private static final String DEFERRED_EVENTS_FILE = "events.binary";
	private static final String DEFERRED_EVENTS_LOCK_FILE = "events.lock";

	/**
	 * Eager singleton with no instance fields, so the synchronized saveDeferredEvent serializes
	 * all saves in this process, whatever the vendor or program.
	 */
	private static DeferredEventDAO _instance = new DeferredEventDAO();
	
	private DeferredEventDAO() {}
	
	public static DeferredEventDAO getInstance()
	{
		return _instance;
	}
	
	
	// Returns null when the directory is unavailable, or when the file doesn't exist and forCreate is false.
	private File getDeferredEventFile(String vendorId, String programId, boolean forCreate)
	{
		// With forCreate true the path is returned even when the file does not exist yet, so the
		// save path can create it by writing.
		File pgmdir = getDeferredEventsBaseDir(vendorId, programId);
		if (pgmdir == null) return null;
		
		File eventFile = new File(pgmdir, DEFERRED_EVENTS_FILE);
		if (!forCreate && !(eventFile.exists()))
		{
			eventFile = null;
		}
		
		return(eventFile);
	}
	
	
	/**
	 * Resolving the directory goes through FileDAOUtil.getVendorProgramDir, which creates missing
	 * directories and mapping entries, so even a read can create them; any exception or failed
	 * mkdirs gives null.
	 */
	private File getDeferredEventsBaseDir(String vendorId, String programId)
	{
		try
		{
			FileSystemService fss = FileSystemServiceFactory.getInstance();
			File systemdataDir = fss.getVISystemDataDirectory();
			File pgmdir = FileDAOUtil.getInstance().getVendorProgramDir(systemdataDir, DEFERRED_EVENTS_FOLDER, vendorId, programId);
			return pgmdir;
		}
		catch(Exception e)
		{
			LOG.logError("Error getting deferred events directory for " + vendorId + ":" + programId, e);
			return null;
		}
	}

	
	/**
	 * The lock sits on its own file, so the events file can be truncated, rewritten or deleted
	 * while the lock is held.
	 */
	private File getDeferredEventLockFile(String vendorId, String programId)
	{
		File pgmDir = getDeferredEventsBaseDir(vendorId, programId);
		if (pgmDir == null) return null;
		
		return new File(pgmDir, DEFERRED_EVENTS_LOCK_FILE);
	}

	
	public FileLock lockDeferredEvents(String vendorId, String programId)
	{
		File lockFile = getDeferredEventLockFile(vendorId, programId);
		if (lockFile == null) return null;
		FileLock fl =  null;
		try
		{
			// Opening the stream creates or truncates the lock file, and lock() blocks until an
			// exclusive lock is granted; the stream stays open through its channel until
			// unlockDeferredEvents closes that channel.
			FileOutputStream os = new FileOutputStream(lockFile);
			fl = os.getChannel().lock();
		}
		catch(FileNotFoundException e)
		{
			LOG.logError("Cannot find file " + lockFile.getAbsolutePath(), e);
		}
		catch(IOException e)
		{
			LOG.logError("Error locking file " + lockFile.getAbsolutePath(), e);
		}

		// Null here means no lock was taken; unlockDeferredEvents accepts null, so callers can
		// pass the result straight through.
		return fl;
	}


	/**
	 * Releases the lock first and then closes the channel, which frees the file handle opened in
	 * lockDeferredEvents.
	 */
	public void unlockDeferredEvents(FileLock fl)
	{
		if (fl == null) return;
		
		try
		{
			fl.release();
			FileChannel fc = fl.channel();
			if (fc != null)
			{
				fc.close();
			}
		}
		catch(IOException e)
		{
			LOG.logError("Error unlocking file", e);
		}
	}
	
	
	/**
	 * putAll overwrites existing keys, so later calls win: if system settings give a=1 and course
	 * settings give a=2, deferArgs ends with a=2.
	 */
	private void addSettingsToEvent(HashMap<String,String> settings, DeferredEvent event)
	{
		if (event.deferArgs == null) event.deferArgs = new HashMap<String,String>();
		
		event.deferArgs.putAll(settings);
	}
	
	
	// Returns true for success, false for error.
	public synchronized boolean saveDeferredEvent(String vendorId, String programId, DeferredEvent event, ProxyTool proxyTool)
	{
		FileLock fileLock = null;
		try
		{
			// Lock first and then read, modify and write, so another process holding the same lock
			// cannot interleave a save and lose events.
			fileLock = lockDeferredEvents(vendorId, programId);
			List<DeferredEvent> events = loadDeferredEvents(vendorId, programId);
			if (events == null)
			{
				events = new ArrayList<DeferredEvent>();
			}
	
			// Ids already set on the event take priority; the current request context is used only
			// for ids the event leaves null.
			String courseIdOverride = event.courseId;
			String contentIdOverride = event.contentId;
	
			Context context = ContextManagerFactory.getInstance().getContext();
			
			// System settings first, then course and content settings when available.
			HashMap<String,String> systemSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.System, null, vendorId, programId);
			addSettingsToEvent(systemSettings, event);
			
			// For example, a null event.courseId with a context course id gives that id's external
			// string, while a set event.courseId is used as is; with neither, course settings are
			// skipped.
			String courseId = courseIdOverride == null ? (context.getCourseId() != null ? context.getCourseId().toExternalString() : null) : courseIdOverride;
			
			if (courseId != null)
			{
				HashMap<String,String> courseSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Course, courseId, vendorId, programId);
				addSettingsToEvent(courseSettings, event);
			}
			
			String contentId = contentIdOverride == null ? (context.getContentId() != null ? context.getContentId().toExternalString() : null) : contentIdOverride;
			// An unset content id is treated like no content, so no content-scope settings are
			// loaded.
			if (contentId != null && !contentId.equals(Id.UNSET_ID))
			{
				HashMap<String,String> contentSettings = ToolSettingsDAO.get().loadSettings(ToolSettingsDAO.ToolSettingScope.Content, contentId, vendorId, programId);
				addSettingsToEvent(contentSettings, event);
			}
	
			events.add(event);
	
			// forCreate is true so a first save gets a path even though no events file exists yet.
			File f = getDeferredEventFile(vendorId, programId, true);
			if (f == null) return false;
			try
			{
				// The whole list, old events plus the new one, replaces the file's contents.
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
				os.writeObject(events);
				os.close();
				
				// The tool is updated only when the flag goes from false to true, so repeated
				// saves do not rewrite the tool; a null proxyTool skips this step.
				if (proxyTool != null && !proxyTool.getPendingEventsInd())
				{
					proxyTool.setPendingEventsInd(true);
					ProxyToolManagerFactory.getInstance().updateTool(proxyTool);
				}
				
				return true;
			}
			catch(FileNotFoundException e)
			{
				LOG.logError("Cannot find file " + f.getAbsolutePath(), e);
				return false;
			}
			catch(IOException e)
			{
				LOG.logError("Error writing to file " + f.getAbsolutePath(), e);
				return false;
			}
		}
		finally
		{
			// Runs on every exit, including the early return when no file path could be resolved.
			unlockDeferredEvents(fileLock);
		}
	}
	

	/**
	 * Takes no lock of its own; saveDeferredEvent calls it while holding the lock. It returns null
	 * both when there is no file and on any read or class error.
	 */
	public List<DeferredEvent> loadDeferredEvents(String vendorId, String programId)
	{
		File f = getDeferredEventFile(vendorId, programId, false);
		if (f != null && f.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(f);
				try
				{
					ObjectInputStream is = new ObjectInputStream(fis);
					
					@SuppressWarnings("unchecked")
					List<DeferredEvent> events = (List<DeferredEvent>)(is.readObject());
					is.close();
					
					return events;
				}
				finally
				{
					fis.close();
				}
			}
			catch(FileNotFoundException e)
			{
				LOG.logError("Cannot find file " + f.getAbsolutePath(), e);
				return null;
			}
			catch(IOException e)
			{
				LOG.logError("Error reading from file " + f.getAbsolutePath(), e);
				return null;
			}
			catch(ClassNotFoundException e)
			{
				LOG.logError("Class error reading from file " + f.getAbsolutePath(), e);
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	// Clears the tool's pending events flag and deletes the deferred events file.
	// Returns true for success, false for error.
	public boolean deleteDeferredEvents(String vendorId, String programId, ProxyTool proxyTool)
	{
		boolean deleted = true;
		try
		{
			// proxyTool must not be null, since its flag is read before anything else.
			if (proxyTool.getPendingEventsInd())
			{
				proxyTool.setPendingEventsInd(false);
				ProxyToolManagerFactory.getInstance().updateTool(proxyTool);
			}
		}
		finally
		{
			// Runs even if updating the tool throws; that exception still reaches the caller.
			File f = getDeferredEventFile(vendorId, programId, false);
			if (f != null && f.exists())
			{
				// deleted turns false only when a file existed and could not be removed; a missing
				// file counts as success.
				deleted = f.delete();
			}
		}
		return deleted;
	}
}

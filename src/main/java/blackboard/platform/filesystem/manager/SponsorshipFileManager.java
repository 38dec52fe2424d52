/*
 * Resolves a sponsor's file area: the directory "sponsors/<external id>" under the VI data
 * directory, created on first request, and the web path "/sponsors/<external id>/". No course is
 * involved. Failures in either method are wrapped with the "filesys.err.dir.sponsors" message.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * This is the file manager for course sponsor files such logo, etc.
 */
public class SponsorshipFileManager extends AbstractFileManager
{
	/*
	 * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
	 */
	@Override
	public String getWebRootDirectory(Id sponsorsId) throws FileSystemException
	{
		StringBuffer webSponsorsDir = new StringBuffer();

		try
		{
			webSponsorsDir.append('/');
			webSponsorsDir.append("sponsors");
			webSponsorsDir.append('/');
			// This is the only call that can throw, so a null sponsorsId surfaces as a
			// FileSystemException rather than a NullPointerException.
			webSponsorsDir.append(sponsorsId.toExternalString());
			webSponsorsDir.append('/');
		}
		catch (Exception e)
		{
			String errMsg = buildMessage("filesys.err.dir.sponsors");
			throw new FileSystemException(errMsg, e);
		}
		return webSponsorsDir.toString();
	}

	/*
	 * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
	 */
	@Override
	public File getRootDirectory(Id sponsorsId) throws FileSystemException
	{
		try
		{
			File fSponsorsDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), "sponsors");
			fSponsorsDir = new File(fSponsorsDir, sponsorsId.toExternalString());
			if (!fSponsorsDir.exists())
			{
				// mkdirs also creates the parent "sponsors" folder when it is absent.
				fSponsorsDir.mkdirs();
			}
			return fSponsorsDir;
		}
		catch (Exception e)
		{
			String errMsg = buildMessage("filesys.err.dir.sponsors");
			throw new FileSystemException(errMsg, e);
		}
	}
}

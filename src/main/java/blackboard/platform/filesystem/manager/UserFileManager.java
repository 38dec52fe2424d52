/*
 * Works out where user avatar images live. getWebAvatarDirectory picks a base path:
 * "/avatar/custom/" for uploaded images, otherwise the system image folder from the registry, or
 * "/avatar/system/" by default. It then appends a per-user folder when a user id is given.
 * getAvatarDirectory resolves that same string against the VI data directory and creates the
 * directory.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;

/**
 * File Manager for User files.
 * 
 * 
 */
public class UserFileManager extends AbstractFileManager
{
  /**
   * @return Get the directory used to access user avatars.
   */
  public File getAvatarDirectory(boolean userUploaded, boolean defaultInitLoc, Id userId) throws FileSystemException
  {
    String strAvatarDir = getWebAvatarDirectory(userUploaded, defaultInitLoc, userId);
    // The web path starts with '/', but java.io.File treats a child path as relative to its
    // parent, so "/avatar/custom/..." ends up inside the VI data directory.
    File fAvatarDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), strAvatarDir);
    if (!fAvatarDir.exists())
    {
      fAvatarDir.mkdirs();
    }
    return fAvatarDir;
  }

  /**
   * @return Get the Web directory used to access user avatars.
   */
  public String getWebAvatarDirectory(boolean userUploaded, boolean defaultInitLoc, Id userId)
  {
    String strAvatarDir;

    if (!userUploaded)
    {
      SystemRegistryEntry imageDirEntry = null;
      // A missing registry key and a logged persistence error both leave imageDirEntry null, and
      // that null selects the default "/avatar/system/" below.
      try
      {
        SystemRegistryEntryDbLoader srel = SystemRegistryEntryDbLoader.Default.getInstance();
        imageDirEntry = srel.loadByKey("system_avatar_setting.image_dir");
      }
      catch (KeyNotFoundException knfe)
      {
        // keep imageDirEntry as null
      }
      catch (PersistenceException e)
      {
        String errorMessage = "PersistenceException occured while retrieving system registry entry with key: system_avatar_setting.image_dir";
        LogServiceFactory.getInstance().logError(errorMessage, e);
      }

      // defaultInitLoc forces the default folder even when the registry holds a value.
      if (defaultInitLoc || imageDirEntry == null)
      {
        strAvatarDir = "/avatar/system/";
      }
      else
      {
        // replace '\\' with '/' for Windows client OS
        strAvatarDir = imageDirEntry.getValue().replace('\\', '/');
        // Only the leading slash is ensured, so a registry value "images\\avatars" becomes
        // "/images/avatars".
        if (!strAvatarDir.startsWith(String.valueOf('/')))
        {
          strAvatarDir = '/' + strAvatarDir;
        }
      }
    }
    else
    {
      strAvatarDir = "/avatar/custom/";
    }

    // With a null userId the base folder itself is returned, and it is shared by every user.
    if (userId != null)
    {
      strAvatarDir += "user" + userId.toExternalString() + '/';
    }

    return strAvatarDir;
  }

}

/*
 * Resolves the collaboration server's client library directory, <Blackboard
 * dir>/apps/collab-server/http/webapps/client-lib, and passes it to FileUtilEx.mkdirs before
 * returning it.
 */
package blackboard.platform.filesystem.manager;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.util.FileUtilEx;

import java.io.File;
import java.io.IOException;

public class CollaborationFileManager extends AbstractFileManager
{
  public File getCollabDocDirectory() throws IOException
  {
    try
    {
      File fCollabDocDir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(),
          "apps");

      fCollabDocDir = new File(fCollabDocDir, "collab-server");
      fCollabDocDir = new File(fCollabDocDir, "http");
      fCollabDocDir = new File(fCollabDocDir, "webapps");
      fCollabDocDir = new File(fCollabDocDir, "client-lib");

      FileUtilEx.mkdirs(fCollabDocDir);

      return fCollabDocDir;

    }
    catch (Exception e)
    {
      // Only the localized message is carried over; the original exception is not attached as a
      // cause.
      throw new IOException(e.getLocalizedMessage());
    }

  }
}

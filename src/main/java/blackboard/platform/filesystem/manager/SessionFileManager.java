/*
 * Places each session's files in a digit-sharded tree under "sessions" in the VI data directory,
 * so pk1 482 maps to "sessions/4/8/2/session", with a matching web path under "/sessions/". The
 * no-argument methods give the shared root, which is created on demand. The per-session methods
 * append getSessionPath to that root. getRootDirectory(Id) never creates the session's own
 * directory, and isSessionDirExist reports whether it is already there.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

public class SessionFileManager extends AbstractFileManager
{

  /*
   * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
   */
  @Override
  public File getRootDirectory(Id session) throws FileSystemException
  {
    try
    {
      // This call creates "sessions" when it is missing, so only the shared root is sure to exist,
      // not the session's own directory.
      File root = getRootDirectory();
      root = new File(root, getSessionPath(session));
      return root;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
  }
  
  /**
   * @return whether the session's directory has been created
   */
  public boolean isSessionDirExist(Id session) throws FileSystemException
  {
    return getRootDirectory(session).isDirectory();
  }

  /*
   * Splits the session's pk1 into one directory per digit, followed by "session".
   */
  private String getSessionPath(Id session)
  {
    // Any id that is not a PkId maps to 0, so all such ids share "0/session".
    int pk1 = (session instanceof PkId)? ((PkId)session).getPk1() : 0;
    String id = String.valueOf(pk1);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < id.length(); i++)
    {
      // The separator goes only between digits; a negative pk1 keeps its '-' as its own level, so
      // -7 gives "-/7/session".
      if (i > 0)
      {
        sb.append('/');
      }
      sb.append(id.charAt(i));
    }
    sb.append('/');
    sb.append("session");
    return sb.toString();
  }
  
  /*
   * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
   */
  @Override
  public String getWebRootDirectory(Id session) throws FileSystemException
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      // The shared web root already ends with '/', so the session path follows it directly, as in
      // "/sessions/4/8/2/session/".
      sb.append(getWebRootDirectory());
      sb.append(getSessionPath(session));
      sb.append('/');
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.module");
      throw new FileSystemException(errMsg, e);
    }
    return sb.toString();
  }
  
  public File getRootDirectory() throws FileSystemException
  {
    try
    {
      File fSessionDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(),
                                  "sessions");
      if (!fSessionDir.exists())
      {
        fSessionDir.mkdirs();
      }
      return fSessionDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.session");
      throw new FileSystemException(errMsg, e);
    }
  }
  
  public String getWebRootDirectory()
  {
    StringBuffer sb = new StringBuffer();
    sb.append('/');
    sb.append("sessions");
    sb.append('/');
    return sb.toString();
  }
  
}

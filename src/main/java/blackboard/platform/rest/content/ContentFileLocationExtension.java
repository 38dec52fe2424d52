package blackboard.platform.rest.content;

import blackboard.data.content.Content;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.context.Context;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.Location;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface is to be used by the Content Query logic to access the Location object pointing to a Content Item's
 * managed file.  An implementation should exist at the end of extension point: blackboard.platform.contentFileLocationExtension
 */
public interface ContentFileLocationExtension
{
  /**
   * Extension point id that implementations register under. ContentFileLocationExtensionFactory
   * looks up its own extension id, not this constant.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.contentFileLocationExtension";

  /**
   * Gets the LocationObject of the managed file(content files bbcswebdav/pid-contentId/xid-contentId_attemptId).
   *
   * @param content An instance of the requested Content Item
   * @param ctx A valide context object for the requested context
   * @param request The current HTTP request
   * @return The requested LocationObject.
   */
  public Location getLocationObject(Content content, Context ctx, HttpServletRequest request) throws FileSystemException, PersistenceException, BbServiceException, IOException;

}

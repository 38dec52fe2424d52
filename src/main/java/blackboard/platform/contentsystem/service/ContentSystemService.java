package blackboard.platform.contentsystem.service;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.PermissionManager;
import blackboard.platform.contentsystem.manager.SearchManager;

/**
 * Main interface for the Content System service
 */
public interface ContentSystemService extends CorePlatformService, SingletonService
{
  String DISABLE_CS_CONVERSION = "disable_cs_conversion";
  /**
   * The ResourceUtil patterns spell "bbcswebdav" literally, so a new context name must be carried
   * into them too.
   */
  String WEBDAV_CONTEXT        = "bbcswebdav";
  /**
   * Evaluates to "/bbcswebdav".
   */
  String WEBDAV_SERVLET_PATH   = "/" + WEBDAV_CONTEXT;
  /**
   * Retrieve the document manager
   * 
   * @return document manager
   */
  DocumentManager getDocumentManager();
  
  /**
   * Retrieve the security manager
   * 
   * @return security manager
   */
  blackboard.platform.contentsystem.manager.SecurityManager getSecurityManager();
  
  /**
   * Retrieve the search manager
   * 
   * @return search manager
   */
  SearchManager getSearchManager();

  MetadataManager getMetadataManager();

  BookmarkManager getBookmarkManager();

  ArtifactDocumentManager getArtifactDocumentManager();

  PermissionManager getPermissionManager();

  boolean isContentSystemEnabled();

  /**
   * @return whether files may still be stored on the local file system
   */
  boolean isLocalFileStorageAvailable();
}

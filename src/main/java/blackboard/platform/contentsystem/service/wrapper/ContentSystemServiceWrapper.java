/*
 * Delegates a content system service to an implementation class that serviceInit loads by
 * reflection. If loading, casting or initializing that class fails, _impl is pointed at the
 * wrapper itself, and that self-reference marks the service as unavailable. Each later method
 * compares _impl with this. When a delegate exists, the call is forwarded. Otherwise lifecycle and
 * transaction calls do nothing, manager getters and setContentSystemEnabled throw
 * RuntimeException, and boolean queries return fixed defaults. serviceInit must run first: before
 * it, _impl is null, which differs from this, so any delegating call would dereference null.
 */
package blackboard.platform.contentsystem.service.wrapper;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.manager.ArtifactDocumentManager;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.manager.PermissionManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemService;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;

/**
 * A wrapper around the content system service.  If the implementation exists we want to
 * use the impl.  If there is no implemenation available we just use the wrapper
 *
 * @see ContentSystemService
 */
public class ContentSystemServiceWrapper implements ContentSystemServiceEx
{

  /**
   * Wrap class name to be loaded if available.
   */
  private static final String CLASS_NAME = "blackboard.cms.platform.contentsystem.service.impl.ContentSystemServiceImpl";

  /**
   * Reference to the implementation object.
   */
  ContentSystemServiceEx _impl;

  /**
   * Initialize the delegate object, falling back to this wrapper on failure.
   *
   */
  public void serviceInit(ConfigurationService config)
  {
    try
    {
      // newInstance uses the no-argument constructor. If the loaded class does not implement
      // ContentSystemServiceEx, the cast throws ClassCastException, which the catch below handles
      // like a missing class.
      _impl = (ContentSystemServiceEx) Class.forName(CLASS_NAME).newInstance();
      // If the delegate's own initialization throws, the catch discards the half-initialized
      // delegate, so it is never used afterwards.
      _impl.serviceInit(config);
    }
    catch (Exception exc)
    {
      // Pointing at this instead of leaving null lets every method tell "initialized without a
      // delegate" apart from "never initialized".
      _impl = this;
    }
  }


  /**
   * @see ContentSystemService#serviceStartup()
   */
  public void serviceStartup() throws BbServiceException
  {
    // In fallback mode startup and shutdown are silent no-ops, so the service manager can still
    // start and stop the wrapper.
    if (_impl != this)
    {
      _impl.serviceStartup();
    }
  }

  /**
   * @see ContentSystemService#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    // Answers the base interface, not the delegate's class, so the service registers under
    // ContentSystemService whether or not a delegate loaded.
    return ContentSystemService.class;
  }


  /**
   * @see ContentSystemService#serviceShutdown()
   */
  public void serviceShutdown() throws BbServiceException
  {
    if (_impl != this)
    {
      _impl.serviceShutdown();
    }
  }


  /**
   * @see ContentSystemService#getMetadataManager()
   */
  public MetadataManager getMetadataManager()
  {
    // Every manager getter follows this pattern. A delegate's result is returned as is, even if it
    // is null. Without a delegate the getter throws instead of returning null, so callers must
    // check isContentSystemEnabled or catch the exception.
    if (_impl != this)
    {
      return _impl.getMetadataManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#getDocumentManager()
   */
  public DocumentManager getDocumentManager()
  {
    if (_impl != this)
    {
      return _impl.getDocumentManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#getBookmarkManager()
   */
  public BookmarkManager getBookmarkManager()
  {
    if (_impl != this)
    {
      return _impl.getBookmarkManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#getArtifactDocumentManager()
   */
  public ArtifactDocumentManager getArtifactDocumentManager()
  {
    if (_impl != this)
    {
      return _impl.getArtifactDocumentManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#getPermissionManager()
   */
  public PermissionManager getPermissionManager()
  {
    if (_impl != this)
    {
      return _impl.getPermissionManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#isContentSystemEnabled()
   */
  public boolean isContentSystemEnabled()
  {
    // Defaults to false, so without a delegate the content system reads as disabled.
    boolean retVal = false;
    if (_impl != this)
    {
      retVal = _impl.isContentSystemEnabled();
    }

    return retVal;
  }

  /**
   * @see ContentSystemService#isLocalFileStorageAvailable()
   */
  public boolean isLocalFileStorageAvailable()
  {
    // The opposite default: without a delegate local file storage is reported as available, since
    // nothing else can store files.
    boolean retVal = true;
    if (_impl != this)
    {
      retVal = _impl.isLocalFileStorageAvailable();
    }
    return retVal;
  }

  /**
   * @see ContentSystemService#getSecurityManager()
   */
  public blackboard.platform.contentsystem.manager.SecurityManager getSecurityManager()
  {
    if (_impl != this)
    {
      return _impl.getSecurityManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemService#getSearchManager()
   */
  public SearchManager getSearchManager()
  {
    if (_impl != this)
    {
      return _impl.getSearchManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemServiceEx#getDocumentManagerEx()
   */
  public DocumentManagerEx getDocumentManagerEx()
  {
    if (_impl != this)
    {
      return _impl.getDocumentManagerEx();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemServiceEx#getSecurityManagerEx()
   */
  public SecurityManagerEx getSecurityManagerEx()
  {
    if (_impl != this)
    {
      return _impl.getSecurityManagerEx();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemServiceEx#getPrivateDocumentManager()
   */
  public PrivateDocumentManager getPrivateDocumentManager()
  {
    if (_impl != this)
    {
      return _impl.getPrivateDocumentManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemServiceEx#getNavigationManager()
   */
  public NavigationManager getNavigationManager()
  {
    if (_impl != this)
    {
      return _impl.getNavigationManager();
    }
    throw new RuntimeException("Manager not available");
  }

  /**
   * @see ContentSystemServiceEx#isLive()
   */
  public boolean isLive()
  {
    // The && short-circuits, so the delegate is only queried when it exists. The fallback answer
    // is false, as in the four methods below.
    return _impl != this && _impl.isLive();
  }

  /**
   * @see ContentSystemServiceEx#isContentCollectionViewEnabled()
   */
  public boolean isContentCollectionViewEnabled()
  {
    return _impl != this && _impl.isContentCollectionViewEnabled();
  }

  /**
   * @see ContentSystemServiceEx#isPortfolioEnabled()
   */
  public boolean isPortfolioEnabled()
  {
    return _impl != this && _impl.isPortfolioEnabled();
  }

  /**
   * @see ContentSystemServiceEx#isFileManagerAvailableToUser()
   */
  public boolean isFileManagerAvailableToUser()
  {
    return _impl != this && _impl.isFileManagerAvailableToUser();
  }

  /**
   * @see ContentSystemServiceEx#canSaveArtifactFiles()
   */
  public boolean canSaveArtifactFiles()
  {
    return _impl != this && _impl.canSaveArtifactFiles();
  }

  /**
   * @see ContentSystemServiceEx#commitTransaction()
   */
  public void commitTransaction() throws PersistenceException
  {
    // Without an implementation no content system transaction is ever opened.
    if (_impl != this)
    {
      _impl.commitTransaction();
    }
  }

  /**
   * @see ContentSystemServiceEx#rollbackTransaction()
   */
  public void rollbackTransaction()
  {
    if (_impl != this)
    {
      // Like commit, rollback does nothing without a delegate, so callers can pair the two calls
      // unconditionally.
      _impl.rollbackTransaction();
    }
  }

  /**
   * @see ContentSystemServiceEx#setContentSystemEnabled(boolean)
   */
  public void setContentSystemEnabled(boolean enabled) throws PersistenceException, ValidationException
  {
    if (_impl != this)
    {
      _impl.setContentSystemEnabled(enabled);
      // Returning here skips the throw below, which is reached only in fallback mode. Enabling or
      // disabling is therefore an error there rather than a silent no-op.
      return;
    }
    throw new RuntimeException("Content system not available");
  }
}

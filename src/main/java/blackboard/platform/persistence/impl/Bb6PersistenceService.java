package blackboard.platform.persistence.impl;

import blackboard.base.InitializationException;
import blackboard.base.NestedRuntimeException;
import blackboard.db.BbDatabase;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.XmlContainer;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;

/**
 * This is an implementation of the Persistence Service.
 */
public class Bb6PersistenceService implements PersistenceService
{
  /**
   * Configuration property naming the files to be used as additional
   * persistence bindings.
   */
  private static final String BINDINGS_PROPERTY_NAME = "blackboard.service.persistence.param.bindings";

  private BbPersistenceManager _pmXml = null;
  private ContextManager _cm = null;

  private DatabaseContainer _adminDbContainer;

  /**
   * Constructor for the Bb6PersistenceService object
   * 
  */
  public Bb6PersistenceService()
  {
    super();
  }

  /**
   * {@inheritDoc}
   */
  public void serviceInit(ConfigurationService config)
      throws InitializationException
  {
    File[] bindings = config
        .getConfiguredFiles(BINDINGS_PROPERTY_NAME, true);

    // Each configured bindings file is added to the global persistence configuration in the order
    // given.
    for (int i = 0; i < bindings.length; i++)
    {
      PersistenceManagerConfig.addBindingsFromFile(
          (bindings[i]).getAbsolutePath());
    }
  }

  /**
   * {@inheritDoc}
   */
  public Class<?> getServiceInterface()
  {
    return PersistenceService.class;
  }

  /**
   * {@inheritDoc}
   */
  public void serviceShutdown()
  {
  }

  /**
   * {@inheritDoc}
   */
  public void serviceStartup()
  {
  }

  /* (non-Javadoc)
   * @see blackboard.platform.persistence.PersistenceService#getDbPersistenceManager()
   */
  public BbPersistenceManager getDbPersistenceManager()
  {
    BbPersistenceManager pmDb = null;

    try
    {
      ContextManager cm = getContextManager();
      // The context is looked up on every call, so the manager returned follows the virtual
      // installation of the current context.
      VirtualInstallation vi = cm.getContext().getVirtualInstallation();

      // use the virtual installation in context to retrieve database
      pmDb = BbPersistenceManager.getInstance(vi);
    }
    catch (Exception exc)
    {
      throw new RuntimeException(
          "Failed to retrieve BbPersistenceManager instance. " + exc
          .getLocalizedMessage());
    }

    return (pmDb);
  }

  /**
   * Returns the persistence manager for the system administration database.
   * The underlying database container is looked up once and then reused.
   *
   */
  public BbPersistenceManager getAdministrativeDbPersistenceManager()
  {
    BbPersistenceManager pmDb = null;
    
    try
    {
      // The admin container is looked up on first use and then reused. Only the persistence
      // manager is fetched again on each call.
      if (_adminDbContainer == null) 
      {           
        _adminDbContainer = DatabaseContainer.getNamedInstance(BbDatabase.SYSTEM_ADMIN_DATABASE);
      }
      
      pmDb = BbPersistenceManager.getInstance(_adminDbContainer);     
    } 
    catch (Exception exc)
    {
      throw new RuntimeException(
          "Failed to retrieve BbPersistenceManager instance. " + exc .getLocalizedMessage());
    }
    
    return (pmDb);
  }
  
  
  /**
   * Gets the ContextManger implementation for context.
   * 
   * @return ContextManager
   */
  private ContextManager getContextManager()
  {
    // Created on first use and kept for the life of this service.
    if (_cm == null)
    {
      _cm = ContextManagerFactory.getInstance();
    }

    return (_cm);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.persistence.PersistenceService#getXmlPersistenceManager()
   */
  public BbPersistenceManager getXmlPersistenceManager()
  {
    // Created on first successful call and then reused. A failure leaves the field null, so the
    // next call tries again.
    if (_pmXml == null)
    {
      try
      {
        // The XML persisters map the ids they write through a persistence context.
        _pmXml = BbPersistenceManager
            .getInstance(XmlContainer.getDefaultInstance(), new DefaultPersistenceContext());
      }
      catch (Exception exc)
      {
        throw new NestedRuntimeException("failure getXmlPersistenceManager",
            exc);
      }
    }

    return (_pmXml);
  }
}

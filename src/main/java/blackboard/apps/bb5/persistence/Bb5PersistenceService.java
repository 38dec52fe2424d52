/*
 * Sets up object persistence. serviceInit first registers class-to-data bindings from each file
 * configured under the bindings property. It then obtains two BbPersistenceManager instances, one
 * over the default database container and one over the default XML container, which the two
 * getters return. Both getters return null until serviceInit has run.
 */
package blackboard.apps.bb5.persistence;

import blackboard.base.InitializationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.XmlContainer;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.persistence.PersistenceService;

import java.io.File;

@Deprecated
public class Bb5PersistenceService implements PersistenceService
{
  /**
   * Names the property whose configured files hold the binding definitions.
   */
  private static final String   BINDINGS_PROPERTY_NAME  = "blackboard.service.persistence.param.bindings";

  // containers
  private BbPersistenceManager  _pmDb                   = null;
  private BbPersistenceManager  _pmXml                  = null;

  // blackboard.base.Service method
  public void                   serviceInit                   (ConfigurationService config)
  throws InitializationException
  {
    // load all class <-> data definition bindings
    File[] bindings = config.getConfiguredFiles(BINDINGS_PROPERTY_NAME, true);
    // Files are registered in the order the configuration returns them; an empty array registers
    // nothing.
    for (int i = 0; i < bindings.length; i++)
    {
      PersistenceManagerConfig.addBindingsFromFile(bindings[i].getAbsolutePath());
    }

    // The null checks keep the managers from the first call if serviceInit runs again, although
    // the bindings loop above adds every file again on each call.
    if (_pmDb == null)
    {
      _pmDb = BbPersistenceManager.getInstance(DatabaseContainer.getDefaultInstance());
    }

    if (_pmXml == null)
    {
      // The XML manager is built the same way as the database one, over the default XML container.
      _pmXml = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance());
    }
  }

  // blackboard.base.Service method
  public Class<?>               getServiceInterface           ()
  {
    return PersistenceService.class;
  }

  // blackboard.base.Service method
  public void                   serviceShutdown               ()
  {
  }

  // blackboard.base.Service method
  public void                   serviceStartup                ()
  {
  }

  // PersistenceService method
  public BbPersistenceManager   getDbPersistenceManager       ()
  {
    return _pmDb;
  }

  // PersistenceService method
  public BbPersistenceManager   getXmlPersistenceManager      ()
  {
    return _pmXml;
  }
}

package blackboard.platform.workctx.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;

/**
 * Database loader for {@link WorkContext} object.
 * 
 */
public interface WorkContextDbLoader extends LoadAllIdentifiableDbLoader<WorkContext> {

  /**
   * Loader key passed to the persistence manager; it must match the registered loader type.
   */
  static final String TYPE = "WorkContextDbLoader";

  /**
   * Helper class to make getting an instance of this class easier.
   * 
   */
  public static final class Default {
    /**
     * Get an instance of this class.
     * 
     * @return WorkContextDbLoader instance.
     */
    public static WorkContextDbLoader getInstance() throws PersistenceException {
      // A lookup through the factory on every call; the instance is not cached here.
      final BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // The cast fails with ClassCastException if the loader registered under TYPE is a different
      // class.
      return (WorkContextDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Load the WorkContext object associated to the passed in <code>workContextAware</code> object.
   * 
   * @param workContextAwareObjectMap
   *          The db map of the <code>workContextAware</code> entity.
   * @param workContextAwareId
   *          The <code>workContextAwareId</code> unique identifier.
   * @return WorkContext object associated to the <code>workContextAwareId</code> passed in.
   * @throws PersistenceException
   * 
   */
  WorkContext loadByWorkContextAwareEntityId(DbObjectMap workContextAwareObjectMap, Id workContextAwareId)
      throws PersistenceException;



  /**
   * Load the WorkContext object associated to the passed in <code>workContextAware</code> object..
   * 
   * @param workContextAwareObjectMap
   *          The db map of the <code>workContextAware</code> entity.
   * @param workContextAwareId
   *          The <code>workContextAwareId</code> unique identifier.
   * @param connection
   *          The connection to use.
   * @return WorkContext based on the passed in <code>workContextAwareId</code>.
   * @throws PersistenceException
   */
  WorkContext loadByWorkContextAwareEntityId(DbObjectMap workContextAwareObjectMap, Id workContextAwareId,
      Connection connection) throws PersistenceException;

}

package blackboard.platform.workctx.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;

/**
 * Service call that handles performing database operations on <code>WorkContext</code> objects.
 * 
 */
public interface WorkContextDbPersister extends Persister {

  /**
   * Persister key looked up in the db persistence manager; it must match the registered type.
   */
  final static String TYPE = "WorkContextDbPersister";

  /**
   * Helpers class to allow easier access to a newInstance of this class.
   * 
   */
  public final static class Default {
    /**
     * 
     * get the one and only instance of this WorkContextDbPersister.
     * 
     * @return WorkContextDbPersister - the {@link WorkContext} db persister.
     */
    public static WorkContextDbPersister getInstance() throws PersistenceException {
      // Each call looks up the persister again; the cast assumes the registration under TYPE
      // implements this interface.
      return (WorkContextDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(TYPE);
    }
  }

  /**
   * Do an insert/update operation based on the passed in <code>WorkContext</code> object.
   * 
   * @param workContext
   *          - WorkContext object to apply in the operation.
   * @throws ValidationException
   *           - if the work context object is null/not supported.
   * @throws PersistenceException
   */
  public void persist(WorkContext workContext)
      throws ValidationException, PersistenceException;

  /**
   * Do an insert/update operation based on the passed in <code>WorkContext</code> object, using the passed-in
   * connection.
   * 
   * @param workContext
   *          - WorkContext object to apply in the operation.
   * @param connection
   *          - the connection object to use.
   * @throws ValidationException
   *           - if the work context object is null/not supported.
   * @throws PersistenceException
   */
  public void persist(WorkContext workContext, Connection connection)
      throws ValidationException, PersistenceException;

  /**
   * Do an delete operation based on the passed in <code>Id</code> object.
   * 
   * @param id
   *          - Id to apply in the operation.
   * @throws PersistenceException
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Do an delete operation based on the passed in <code>Id</code> object, using the passed-in connection.
   * 
   * @param id
   *          - Id to apply in the operation.
   * @param connection
   *          - Connection to apply in the operation.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}

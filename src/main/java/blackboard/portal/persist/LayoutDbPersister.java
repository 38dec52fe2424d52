/*
 * Declares the writes for Layout records: persist a layout, create the layout that links a user to
 * a tab, delete one by Id, or delete the personalized layouts of a layout family.
 * Default.getInstance fetches the persister registered under TYPE, and each operation has a
 * Connection-taking overload.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Layout;

import java.sql.Connection;

public interface LayoutDbPersister extends Persister
{
  public static final String TYPE = "LayoutDbPersister";

  public static final class Default
  {
    public static LayoutDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Layout target) throws ValidationException, PersistenceException;
  public void persist(Layout target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Unlike the deletes, this declares only PersistenceException and no KeyNotFoundException.
   */
  public void createUserTabLayout(Id userId, Id tabId) throws PersistenceException;
  public void createUserTabLayout(Id userId, Id tabId, Connection con) throws PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a layout family Id, not a layout Id, so it can affect many rows in one call.
   */
  public void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId) throws KeyNotFoundException, PersistenceException;
  public void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId, Connection con) throws KeyNotFoundException, PersistenceException;
}

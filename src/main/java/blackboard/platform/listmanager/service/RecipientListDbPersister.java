/*
 * Declares how RecipientList records are saved and deleted on a connection the caller supplies.
 * The nested Default class returns the persister that the database persistence manager has
 * registered under TYPE.
 */
package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RecipientListDbPersister
{
  public static final String TYPE = "RecipientListDbPersister";

  public void persist(RecipientList recipientList, Connection c) throws ValidationException, PersistenceException;

  public void deleteById(Id id, Connection c) throws PersistenceException;

  public static final class Default
  {
    /**
     * Looks the persister up on each call and casts it, so the object registered under TYPE must
     * implement this interface.
     */
    public static RecipientListDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (RecipientListDbPersister) pm.getPersister(TYPE);
    }
  }
}

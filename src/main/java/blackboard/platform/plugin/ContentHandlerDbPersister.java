/*
 * Declares how content handlers are saved and deleted. Default.getInstance fetches the
 * implementation from the database persistence manager by TYPE and casts it.
 */
package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface ContentHandlerDbPersister extends Persister
{
  /**
   * Must match the name the persister is registered under.
   */
  public static final String TYPE = "ContentHandlerDbPersister";

  public static final class Default
  {
    public static ContentHandlerDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ContentHandlerDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * A handler that fails validation is reported by ValidationException.
   */
  public void persist(ContentHandler target) throws ValidationException, PersistenceException;
  public void persist(ContentHandler target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deletion is declared only with a caller-supplied Connection.
   */
  public void deleteById(Id id, Connection con) throws PersistenceException;
}

/*
 * Declares saving and deleting content files, each with and without a caller's Connection, and a
 * Default holder that returns the persister registered as ContentFileDbPersister.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public abstract interface ContentFileDbPersister extends Persister
{
  public static final String TYPE = "ContentFileDbPersister";

  public abstract void persist(ContentFile contentFile)
    throws ValidationException, PersistenceException;

  public abstract void persist(ContentFile contentFile, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ContentFileDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The registered object is cast to this interface, so one of another type throws
      // ClassCastException.
      return (ContentFileDbPersister)pm.getPersister("ContentFileDbPersister");
    }
  }
}
